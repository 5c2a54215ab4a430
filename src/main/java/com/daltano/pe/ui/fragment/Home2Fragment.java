/*
 * Shows a home screen with the user's profile header, four shortcut tiles that open other screens,
 * and a paged list of recent patients. onCreateView binds the views, wires the listeners, requests
 * the profile and calls autoRefresh, which runs onRefresh. onRefresh resets the page to 1, empties
 * the shared patientList and then calls onLoadMore, which fetches 15 patients per page and appends
 * them. mPage and patientList are shared by these callbacks and by the item click handler, which
 * reads patientList by position. An event bus subscription, registered in onCreate and removed in
 * onDestroy, updates the address text when one event code arrives.
 */
package com.daltano.pe.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Fragment;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.EventModel;
import com.daltano.pe.dao.bean.Patient;
import com.daltano.pe.dao.bean.PatientUserInfo;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.GlideUtil;
import com.daltano.pe.support.util.PeUtil;
import com.daltano.pe.ui.activity.PatientDetailActivity;
import com.daltano.pe.ui.activity.PatientInfoInputActivity;
import com.daltano.pe.ui.activity.PatientListActivity;
import com.daltano.pe.ui.activity.PlaceOrderActivity;
import com.daltano.pe.ui.activity.ReportCheckActivity;
import com.daltano.pe.ui.activity.TodayTestActivity;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both refresh listener interfaces so the fragment can register itself with vRefresh
 * for pull-to-refresh and load-more.
 */
public class Home2Fragment extends Base2Fragment implements OnRefreshListener, OnLoadMoreListener {
    private TextView header;
    private ConstraintLayout v1;
    private ConstraintLayout v2;
    private ConstraintLayout v3;
    private ConstraintLayout v4;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddr;
    private RoundedImageView ivHeader;
    private SmartRefreshLayout vRefresh;

    /**
     * Next page number to request: it is reset to 1 on refresh and is raised only after a
     * successful response, so a failed request retries the same page.
     */
    private int mPage = 1;
    private PatientListAdapter adapter;
    /**
     * Holds every page loaded so far; the adapter is given this same list, and item clicks read
     * from it by position, so it must match what the adapter shows.
     */
    private List<Patient> patientList = new ArrayList<>();

    private RecyclerView rcvList;

    public static Home2Fragment newInstance() {
        Home2Fragment fragment = new Home2Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; onGetMsg is delivered on the main thread.
        Arad.bus.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMsg(EventModel ev) {
        // Only this one event code is handled and all others are ignored; the runnable reads
        // Global.ORG_ADDRESS when it runs 100 ms later, not when the event arrives.
        if (ev.getEventCode() == 20101452L) {
            new Handler().postDelayed(() -> tvAddr.setText(Global.ORG_ADDRESS), 100);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Arad.bus.isRegistered(this)) {
            Arad.bus.unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home2, container, false);
        rcvList = v.findViewById(R.id.rcv_list);

        header = v.findViewById(R.id.header);
        // Adds a top margin equal to the status bar height so the header sits below the status
        // bar.
        BarUtils.addMarginTopEqualStatusBarHeight(header);
        v1 = v.findViewById(R.id.v1);
        v2 = v.findViewById(R.id.v2);
        v3 = v.findViewById(R.id.v3);
        v4 = v.findViewById(R.id.v4);
        tvName = v.findViewById(R.id.tv_name);
        tvPhone = v.findViewById(R.id.tv_phone);
        tvAddr = v.findViewById(R.id.tv_addr);
        ivHeader = v.findViewById(R.id.iv_header);
        vRefresh = v.findViewById(R.id.vRefresh);

        adapter = new PatientListAdapter(getActivity());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcvList.setLayoutManager(manager);
        rcvList.setAdapter(adapter);
        // The adapter gets the shared list before any data arrives, so it starts empty.
        adapter.setDataList(patientList);

        setListeners();
        reqPatientTopUserInfo();
        vRefresh.setNestedScrollingEnabled(true);
        // A drag rate of 1 moves the header one to one with the finger, and a trigger rate of 0.5
        // starts a refresh once the pull reaches half the header height.
        vRefresh.setDragRate(1);
        vRefresh.setHeaderTriggerRate(0.5f);
        vRefresh.setOnRefreshListener(this);
        vRefresh.setOnLoadMoreListener(this);
        // autoRefresh plays the refresh animation and calls onRefresh, which loads the first page;
        // without it the list stays empty until the user pulls.
        vRefresh.autoRefresh();
        return v;
    }

    /**
     * On success fills name, phone, address and avatar, building the image URL from the picture
     * value with PeUtil.getImageUrl; errors are only logged.
     */
    private Disposable reqPatientTopUserInfo() {
        return APIRetrofit.getDefault()
                .reqPatientTopUserInfo(Global.HEADER)
                .compose(RxUtil.<BaseResult2<PatientUserInfo>>subIoObMain())
                .subscribe(result2 -> {
                    hideProgress();
                    PatientUserInfo userInfo = result2.getData();
                    tvName.setText(userInfo.getName());
                    tvPhone.setText(userInfo.getPhone());
                    tvAddr.setText(userInfo.getAddress());
                    GlideUtil.loadImg(PeUtil.getImageUrl(userInfo.getPicture()), ivHeader);
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Clearing both the list and the adapter before reloading page 1 keeps fresh results from
        // being appended to old ones; load-more is turned back on in case an earlier load reached
        // the end.
        mPage = 1;
        patientList.clear();
        adapter.clear();
        vRefresh.setEnableLoadMore(true);

        onLoadMore(refreshLayout);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Fixed page size of 15; the trailing 0 is passed to the request as is.
        int mPageSize = 15;

        APIRetrofit.getDefault()
                .reqRecentPatientList(Global.HEADER, mPage, mPageSize, 0)
                .compose(RxUtil.<BaseResult2<List<Patient>>>subIoObMain())
                .subscribe(result2 -> {
                    hideProgress();
                    // Both indicators are finished whichever gesture started the request, so the
                    // active one always stops.
                    vRefresh.finishRefresh();
                    vRefresh.finishLoadMore();
                    if (result2.isSuccess()) {
                        // Example: after a refresh loads page 1, mPage becomes 2, so the next
                        // load-more asks for page 2.
                        mPage += 1;
                        if (null != result2.getData()) {
                            patientList.addAll(result2.getData());
                        }
                        // The same list instance is handed over again and notifyDataSetChanged
                        // redraws every row.
                        adapter.setDataList(patientList);
                        adapter.notifyDataSetChanged();

                        // Only a null or empty page turns off load-more; a short page such as 7 of
                        // 15 leaves it on, so one more request returns empty and then turns it
                        // off.
                        if (null == result2.getData() || result2.getData().size() == 0) {
                            vRefresh.setEnableLoadMore(false);
                        }
                    } else {
                        // A failed response shows the server message and leaves mPage and the list
                        // unchanged.
                        ToastUtils.showShort(result2.getMsg());
                    }
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                    // Stops the indicators on a network or parse error so the layout is not left
                    // spinning.
                    vRefresh.finishRefresh();
                    vRefresh.finishLoadMore();
                });
    }

    private void setListeners() {
        // Routes the four tiles to onClick.
        setOnClickListener(v1, v2, v3, v4);
        adapter.setOnItemClickListener((itemView, position) -> {
            Bundle bundle = new Bundle();
            // The patient is passed as a Serializable under the key "patient"; the position
            // matches patientList because the adapter shows that same list.
            bundle.putSerializable("patient", patientList.get(position));
            startActivity(PatientDetailActivity.class, bundle);
        });
    }

    @Override
    public void onClick(View v) {
        // Each tile opens its screen with no extras; other view ids fall through with no action.
        switch (v.getId()) {
            case R.id.v1:// 今日检测
                startActivity(TodayTestActivity.class);

                break;
            case R.id.v2:// 报告审核
                startActivity(ReportCheckActivity.class);
                break;
            case R.id.v3:// 录入新检
                startActivity(PatientInfoInputActivity.class);
                break;
            case R.id.v4:// 检测记录
                startActivity(PatientListActivity.class);
                break;
        }
    }

    /**
     * Binds one patient per row from item_patient_list, including comma-separated medical tags and
     * an order button.
     */
    private class PatientListAdapter extends ListBaseAdapter<Patient> {

        public PatientListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_patient_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            RoundedImageView iv_header = holder.getView(R.id.iv_header);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_phone = holder.getView(R.id.tv_phone);
            TextView tv_date = holder.getView(R.id.tv_date);
            TextView tv_order = holder.getView(R.id.tv_order);

            LinearLayout ll_tag = holder.getView(R.id.ll_tag);
            // mDataList is the adapter's own list, the same instance as patientList.
            final Patient p = mDataList.get(position);

            GlideUtil.loadHeadCircleImg(p.getPicture(), iv_header);
            tv_name.setText(p.getName());
            tv_phone.setText(p.getPhone());
            tv_date.setText(p.getCreated_at());

            // Recycled holders keep the tags of their previous row, so they are removed before new
            // ones are added.
            ll_tag.removeAllViews();
            if (null != p.getMedical()) {
                // Example: a medical value of "A,B" gives two tags, the second with a left margin;
                // a null value leaves the row with no tags.
                String[] medicalArray = p.getMedical().split(",");
                for (int i = 0; i < medicalArray.length; i++) {
                    ll_tag.addView(createTagView(getContext(), i, medicalArray[i]));
                }
            }
            // The listener is replaced on every bind and captures this row's patient, so a
            // recycled view opens the order screen for the patient it now shows.
            tv_order.setOnClickListener(view -> {// 下单
                Bundle bundle = new Bundle();
                bundle.putSerializable("patient", p);
                startActivity(PlaceOrderActivity.class, bundle);
            });
        }

        /**
         * Builds a centered tag 26 dp tall with 10 dp side padding and 14 sp text on the tag
         * background.
         */
        public TextView createTagView(Context context, int index, String tagStr) {
            TextView tag = new TextView(context);
            tag.setHeight(SizeUtils.dp2px(26));
            tag.setBackgroundResource(R.drawable.shape_special_tag_bg);
            tag.setGravity(Gravity.CENTER);
            tag.setPadding(SizeUtils.dp2px(10), 0, SizeUtils.dp2px(10), 0);
            tag.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            tag.setTextSize(14);
            tag.setText(tagStr);
            // Only tags after the first get a 10 dp left margin, which spaces them apart without
            // indenting the first one.
            if (index > 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = SizeUtils.dp2px(10);
                tag.setLayoutParams(params);
            }
            return tag;
        }
    }
}
