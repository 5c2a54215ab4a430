/*
 * Lists the illnesses of an ItemSetDetail given at creation, one row per illness with its name and
 * manifestation text. newInstance stores the detail as a Serializable argument, onCreate reads it
 * back and builds the adapter, and onCreateView hands detail.getIllness() to the adapter.
 */
package com.daltano.pe.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltano.pe.R;
import com.daltano.pe.dao.bean.ItemSetDetail;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;

public class ItemDetail3Fragment extends Fragment {

    private RecyclerView rcv_sick_list;
    private ItemSetDetail detail;
    private SickListAdapter adapter;

    /**
     * param1 is not stored; the detail is saved under the key "detail", which must match the key
     * read in onCreate.
     */
    public static ItemDetail3Fragment newInstance(String param1, ItemSetDetail detail) {
        ItemDetail3Fragment fragment = new ItemDetail3Fragment();
        Bundle args = new Bundle();
        args.putSerializable("detail", detail);
        fragment.setArguments(args);
        return fragment;
    }

    public ItemDetail3Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The detail is read from the arguments, which Android restores when it recreates the
        // fragment, so the detail is present again after recreation; a fragment built with the
        // bare constructor has no arguments and fails here.
        detail = (ItemSetDetail) getArguments().getSerializable("detail");

        adapter = new SickListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_item_detail3, container, false);
        rcv_sick_list = v.findViewById(R.id.rcv_sick_list);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcv_sick_list.setLayoutManager(manager);
        rcv_sick_list.setAdapter(adapter);
        // The illness list comes from the detail unchanged, so the rows follow its order.
        adapter.setDataList(detail.getIllness());

        return v;
    }

    /**
     * Binds each Illness to one row: its name and its manifestation.
     */
    private class SickListAdapter extends ListBaseAdapter<ItemSetDetail.Illness> {

        public SickListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_detail_sick_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_ill_name = holder.getView(R.id.tv_ill_name);
            TextView tv_ill_desc = holder.getView(R.id.tv_ill_desc);

            ItemSetDetail.Illness ill = mDataList.get(position);
            tv_ill_name.setText(ill.getName());
            tv_ill_desc.setText(ill.getManifestation());
        }
    }
}
