/*
 * Shows the user's collected item sets in a list and opens a detail screen for the tapped one.
 * Each time the screen comes back into view, onResume fetches the whole list again. The success
 * handler copies each item's pid into its id, hands the list to the adapter and shows or hides the
 * empty view. The click listener indexes the same collectItemList, so list positions line up with
 * adapter rows. The request's Disposable is added to rxList.
 */
package com.daltano.pe.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.ItemSet;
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

public class MyCollectActivity extends Base2Activity {
    private RecyclerView rcv_list;
    private TextView empty_view;
    private CollectListAdapter adapter;
    /**
     * Two places use this list: the response handler replaces it, and the click listener indexes
     * it by adapter position. It must be the same list given to setDataList, or a tap would open
     * the wrong item.
     */
    private List<ItemSet> collectItemList=new ArrayList<>();
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_my_collect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        rcv_list = findViewById(R.id.rcv_list);
        empty_view = findViewById(R.id.empty_view);
        adapter = new CollectListAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);

        setHeadTitle("我的收藏");
        setListeners();

    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideProgress();
        // Runs on every resume, not only on first creation, so the list is fetched again whenever
        // the user comes back to this screen.
        rxList.add(reqCollectList());
        showProgress();
    }

    private void setListeners() {
        adapter.setOnItemClickListener(new ListBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Bundle bundle = new Bundle();
                ItemSet itemSet = collectItemList.get(position);
                // An item of type "1" opens the detail screen with type "2". Any other type, null
                // included, opens it with type "1". TextUtils.equals accepts null on either side.
                if (TextUtils.equals("1",itemSet.getType())) {
                    bundle.putString("type", "2");

                }else {
                    bundle.putString("type", "1");

                }
                // At this point getId returns the pid that reqCollectList copied in, not the id
                // the server sent.
                bundle.putString("id", itemSet.getId());
                startActivity( ItemSetDetailActivity.class,bundle);
            }
        });
    }

    //获取收藏列表
    private Disposable reqCollectList() {
        // Requesting page 1 with a size of 999999 asks for the whole collection in one page.
        return APIRetrofit.getDefault().reqMyCollectList(Global.HEADER, 1, 999999)
                .compose(RxUtil.<BaseResult2<List<ItemSet>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ItemSet>>>() {
                    @Override
                    public void accept(BaseResult2<List<ItemSet>> listBaseResult2) throws Exception {
                        hideProgress();
                        if (listBaseResult2.isSuccess()) {
                        collectItemList = listBaseResult2.getData();
                        if(!isDataEmpty(collectItemList)){
                            // Overwrites each item's id with its pid, so every later getId call,
                            // such as the one in the click handler, sees the pid.
                            for (int i = 0; i <collectItemList.size() ; i++) {
                                collectItemList.get(i).setId(collectItemList.get(i).getPid());
                            }
                        }
                        adapter.setDataList(collectItemList);
                        if(isDataEmpty(collectItemList)){
                            empty_view.setVisibility(View.VISIBLE);
                        }else {
                            empty_view.setVisibility(View.GONE);
                        }
                    }else {
                            ToastUtils.showShort(listBaseResult2.getMsg());
                        }

                        // This check runs after both branches. The no-data toast therefore also
                        // appears after a failed request that leaves the list empty, in addition
                        // to the server message.
                        if(isDataEmpty(collectItemList)){
                            ToastUtils.showShort("暂无数据");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // A network error shows the empty view but does not clear the rows the
                        // adapter already holds.
                        empty_view.setVisibility(View.VISIBLE);
                    }
                });
    }


    /**
     * Binds one collected item per row. The price gets a "¥" prefix, so a price of 20 shows as
     * ¥20, and the day count is followed by a working-day suffix.
     */
    private class CollectListAdapter extends ListBaseAdapter<ItemSet> {
        public CollectListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_my_collect_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_price = holder.getView(R.id.tv_price);
            TextView tv_day = holder.getView(R.id.tv_day);
            TextView tv_sig = holder.getView(R.id.tv_sig);

            ItemSet itemSet = mDataList.get(position);
            tv_name.setText(itemSet.getName());
            tv_price.setText("¥"+itemSet.getPrice());
            tv_day.setText(itemSet.getDay() + "个工作日");
            tv_sig.setText(itemSet.getSignificance());
        }
    }
}
