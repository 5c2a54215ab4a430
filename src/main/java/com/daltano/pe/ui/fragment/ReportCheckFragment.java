/*
 * Shows a paged list of reports for one status, with a search bar for name and day. The status
 * comes from the fragment arguments and decides each card's labels, its button text and where the
 * button leads. onCreateView adds the search bar as a header and calls autoRefresh, so onRefresh
 * resets the page and empties the list. onLoadMore then cancels any pending request and starts
 * reqReportList. Successful pages are appended, the page counter advances, and the empty view is
 * shown or hidden after each response, whether it succeeds or fails.
 */
package com.daltano.pe.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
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
import com.daltano.pe.dao.bean.Report;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.PeUtil;
import com.daltano.pe.ui.activity.OrderDetailActivity;
import com.daltano.pe.ui.activity.ReportDetailActivity;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.util.SizeUtils;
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

/**
 * It implements View.OnClickListener itself and sets the header views' listeners directly to this
 * fragment.
 */
public class ReportCheckFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private RecyclerView rcv_list;
    private SmartRefreshLayout vRefresh;
    private TextView empty_view;
    private ReportCheckListAdapter adapter;
    private int mPage = 1;
    private int mPageSize = 15;
    private List<Report> reportList = new ArrayList<>();
    /**
     * It starts empty and is replaced in onCreate from the arguments. The adapter compares it with
     * "1" to "4" to pick labels and the click target.
     */
    private String status = "";
    /**
     * The list request still out, if any; a new one disposes it, so a late page never lands in a
     * list cleared since.
     */
    private Disposable listRequest;


    /**
     * A null value means no date filter, and the time parameter is then sent as an empty string.
     */
    private Date mTimeFilter;
    private AppCompatEditText et_name;
    private TextView tv_ok;
    private TextView tv_day;
    private LinearLayout ll_time;

    /**
     * Puts status under the key "status", which is the key onCreate reads back.
     */
    public static ReportCheckFragment newInstance(String status) {
        ReportCheckFragment fragment = new ReportCheckFragment();
        Bundle args = new Bundle();
        args.putString("status",status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs arguments to be set, so a fragment not built through newInstance would throw
        // here.
        status = getArguments().getString("status");
    }

    /**
     * A public no-argument constructor lets the framework recreate the fragment, and its state
     * then comes back through the arguments.
     */
    public ReportCheckFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report_check, container, false);
        rcv_list = v.findViewById(R.id.rcv_list);
        empty_view = v.findViewById(R.id.empty_view);
        vRefresh = v.findViewById(R.id.vRefresh);

        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_bar, null, false);
        et_name = headerView.findViewById(R.id.et_name);
        tv_ok = headerView.findViewById(R.id.tv_ok);
        tv_day = headerView.findViewById(R.id.tv_day);
        ll_time = headerView.findViewById(R.id.ll_time);
        // Both header controls route to onClick below, which tells them apart by identity.
        tv_ok.setOnClickListener(this);
        ll_time.setOnClickListener(this);

        adapter = new ReportCheckListAdapter(reportList);
        adapter.addHeaderView(headerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);
        vRefresh.setOnRefreshListener(this);
        vRefresh.setOnLoadMoreListener(this);
        // This triggers onRefresh, which loads the first page.
        vRefresh.autoRefresh();
        return v;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Clearing and notifying happen before the request, so old rows go away at once, and page
        // 1 then loads through onLoadMore.
        mPage = 1;
        reportList.clear();
        adapter.notifyDataSetChanged();
        vRefresh.setEnableLoadMore(true);
        onLoadMore(vRefresh);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (listRequest != null) {
            listRequest.dispose();
        }
        // The handle is kept for the next call to dispose. Because onRefresh goes through here
        // too, a refresh cancels a pending load more.
        listRequest = reqReportList();
    }

    private Disposable reqReportList() {
        String time = "";
        if (mTimeFilter != null){
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            time = dateFormat.format(mTimeFilter);
        }
        // The status, page, page size, date and trimmed name are all read at call time. The name
        // is passed last here.
        return APIRetrofit.getDefault().reqReportList(Global.HEADER, status, mPage, mPageSize, time,et_name.getText().toString().trim())
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Report>>>() {

                    @Override
                    public void accept(BaseResult2<List<Report>> listBaseResult2) throws Exception {

                        // This closes the progress that a tap on the search button opens. The
                        // error path closes it as well.
                        hideProgress();
                        vRefresh.finishRefresh();
                        vRefresh.finishLoadMore();

                        if (listBaseResult2.isSuccess()) {
                            // The page advances only on success. After two good pages mPage is 3,
                            // and a failed page is asked for again with the same number.
                            mPage++;
                            reportList.addAll(listBaseResult2.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            // On a non-success result the server's message is shown, and the list
                            // and page stay as they were.
                            ToastUtils.showShort(listBaseResult2.getMsg());
                        }

                        // This is checked after success and after a non-success result alike, so
                        // the empty view follows the current contents of reportList.
                        if (isDataEmpty(reportList)) {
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
                        // The empty view shows only when no earlier page is listed.
                        empty_view.setVisibility(isDataEmpty(reportList) ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * The search button shows progress and calls onRefresh directly, and both response callbacks
     * hide that progress again.
     */
    @Override
    public void onClick(View v) {
        if (v == tv_ok){
            showProgress();
            onRefresh(vRefresh);
        }
        // A new picker is built and shown on every tap.
        if (v == ll_time){
            initTimePicker();
            pvTime.show();
        }
    }


    /**
     * This is rebuilt by initTimePicker on each tap on the time row.
     */
    private TimePickerView pvTime;


    /**
     * 时间选择器
     */
    private void initTimePicker() {
        // Only the year, month and day columns are shown. Confirming sets the label and
        // mTimeFilter without reloading, so the date applies on the next search or load. The
        // change and cancel listeners only log.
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


        // The dialog may be null, and the layout and window tweaks apply only when one exists.
        Dialog mDialog = pvTime.getDialog();

        if (mDialog != null) {

            // The picker content is stretched to full width with zero side margins and is pinned
            // to the bottom.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            // A slide animation, bottom gravity and 0.3f dim make it behave as a bottom sheet over
            // a lightly dimmed screen.
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }

        }

    }
    /**
     * Formats the picked date for the label as four-digit year, two-digit month and two-digit day
     * with unit characters, so day 7 prints as 07.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(date);
    }

    /**
     * It is an inner class so that cards can read the fragment's status and reportList and call
     * its startActivity.
     */
    private class ReportCheckListAdapter extends BaseQuickAdapter<Report, BaseViewHolder> {

        public ReportCheckListAdapter(List<Report> list) {
            super(R.layout.item_report_check_list, list);
        }

        @Override
        protected void convert(BaseViewHolder holder, Report report) {
            TextView tv_order = holder.itemView.findViewById(R.id.tv_order);
            TextView tv_name = holder.itemView.findViewById(R.id.tv_name);
            TextView tv_patient_name = holder.itemView.findViewById(R.id.tv_patient_name);
            TextView tv_unnormal0 = holder.itemView.findViewById(R.id.tv_unnormal0);
            TextView tv_unnormal_num = holder.itemView.findViewById(R.id.tv_unnormal_num);
            TextView tv_test_num = holder.itemView.findViewById(R.id.tv_test_num);
            TextView tv_total_price = holder.itemView.findViewById(R.id.tv_total_price);
            TextView tv_complete_time = holder.itemView.findViewById(R.id.tv_complete_time);
            CardView cv_item = holder.itemView.findViewById(R.id.cv_item);


            // The cast needs the card's parent in the item layout to be a RelativeLayout, and the
            // margins are changed on its existing params object.
            RelativeLayout.LayoutParams itemLp = (RelativeLayout.LayoutParams)cv_item.getLayoutParams();

            // Layout position counts the header row, so this index is shifted by one against
            // reportList: the first card sits at position 1 and the last at the list size.
            if (holder.getLayoutPosition() == 1){
                // With three reports the cards at positions 1, 2 and 3 get top and bottom margins
                // of 10/5, 5/5 and 5/10 dp, so each gap between cards is 10 dp, matching the outer
                // edges. A single report takes this first branch.
                itemLp.topMargin = SizeUtils.dp2px(10f);
                itemLp.bottomMargin = SizeUtils.dp2px(5f);
            }else if (holder.getLayoutPosition() == reportList.size()){
                itemLp.topMargin = SizeUtils.dp2px(5f);
                itemLp.bottomMargin = SizeUtils.dp2px(10f);
            }else {
                itemLp.topMargin = SizeUtils.dp2px(5f);
                itemLp.bottomMargin = SizeUtils.dp2px(5f);
            }

            tv_name.setText(report.getName());
            tv_patient_name.setText(report.getUsername());
            // The count and the price are put straight into the label text with no formatting.
            tv_test_num.setText("共" + report.getCount() + "个检测项目");
            tv_total_price.setText("合计" + report.getPrice() + "元");

            // Statuses "1" to "3" differ only in the date label and leave the abnormal fields
            // blank. Status "4" shows the abnormal count and a report button. Any other status
            // clears the texts and hides the button.
            if (TextUtils.equals("1", status)) {    //待采样
                tv_unnormal0.setText("");
                tv_unnormal_num.setText("");
                tv_complete_time.setText("提交日期:" + report.getCreated_at());
                tv_order.setText("查看订单");
            } else if (TextUtils.equals("2", status)) {     //已接单
                tv_unnormal0.setText("");
                tv_unnormal_num.setText("");
                tv_complete_time.setText("接单日期:" + report.getCreated_at());
                tv_order.setText("查看订单");
            } else if (TextUtils.equals("3", status)) {     //检验中
                tv_unnormal0.setText("");
                tv_unnormal_num.setText("");
                tv_complete_time.setText("开始检验时间:" + report.getCreated_at());
                tv_order.setText("查看订单");
            } else if (TextUtils.equals("4", status)) {     //已完成
                tv_unnormal0.setText("异常项:");
                tv_unnormal_num.setText(report.getAbnormal() + "项");
                tv_complete_time.setText("完成时间:" + report.getCreated_at());
                tv_order.setText("查看报告");
            } else {
                tv_unnormal0.setText("");
                tv_unnormal_num.setText("");
                tv_complete_time.setText("");
                tv_order.setVisibility(View.GONE);
            }

            // The type is captured here for the handler, while status is read from the fragment
            // when the tap happens.
            String type = report.getType();
            tv_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A completed report opens the report detail under order_id. Other statuses
                    // open the order detail with title, orderId and orderStatus.
                    if ("4".equals(status)) {//检测完成
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id", report.getOrder_id());
                        startActivity(ReportDetailActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", PeUtil.getOrderStatus(type));
                        bundle.putString("orderId", report.getOrder_id());
                        bundle.putString("orderStatus", type);
                        startActivity(OrderDetailActivity.class, bundle);
                    }
                }
            });
        }
    }
}
