/*
 * Shows search results for the fixed type "1" and is registered through the first listener setter
 * on the host SearchActivity. A search word comes into onSearchClick and starts a request that
 * shows a progress indicator. The result replaces queryItemList, which feeds a RecyclerView of
 * ItemSet rows with tag chips. Tapping a row reads the same list to open ItemSetDetailActivity
 * with the row's id and this type. The host must be a SearchActivity, and the adapter has to exist
 * from onCreate so that onCreateView and setListeners can use it.
 */
package com.daltano.pe.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.daltano.pe.R;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.dao.bean.ItemSet;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.ui.activity.ItemSetDetailActivity;
import com.daltano.pe.ui.activity.SearchActivity;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class SearchFragment extends BaseFragment implements SearchActivity.OnSearchClickListener{

    private RecyclerView rcv_list;
    private TextView empty_view;
    /**
     * Holds the rows currently shown. Each response assigns a new list here and passes the same
     * reference to the adapter.
     */
    private List<ItemSet> queryItemList = new ArrayList<>();
    private QueryItemListAdapter queryItemAdapter;
    /**
     * Sent with each search request and forwarded in the detail screen's Bundle.
     */
    private String type = "1";

    public SearchFragment() {
        // Required empty public constructor
    }

    public static SearchFragment newInstance(String param1) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        // Stores the given value under "type" in the arguments Bundle.
        args.putString("type", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before onCreateView so the RecyclerView and the click listener can be bound to
        // it there.
        queryItemAdapter = new QueryItemListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);

        rcv_list = v.findViewById(R.id.rcv_list);
        empty_view = v.findViewById(R.id.empty_view);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(queryItemAdapter);

        setListeners();

        return v;
    }

    private void setListeners() {
        ((SearchActivity) getActivity()).setOnSearchClickListener(this);

        queryItemAdapter.setOnItemClickListener(new ListBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Bundle bundle = new Bundle();
                // Position and list index match because the adapter was last given this same list.
                bundle.putString("id", queryItemList.get(position).getId());
                bundle.putString("type", type);
                startActivity(ItemSetDetailActivity.class, bundle);
            }
        });
    }

    @Override
    public void onSearchClick(String word) {
        reqQueryItem(word);
    }

    /**
     * The returned Disposable is dropped by onSearchClick, so a request still in progress is not
     * cancelled.
     */
    private Disposable reqQueryItem(String name) {
        hideProgress();
        // Both the success callback and the error callback hide the indicator shown here.
        showProgress();
        return APIRetrofit.getDefault().reqSearchItemList(name, type)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2< List<ItemSet>>>() {
                    @Override
                    public void accept(BaseResult2<List<ItemSet>> listBaseResult2) throws Exception {
                        hideProgress();
                        // A failed result clears the previous query's results.
                        if(listBaseResult2.isSuccess()){
                            // On success the server's list replaces the current rows.
                            queryItemList = listBaseResult2.getData();
                        } else {
                            queryItemList = new ArrayList<>();
                        }
                        // Giving the adapter the field's own list keeps the click handler's
                        // indexes in step with what is shown.
                        queryItemAdapter.setDataList(queryItemList);
                        // Makes the empty view visible when nothing came back, and hides it
                        // otherwise.
                        if(isDataEmpty(queryItemList)){
                            empty_view.setVisibility(View.VISIBLE);
                        }else{
                            empty_view.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // After a short failure toast, the rows are cleared and the empty view is
                        // shown.
                        ToastUtils.showShort("查询错误");
                        // After an error the old rows are cleared and the empty view is shown.
                        queryItemList = new ArrayList<>();
                        queryItemAdapter.setDataList(queryItemList);
                        empty_view.setVisibility(View.VISIBLE);

                    }
                });
    }

    private class QueryItemListAdapter extends ListBaseAdapter<ItemSet>{

        public QueryItemListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_search_item_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_price = holder.getView(R.id.tv_price);
            TextView tv_day = holder.getView(R.id.tv_day);
            TextView tv_sig = holder.getView(R.id.tv_sig);
            LinearLayout ll_tag = holder.getView(R.id.vTagContainer);

            // Reads from the adapter's own data, which is the list passed to setDataList.
            ItemSet set = mDataList.get(position);

            tv_name.setText(set.getName());
            tv_price.setText("¥" + set.getPrice());
            tv_day.setText(set.getDay() + "个工作日");
            tv_sig.setText(set.getSignificance());

            // Clears the chips left by an earlier bind of this recycled holder before adding new
            // ones.
            ll_tag.removeAllViews();
            // One chip per adapt code, then a last chip showing the day count. For example, a
            // record with three codes gets four chips, at indexes 0 to 3.
            for (int i = 0; i < set.getAdapt().size(); i++) {
                ll_tag.addView(createTagView(holder.itemView.getContext(), i, getTag(set.getAdapt().get(i))));
            }
            ll_tag.addView(createTagView(holder.itemView.getContext(), set.getAdapt().size(), set.getDay() + "个工作日"));

        }

        /**
         * Makes a 26dp-high chip with 8dp of padding on each side. Chips after the first get a
         * 10dp left margin to space them apart.
         */
        public TextView createTagView(Context context, int index, String tagStr){
            TextView tag = new TextView(context);
            tag.setHeight(SizeUtils.dp2px(26));
            tag.setBackgroundResource(R.drawable.shape_special_tag_bg);
            tag.setGravity(Gravity.CENTER);
            tag.setPadding(SizeUtils.dp2px(8), 0, SizeUtils.dp2px(8), 0);
            tag.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            tag.setTextSize(14);
            tag.setText(tagStr);

            if(index > 0){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = SizeUtils.dp2px(10);
                tag.setLayoutParams(params);
            }


            return tag;
        }

        /**
         * Maps codes "0" to "5" to labels. An unknown code yields an empty label, and a null code
         * makes the String switch throw NullPointerException.
         */
        public String getTag(String tagId){
            switch (tagId){
                case "0":
                    return "全部";
                case "1":
                    return "男性";
                case "2":
                    return "女性";
                case "3":
                    return "儿童";
                case "4":
                    return "青年";
                case "5":
                    return "中老年";
                default:
                    return "";
            }
        }
    }
}
