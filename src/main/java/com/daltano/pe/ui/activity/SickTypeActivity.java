/*
 * Shows a vertical list of disease categories, loaded once when the screen is created. Tapping a
 * category expands it into a three-column grid of its diseases. The fields typeList and sickList
 * are the shared state. The click listener marks one category as selected, clears sickList and
 * requests that category's diseases. The reply replaces sickList and rebinds the outer list, and
 * binding the selected row builds a fresh grid over the current sickList. Tapping a disease in the
 * grid passes it to the detail screen.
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
import com.daltano.pe.dao.bean.Sick;
import com.daltano.pe.dao.bean.SickType;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class SickTypeActivity extends Base2Activity {

    private RecyclerView rcv_sick_type;
    private SickTypeListAdapter adapter;
    /**
     * This field is replaced wholesale by the category response, and the click listener indexes
     * into whatever list it holds at click time, using the adapter row position.
     */
    private List<SickType> typeList = new ArrayList<>();
    /**
     * Holds the diseases of the expanded category only. It is emptied on each category tap and
     * replaced, never appended to, when that category's reply succeeds.
     */
    private List<Sick> sickList = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_sick_type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        rcv_sick_type = findViewById(R.id.rcv_sick_type);
        setHeadTitle("系统疾病分类");
        adapter = new SickTypeListAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rcv_sick_type.setLayoutManager(manager);
        rcv_sick_type.setAdapter(adapter);
        setListener();
        hideProgress();
        reqSickType();
        showProgress();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    private void setListener(){
        adapter.setOnItemClickListener(new ListBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Exactly one category ends up selected. Tapping row 2 of four sets index 2 to
                // true and indices 0, 1 and 3 to false, so any previously open row collapses, and
                // tapping the open row keeps it open.
                for (int i = 0; i < typeList.size(); i++) {
                    if (i == position){
                        typeList.get(i).setSelect(true);
                    }else {
                        typeList.get(i).setSelect(false);
                    }
                }
                // Clearing before the rebind makes the newly expanded row show an empty grid until
                // reqSickList replaces the list, instead of the previous category's diseases.
                sickList.clear();
                adapter.notifyDataSetChanged();
                hideProgress();
                reqSickList(typeList.get(position).getId());
                showProgress();
            }
        });
    }

    private class SickTypeListAdapter extends ListBaseAdapter<SickType> {

        public SickTypeListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_sick_type_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_name = holder.getView(R.id.tv_name);
            ImageView iv_arrow = holder.getView(R.id.iv_arrow);
            RecyclerView rcv_sick = holder.getView(R.id.rcv_sick);
            SickType type = mDataList.get(position);
            tv_name.setText(type.getName());
            if (type.isSelect()){
                iv_arrow.setImageResource(R.mipmap.ai_sick_down_arrow);
                rcv_sick.setVisibility(View.VISIBLE);
                // A new grid adapter is created on every bind of the selected row and given the
                // sickList object current at bind time. Replacing the field later shows nothing
                // new until the row is bound again.
                SickListAdapter adapter = new SickListAdapter(SickTypeActivity.this);
                GridLayoutManager manager = new GridLayoutManager(SickTypeActivity.this,3);
                rcv_sick.setLayoutManager(manager);
                rcv_sick.setAdapter(adapter);
                adapter.setDataList(sickList);

                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        Bundle bundle = new Bundle();
                        // The detail screen reads it back under the "sick" key.
                        bundle.putSerializable("sick",sickList.get(position));
                        startActivity(SickDetailActivity.class,bundle);
                    }
                });
            }else {
                iv_arrow.setImageResource(R.mipmap.ai_sick_right_arrow);
                rcv_sick.setVisibility(View.GONE);
            }

        }
    }

    private class SickListAdapter extends ListBaseAdapter<Sick> {

        public SickListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_sick_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_name = holder.getView(R.id.tv_name);
            Sick sick = mDataList.get(position);
            tv_name.setText(sick.getName());
        }
    }

    /**
     * Whatever the success flag says, the response data becomes typeList and the adapter's list.
     * On an error the progress indicator is hidden, the stack trace is logged and the list stays
     * empty.
     */
    private Disposable reqSickType(){
        return APIRetrofit.getDefault().reqSickTypeList("he","he").compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<SickType>>>() {
                    @Override
                    public void accept(BaseResult2<List<SickType>> listResult2) throws Exception {
                        hideProgress();
                        listResult2.isSuccess();
                        typeList = listResult2.getData();
                        adapter.setDataList(typeList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                    }
                });
    }

    private Disposable reqSickList(String type){
        return APIRetrofit.getLs().reqSickList(type).compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Sick>>>() {
                    @Override
                    public void accept(BaseResult2<List<Sick>> listResult2) throws Exception {
                        hideProgress();
                        // Only a successful reply replaces sickList; otherwise it stays empty from
                        // the tap. The outer list is rebound either way, so the selected row's
                        // grid picks up the current list.
                        if (listResult2.isSuccess()) {
                            sickList = listResult2.getData();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                    }
                });
    }

}
