/*
 * Home page that lists either single items or packages, chosen by the status argument: "1"
 * requests the item list, and any other value requests the package list. onCreate reads status and
 * builds the adapter. onCreateView takes the CustomViewpager from its container, registers the
 * inflated view with it at index 0 or 1, and starts the matching request. The request's success
 * callback replaces itemList and feeds it to the adapter. Each row shows name, price, description
 * and a row of tag chips built from the adapt codes, followed by a working-day chip.
 */
package com.daltano.pe.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.daltano.pe.ui.adapter.CustomViewpager;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页-套餐项目
 */
public class SpecialItemFragment extends BaseFragment {

    private RecyclerView rcv_list;

    private SpecialAdapter adapter;
    private List<ItemSet> itemList = new ArrayList<>();
    /**
     * Default used before onCreate runs; onCreate overwrites it with the argument value.
     */
    private String status = "1";
    private CustomViewpager customViewpager;

    /**
     * The view pager is passed through the constructor, not the Bundle; onCreateView takes it from
     * the container, so a fragment the system rebuilds with the no-arg constructor has it too.
     */
    public SpecialItemFragment(CustomViewpager customViewpager) {
        this.customViewpager = customViewpager;
    }

    public SpecialItemFragment() {
    }

    /**
     * The status goes into the Bundle, and the view pager goes through the constructor.
     */
    public static SpecialItemFragment newInstance(String param1,CustomViewpager customViewpager) {
        SpecialItemFragment fragment = new SpecialItemFragment(customViewpager);
        Bundle args = new Bundle();
        args.putString("status",param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If "status" is missing, getString returns null, TextUtils.equals("1", null) is false,
        // and the package list is requested.
        status = getArguments().getString("status");
        adapter = new SpecialAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v         = inflater.inflate(R.layout.fragment_special_item, container, false);
        // The fragment must sit directly inside a CustomViewpager; any other container makes this
        // cast throw ClassCastException.
        customViewpager = (CustomViewpager) container;

        rcv_list = v.findViewById(R.id.rcv_list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);

        // The item page registers its view at index 0 and the package page registers at index 1,
        // each before its request starts.
        if(TextUtils.equals("1",status)) {
            customViewpager.setObjectForPosition(v,0);
            reqItemList();
        } else {
            customViewpager.setObjectForPosition(v,1);
            reqSetList();
        }

        setListeners();
        return v;
    }

    private void setListeners() {
        adapter.setOnItemClickListener(new ListBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Bundle bundle = new Bundle();
                // The status is forwarded as the detail screen's type, so an item row opens with
                // "1" and a package row opens with the other status value.
                bundle.putString("type",status);
                // Reads the list last set by a request callback; until a response arrives the list
                // is empty, so there are no rows to tap.
                bundle.putString("id",itemList.get(position).getId());
                startActivity(ItemSetDetailActivity.class,bundle);
            }
        });
    }

    /**
     * 获取项目列表
     */
    private Disposable reqItemList() {
        // Requests the item list with the fixed argument "1"; the success callback replaces
        // itemList with the returned data and hands it to the adapter.
        return APIRetrofit.getDefault().reqHomeItemList("1")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ItemSet>>>() {
                               @Override
                               public void accept(BaseResult2<List<ItemSet>> listBaseResult2) throws Exception {
                                   hideProgress();
                                   listBaseResult2.isSuccess();
                                   itemList = listBaseResult2.getData();
                                   adapter.setDataList(itemList);
                               }
                           }

                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On failure the progress indicator is hidden and the error is
                                // logged; itemList and the displayed rows stay as they were.
                                hideProgress();
                                throwable.printStackTrace();
                            }
                        });
    }

    /**
     * 获取套餐列表
     */
    private Disposable reqSetList() {
        // Same flow as reqItemList, but requests the package list.
        return APIRetrofit.getDefault().reqHomeSetList("1")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ItemSet>>>() {
                               @Override
                               public void accept(BaseResult2<List<ItemSet>> listBaseResult2) throws Exception {
                                   hideProgress();
                                   listBaseResult2.isSuccess();
                                   itemList = listBaseResult2.getData();
                                   adapter.setDataList(itemList);
                               }
                           }

                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideProgress();
                                throwable.printStackTrace();
                            }
                        });
    }

    public class SpecialAdapter extends ListBaseAdapter<ItemSet> {
        public SpecialAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_special;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_price = holder.getView(R.id.tv_price);
            TextView tv_content = holder.getView(R.id.tv_content);
            LinearLayout ll_tag = holder.getView(R.id.ll_tag);

            ItemSet item = mDataList.get(position);
            tv_name.setText(item.getName());
            tv_price.setText("¥"+item.getPrice());
            tv_content.setText(item.getSignificance());

            // Holders are recycled, so old chips must be cleared first; without this, chips from
            // an earlier row would pile up.
            ll_tag.removeAllViews();
            // Adds one chip per adapt code, and the index decides the margin; e.g. adapt ["1","2"]
            // gives chips 男性 at 0 and 女性 at 1, then the day chip at 2.
            for (int i = 0; i < item.getAdapt().size(); i++) {
                TextView textView = createTagView(holder.itemView.getContext(), i,getTag(item.getAdapt().get(i)));
                ll_tag.addView(textView);
            }
            // The day chip's index is the adapt count, so it gets a left gap unless adapt is
            // empty, in which case it is chip 0 with no gap.
            TextView textView = createTagView(holder.itemView.getContext(), item.getAdapt().size(),item.getDay()+"个工作日");
            ll_tag.addView(textView);

            View divider = holder.getView(R.id.divider);
            // The last row, judged by itemList's size, hides its divider; INVISIBLE keeps the
            // divider's space, whereas GONE would collapse it.
            if(position==itemList.size()-1) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Builds one chip that is 26dp high, has 10dp side padding, centered 14sp text and a
         * shared background. setTextSize(float) uses sp units.
         */
        public TextView createTagView(Context context, int position, String tag) {
            TextView tv = new TextView(context);
            tv.setHeight(SizeUtils.dp2px(26f));
            tv.setBackgroundResource(R.drawable.shape_special_tag_bg);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(SizeUtils.dp2px(10f),0,SizeUtils.dp2px(10f),0);
            tv.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            tv.setTextSize(14f);
            tv.setText(tag);
            // Only chips after the first get WRAP_CONTENT params with a 10dp left margin, so gaps
            // fall between chips but never before the first one.
            if(position>0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = SizeUtils.dp2px(10f);
                tv.setLayoutParams(params);
            }
            return tv;
        }

        /**
         * Maps the codes "0" to "5" to audience labels. Any other code returns "", which still
         * adds an empty chip. A null code makes the switch throw NullPointerException.
         */
        public String getTag(String tagId) {
            switch (tagId) {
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
            }
            return "";
        }
    }

}
