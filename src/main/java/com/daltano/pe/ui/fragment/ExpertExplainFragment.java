/*
 * Lists expert report interpretations for one status, using a single request for page 1 with a
 * page size of 999999, so the whole list comes back at once and there is no paging. Status "1"
 * makes each row open the interpretation detail and show its update time; any other status opens
 * the report detail and shows the application date. The empty view is shown when the response list
 * is empty or when the request fails.
 */
package com.daltano.pe.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.daltano.pe.dao.bean.ExpertExplain;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.ui.activity.ExplainDetailActivity;
import com.daltano.pe.ui.activity.ReportDetailActivity;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.SizeUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ExpertExplainFragment extends BaseFragment {

    /**
     * The default is overwritten in onCreate with the value from the argument bundle, so instances
     * must come from newInstance.
     */
    private String status = "";

    private ExpertExplainListAdapter adapter;
    private RecyclerView rcv_list;
    private List<ExpertExplain> explainList = new ArrayList<>();
    private TextView empty_view;


    public static ExpertExplainFragment newInstance(String status) {
        ExpertExplainFragment fragment = new ExpertExplainFragment();
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = this.getArguments().getString("status");
        adapter = new ExpertExplainListAdapter(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_expert_explain, container, false);
        rcv_list = v.findViewById(R.id.rcv_list);
        empty_view = v.findViewById(R.id.empty_view);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);
        // The adapter starts with the empty list, so the view shows no rows until the response
        // arrives.
        adapter.setDataList(explainList);

        hideProgress();
        reqExpertReadList();
        showProgress();
        return v;
    }



    private Disposable reqExpertReadList() {
        // Page 1 with a size of 999999 asks for everything in one call; nothing here requests any
        // later page.
        return APIRetrofit.getDefault().reqExpertReadList(Global.HEADER, status, 1,999999)
                .compose(RxUtil.<BaseResult2<List<ExpertExplain>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ExpertExplain>>>() {
                    @Override
                    public void accept(BaseResult2<List<ExpertExplain>> listBaseResult2) throws Exception {
                        hideProgress();
                        listBaseResult2.isSuccess();
                        // The returned data replaces the list on every response, whatever
                        // isSuccess returned.
                        explainList = listBaseResult2.getData();
                        adapter.setDataList(explainList);

                        // Toggled both ways on every response, so an earlier empty state is
                        // cleared once rows arrive.
                        if (isDataEmpty(explainList)) {
                            empty_view.setVisibility(View.VISIBLE);
                        }else{
                            empty_view.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // On error the empty view is shown, but the adapter keeps whatever list it
                        // already had.
                        empty_view.setVisibility(View.VISIBLE);
                    }
                });
    }


    private class ExpertExplainListAdapter extends ListBaseAdapter<ExpertExplain> {

        public ExpertExplainListAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_expert_explain_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, final int position) {
            final ExpertExplain explain = mDataList.get(position);
            CardView cv_item = holder.getView(R.id.cv_item);
            TextView tv_check = holder.getView(R.id.tv_check);//查看
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_num = holder.getView(R.id.tv_num);
            TextView tv_patient_name = holder.getView(R.id.tv_patient_name);
            TextView tv_expert_name = holder.getView(R.id.tv_expert_name);
            TextView tv_date = holder.getView(R.id.tv_date);

            // Tests the fragment's status, not anything on the row, so every row in one tab gets
            // the same label and action.
            if (TextUtils.equals("1",status)){
                tv_check.setText("查看解读");
            }else{
                tv_check.setText("查看报告");
            }
            tv_check.setTag(explain);
            tv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExpertExplain tag = (ExpertExplain) view.getTag();
                    if (TextUtils.equals("1",status)){

                        // The interpretation detail receives the order id and the update time as
                        // extras; the report detail receives order_id and id in a Bundle through
                        // the base class's startActivity.
                        startActivity(new Intent(getActivity(), ExplainDetailActivity.class)
                                .putExtra("id",explain.getOrder_id())
                                .putExtra("explainTime",explain.getUpdated_at())
                        );
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id", explain.getOrder_id());
                        bundle.putString("id", explain.getId());
                        startActivity(ReportDetailActivity.class, bundle);
                    }
                }
            });

            // Assumes the card sits in a RelativeLayout. The first row gets 10dp on top and 5dp
            // below, the last row 5dp and 10dp, and the others 5dp and 5dp, so cards are 10dp
            // apart and the list has 10dp at both ends. A single-row list takes the first branch.
            // Every branch sets both margins because holders are reused.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cv_item.getLayoutParams();
            if (position == 0) {
                params.topMargin = SizeUtils.dp2px(10);
                params.bottomMargin = SizeUtils.dp2px(5);
            } else if (position == mDataList.size() - 1) {
                params.topMargin = SizeUtils.dp2px(5);
                params.bottomMargin = SizeUtils.dp2px(10);
            } else {
                params.topMargin = SizeUtils.dp2px(5);
                params.bottomMargin = SizeUtils.dp2px(5);
            }

            tv_name.setText(explain.getProject_name());
            tv_num.setText(explain.getAbnormal()+"项异常");
            tv_patient_name.setText(explain.getName());
            tv_expert_name.setText(explain.getEname());

            // The date shown follows the same status rule as the button: update time for "1",
            // creation time for anything else.
            if (TextUtils.equals("1",status)){
                tv_date.setText("解读时间:"+explain.getUpdated_at());
            }else{
                tv_date.setText("申请日期:"+explain.getCreated_at());
            }
        }
    }


}
