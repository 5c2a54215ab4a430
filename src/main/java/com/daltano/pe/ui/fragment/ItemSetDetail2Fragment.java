/*
 * Shows an ItemSetDetail's remark text and a one-row list built from its single SubInfo, covering
 * the consumable name and count, storage, capacity, sampling and notice text, and a sample
 * picture. newInstance stores the detail as a Serializable argument and onCreate reads it back and
 * creates the adapter. onCreateView then sets the remark and wraps the SubInfo in subInfoList for
 * the adapter.
 */
package com.daltano.pe.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.daltano.pe.R;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.ItemSetDetail;
import com.daltano.pe.support.util.GlideUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ItemSetDetail2Fragment extends Fragment {

    private RecyclerView rcv_sample;
    private TextView tv_other;
    private ItemSetDetail detail;
    private SampleListAdapter adapter;
    /**
     * Holds exactly one SubInfo after each onCreateView, because the adapter takes a list rather
     * than a single item.
     */
    private List<ItemSetDetail.SubInfo> subInfoList = new ArrayList<>();

    /**
     * param1 is not stored; only the detail is kept, under the key "detail" that onCreate reads
     * back.
     */
    public static ItemSetDetail2Fragment newInstance(String param1, ItemSetDetail detail) {
        ItemSetDetail2Fragment fragment = new ItemSetDetail2Fragment();
        Bundle args = new Bundle();
        args.putSerializable("detail", detail);
        fragment.setArguments(args);
        return fragment;
    }

    public ItemSetDetail2Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from the arguments lets the detail come back when Android recreates the
        // fragment; without arguments this line fails.
        detail = (ItemSetDetail) getArguments().getSerializable("detail");
        adapter = new SampleListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_item_set_detail2, container, false);

        rcv_sample = v.findViewById(R.id.rcv_sample);
        tv_other = v.findViewById(R.id.tv_other);
        // The remark is shown as plain text outside the list.
        tv_other.setText(detail.getRemark());

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcv_sample.setLayoutManager(manager);
        rcv_sample.setAdapter(adapter);

        // subInfoList is a field and onCreateView runs again each time the view is recreated, for
        // example on return from the back stack, so it is emptied before the SubInfo is added.
        subInfoList.clear();
        subInfoList.add(detail.getSubinfo());
        adapter.setDataList(subInfoList);

        return v;
    }

    private class SampleListAdapter extends ListBaseAdapter<ItemSetDetail.SubInfo> {

        public SampleListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_item_detail_2_sample_and_consume_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_consume = holder.getView(R.id.tv_consume);
            TextView tv_num = holder.getView(R.id.tv_num);
            TextView tv_name1 = holder.getView(R.id.tv_name1);
            TextView tv_name2 = holder.getView(R.id.tv_name2);
            TextView tv_name3 = holder.getView(R.id.tv_name3);
            TextView tv_hint = holder.getView(R.id.tv_hint);
            TextView tv_hint_info = holder.getView(R.id.tv_hint_info);
            RoundedImageView iv_sample_img = holder.getView(R.id.iv_sample_img);

            // With a list of one SubInfo, position is always 0 here.
            ItemSetDetail.SubInfo consume = mDataList.get(position);
            tv_consume.setText(consume.getName());
            // The count is shown after a multiplication sign; a count of 2 shows as "×2".
            tv_num.setText("×" + consume.getCount());

            // This label is fixed for every row and does not come from the SubInfo.
            tv_name1.setText("血清");
            // A type of "1" shows the room-temperature label; any other value, null included,
            // shows the refrigerated label.
            tv_name2.setText(TextUtils.equals("1", consume.getType()) ? "常温" : "冷藏");
            tv_name3.setText(consume.getCapacity());
            tv_hint.setText(consume.getSampling());
            tv_hint_info.setText(consume.getNotice());
            // The picture path is appended directly to Global.uploadsUrl() with no separator
            // added, so uploadsUrl() plus "a.png" loads from that exact joined string.
            GlideUtil.loadImg(Global.uploadsUrl() + consume.getPicture(), iv_sample_img);
        }
    }
}
