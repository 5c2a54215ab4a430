/*
 * Loads one product order by id, shows it, and lets the buyer edit the delivery contact while the
 * order is unpaid, cancel it, or pay through one of four channels. initData stores the server copy
 * in mDetails, and every later action reads it, so cancel, pay and the back-button save all depend
 * on that request having succeeded. Paying goes through showDialog, which sets payType and calls
 * one req*PayInfo method. That method fetches channel data and hands off to the Alipay, WeChat or
 * UnionPay SDK, or finishes directly for balance. Success paths end in paySuc, which opens the
 * success page, closes this screen and posts a list-refresh event.
 */
package com.daltano.pe.ui.activity;

import android.content.Intent;
import android.graphics.Color;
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
import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltano.pe.R;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.base.PayResult;
import com.daltano.pe.dao.bean.JsonBean;
import com.daltano.pe.dao.bean.MyProOrder;
import com.daltano.pe.dao.bean.ProductOrderDetails;
import com.daltano.pe.dao.bean.RefreshEvent;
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

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * 产品订单详情
 * **/
public class ProductOrderDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView vStatusIcon;
    private TextView vStatus;
    private TextView vOrderNo;
    private TextView vCreateTime;
    private TextView vPayTime;
    private TextView vTotal;
    private TextView vRealPay;
    private TextView tv_score_money;
    private TextView tv_area;
    private View vBottomBar;
    private View vPayTimeContainer;
    /**
     * Filled from the serialized "order" intent extra in initData; what the screen shows is driven
     * by mDetails instead.
     */
    private MyProOrder mOrder;
    /**
     * Server copy of the order, null until the details request succeeds. The pay and cancel
     * requests take the order id and number from it, and onBackPressed compares the edit fields
     * against it.
     */
    private ProductOrderDetails mDetails;
    /**
     * Order id from the "orderId" extra; it is the only key sent to getProductOrderDetails.
     */
    private String mId;
    private TextView tv_num;
    private TextView tv_price;
    private TextView tv_score;
    private TextView tv_desc;
    private TextView tv_name;
    private RoundedImageView iv_pro;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_addr;
    /**
     * Province level of the area picker, replaced on each initJsonData call. options2Items and
     * options3Items are built in step with it, so picker positions (p, c, a) map to
     * options2Items.get(p).get(c) and options3Items.get(p).get(c).get(a).
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * One dialog object reused by every showDialog call; only its content view is inflated again
     * each time.
     */
    private AlertDialog alert;
    private View alert_view;
    /**
     * Channel code sent with every pay request. The tv_ok handler sets it before any request
     * starts, so the initial Alipay code only matters if no button is checked.
     */
    String payType = "2";//1:微信 2:支付宝 3:银联 4:余额
    /**
     * WeChat API handle created and registered in initView; wxPay sends its PayReq through it.
     */
    IWXAPI msgApi;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_order_details);
        ActiviceCollector.addActivity(this);
        // initView must run before initData, because the response callback writes into the views
        // that initView looks up.
        initView();
        initData();
    }

    /**
     * Binds views and click handlers and builds the reusable pay dialog and WeChat handle; nothing
     * is filled in until initData's response arrives.
     */
    public void initView() {
        findViewById(R.id.vBack).setOnClickListener(this);
        findViewById(R.id.vCancel).setOnClickListener(this);
        findViewById(R.id.vPay).setOnClickListener(this);
        iv_pro = findViewById(R.id.iv_pro);
        tv_name = findViewById(R.id.tv_name);
        tv_desc = findViewById(R.id.tv_desc);
        tv_price = findViewById(R.id.tv_price);
        tv_num = findViewById(R.id.tv_num);
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_addr = findViewById(R.id.et_addr);
        vStatusIcon = findViewById(R.id.vStatusIcon);
        vStatus = findViewById(R.id.vStatus);
        tv_area = findViewById(R.id.tv_area);
        // The area is picked, not typed; initData removes this listener again for any order that
        // is no longer pending.
        tv_area.setOnClickListener(this);
        vTotal = findViewById(R.id.vTotal);
        tv_score_money = findViewById(R.id.tv_score_money);
        vRealPay = findViewById(R.id.vRealPay);
        vOrderNo = findViewById(R.id.vOrderNo);
        vCreateTime = findViewById(R.id.vCreateTime);
        vBottomBar = findViewById(R.id.vBottomBar);
        vPayTimeContainer = findViewById(R.id.vPayTimeContainer);
        vPayTime = findViewById(R.id.vPayTime);

        // Created once with the full-screen dialog style; showDialog only supplies fresh content
        // for it.
        alert = new AlertDialog.Builder(this, R.style.Dialog_FS).create(); //创建对话框

        msgApi = WXAPIFactory.createWXAPI(this, null);
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Reads the intent extras and fetches the order. subIoObMain delivers the response on the main
     * thread, so the callback can set views directly.
     */
    public void initData() {
        mOrder = (MyProOrder) getIntent().getSerializableExtra("order");
        mId = getIntent().getStringExtra("orderId");

        APIRetrofit.getDefault().getProductOrderDetails(Global.HEADER, mId)
                .compose(RxUtil.<BaseResult2<ProductOrderDetails>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<ProductOrderDetails>>() {
                    @Override
                    public void accept(BaseResult2<ProductOrderDetails> res) throws Exception {
                        // On a failed result, mDetails keeps its previous value and only the
                        // server message is shown.
                        if (res.isSuccess()) {
                            mDetails = res.getData();

                            // Status codes 0 to 6 each get a label, but only 0, 2, 3 and 6 also
                            // change the icon; the other codes keep the layout's default icon, and
                            // a code outside 0 to 6 changes neither.
                            switch (mDetails.getStatus()) {
                                case 0:
                                    vStatus.setText("待付款");
                                    vStatusIcon.setImageResource(R.mipmap.confirm_order_wallet_icon);
                                    break;
                                case 1:
                                    vStatus.setText("未发货");
                                    break;
                                case 2:
                                    vStatus.setText("已支付");
                                    vStatusIcon.setImageResource(R.mipmap.ic_paid);
                                    break;
                                case 3:
                                    vStatus.setText("已发货");
                                    vStatusIcon.setImageResource(R.mipmap.ic_car_white);
                                    break;
                                case 4:
                                    vStatus.setText("已收货");
                                    break;
                                case 5:
                                    vStatus.setText("退款中");
                                    break;
                                case 6:
                                    vStatus.setText("已取消");
                                    vStatusIcon.setImageResource(R.mipmap.ic_cancel);
                                    break;
                            }

                            // 非待付款状态不可再编辑收货信息
                            if(mDetails.getStatus()!=0){
                                et_name.setEnabled(false);
                                et_phone.setEnabled(false);
                                tv_area.setOnClickListener(null);
                                et_addr.setEnabled(false);
                                vBottomBar.setVisibility(View.GONE);
                                // Only a pending order (status 0) keeps the bottom bar with cancel
                                // and pay. Every other status locks the contact fields, hides the
                                // bar and shows the pay-time row instead.
                                vPayTimeContainer.setVisibility(View.VISIBLE);
                            }else{
                                vPayTimeContainer.setVisibility(View.GONE);
                            }

                            tv_name.setText(mDetails.getName());
                            tv_desc.setText(mDetails.getIntro());
                            // Amounts are shown exactly as the server sends them with a yuan sign
                            // prefixed; for example, money "12.5" and count 2 display as "￥12.5"
                            // and "x2".
                            tv_price.setText("￥"+mDetails.getMoney());
                            tv_num.setText("x" + mDetails.getCount() );

                            GlideUtil.loadImg(mDetails.getPicture(), iv_pro);

                            et_name.setText(mDetails.getUsername());
                            et_phone.setText(mDetails.getPhone());
                            // These four values are also the baseline onBackPressed compares the
                            // fields against when deciding whether to save edits.
                            tv_area.setText(mDetails.getArea());
                            et_addr.setText(mDetails.getAddress());

                            // The total, the points deduction and the amount to pay all come
                            // straight from the response; no arithmetic links them on the client.
                            vTotal.setText(mDetails.getTotal());
                            tv_score_money.setText("￥"+ mDetails.getSource_money());
                            vRealPay.setText("￥"+mDetails.getPrice());
                            vOrderNo.setText(mDetails.getGood_num());
                            vCreateTime.setText(mDetails.getCreated_at());
                            vPayTime.setText(mDetails.getPay_time());

                        } else {
                            ToastUtils.showShort(res.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtils.showShort("网络请求失败");
                    }
                });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vBack://返回
                // The arrow leaves as the back key does, saving edited delivery fields first.
                onBackPressed();
                break;
            case R.id.vCancel://取消订单
                // Without the loaded order there is no id to cancel.
                if (mDetails == null) {
                    ToastUtils.showShort("订单号异常");
                    break;
                }
                // A new confirm dialog is built on each tap. Its left button only closes it; the
                // right button closes it and sends the cancel request.
                NormalDialog cancelDialog = new NormalDialog(this);
                cancelDialog.style(1);
                cancelDialog.setTitle("");
                cancelDialog.content("确定要取消该订单吗？");
                cancelDialog.btnText("取消", "确定");
                cancelDialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        cancelDialog.dismiss();
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        cancelDialog.dismiss();
                        // Uses the id from mDetails, so this request depends on initData having
                        // loaded the order.
                        APIRetrofit.getDefault().cancelProductOrder(Global.HEADER, mDetails.getId(), 1)
                                .compose(RxUtil.<BaseResult2>subIoObMain())
                                .subscribe(new Consumer<BaseResult2>() {
                                    @Override
                                    public void accept(BaseResult2 res) throws Exception {
                                        if (res.isSuccess()) {
                                            ToastUtils.showShort("取消订单成功");
                                            // After a successful cancel the screen closes and
                                            // posts refreshProductOrderList so the order list can
                                            // reload the new status.
                                            finish();
                                            EventBus.getDefault().post(new RefreshEvent("refreshProductOrderList"));
                                        } else {
                                            ToastUtils.showShort(res.getMsg());
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        throwable.printStackTrace();
                                        ToastUtils.showShort("网络请求失败");
                                    }
                                });
                    }
                });
                cancelDialog.show();
                break;
            case R.id.vPay://付款
                // Opening the dialog does not pay yet; payment starts only from its tv_ok button.
                showDialog();
                break;
            case R.id.tv_area:
                KeyboardUtils.hideSoftInput(this);
                // The city file is parsed on every tap, before the picker is shown, so the picker
                // always receives filled lists.
                initJsonData();
                ShowPickerView();
                break;
        }
    }

    /**
     * Flattens the province, city and area tree from city.json in assets into the three parallel
     * lists the picker needs. For each province p, it appends one list of city names to
     * options2Items and one list of per-city area lists to options3Items, so
     * options3Items.get(p).get(c) holds the areas of city c.
     */
    private void initJsonData() {//解析数据
        /**
         * 注意：assets 目录下的Json文件仅供参考，实际使用可自行替换文件
         * 关键逻辑在于循环体
         *
         * */
        String JsonData = new GetJsonDataUtil().getJson(this, "city.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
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

                //如果无地区数据，建议添加空字符串，防止数据错位
                if (jsonBean.get(i).getCityList().get(c).getAreaList() == null || jsonBean.get(i).getCityList().get(c).getAreaList().size() == 0) {
                    City_AreaList.add("");
                } else {

                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getAreaList().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getAreaList().get(d).getName();

                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该州市所有地区数据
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
     * Turns JSON array text into JsonBean objects, with one Gson call per element. Any exception
     * is printed and the beans parsed so far are returned, so unreadable text gives an empty or
     * partial list instead of a crash.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // Each element is converted back to a string so Gson can map it onto JsonBean. An
                // element that is not an object makes optJSONObject return null, which throws here
                // and ends the loop through the catch.
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * Shows a three-column picker over the lists built by initJsonData and writes the chosen
     * province, city and area names into tv_area.
     */
    private void ShowPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String opt1tx = options1Items.size() > 0 ?
                        options1Items.get(options1).getPickerViewText() : "";
                String opt2tx = options2Items.size() > 0
                        && options2Items.get(options1).size() > 0 ?
                        options2Items.get(options1).get(options2) : "";

                String opt3tx = options2Items.size() > 0
                        && options3Items.get(options1).size() > 0
                        && options3Items.get(options1).get(options2).size() > 0 ?
                        options3Items.get(options1).get(options2).get(options3) : "";

                // The names are joined with no separator, and this text is the area value that
                // onBackPressed later compares and sends.
                String tx = opt1tx + opt2tx + opt3tx;
                tv_area.setText(tx);
            }
        })

                .setTitleText("选择区域")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // Positions chosen in the first column index into the second and third lists, which is why
        // initJsonData builds all three in the same order.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }


    /**
     * Receives the Alipay result on the main thread, because aliPay runs PayTask on a worker
     * thread that cannot show toasts or start activities itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Matches the what value that aliPay sets on its message; messages with any other
                // value are ignored.
                case 20100851: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String payStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(payStatus, "9000")) {//支付成功
                        ToastUtils.showShort("支付成功");
                        paySuc();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        if (TextUtils.equals(payStatus, "6001")) {
                            ToastUtils.showShort("取消支付");
                        } else {
                            ToastUtils.showShort("支付失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    //提示窗口代码：
    public void showDialog() {
        // The dialog is shown before its content exists; the AlertUtil call at the end puts the
        // newly inflated view into it.
        alert.show();
        alert_view = View.inflate(this, R.layout.dialog_pay_type, null);
        // The four radio buttons are set by hand rather than by a group, so every row and button
        // handler below sets all four states to keep exactly one checked.
        RadioButton cb_ali = alert_view.findViewById(R.id.cb_ali);
        RadioButton cb_wx = alert_view.findViewById(R.id.cb_wx);
        RadioButton cb_union = alert_view.findViewById(R.id.cb_union);
        RadioButton cb_balance = alert_view.findViewById(R.id.cb_balance);
        TextView tv_balance0 = alert_view.findViewById(R.id.tv_balance0);
        RelativeLayout rl_ali = alert_view.findViewById(R.id.rl_ali);
        RelativeLayout rl_wechat = alert_view.findViewById(R.id.rl_wechat);
        RelativeLayout rl_union_pay = alert_view.findViewById(R.id.rl_union_pay);
        RelativeLayout rl_balance = alert_view.findViewById(R.id.rl_balance);
        // Shows Global.ORG_BALANCE as it currently stands; no fresh balance is requested here.
        tv_balance0.setText("余额支付 (¥" + Global.ORG_BALANCE + ")");

        // Tapping either the row or its radio button selects Alipay; the same pair of handlers
        // repeats for WeChat, UnionPay and balance.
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

        alert_view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel code is set first because every req*PayInfo method sends payType:
                // Alipay 2, WeChat 1, UnionPay 3, balance 4. If nothing is checked, payType keeps
                // its old value and no request starts.
                if (cb_ali.isChecked())
                    payType = "2";
                else if (cb_wx.isChecked())
                    payType = "1";
                else if (cb_union.isChecked())
                    payType = "3";
                else if (cb_balance.isChecked())
                    payType = "4";
                if (cb_ali.isChecked()) {//1:微信 2:支付宝 3:银联 4:余额
                    reqAliPayInfo();
                } else if (cb_wx.isChecked()) {
                    reqWxPayInfo();
                } else if (cb_union.isChecked()) {
                    reqUPayPayInfo();
                } else if (cb_balance.isChecked()) {
                    reqBalancePayInfo();
                }
                // The dialog closes as soon as the request is fired, without waiting for its
                // result.
                alert.dismiss();
            }
        });

        // Puts the inflated content into the dialog window through AlertUtil.
        AlertUtil.setAlertBottomInStyle(alert.getWindow(), alert_view, this);

    }

    //余额支付 1:微信 2:支付宝 3:银联 4:余额
    private Disposable reqBalancePayInfo() {
        //请求
        if(mDetails == null || TextUtils.isEmpty(mDetails.getGood_num())){
            // Every pay request needs the order number good_num. If the order has not loaded or
            // the number is empty, a toast says the number is abnormal and null is returned
            // instead of a Disposable.
            ToastUtils.showShort("订单号异常");
            return null;
        }
        // Balance payment completes on the server, so a success response goes straight to paySuc
        // with no SDK step. Network errors are only printed, with no toast.
        return APIRetrofit.getDefault().reqshopOrderPayBalance(Global.HEADER, mDetails.getGood_num(), payType)
            .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        if (baseResult2.isSuccess()) {
                            paySuc();
                        } else
                            ToastUtils.showShort(baseResult2.getMsg());
                        Logg.i("pay_data_balance = " + baseResult2.getData());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }
    //云闪付支付
    private Disposable reqUPayPayInfo() {
        //请求
        if(mDetails == null || TextUtils.isEmpty(mDetails.getGood_num())){
            ToastUtils.showShort("订单号异常");
            return null;
        }
        // A successful response carries a UnionPay transaction number, which uPay hands to the
        // UnionPay control; the outcome comes back later through onActivityResult.
        return APIRetrofit.getDefault().reqshopOrderPayUpay(Global.HEADER, mDetails.getGood_num(), payType)
                .compose(RxUtil.<BaseResult2<UPayInfo>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<UPayInfo>>() {
                    @Override
                    public void accept(BaseResult2<UPayInfo> baseResult2) throws Exception {
                        if (baseResult2.isSuccess()) {
                            //uPay
                            uPay(baseResult2.getData().getTn());
                        } else
                            ToastUtils.showShort(baseResult2.getMsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }
    //微信支付
    private Disposable reqWxPayInfo() {
        //请求
        if(mDetails == null || TextUtils.isEmpty(mDetails.getGood_num())){
            ToastUtils.showShort("订单号异常");
            return null;
        }
        // The response holds the signed fields that wxPay copies into a PayReq. Unlike the other
        // channels, a network error here shows its own toast.
        return APIRetrofit.getDefault().reqshopOrderPayWx(Global.HEADER, mDetails.getGood_num(), payType)
                .compose(RxUtil.<BaseResult2<WxPayInfo>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<WxPayInfo>>() {
                    @Override
                    public void accept(BaseResult2<WxPayInfo> baseResult2) throws Exception {
                        if (baseResult2.isSuccess()) {
                            //弹窗微信支付
                            wxPay(baseResult2);
                        } else
                            ToastUtils.showShort(baseResult2.getMsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取微信支付信息错误");
                    }
                });
    }
    //支付宝支付
    private Disposable reqAliPayInfo() {
        //请求
        if(mDetails == null || TextUtils.isEmpty(mDetails.getGood_num())){
            ToastUtils.showShort("订单号异常");
            return null;
        }
        // For Alipay the response data is the order string itself. It is cast to String and passed
        // to aliPay, and the result arrives later in mHandler.
        return APIRetrofit.getDefault().reqshopOrderPayAli(Global.HEADER, mDetails.getGood_num(), payType)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        if (baseResult2.isSuccess()) {
                            //弹窗支付宝
                            String orderInfo = (String) baseResult2.getData();
                            aliPay(orderInfo);
                        } else
                            ToastUtils.showShort(baseResult2.getMsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**银联支付*/
    private void uPay(String tn) {
        // Starts the UnionPay control with the transaction number; its result returns to
        // onActivityResult as a pay_result extra.
        UPPayAssistEx.startPay(this, null, null, tn, "00");

    }

    /**银联支付回调*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent is ignored. Otherwise pay_result is matched without regard to case:
        // success runs paySuc, fail and cancel show toasts, and any other value does nothing.
        if (data == null) {
            return;
        }
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            paySuc();
        } else if (str.equalsIgnoreCase("fail")) {
            ToastUtils.showShort("银联支付失败");
        } else if (str.equalsIgnoreCase("cancel")) {
            ToastUtils.showShort("您取消了银联支付");
        }
    }
    //微信支付
    private void wxPay(BaseResult2<WxPayInfo> baseResult2) {
        // Copies the server-signed fields unchanged. packageValue is the fixed Sign=WXPay value
        // the WeChat SDK uses for app payments.
        WxPayInfo wxPayInfo = baseResult2.getData();
        PayReq request = new PayReq();
        request.appId = wxPayInfo.getAppid();
        request.partnerId = wxPayInfo.getPartnerid();
        request.prepayId = wxPayInfo.getPrepayid();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = wxPayInfo.getNoncestr();
        request.timeStamp = wxPayInfo.getTimestamp();
        request.sign = wxPayInfo.getSign();
        // This only hands the request to WeChat; no WeChat payment result is read back in this
        // class, so paySuc is not called on this path.
        msgApi.sendReq(request);
    }
    //支付宝支付
    private void aliPay(String orderInfo) {

        // payV2 blocks until the Alipay flow ends, so it runs on a new thread; passing true asks
        // it to show its loading indicator.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ProductOrderDetailsActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // The result map is posted to mHandler with the agreed what value, moving handling
                // back onto the main thread.
                Message msg = new Message();
                msg.what = 20100851;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //支付成功后
    private void paySuc() {
        //成功后到达支付成功页
        Intent intent = new Intent(ProductOrderDetailsActivity.this,PaySuccessActivity.class);
        // The "from" extra tells the success page that it was reached from the market order flow.
        Bundle bundle = new Bundle();
        bundle.putString("from","market");
        intent.putExtras(bundle);
        startActivity(intent);
        // Closes every open ProductOrderDetailsActivity and then this one, then posts
        // refreshProductOrderList so the order list reloads.
        ActivityUtils.finishActivity(ProductOrderDetailsActivity.class);
        finish();
        EventBus.getDefault().post(new RefreshEvent("refreshProductOrderList"));
    }

    @Override
    public void onBackPressed() {
        // Before details are loaded there is nothing to compare against, so back behaves normally.
        if (mDetails == null) {
            super.onBackPressed();
            return;
        }
        // Leaves at once when the trimmed name, phone and address and the area text all equal the
        // loaded values. Any difference sends an edit request instead, and the screen stays open
        // until the server accepts it; a failed save shows the error and keeps the user here.
        if (et_name.getText().toString().trim().equals(mDetails.getUsername())&&
            et_phone.getText().toString().trim().equals(mDetails.getPhone())&&
            et_addr.getText().toString().trim().equals(mDetails.getAddress())&&
            tv_area.getText().equals(mDetails.getArea()))
            super.onBackPressed();
        else{//编辑产品订单
            // Name, phone and address are trimmed before sending, while the area text is sent
            // exactly as the picker wrote it.
            APIRetrofit.getDefault().editProductOrder(Global.HEADER, mDetails.getId(),
                    et_name.getText().toString().trim(),et_phone.getText().toString().trim(),
                    tv_area.getText().toString(),et_addr.getText().toString().trim())
                    .compose(RxUtil.<BaseResult2>subIoObMain())
                    .subscribe(new Consumer<BaseResult2>() {
                        @Override
                        public void accept(BaseResult2 res) throws Exception {
                            if (res.isSuccess()) {
                                ToastUtils.showShort("修改成功");
                                // Calls the superclass directly so that this override's comparison
                                // and save are not run a second time.
                                ProductOrderDetailsActivity.super.onBackPressed();
                            } else
                                ToastUtils.showShort(res.getMsg());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            ToastUtils.showShort("网络请求失败");
                        }
                    });
        }

    }

}
