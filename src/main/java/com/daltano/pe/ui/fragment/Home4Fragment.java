/*
 * Shows the full product list with a side filter dialog for price range and category, and a bottom
 * dialog for choosing a purchase quantity. onCreateView loads the products and the price ranges.
 * The first tap on the filter button also fetches the categories, then opens the filter dialog.
 * Tapping an option in that dialog stores its id in mPriceRange or mCategoryId, and closing the
 * dialog reloads the products with those two values. A product's buy button sets currPro and opens
 * the quantity dialog, which passes the product and count on to the order screen.
 */
package com.daltano.pe.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Fragment;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.CategoryItem;
import com.daltano.pe.dao.bean.PriceRangeOption;
import com.daltano.pe.dao.bean.Product;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.AlertUtil;
import com.daltano.pe.support.util.GlideUtil;
import com.daltano.pe.ui.activity.GenProductOrderActivity;
import com.daltano.pe.ui.activity.ProDetailActivity;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.SizeUtils;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class Home4Fragment extends Base2Fragment implements View.OnClickListener{

    /**
     * Replaced by each product reply and handed to the list adapter; item clicks and buy clicks
     * read the product at the bound position from this list.
     */
    private List<Product> productList = new ArrayList<>();
    private RecyclerView rcv_list;
    private ProListAdapter adapter;
    /**
     * Bottom dialog for choosing a purchase quantity; it is created again in each onCreateView.
     */
    private AlertDialog alert;
    /**
     * Side filter dialog; it gets its content view and dismiss listener on its first
     * showCategoryDialog.
     */
    private AlertDialog mCategoryDialog;
    private View alert_view;
    /**
     * Purchase quantity, never below 1; it is not reset between openings, so each new buy dialog
     * starts at the last chosen count.
     */
    private int num = 1;

    /**
     * Product whose buy button was tapped; showDialog reads its picture, so it must be set before
     * that call.
     */
    private Product currPro;
    private RelativeLayout header;

    /**
     * 按类别筛选
     */
    private List<CategoryItem> mCategoryItems = new ArrayList<>();
    /**
     * Both filters start empty and are sent unchanged with every product request; only the two
     * option adapters assign them, by tapping an option.
     */
    private String mPriceRange = "";
    private String mCategoryId = "";
    private List<PriceRangeOption> mPriceRangeOptions = new ArrayList<>();
    /**
     * Null until the filter dialog is first opened; reqPriceList checks it before refreshing the
     * price grid.
     */
    private View mDialogView;

    public static Home4Fragment newInstance() {
        Home4Fragment fragment = new Home4Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than onCreateView, so the same adapter and its data are
        // reattached when the view is recreated.
        adapter = new ProListAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home4,container,false);
        rcv_list = v.findViewById(R.id.rcv_list);
        header = v.findViewById(R.id.header);
        // Moves the header down by the status bar height so it sits below the bar.
        BarUtils.addMarginTopEqualStatusBarHeight(header);
        v.findViewById(R.id.vFilter).setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);

        setListeners();
        // Both requests start at once, without a progress indicator; the price ranges may arrive
        // before or after the filter dialog exists.
        reqProductList();

        reqPriceList();

        alert = new AlertDialog.Builder(getActivity(),R.style.Dialog_FS).create();
        mCategoryDialog = new AlertDialog.Builder(getActivity(),R.style.Dialog_FS).create();
        // A recreated view brings a new filter dialog, which builds its own filter view and
        // dismiss listener on its first opening.
        mDialogView = null;
        return v;
    }

    private void setListeners() {
        adapter.setOnItemClickListener(new ListBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                Bundle bundle = new Bundle();
                // position indexes productList, the list last given to the adapter.
                bundle.putString("id",productList.get(position).getId());
                startActivity(ProDetailActivity.class,bundle);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.vFilter:
                // Categories load on demand. While the list is empty (first tap, failed fetch or
                // empty reply), a tap refetches price ranges and categories, and the category
                // reply opens the dialog. Once items exist, the tap opens the dialog at once.
                if (mCategoryItems.isEmpty()) {
                    reqPriceList();
                    reqCategoryList(true);
                } else {
                    showCategoryDialog();
                }
                break;
            default:
        }
    }

    /**
     * 请求产品列表
     */
    private Disposable reqProductList() {
        // Page 1 with a page size of 999999 requests every matching product in one call, filtered
        // by the current price range and category ids.
        return APIRetrofit.getDefault().reqProductList(1, 999999, "", mPriceRange, mCategoryId)
                .compose(RxUtil.<BaseResult2<List<Product>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Product>>>() {
                    @Override
                    public void accept(BaseResult2<List<Product>> listResult2) throws Exception {
                        hideProgress();
                        // The reply's list replaces productList and becomes the adapter's data;
                        // hideProgress runs in both callbacks to close the indicator shown on
                        // filter dismissal.
                        productList = listResult2.getData();
                        adapter.setDataList(productList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                    }
                });
    }

    public void showDialog() {
        // Every call inflates a new content view, so the listeners below are bound afresh;
        // AlertUtil at the end places that view in the shown dialog's window.
        alert.show();
        alert_view = View.inflate(getActivity(), R.layout.layout_alert_buy_product,null);

        final TextView tv_num = alert_view.findViewById(R.id.tv_num);
        TextView tv_minus = alert_view.findViewById(R.id.tv_minus);
        TextView tv_plus = alert_view.findViewById(R.id.tv_plus);
        View vTest = alert_view.findViewById(R.id.v_test);
        RoundedImageView iv_product = alert_view.findViewById(R.id.iv_product);

        GlideUtil.loadImg(Global.uploadsUrl() + currPro.getPicture(), iv_product);

        vTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        tv_num.setText(num+"");

        tv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read back from the text, lowered by one and clamped at 1: 3 becomes
                // 2, 1 stays 1.
                int n = Integer.parseInt(tv_num.getText().toString().trim());
                num = n;
                num--;
                if (num <= 1) {
                    num = 1;
                }
                tv_num.setText(num+"");
            }
        });

        tv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising has no upper bound: 3 becomes 4.
                int n = Integer.parseInt(tv_num.getText().toString().trim());
                num = n;
                num++;
                tv_num.setText(num+"");
            }
        });

        alert_view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();

                Bundle bundle = new Bundle();
                bundle.putSerializable("product",currPro);
                // The count is passed as a string under the key "num", alongside the serialized
                // product.
                bundle.putString("num",num+"");
                startActivity(GenProductOrderActivity.class,bundle);

            }
        });

        AlertUtil.setAlertBottomInStyle(alert.getWindow(),alert_view,getActivity());
    }


    public void showCategoryDialog() {
        mCategoryDialog.show();
        // The filter view and its two adapters are built only on the dialog's first opening and
        // reused afterwards. Each adapter keeps the list object it was given here, so the price
        // reply fills mPriceRangeOptions in place.
        if (mDialogView == null) {
            // Inflated once with no parent; later openings reuse this view and the two grids
            // inside it.
            mDialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_category_filter, null, false);
            // Top padding equal to the status bar height keeps the dialog content below the bar.
            mDialogView.findViewById(R.id.vContainer).setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
            mDialogView.findViewById(R.id.v_dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCategoryDialog.dismiss();
                }
            });
            RecyclerView priceRecycler = mDialogView.findViewById(R.id.vPriceRecycler);
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
            priceRecycler.setLayoutManager(manager);
            // Built from mPriceRangeOptions, which reqPriceList fills when it answers.
            PriceRangeAdapter priceAdapter = new PriceRangeAdapter(R.layout.item_category_item, mPriceRangeOptions);
            priceRecycler.setAdapter(priceAdapter);

            RecyclerView recycler = mDialogView.findViewById(R.id.vRecycler);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
            recycler.setLayoutManager(layoutManager);
            // Holds mCategoryItems itself, which reqCategoryList has already filled before the
            // dialog first opens through onClick.
            CategoryAdapter adapter = new CategoryAdapter(R.layout.item_category_item, mCategoryItems);
            recycler.setAdapter(adapter);

            // Any close of the filter dialog, whether by the dismiss view or some other way, shows
            // progress and reloads the products with the current mPriceRange and mCategoryId.
            mCategoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showProgress();
                    reqProductList();
                }
            });
        }
        AlertUtil.setAlertRightInStyleNoDim(mCategoryDialog.getWindow(), mDialogView, getActivity());
    }

    public void reqCategoryList(final boolean showDialog) {
        // The progress indicator is hidden again in both the success and the error callback.
        showProgress();
        APIRetrofit.getDefault().getShopCategory(Global.HEADER)
                .compose(RxUtil.<BaseResult2<List<CategoryItem>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<CategoryItem>>>() {
                    @Override
                    public void accept(BaseResult2<List<CategoryItem>> res) throws Exception {
                        hideProgress();
                        if (res.isSuccess()) {
                            // Appends to the list the category adapter holds. onClick only calls
                            // this while the list is empty, so items are not added twice on that
                            // path.
                            mCategoryItems.addAll(res.getData());
                            // Only the filter-button path passes true, so the dialog opens once
                            // the categories have arrived.
                            if (showDialog) {
                                showCategoryDialog();
                            }
                        } else {
                            ToastUtils.showShort(res.getMsg());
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

    public void reqPriceList() {
        APIRetrofit.getDefault().getPriceRange(Global.HEADER)
                .compose(RxUtil.<BaseResult2<List<PriceRangeOption>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<PriceRangeOption>>>() {
                    @Override
                    public void accept(BaseResult2<List<PriceRangeOption>> res) throws Exception {
                        if (res.isSuccess()) {
                            // Cleared and refilled rather than reassigned, because
                            // PriceRangeAdapter keeps this list object; the grid is redrawn only
                            // if the dialog view already exists.
                            mPriceRangeOptions.clear();
                            mPriceRangeOptions.addAll(res.getData());
                            if (mDialogView != null) {
                                ((RecyclerView) mDialogView.findViewById(R.id.vPriceRecycler)).getAdapter().notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showShort(res.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    public class PriceRangeAdapter extends BaseQuickAdapter<PriceRangeOption, BaseViewHolder> {
        /**
         * Last option tapped in this adapter; single selection relies on it, as each tap clears
         * its flag before setting the new one.
         */
        private PriceRangeOption mPreSelected;

        public PriceRangeAdapter(int layoutResId, @Nullable List<PriceRangeOption> data) {
            super(layoutResId, data);
        }

        public PriceRangeAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder holder, final PriceRangeOption item) {
            TextView option = holder.itemView.findViewById(R.id.vOption);
            option.setText(item.getName());
            option.setSelected(item.isSelected());
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping A and then B clears A's flag, sets B's flag, stores B's id as
                    // mPriceRange and redraws every option.
                    if (mPreSelected != null) {
                        mPreSelected.setSelected(false);
                    }
                    item.setSelected(true);
                    mPriceRange = String.valueOf(item.getId());
                    mPreSelected = item;
                    PriceRangeAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }


    public class CategoryAdapter extends BaseQuickAdapter<CategoryItem, BaseViewHolder> {
        /**
         * Last category tapped, used to keep one category selected; it starts null, so a category
         * already flagged by the server data stays flagged until tapped.
         */
        private CategoryItem mPreSelected;

        public CategoryAdapter(int layoutResId, @Nullable List<CategoryItem> data) {
            super(layoutResId, data);
        }

        public CategoryAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder holder, final CategoryItem item) {
            TextView option = holder.itemView.findViewById(R.id.vOption);
            option.setText(item.getName());
            option.setSelected(item.isSlected());
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPreSelected != null) {
                        mPreSelected.setSlected(false);
                    }
                    item.setSlected(true);
                    // The category id is stored as a string and only takes effect when the dialog
                    // closes and the products reload.
                    mCategoryId = String.valueOf(item.getId());
                    mPreSelected = item;
                    CategoryAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    private class ProListAdapter extends ListBaseAdapter<Product> {

        public ProListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            // Each row is a card holding the product picture, name, intro, price and a buy button.
            return R.layout.item_product_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, final int position) {
            CardView cv_item = holder.getView(R.id.cv_item);
            RoundedImageView iv_pro_pic = holder.getView(R.id.iv_pro_pic);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_intro = holder.getView(R.id.tv_intro);
            TextView tv_price = holder.getView(R.id.tv_price);
            TextView tv_buy = holder.getView(R.id.tv_buy);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)cv_item.getLayoutParams();
            // With 3 items the margins are 12/6, 6/6 and 6/12 dp (top/bottom), so adjacent cards
            // are 12 dp apart and the list has 12 dp at both ends. A single item matches position
            // 0 and gets 12/6.
            if (position == 0) {
                params.topMargin = SizeUtils.dp2px(12);
                params.bottomMargin = SizeUtils.dp2px(6);
            }else if (position == mDataList.size() - 1) {
                params.topMargin = SizeUtils.dp2px(6);
                params.bottomMargin = SizeUtils.dp2px(12);
            }else {
                params.topMargin = SizeUtils.dp2px(6);
                params.bottomMargin = SizeUtils.dp2px(6);
            }

            Product product = mDataList.get(position);
            tv_name.setText(product.getName());
            tv_intro.setText(product.getIntro());
            // Price text is the raw value from getPrice after a yuan sign, with no formatting.
            tv_price.setText("¥" + product.getPrice());
            GlideUtil.loadImg(Global.uploadsUrl() + product.getPicture(), iv_pro_pic);

            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product is taken from the fragment's productList at the bound position,
                    // so it must match the adapter's current data.
                    currPro = productList.get(position);
                    showDialog();
                }
            });
        }
    }


}
