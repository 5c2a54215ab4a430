/*
 * Lets the user search report-item explanations by item name and abbreviation and lists what comes
 * back. Tapping tv_ok reads both trimmed inputs into itemName and abridge, and reqSearchAiList
 * then sends them. Tapping tv_reset only clears the inputs and leaves the current list on screen.
 * A successful response replaces both aiExplainList and the adapter's data, a failed one shows the
 * server message as a toast, and an error is printed. Rows are bound the same way, and with the
 * same item layout, as in the expert details screen.
 */
package com.daltano.pe.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.dao.bean.AiExplain;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AiExplainActivity extends Base2Activity {
    private RecyclerView rcv_ai_list;
    private AppCompatEditText et_item_name;
    private AppCompatEditText et_abridge;
    private TextView tv_reset;
    private TextView tv_ok;

    /**
     * Search terms, empty by default. onClick updates them right before each search, so each
     * search uses what the inputs held at that tap.
     */
    private String itemName = "";
    private String abridge = "";

    private AiListAdapter adapter;
    /**
     * Holds the last successful result. It is reassigned to the response list, not filled in
     * place.
     */
    private List<AiExplain> aiExplainList = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_ai_explain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        rcv_ai_list = findViewById(R.id.rcv_ai_list);
        et_item_name = findViewById(R.id.et_item_name);
        et_abridge = findViewById(R.id.et_abridge);
        tv_reset = findViewById(R.id.tv_reset);
        tv_ok = findViewById(R.id.tv_ok);

        adapter = new AiListAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rcv_ai_list.setLayoutManager(manager);
        rcv_ai_list.setAdapter(adapter);

        setHeadTitle("AI解读");
        setListeners();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    private void setListeners() {
        setOnClickListener(tv_reset, tv_ok);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Reset clears the inputs but not the results already shown; a later search then sends two
        // empty strings.
        if (v == tv_reset) {
            et_item_name.setText("");
            et_abridge.setText("");
        }

        if (v == tv_ok) {
            itemName = et_item_name.getText().toString().trim();
            abridge = et_abridge.getText().toString().trim();
            // Every callback of the search calls hideProgress, which closes the indicator opened
            // at the end of this block.
            hideProgress();
            reqSearchAiList();
            showProgress();
        }
    }

    /**
     * Queries with the values held in itemName and abridge, so it must run after onClick has
     * copied them.
     */
    private Disposable reqSearchAiList() {
        return APIRetrofit.getDefault().reqAiSearchList(itemName, abridge)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<AiExplain>>>() {
                    @Override
                    public void accept(BaseResult2<List<AiExplain>> listBaseResult2) throws Exception {
                        hideProgress();
                        if (listBaseResult2.isSuccess()) {
                            // The list from the response replaces the previous results rather than
                            // being added to them.
                            aiExplainList = listBaseResult2.getData();
                            adapter.setDataList(aiExplainList);
                        } else {
                            ToastUtils.showShort(listBaseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Row binder identical to the one in AiExpertDetailsActivity: name, English abbreviation,
     * scope and significance for each entry.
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
            // mDataList comes from ListBaseAdapter, and each position maps to one AiExplain in it.
            AiExplain ai = mDataList.get(position);
            tv_name.setText(ai.getName());
            tv_abridge.setText(ai.getEnglish());
            tv_range.setText(ai.getScope());
            tv_sig.setText(ai.getSignificance());
        }
    }
}
