/*
 * Order page listing test-progress records for one status. onCreate reads status and builds the
 * adapter. onCreateView binds the current list, starts reqTestStatusList for Global.HEADER and
 * status, and shows progress. The callback swaps in the returned list and toggles empty_view. Each
 * row shows the sample name, a working-day count and the test code, plus a button that opens
 * OrderDetailActivity for the row's order.
 */
package com.daltano.pe.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltano.pe.R;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.TestStatus;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.PeUtil;
import com.daltano.pe.ui.activity.OrderDetailActivity;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.SizeUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 我的订单-检测动态
 */
public class TestStatusFragment extends BaseFragment {

    private RecyclerView rcv_list;
    private TextView empty_view;

    private TestListAdapter adapter;
    private List<TestStatus> testList = new ArrayList<>();
    private String status = "";

    public static TestStatusFragment newInstance(String status) {
        TestStatusFragment fragment = new TestStatusFragment();
        Bundle args = new Bundle();
        args.putString("status",status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = getArguments().getString("status");
        adapter = new TestListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v         = inflater.inflate(R.layout.fragment_test_status, container, false);

        rcv_list = v.findViewById(R.id.rcv_list);
        empty_view = v.findViewById(R.id.empty_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);

        // Binds the initial empty list so the adapter has data before the response arrives.
        adapter.setDataList(testList);

        // The progress indicator is shown after the request starts; both callbacks call
        // hideProgress when the response or the error arrives.
        hideProgress();
        reqTestStatusList();
        showProgress();

        return v;
    }

    /**
     * 检测动态列表
     */
    private Disposable reqTestStatusList() {
        return APIRetrofit.getDefault().reqTestStatusList(Global.HEADER,status)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<TestStatus>>>() {
                               @Override
                               public void accept(BaseResult2<List<TestStatus>> listBaseResult2) throws Exception {
                                   hideProgress();
                                   listBaseResult2.isSuccess();
                                   testList = listBaseResult2.getData();
                                   adapter.setDataList(testList);
                                   // The empty view follows the returned data: it is visible when
                                   // isDataEmpty reports the list empty and GONE otherwise.
                                   if(isDataEmpty(testList)) {
                                       empty_view.setVisibility(View.VISIBLE);
                                   } else {
                                       empty_view.setVisibility(View.GONE);
                                   }
                               }
                           }

                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideProgress();
                                throwable.printStackTrace();
                                // On failure the empty view is shown even if earlier rows are
                                // still bound.
                                empty_view.setVisibility(View.VISIBLE);
                            }
                        });
    }

    private class TestListAdapter extends ListBaseAdapter<TestStatus> {
        public TestListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_test_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_time = holder.getView(R.id.tv_time);
            TextView tv_no = holder.getView(R.id.tv_no);
            TextView tv_order = holder.getView(R.id.tv_order);
            CardView cv_item = holder.getView(R.id.cv_item);
            // The card's parent must be a RelativeLayout for this cast; the margins are changed on
            // this params object in place.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cv_item.getLayoutParams();

            // Edge rows get 10dp on their outer side and inner rows get 5dp on each side, so two
            // adjacent cards are 10dp apart; a single row falls in the first branch (10dp top, 5dp
            // bottom).
            if(position==0) {
                params.topMargin = SizeUtils.dp2px(10f);
                params.bottomMargin = SizeUtils.dp2px(5f);
            } else if(position==mDataList.size()-1) {
                params.topMargin = SizeUtils.dp2px(5f);
                params.bottomMargin = SizeUtils.dp2px(10f);
            } else {
                params.topMargin = SizeUtils.dp2px(5f);
                params.bottomMargin = SizeUtils.dp2px(5f);
            }

            TestStatus status = mDataList.get(position);
            tv_name.setText(status.getSample());

            // If the time does not parse as yyyy-MM-dd, the exception is logged and the calendar
            // keeps the current moment, so the weekday comes from today.
            Calendar calendar = Calendar.getInstance();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                calendar.setTime(sdf.parse(status.getTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            calendar.setFirstDayOfWeek(Calendar.MONDAY);//设置星期一为一周开始的第一天
            int dateOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // A Friday date gives 2, a Saturday date gives 1, and any other weekday gives 0.
            int day = 0;
            if(dateOfWeek == Calendar.FRIDAY) {//周五需要+2天
                day = 2;
            } else if(dateOfWeek==Calendar.SATURDAY) {//周六需要+1天
                day = 1;
            }

            // A non-null day from the record replaces the weekday value, e.g. "3" shows "3个工作日". A
            // non-numeric value throws NumberFormatException from parseInt.
            if(status.getDay()!=null) {
                day = Integer.parseInt(status.getDay());
            }
            tv_time.setText(day+"个工作日");
            tv_no.setText(status.getTest_code());
            // The listener is set again on every bind and captures this row's record (the local
            // status, which shadows the field), so a recycled row opens the correct order.
            tv_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The record's type sets both the screen title, through PeUtil.getOrderStatus,
                    // and the orderStatus extra.
                    bundle.putString("title", PeUtil.getOrderStatus(status.getType()));
                    bundle.putString("orderId",status.getOrder_id());
                    bundle.putString("orderStatus",status.getType());
                    startActivity(OrderDetailActivity.class,bundle);
                }
            });
        }
    }
}
