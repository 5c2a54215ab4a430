/*
 * Drives the checkout screen for one product. It shows the product and quantity passed in the
 * launch extras, lets the user pick a province, city and district from the bundled city.json, can
 * offset the price with reward points, and creates an order on the server. The returned order
 * number feeds a pay-method dialog, and the choice there triggers one of four server calls:
 * Alipay, WeChat, UnionPay or account balance. Alipay and UnionPay report back through mHandler
 * and onActivityResult, and every success path ends in paySuc. State shared across these steps is
 * orderNo, the payable amount mRealPay, the points flag held in vUsed's selected state, and the
 * shop settings and user record loaded at start, which must both arrive before points can be
 * applied.
 */
package com.daltano.pe.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.base.PayResult;
import com.daltano.pe.dao.bean.Doctor;
import com.daltano.pe.dao.bean.JsonBean;
import com.daltano.pe.dao.bean.OrderResult;
import com.daltano.pe.dao.bean.Product;
import com.daltano.pe.dao.bean.ShopSettings;
import com.daltano.pe.dao.bean.UPayInfo;
import com.daltano.pe.dao.bean.WxPayInfo;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.AlertUtil;
import com.daltano.pe.support.util.GetJsonDataUtil;
import com.daltano.pe.support.util.GlideUtil;
import com.daltano.pe.support.util.Logg;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GenProductOrderActivity extends Base2Activity {
    private RoundedImageView iv_pro;
    private TextView tv_name;
    private TextView tv_desc;
    private TextView tv_price;
    private TextView tv_num;
    private EditText et_name;
    private EditText et_phone;
    private TextView tv_area;
    private EditText et_addr;
    private TextView tv_ok;
    private TextView vTotal;
    private TextView vScore;
    private TextView vRealPay;
    private ImageView vUsed;
    private TextView tv_score;
    /**
     * Read from the launch extras in onCreate; num is kept as a string and parsed with new
     * BigDecimal wherever a total is computed, so it must be a numeric string.
     */
    private Product product;
    private String num;

    /**
     * Three picker levels kept index-aligned: options2Items.get(i) holds the city names of
     * province i, and options3Items.get(i).get(c) holds the districts of city c in that province.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Snapshot of the form taken when the confirm button passes validation, then sent as-is by
     * reqCreateProductOrder.
     */
    String name, phone, area, addr;
    /**
     * alert hosts the pay-method dialog and alert2 the leave-or-continue prompt; both are created
     * once in onCreate, and their content is re-inflated on every show.
     */
    private AlertDialog alert, alert2;
    private View alert_view, alert_view2;
    /**
     * WeChat API handle, registered in onCreate before wxPay can ever use it to send a request.
     */
    IWXAPI msgApi;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_gen_product_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this screen to the shared activity collector so it can be closed together with
        // other tracked screens.
        ActiviceCollector.addActivity(this);
        iv_pro = findViewById(R.id.iv_pro);
        tv_name = findViewById(R.id.tv_name);
        tv_desc = findViewById(R.id.tv_desc);
        tv_price = findViewById(R.id.tv_price);
        tv_num = findViewById(R.id.tv_num);
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_addr = findViewById(R.id.et_addr);
        tv_area = findViewById(R.id.tv_area);
        tv_ok = findViewById(R.id.tv_ok);

        toolbar.setBackground(new ColorDrawable(Color.parseColor("#FFFFFF")));

        vTotal = findViewById(R.id.vTotal);
        vScore = findViewById(R.id.vScore);
        vRealPay = findViewById(R.id.vRealPay);
        vUsed = findViewById(R.id.vUsed);
        tv_score = findViewById(R.id.tv_score);

        vScoreBtn = findViewById(R.id.vScoreBtn);
        vScoreBtn.setOnClickListener(this);

        // Extras must be read before setData2View; with no bundle, product stays null and the
        // product section is left unfilled.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            product = (Product) bundle.getSerializable("product");
            num = bundle.getString("num");
        }

        setHeadTitle("购买订单");
        setData2View();
        setListeners();

        // Both dialogs use the full-screen dialog style; showDialog and showDialog2 set their
        // content each time they appear.
        alert = new AlertDialog.Builder(this, R.style.Dialog_FS).create();
        alert2 = new AlertDialog.Builder(this, R.style.Dialog_FS).create();

        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
        // Starts the settings-then-user request chain that supplies mShopSettings and mDoctor for
        // the points feature.
        reqShopOrderSetting();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    private void setData2View() {
        if (product != null) {
            tv_name.setText(product.getName());
            tv_desc.setText(product.getIntro());
            tv_price.setText("¥" + product.getPrice());
            tv_num.setText("×" + num);

            // Total is unit price times quantity, for example price 20 and num "3" give 60.
            // mRealPay starts at this full total, and vRealPay copies vTotal's text until points
            // are toggled.
            BigDecimal total = new BigDecimal(product.getPrice());//单价
            vTotal.setText("￥" + total.multiply(new BigDecimal(num)).toString());

            mRealPay = total.multiply(new BigDecimal(num));//实际支付
            vRealPay.setText(vTotal.getText().toString());

            // Image URL is the global uploads base joined directly with the product's picture
            // path.
            GlideUtil.loadImg(Global.uploadsUrl() + product.getPicture(), iv_pro);
        }
    }

    private void setListeners() {
        setOnClickListener(tv_ok, tv_area);
    }

    private Doctor mDoctor;
    /**
     * Payable amount, recomputed by the points toggle in onClick and sent as the order price by
     * reqCreateProductOrder.
     */
    private BigDecimal mRealPay;//实际支付金额

    /**
     * Shown when the pay dialog is cancelled; it offers to reopen payment for the existing order
     * or to leave the screen.
     */
    public void showDialog2() {
        alert2.show();
        alert_view2 = View.inflate(this, R.layout.layout_alert_com_alert, null);
        final TextView tv_1 = alert_view2.findViewById(R.id.tv_1);
        final TextView tv_2 = alert_view2.findViewById(R.id.tv_2);
        final TextView tv_title = alert_view2.findViewById(R.id.tv_title);
        tv_1.setText("继续支付");
        tv_2.setText("确认离开");
        tv_title.setText("您的订单未支付，请尽快完成支付。");
        // Continuing reopens the pay dialog with the orderNo already stored, so no new order is
        // created.
        tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert2.dismiss();
                showDialog();
            }
        });
        // Leaving closes the screen without any pay request being made.
        tv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert2.dismiss();
                finish();
            }
        });
        AlertUtil.setAlertCenterStyle(alert2.getWindow(), alert_view2, this);
    }

    private View vScoreBtn;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Hides the keyboard, rebuilds the picker lists from the asset file, then opens the
        // three-level picker.
        if (v == tv_area) {
            KeyboardUtils.hideSoftInput(this);
            initJsonData();
            ShowPickerView();
        }

        // vUsed's selected state is the single points flag: it drives the amount shown here and is
        // sent as 1 or 0 when the order is created.
        if (v == vScoreBtn) {
            if (!vUsed.isSelected()) {
                // Both records come from the startup request chain; until they arrive, the tap is
                // ignored and the flag stays off.
                if (mShopSettings == null || mDoctor == null)
                    return;
                vUsed.setSelected(true);

                BigDecimal my = new BigDecimal(mDoctor.getScore());
                BigDecimal rate = new BigDecimal(mShopSettings.getScore());
                // Points are turned into money by dividing by the shop rate to two decimals,
                // rounding half up. For example, 250 points at rate 100 give 2.50, and 1 point at
                // rate 3 gives 0.33.
                BigDecimal money = my.divide(rate, 2, RoundingMode.HALF_UP);
                BigDecimal price = new BigDecimal(product.getPrice());
                // Discounted amount is price times quantity minus the points value, for example 20
                // × 2 − 2.50 = 37.50.
                BigDecimal real = price.multiply(new BigDecimal(num)).subtract(money);
                // When the points are worth more than the total, for example 5000 points at rate
                // 100 against 40, the amount is clamped to zero rather than going negative.
                if (real.compareTo(new BigDecimal("0")) == -1) {
                    mRealPay = new BigDecimal("0");
                    vRealPay.setText("￥0.00");
                } else {
                    mRealPay = real;
                    vRealPay.setText("￥" + real.toString());
                }
            } else {
                // Turning points off restores the full price-times-quantity amount.
                vUsed.setSelected(false);

                BigDecimal total = new BigDecimal(product.getPrice());//单价
                mRealPay = total.multiply(new BigDecimal(num));
                vRealPay.setText("￥" + mRealPay.toString());
            }
        }

        if (v == tv_ok) {
            //验证数据是否为空
            name = et_name.getText().toString().trim();
            phone = et_phone.getText().toString().trim();
            area = tv_area.getText().toString().trim();
            addr = et_addr.getText().toString().trim();

            // Checks run in form order, and the first empty field shows its toast and stops the
            // submit.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showShort("请输入收货人姓名");
                return;
            }
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showShort("请输入收货人手机");
                return;
            }
            if (TextUtils.isEmpty(area)) {
                ToastUtils.showShort("请选择收货人城市");
                return;
            }
            if (TextUtils.isEmpty(addr)) {
                ToastUtils.showShort("请输入收货人地址");
                return;
            }
            hideProgress();
            // The balance refresh and order creation are started together and neither waits for
            // the other; only the order result opens the pay dialog.
            reqUserInfo1();
            reqCreateProductOrder();
            showProgress();
        }
    }

    /**
     * Rebuilds the picker data from assets/city.json on each area tap. Provinces replace
     * options1Items, and the city and district names are appended to options2Items and
     * options3Items in matching order.
     */
    private void initJsonData() {//解析数据
        String JsonData = new GetJsonDataUtil().getJson(this, "city.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getAreaList() == null || jsonBean.get(i).getCityList().get(c).getAreaList().size() == 0) {
                    City_AreaList.add("");
                } else {
                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getAreaList().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getAreaList().get(d).getName();

                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                // Added even when it holds only the empty placeholder, so every city index in
                // options2Items has a matching entry here.
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * Parses a JSON array string into JsonBean entries one object at a time. On any exception the
     * stack trace is printed and the entries parsed so far are returned, so bad or empty input
     * yields an empty list rather than an error.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * Builds and shows the three-level picker each time it is called; outside taps do not dismiss
     * it, so the user must confirm or use the picker's own cancel.
     */
    private void ShowPickerView() {// 弹出选择器

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String opt1tx = options1Items.size() > 0 ?
                        options1Items.get(options1).getPickerViewText() : "";

                // Falls back to an empty string when there are no provinces or the chosen province
                // has no cities, so the join below still works.
                String opt2tx = options2Items.size() > 0
                        && options2Items.get(options1).size() > 0 ?
                        options2Items.get(options1).get(options2) : "";

                String opt3tx = options2Items.size() > 0
                        && options3Items.get(options1).size() > 0
                        && options3Items.get(options1).get(options2).size() > 0 ?
                        options3Items.get(options1).get(options2).get(options3) : "";

                // Names are joined with no separator, for example "P", "C" and "D" become "PCD",
                // and the result becomes the area label that the confirm step later reads back.
                String tx = opt1tx + opt2tx + opt3tx;
                addr = tx;
                tv_area.setText(addr);
            }
        })
                .setTitleText("选择区域")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .build();

        // Lists are handed over in level order; the picker uses options1 to index the second and
        // third levels.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();

    }

    /**
     * Set only when order creation succeeds; each pay request refuses to run while it is empty.
     */
    private String orderNo;

    /**
     * Posts the order with the product id, payable amount, receiver details, quantity and points
     * flag. On success it stores the returned order number and opens the pay dialog; a server
     * refusal shows the server message and a network error shows a generic retry toast.
     */
    private Disposable reqCreateProductOrder() {
        // Sent as BigDecimal text, for example "37.50" or "0" after clamping.
        String price = mRealPay.toString();
        return APIRetrofit.getDefault().reqCreateProductOrder(Global.HEADER,
                product.getId(), price, name, phone, area, addr, num,
                vUsed.isSelected() ? 1 : 0)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<OrderResult>>() {
                    @Override
                    public void accept(BaseResult2<OrderResult> result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()) {
                            orderNo = result2.getData().getOrder_no();
                            showDialog();
                        } else {
                            ToastUtils.showShort(result2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("下单错误,请重试");
                    }
                });
    }

    /**
     * Inflates a fresh pay-method layout on each call and wires its options; the balance label
     * uses whatever Global.ORG_BALANCE holds at that moment.
     */
    public void showDialog() {
        alert.show();
        alert_view = View.inflate(this, R.layout.dialog_pay_type, null);

        final RadioButton cb_ali = alert_view.findViewById(R.id.cb_ali);
        final RadioButton cb_wx = alert_view.findViewById(R.id.cb_wx);
        final RadioButton cb_union = alert_view.findViewById(R.id.cb_union);
        final RadioButton cb_balance = alert_view.findViewById(R.id.cb_balance);
        TextView tv_balance0 = alert_view.findViewById(R.id.tv_balance0);
        RelativeLayout rl_ali = alert_view.findViewById(R.id.rl_ali);
        RelativeLayout rl_wechat = alert_view.findViewById(R.id.rl_wechat);
        RelativeLayout rl_union_pay = alert_view.findViewById(R.id.rl_union_pay);
        RelativeLayout rl_balance = alert_view.findViewById(R.id.rl_balance);

        tv_balance0.setText("余额支付 (¥" + Global.ORG_BALANCE + ")");

        // Cancelling, for example with back, opens the leave-or-continue prompt; the dismiss after
        // confirm does not trigger this listener because dismiss does not fire cancel callbacks.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                showDialog2();
            }
        });

        // Each row and its radio button apply the same one-of-four selection by setting all four
        // states, so a new pay method would need a new pair of listeners and an extra setChecked
        // in every existing one.
        rl_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(true);
                cb_wx.setChecked(false);
                cb_union.setChecked(false);
                cb_balance.setChecked(false);
            }
        });
        cb_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(true);
                cb_wx.setChecked(false);
                cb_union.setChecked(false);
                cb_balance.setChecked(false);
            }
        });
        rl_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(false);
                cb_wx.setChecked(true);
                cb_union.setChecked(false);
                cb_balance.setChecked(false);
            }
        });
        cb_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(false);
                cb_wx.setChecked(true);
                cb_union.setChecked(false);
                cb_balance.setChecked(false);
            }
        });
        rl_union_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(false);
                cb_wx.setChecked(false);
                cb_union.setChecked(true);
                cb_balance.setChecked(false);
            }
        });
        cb_union.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(false);
                cb_wx.setChecked(false);
                cb_union.setChecked(true);
                cb_balance.setChecked(false);
            }
        });
        rl_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(false);
                cb_wx.setChecked(false);
                cb_union.setChecked(false);
                cb_balance.setChecked(true);
            }
        });
        cb_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(false);
                cb_wx.setChecked(false);
                cb_union.setChecked(false);
                cb_balance.setChecked(true);
            }
        });

        // Maps the checked method to the code the server expects and then starts that method's
        // request; if nothing is checked, no request is sent, payType keeps its earlier value, and
        // the dialog still closes.
        alert_view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //2:支付宝；1：微信
                if (cb_ali.isChecked()) {
                    // Codes sent with orderNo: 2 for Alipay, 1 for WeChat, 3 for UnionPay, 4 for
                    // balance.
                    payType = "2";
                } else if (cb_wx.isChecked()) {
                    payType = "1";
                } else if (cb_union.isChecked()) {
                    payType = "3";
                } else if (cb_balance.isChecked()) {
                    payType = "4";
                }

                if (cb_ali.isChecked()) {//支付宝支付
                    hideProgress();
                    reqAliPayInfo();
                    showProgress();
                } else if (cb_wx.isChecked()) {//微信支付
                    hideProgress();
                    reqWxPayInfo();
                    showProgress();
                } else if (cb_union.isChecked()) {//银联支付
                    hideProgress();
                    reqUPayPayInfo();
                    showProgress();
                } else if (cb_balance.isChecked()) {//余额支付
                    hideProgress();
                    reqBalancePayInfo();
                    showProgress();
                }
                // Dismissed after the request has started, so the progress indicator shown above
                // stays up until the request's callback hides it.
                alert.dismiss();
            }
        });
        AlertUtil.setAlertBottomInStyle(alert.getWindow(), alert_view, this);
    }

    /**
     * Defaults to the Alipay code until the confirm button overwrites it.
     */
    String payType = "2";

    /**
     * Pays from the account balance on the server; no SDK is involved, so a successful response
     * goes straight to paySuc. An empty orderNo shows a toast and returns null without sending
     * anything.
     */
    private Disposable reqBalancePayInfo() {//余额支付
        if (TextUtils.isEmpty(orderNo)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        return APIRetrofit.getDefault().reqshopOrderPayBalance(Global.HEADER, orderNo, payType)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            paySuc();
                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
                        }
                        Logg.i("pay_data_balance = " + baseResult2.getData());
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
     * Asks the server for a UnionPay transaction number and hands it to uPay; the payment result
     * arrives later in onActivityResult.
     */
    private Disposable reqUPayPayInfo() {//银联支付
        if (TextUtils.isEmpty(orderNo)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        return APIRetrofit.getDefault().reqshopOrderPayUpay(Global.HEADER, orderNo, payType)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<UPayInfo>>() {
                    @Override
                    public void accept(BaseResult2<UPayInfo> baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            uPay(baseResult2.getData().getTn());
                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
                        }
                        Logg.i("pay_data_upay = " + baseResult2.getData());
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
     * Asks the server for signed WeChat payment fields and forwards them to the WeChat app through
     * wxPay; a network error shows its own toast.
     */
    private Disposable reqWxPayInfo() {//微信支付
        if (TextUtils.isEmpty(orderNo)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        return APIRetrofit.getDefault().reqshopOrderPayWx(Global.HEADER, orderNo, payType)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<WxPayInfo>>() {
                    @Override
                    public void accept(BaseResult2<WxPayInfo> baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            wxPay(baseResult2);
                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
                        }
                        Logg.i("pay_data_wx = " + baseResult2.getData());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取微信支付信息错误");
                    }
                });
    }

    /**
     * The server's data for this call is the Alipay order string itself, which is cast to String
     * and passed to aliPay.
     */
    private Disposable reqAliPayInfo() {//支付宝支付
        if (TextUtils.isEmpty(orderNo)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        return APIRetrofit.getDefault().reqshopOrderPayAli(Global.HEADER, orderNo, payType)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            String orderInfo = (String) baseResult2.getData();
                            aliPay(orderInfo);
                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
                        }
                        Logg.i("pay_data_ali = " + baseResult2.getData());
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
     * Launches the UnionPay payment screen with the server's transaction number; its outcome comes
     * back through onActivityResult.
     */
    private void uPay(String ups) {
        UPPayAssistEx.startPay(this, null, null, ups, "00");
    }

    /**
     * Every result that carries an Intent is read as a UnionPay result, using the pay_result
     * extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        /*************************************************
         * 步骤3：处理银联手机支付控件返回的支付结果
         ************************************************/
        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // Values are compared ignoring case; only success continues to paySuc, and any value other
        // than the three listed does nothing.
        if (str.equalsIgnoreCase("success")) {
            msg = "银联支付成功";
            ToastUtils.showShort(msg);
            paySuc();
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "银联支付失败";
            ToastUtils.showShort(msg);
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "您取消了银联支付";
            ToastUtils.showShort(msg);
        }
    }


    /**
     * Copies the server-signed fields into a PayReq; packageValue is the fixed "Sign=WXPay", and
     * the request goes through the msgApi registered in onCreate.
     */
    private void wxPay(BaseResult2<WxPayInfo> baseResult2) {
        WxPayInfo wx = baseResult2.getData();
        PayReq request = new PayReq();
        request.appId = wx.getAppid();
        request.partnerId = wx.getPartnerid();
        request.prepayId = wx.getPrepayid();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = wx.getNoncestr();
        request.timeStamp = wx.getTimestamp();
        request.sign = wx.getSign();
        msgApi.sendReq(request);
    }

    /**
     * Runs payV2 on a new thread and posts its result map to mHandler with a fixed message code
     * that handleMessage matches.
     */
    private void aliPay(final String orderInfo) {
        Runnable aliPayRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(GenProductOrderActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = 20100851;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付，结果通过 mHandler 回到主线程
        Thread aliPayThread = new Thread(aliPayRunnable);
        aliPayThread.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper,
     * and the toasts and navigation below happen on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20100851: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String payStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payStatus, "9000")) {
                        ToastUtils.showShort("支付成功");
                        paySuc();
                    } else {
                        // Status 6001 is reported as a cancel; every other status other than 9000
                        // is reported as a failure.
                        if (TextUtils.equals(payStatus, "6001")) {
                            ToastUtils.showShort("取消支付");
                        } else
                            ToastUtils.showShort("支付失败");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Common end of all four pay paths: it opens the payment success screen tagged as coming from
     * "market", closes any open ProDetailActivity so back navigation does not return there, and
     * finishes this screen.
     */
    private void paySuc() {//支付成功
        Bundle bundle = new Bundle();
        bundle.putString("from", "market");
        startActivity(PaySuccessActivity.class,bundle);
        ActivityUtils.finishActivity(ProDetailActivity.class);
        finish();
    }

    private ShopSettings mShopSettings;

    /**
     * Loads the shop settings, keeps the first entry, and only then requests the user record,
     * because reqUserInfo divides by the settings' score rate.
     */
    public void reqShopOrderSetting() {
        APIRetrofit.getDefault().getShopOrderSetting(Global.HEADER)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ShopSettings>>>() {
                    @Override
                    public void accept(BaseResult2<List<ShopSettings>> res) throws Exception {
                        if (res.isSuccess()) {
                            mShopSettings = res.getData().get(0);
                            reqUserInfo();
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

    /**
     * Refreshes only Global.ORG_BALANCE from the first user record so the balance option shows a
     * current figure; an empty list leaves it unchanged.
     */
    private Disposable reqUserInfo1() {
        return APIRetrofit.getDefault().getUserInfo(Global.HEADER, "1")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Doctor>>>() {
                    @Override
                    public void accept(BaseResult2<List<Doctor>> result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()) {
                            List<Doctor> doctorList = result2.getData();
                            if (!isDataEmpty(doctorList)) {
                                Doctor doctor = doctorList.get(0);
                                Global.ORG_BALANCE = doctor.getMoney();
                            }
                        }
                        Logg.i("reqUserInfo.result2.getMsg()" + result2.getMsg());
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
     * Stores the first user record in mDoctor, shows its points and balance, and shows the money
     * value of those points at the shop rate. Reached only after mShopSettings is set.
     */
    private Disposable reqUserInfo() {
        return APIRetrofit.getDefault().getUserInfo(Global.HEADER, "1")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Doctor>>>() {
                    @Override
                    public void accept(BaseResult2<List<Doctor>> result2) throws Exception {
                        if (result2.isSuccess()) {
                            List<Doctor> doctorList = result2.getData();
                            if (!isDataEmpty(doctorList)) {
                                mDoctor = doctorList.get(0);
                                tv_score.setText("我的积分" + mDoctor.getScore());
                                Global.ORG_BALANCE = mDoctor.getMoney();

                                BigDecimal my = new BigDecimal(mDoctor.getScore());
                                // The rate must be non-zero: a zero divisor makes
                                // BigDecimal.divide throw an ArithmeticException, and RxJava then
                                // routes it to the error consumer below.
                                BigDecimal rate = new BigDecimal(mShopSettings.getScore());
                                BigDecimal money = my.divide(rate, 2, RoundingMode.HALF_UP);
                                // Shows the points value computed the same way as in onClick, for
                                // example 250 points at rate 100 give "￥2.50".
                                vScore.setText("￥" + money.toString());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }
}
