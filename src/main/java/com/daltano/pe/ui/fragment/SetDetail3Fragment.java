/*
 * Shows the remark text and the list of supplies of a SetDetail record passed through the fragment
 * arguments. onCreate reads the record and creates the adapter, and then onCreateView sets the
 * remark text and gives the record's supplies to the RecyclerView. Each row shows a supply's name,
 * count, storage label, capacity, sampling and notice text, and an image loaded from the uploads
 * base URL. It extends the plain Fragment class, not BaseFragment.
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
import com.daltano.pe.dao.bean.SetDetail;
import com.daltano.pe.support.util.GlideUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class SetDetail3Fragment extends Fragment {

    private SetDetail detail;
    /**
     * Starts empty and is replaced in onCreateView by the record's supplies list.
     */
    private List<SetDetail.Supply> subInfoList = new ArrayList<>();

    private RecyclerView rcv_sample;
    private TextView tv_other;

    private SampleListAdapter adapter;

    public SetDetail3Fragment() {
    }

    public static SetDetail3Fragment newInstance(String param1, SetDetail detail) {
        SetDetail3Fragment fragment = new SetDetail3Fragment();
        Bundle args = new Bundle();
        args.putSerializable("detail", detail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was built through newInstance, and the cast
        // expects a SetDetail under "detail".
        detail = (SetDetail) getArguments().getSerializable("detail");
        adapter = new SampleListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_item_set_detail2, container, false);
        rcv_sample = v.findViewById(R.id.rcv_sample);
        tv_other = v.findViewById(R.id.tv_other);

        tv_other.setText(detail.getRemark());

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcv_sample.setLayoutManager(manager);
        rcv_sample.setAdapter(adapter);

        // The field and the adapter end up holding the same supplies list.
        subInfoList = detail.getSupplies();
        adapter.setDataList(subInfoList);
        return v;
    }

    private class SampleListAdapter extends ListBaseAdapter<SetDetail.Supply> {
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

            SetDetail.Supply consume = mDataList.get(position);

            tv_consume.setText(consume.getName());
            // The count is shown with a multiplication sign in front, for example a count of 2
            // shows as "×2".
            tv_num.setText("×" + consume.getCount());
            // This label is a fixed string, the same for every supply.
            tv_name1.setText("血清");
            // TextUtils.equals also accepts null, so only type "1" picks the first label. For
            // example, "2", null or any other value picks the second.
            tv_name2.setText(TextUtils.equals("1", consume.getType()) ? "常温" : "冷藏");
            tv_name3.setText(consume.getCapacity());

            tv_hint.setText(consume.getSampling());
            tv_hint_info.setText(consume.getNotice());

            // The image URL is the uploads base followed by the supply's picture value, joined
            // with no separator added.
            GlideUtil.loadImg(Global.uploadsUrl() + consume.getPicture(), iv_sample_img);
        }
    }
}
