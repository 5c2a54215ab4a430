/*
 * Shows the signed-in user's point history as a paged list, with pull-to-refresh and load-more,
 * plus the user's total points and a points-rule dialog. onCreate starts three independent
 * requests: one for the rule text, one for the user's total, and one for the paged history. mPage
 * and scoreList are shared by onRefresh, onLoadMore and reqDataList. A refresh resets them to page
 * 1 and an empty list, and each successful page response appends to the list and moves mPage
 * forward.
 */
package com.daltano.pe.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.Doctor;
import com.daltano.pe.dao.bean.Score;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.Logg;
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

import java.util.ArrayList;
import java.util.List;

public class MyScoreActivity extends Base2Activity implements OnRefreshListener, OnLoadMoreListener {

    private RecyclerView rcv_list;//列表数据
    private SmartRefreshLayout vRefresh;//下拉刷新控件
    private MyScoreListAdapter adapter;//适配器
    /**
     * Every page loaded so far, in arrival order; the adapter is always handed this whole list.
     */
    private List<Score> scoreList = new ArrayList<>();
    private ImageView ivScoreRule;
    /**
     * Rule text shown by the dialog; it stays empty until the settings request succeeds.
     */
    private String scoreRule = "";
    private TextView tvTotalScore;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_my_score;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActiviceCollector.addActivity(this);

        rcv_list = findViewById(R.id.rcv_list);
        vRefresh = findViewById(R.id.vRefresh);
        //初始化头布局
        setHeadTitle("我的积分");

        LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new MyScoreListAdapter(this);
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);
        ivScoreRule = findViewById(R.id.iv_score_rule);
        tvTotalScore = findViewById(R.id.tv_total_score);


        vRefresh.setOnRefreshListener(this);
        vRefresh.setOnLoadMoreListener(this);
        // The refresh animation only shows; page 1 is loaded once, by the request below.
        vRefresh.autoRefreshAnimationOnly();
        rxList.add(reqDataList());
        // The dialog shows whatever scoreRule holds at tap time, so tapping before the settings
        // reply arrives shows an empty message.
        ivScoreRule.setOnClickListener(v -> {
            Logg.e("积分规则==" + scoreRule);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("积分规则");
            builder.setMessage(scoreRule);
            AlertDialog dialog = builder.create();
            builder.setCancelable(true);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
            dialog.show();
            // Size is applied in pixels after show(), so the layout applied while showing does not
            // override it.
            dialogWindow.setLayout(600, 800);
        });
        APIRetrofit.getDefault()
                .getSettings(Global.HEADER)
                .compose(RxUtil.subIoObMain())
                .subscribe(res -> {
                    // Only the first settings entry's explain text is used; a failed or empty
                    // reply leaves the previous rule text unchanged.
                    if (res.isSuccess() && res.getData() != null && res.getData().size() > 0) {
                        scoreRule = res.getData().get(0).getExplain();
                    }
                }, throwable -> {
                });
        APIRetrofit.getDefault()
                .getUserInfo(Global.HEADER, "1")
                .compose(RxUtil.subIoObMain())
                .subscribe(result -> {
                    hideProgress();
                    if (result.isSuccess()) {
                        List<Doctor> doctorList = result.getData();
                        // The total shown is the score of the first returned Doctor; an empty list
                        // leaves the view untouched.
                        if (!isDataEmpty(doctorList)) {
                            tvTotalScore.setText(doctorList.get(0).getScore());
                        }
                    }

                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
        // The spinner is raised after the requests are started, and whichever list or user-info
        // callback finishes first hides it.
        showProgress();
    }

    /**
     * Next page number to request, starting at 1; it only advances on a successful reply, so a
     * failed page is requested again on the next load-more. After two successful loads it is 3.
     */
    private int mPage = 1;
    private int mPageSize = 15;

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        reqDataList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The page counter and list must be reset before fetching, or page 1 would be appended
        // after the old rows.
        mPage = 1;
        scoreList.clear();
        adapter.notifyDataSetChanged();
        // Load-more is re-enabled here so a new refresh can page again.
        vRefresh.setEnableLoadMore(true);
        this.onLoadMore(vRefresh);
    }

    /**
     * Fetches page mPage of mPageSize items and appends it. Both the refresh and load-more
     * indicators are stopped on every reply and on an error, because the same call serves both
     * gestures.
     */
    private Disposable reqDataList() {

        return APIRetrofit.getDefault()
                .reqUserScore(Global.HEADER, mPage, mPageSize)
                .compose(RxUtil.subIoObMain())
                .subscribe(result -> {
                    hideProgress();
                    vRefresh.finishRefresh();
                    vRefresh.finishLoadMore();
                    if (result.isSuccess()) {
                        // mPage is advanced before the rows are appended, so the next call asks
                        // for the following page.
                        mPage++;
                        scoreList.addAll(result.getData());
                        adapter.setDataList(scoreList);
                    } else {
                        ToastUtils.showShort(result.getMsg());
                    }
                }, throwable -> {
                    hideProgress();
                    vRefresh.finishRefresh();
                    vRefresh.finishLoadMore();
                    throwable.printStackTrace();
                });

    }

    private class MyScoreListAdapter extends ListBaseAdapter<Score> {

        public MyScoreListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_my_score_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            //1.得到布局中的组建
            RelativeLayout rl_item = holder.getView(R.id.rl_item);
            TextView tv_title = holder.getView(R.id.tv_title);
            TextView tv_num = holder.getView(R.id.tv_num);
            TextView tv_time = holder.getView(R.id.tv_time);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) rl_item.getLayoutParams();
            // The first row gets 32dp above and 16dp below, the last gets 16dp above and 32dp
            // below, and all others get 16dp on both sides. With a single row, position 0 matches
            // first, so it gets 32dp/16dp.
            if (position == 0) {
                params.topMargin = SizeUtils.dp2px(32);
                params.bottomMargin = SizeUtils.dp2px(16);
            } else if (position == mDataList.size() - 1) {
                params.topMargin = SizeUtils.dp2px(16);
                params.bottomMargin = SizeUtils.dp2px(32);
            } else {
                params.topMargin = SizeUtils.dp2px(16);
                params.bottomMargin = SizeUtils.dp2px(16);
            }


            //2.得到实体
            Score score = mDataList.get(position);

            //3.数据和视图绑定
            String title = score.getOrder_num() + PeUtil.getScoreStatus(score.getType());
            tv_title.setText(title);

            // A status of "0" is shown with a plus sign and any other status with a minus sign, so
            // status "0" with score "10" shows "＋10".
            String num = (TextUtils.equals("0", score.getStatus()) ? "＋" : "－") + score.getScore();
            tv_num.setText(num);
        }
    }
}
