/*
 * Lets the user build a list of selected lifestyle habits. The list starts with one habit passed
 * in the intent, and the user adds more by tapping entries in a full list loaded from the server.
 * Both lists are shown in 3-column grids by the same adapter class, told apart by its type field.
 * Tapping a full-list entry appends it unless one with the same name is already selected. Delete
 * icons remove selected entries except the first one. The OK button forwards the adapt value and
 * the selected list to ItemListByHabitActivity.
 */
package com.daltano.pe.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.dao.bean.Crowd;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LifeHabitActivity extends Base2Activity {
    /**
     * Read from the "adapt" extra (0 if absent) and forwarded unchanged on OK.
     */
    private int adapt;

    private RecyclerView rcv_life_habit, rcv_life_habit_all;
    private LifeHabitListAdapter adapter, adapter2;
    private TextView tv_ok;
    /**
     * Position 0 holds the habit passed in the intent; the adapter hides its delete icon.
     */
    private List<Crowd> crowdSelList = new ArrayList<>();
    private List<Crowd> crowdAllList = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_life_habit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);

        rcv_life_habit = findViewById(R.id.rcv_life_habit);
        rcv_life_habit_all = findViewById(R.id.rcv_life_habit_all);
        tv_ok = findViewById(R.id.tv_ok);

        setHeadTitle("生活习惯");
        initHabitList();

        //已选习惯列表
        adapter = new LifeHabitListAdapter(this);
        // Type 1 enables delete icons on the selected grid; type 2 keeps them hidden on the full
        // grid.
        adapter.type = 1;
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        rcv_life_habit.setLayoutManager(manager);
        rcv_life_habit.setAdapter(adapter);
        adapter.setDataList(crowdSelList);

        //全部习惯列表
        adapter2 = new LifeHabitListAdapter(this);
        adapter2.type = 2;
        GridLayoutManager manager2 = new GridLayoutManager(this, 3);
        rcv_life_habit_all.setLayoutManager(manager2);
        rcv_life_habit_all.setAdapter(adapter2);
        adapter2.setDataList(crowdAllList);

        setListeners();

        hideProgress();
        reqHabitList();
        showProgress();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    private void setListeners() {
        setOnClickListener(tv_ok);

        // Only the full list reacts to item taps; selected entries are removed through their
        // delete icons.
        adapter2.setOnItemClickListener(new ListBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Crowd crowd = crowdAllList.get(position);

                for (int i = 0; i < crowdSelList.size(); i++) {
                    // Duplicates are detected by name, so two Crowd objects with the same name
                    // count as one selection.
                    if (TextUtils.equals(crowdSelList.get(i).getName(), crowd.getName()))
                        return;
                }

                crowdSelList.add(crowd);
                // The same list object is passed again so the selected grid redraws with the
                // appended entry.
                adapter.setDataList(crowdSelList);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tv_ok) {
            Bundle bundle = new Bundle();
            bundle.putInt("adapt", adapt);
            // crowdSelList is always the ArrayList created at its declaration, so it can be passed
            // as Serializable.
            bundle.putSerializable("crowdList", (Serializable) crowdSelList);
            startActivity(ItemListByHabitActivity.class, bundle);
        }
    }

    private void initHabitList() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Crowd crowd = (Crowd) extras.getSerializable("crowd");
            // The passed habit becomes the first selected entry, before either adapter is created.
            crowdSelList.add(crowd);

            adapt = extras.getInt("adapt");
        }
    }

    private Disposable reqHabitList() {
        // Fetches all habits with two fixed string arguments; errors only stop the progress
        // display.
        return APIRetrofit.getDefault().reqHabitList("hehe", "hehe")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Crowd>>>() {
                    @Override
                    public void accept(BaseResult2<List<Crowd>> result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()) {
                            // The field is replaced by the response list, so the click listener
                            // reads positions from this new list.
                            crowdAllList = result2.getData();
                            adapter2.setDataList(crowdAllList);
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

    private class LifeHabitListAdapter extends ListBaseAdapter<Crowd> {
        /**
         * 1 for the selected grid and 2 for the full grid; set right after construction in
         * onCreate.
         */
        public int type = 1;

        @Override
        public int getLayoutId() {
            return R.layout.item_habit_sel_list;
        }

        public LifeHabitListAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_name = holder.getView(R.id.tv_name);
            ImageView iv_del = holder.getView(R.id.iv_del);

            Crowd crowd = mDataList.get(position);
            tv_name.setText(crowd.getName());

            if (type == 1) {
                // Hiding the icon at position 0 keeps the starting habit from being removed.
                if (position == 0) {
                    iv_del.setVisibility(View.GONE);
                } else {
                    iv_del.setVisibility(View.VISIBLE);
                }
            } else {
                iv_del.setVisibility(View.GONE);
            }

            // The listener is set on every bind, even for hidden icons. It removes the entry at
            // the position captured when this row was bound, then refreshes the selected grid
            // through the outer adapter field.
            iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    crowdSelList.remove(position);
                    adapter.setDataList(crowdSelList);
                }
            });
        }
    }
}
