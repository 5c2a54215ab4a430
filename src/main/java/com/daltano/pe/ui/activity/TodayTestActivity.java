/*
 * Shows a paged, pull-to-refresh list of test orders fetched from the server, with an empty-state
 * view and a confirm dialog for cancelling an order. The refresh layout drives all loading: a
 * pull-down resets the page counter and the list, then reuses the load-more path to fetch page
 * one. Each successful response appends to testList and advances mPage. The inner adapter binds
 * each order's status-dependent button, and tapping it records the order in currTest and opens the
 * order detail screen. showDialog's confirm button cancels currTest's order and closes this screen
 * when the server reports success.
 */
package com.daltano.pe.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.TodayTest;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.AlertUtil;
import com.daltano.pe.support.util.PeUtil;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.SizeUtils;
import com.ruitu.arad.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class TodayTestActivity extends Base2Activity implements OnRefreshListener, OnLoadMoreListener {
    TextView empty_view;
    RecyclerView rcv_list;
    SmartRefreshLayout vRefresh;
    /**
     * One-based number of the next page to request; it is reset to 1 on refresh and incremented
     * only after a successful response.
     */
    private int mPage = 1;
    /**
     * Number of items requested per page.
     */
    private int mPageSize = 15;
    private AlertDialog alert;
    private View alert_view;

    private TodayTestAdapter adapter;
    /**
     * Holds every page loaded since the last refresh; the adapter is handed this same list after
     * each page arrives.
     */
    private List<TodayTest> testList = new ArrayList<>();
    /**
     * Order most recently tapped in the list; showDialog's confirm action cancels this order and
     * does nothing while it is null.
     */
    private TodayTest currTest;
    /**
     * Sent as the patient filter of the list request.
     */
    private String patientId;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_today_test;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        rcv_list = findViewById(R.id.rcv_list);
        empty_view = findViewById(R.id.empty_view);
        vRefresh = findViewById(R.id.vRefresh);
        setHeadTitle("今日检验");
        LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new TodayTestAdapter(this);
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);
        // Created once and reused; showDialog fills in its content each time it is shown.
        alert = new AlertDialog.Builder(this, R.style.Dialog_FS).create();
        //下拉刷新
        vRefresh.setOnRefreshListener(this);
        //上拉加载
        vRefresh.setOnLoadMoreListener(this);
        // Starts the first load by triggering onRefresh through the refresh layout, so the list
        // fills without a manual pull.
        vRefresh.autoRefresh();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The adapter and testList are both cleared before fetching so that page one does not land
        // after old rows. Load-more is re-enabled because an earlier empty page may have switched
        // it off.
        mPage = 1;
        adapter.clear();
        testList.clear();
        vRefresh.setEnableLoadMore(true);
        // Page one is fetched through the same path as later pages.
        onLoadMore(refreshLayout);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Requests page mPage of size mPageSize; RxUtil.subIoObMain runs the request off the main
        // thread and delivers both callbacks on the main thread.
        APIRetrofit.getDefault().reqtestOrderList(
                Global.HEADER, mPage, mPageSize, patientId, "", "1", "")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<TodayTest>>>() {
                    @Override
                    public void accept(BaseResult2<List<TodayTest>> listBaseResult2) throws Exception {
                        hideProgress();
                        // Both finish calls are made whichever gesture started this request, so
                        // neither spinner is left running.
                        vRefresh.finishRefresh();
                        vRefresh.finishLoadMore();
                        if (listBaseResult2.isSuccess()) {
                            testList.addAll(listBaseResult2.getData());
                            adapter.setDataList(testList);
                            adapter.notifyDataSetChanged();
                            // The page advances only on success, so a failed page is requested
                            // again on the next load-more; for example, a failure on page 3 leaves
                            // mPage at 3.
                            mPage++;
                        } else {
                            ToastUtils.showShort(listBaseResult2.getMsg());
                        }
                        // An empty or missing page marks the end of the list, and load-more stays
                        // off until the next refresh turns it back on. This also applies when a
                        // failed result carries no data.
                        if (listBaseResult2.getData() == null || listBaseResult2.getData().size() == 0)
                            vRefresh.setEnableLoadMore(false);

                        // Empty-view visibility follows the whole accumulated list, not just this
                        // page.
                        if (isDataEmpty(testList)) {
                            empty_view.setVisibility(View.VISIBLE);
                        } else {
                            empty_view.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        vRefresh.finishRefresh();
                        vRefresh.finishLoadMore();
                        // On a network failure the empty view shows only when no earlier page is
                        // listed.
                        empty_view.setVisibility(isDataEmpty(testList) ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * 取消订单
     */
    private Disposable reqCancelOrder(String orderId) {
        // Cancels the given order. On success the whole activity is closed with finish(), and the
        // server message is toasted whether the call succeeded or not. A network error shows a
        // fixed failure toast instead.
        return APIRetrofit.getDefault().reqCancelOrder(
                Global.HEADER, orderId)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            finish();
                        }
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("取消订单失败");
                    }
                });
    }

    /**
     * The dialog is shown before its content view is inflated and attached, and each call inflates
     * a fresh view and binds both buttons again. tv_1 only dismisses the dialog; tv_2 dismisses it
     * and cancels currTest's order.
     */
    public void showDialog() {
        alert.show();
        alert_view = View.inflate(this, R.layout.layout_alert_com_alert, null);
        ((TextView) alert_view.findViewById(R.id.tv_title)).setText("确定取消预约?");
        alert_view.findViewById(R.id.tv_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert_view.findViewById(R.id.tv_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                if (currTest != null) {
                    hideProgress();
                    reqCancelOrder(currTest.getId());
                    // The progress indicator is shown after subscribing because the request
                    // completes asynchronously; both callbacks of reqCancelOrder hide it again.
                    showProgress();
                }
            }
        });
        AlertUtil.setAlertCenterStyle(alert.getWindow(), alert_view, TodayTestActivity.this);
    }

    /**
     * Binds TodayTest orders from mDataList into card rows. Row views are recycled, so every
     * margin and button state is set again on each bind.
     */
    class TodayTestAdapter extends ListBaseAdapter<TodayTest> {

        public TodayTestAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_today_test_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            CardView cv_item = holder.getView(R.id.cv_item);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_state = holder.getView(R.id.tv_state);
            TextView tv_patient_name = holder.getView(R.id.tv_patient_name);
            TextView tv_place_time = holder.getView(R.id.tv_place_time);
            TextView tv_order_time = holder.getView(R.id.tv_order_time);
            TextView tv_btn = holder.getView(R.id.tv_btn);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cv_item.getLayoutParams();
            // The first card gets 10dp above, the last gets 10dp below, and every other side gets
            // 5dp, so neighbouring cards sit 10dp apart, the same as at the list edges. With a
            // single item, position 0 is also the last, and the first branch wins: 10dp top and
            // 5dp bottom.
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
            TodayTest test = mDataList.get(position);
            tv_name.setText(test.getProject_name());
            String type = test.getType();
            // The display text for the type code; it is also passed as the detail screen's title.
            String status = PeUtil.getOrderStatus(type);
            tv_state.setText(status);
            tv_patient_name.setText(test.getName());
            tv_place_time.setText(test.getTime());
            tv_order_time.setText(test.getCreated_at());
            // Types 0 and 1 show the cancel-appointment label, 2 to 6 show the view-details label,
            // and 7 or any other value hides the button. The label does not change what a tap
            // does.
            if (TextUtils.equals("0", type)) {
                tv_btn.setText("取消预约");
                tv_btn.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("1", type)) {
                tv_btn.setText("取消预约");
                tv_btn.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("2", type)) {
                tv_btn.setText("查看详情");
                tv_btn.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("3", type)) {
                tv_btn.setText("查看详情");
                tv_btn.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("4", type)) {
                tv_btn.setText("查看详情");
                tv_btn.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("5", type)) {
                tv_btn.setText("查看详情");
                tv_btn.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("6", type)) {
                tv_btn.setText("查看详情");
                tv_btn.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("7", type)) {
                tv_btn.setText("订单取消");
                tv_btn.setVisibility(View.GONE);
            } else {
                tv_btn.setText("");
                tv_btn.setVisibility(View.GONE);
            }
            // Every visible button opens OrderDetailActivity with the status text, order id and
            // type code. currTest is also set here, and that is the order showDialog would cancel.
            tv_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currTest = mDataList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", status);
                    bundle.putString("orderId", test.getId());
                    bundle.putString("orderStatus", type);
                    startActivity(OrderDetailActivity.class, bundle);
                }
            });
        }
    }
}
