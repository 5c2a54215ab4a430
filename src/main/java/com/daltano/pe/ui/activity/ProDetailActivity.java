/*
 * Loads one product by the id it was started with, shows it, and keeps a purchase count for the
 * order screen. onCreate binds the views, reads the id and starts reqProductDetail. The reply
 * fills product and the text and image views. onClick either changes num or, once product is
 * non-null, passes the product and count on. product stays null until a successful reply, and that
 * is what gates the buy button.
 */
package com.daltano.pe.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.dao.bean.Product;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.GlideUtil;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 商品详情 (extra "id"): picture, name, price and intro; buying with a quantity opens
 * GenProductOrderActivity, which closes this screen once the order is paid.
 */
public class ProDetailActivity extends Base2Activity {

    private ImageView iv_img;
    private TextView tv_name;
    private TextView tv_price;
    private TextView tv_intro;
    private TextView tv_minus;
    private TextView tv_num;
    private TextView tv_plus;
    private TextView tv_buy;

    private String id;
    /**
     * Null until reqProductDetail gets a successful reply with data; onClick treats a non-null
     * value as the sign that buying is possible.
     */
    private Product product;
    /**
     * Purchase count shown in tv_num; it starts at 1, tv_minus never takes it below 1, and this
     * screen sets no upper bound.
     */
    private int num = 1;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_pro_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        iv_img = findViewById(R.id.iv_img);
        tv_name = findViewById(R.id.tv_name);
        tv_price = findViewById(R.id.tv_price);
        tv_intro = findViewById(R.id.tv_intro);
        tv_minus = findViewById(R.id.tv_minus);
        tv_num = findViewById(R.id.tv_num);
        tv_plus = findViewById(R.id.tv_plus);
        tv_buy = findViewById(R.id.tv_buy);

        setHeadTitle("商品详情");
        // Shows the starting count before any click, so tv_num and num agree from the start.
        tv_num.setText(String.valueOf(num));
        setOnClickListener(tv_minus, tv_plus, tv_buy);

        id = getIntent().getStringExtra("id");
        hideProgress();
        rxList.add(reqProductDetail());
        showProgress();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Minus does nothing at 1, so a tap with num 1 leaves 1, while a tap with num 3 gives 2.
        if (v == tv_minus && num > 1) {
            num--;
            tv_num.setText(String.valueOf(num));
        }
        if (v == tv_plus) {
            num++;
            tv_num.setText(String.valueOf(num));
        }
        if (v == tv_buy) {
            // Before the detail reply arrives, or after a failed one, a tap on buy is ignored.
            if (product == null) {
                return;
            }
            Bundle bundle = new Bundle();
            // The product travels by Java serialization, so Product must implement Serializable
            // for putSerializable to accept it.
            bundle.putSerializable("product", product);
            // The count goes as a String, as from the mall list.
            bundle.putString("num", num + "");
            startActivity(GenProductOrderActivity.class, bundle);
        }
    }

    private Disposable reqProductDetail() {
        return APIRetrofit.getDefault().reqProductDetail(id)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<Product>>() {
                    @Override
                    public void accept(BaseResult2<Product> result2) throws Exception {
                        hideProgress();
                        // The success flag alone is not enough: data must also be non-null,
                        // otherwise the server message is shown and product stays null.
                        if (result2.isSuccess() && result2.getData() != null) {
                            product = result2.getData();
                            tv_name.setText(product.getName());
                            // The price is shown as the yuan sign followed by the string form of
                            // getPrice.
                            tv_price.setText("¥" + product.getPrice());
                            tv_intro.setText(product.getIntro());
                            GlideUtil.loadImg(product.getPicture(), iv_img);
                        } else {
                            ToastUtils.showShort(result2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a network or parse error only the trace is printed; no message is
                        // shown and the fields stay empty.
                        hideProgress();
                        throwable.printStackTrace();
                    }
                });
    }
}
