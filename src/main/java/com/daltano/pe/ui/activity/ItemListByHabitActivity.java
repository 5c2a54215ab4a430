/*
 * Shows the crowd selections passed in as read-only tags, and lists the item sets the server
 * returns for them. onCreate reads crowdList and adapt from the extras. It sets up a three-column
 * grid of tags and a vertical item list, then calls reqItemListByHabit. That method turns the
 * crowd ids into an array and replaces both itemList and the adapter data with a successful
 * response.
 * Tapping an item opens ItemSetDetailActivity with that item's id, so itemList must be the same
 * list the adapter shows for positions to match.
 */
package com.daltano.pe.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.dao.bean.Crowd;
import com.daltano.pe.dao.bean.ItemSet;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 按照习惯查询的清单
 */

public class ItemListByHabitActivity extends Base2Activity{
    private RecyclerView rcv_life_habit;  //生活习惯
    private RecyclerView rcv_item;  //服务列表
    private LifeHabitListAdapter adapter; //生活习惯
    private ItemListAdapter itemAdapter;  //服务列表
    /**
     * Replaced by the extras list in onCreate when extras exist; the empty default lets the id
     * loop in reqItemListByHabit run with nothing to add.
     */
    private List<Crowd> crowdList = new ArrayList<>();
    private List<ItemSet> itemList = new ArrayList<>();
    /**
     * Read with Bundle.getInt, so it is 0 when the extra is missing; it is sent unchanged as a
     * request parameter.
     */
    private int adapt;  //适应人群


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_item_list_by_habit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(ItemListByHabitActivity.this);
        rcv_life_habit = findViewById(R.id.rcv_life_habit);
        rcv_item = findViewById(R.id.rcv_item);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            crowdList = (List<Crowd>) bundle.getSerializable("crowdList");
            adapt = bundle.getInt("adapt");
        }

        setHeadTitle("检验");
        //生活习惯数据
        adapter = new LifeHabitListAdapter(ItemListByHabitActivity.this);
        // Type 2 puts the adapter in display-only mode, so onBindItemHolder hides every delete
        // icon.
        adapter.type = 2;
        GridLayoutManager manager2 = new GridLayoutManager(ItemListByHabitActivity.this,3);
        rcv_life_habit.setLayoutManager(manager2);
        rcv_life_habit.setAdapter(adapter);
        // Filled before the request, so the tags show at once whatever the network result.
        adapter.setDataList(crowdList);
        itemAdapter = new ItemListAdapter(ItemListByHabitActivity.this);
        LinearLayoutManager manager = new LinearLayoutManager(ItemListByHabitActivity.this);
        rcv_item.setLayoutManager(manager);
        rcv_item.setAdapter(itemAdapter);
        //根据习惯查询
        hideProgress();
        // Must run after itemAdapter is attached, because the success handler writes straight into
        // it.
        rxList.add(reqItemListByHabit());
        showProgress();

        setListeners();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }
    private void setListeners(){
        itemAdapter.setOnItemClickListener(new ListBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                //详情
                Bundle bundle = new Bundle();
                // Reads itemList rather than the adapter; this works because the response handler
                // gives both the same list object. The detail screen receives the id and type "1".
                bundle.putString("id",itemList.get(position).getId());
                bundle.putString("type","1");
                startActivity(ItemSetDetailActivity.class,bundle);
            }
        });
    }
    //根据习惯查询
    private Disposable reqItemListByHabit(){
        // Collects ids in list order; for example, crowds with ids "3" and "7" become the array
        // {"3","7"}, and an empty crowdList sends an empty array.
        List<String> crowdIds = new ArrayList<>();
        for(Crowd crowd:crowdList){
            crowdIds.add(crowd.getId());
        }
        String[] crowdIdsArray = new String[crowdIds.size()];
        crowdIds.toArray(crowdIdsArray);

        return APIRetrofit.getDefault().reqItemListByHabit(crowdIdsArray,adapt,"",1,999999)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ItemSet>>>() {
                    @Override
                    public void accept(BaseResult2<List<ItemSet>> listResult2) throws Exception {
                        hideProgress();
                        if(listResult2.isSuccess()){
                            // Both itemList and the adapter take the response list, so click
                            // positions map to the rows shown.
                            itemList = listResult2.getData();
                            itemAdapter.setDataList(itemList);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures only hide the progress indicator and log; the list keeps its
                        // earlier contents and no message is shown.
                        hideProgress();
                        throwable.printStackTrace();
                    }
                });
    }

    //生活习惯
    private class LifeHabitListAdapter extends ListBaseAdapter<Crowd>{
        /**
         * Read in onBindItemHolder to decide delete-icon visibility; this screen sets it to 2.
         */
        public int type = 1;//1：可以增删改  2：只展示
        public LifeHabitListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_habit_sel_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_name = holder.getView(R.id.tv_name);
            ImageView iv_del = holder.getView(R.id.iv_del);
            Crowd crowd = mDataList.get(position);
            tv_name.setText(crowd.getName());
            if(type == 1){
                // In edit mode the first tag gets no delete icon, while every later tag does.
                if (position == 0){
                    iv_del.setVisibility(View.GONE);
                } else{
                    iv_del.setVisibility(View.VISIBLE);
                }
            }else{
                iv_del.setVisibility(View.GONE);
            }


        }
    }
    //服务套餐
    private class ItemListAdapter extends ListBaseAdapter<ItemSet>{

        public ItemListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_item_list_by_habit;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_price = holder.getView(R.id.tv_price);
            TextView tv_day = holder.getView(R.id.tv_day);
            TextView tv_pe1 = holder.getView(R.id.tv_pe1);
            TextView tv_pe2 = holder.getView(R.id.tv_pe2);
            TextView tv_pe3 = holder.getView(R.id.tv_pe3);
            TextView tv_pe4 = holder.getView(R.id.tv_pe4);
            TextView tv_pe5 = holder.getView(R.id.tv_pe5);
            TextView tv_purpose = holder.getView(R.id.tv_purpose);
            ItemSet item = mDataList.get(position);
            tv_name.setText(item.getName());
            // The price gets a yen-sign prefix and the day count a working-day suffix; for
            // example, price 99 and day 3 show "¥99" and "3个工作日".
            tv_price.setText("¥"+item.getPrice());
            tv_day.setText(item.getDay()+"个工作日");
            tv_purpose.setText(item.getSignificance());
            //适应人群标签
            List<String> adapt = item.getAdapt();
            if (adapt.contains("1")) {
                tv_pe1.setVisibility(View.VISIBLE);
            } else {
                tv_pe1.setVisibility(View.GONE);
            }
            if (adapt.contains("2")) {
                tv_pe2.setVisibility(View.VISIBLE);
            } else {
                tv_pe2.setVisibility(View.GONE);
            }
            if (adapt.contains("3")) {
                tv_pe3.setVisibility(View.VISIBLE);
            } else {
                tv_pe3.setVisibility(View.GONE);
            }
            if (adapt.contains("4")) {
                tv_pe4.setVisibility(View.VISIBLE);
            } else {
                tv_pe4.setVisibility(View.GONE);
            }
            if (adapt.contains("5")) {
                tv_pe5.setVisibility(View.VISIBLE);
            } else {
                tv_pe5.setVisibility(View.GONE);
            }
        }
    }
}
