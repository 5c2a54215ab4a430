/*
 * Shows the explanations for one order's report items in a vertical list. onCreate builds the list
 * and its adapter in initView before initData requests the data, so the response always has an
 * adapter to fill. The order id comes from the intent extra "orderId" and is sent with the
 * request. A successful list replaces the adapter's data, a failed response shows its message as a
 * toast, and an error is only printed.
 */
package com.daltano.pe.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltano.pe.R;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.AiExplain;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class AiExpertDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView vList;
    AiListAdapter mAdapter;
    String mOrderId;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_expert_details);
        ActiviceCollector.addActivity(this);
        initView();
        initData();
    }

    /**
     * The back control closes the screen through onClick. The adapter must be created here because
     * the callback in initData writes to it.
     */
    public void initView(){
        findViewById(R.id.vBack).setOnClickListener(this);

        mAdapter = new AiListAdapter(this);
        vList = findViewById(R.id.vRecycler);
        vList.setLayoutManager(new LinearLayoutManager(this));
        vList.setAdapter(mAdapter);
    }

    public void initData(){
        // If the extra is missing, mOrderId is null and is passed to the request as is.
        mOrderId = getIntent().getStringExtra("orderId");
        APIRetrofit.getDefault().getAiReportDetails(Global.HEADER, mOrderId)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<AiExplain>>>() {
                    @Override
                    public void accept(BaseResult2<List<AiExplain>> res) throws Exception {
                        if (res.isSuccess()){
                            // The server list replaces whatever the adapter held; there is no
                            // paging or appending.
                            mAdapter.setDataList(res.getData());
                        } else {
                            ToastUtils.showShort(res.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back control is registered with this listener, so this id check matches just
        // that view.
        if (v.getId() == R.id.vBack) {
            finish();
        }
    }

    /**
     * Binds each AiExplain into item_ai_search_list, one text view each for name, English
     * abbreviation, scope and significance.
     */
    private class AiListAdapter extends ListBaseAdapter<AiExplain> {

        public AiListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_ai_search_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_abridge = holder.getView(R.id.tv_abridge);
            TextView tv_range = holder.getView(R.id.tv_range);
            TextView tv_sig = holder.getView(R.id.tv_sig);
            // mDataList comes from ListBaseAdapter, and each position maps to one entry in it.
            AiExplain ai = mDataList.get(position);
            tv_name.setText(ai.getName());
            tv_abridge.setText(ai.getEnglish());
            tv_range.setText(ai.getScope());
            tv_sig.setText(ai.getSignificance());
        }
    }
}
