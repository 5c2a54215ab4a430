/*
 * Shows the project list of one SickDetail in a vertical RecyclerView and opens
 * ItemSetDetailActivity for a tapped project. newInstance stores the detail as a serializable
 * argument, onCreate reads it back and takes its project list, and onCreateView attaches the
 * adapter, hands it that list and installs the tap handler. The click handler indexes itemSetList
 * by the tapped row position.
 */
package com.daltano.pe.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltano.pe.R;
import com.daltano.pe.dao.bean.ItemSet;
import com.daltano.pe.dao.bean.SickDetail;
import com.daltano.pe.ui.activity.ItemSetDetailActivity;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 疾病-项目列表
 */
public class SickDetail2Fragment extends BaseFragment {

    private RecyclerView rcv_list;

    private SickDetailItemListAdapter adapter;
    private List<ItemSet> itemSetList = new ArrayList<>();
    private SickDetail detail;

    /**
     * Only detail is written to the arguments, under the key "detail" that onCreate reads.
     */
    public static SickDetail2Fragment newInstance(String param1,SickDetail detail) {
        SickDetail2Fragment fragment = new SickDetail2Fragment();
        Bundle args = new Bundle();
        args.putSerializable("detail",detail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detail = (SickDetail) getArguments().getSerializable("detail");
        // With a null detail, itemSetList keeps the empty list from its initializer, so the
        // adapter receives an empty list instead of null.
        if(detail!=null) {
            itemSetList = detail.getProject_list();
        }
        // The adapter is built here, once per fragment instance, so it outlives any later rebuilds
        // of the view in onCreateView.
        adapter = new SickDetailItemListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v         = inflater.inflate(R.layout.fragment_sick_detail2, container, false);

        rcv_list = v.findViewById(R.id.rcv_list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);

        // The data is set after the adapter is attached; a rebuilt view is handed the same list
        // again.
        adapter.setDataList(itemSetList);
        setListeners();
        return v;
    }

    private void setListeners() {
        adapter.setOnItemClickListener(new ListBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("type","1");
                // The detail screen is always opened with type "1" here, while SpecialItemFragment
                // passes its own status as the type.
                bundle.putString("id",itemSetList.get(position).getId());
                startActivity(ItemSetDetailActivity.class,bundle);
            }
        });
    }

    /**
     * Binds each ItemSet to one row: name, price, working days and the purpose of the test.
     */
    private class SickDetailItemListAdapter extends ListBaseAdapter<ItemSet> {
        public SickDetailItemListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_sick_detail_item_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_price = holder.getView(R.id.tv_price);
            TextView tv_day = holder.getView(R.id.tv_day);
            TextView tv_purpose = holder.getView(R.id.tv_purpose);

            ItemSet project = mDataList.get(position);
            tv_name.setText(project.getName());
            // Values are concatenated as they are, e.g. price 199 shows "¥199" and day 3 shows
            // "3个工作日".
            tv_price.setText("¥"+project.getPrice());
            tv_day.setText(project.getDay()+"个工作日");
            tv_purpose.setText("检测目的:"+project.getSignificance());
        }
    }
}
