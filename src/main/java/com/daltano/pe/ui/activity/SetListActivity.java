/*
 * Shows the sets belonging to one set type and opens a set's detail when its row is tapped.
 * onCreate reads the type and titles the screen with its name. Only when a type was passed does it
 * load the list with reqSetList. The reply replaces setList and the adapter's data together. The
 * row click reads ids from setList, so it depends on setList and the adapter holding the same
 * list.
 */
package com.daltano.pe.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.dao.bean.ItemSet;
import com.daltano.pe.dao.bean.SetType;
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

/**
 * The sets of one set type (extra "setType" from Home3Fragment); a row opens its detail.
 */
public class SetListActivity extends Base2Activity {

    private RecyclerView rcv_list;
    private TextView empty_view;
    private SetListAdapter adapter;
    /**
     * Starts empty and is replaced whole by each successful reply; the row click reads ids from it
     * by adapter position.
     */
    private List<ItemSet> setList = new ArrayList<>();
    /**
     * Null when the extra is missing; then the title falls back to 套餐列表 and no request is made.
     */
    private SetType setType;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_set_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        rcv_list = findViewById(R.id.rcv_list);
        empty_view = findViewById(R.id.empty_view);

        setType = (SetType) getIntent().getSerializableExtra("setType");
        setHeadTitle(setType != null ? setType.getName() : "套餐列表");

        adapter = new SetListAdapter(this);
        rcv_list.setLayoutManager(new LinearLayoutManager(this));
        rcv_list.setAdapter(adapter);
        adapter.setOnItemClickListener(new ListBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Bundle bundle = new Bundle();
                // Opens the detail with the row's id and type "2"; position indexes setList, the
                // same list that was given to the adapter.
                bundle.putString("id", setList.get(position).getId());
                bundle.putString("type", "2");
                startActivity(ItemSetDetailActivity.class, bundle);
            }
        });

        if (setType != null) {
            hideProgress();
            rxList.add(reqSetList());
            showProgress();
        }
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    private Disposable reqSetList() {
        return APIRetrofit.getDefault().reqSetList(setType.getId(), 1, 999999)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ItemSet>>>() {
                    @Override
                    public void accept(BaseResult2<List<ItemSet>> listBaseResult2) throws Exception {
                        hideProgress();
                        // Needs both the success flag and non-null data; otherwise the server
                        // message is shown and the previous list, empty at first, stays in place.
                        if (listBaseResult2.isSuccess() && listBaseResult2.getData() != null) {
                            setList = listBaseResult2.getData();
                            adapter.setDataList(setList);
                        } else {
                            ToastUtils.showShort(listBaseResult2.getMsg());
                        }
                        // Runs after either branch, so a failed reply on a fresh screen still
                        // shows the empty view.
                        empty_view.setVisibility(isDataEmpty(setList) ? View.VISIBLE : View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // On an error, the empty view keeps the visibility it already had.
                        ToastUtils.showShort("查询错误");
                    }
                });
    }

    private class SetListAdapter extends ListBaseAdapter<ItemSet> {

        public SetListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_set_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_price = holder.getView(R.id.tv_price);
            TextView tv_day = holder.getView(R.id.tv_day);
            TextView tv_sig = holder.getView(R.id.tv_sig);

            ItemSet set = mDataList.get(position);
            tv_name.setText(set.getName());
            tv_price.setText("¥" + set.getPrice());
            // The day count gets a working-day suffix, so a value of 5 reads "5个工作日"; the price
            // gets a leading yuan sign.
            tv_day.setText(set.getDay() + "个工作日");
            tv_sig.setText(set.getSignificance());
        }
    }
}
