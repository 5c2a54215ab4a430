/*
 * Shows one lab-test order fetched by the orderId passed in the intent extras, arranges its views
 * by order status, and lets the user edit the sample date and time, the diagnosis and the remark,
 * scan barcodes onto sample rows, pay, cancel or ask for refunds. onCreate reads the extras, sets
 * visibility and starts reqOrderDetail, whose success handler stores detail and runs setData2View;
 * that fills the views and sets orderNum, sampleList and the sample date and time fields. Confirm
 * goes through hasEdits, then editOrder, then showDialog, then the payment picker, then one of the
 * req*PayInfo calls, then the payment SDK, and finally paySuc. Payment needs orderNum, so it works
 * only after the detail has loaded. The pickers share pvTime and sample_type, and scan results and
 * UnionPay results both return through onActivityResult.
 */
package com.daltano.pe.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.StringUtils;
import com.flyco.dialog.widget.NormalDialog;
import com.daltano.pe.R;
import com.daltano.pe.adapter.OnItemVClickListener;
import com.daltano.pe.adapter.SampleAndConsumeListAdapter;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.base.PayResult;
import com.daltano.pe.dao.bean.OrderDetail;
import com.daltano.pe.dao.bean.RefreshEvent;
import com.daltano.pe.dao.bean.SampleAndConsume;
import com.daltano.pe.dao.bean.SysBean;
import com.daltano.pe.dao.bean.UPayInfo;
import com.daltano.pe.dao.bean.WxPayInfo;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.AlertUtil;
import com.daltano.pe.support.util.Logg;
import com.daltano.pe.support.util.PermissionUtil;
import com.daltano.pe.support.util.ReqUtil;
import com.daltano.pe.ui.adapter.ComboCardHolder;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class OrderDetailActivity extends Base2Activity {
    private TextView tv_in_pay;//顶部状态文字
    private TextView tv_name;//姓名
    private TextView tv_age;//年龄
    private TextView tv_sex;//性别
    private TextView tv_phone;//电话
    private TextView tv_time;//下单时间
    private TextView tv_test_price;//检测金额
    private TextView tv_discount;//优惠金额
    private TextView tv_freight;//运费
    private TextView tv_coupon;//优惠券
    private TextView tv_item_total;//检测项目总额
    private TextView tv_price;//订单总价
    private TextView tv_sample_time;//取样日期
    private TextView tv_sel_sample_time;//取样时间
    private EditText et_clinic_diag;//临床诊断
    private EditText et_remark;//备注信息

    private RecyclerView rcv_item;//检测项目列表
    private RecyclerView rcv_sample_consemu;//样本+耗材

    private TextView tv_cancel;//取消订单
    private TextView tv_ok;//确定

    private CardView cv_item;//单项检测卡片
    private LinearLayout vSetContainer;//套餐卡片容器
    private TextView tv_time_title;//下单时间Title
    private TextView tv_time_title2;//下单时间Title2
    private TextView tv_time2;//下单时间2
    private TextView tv_discount_title;//优惠金额Title
    private TextView tv_discount_title2;//实际支付Title
    private TextView tv_discount2;//实际支付
    private TextView tv_total_title;//订单总金额title，总价或实付款
    private TextView tv_pay_type_title;//支付方式title
    private TextView tv_pay_type;//支付方式
    private TextView tv_order_no_title;//订单编号title
    private TextView tv_order_no;//订单编号
    private LinearLayout vExtraInfoContainer;//临床诊断、备注信息容器
    private CardView vExtraInfoContainer2;//临床诊断、备注信息容器
    private TextView et_clinic_diag2;//临床诊断2
    private TextView et_remark2;//备注信息2
    private TextView tv_sample_time2;//取样时间2
    RelativeLayout rl_bottom;//底部确认取消按钮容器
    private TextView vRefund;//退款
    private TextView vRefundStatus;//退款状态

    /**
     * One holder per combo card, appended by addSetCardToLayout in the same order as the card
     * views in vSetContainer. setData2View relies on index i being the card it just added for
     * combo i.
     */
    private List<ComboCardHolder> mSetCards = new ArrayList<>();
    private ItemListAdapter itemAdapter;//检测列表适配器
    private SampleAndConsumeListAdapter sampleAdapter;//样本耗材列表适配器
    private OrderDetail detail;//订单详情
    /**
     * Starts empty and is then replaced by the server's sample and consumable list in
     * setData2View. editOrder builds its submission from this field, one entry per element.
     */
    List<SampleAndConsume> sampleList;

    /**
     * Indexed by the order's pay_status in setData2View. Index 0 is blank, and 1 to 4 are WeChat,
     * Alipay, UnionPay and balance, the same codes onPayDialogOk writes to payType. For example,
     * pay_status 3 shows the UnionPay label. A value outside 0 to 4 would throw when indexed.
     */
    private String[] mPayTypeArray = new String[]{"", "微信支付", "支付宝支付", "银联支付", "余额支付"};
    /**
     * Used only when no extras bundle arrives. With a bundle it takes the "title" extra, which
     * Bundle.getString returns as null when the key is absent.
     */
    private String title = "订单详情";

    /**
     * The sample date and time that editOrder joins with one space. They are filled from the
     * loaded order's samp_time when it splits into two parts, and by the date and time pickers.
     */
    String mSamp_date = "";
    String mSamp_time = "";
    /**
     * Payment method code sent with every pay request. onPayDialogOk overwrites it from the
     * checked button before any request starts.
     */
    String payType = "2";

    /**
     * Receives the Alipay result that aliPay's background thread posts, so the toasts and paySuc
     * run on the thread that owns this handler. That is the thread that created the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The same tag aliPay sets on its message. Any other message is ignored.
                case 20100851:

                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String payStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payStatus, "9000")) {
                        ToastUtils.showShort("支付成功");

                        paySuc();
                    } else {
                        // 6001 is reported as a user cancellation. Any status other than 9000 and
                        // 6001 counts as a failure, and only 9000 leads to paySuc.
                        if (TextUtils.equals(payStatus, "6001")) {
                            ToastUtils.showShort("取消支付");
                        } else {
                            ToastUtils.showShort("支付失败");
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private TimePickerView pvTime;
    /**
     * 1 selects the date picker and 2 the time picker. getTime reads it to choose the output
     * format, so onClick sets it before building the picker.
     */
    private int sample_type = 1;
    /**
     * Holds whichever content view showDialogHPay or showPay inflated last. A new view is inflated
     * on every show.
     */
    private View alert_view;
    /**
     * A single AlertDialog, created once in onCreate, serves both the combined-payment prompt and
     * the payment picker. Each show replaces its content view.
     */
    private AlertDialog alert;
    String mSubmenu = "";
    IWXAPI msgApi;
    /**
     * Set to true once a scan returns non-empty content, and never cleared here. hasEdits includes
     * it, so after any scan every confirm and every back press in status 1 or 5 saves the order.
     */
    boolean sys = false;
    /**
     * orderNum is set only by setData2View. All four pay requests refuse to run while it is empty.
     */
    private String orderId, orderStatus,orderNum;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);

        tv_in_pay = findViewById(R.id.tv_in_pay);//顶部状态文字
        tv_name = findViewById(R.id.tv_name);//姓名
        tv_age = findViewById(R.id.tv_age);//年龄
        tv_sex = findViewById(R.id.tv_sex);//性别
        tv_phone = findViewById(R.id.tv_phone);//电话
        tv_time = findViewById(R.id.tv_time);//下单时间
        tv_test_price = findViewById(R.id.tv_test_price);//检测金额
        tv_discount = findViewById(R.id.tv_discount);//优惠
        tv_freight = findViewById(R.id.tv_freight);//运费
        tv_coupon = findViewById(R.id.tv_coupon);//优惠券
        tv_item_total = findViewById(R.id.tv_item_total);//检测项目总金额
        tv_price = findViewById(R.id.tv_price);//总金额
        tv_sample_time = findViewById(R.id.tv_sample_time);//取样日期
        tv_sel_sample_time = findViewById(R.id.tv_sel_sample_time);//选择取样时间
        et_clinic_diag = findViewById(R.id.et_clinic_diag);//临床诊断
        et_remark = findViewById(R.id.et_remark);//备注信息
        rcv_item = findViewById(R.id.rcv_item);//检测项目列表
        rcv_sample_consemu = findViewById(R.id.rcv_sample_consemu);//样本+耗材列表

        tv_cancel = findViewById(R.id.tv_cancel);//取消订单
        tv_ok = findViewById(R.id.tv_ok);//确定

        cv_item = findViewById(R.id.cv_item);//单项检测卡片
        vSetContainer = findViewById(R.id.vSetContainer);//套餐项目列表容器
        tv_time_title = findViewById(R.id.tv_time_title);//下单时间title
        tv_discount_title = findViewById(R.id.tv_discount_title);//优惠金额title
        tv_discount_title2 = findViewById(R.id.tv_discount_title2);//实际支付title
        tv_discount2 = findViewById(R.id.tv_discount2);//实际支付
        tv_total_title = findViewById(R.id.tv_total_title);//订单总金额title
        tv_time_title2 = findViewById(R.id.tv_time_title2);//下单时间title2
        tv_time2 = findViewById(R.id.tv_time2);//下单时间2

        tv_pay_type_title = findViewById(R.id.tv_pay_type_title);//支付方式title
        tv_pay_type = findViewById(R.id.tv_pay_type);//支付方式
        tv_order_no_title = findViewById(R.id.tv_order_no_title);//订单编号title
        tv_order_no = findViewById(R.id.tv_order_no);//订单编号
        vExtraInfoContainer = findViewById(R.id.vExtraInfoContainer);//临床诊断、备注信息容器
        vExtraInfoContainer2 = findViewById(R.id.vExtraInfoContainer2);//临床诊断、备注信息容器
        et_clinic_diag2 = findViewById(R.id.et_clinic_diag2);//临床诊断2
        et_remark2 = findViewById(R.id.et_remark2);//备注信息2
        tv_sample_time2 = findViewById(R.id.tv_sample_time2);//取样时间2
        rl_bottom = findViewById(R.id.rl_bottom);//底部确认取消按钮容器
        vRefund = findViewById(R.id.vRefund);//退款
        vRefundStatus = findViewById(R.id.vRefundStatus);//退款状态
        sampleList = new ArrayList<>();

        // The three extras drive everything that follows. Without a bundle, orderId and
        // orderStatus stay null.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            title = bundle.getString("title");
            orderId = bundle.getString("orderId");
            orderStatus = bundle.getString("orderStatus");
        }
        // Only status "5" shows the whole-order refund button and routes its clicks to onClick.
        // Every other status hides it.
        if ("5".equals(orderStatus)) {
            if ("2".equals(orderStatus)) {
                vRefund.setVisibility(View.GONE);
                vRefundStatus.setVisibility(View.VISIBLE);
            } else {
                vRefund.setVisibility(View.VISIBLE);
                vRefund.setOnClickListener(this);
            }
        } else {
            vRefund.setVisibility(View.GONE);
            // The indexOf call works as a substring test. "6", "7" and "8" match, "1" to "4" do
            // not, so the confirm and cancel bar is hidden for the later statuses. Status 5 is
            // handled in the branch above.
            if ("5678".indexOf(orderStatus) != -1) {
                rl_bottom.setVisibility(View.GONE);
            }
        }
        // The sample adapter must exist before handleViewByOrderType runs, because statuses 1 and
        // 5 call setType on it there.
        sampleAdapter = new SampleAndConsumeListAdapter(this);
        handleViewByOrderType();

        tv_in_pay.setText(title);
        setHeadTitle(title);
        // The request only starts here. Its success and error handlers both call hideProgress,
        // which closes the progress shown on the next line once the response arrives.
        hideProgress();
        reqOrderDetail();
        showProgress();

        // The item adapter gets the status so it can decide whether rows show per-item refund
        // controls.
        itemAdapter = new ItemListAdapter(this, orderStatus);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rcv_item.setLayoutManager(manager);
        rcv_item.setAdapter(itemAdapter);
        sampleAdapter.setOnItemVClickListener(new OnItemVClickListener() {
            @Override
            public void viewClick(int pos) {

            }

            @Override
            public void viewClick(final int pos, int type) {
                // Type -4 from a sample row asks for a barcode scan for that row. The camera and
                // storage permissions are requested first, and the scanner opens only in
                // onPermissionOk.
                if (type == -4) {
                    PermissionUtil.handleMultiPermission(OrderDetailActivity.this, "拍照", new PermissionUtil.PermissionListener() {
                        @Override
                        public void onOpenPermissionPage(boolean b) {

                        }

                        @Override
                        public void onPermissionOk(boolean b) {
                            Intent intent = new Intent(OrderDetailActivity.this, CaptureActivity.class);
    /*ZxingConfig是配置类
     *可以设置是否显示底部布局，闪光灯，相册，
     * 是否播放提示音  震动
     * 设置扫描框颜色等
     * 也可以不传这个参数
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
                            // The row position is used as the request code. onActivityResult
                            // treats any request code below the sample count as the index of the
                            // row that receives the scanned code.
                            OrderDetailActivity.this.startActivityForResult(intent, pos);
                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

                }
            }
        });
        LinearLayoutManager manager3 = new LinearLayoutManager(this);
        rcv_sample_consemu.setLayoutManager(manager3);
        rcv_sample_consemu.setAdapter(sampleAdapter);

        setListeners();
        // Created once with the Dialog_FS style and reused by showDialogHPay and showPay.
        alert = new AlertDialog.Builder(this, R.style.Dialog_FS).create();
        // The WeChat API object is created and registered once. wxPay sends every payment request
        // through it.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");


    }

    /**
     * Sets the bottom buttons and the sample adapter mode from orderStatus. Only status "1" shows
     * cancel and confirm. Statuses "1" and "5" switch the sample adapter to type -2. Status "5"
     * also hides the total price line. A null or unknown status hides both buttons.
     */
    private void handleViewByOrderType() {
        if (TextUtils.equals("1", orderStatus)) {//1.待确认

            tv_cancel.setVisibility(View.VISIBLE);
            tv_ok.setVisibility(View.VISIBLE);
            sampleAdapter.setType(-2);
            sampleAdapter.notifyDataSetChanged();

        } else if (TextUtils.equals("2", orderStatus)) {//2.待采样

            tv_cancel.setVisibility(View.GONE);
            tv_ok.setVisibility(View.GONE);

        } else if (TextUtils.equals("3", orderStatus)) {//3.采样超时

            tv_cancel.setVisibility(View.GONE);
            tv_ok.setVisibility(View.GONE);

        } else if (TextUtils.equals("4", orderStatus)) {//4.采样中

            tv_cancel.setVisibility(View.GONE);
            tv_ok.setVisibility(View.GONE);

        } else if (TextUtils.equals("5", orderStatus)) {//5.待取件
            tv_price.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
            tv_ok.setVisibility(View.GONE);
            sampleAdapter.setType(-2);
            sampleAdapter.notifyDataSetChanged();
        } else if (TextUtils.equals("6", orderStatus)) {//6.检测中

            tv_cancel.setVisibility(View.GONE);
            tv_ok.setVisibility(View.GONE);

        } else if (TextUtils.equals("7", orderStatus)) {//7.检测超时

            tv_cancel.setVisibility(View.GONE);
            tv_ok.setVisibility(View.GONE);

        } else if (TextUtils.equals("8", orderStatus)) {//8.已完成

            tv_cancel.setVisibility(View.GONE);
            tv_ok.setVisibility(View.GONE);
        } else {//其他状态
            tv_cancel.setVisibility(View.GONE);
            tv_ok.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the order by orderId. Only a successful response with non-null data sets detail and
     * fills the views. On failure detail stays null, so hasEdits returns false and showDialog goes
     * to the plain payment picker.
     */
    private Disposable reqOrderDetail() {
        return APIRetrofit.getDefault().reqOrderDetail(
                Global.HEADER,
                orderId
        ).compose(RxUtil.<BaseResult2<OrderDetail>>subIoObMain()).subscribe(new Consumer<BaseResult2<OrderDetail>>() {
            @Override
            public void accept(BaseResult2<OrderDetail> result2) throws Exception {
                hideProgress();
                if (result2.isSuccess()) {
                    detail = result2.getData();
                    if (detail != null) {
                        setData2View();
                    }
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
     * Copies the loaded detail into the views and into the fields that the editing and payment
     * code reads later: orderNum, mSamp_date, mSamp_time and sampleList. It then switches between
     * the editable layout and the read-only layout used for the later statuses.
     */
    private void setData2View() {
        OrderDetail.UserInfo user = detail.getUserInfo();
        if (user != null) {
            tv_name.setText(user.getName());
            tv_age.setText(user.getBirth());
            // "0" is shown as male. Any other value, including null, is shown as female.
            tv_sex.setText(TextUtils.equals("0", user.getSex()) ? "男" : "女");
            tv_phone.setText(user.getPhone());
        }

        OrderDetail.Order order = detail.getOrder();
        if (order != null) {
            // Every pay request sends this order number. Until this line runs, those requests show
            // an error toast instead.
            orderNum = order.getOrder_num();
            tv_time.setText(order.getTime());
            tv_time2.setText(order.getTime());
            // pay_status is used as an index into mPayTypeArray. For example, 2 shows the Alipay
            // label and 4 the balance label.
            tv_pay_type.setText(mPayTypeArray[order.getPay_status()]);
            tv_order_no.setText(order.getOrder_num());

            // The amounts are shown as the server sends them, after a currency sign. The discount
            // appears negated in both discount views, and the order price fills both the item
            // total and the total line.
            tv_test_price.setText("￥" + order.getMoney());
            tv_discount.setText("-￥" + order.getDiscount());
            tv_discount2.setText("-￥" + order.getDiscount());
            tv_freight.setText("￥" + order.getFreight());
            tv_coupon.setText("￥" + order.getTicket());
            tv_item_total.setText("￥" + order.getPrice());
            tv_price.setText("总价：¥" + order.getPrice());
            // samp_time is expected as "date time" separated by one space. Only a split into
            // exactly two parts fills the picker fields and mSamp_date and mSamp_time. With any
            // other shape, or none, those fields keep their previous values.
            String[] timeArray = StringUtils.null2Length0(order.getSamp_time()).split(" ");
            // The read-only sample time view gets the raw string, whatever its shape.
            tv_sample_time2.setText(order.getSamp_time());
            if (timeArray.length == 2) {
                mSamp_date = timeArray[0];
                mSamp_time = timeArray[1];
                tv_sample_time.setText(timeArray[0]);
                tv_sel_sample_time.setText(timeArray[1]);
            }
            // Both the editable diagnosis and remark fields and their read-only copies are filled.
            // hasEdits later compares the editable ones with these loaded values.
            et_clinic_diag.setText(order.getDiagnose());
            et_clinic_diag2.setText(order.getDiagnose());
            et_remark.setText(order.getRemark());
            et_remark2.setText(order.getRemark());
        }
        List<OrderDetail.Project> projectList = detail.getProject();
        // A null or empty project list hides the single-item card instead of showing an empty
        // list.
        if (projectList != null && projectList.size() > 0) {
            itemAdapter.setDataList(projectList);
        } else {
            cv_item.setVisibility(View.GONE);
        }
        List<OrderDetail.Combo> comboList = detail.getCombo();
        // Each combo inflates a card and registers its holder first, then receives its info
        // through the holder at the same index.
        if (!isDataEmpty(comboList)) {
            for (int i = 0; i < comboList.size(); i++) {
                addSetCardToLayout(comboList.get(i));
                mSetCards.get(i).setSetItem(comboList.get(i).getInfo());
            }
        }
        // The sample adapter gets the same list that editOrder later reads for pid and test_code.
        // A test code stored on a row after a scan is therefore sent with the next save.
        sampleList = detail.getSubData();

        sampleAdapter.setDataList(sampleList);
        // Uses the same substring test on the status as onCreate. Statuses 5 to 8 get the
        // read-only layout: order time, pay type and order number shown, the discount replaced by
        // the paid amount, the total relabelled, and the editable diagnosis and remark container
        // swapped for the text-only one.
        if ("5678".indexOf(orderStatus) != -1) {
            tv_time_title.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);

            tv_discount_title.setVisibility(View.GONE);
            tv_discount.setVisibility(View.GONE);
            tv_discount_title2.setVisibility(View.VISIBLE);
            tv_discount2.setVisibility(View.VISIBLE);
            tv_total_title.setText("实付款:");

            tv_time_title2.setVisibility(View.VISIBLE);
            tv_time2.setVisibility(View.VISIBLE);
            tv_pay_type_title.setVisibility(View.VISIBLE);
            tv_pay_type.setVisibility(View.VISIBLE);
            tv_order_no_title.setVisibility(View.VISIBLE);
            tv_order_no.setVisibility(View.VISIBLE);

            vExtraInfoContainer.setVisibility(View.GONE);
            vExtraInfoContainer2.setVisibility(View.VISIBLE);
        } else {
            tv_time_title.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.VISIBLE);

            tv_discount_title.setVisibility(View.VISIBLE);
            tv_discount.setVisibility(View.VISIBLE);
            tv_discount_title2.setVisibility(View.GONE);
            tv_discount2.setVisibility(View.GONE);

            tv_time_title2.setVisibility(View.GONE);
            tv_time2.setVisibility(View.GONE);
            tv_pay_type_title.setVisibility(View.GONE);
            tv_pay_type.setVisibility(View.GONE);
            tv_order_no_title.setVisibility(View.GONE);
            tv_order_no.setVisibility(View.GONE);

            vExtraInfoContainer.setVisibility(View.VISIBLE);
            vExtraInfoContainer2.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a combo card without attaching it, binds it through a new ComboCardHolder that
     * receives the order id and status, and then appends the holder and the view in the same
     * order. setData2View depends on that order when it looks up mSetCards by index.
     */
    public void addSetCardToLayout(OrderDetail.Combo combo) {
        View v = LayoutInflater.from(this).inflate(
                R.layout.item_set_card,
                null,
                false
        );
        ComboCardHolder holder = new ComboCardHolder(this, orderId, orderStatus);
        holder.setItem(v, combo);
        mSetCards.add(holder);
        vSetContainer.addView(v);

    }

    /**
     * Sends cancel, both sample time fields and confirm to onClick through the base class. The
     * refund button is registered separately in onCreate, and only for status 5.
     */
    private void setListeners() {
        setOnClickListener(
                tv_cancel,
                tv_sample_time,
                tv_sel_sample_time,
                tv_ok);
    }

    /**
     * Each check is a separate if comparing the clicked view by identity, except the refund check,
     * which compares by id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tv_cancel) {
            // Cancelling goes through a confirm dialog. Only its confirm button sends the cancel
            // request.
            AlertUtil.showComDialog(this, "是否取消该订单?",new AlertUtil.OnAlertBtnClickListner(){
                @Override
                public void onConfirmClick() {
                    OrderDetailActivity.this.hideProgress();
                    OrderDetailActivity.this.reqCancelOrder();
                    OrderDetailActivity.this.showProgress();
                }

                @Override
                public void onCancelClick() {

                }
            });

        }

        if (v == tv_sample_time) {
            // sample_type is set before the picker is built, because the picker's callback formats
            // through getTime, which reads it. A new picker is built on every tap.
            sample_type = 1;
            initDatePicker();
            pvTime.show();
        }

        if (v == tv_sel_sample_time) {
            sample_type = 2;
            initTimePicker();
            pvTime.show();
        }
        if (v == tv_ok) {
            // With unsaved edits, the order is saved first, and editOrder(1) opens the payment
            // step when the save response arrives. Otherwise the payment step opens at once.
            if (hasEdits()) {
                editOrder(1);
            } else {
                showDialog();
            }

        }
        if (v.getId() == R.id.vRefund) {
            NormalDialog dialog = new NormalDialog(this).isTitleShow(false).contentGravity(Gravity.CENTER).content("确定发起退款？");
            // The first listener only closes the dialog. The second closes it and sends the
            // whole-order refund request.
            dialog.setOnBtnClickL(() -> dialog.dismiss(), () -> {
                dialog.dismiss();
                showProgress();
                APIRetrofit.getDefault().refundMyOrder(Global.HEADER, orderId)
                        .compose(RxUtil.<BaseResult2<Object>>subIoObMain())
                        .subscribe(res -> {
                            hideProgress();
                            if (res.isSuccess()) {
                                ToastUtils.showShort("申请退款成功");
                                // On success the screen closes and a refundOrder event carrying
                                // the order id is posted for EventBus subscribers. A failure keeps
                                // the screen open and shows the server message or a generic error.
                                finish();
                                EventBus.getDefault().post(new RefreshEvent("refundOrder", orderId));
                            } else {
                                ToastUtils.showShort(res.getMsg());
                            }
                        }, throwable -> {
                            hideProgress();
                            throwable.printStackTrace();
                            ToastUtils.showShort("退款失败");
                        });
            });
            dialog.show();
        }
    }

    /**
     * Sends the cancel request. On success it posts a cancelOrder event with the order id and
     * closes the screen. The server message is shown whether the request succeeds or not, and a
     * network error shows a fixed message.
     */
    private Disposable reqCancelOrder() {
        return APIRetrofit.getDefault().cancelMyOrder(
                Global.HEADER,
                orderId
        ).compose(RxUtil.<BaseResult2<Object>>subIoObMain()).subscribe(new Consumer<BaseResult2<Object>>() {
            @Override
            public void accept(BaseResult2<Object> baseResult2) throws Exception {
                hideProgress();
                if (baseResult2.isSuccess()) {
                    EventBus.getDefault().post(new RefreshEvent("cancelOrder", orderId));
                    finish();
                }
                ToastUtils.showShort(baseResult2.getMsg());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideProgress();
                throwable.printStackTrace();
                ToastUtils.showShort("取消订单失败");
            }
        });
    }

    public void showDialog() {
        // A non-empty union_number means the order was already in a combined payment. In that case
        // payment continues on OrderWaitActivity with that number instead of the method picker.
        // Before the order has loaded the picker opens, and paying asks for the order number.
        if (detail != null && !StringUtils.isEmpty(detail.getOrder().getUnion_number()))
            showDialogHPay(detail.getOrder().getUnion_number());
        else
            showPay();
    }

    /**
     * Asks whether to continue the combined payment. The first button only closes the dialog. The
     * second opens OrderWaitActivity with type "1" and the union number as "num", then closes this
     * screen.
     */
    public void showDialogHPay(String union_number) {
        alert.show();
        alert_view = View.inflate(this, R.layout.dialog_tip_two, null);
        TextView tv_1 = alert_view.findViewById(R.id.tv_1);
        TextView tv_2 = alert_view.findViewById(R.id.tv_2);
        TextView tv_title = alert_view.findViewById(R.id.tv_title);
        tv_title.setText("订单已参与过合并支付\n确认合并支付吗");
        tv_1.setOnClickListener(v -> {
            alert.dismiss();
        });

        tv_2.setOnClickListener(v -> {
            alert.dismiss();
            startActivity(new Intent(OrderDetailActivity.this, OrderWaitActivity.class).putExtra("type", "1").putExtra("num", union_number));
            finish();
        });
        AlertUtil.setAlertCenterStyle(alert.getWindow(), alert_view, this);
    }

    /**
     * Builds the payment method picker in the shared dialog. The four radio buttons are kept
     * mutually exclusive by hand: tapping a row or its button checks that one and clears the other
     * three. As a result, at most one is ever checked after a tap.
     */
    public void showPay() {
        alert.show();
        alert_view = View.inflate(this, R.layout.dialog_pay_type, null);
        RadioButton cb_ali = alert_view.findViewById(R.id.cb_ali);
        RadioButton cb_wx = alert_view.findViewById(R.id.cb_wx);
        RadioButton cb_union = alert_view.findViewById(R.id.cb_union);
        RadioButton cb_balance = alert_view.findViewById(R.id.cb_balance);
        TextView tv_balance0 = alert_view.findViewById(R.id.tv_balance0);
        RelativeLayout rl_ali = alert_view.findViewById(R.id.rl_ali);
        RelativeLayout rl_wechat = alert_view.findViewById(R.id.rl_wechat);
        RelativeLayout rl_union_pay = alert_view.findViewById(R.id.rl_union_pay);
        RelativeLayout rl_balance = alert_view.findViewById(R.id.rl_balance);

        // The balance option's label includes the current Global.ORG_BALANCE value, read each time
        // the picker opens.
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




        // The OK button's listener receives the four buttons and passes the choice back to
        // onPayDialogOk.
        alert_view.findViewById(R.id.tv_ok).setOnClickListener(new OrderDetailPayClickListener(this, cb_ali, cb_wx, cb_union, cb_balance));
        AlertUtil.setAlertBottomInStyle(alert.getWindow(), alert_view, this);
    }

    /**
     * The pay dialog's OK button, reached through OrderDetailPayClickListener.
     */
    void onPayDialogOk(RadioButton cb_ali, RadioButton cb_wx, RadioButton cb_union, RadioButton cb_balance, View v) {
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
                // The request's callbacks close the progress that is shown right after the call
                // starts.
                hideProgress();
                reqAliPayInfo();
                showProgress();
            } else if (cb_wx.isChecked()) {
                hideProgress();
                reqWxPayInfo();
                showProgress();
            } else if (cb_union.isChecked()) {
                hideProgress();
                reqUPayPayInfo();
                showProgress();
            } else if (cb_balance.isChecked()) {
                hideProgress();
                reqBalancePayInfo();
                showProgress();
            }

            alert.dismiss();
    }

    /**
     * Pays from the balance. A successful response means the payment is complete, so paySuc runs
     * directly. Otherwise the server message is shown. Without an order number it returns null and
     * sends nothing.
     */
    private Disposable reqBalancePayInfo() {
        if (TextUtils.isEmpty(orderNum)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        return APIRetrofit.getDefault().reqPlaceOrderPayBalance(
                Global.HEADER,
                orderNum,
                payType
        ).compose(RxUtil.<BaseResult2<String>>subIoObMain()).subscribe(new Consumer<BaseResult2<String>>() {
            @Override
            public void accept(BaseResult2<String> baseResult2) throws Exception {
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
     * Asks the server for a UnionPay transaction number and passes it to uPay. The outcome comes
     * back later through onActivityResult as the "pay_result" extra.
     */
    private Disposable reqUPayPayInfo() {
        if (TextUtils.isEmpty(orderNum)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        return APIRetrofit.getDefault().reqPlaceOrderPayUpay(
                Global.HEADER,
                orderNum,
                payType
        ).compose(RxUtil.<BaseResult2<UPayInfo>>subIoObMain()).subscribe(new Consumer<BaseResult2<UPayInfo>>() {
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
     * Asks the server for WeChat payment parameters and hands them to wxPay. A network error shows
     * a message, and a failed response shows the server's message.
     */
    private Disposable reqWxPayInfo() {
        if (TextUtils.isEmpty(orderNum)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        return APIRetrofit.getDefault().reqPlaceOrderPayWx(
                Global.HEADER,
                orderNum,
                payType
        ).compose(RxUtil.<BaseResult2<WxPayInfo>>subIoObMain()).subscribe(new Consumer<BaseResult2<WxPayInfo>>() {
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
     * Asks the server for the Alipay order string and passes it to aliPay. The outcome reaches
     * mHandler later.
     */
    private Disposable reqAliPayInfo() {
        if (TextUtils.isEmpty(orderNum)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        return APIRetrofit.getDefault().reqPlaceOrderPayAli(
                Global.HEADER,
                orderNum,
                payType
        ).compose(RxUtil.<BaseResult2<String>>subIoObMain()).subscribe(new Consumer<BaseResult2<String>>() {
            @Override
            public void accept(BaseResult2<String> baseResult2) throws Exception {
                hideProgress();
                if (baseResult2.isSuccess()) {
                    String orderInfo = baseResult2.getData();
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
     * Starts the UnionPay SDK with the server's transaction number. No result is returned here,
     * because the SDK reports back to onActivityResult.
     */
    private void uPay(String tn) {
        UPPayAssistEx.startPay(this, null, null, tn, "00");//银联支付

    }

    /**
     * Receives both scanner results and UnionPay results. A request code below the sample count is
     * taken as a scanned row. After that branch the "pay_result" extra is still read, and an empty
     * value ends the method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;// 返回为空
        }
        // A request code below the item count is taken as a row index from the scan click in
        // onCreate.
        if (sampleAdapter != null && requestCode < sampleAdapter.getItemCount()) {
            //扫码结果返回
            if (resultCode == RESULT_OK) {
                Log.e("tagtag", "扫描结果为--------：" + data.toString());
                String content = data.getStringExtra("codedContent");
                if (!StringUtils.isEmpty(content)) {
                    Log.e("tagtag", "扫描结果为：" + content);
                    // Marks the order as edited even before the server accepts the code. hasEdits()
                    // then reports a change, so the next confirm or back press saves the order.
                    sys = true;
                    APIRetrofit.getDefault().isCode(
                            Global.HEADER,
                            content
                    ).compose(RxUtil.<BaseResult<SysBean>>subIoObMain()).subscribe(baseResult -> {
                        hideProgress();
                        if (baseResult.isSuccess()) {
                            if (baseResult.getData().getStatus() == 0) {
                                sampleAdapter.getDataList().get(requestCode).setTest_code(content);
                                sampleAdapter.notifyItemChanged(requestCode);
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
        /**
         * 处理银联手机支付控件返回的支付结果
         */
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        if (StringUtils.isEmpty(str)) return;
        // The SDK result is compared case-insensitively. Only "success" leads to paySuc, while
        // "fail" and "cancel" show a message.
        if (str.equalsIgnoreCase("success")) {
            paySuc();
        } else if (str.equalsIgnoreCase("fail")) {
            ToastUtils.showShort("银联支付失败");
        } else if (str.equalsIgnoreCase("cancel")) {
            ToastUtils.showShort("您取消了银联支付");
        }

    }

    /**
     * 调微信支付
     */
    private void wxPay(BaseResult2<WxPayInfo> baseResult2) {
        // Copies the server's prepay fields into a PayReq and sends it through msgApi.
        // packageValue is the fixed "Sign=WXPay" value rather than a server field.
        WxPayInfo wxPayInfo = baseResult2.getData();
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
     * 调支付宝支付
     */
    private void aliPay(final String orderInfo) {
        // PayTask.payV2 blocks until the user finishes, so it runs on a new thread. Its result map
        // is posted to mHandler under the 20100851 tag.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(OrderDetailActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);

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

    /**
     * The common end of every successful payment: Alipay status 9000, a balance success, or
     * UnionPay "success". It opens PaySuccessActivity, closes this screen and posts a paySucc
     * event.
     */
    private void paySuc() {
        startActivity(PaySuccessActivity.class);
        finish();
        EventBus.getDefault().post(new RefreshEvent("paySucc"));
    }

    /**
     * 简介:选择时间
     **/
    private void initTimePicker() {
        //时间选择器
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            mSamp_time = getTime(date);
            tv_sel_sample_time.setText(mSamp_time);
        })
                .setTimeSelectChangeListener(date -> {
                }).setType(new boolean[]{false, false, false, true, true, true})
                .isDialog(true)
                .addOnCancelClickListener(view -> {
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2)
                .isAlphaGradient(true).setTitleText("选择时间")
                .build();

        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            // The picker's container is stretched to full width at the bottom with no side
            // margins. Its dialog window then gets the slide animation, bottom gravity and a 0.3
            // dim.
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
     * 简介:选择日期
     **/
    private void initDatePicker() {
        // The selectable range starts now. Its end is derived from the order time with " 23:59:59"
        // appended. A value holding only a date becomes that day's last second. A full date and
        // time parses as itself, because the parser ignores the appended text. If that end is
        // already past, it becomes now plus one day, and a parse failure leaves it at now.
        Calendar startDate = Calendar.getInstance();//系统当前时间
        Date orderDate = new Date();
        try {
            orderDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(detail.getOrder().getTime() + " 23:59:59");
            //如果在今天之前，明天
            if (orderDate.before(startDate.getTime())) {
                Calendar endDate = Calendar.getInstance();
                endDate.add(Calendar.DAY_OF_MONTH, 1);
                orderDate = endDate.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        Calendar endDate = Calendar.getInstance();
        endDate.setTime(orderDate);
        // With year, month and day columns only, a selection is formatted by getTime with
        // sample_type 1, giving yyyy-MM-dd, into mSamp_date and the date field.
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            mSamp_date = getTime(date);
            tv_sample_time.setText(mSamp_date);
        })
                .setTimeSelectChangeListener(date -> {
                }).setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(view -> {
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2)
                .isAlphaGradient(true).setTitleText("选择日期")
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
     * sample_type 1 gives "yyyy-MM-dd" and any other value gives "HH:mm:ss". editOrder joins the
     * two with a space, rebuilding the "date time" shape that setData2View splits.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        String strDate = "";
        if (sample_type == 1) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            strDate = format.format(date);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            strDate = format.format(date);
        }
        return strDate;
    }

    @Override
    public void onBackPressed() {
        // Only statuses 1 and 5 are editable. If there are edits there, the order is saved and the
        // screen closes in editOrder's success handler, whether the save succeeded or not. After a
        // network error the screen stays open.
        if ("1".equals(orderStatus) || orderStatus.equals("5")) {
            if (hasEdits()) {
                showProgress();
                editOrder(0);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when the sample date or time, the diagnosis or the remark differ from the
     * loaded order, or when a code was scanned. A null server value counts as equal to empty
     * input. Before the order has loaded nothing can have been edited.
     */
    private boolean hasEdits() {
        if (detail == null) {
            return false;
        }
        String[] timeArray = StringUtils.null2Length0(detail.getOrder().getSamp_time()).split(" ");
        if (timeArray.length != 2) {
            // setData2View leaves both picker fields empty for a sample time of any other shape.
            timeArray = new String[]{"", ""};
        }
        // The picker and text fields are compared with the loaded order. For example, a samp_time
        // of two parts whose second part differs from the time field gives true, even if nothing
        // else changed.
        return !tv_sample_time.getText().toString().equals(timeArray[0]) ||
                !tv_sel_sample_time.getText().toString().equals(timeArray[1]) ||
                (detail.getOrder().getDiagnose() != null && !et_clinic_diag.getText().toString().equals(detail.getOrder().getDiagnose())) ||
                (detail.getOrder().getDiagnose() == null && !et_clinic_diag.getText().toString().isEmpty()) ||
                (detail.getOrder().getRemark() != null && !et_remark.getText().toString().equals(detail.getOrder().getRemark())) ||
                (detail.getOrder().getRemark() == null && !et_remark.getText().toString().isEmpty()) ||
                sys;
    }

    /**
     * Sends every sample row's pid and test_code as a JSON list, together with the joined sample
     * date and time, the diagnosis, the remark and the order id. orderState 0 leaves the screen
     * and 1 opens the payment step. Both happen only in the success handler, so after a network
     * error neither happens.
     */
    private void editOrder(int orderState) {
        List<Map<String, String>> submenuMapList = new ArrayList<>();
        for (int i = 0; i < sampleList.size(); i++) {
            Map<String, String> submenuMap = new HashMap<>();
            submenuMap.put("pid", sampleList.get(i).getPid());
            // A null or empty test code is sent as an empty string, so every row always carries
            // both keys.
            submenuMap.put("test_code", (StringUtils.isEmpty(sampleList.get(i).getTest_code()) ? "" : sampleList.get(i).getTest_code()));
            submenuMapList.add(submenuMap);
        }
        mSubmenu = ReqUtil.getJsonStr(submenuMapList);
        // When neither the loaded order nor the pickers set the date and time, this is a single
        // space.
        String sampleDateTime = mSamp_date + " " + mSamp_time;
        APIRetrofit.getDefault().editOrder(
                Global.HEADER,
                sampleDateTime,
                et_clinic_diag.getText().toString(),
                et_remark.getText().toString(),
                orderId,
                mSubmenu).compose(RxUtil.<BaseResult2<Object>>subIoObMain())
                .subscribe(res -> {
                    hideProgress();
                    if (res.isSuccess()) {
                        ToastUtils.showShort("保存成功");
                    } else {
                        ToastUtils.showShort(res.getMsg());
                    }
                    if (orderState == 0) {
                        // Calls the base back handling directly, so the override's edit check does
                        // not run again and cannot start a second save.
                        super.onBackPressed();
                    } else {
                        showDialog();
                    }
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });

    }

    /**
     * Binds the order's project rows, showing name, working days and price. Only when the status
     * passed in is "5" does each row also get refund controls. The one-argument constructor leaves
     * the status null, so those controls are never set up.
     */
    private class ItemListAdapter extends ListBaseAdapter<OrderDetail.Project> {
        /**
         * Separate from the activity's orderStatus. Only the two-argument constructor sets it.
         */
        private String orderStatus;

        public ItemListAdapter(Context context) {
            super(context);
        }

        public ItemListAdapter(Context context, String orderStatus) {
            super(context);
            this.orderStatus = orderStatus;
        }


        @Override
        public int getLayoutId() {
            return R.layout.item_confirm_order_item_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_time = holder.getView(R.id.tv_time);
            TextView tv_price = holder.getView(R.id.tv_price);
            TextView vRefund = holder.getView(R.id.vRefund);
            TextView vRefundStatus = holder.getView(R.id.vRefundStatus);
            OrderDetail.Project item = mDataList.get(position);
            tv_name.setText(item.getName());
            tv_time.setText(item.getDay() + "个工作日");
            tv_price.setText("¥" + item.getPrice());
            // Rows for other statuses leave the refund views as the layout defines them.
            if ("5".equals(orderStatus)) {
                // Item status 1 is refund pending, 2 is refunded, and any other value offers a
                // refund button. A reused row shows only the controls of the item bound now.
                if (item.getStatus() == 1) {//退款中
                    vRefund.setVisibility(View.GONE);
                    vRefundStatus.setVisibility(View.VISIBLE);
                    vRefundStatus.setText("退款中");
                } else if (item.getStatus() == 2) {//已经退款
                    vRefund.setVisibility(View.GONE);
                    vRefundStatus.setVisibility(View.VISIBLE);
                    vRefundStatus.setText("已退款");
                } else {
                    vRefundStatus.setVisibility(View.GONE);
                    vRefund.setVisibility(View.VISIBLE);
                    // The row's project is stored as the button's tag. The click handler reads the
                    // project id to refund from that tag.
                    vRefund.setTag(item);
                    vRefund.setOnClickListener(v -> {
                        NormalDialog dialog = new NormalDialog(mContext).isTitleShow(false).contentGravity(Gravity.CENTER).content("确定发起退款？");
                        dialog.setOnBtnClickL(() -> dialog.dismiss(), () -> {
                            dialog.dismiss();
                            showProgress();
                            APIRetrofit.getDefault().refundMyOrderItem(Global.HEADER, orderId, ((OrderDetail.Project) v.getTag()).getId())
                                    .compose(RxUtil.<BaseResult2<Object>>subIoObMain())
                                    .subscribe(res -> {
                                        hideProgress();
                                        if (res.isSuccess()) {
                                            ToastUtils.showShort("申请退款成功");
                                            // After a successful per-item refund the row is
                                            // switched to pending in place, and a refundOrder
                                            // event is posted. The screen stays open, unlike after
                                            // a whole-order refund.
                                            vRefund.setVisibility(View.GONE);
                                            vRefundStatus.setVisibility(View.VISIBLE);
                                            vRefundStatus.setText("退款中");
                                            EventBus.getDefault().post(new RefreshEvent("refundOrder", orderId));
                                        } else {
                                            ToastUtils.showShort(res.getMsg());
                                        }
                                    }, throwable -> {
                                        hideProgress();
                                        throwable.printStackTrace();
                                        ToastUtils.showShort("退款失败");
                                    });
                        });
                        dialog.show();
                    });
                }
            }

        }
    }
}
