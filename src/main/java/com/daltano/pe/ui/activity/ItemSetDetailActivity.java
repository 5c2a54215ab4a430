/*
 * Shows the details of either a single test item (type "1") or a package (any other type). The
 * "id" and "type" intent extras choose which one. onCreate sets the title and tab labels, then
 * starts two requests: one for the details and one for the favorite state. The detail response
 * fills the name, price, image and tag row. Only then does it attach the pager adapter, so the
 * three tab fragments are built with loaded data. The favorite icon sends a toggle request
 * followed by a fresh query. The order button copies the loaded fields into an ItemSet and passes
 * it as JSON to PlaceOrderActivity.
 */
package com.daltano.pe.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.androidkun.xtablayout.XTabLayout;
import com.blankj.utilcode.util.SizeUtils;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.ItemSet;
import com.daltano.pe.dao.bean.ItemSetDetail;
import com.daltano.pe.dao.bean.SetDetail;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.GlideUtil;
import com.daltano.pe.ui.fragment.ItemDetail3Fragment;
import com.daltano.pe.ui.fragment.ItemSetDetail1Fragment;
import com.daltano.pe.ui.fragment.ItemSetDetail2Fragment;
import com.daltano.pe.ui.fragment.SetDetail1Fragment;
import com.daltano.pe.ui.fragment.SetDetail2Fragment;
import com.daltano.pe.ui.fragment.SetDetail3Fragment;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.support.view.MeasuredViewPager;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ItemSetDetailActivity extends Base2Activity {
    /**
     * Three tab titles for the current type; VpTabAdapter.getPageTitle reads index 0 to 2,
     * matching its count of 3.
     */
    private String[] HOME_MODELS;
    private XTabLayout tab_2;
    private MeasuredViewPager vp_tab;
    private TextView tv_name;
    private TextView tv_price;
    private TextView tv_order;
    private VpTabAdapter vpTabAdapter;
    private ImageView iv_collct;
    RoundedImageView iv_img;
    private LinearLayout ll_adapt;

    private String id;
    /**
     * "1" selects the item screens and requests; every other value, including null, selects the
     * package ones.
     */
    private String type = "1"; //1项目 2套餐
    /**
     * Favorite state shown by setCollectIcon; only a successful or failed query with mode "1"
     * changes it.
     */
    private boolean isCollect = false;
    /**
     * Filled only by the item detail response and read by the order click and the item tab
     * fragments.
     */
    private ItemSetDetail detail;
    /**
     * Filled only by a successful package detail response and read by the order click and the
     * package tab fragments.
     */
    private SetDetail setDetail;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_item_set_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActiviceCollector.addActivity(this);
        tab_2 = findViewById(R.id.tab_2);
        vp_tab = findViewById(R.id.vp_tab);
        tv_name = findViewById(R.id.tv_name);
        tv_price = findViewById(R.id.tv_price);
        tv_order = findViewById(R.id.tv_order);
        iv_collct = findViewById(R.id.iv_collct);
        iv_img = findViewById(R.id.iv_img);
        ll_adapt = findViewById(R.id.ll_adapt);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("id");
            // This overwrites the default "1", so a missing "type" extra yields null and the
            // screen falls into the package branch.
            type = extras.getString("type");
        }

        if (TextUtils.equals("1", type)) {
            setHeadTitle("检测项目");
            HOME_MODELS = new String[]{"项目介绍", "检测样本", "相关疾病"};
        } else {
            setHeadTitle("套餐详情");
            HOME_MODELS = new String[]{"套餐介绍", "检测项目", "检测样本"};
        }

        // Only the first two titles are added here; the tab strip is linked to the pager once the
        // detail response arrives.
        for (int i = 0; i < 2; i++) {
            tab_2.addTab(tab_2.newTab().setText(HOME_MODELS[i]), i);
        }

        vpTabAdapter = new VpTabAdapter(getSupportFragmentManager());
        // The limit of 9 exceeds the 3 pages, so every fragment stays alive once it has been
        // created.
        vp_tab.setOffscreenPageLimit(9);

        // Each request is followed by showProgress, and each response or error handler calls
        // hideProgress.
        hideProgress();
        if (TextUtils.equals("1", type)) {
            rxList.add(reqItemSetDetail());
            // Mode "1" only queries the favorite state and does not toggle it.
            rxList.add(reqItemCollect("1"));
        } else {
            rxList.add(reqSetDetail());
            rxList.add(reqSetCollect("1"));
        }
        showProgress();

        setListeners();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    private void setListeners() {
        setOnClickListener(tv_order, iv_collct);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // detail or setDetail is only assigned by the detail request, so this click does nothing
        // until that response has arrived with data.
        if (v == tv_order && (detail != null || setDetail != null)) {//立即开通
            // The order screen receives the loaded detail fields as JSON. Price fills both money
            // and price, and only the item branch also copies purpose and sub_id.
            ItemSet item = new ItemSet();

            if ("1".equals(type)) {
                item.setId(id);
                item.setName(detail.getName());
                item.setCode(detail.getCode());
                item.setPicture(detail.getPicture());
                item.setMoney(detail.getPrice());
                item.setPrice(detail.getPrice());
                item.setDay(detail.getDay());
                item.setAdapt(detail.getAdapt());
                item.setHabit(detail.getHabit());
                item.setPurpose(detail.getPurpose());
                item.setSub_id(detail.getSub_id());
                item.setSignificance(detail.getSignificance());
            } else {
                item.setId(id);
                item.setName(setDetail.getName());
                item.setCode(setDetail.getCode());
                item.setPicture(setDetail.getPicture());
                item.setMoney(setDetail.getPrice());
                item.setPrice(setDetail.getPrice());
                item.setDay(setDetail.getDay());
                item.setAdapt(setDetail.getAdapt());
                item.setHabit(setDetail.getHabit());
                item.setSignificance(setDetail.getSignificance());
            }

            // "from" tells PlaceOrderActivity that the order started here, alongside the raw id
            // and type.
            startActivity(new Intent(this, PlaceOrderActivity.class)
                    .putExtra("from", "ItemSetDetail")
                    .putExtra("type", type)
                    .putExtra("id", id)
                    .putExtra("item", new Gson().toJson(item))
            );
        }
        if (v == iv_collct) {//收藏切换
            if (TextUtils.equals("1", type)) {
                hideProgress();
                // An empty mode toggles the favorite; its response then queries again with "1" to
                // read the new state.
                rxList.add(reqItemCollect(""));
                showProgress();
            } else {
                hideProgress();
                rxList.add(reqSetCollect(""));
                showProgress();
            }
        }
    }

    private void setCollectIcon() {
        // Chooses between two icon resources from isCollect; it is called after every favorite
        // response or error.
        if (isCollect) {
            iv_collct.setImageResource(R.mipmap.item_set_detail_collect_icon_2);
        } else {
            iv_collct.setImageResource(R.mipmap.item_set_detail_collect_icon_1);
        }
    }

    /**
     * 套餐详情
     */
    private Disposable reqSetDetail() {
        // Unlike the item request, this one reads data only when the result reports success.
        return APIRetrofit.getDefault().reqSetDetail(id)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<SetDetail>>() {
                    @Override
                    public void accept(BaseResult2<SetDetail> result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()) {
                            setDetail = result2.getData();
                            if (setDetail != null) {
                                // The adapter is attached only after data is present, so getItem
                                // never builds a package fragment with a null setDetail.
                                vp_tab.setAdapter(vpTabAdapter);
                                tab_2.setupWithViewPager(vp_tab);

                                tv_name.setText(setDetail.getName());
                                // For a price of 199, the text shown is "¥199".
                                tv_price.setText("¥" + setDetail.getPrice());
                                // The image URL is the uploads base URL joined directly to the
                                // relative picture path.
                                GlideUtil.loadImg(Global.uploadsUrl() + setDetail.getPicture(), iv_img);
                                loadTagViews(setDetail.getAdapt(), setDetail.getDay());
                            }

                        } else {
                            ToastUtils.showShort(result2.getMsg());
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

    /**
     * 项目详情
     */
    private Disposable reqItemSetDetail() {
        return APIRetrofit.getDefault().reqItemSetDetail(id)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<ItemSetDetail>>() {
                    @Override
                    public void accept(BaseResult2<ItemSetDetail> result2) throws Exception {
                        hideProgress();
                        // A failure still shows its message, yet any data in the result is used
                        // below.
                        if (!result2.isSuccess())
                            ToastUtils.showShort(result2.getMsg());
                        detail = result2.getData();

                        if (detail != null) {
                            // Attaching here, after detail is set, is what lets the item fragments
                            // receive non-null data.
                            vp_tab.setAdapter(vpTabAdapter);
                            tab_2.setupWithViewPager(vp_tab);

                            tv_name.setText(detail.getName());
                            tv_price.setText("¥" + detail.getPrice());
                            GlideUtil.loadImg(Global.uploadsUrl() + detail.getPicture(), iv_img);
                            loadTagViews(detail.getAdapt(), detail.getDay());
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

    /**
     * The parameter shadows the activity's type field, so inside this method type means the
     * request mode ("1" to query, empty to toggle), not item versus package.
     */
    private Disposable reqItemCollect(String type) {
        return APIRetrofit.getDefault().reqProjectCollect(Global.HEADER, type, id)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List>>() {
                    @Override
                    public void accept(BaseResult2<List> result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()) {
                            // After a query, success means favorited and failure means not
                            // favorited.
                            if (!TextUtils.isEmpty(type)) {
                                isCollect = true;
                            } else {
                                // After a toggle, either outcome triggers a new query, because the
                                // toggle reply alone does not give the new state.
                                rxList.add(reqItemCollect("1"));
                            }

                        } else {
                            if (!TextUtils.isEmpty(type)) {
                                isCollect = false;
                            } else {
                                rxList.add(reqItemCollect("1"));
                            }
                        }
                        // This also runs after a toggle, when isCollect is unchanged; the icon
                        // only updates once the follow-up query returns.
                        setCollectIcon();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // A failed query clears the state; a failed toggle leaves it as it was.
                        if (!TextUtils.isEmpty(type)) {
                            isCollect = false;
                        }
                        setCollectIcon();
                    }
                });
    }

    // 套餐收藏：type 传空为切换收藏，传1为查询
    private Disposable reqSetCollect(String type) {
        return APIRetrofit.getDefault().reqSetCollect(Global.HEADER, type, id)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List>>() {
                    @Override
                    public void accept(BaseResult2<List> result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()) {
                            // The package counterpart of reqItemCollect, with the same query and
                            // toggle handling.
                            if (!TextUtils.isEmpty(type)) {
                                isCollect = true;
                            } else {
                                rxList.add(reqSetCollect("1"));
                            }
                        } else {
                            if (!TextUtils.isEmpty(type)) {
                                isCollect = false;
                            } else {
                                rxList.add(reqSetCollect("1"));
                            }
                        }
                        setCollectIcon();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // A network error during a query is shown as not favorited.
                        if (!TextUtils.isEmpty(type)) {
                            isCollect = false;
                        }
                        setCollectIcon();
                    }
                });
    }

    /**
     * Builds the three tab pages and picks item or package fragments from the activity's type
     * field at creation time.
     */
    private class VpTabAdapter extends FragmentPagerAdapter {

        public VpTabAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        //        所有tab的fragment接收type和详情数据
        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 map to three fragment classes for each type. The final return is a
            // fallback for any other position, which the count of 3 never produces.
            if (TextUtils.equals("1", type)) {
                if (position == 0) {
                    return ItemSetDetail1Fragment.newInstance(type, detail);
                } else if (position == 1) {
                    return ItemSetDetail2Fragment.newInstance(type, detail);
                } else if (position == 2) {
                    return ItemDetail3Fragment.newInstance(type, detail);
                }
                return ItemSetDetail1Fragment.newInstance(type, detail);
            } else {
                if (position == 0) {
                    return SetDetail1Fragment.newInstance(type, setDetail);
                } else if (position == 1) {
                    return SetDetail2Fragment.newInstance(type, setDetail);
                } else if (position == 2) {
                    return SetDetail3Fragment.newInstance(type, setDetail);
                }

                return SetDetail1Fragment.newInstance(type, setDetail);
            }

        }

        @Override
        public int getCount() {
            return 3;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the array chosen in onCreate, so the tabs show all three labels
            // once setupWithViewPager is called.
            return HOME_MODELS[position];
        }
    }


    /**
     * Rebuilds the tag row from scratch. There is one tag per audience code, then a final tag with
     * the turnaround days. For adapt ["1","2"] and day "7", the tags are "男性", "女性" and "7个工作日" at
     * indexes 0, 1 and 2.
     */
    private void loadTagViews(List<String> adapt, String day) {
        ll_adapt.removeAllViews();
        for (int i = 0; i < adapt.size(); i++) {
            String tag = adapt.get(i);
            ll_adapt.addView(createTagView(ItemSetDetailActivity.this, i, getTag(tag)));
        }
        // The day tag uses adapt.size() as its index, so it always gets the left margin unless the
        // list is empty.
        ll_adapt.addView(createTagView(ItemSetDetailActivity.this, adapt.size(), day + "个工作日"));
    }

    /**
     * Creates a 26dp-high centered label with 10dp horizontal padding and the shared tag
     * background.
     */
    public TextView createTagView(Context context, int index, String tagStr) {
        TextView tag = new TextView(context);
        tag.setHeight(SizeUtils.dp2px(26));
        tag.setBackgroundResource(R.drawable.shape_special_tag_bg);
        tag.setGravity(Gravity.CENTER);
        tag.setPadding(SizeUtils.dp2px(10), 0, SizeUtils.dp2px(10), 0);
        tag.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        tag.setTextSize(14);
        tag.setText(tagStr);
        // Only tags after the first get a 10dp left margin, so the row starts flush and the tags
        // are spaced evenly.
        if (index > 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = SizeUtils.dp2px(10);
            tag.setLayoutParams(layoutParams);
        }
        return tag;
    }

    /**
     * Maps audience codes "0" to "5" to display labels; any other code yields an empty string, and
     * its tag is still added with no text.
     */
    public String getTag(String tag) {
        switch (tag) {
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
