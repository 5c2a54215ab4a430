/*
 * Shows a paged order list with a search bar that filters by name and by one picked day.
 * onCreateView builds the list with the search bar as its header row and calls autoRefresh, which
 * runs onRefresh. onRefresh resets to page 1, empties the list and fetches through onLoadMore and
 * reqOrderList, and each successful page is appended while the page counter moves on. The date
 * picker only stores mTimeFilter and the label, so a new date takes effect on the next request.
 * The fragment is registered on Arad.bus from onCreate to onDestroy, but its event handler is
 * empty.
 */
package com.daltano.pe.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daltano.pe.R;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.EventModel;
import com.daltano.pe.dao.bean.Order;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.PeUtil;
import com.daltano.pe.ui.activity.OrderDetailActivity;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaceOrder2Fragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    private TextView tv_ok;
    private TextView tv_day;
    private LinearLayout ll_time;
    private RecyclerView rcv_order_list;
    private SmartRefreshLayout vRefresh;
    private PlaceOrderListAdapter adapter;
    private AppCompatEditText et_name;
    /**
     * Next page to request: it starts at 1, goes up only after a successful response and goes back
     * to 1 in onRefresh.
     */
    private int mPage = 1;
    private int mPageSize = 15;
    /**
     * The adapter is given this same list instance, and the code clears and appends to it in place
     * before notifying, so it must never be replaced by a new list.
     */
    private List<Order> orderList = new ArrayList<>();
    /**
     * A null value means no date filter, and reqOrderList then sends an empty string for the time.
     */
    private Date mTimeFilter;

    /**
     * The arguments bundle it sets is empty, so nothing in this fragment reads the status
     * argument.
     */
    public static PlaceOrder2Fragment newInstance(String status) {
        PlaceOrder2Fragment fragment = new PlaceOrder2Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is paired with onDestroy, which unregisters only if registration is still in place.
        Arad.bus.register(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The list is cleared and notified before the request goes out, so old rows vanish at
        // once. Page 1 then loads along the same path as load more.
        mPage = 1;
        orderList.clear();
        adapter.notifyDataSetChanged();
        vRefresh.setEnableLoadMore(true);
        onLoadMore(vRefresh);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Each pull-up fetches page mPage with whatever search text and date are current at that
        // moment.
        reqOrderList();
    }

    // @formatter:off
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMsg(EventModel ev) { }
    // @formatter:on

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Arad.bus.isRegistered(this)) {
            Arad.bus.unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_place_order2, container, false);
        rcv_order_list = v.findViewById(R.id.rcv_order_list);
        vRefresh = v.findViewById(R.id.vRefresh);
        // The search bar is inflated with no parent and then added as the adapter's header, so it
        // scrolls with the list as its first row.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_bar, null, false);
        et_name = headerView.findViewById(R.id.et_name);
        tv_ok = headerView.findViewById(R.id.tv_ok);
        tv_day = headerView.findViewById(R.id.tv_day);
        ll_time = headerView.findViewById(R.id.ll_time);
        adapter = new PlaceOrderListAdapter(orderList);
        adapter.addHeaderView(headerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcv_order_list.setLayoutManager(manager);
        rcv_order_list.setAdapter(adapter);
        setListeners();
        vRefresh.setOnRefreshListener(this);
        vRefresh.setOnLoadMoreListener(this);
        // This calls onRefresh through the refresh layout, and that loads the first page.
        vRefresh.autoRefresh();
        return v;
    }

    private void setListeners() {
        // Both header controls share one handler, onClick below, which tells them apart by
        // identity.
        setOnClickListener(tv_ok,ll_time);
    }

    /**
     * This is rebuilt on every tap on the time row and is never reused.
     */
    private TimePickerView pvTime;

    /**
     * Formats a picked date for the label as four-digit year, two-digit month and two-digit day,
     * each followed by its unit character, so month 3 prints as 03.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(date);
    }

    @Override
    public void onClick(View v) {
        // The search button runs a full refresh, so the typed name and the stored date apply from
        // page 1.
        if (v == tv_ok){
            vRefresh.autoRefresh();
        }
        if (v == ll_time){
            initTimePicker();
            pvTime.show();
        }
    }

    /**
     * 时间选择器
     */
    private void initTimePicker() {
        // Only the year, month and day columns are enabled. Confirming sets the label and
        // mTimeFilter but starts no request. The change and cancel listeners only log.
        pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Log.i("pvTime", "onTimeSelect");
                tv_day.setText(getTime(date));
                mTimeFilter = date;
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
                Log.i("pvTime", "onTimeSelectChanged");
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)//是否显示为对话框样式
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7) //若设置偶数，实际值会加1（比如设置6，则最大可见条目为7）
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setTitleText("选择时间")
                .build();


        // The dialog can be null, and the layout and window changes below apply only when it
        // exists.
        Dialog mDialog = pvTime.getDialog();

        if (mDialog != null) {

            // The picker content is stretched to full width with zero side margins and is pinned
            // to the bottom at its own height.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                // Bottom gravity and a slide animation make it open as a bottom sheet, and 0.3f
                // dims what lies behind it by 30 percent.
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }

        }

    }

    /**
     * Sends the header, the trimmed name, the page, the page size of 15 and the date as
     * yyyy-MM-dd, or an empty string when none is set.
     */
    private Disposable reqOrderList() {

        String name = et_name.getText().toString().trim();
        String time;
        if (mTimeFilter == null){
            time = "";
        }else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            time = dateFormat.format(mTimeFilter);
        }

        return APIRetrofit.getDefault().reqOrderList(Global.HEADER, name, mPage, mPageSize, time)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Order>>>() {

                    @Override
                    public void accept(BaseResult2<List<Order>> listBaseResult2) throws Exception {
                        // One request serves both refresh and load more, so both indicators are
                        // stopped whichever of them started it.
                        vRefresh.finishRefresh();
                        vRefresh.finishLoadMore();
                        if (listBaseResult2.isSuccess()) {
                            // The page advances only on success. After pages 1 and 2 load, mPage
                            // is 3, and a failed request repeats the same page number next time.
                            mPage++;
                            orderList.addAll(listBaseResult2.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            // On a non-success result the server's message is shown and the list
                            // stays unchanged.
                            ToastUtils.showShort(listBaseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure stops both indicators and shows a fixed toast, and the list
                        // keeps its earlier pages.
                        hideProgress();
                        throwable.printStackTrace();
                        vRefresh.finishRefresh();
                        vRefresh.finishLoadMore();
                        ToastUtils.showShort("网络请求失败");
                    }
                });
    }

    /**
     * It is an inner class so that its click handler can call the fragment's startActivity.
     */
    private class PlaceOrderListAdapter extends BaseQuickAdapter<Order, BaseViewHolder> {

        public PlaceOrderListAdapter(List<Order> list) {
            super(R.layout.item_place_order_list, list);
        }

        @Override
        protected void convert(BaseViewHolder holder, Order o) {
            TextView tv_name = holder.itemView.findViewById(R.id.tv_name);
            TextView tv_status = holder.itemView.findViewById(R.id.tv_status);
            TextView tv_patient_name = holder.itemView.findViewById(R.id.tv_patient_name);
            TextView tv_order_time = holder.itemView.findViewById(R.id.tv_order_time);
            TextView tv_pay_time = holder.itemView.findViewById(R.id.tv_pay_time);
            TextView tv_ctrl_btn = holder.itemView.findViewById(R.id.tv_ctrl_btn);
            tv_name.setText(o.getProject_name());
            tv_patient_name.setText(o.getName());
            tv_order_time.setText("预约时间:" + o.getTime());
            tv_pay_time.setText("下单时间:" + o.getTime());
            // The status label comes from PeUtil.getOrderStatus applied to the order's type.
            tv_status.setText(PeUtil.getOrderStatus(o.getType()));
            tv_ctrl_btn.setTag(o);
            tv_ctrl_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the order detail with the keys title, orderId and orderStatus, and the
                    // title is the same status text as the row.
                    Order order = (Order) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", PeUtil.getOrderStatus(order.getType()));
                    bundle.putString("orderId",order.getId());
                    bundle.putString("orderStatus",order.getType());
                    startActivity(OrderDetailActivity.class, bundle);
                }
            });
        }
    }
}
