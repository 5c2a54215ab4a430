/*
 * Lists the projects of a SetDetail record. The record is passed in through the fragment's
 * arguments and read back in onCreate, and onCreateView gives its project list to a RecyclerView
 * adapter whose rows show each project's name and significance text. The fragment must be built
 * through newInstance, because onCreate expects the "detail" argument to be there.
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
import com.daltano.pe.dao.bean.SetDetail;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;

/**
 * A simple {@link Fragment} subclass.
 */
public class SetDetail2Fragment extends BaseFragment {

    private SetDetail detail;
    private RecyclerView rcv_test_list;
    private TestItemListAdapter adapter;

    public SetDetail2Fragment() {
        // Required empty public constructor
    }


    public static SetDetail2Fragment newInstance(String param1, SetDetail detail) {
        SetDetail2Fragment fragment = new SetDetail2Fragment();
        Bundle args = new Bundle();
        // Putting the record in the arguments, not a field, lets the framework restore it when the
        // fragment is recreated.
        args.putSerializable("detail", detail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null if the fragment was not created through newInstance, and then
        // this line throws.
        detail = (SetDetail) getArguments().getSerializable("detail");
        adapter = new TestItemListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_detail2, container, false);

        rcv_test_list = v.findViewById(R.id.rcv_test_list);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        rcv_test_list.setLayoutManager(manager);
        rcv_test_list.setAdapter(adapter);

        // Depends on onCreate having read a non-null detail, because the project list is fed
        // straight into the adapter.
        adapter.setDataList(detail.getProject_list());

        return v;
    }

    /**
     * Binds one SetDetail.Project per row, showing its name and significance.
     */
    private class TestItemListAdapter extends ListBaseAdapter<SetDetail.Project>{

        public TestItemListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_set_project_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_pro_name = holder.getView(R.id.tv_pro_name);
            TextView tv_pro_desc = holder.getView(R.id.tv_pro_desc);

            SetDetail.Project project = mDataList.get(position);

            tv_pro_name.setText(project.getName());
            tv_pro_desc.setText(project.getSignificance());
        }
    }
}
