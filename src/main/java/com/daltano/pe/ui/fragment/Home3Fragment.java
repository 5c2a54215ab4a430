/*
 * Shows a second home screen with a top card offset below the status bar, two shortcut rows and a
 * three-column grid of set types fetched from the server. The adapter is created in onCreate, so
 * it exists before onCreateView attaches it to the grid and registers its click listener.
 * reqSetTypeList replaces typeList with the server's list and hands it to the adapter. Grid clicks
 * read typeList by position, so typeList and the adapter must hold the same list.
 */
package com.daltano.pe.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Fragment;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.SetType;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.GlideUtil;
import com.daltano.pe.support.view.GridItemDecoration;
import com.daltano.pe.ui.activity.CrowdListActivity;
import com.daltano.pe.ui.activity.SetListActivity;
import com.daltano.pe.ui.activity.SickTypeActivity;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class Home3Fragment extends Base2Fragment {

    private RecyclerView rcv_set_type_list;
    private SetTypeListAdapter adapter;
    private RelativeLayout rl_sick_query;
    private RelativeLayout rl_life_habit;
    private CardView ll_top3;
    private List<SetType> typeList = new ArrayList<>();

    public static Home3Fragment newInstance() {
        Home3Fragment fragment = new Home3Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before the view exists, so that onCreateView can attach it and
        // setListeners can register its item click.
        adapter = new SetTypeListAdapter(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home3, container, false);
        rl_life_habit = v.findViewById(R.id.rl_life_habit);
        rl_sick_query = v.findViewById(R.id.rl_sick_query);
        rcv_set_type_list = v.findViewById(R.id.rcv_set_type_list);
        ll_top3 = v.findViewById(R.id.ll_top3);

        BarUtils.addMarginTopEqualStatusBarHeight(ll_top3);

        // Three cells per row; for example, 7 set types fill rows of 3, 3 and 1.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        // Draws 1 dp dividers both horizontally and vertically in the divider color, including
        // after the last row.
        RecyclerView.ItemDecoration divider = new GridItemDecoration.Builder(getActivity())
                .setHorizontalSpan(R.dimen.deco_1_dp)
                .setVerticalSpan(R.dimen.deco_1_dp)
                .setColorResource(R.color.divider_color)
                .setShowLastLine(true)
                .build();
        rcv_set_type_list.addItemDecoration(divider);// 设置分割线
        rcv_set_type_list.setLayoutManager(manager);
        rcv_set_type_list.setAdapter(adapter);

        setListeners();
        hideProgress();
        reqSetTypeList();
        // The response is delivered on the main thread after this method returns, so the progress
        // shown here is later hidden by the success or error callback.
        showProgress();
        return v;
    }


    private void setListeners() {
        setOnClickListener(rl_sick_query, rl_life_habit);
        adapter.setOnItemClickListener(new ListBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Bundle bundle = new Bundle();
                // The position indexes typeList, the same instance handed to the adapter, and the
                // item is passed as a Serializable under the key "setType".
                bundle.putSerializable("setType", typeList.get(position));
                startActivity(SetListActivity.class, bundle);
            }
        });
    }

    private Disposable reqSetTypeList() {
        return APIRetrofit
                .getDefault()
                .reqSetTypeList("")
                .compose(RxUtil.<BaseResult2<List<SetType>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<SetType>>>() {
                    @Override
                    public void accept(BaseResult2<List<SetType>> listBaseResult2) throws Exception {
                        hideProgress();
                        if (listBaseResult2.isSuccess()) {
                            // On success the whole list is replaced; on a failed response nothing
                            // changes and the grid keeps its current contents, which start empty.
                            typeList = listBaseResult2.getData();
                            adapter.setDataList(typeList);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged; the grid keeps whatever it showed before.
                        hideProgress();
                        throwable.printStackTrace();
                    }
                });
    }


    @Override
    public void onClick(View v) {
        // Two separate checks; a clicked view matches at most one of the rows.
        if (v == rl_life_habit) {
            startActivity(CrowdListActivity.class);
        }

        if (v == rl_sick_query) {
            startActivity(SickTypeActivity.class);
        }
    }

    /**
     * Binds each set type in item_set_type_list as a name plus an icon.
     */
    private class SetTypeListAdapter extends ListBaseAdapter<SetType> {
        public SetTypeListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_set_type_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            ImageView ic_13 = holder.getView(R.id.ic_13);
            TextView tv_type_name = holder.getView(R.id.tv_type_name);

            SetType type = mDataList.get(position);
            tv_type_name.setText(type.getName());

            // The picture value is a file name joined to the server's upload base; a picture of "x.png"
            // loads base plus "x.png".
            GlideUtil.loadImg(Global.uploadsUrl() + type.getPicture(), ic_13);
        }
    }
}
