/*
 * Shows the confirmation screen for a patient's test order, totals the chosen single items and
 * sets, submits the order and then drives payment through Alipay, WeChat, UnionPay or account
 * balance. Data flows from the launching intent's extras into view fields and lists, then through
 * chained network calls. Set contents feed the sample-and-consumable request. The discount rate,
 * postage settings and postage coupons update shared BigDecimal amounts, which the main-thread
 * handler turns into displayed prices and submit parameters. A successful submit stores the
 * returned order info and opens the pay dialog, and each pay request first checks that this order
 * info exists. The pay dialog, the leave-or-continue prompt and the coupon picker all read and
 * write the same activity fields.
 */
package com.daltano.pe.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.daltano.pe.R;
import com.daltano.pe.adapter.OnItemVClickListener;
import com.daltano.pe.adapter.SampleAndConsumeListAdapter;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.BaseUtil;
import com.daltano.pe.base.Global;
import com.daltano.pe.base.PayResult;
import com.daltano.pe.dao.bean.Doctor;
import com.daltano.pe.dao.bean.ItemSet;
import com.daltano.pe.dao.bean.OrderSuccessInfo;
import com.daltano.pe.dao.bean.Patient;
import com.daltano.pe.dao.bean.PostCouponData;
import com.daltano.pe.dao.bean.RefreshEvent;
import com.daltano.pe.dao.bean.SampleAndConsume;
import com.daltano.pe.dao.bean.SettingsData;
import com.daltano.pe.dao.bean.WxPayInfo;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.AlertUtil;
import com.daltano.pe.support.util.Logg;
import com.daltano.pe.support.util.PermissionUtil;
import com.daltano.pe.support.util.ReqUtil;
import com.daltano.pe.ui.adapter.ProjectItemListAdapter;
import com.daltano.pe.ui.adapter.SetCardHolder;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends Base2Activity, which supplies the layout through getLayoutRes and provides the progress,
 * click-registration, isDataEmpty and startActivity helpers used throughout.
 */
public class ConfirmPlaceOrderInfoActivity extends Base2Activity {

    private TextView tv_name;
    private TextView tv_age;
    private TextView tv_sex;
    private TextView tv_phone;
    /**
     * Single test items chosen on the previous screen. The "itemList" extra replaces this list in
     * onCreate, and each item is priced individually.
     */
    private List<ItemSet> itemList = new ArrayList<>();
    /**
     * One holder per entry of setList, in the same order, so index i here is the card for
     * setList.get(i) when that set's contents arrive.
     */
    private List<SetCardHolder> mSetCards=new ArrayList<>();
    /**
     * Items of all sets, gathered from each successful reqItemInSetList response in arrival order.
     * Their sub ids become part of the sample request.
     */
    private List<ItemSet> itemInSetList=new ArrayList<>();
    /**
     * Counts successful set-content responses. When it reaches setList.size(), the sample list is
     * requested once.
     */
    private int setsAnswered;
    private ProjectItemListAdapter itemAdapter;
    private RecyclerView rcv_item;
    private List<ItemSet> setList=new ArrayList<>();
    /**
     * Sample and consumable rows returned by reqSampleAndConsumeList. Its size becomes mCount, and
     * its rows become the submenu JSON at submit time.
     */
    private List<SampleAndConsume> sampleAndConsumeList=new ArrayList<>();
    private SampleAndConsumeListAdapter sampleAndConsumeAdapter;
    private RecyclerView rcv_sample_consemu;
    private TextView tv_test_price;
    private TextView tv_price;
    private TextView tv_item_total;
    private TextView tv_sample_time;
    private TextView tv_sample_date;
    private TextView tv_ok;
    /**
     * alert hosts the pay-type dialog and its cancel listener. alert2 is shared by the leave
     * prompt and the coupon picker, so only one of those can be shown at a time.
     */
    private AlertDialog alert;
    private AlertDialog alert2;
    private AlertDialog alert3;
    /**
     * Set once the server accepts the order. After that, the confirm button only reopens the pay
     * dialog instead of placing another order.
     */
    private boolean submitOrderSuccess =false;
    /**
     * Subscription of the submit request. RxJava marks a lambda subscriber disposed once the call
     * completes or fails, so after a failed submit the button can try again.
     */
    private Disposable submitting;
    /**
     * Form parameters for reqSubmitPlaceOrder. The handler rewrites mFreight, mDiscount and mPrice
     * each time the totals change, the sample response sets mCount, and setViewInfo sets mSid and
     * mSamp_date.
     */
    String mCombo,mProject,mSubmenu="",mCount="",mSid="",mSamp_date="",mSamp_time="",mMoney="",mPrice="",mTime="",mFreight="0",mRemark="",mDiagnose="",mDiscount="0";
    private Patient patient;
    private String orderTime;
    private AppCompatEditText et_clinic_diag;
    private AppCompatEditText et_remark;
    private TextView vDiscountTitle;
    private TextView vDiscount;
    private LinearLayout vSetContainer;
    private TextView vPostFee;
    private TextView vPostCoupon;
    /**
     * Order returned by a successful submit. Its order number is what each pay request sends, and
     * those requests refuse to run while it is null.
     */
    private OrderSuccessInfo orderSuccessInfo;
    private TextView vFreePostHint;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_confirm_place_order_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        // All five amounts start at zero, so the coupon-field check and the handler's arithmetic
        // never meet null before the pricing responses arrive.
        real_totalMoney = totalMoney = yunF = discount = yunFree = new BigDecimal("0");
        tv_name = findViewById(R.id.tv_name);
        tv_name.setOnClickListener(this);
        tv_age = findViewById(R.id.tv_age);
        tv_sex = findViewById(R.id.tv_sex);
        tv_phone = findViewById(R.id.tv_phone);
        tv_time = findViewById(R.id.tv_time);
        cv_item = findViewById(R.id.cv_item);
        rcv_item = findViewById(R.id.rcv_item);
        rcv_sample_consemu = findViewById(R.id.rcv_sample_consemu);
        tv_test_price = findViewById(R.id.tv_test_price);
        TextView tv_discount = findViewById(R.id.tv_discount);
        TextView tv_freight = findViewById(R.id.tv_freight);
        TextView tv_coupon = findViewById(R.id.tv_coupon);
        tv_price = findViewById(R.id.tv_price);
        tv_item_total = findViewById(R.id.tv_item_total);
        tv_sample_time = findViewById(R.id.tv_sample_time);
        tv_sample_date = findViewById(R.id.tv_sample_date);
        tv_ok = findViewById(R.id.tv_ok);
        TextView tv_sample_time0 = findViewById(R.id.tv_sample_time0);
        et_clinic_diag = findViewById(R.id.et_clinic_diag);
        et_remark = findViewById(R.id.et_remark);
        vDiscountTitle = findViewById(R.id.vDiscountTitle);
        vDiscount = findViewById(R.id.vDiscount);
        vSetContainer = findViewById(R.id.vSetContainer);
        vFreePostHint = findViewById(R.id.vFreePostHint);
        vPostFee = findViewById(R.id.vPostFee);
        vPostCoupon = findViewById(R.id.vPostCoupon);
        // The red asterisk marks sampling time as required, which matches the check in onClick
        // that blocks submitting without a chosen time.
        String tip = "<font color='#F20F0F'>*</font>采样时间";
        tv_sample_time0.setText(Html.fromHtml(tip));
        setHeadTitle("确认预约信息");
        // The previous screen passes the patient, the appointment time shown on screen, the chosen
        // items and sets, and mTime. mTime is both the default sampling date and the last day the
        // date picker allows.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            patient = (Patient) bundle.getSerializable("patient");
            orderTime = bundle.getString("orderTime");
            itemList = (List<ItemSet>) bundle.getSerializable("itemList");
            setList = (List<ItemSet>) bundle.getSerializable("setList");
            mTime = bundle.getString("time");
        }
        // With sets, the sample list must wait until every set's contents are known, because their
        // sub ids are part of that request. Without sets, it can be requested at once from the
        // single items.
        if (setList.size() > 0) {
            for (int i = 0; i < setList.size(); i++) {
                // The card is added before its request is sent, so mSetCards already holds index i
                // when response i arrives.
                addSetCardToLayout(setList.get(i));
                reqItemInSetList(setList.get(i).getId(), i);
            }
        } else {
            reqSampleAndConsumeList();
        }
        // Both dialogs are created once and reused. Each show call inflates fresh content into
        // them.
        alert = new AlertDialog.Builder(this, R.style.Dialog_FS).create();
        alert2 = new AlertDialog.Builder(this, R.style.Dialog_FS).create();
        // setViewInfo must run after the extras are read, because it builds the adapters from
        // itemList and starts the price requests from itemList and setList.
        setListeners();
        setViewInfo();
        genSubIdData();
        // This spinner is hidden by the first set-content or sample-list response.
        showProgress();
        vPostCoupon.setOnClickListener(v -> {
            // Coupons are offered only while postage is above zero. couponList stays null until
            // getPostCoupon succeeds, and getPostCoupon is only called when postage applies.
            if (yunF.compareTo(new BigDecimal("0"))>0) {
                if (couponList == null) {
                    ToastUtils.showShort("暂无可用运费券");
                    return;
                }
                if (couponList.size() == 0) {
                    ToastUtils.showShort("暂无可用运费券");
                    return;
                }
                showCoupon();
            }else {
                ToastUtils.showShort("免运费，无需运费券");
            }
        });
        // msgApi is created and registered here because wxPay sends its payment request through
        // it.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        // Registration lets cancelPay receive RefreshEvent posts; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    /**
     * Inflates one set card without a parent, binds it through a new SetCardHolder, and appends
     * both the holder and its view. reqItemInSetList later passes the set's items to that holder
     * through setSetItem.
     */
    public void addSetCardToLayout(ItemSet set) {
        final View v = LayoutInflater.from(this).inflate(R.layout.item_set_card,
                null, false);
        SetCardHolder holder = new SetCardHolder(this);
        holder.setItem(v, set);
        mSetCards.add(holder);
        vSetContainer.addView(v);
    }

    private void setListeners() {
        // Routes the confirm button and both picker fields to onClick. Cancelling the pay dialog
        // by back press or an outside tap opens the leave-or-continue prompt. The plain dismiss
        // after choosing a payment method does not.
        setOnClickListener(tv_ok, tv_sample_date, tv_sample_time);
        alert.setOnCancelListener(dialogInterface -> showDialog2());
    }

    /**
     * Shown when the pay dialog is cancelled. The order already exists, so leaving opens the order
     * list and closes both this screen and PlaceOrderActivity, while continuing reopens the pay
     * dialog.
     */
    public void showDialog2() {
        alert2.show();
        View alert_view2 = View.inflate(this, R.layout.layout_alert_com_alert, null);
        TextView tv_1 = alert_view2.findViewById(R.id.tv_1);
        TextView tv_2 = alert_view2.findViewById(R.id.tv_2);
        TextView tv_title = alert_view2.findViewById(R.id.tv_title);
        tv_1.setText("继续支付");
        tv_2.setText("确认离开");
        tv_title.setText("您的订单未支付，请尽快完成支付。");
        tv_1.setOnClickListener(v -> {
            alert2.dismiss();
            //继续支付
            showDialog();
        });
        tv_2.setOnClickListener(v -> {
            alert2.dismiss();
            startActivity(MyOrderActivity.class);
            ActivityUtils.finishActivity(PlaceOrderActivity.class);
            finish();
        });
        AlertUtil.setAlertCenterStyle(alert2.getWindow(), alert_view2, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tv_ok) {
            if (mSamp_time.isEmpty()) {
                ToastUtils.showShort("请选择采样时间");
            } else {
                if (submitOrderSuccess) {
                    showDialog();
                } else if (submitting == null || submitting.isDisposed()) {//提交未返回时不再提交
                    submitting = reqSubmitPlaceOrder();
                    reqUserInfo();
                }
            }
        }
        if (v == tv_sample_date) {
            // sample_type is set before the picker is built because getTime reads it inside the
            // picker callback to choose between date and time formats.
            sample_type = 1;
            initDatePicker();
            pvTime.show();
        }
        if (v == tv_sample_time) {
            sample_type = 2;
            initTimePicker();
            pvTime.show();
        }
        if (v == tv_name) {
            // Tapping the patient name opens the patient detail screen with the same Patient
            // object.
            Bundle bundle = new Bundle();
            bundle.putSerializable("patient", patient);
            startActivity(PatientDetailActivity.class, bundle);
        }
    }

    /**
     * Returns true only when the sampling date equals the appointment date. Both strings must
     * split on '-' into exactly three parts that match as text, so a value zero-padded on one side
     * does not match an unpadded one. An empty appointment or sampling date gives false.
     */
    private boolean checkTime() {
        if (StringUtils.isEmpty(mYYTime)) {
            return false;
        }
        if (StringUtils.isEmpty(mSamp_date)) {
            return false;
        }
        String[] time1 = mYYTime.trim().split("-");
        String[] time2 = mSamp_date.trim().split("-");

        if (time1.length != time2.length || time2.length != 3) {
            return false;
        }

        return time1[0].equals(time2[0]) && time1[1].equals(time2[1]) && time1[2].equals(time2[2]);
    }

    private void initTimePicker() {
        // Example: with the sampling date on the appointment day, picking 15:30:00 gives hour 15,
        // so the time becomes finalTime 12:00:00. Picking 12:45:00 has hour 12 and is kept, and so
        // is any time on another day.
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            mSamp_time = getTime(date);
            if (checkTime()&&date.getHours() > 12) {//采样日期即预约当天且选在12点后时，改用finalTime
                mSamp_time = finalTime;
            }
            tv_sample_time.setText(mSamp_time);
        }).setTimeSelectChangeListener(date -> {

        })
                .setType(new boolean[]{false, false, false, true, true, true})
                .isDialog(true)
                .addOnCancelClickListener(view -> {

                })
                .setTimeSelectChangeListener(date -> {

                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setTitleText("选择时间")
                .build();

        // The picker's own dialog is restyled so its content spans the full width at the bottom of
        // the screen, with a slide animation and a light dim.
        Dialog mDialog = pvTime.getDialog();

        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * Dates run from today to the end of mTime's day. If mTime cannot be parsed, date1 keeps the
     * current moment, so the range shrinks to today.
     */
    private void initDatePicker() {
        Calendar startDate = Calendar.getInstance();
        Date date1 = new Date();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Appending 23:59:59 makes the last allowed day fully selectable as an upper bound.
            date1 = simpleDateFormat.parse(mTime + " 23:59:59");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(date1);
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            // Choosing the appointment day itself replaces any earlier chosen time with finalTime.
            // Other dates leave the time as it was.
            mSamp_date = getTime(date);
            tv_sample_date.setText(mSamp_date);
            if (checkTime()) {
                mSamp_time = finalTime;
                tv_sample_time.setText(mSamp_time);
            }
        }).setTimeSelectChangeListener(date -> {

        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(view -> {

                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setTitleText("选择日期")
                .setRangDate(startDate, endDate)
                .build();

        Dialog mDialog = pvTime.getDialog();

        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }

    }

    /**
     * sample_type 1 yields yyyy-MM-dd for mSamp_date, and any other value yields HH:mm:ss for
     * mSamp_time. The two are joined with a space at submit time.
     */
    private String getTime(Date date) {//按选择类型格式化日期或时间
        if (sample_type == 1) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(date);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            return format.format(date);
        }
    }

    /**
     * Fills the patient fields and defaults, wires the sample list's scan action, hides the item
     * card when no single items were chosen, then starts pricing.
     */
    private void setViewInfo() {
        //sex 1女 其他男
        if (patient != null) {
            tv_name.setText(patient.getName());
            tv_age.setText(String.valueOf(patient.getAge()));
            tv_sex.setText(TextUtils.equals("1", patient.getSex()) ? "女" : "男");
            tv_phone.setText(patient.getPhone());
            // The patient id is sent as mSid with the order.
            mSid = patient.getId();
        }
        // checkTime compares mSamp_date part by part with mYYTime, which comes from orderTime. The
        // sampling date defaults to mTime.
        tv_time.setText(mYYTime = orderTime);
        tv_sample_date.setText(mSamp_date = mTime);
        // The sampling time starts empty, so the confirm button insists that one be picked.
        tv_sample_time.setText(mSamp_time = "");
        //设置检验项目列表
        itemAdapter = new ProjectItemListAdapter(this);
        LinearLayoutManager sampleManager = new LinearLayoutManager(this);
        sampleAndConsumeAdapter = new SampleAndConsumeListAdapter(this, -2);

        sampleAndConsumeAdapter.setOnItemVClickListener(new OnItemVClickListener() {
            @Override
            public void viewClick(int pos) {

            }

            @Override
            public void viewClick(int pos, int type) {
                // A view click of type -4 from the sample list asks for camera and storage
                // permission and then opens the barcode scanner.
                if (type == -4) {
                    PermissionUtil.handleMultiPermission(ConfirmPlaceOrderInfoActivity.this, "拍照", new PermissionUtil.PermissionListener() {
                        @Override
                        public void onPermissionOk(boolean isOk) {
                            Intent intent = new Intent(ConfirmPlaceOrderInfoActivity.this, CaptureActivity.class);
                            ZxingConfig config = new ZxingConfig();
                            config.setPlayBeep(true);//是否播放扫描声音
                            config.setShake(true);//是否震动
                            config.setDecodeBarCode(true);//是否扫描条形码
                            config.setReactColor(R.color.colorAccent);//设置扫描框四个角的颜色
                            config.setFrameLineColor(R.color.colorAccent);//设置扫描框边框颜色
                            config.setScanLineColor(R.color.colorAccent);//设置扫描线的颜色
                            config.setFullScreenScan(false);//是否全屏扫描
                            intent.putExtra("zxingConfig", config);
                            // The row position is used as the request code, so onActivityResult
                            // can write the scanned code back to that row.
                            startActivityForResult(intent, pos);
                        }

                        @Override
                        public void onOpenPermissionPage(boolean isOpen) {

                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

                }
            }
        });

        rcv_sample_consemu.setLayoutManager(sampleManager);
        rcv_sample_consemu.setAdapter(sampleAndConsumeAdapter);

        // The single-item card is hidden when no single items were chosen. Sets are shown through
        // their own cards instead.
        if (itemList.size() <= 0) {
            cv_item.setVisibility(View.GONE);
        } else {
            cv_item.setVisibility(View.VISIBLE);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            rcv_item.setLayoutManager(manager);
            rcv_item.setAdapter(itemAdapter);
        }
        // Pricing starts only after the adapters exist, because it fills itemAdapter first.
        setSelectedItemListAndPrice();
    }

    @SuppressLint("CheckResult")
    private void setSelectedItemListAndPrice() {
        itemAdapter.setDataList(itemList);
        mMoney = getItemSetTotalPrice();
        tv_test_price.setText("¥" + mMoney);
        tv_item_total.setText("¥" + mMoney);
        tv_price.setText("总价：¥" + mMoney);
        APIRetrofit.getDefault()
                .getProportion(Global.HEADER)
                .compose(RxUtil.subIoObMain())
                .subscribe(res -> {
                    if (res.isSuccess()) {
                        totalMoney = new BigDecimal(mMoney);
                        // Only the first entry of the proportion list is used. Its value is read
                        // out of ten, so 10 means no discount and 8.5 means paying 85%.
                        BigDecimal discountRate = new BigDecimal(res.getData().get(0).getProportion());
                        vDiscountTitle.setText(String.format("折扣优惠(%1$s折):", discountRate.toString()));
                        // Dividing by 10 always gives a terminating decimal, so this exact
                        // BigDecimal division cannot throw.
                        discount = totalMoney.subtract(totalMoney.multiply(discountRate).divide(new BigDecimal(10)));
                        handler.sendMessage(new Message());
                        APIRetrofit.getDefault()
                                .getSettings(Global.HEADER)
                                .compose(RxUtil.subIoObMain())
                                .subscribe(result -> {
                                    if (result.isSuccess()) {
                                        SettingsData settings = result.getData().get(0);
                                        vFreePostHint.setText(String.format("检验费>=%1$s免邮", settings.getFree()));
                                        // The threshold is compared with the undiscounted test
                                        // total. An order at or above it ships free even when the
                                        // discount takes the payable amount below it.
                                        if (totalMoney.compareTo(new BigDecimal(settings.getFree())) < 0) {
                                            yunF = new BigDecimal(settings.getFreight());
                                            handler.sendMessage(new Message());
                                            // Coupons are fetched only when postage is charged,
                                            // since they only reduce postage.
                                            getPostCoupon();
                                        } else {
                                            yunF = new BigDecimal("0");
                                            handler.sendMessage(new Message());
                                        }
                                    } else {
                                        ToastUtils.showShort(result.getMsg());
                                    }
                                }, throwable -> throwable.printStackTrace());
                    } else {
                        ToastUtils.showShort(res.getMsg());
                    }
                }, throwable -> throwable.printStackTrace());
    }

    /**
     * Loads the postage coupons for mTime and pre-selects the first coupon whose type is 0,
     * setting yunFree to its price and dis_id to its id. Every outcome except a thrown error posts
     * to handler, so the displayed totals refresh.
     */
    private void getPostCoupon() {
        APIRetrofit.getDefault()
                .getPostCoupon(Global.HEADER, mTime)
                .compose(RxUtil.subIoObMain())
                .subscribe(postCouponRes -> {
                    if (postCouponRes.isSuccess()) {
                        // couponList is kept even when empty, so the coupon field's click handler
                        // can tell the user that none are available.
                        couponList = postCouponRes.getData();
                        if (couponList != null && couponList.size() > 0) {
                            PostCouponData coupon = null;
                            for (PostCouponData c : couponList) {
                                //检查免邮券
                                if (c.getType() == 0) {
                                    coupon = c;
                                    break;
                                }
                            }
                            if (coupon != null) {
                                yunFree = coupon.getPrice();
                                coupon.setCheck(true);
                                dis_id = String.valueOf(coupon.getId());
                                handler.sendMessage(new Message());
                                return;
                            }
                        }
                    } else {
                        ToastUtils.showShort(postCouponRes.getMsg());
                    }
                    handler.sendMessage(new Message());
                }, throwable -> throwable.printStackTrace());
    }

    /**
     * Lists couponList in the shared alert2 dialog. CouponAdapter changes the check flags on these
     * same list objects, so the selection persists if the picker is reopened.
     */
    public void showCoupon() {
        alert2.show();
        View alert_view2 = View.inflate(this, R.layout.dialog_yhq, null);
        RecyclerView rv = alert_view2.findViewById(R.id.rv);
        FrameLayout iv_close = alert_view2.findViewById(R.id.iv_close);
        CouponAdapter couponAdapter = new CouponAdapter(couponList);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(couponAdapter);
        iv_close.setOnClickListener(v -> {
            alert2.dismiss();
        });
        AlertUtil.setAlertBottomInStyle(alert2.getWindow(), alert_view2, this);
    }

    /**
     * Each price string goes through Double.parseDouble before being added as a BigDecimal, and
     * the sum is returned as a double's text. Empty lists give "0.0", and prices "12.5" and "30"
     * give "42.5". A null or non-numeric price throws from parseDouble.
     */
    private String getItemSetTotalPrice() {
        BigDecimal total = new BigDecimal(0);
        if (itemList.size() <= 0 && setList.size() <= 0) {
            return total.doubleValue() + "";
        } else {
            for (int i = 0; i < itemList.size(); i++) {
                double temp = Double.parseDouble(itemList.get(i).getPrice());
                total = total.add(new BigDecimal(temp));
            }
            for (int i = 0; i < setList.size(); i++) {
                double temp = Double.parseDouble(setList.get(i).getPrice());
                total = total.add(new BigDecimal(temp));
            }
        }
        return total.doubleValue() + "";
    }

    private void genSubIdData() {
        if (itemList.size() >= 1) {
            StringBuffer subIdJsonArr = new StringBuffer();
            subIdJsonArr.append("{");
            for (int i = 0; i < itemList.size(); ++i) {
                if (i < itemList.size() - 1) {
                    subIdJsonArr.append(itemList.get(i).getSub_id() + ",");
                } else {
                    subIdJsonArr.append(itemList.get(i).getSub_id());
                }
            }
            for (int i = 0; i < itemInSetList.size(); ++i) {
                if (i < itemInSetList.size() - 1) {
                    subIdJsonArr.append(itemInSetList.get(i).getSub_id() + ",");
                } else {
                    subIdJsonArr.append(itemInSetList.get(i).getSub_id());
                }
            }
            subIdJsonArr.append("}");
        }
    }

    /**
     * Fetches one set's items, hands them to card i and adds them to itemInSetList. Responses may
     * arrive in any order, which is why the card is found by index and why the counter, not the
     * last index, decides when to request samples.
     */
    private Disposable reqItemInSetList(String id, final int i) {
        return APIRetrofit.getDefault().reqItemInSetList(id)
                .compose(RxUtil.subIoObMain())
                .subscribe(listResult -> {
                    // Each response hides the spinner, whether it succeeds or not.
                    hideProgress();
                    if (listResult.isSuccess()) {
                        List<ItemSet> newData = listResult.getData();
                        mSetCards.get(i).setSetItem(newData);
                        itemInSetList.addAll(newData);
                        if (++setsAnswered == setList.size()) {//每个套餐的项目都到齐后再查样本
                            reqSampleAndConsumeList();
                        }
                    }
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
    }

    /**
     * Flattens the screen state into form parameters and posts the order. The returned Disposable
     * lets onClick tell whether a submit is still pending.
     */
    private Disposable reqSubmitPlaceOrder() {
        // Set ids and item ids are each joined with commas in list order, so ids 12 and 15 give
        // "12,15". An empty list gives an empty string.
        mCombo = "";
        for (int i = 0; i < setList.size(); i++) {
            if (StringUtils.isEmpty(mCombo)) {
                mCombo = setList.get(i).getId();
            } else {
                mCombo += "," + setList.get(i).getId();
            }
        }
        mProject = "";
        for (int i = 0; i < itemList.size(); i++) {
            if (StringUtils.isEmpty(mProject)) {
                mProject = itemList.get(i).getId();
            } else {
                mProject += "," + itemList.get(i).getId();
            }
        }

        List<Map<String, String>> submenuMapList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < sampleAndConsumeList.size(); i++) {
            Map<String, String> submenuMap = new HashMap<>();
            submenuMap.put("id", sampleAndConsumeList.get(i).getId());
            submenuMap.put("sampling", sampleAndConsumeList.get(i).getSampling());
            submenuMap.put("capacity", sampleAndConsumeList.get(i).getCapacity());
            submenuMap.put("count", sampleAndConsumeList.get(i).getCount());
            submenuMap.put("sample", sampleAndConsumeList.get(i).getSample());
            submenuMap.put("picture", sampleAndConsumeList.get(i).getPicture());
            submenuMap.put("supplies", sampleAndConsumeList.get(i).getSupplies());
            submenuMap.put("type", sampleAndConsumeList.get(i).getType());
            // A row without a scanned barcode sends an empty test_code rather than null.
            submenuMap.put("test_code", StringUtils.isEmpty(sampleAndConsumeList.get(i).getTest_code()) ? "" : sampleAndConsumeList.get(i).getTest_code());
            submenuMapList.add(submenuMap);
        }

        // mSubmenu carries the sample rows as one JSON string built by ReqUtil.getJsonStr.
        mSubmenu = ReqUtil.getJsonStr(submenuMapList);
        Gson gson = new Gson();
        Map<String, String> combo = new HashMap<>();
        if (!isDataEmpty(setList)) {
            for (int i = 0; i < setList.size(); i++) {
                combo.put("combo[" + i + "]", gson.toJson(setList.get(i)));
            }
        }
        Map<String, String> project = new HashMap<>();
        if (!isDataEmpty(itemList)) {
            for (int i = 0; i < itemList.size(); i++) {
                project.put("project[" + i + "]", gson.toJson(itemList.get(i)));
            }
        }
        Map<String, String> submenu = new HashMap<>();
        if (!isDataEmpty(sampleAndConsumeList)) {
            for (int i = 0; i < sampleAndConsumeList.size(); i++) {
                submenu.put("submenu[" + i + "]", gson.toJson(sampleAndConsumeList.get(i)));
            }
        }
        // Diagnosis and remark are taken only when they are non-blank after trimming. Otherwise
        // the previous values, initially empty, are sent.
        if (!TextUtils.isEmpty(et_clinic_diag.getText().toString().trim())) {
            mDiagnose = et_clinic_diag.getText().toString().trim();
        }
        if (!TextUtils.isEmpty(et_remark.getText().toString().trim())) {
            mRemark = et_remark.getText().toString().trim();
        }
        // The chosen date and time are joined with a space, giving yyyy-MM-dd HH:mm:ss.
        final String sampleDateTime = mSamp_date + " " + mSamp_time;

        // Any loading spinner is replaced by a "submitting" spinner, which the request's callbacks
        // hide again.
        hideProgress();
        showProgressWithText(true, "提交中");
        return APIRetrofit.getDefault()
                .reqSubmitPlaceOrder(Global.HEADER, mCombo, mProject, mSubmenu, mCount,
                        mSid, sampleDateTime, mMoney, mPrice, mTime, mFreight, mRemark, mDiagnose, mDiscount, dis_id)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult -> {
                    hideProgress();
                    if (baseResult.isSuccess()) {
                        // The order info is kept before the pay dialog opens, because every pay
                        // request reads its order number.
                        orderSuccessInfo = baseResult.getData();
                        submitOrderSuccess = true;
                        showDialog();
                    } else {
                        ToastUtils.showShort(baseResult.getMsg());
                    }
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                    ToastUtils.showShort("订单提交失败");
                });
    }

    /**
     * Builds indexed subId[i] parameters and loads the required samples and consumables. Set items
     * that have a sub id come first, followed by every single item. Example: two set items with
     * sub ids and one single item give subId[0] and subId[1] for the set items and subId[2] for
     * the item.
     */
    private Disposable reqSampleAndConsumeList() {
        Map<String, String> submenu = new HashMap<>();
        List<ItemSet> tmpItemList = new ArrayList<>();
        if (setList.size() > 0) {
            if (itemInSetList.size() > 0) {
                for (ItemSet set : itemInSetList) {
                    // Set items without a sub id are skipped, but single items are added as they
                    // are.
                    if (set.getSub_id() != null) {
                        tmpItemList.add(set);
                    }
                }
            }
        }
        if (itemList.size() > 0) {
            tmpItemList.addAll(itemList);
        }
        for (int i = 0; i < tmpItemList.size(); i++) {
            submenu.put("subId[" + i + "]", tmpItemList.get(i).getSub_id());
        }
        return APIRetrofit.getDefault().reqSampleAndConsumeList(submenu)
                .compose(RxUtil.subIoObMain())
                .subscribe(listResult -> {
                    hideProgress();
                    if (!listResult.isSuccess()) {
                        ToastUtils.showShort(listResult.getMsg());
                        return;
                    }
                    sampleAndConsumeList = listResult.getData();
                    sampleAndConsumeAdapter.setDataList(sampleAndConsumeList);
                    // The row count is sent as mCount with the order.
                    mCount = sampleAndConsumeList.size() + "";
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
    }

    /**
     * Builds a fresh pay-type view each time it opens. The radio buttons sit in separate rows, so
     * each row and each button clears the other three by hand to keep at most one checked.
     */
    public void showDialog() {
        alert.show();
        View alert_view = View.inflate(this, R.layout.dialog_pay_type, null);
        RadioButton cb_ali = alert_view.findViewById(R.id.cb_ali);
        RadioButton cb_wx = alert_view.findViewById(R.id.cb_wx);
        RadioButton cb_union = alert_view.findViewById(R.id.cb_union);
        RadioButton cb_balance = alert_view.findViewById(R.id.cb_balance);

        TextView tv_balance0 = alert_view.findViewById(R.id.tv_balance0);
        RelativeLayout rl_ali = alert_view.findViewById(R.id.rl_ali);
        RelativeLayout rl_wechat = alert_view.findViewById(R.id.rl_wechat);
        RelativeLayout rl_union_pay = alert_view.findViewById(R.id.rl_union_pay);
        RelativeLayout rl_balance = alert_view.findViewById(R.id.rl_balance);

        // The balance label reads Global.ORG_BALANCE, which reqUserInfo refreshes on resume and on
        // submit.
        tv_balance0.setText("余额支付 (¥" + Global.ORG_BALANCE + ")");
        rl_ali.setOnClickListener(view -> {
            cb_ali.setChecked(true);
            cb_wx.setChecked(false);
            cb_union.setChecked(false);
            cb_balance.setChecked(false);
        });
        cb_ali.setOnClickListener(view -> {
            cb_ali.setChecked(true);
            cb_wx.setChecked(false);
            cb_union.setChecked(false);
            cb_balance.setChecked(false);
        });
        rl_wechat.setOnClickListener(view -> {
            cb_ali.setChecked(false);
            cb_wx.setChecked(true);
            cb_union.setChecked(false);
            cb_balance.setChecked(false);
        });
        cb_wx.setOnClickListener(view -> {
            cb_ali.setChecked(false);
            cb_wx.setChecked(true);
            cb_union.setChecked(false);
            cb_balance.setChecked(false);
        });
        rl_union_pay.setOnClickListener(view -> {
            cb_ali.setChecked(false);
            cb_wx.setChecked(false);
            cb_union.setChecked(true);
            cb_balance.setChecked(false);
        });
        cb_union.setOnClickListener(view -> {
            cb_ali.setChecked(false);
            cb_wx.setChecked(false);
            cb_union.setChecked(true);
            cb_balance.setChecked(false);
        });
        rl_balance.setOnClickListener(view -> {
            cb_ali.setChecked(false);
            cb_wx.setChecked(false);
            cb_union.setChecked(false);
            cb_balance.setChecked(true);
        });
        cb_balance.setOnClickListener(view -> {
            cb_ali.setChecked(false);
            cb_wx.setChecked(false);
            cb_union.setChecked(false);
            cb_balance.setChecked(true);
        });
        // The OK button is handled by ConfirmPlaceOrderInfoPayClickListener, which receives the
        // four buttons so the choice can be read at click time.
        alert_view.findViewById(R.id.tv_ok).setOnClickListener(new ConfirmPlaceOrderInfoPayClickListener(this, cb_ali, cb_wx, cb_union, cb_balance));
        AlertUtil.setAlertBottomInStyle(alert.getWindow(), alert_view, this);
    }

    /**
     * The pay dialog's OK button, reached through ConfirmPlaceOrderInfoPayClickListener.
     */
    void onPayDialogOk(RadioButton cb_ali, RadioButton cb_wx, RadioButton cb_union, RadioButton cb_balance, View v) {
            // Maps the checked button to payType, using the codes noted on that field, and starts
            // the matching request. With nothing checked, payType keeps its previous value, no
            // request starts, and the dialog still closes.
            if (cb_ali.isChecked()) {
                payType = "2";
            } else if (cb_wx.isChecked()) {
                payType = "1";
            } else if (cb_union.isChecked()) {
                payType = "3";
            } else if (cb_balance.isChecked()) {
                payType = "4";
            }
            if (cb_ali.isChecked()) {
                // Any spinner is hidden and a new one shown while the pay request runs. The
                // request's callbacks hide it again.
                hideProgress();
                reqAliPayInfo();
                showProgress();
            } else if (cb_wx.isChecked()) {
                hideProgress();
                reqWxPayInfo();
                showProgress();
            } else if (cb_union.isChecked()) {
                hideProgress();
                Logg.e("==银联支付--==");
                reqUPayPayInfo();
                showProgress();
            } else if (cb_balance.isChecked()) {
                hideProgress();
                Logg.e("==余额支付==");
                reqBalancePayInfo();
                showProgress();
            }
            // dismiss, unlike cancel, does not trigger the cancel listener, so choosing a method
            // does not open the leave prompt.
            alert.dismiss();
    }

    /**
     * Pays from the account balance. Success goes straight to paySuc; a refused payment shows the
     * server message.
     */
    private Disposable reqBalancePayInfo() {
        if (orderSuccessInfo == null) {
            ToastUtils.showShort("下单错误,请重试");
            return null;
        }
        return APIRetrofit.getDefault()
                .reqPlaceOrderPayBalance(Global.HEADER, orderSuccessInfo.getOrder_num(), payType)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult -> {
                    hideProgress();
                    if (baseResult.isSuccess()) {
                        paySuc();
                    } else {
                        ToastUtils.showShort(baseResult.getMsg());
                    }
                    Logg.e("pay_data_balance = " + baseResult.getData());
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
    }

    /**
     * Gets a UnionPay transaction number for the order and starts the UnionPay payment with it.
     * The outcome comes back through onActivityResult.
     */
    private Disposable reqUPayPayInfo() {
        if (orderSuccessInfo == null) {
            ToastUtils.showShort("下单错误,请重试");
            return null;
        }
        return APIRetrofit.getDefault()
                .reqPlaceOrderPayUpay(Global.HEADER, orderSuccessInfo.getOrder_num(), payType)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult -> {
                    hideProgress();
                    if (baseResult.isSuccess()) {
                        Logg.e("==银联支付--uPay=" + "=" + baseResult.getData().getTn());
                        uPay(baseResult.getData().getTn());
                    } else {
                        ToastUtils.showShort(baseResult.getMsg());
                    }
                    Logg.i("pay_data_upay = " + baseResult.getData());
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
    }

    /**
     * Gets signed WeChat payment parameters for the order and passes them to wxPay. A network
     * error shows a toast saying the WeChat pay info could not be fetched.
     */
    private Disposable reqWxPayInfo() {
        if (orderSuccessInfo == null) {
            ToastUtils.showShort("下单错误,请重试");
            return null;
        }
        return APIRetrofit.getDefault()
                .reqPlaceOrderPayWx(Global.HEADER, orderSuccessInfo.getOrder_num(), payType)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult -> {
                    hideProgress();
                    if (baseResult.isSuccess()) {
                        wxPay(baseResult);
                    } else {
                        ToastUtils.showShort(baseResult.getMsg());
                    }
                    Logg.i("pay_data_wx = " + baseResult.getData());
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                    ToastUtils.showShort("获取微信支付信息错误");
                });
    }

    /**
     * Unlike the other pay requests, a missing order or a refused request here reopens the pay
     * dialog so the user can choose again.
     */
    private Disposable reqAliPayInfo() {
        if (orderSuccessInfo == null) {
            ToastUtils.showShort("下单错误,请重试");
            showDialog();
            return null;
        }
        return APIRetrofit.getDefault()
                .reqPlaceOrderPayAli(Global.HEADER, orderSuccessInfo.getOrder_num(), payType)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult -> {
                    hideProgress();
                    if (baseResult.isSuccess()) {
                        String orderInfo = baseResult.getData();
                        aliPay(orderInfo);
                    } else {
                        ToastUtils.showShort(baseResult.getMsg());
                        showDialog();
                    }
                    Logg.i("pay_data_ali = " + baseResult.getData());
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
    }

    /**
     * Starts the UnionPay SDK payment for transaction number tn. Its result arrives in
     * onActivityResult under the "pay_result" extra.
     */
    private void uPay(String tn) {
        Logg.e("==银联支付--订单号==" + tn);
        UPPayAssistEx.startPay(this, null, null, tn, "00");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (sampleAndConsumeAdapter != null) {
            // Request codes below the row count are treated as a scan for that row.
            if (requestCode < sampleAndConsumeAdapter.getItemCount()) {
                if (resultCode == RESULT_OK) {
                    Log.e("tagtag", "扫描结果为--------：" + data.toString());
                    String content = data.getStringExtra("codedContent");
                    if (!StringUtils.isEmpty(content)) {
                        Log.e("tagtag", "扫描结果为：" + content);
                        // The server validates the scanned code before it is stored. Status 0
                        // writes it into the row's test_code and redraws that row; 1 and 2 show
                        // the already-exists and wrong-length messages.
                        APIRetrofit.getDefault().isCode(Global.HEADER, content)
                                .compose(RxUtil.subIoObMain())
                                .subscribe(baseResult -> {
                                    hideProgress();
                                    if (baseResult.isSuccess()) {
                                        if (baseResult.getData().getStatus() == 0) {
                                            sampleAndConsumeAdapter.getDataList().get(requestCode).setTest_code(content);
                                            sampleAndConsumeAdapter.notifyItemChanged(requestCode);
                                        } else if (baseResult.getData().getStatus() == 1) {
                                            ToastUtils.showShort("该条形码已存在！");
                                        } else if (baseResult.getData().getStatus() == 2) {
                                            ToastUtils.showShort("该条形码位数不正确！");
                                        }
                                    } else {
                                        ToastUtils.showShort(baseResult.getMsg());
                                    }
                                }, throwable -> {
                                    hideProgress();
                                    throwable.printStackTrace();
                                });
                    }
                }
            }
        }
        // pay_result is compared case-insensitively. success finishes through paySuc, fail and
        // cancel reopen the pay dialog, and any other value is ignored.
        String payResultStatus = data.getExtras().getString("pay_result");
        if (!StringUtils.isEmpty(payResultStatus)) {
            if (payResultStatus.equalsIgnoreCase("success")) {
                paySuc();
            } else if (payResultStatus.equalsIgnoreCase("fail")) {
                ToastUtils.showShort("银联支付失败");
                showDialog();
            } else if (payResultStatus.equalsIgnoreCase("cancel")) {
                ToastUtils.showShort("您取消了银联支付");
                showDialog();
            }
        }
    }


    /**
     * Copies the server's signed parameters into a PayReq and sends it through msgApi.
     * "Sign=WXPay" is the package value the WeChat SDK expects for app payments. The result is not
     * read here; cancelPay reopens the pay dialog when a "cancelPay" RefreshEvent is posted.
     */
    private void wxPay(BaseResult2<WxPayInfo> baseResult) {
        WxPayInfo wxPayInfo = baseResult.getData();
        PayReq request = new PayReq();
        request.appId = wxPayInfo.getAppid();
        request.partnerId = wxPayInfo.getPartnerid();
        request.prepayId = wxPayInfo.getPrepayid();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = wxPayInfo.getNoncestr();
        request.timeStamp = wxPayInfo.getTimestamp();
        request.sign = wxPayInfo.getSign();
        msgApi.sendReq(request);
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and posts its
     * result map to mHandler for handling on the main thread.
     */
    private void aliPay(String orderInfo) {
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(ConfirmPlaceOrderInfoActivity.this);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Message code that marks Alipay results for mHandler.
     */
    private static final int SDK_PAY_FLAG = 20100851;
    /**
     * Created on the main thread while the activity is constructed, so the Alipay result is
     * handled where UI calls are allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Result status "9000" is treated as paid and "6001" as cancelled. The cancel
                    // case and any other status both reopen the pay dialog.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShort("支付成功");
                        paySuc();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtils.showShort("取消支付");
                        showDialog();
                    } else {
                        ToastUtils.showShort("支付失败");
                        showDialog();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Opens the success screen with "from" set to "ConfirmPlaceOrderInfo" and finishes this
     * screen. Balance, UnionPay and Alipay success all end here.
     */
    private void paySuc() {
        Intent intent = new Intent(this, PaySuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "ConfirmPlaceOrderInfo");
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reqUserInfo();
    }

    /**
     * Stores the money of the first returned Doctor in Global.ORG_BALANCE, which the pay dialog
     * shows. An empty list leaves the stored balance unchanged.
     */
    private Disposable reqUserInfo() {
        return APIRetrofit.getDefault().getUserInfo(Global.HEADER, "1")
                .compose(RxUtil.subIoObMain())
                .subscribe(result2 -> {
                    hideProgress();
                    if (result2.isSuccess()) {
                        List<Doctor> doctorList = result2.getData();
                        if (!isDataEmpty(doctorList)) {
                            Doctor doctor = doctorList.get(0);
                            Global.ORG_BALANCE = doctor.getMoney();
                        }
                    }
                    Logg.i("reqUserInfo.result2.getMsg()" + result2.getMsg());
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
    }

    /**
     * Renders couponList with face value, validity range and a checked or unchecked radio image.
     * Tapping a row toggles that coupon and clears all others, so at most one coupon is applied.
     */
    private class CouponAdapter extends BaseQuickAdapter<PostCouponData, BaseViewHolder> {
        public CouponAdapter(List<PostCouponData> orders) {
            super(R.layout.item_yhq, orders);
        }

        @Override
        protected void convert(BaseViewHolder helper, PostCouponData o) {
            ConstraintLayout rl_item = helper.itemView.findViewById(R.id.rl_item);
            TextView tv1 = helper.itemView.findViewById(R.id.tv1);
            TextView tv2 = helper.itemView.findViewById(R.id.tv2);
            AppCompatImageView iv1 = helper.itemView.findViewById(R.id.iv1);
            tv1.setText("面值" + o.getPrice() + "元");
            tv2.setText(o.getEfficient_time() + "-" + o.getLose_time());
            Glide.with(ConfirmPlaceOrderInfoActivity.this).load(o.isCheck() ? R.mipmap.radio_white_s : R.mipmap.radio_white_n).into(iv1);
            rl_item.setOnClickListener(v -> {
                // Starting from no coupon means tapping the already-checked coupon ends with
                // yunFree 0 and dis_id empty.
                yunFree = new BigDecimal("0");
                dis_id = "";
                for (PostCouponData postCouponData : couponList) {
                    if (postCouponData.getId() == o.getId()) {
                        if (postCouponData.isCheck()) {
                            yunFree = new BigDecimal("0");
                            postCouponData.setCheck(false);
                        } else {
                            yunFree = postCouponData.getPrice();
                            postCouponData.setCheck(true);
                            dis_id = String.valueOf(postCouponData.getId());
                        }
                    } else {
                        postCouponData.setCheck(false);
                    }
                }
                notifyDataSetChanged();
                // The totals are recomputed through handler after every toggle, so the coupon
                // value and payable price follow the selection.
                handler.sendMessage(new Message());
            });
        }
    }

    /**
     * Recomputes the payable total from the shared amounts whenever a pricing step posts an empty
     * message. Example: total 80, discount 12, postage 10 and coupon 10 give 80 − 12 + 10 − 10 =
     * 68. The same values are copied into the submit parameters.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            real_totalMoney = totalMoney.subtract(discount).add(yunF).subtract(yunFree);
            vDiscount.setText("-￥" + BaseUtil.round(discount, 2));
            // mDiscount keeps the unrounded discount text, while mFreight and mPrice take the
            // two-place values from BaseUtil.round.
            mDiscount = discount.toString();
            vPostFee.setText("￥" + BaseUtil.round(yunF, 2));
            mFreight = BaseUtil.round(yunF, 2);
            mPrice = BaseUtil.round(real_totalMoney, 2);
            tv_item_total.setText("¥" + BaseUtil.round(real_totalMoney, 2));
            tv_price.setText("总价：¥" + BaseUtil.round(real_totalMoney, 2));
            vPostCoupon.setText("￥" + BaseUtil.round(yunFree, 2));
        }
    };

    /**
     * Runs on the main thread for each RefreshEvent; only the "cancelPay" action reopens the pay
     * dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelPay(RefreshEvent e) {
        if (e.getAction().equals("cancelPay")) {
            showDialog();
        }
    }

    /**
     * Shared by both pickers and rebuilt on each open, so it holds the most recently built picker.
     */
    private TimePickerView pvTime;
    /**
     * 1 while picking the sampling date, 2 while picking the sampling time; getTime uses it to
     * choose the format.
     */
    private int sample_type = 1;
    private TextView tv_time;
    private CardView cv_item;
    /**
     * Appointment date compared by checkTime; setViewInfo fills it from orderTime.
     */
    String mYYTime = "";
    /**
     * Sampling time forced on the appointment day, both when that date is picked and when a time
     * with hour above 12 is picked on it.
     */
    String finalTime="12:00:00";
    /**
     * totalMoney is the undiscounted test total, discount the amount taken off, yunF the postage,
     * yunFree the applied coupon value, and real_totalMoney the payable result computed by
     * handler.
     */
    BigDecimal real_totalMoney, totalMoney, yunF, discount,yunFree;
    /**
     * Null until getPostCoupon gets a successful response.
     */
    List<PostCouponData> couponList;
    String payType = "2";//1 微信   2 支付宝   3 银联     4 余额
    /**
     * Id of the applied postage coupon. It is null until a type-0 coupon is pre-selected or the
     * user picks one, and empty after a deselect; it is sent as-is with the order.
     */
    String dis_id;
    IWXAPI msgApi;

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further RefreshEvents from reaching this
        // finished screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
