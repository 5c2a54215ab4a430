/*
 * Lets the user edit an existing order: the order id arrives as an intent extra, the order is
 * fetched and shown, and the sample date, sample time, diagnosis, remark and per-row barcodes can
 * be changed and sent back. onCreate binds the views, builds the sample list adapter in
 * setViewInfo, then calls reqOrderDetail, whose response fills everything through setData2View.
 * The date and time pickers share one pvTime field and the sample_type flag, and getTime reads
 * that flag to choose the output format. A barcode scan is started with the row position as its
 * request code, so onActivityResult can check the scanned code with the server and store it on
 * that row. reqSubmitPlaceOrder gathers the fields into one edit request and leaves the screen
 * once the server answers.
 */
package com.daltano.pe.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.StringUtils;
import com.daltano.pe.R;
import com.daltano.pe.adapter.OnItemVClickListener;
import com.daltano.pe.adapter.SampleAndConsumeListAdapter;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.Doctor;
import com.daltano.pe.dao.bean.OrderDetail;
import com.daltano.pe.dao.bean.SampleAndConsume;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.Logg;
import com.daltano.pe.support.util.PermissionUtil;
import com.daltano.pe.support.util.ReqUtil;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderEditActivity extends Base2Activity {
    private TextView tv_name, tv_age, tv_sex, tv_phone, tv_time;
    private RecyclerView rcv_sample_consemu;//标本采集信息列表  和   耗材信息列表
    private TextView tv_sample_time, tv_sample_date;//标本采样时间
    private TextView tv_ok;//提交
    private AppCompatEditText et_clinic_diag;//临床诊断
    private AppCompatEditText et_remark;//备注


    /**
     * Order returned by reqOrderDetail; it stays null until a successful response with data
     * arrives, and only setData2View reads it.
     */
    private OrderDetail detail;

    private SampleAndConsumeListAdapter sampleAndConsumeAdapter;

    /**
     * Replaced by the order's sub-data in setData2View, and read row by row on submit, while
     * barcode scans write through the adapter's list; the two must hold the same item objects for
     * a scanned code to be sent.
     */
    private List<SampleAndConsume> sampleAndConsumeList = new ArrayList<>();


    /**
     * JSON array text of {pid, test_code} maps, rebuilt on every submit.
     */
    String mSubmenu = "";//套餐子选

    //标本采样日期和时间
    String mSamp_date = "";
    String mSamp_time = "";
    /**
     * setViewInfo copies this into the sample date before the order loads; setData2View then
     * overwrites it only when the stored sample time has a date part and a time part.
     */
    String mTime = "";//预约时间

    /**
     * mRemark and mDiagnose are overwritten on submit only when the trimmed field text is
     * non-blank, so a blank field sends the previous value.
     */
    String mRemark = "";//备注
    String mDiagnose = "";//临床诊断

    /**
     * Latest sample time allowed when the sample date is the same as the appointment date; both
     * pickers write it into mSamp_time.
     */
    String finalTime = "12:00:00";

    private AlertDialog alert;

    /**
     * One picker instance, rebuilt on every tap by initDatePicker or initTimePicker; the one built
     * last is the one shown.
     */
    private TimePickerView pvTime;

    /**
     * getTime reads this when a picker reports a selection, so it must be set before the matching
     * picker is built and shown.
     */
    private int sample_type = 1; // 1：选日期  2：选时间


    /**
     * Appointment time from the loaded order; checkDay and initDatePicker parse it with the
     * pattern yyyy-MM-dd, and checkTime splits it on "-".
     */
    String mYYTime = "";// 预约时间


    /**
     * Stays null when the intent has no extras, and is then passed to both the detail and the edit
     * request as null.
     */
    String orderId;


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_order_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        tv_name = findViewById(R.id.tv_name);
        tv_age = findViewById(R.id.tv_age);
        tv_sex = findViewById(R.id.tv_sex);
        tv_phone = findViewById(R.id.tv_phone);
        tv_time = findViewById(R.id.tv_time);
        rcv_sample_consemu = findViewById(R.id.rcv_sample_consemu);
        tv_sample_time = findViewById(R.id.tv_sample_time);
        tv_sample_date = findViewById(R.id.tv_sample_date);
        tv_ok = findViewById(R.id.tv_ok);
        et_clinic_diag = findViewById(R.id.et_clinic_diag);
        et_remark = findViewById(R.id.et_remark);
        setHeadTitle("修改订单信息");

        alert = new AlertDialog.Builder(this, R.style.Dialog_FS
        ).create();

        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            orderId = extras.getString("orderId");
        }

        // setViewInfo creates sampleAndConsumeAdapter, which setData2View needs when the detail
        // response from reqOrderDetail arrives.
        setListeners();
        setViewInfo();
        hideProgress();
        showProgress();
        reqOrderDetail();
    }


    @Override
    protected View getViewAddMargin() {
        return null;
    }

    private void setListeners() {
        // Hands these three views to the base class so their clicks arrive at onClick below.
        setOnClickListener(tv_ok, tv_sample_date, tv_sample_time);
        alert.setOnCancelListener(dialogInterface -> {
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tv_ok) {
            showProgress();
            reqSubmitPlaceOrder();
        } else if (v == tv_sample_date) {//标本采样日期
            sample_type = 1;
            // The date picker opens only when the appointment day is strictly after today;
            // otherwise a toast says the appointment time has been missed.
            boolean check_day = checkDay();
            //判断 是否是在有预约时间后进行开单

            if (check_day) {
                initDatePicker();
                pvTime.show();


            } else {
                ToastUtils.showShort("您当前已错过预约时间");
            }
        } else if (v == tv_sample_time) {//标本采样时间
            sample_type = 2;
            // The time picker has no such check, so a sample time can be picked at any point.
            initTimePicker();
            pvTime.show();
        }
    }

    /**
     * Requests the order on an IO thread and handles the reply on the main thread; a failed or
     * empty reply only hides the progress indicator and leaves the views as setViewInfo set them.
     */
    private Disposable reqOrderDetail() {


        return APIRetrofit.getDefault()
                .reqOrderDetail(Global.HEADER, orderId)
                .compose(RxUtil.subIoObMain())
                .subscribe(result2 -> {
                    hideProgress();
                    if (result2.isSuccess()) {
                        detail = result2.getData();
                        if (detail != null) {
                            setData2View();
                        }
                    }
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();

                });
    }


    /* 时间*/
    private void initTimePicker() {
        // The selected time is formatted as HH:mm:ss; if the sample date equals the appointment
        // day and the hour is above 12 it is replaced with 12:00:00, so 13:05:00 becomes 12:00:00
        // while 12:30:00 is kept, because its hour is 12.
        pvTime = new TimePickerBuilder(this, (date, v) -> {//选中事件回调
            mSamp_time = getTime(date);

            //判断是否与预约日期为同一天
            if (checkTime()) {
                if (date.getHours() > 12) {
                    mSamp_time = finalTime;
                }
                //同一天且超过12点则采样时间取12:00:00
            }
            tv_sample_time.setText(mSamp_time);


        })

                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                    }
                })
                .setType(new boolean[]{false, false, false, true, true, true})
                .isDialog(true)//是否开启弹窗
                .addOnCancelClickListener(view -> {
                })

                .setItemVisibleCount(7) //若设置偶数，实际值会加1（比如设置6，则最大可见条目为7）
                .setLineSpacingMultiplier(2.0f)

                .isAlphaGradient(true)
                .setTitleText("选择时间")
                .build();

        // Anchors the picker dialog to the bottom at full width, with a slide animation and a
        // light dim behind it.
        Dialog mDialog = pvTime.getDialog();

        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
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
     * Turns both dates into local day counts by adding the zone's raw offset to epoch milliseconds
     * and dividing by one day, then returns true only when the appointment day comes later;
     * tomorrow gives a difference of 1 and true, today gives 0 and false. Daylight saving is not
     * part of the raw offset, and an empty or unparseable appointment gives false.
     */
    private boolean checkDay() {

        if (StringUtils.isEmpty(mYYTime)) {
            return false;
        }

        Date date;

        try {
            // parse reads only the leading date pattern, so text after the day, such as a time,
            // still parses.
            date = new SimpleDateFormat("yyyy-MM-dd").parse(mYYTime);

            Calendar cd = Calendar.getInstance();

            int offset = cd.getTimeZone().getRawOffset();

            //获取到天数
            long today = (System.currentTimeMillis() + offset) / (3600 * 24 * 1000);

            long date1 = (date.getTime() + offset) / (3600 * 24 * 1000);

            int subtract = (int) (date1 - today);


            if (subtract > 0) {
                return true;
            } else {

                return false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;

    }

    //判断采样日期与预约日期是否为同一天
    private boolean checkTime() {

        if (StringUtils.isEmpty(mYYTime)) {
            return false;
        }

        if (StringUtils.isEmpty(mSamp_date)) {
            return false;
        }

        String[] yar_mon_day = mYYTime.trim().split("-");//预约时间

        String[] s;
        s = mSamp_date.trim().split("-");//采样时间
        if (yar_mon_day.length != s.length || s.length != 3) {
            return false;
        } else {
            if (yar_mon_day[0].equals(s[0]) && yar_mon_day[1].equals(s[1]) && yar_mon_day[2].equals(s[2])) {
                return true;
            }
        }
        return false;
    }


    /**
     * Limits the date wheel to the range from now up to 23:59:59 of the appointment day; if the
     * appointment string does not parse, the end stays at the current moment, so only today can be
     * picked.
     */
    private void initDatePicker() {
        /*日期*/

        //设置日期选择最小值
        Calendar startDate = Calendar.getInstance();


        Date parse = new Date();
        try {
            parse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mYYTime + " 23:59:59");

        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(parse);

        pvTime = new TimePickerBuilder(this, (date, v) -> {//选中事件回调

            // sample_type is 1 here, so getTime returns a yyyy-MM-dd string.
            mSamp_date = getTime(date);

            tv_sample_date.setText(mSamp_date);

            //判断是否与预约日期为同一天
            if (checkTime()) {
                // Choosing the appointment day itself replaces any earlier sample time with
                // 12:00:00; another day keeps the time already chosen.
                mSamp_time = finalTime;
                //同一天则采样时间默认取12:00:00
                tv_sample_time.setText(finalTime);
            }

        })


                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)//是否开启弹窗
                .addOnCancelClickListener(view -> {
                })
                .setItemVisibleCount(7) //若设置偶数，实际值会加1（比如设置6，则最大可见条目为7）
                .setLineSpacingMultiplier(2.0f)

                .isAlphaGradient(true)
                .setTitleText("选择日期")
                .setRangDate(startDate, endDate)
                .build();

        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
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
     * Returns yyyy-MM-dd when sample_type is 1 and HH:mm:ss for any other value, using a new
     * formatter on each call.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format;
        if (sample_type == 1) {
            format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(date);
        } else {
            format = new SimpleDateFormat("HH:mm:ss");
            return format.format(date);
        }
    }


    //改变数据显示
    private void setData2View() {

        OrderDetail.UserInfo userInfo = detail.getUserInfo();
        if (userInfo != null) {
            tv_name.setText("患者姓名：" + userInfo.getName());
            tv_age.setText("年龄：" + userInfo.getBirth());
            // Sex "0" shows male; any other value, including null, shows female.
            tv_sex.setText(TextUtils.equals("0", userInfo.getSex()) ? "性别：男" :"性别：女");
            tv_phone.setText("手机号：" + userInfo.getPhone());
        }


        OrderDetail.Order orderInfo = detail.getOrder();
        if (orderInfo != null) {

            // Saved so the pickers can compare the sample date against the appointment.
            mYYTime = orderInfo.getTime();
            tv_time.setText("预约时间：" + orderInfo.getTime());

            // null2Length0 turns a missing sample time into an empty string, so the split below
            // does not meet a null.
            String samp_time = StringUtils.null2Length0(orderInfo.getSamp_time());
            // The stored sampling time is expected as "date time" split by one space; any other
            // shape, or none yet, leaves the fields from setViewInfo untouched.
            String[] details = samp_time.split(" ");
            if(details.length ==2){
                mSamp_date = details[0];
                mSamp_time = details[1];
                tv_sample_date.setText(details[0]);
                tv_sample_time.setText(details[1]);
            }
            et_clinic_diag.setText(orderInfo.getDiagnose());
            et_remark.setText(orderInfo.getRemark());
        }

        // The server's sub-data replaces the local list and is handed to the adapter as its data.
        sampleAndConsumeList = detail.getSubData();

        sampleAndConsumeAdapter.setDataList(sampleAndConsumeList);

    }

    //初始化采样日期时间和标本列表
    private void setViewInfo() {

        // Starting values for the screen before the order arrives; setData2View may later replace
        // them.
        mSamp_date = mTime;
        mSamp_time = "";

        tv_sample_date.setText(mTime);
        tv_sample_time.setText("");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OrderEditActivity.this);
        sampleAndConsumeAdapter = new SampleAndConsumeListAdapter(OrderEditActivity.this, -2);
        sampleAndConsumeAdapter.setOnItemVClickListener(new OnItemVClickListener() {
            @Override
            public void viewClick(int pos) {

            }

            @Override
            public void viewClick(int pos, int type) {

                // -4：扫描条形码
                if (type == -4) {
                    //权限申请
                    PermissionUtil.handleMultiPermission(OrderEditActivity.this, "拍照", new PermissionUtil.PermissionListener() {
                        @Override
                        public void onPermissionOk(boolean isOK) {
                            Intent intent = new Intent(OrderEditActivity.this, CaptureActivity.class);
                            /*ZxingConfig是配置类  可以设置是否显示底部布局，闪光灯，相册，是否播放提示音  震动  能否缩放等
                             * 设置扫描框颜色等
                             * */
                            ZxingConfig config = new ZxingConfig();
                            config.setPlayBeep(true);//是否播放扫描声音 默认为true
                            config.setShake(true);//是否震动  默认为true
                            config.setDecodeBarCode(true);//是否扫描条形码 默认为true

                            config.setReactColor(R.color.colorAccent);//设置扫描框四个角的颜色 默认为白色
                            config.setFrameLineColor(R.color.colorAccent);//设置扫描框边框颜色 默认无色
                            config.setScanLineColor(R.color.colorAccent);//设置扫描线的颜色 默认白色
                            config.setFullScreenScan(false);//是否全屏扫描  默认为true  设为false则只会在扫描框中扫描
                            intent.putExtra("zxingConfig", config);
                            // The position comes back as requestCode in onActivityResult, which
                            // uses it to find the row that gets the code.
                            startActivityForResult(intent, pos);
                        }

                        @Override
                        public void onOpenPermissionPage(boolean isOpen) {

                        }
                    }, Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                }
            }
        });
        rcv_sample_consemu.setLayoutManager(linearLayoutManager);
        rcv_sample_consemu.setAdapter(sampleAndConsumeAdapter);
    }


    //提交订单修改
    private void reqSubmitPlaceOrder() {
        //组装套餐子选   submenu  ==  [{"pid":..,"test_code":..}, ...]
        List<Map<String, String>> submenuMapList = new ArrayList<>();

        // One map per row, in list order; a row without a barcode is sent with an empty test_code.
        for (int i = 0; i < sampleAndConsumeList.size(); i++) {
            Map<String, String> submenuMap = new HashMap<>();
            submenuMap.put("pid", sampleAndConsumeList.get(i).getPid());
            submenuMap.put("test_code", StringUtils.isEmpty(sampleAndConsumeList.get(i).getTest_code()) ? "" : sampleAndConsumeList.get(i).getTest_code());//条形码，没有则发送空
            submenuMapList.add(submenuMap);
        }

        mSubmenu = ReqUtil.getJsonStr(submenuMapList);

        if (!TextUtils.isEmpty(et_clinic_diag.getText().toString().trim())) {
            mDiagnose = et_clinic_diag.getText().toString().trim();
        }

        if (!TextUtils.isEmpty(et_remark.getText().toString().trim())) {
            mRemark = et_remark.getText().toString().trim();
        }

        // When either part is empty, the joined string still contains the separating space.
        String samp_time = mSamp_date + " " + mSamp_time;//组合标本采集时间
        hideProgress();
        showProgressWithText(true, "提交中");
        APIRetrofit.getDefault().editOrder(Global.HEADER,
                samp_time,mDiagnose,mRemark,orderId,mSubmenu)
                .compose(RxUtil.subIoObMain())
                .subscribe(res -> {

                    hideProgress();
                    if (res.isSuccess()) {

                        ToastUtils.showShort("保存成功");
                    }else{
                        ToastUtils.showShort(res.getMsg());
                    }

                    // Any server answer, success or not, closes the screen after its toast; a
                    // network error only hides the progress indicator and keeps the screen open.
                    super.onBackPressed();

                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();

                });
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A cancelled or empty scan returns no intent, so nothing is changed.
        if( data == null ){
            return;
        }

        //requestCode = pos 下标
        if (sampleAndConsumeAdapter != null) {
            // The request code is a row position, so it must be below the item count before it is
            // used as an index.
            if (requestCode < sampleAndConsumeAdapter.getItemCount()) {
                if (resultCode == Activity.RESULT_OK) {
                    String res = data.toString();
                    Log.e("tagtag", "扫描结果为--------：" + res);

                    String scanResult = data.getStringExtra("codedContent");
                    if (!StringUtils.isEmpty(scanResult)) {
                        Log.e("tagtag", "扫描结果为：" + scanResult);

                        //验证条码是否正确     test_code
                        APIRetrofit.getDefault().isCode(Global.HEADER,
                                scanResult).compose(RxUtil.subIoObMain())
                                .subscribe(baseResult -> {
                                    hideProgress();

                                    if (baseResult.isSuccess()) {
                                        // Status 0 stores the code on the row and redraws it,
                                        // status 1 reports a duplicate barcode, status 2 reports a
                                        // wrong length, and any other status does nothing.
                                        if (baseResult.getData().getStatus() ==0){
                                            sampleAndConsumeAdapter.getDataList().get(requestCode).setTest_code(scanResult);
                                            sampleAndConsumeAdapter.notifyItemChanged(requestCode);
                                        }else if (baseResult.getData().getStatus() ==1){
                                            //条码已存在

                                            ToastUtils.showShort("该条形码已存在！");
                                        }else if (baseResult.getData().getStatus() ==2){

                                            ToastUtils.showShort("该条形码位数不正确！");
                                        }

                                    }else{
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


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The organisation balance is fetched again each time the screen comes back to the
        // foreground.
        reqUserInfo();
    }

    private Disposable reqUserInfo() {

        return APIRetrofit.getDefault()
                .getUserInfo(Global.HEADER, "1")
                .compose(RxUtil.subIoObMain())
                .subscribe(result2 -> {
                    hideProgress();
                    if (result2.isSuccess()) {
                        List<Doctor> dataList = result2.getData();
                        if (!isDataEmpty(dataList)) {
                            Doctor data = dataList.get(0);
                            // Only the first doctor in the list sets the global balance; an empty
                            // list leaves it unchanged.
                            Global.ORG_BALANCE = data.getMoney();
                        }
                    }
                    Logg.i("reqUserInfo.result2.getMsg()" + result2.getMsg());
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();

                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}
