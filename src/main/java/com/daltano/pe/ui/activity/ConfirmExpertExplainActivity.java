/*
 * Builds the screen where a user fills in health data for an order, picks an expert, attaches
 * images and submits a request for an expert reading, then pays for it. When the intent carries
 * extras, the orderId loads existing details, which prefill the form and lock it unless the status
 * is 2. Each picked image uploads at once, and the server name it gets back goes into
 * uploadImageList, which the submit call sends. A successful submit stores order_num, which every
 * pay request needs. The pay dialog then sets payType and starts one of four channels, and each
 * success path ends in paySuc.
 */
package com.daltano.pe.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.base.PayResult;
import com.daltano.pe.dao.bean.ExpertUser;
import com.daltano.pe.dao.bean.ImageUrl;
import com.daltano.pe.dao.bean.OrderResult;
import com.daltano.pe.dao.bean.RequestExpertDetails;
import com.daltano.pe.dao.bean.UPayInfo;
import com.daltano.pe.dao.bean.WxPayInfo;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.AlertUtil;
import com.daltano.pe.support.util.GlobalReqUtil;
import com.daltano.pe.support.util.Logg;
import com.daltano.pe.support.util.PermissionUtil;
import com.daltano.pe.support.util.SelectDialog;
import com.daltano.pe.ui.adapter.ImagePickerAdapter;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Implements the image adapter's click callback, so taps on grid tiles, including the add tile,
 * arrive in onItemClick.
 */
public class ConfirmExpertExplainActivity extends Base2Activity implements ImagePickerAdapter.OnRecyclerViewItemClickListener{
    /**
     * Position the adapter reports for the add tile; onItemClick compares against it to choose
     * between picking a new image and previewing an existing one.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Request code for the picker launched from onItemClick; onActivityResult only accepts picked
     * items when this code comes back.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * Request code for the preview screen; onActivityResult only rebuilds the image lists when
     * this code returns with RESULT_CODE_BACK.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;
    private ImagePickerAdapter adapter;
    /**
     * Upper bound handed to the adapter when the image grid is built.
     */
    private int maxImgCount = 9;

    /**
     * alert holds the pay-method chooser and alert2 the unpaid warning; cancelling alert opens
     * alert2.
     */
    private AlertDialog alert,alert2;
    private View alert_view,alert_view2;
    private TextView tv_name,tv_ok;
    private ExpertUser currExpert;
    private OptionsPickerView pvCustomOptions;
    private AppCompatEditText et_height,et_weight,et_heart,et_temp,et_shrink,et_relax,et_family,et_treat,et_pill,et_allergy,et_content;
    /**
     * expert is the expert id sent with the order, preset from the loaded details and replaced
     * when the picker is used; order_num comes from the create-order response and is required by
     * every pay request.
     */
    private String expert,order_num;
    /**
     * Both come from intent extras; orderId drives the details query, and both are sent again when
     * the order is created.
     */
    private String orderId,sid;
    private RequestExpertDetails details;
    /**
     * Trimmed snapshot of the form, taken in onClick just before validation and read again by
     * reqCreateExpertOrder.
     */
    private String height,weight,heart,temp,shrink,relax,family,treat,pill,allergy,content,expertName;
    /**
     * Becomes true when the loaded details contain images, and then stops grid taps from opening
     * the preview.
     */
    private boolean isExistImage = false;//是否存在图片
    /**
     * Server-side image names sent with the order; filled from loaded details, extended by each
     * successful upload and rebuilt after a preview returns.
     */
    private List<String> uploadImageList = new ArrayList<>();
    /**
     * Lets a preview result be mapped back to server names, because the preview only returns local
     * ImageItems.
     */
    private Map<String, String> uploadedNames = new HashMap<>();//已上传图片：文件路径 -> 上传后的名称
    /**
     * Full display URLs of images already on the server, built by prefixing each stored name with
     * Global.uploadsUrl().
     */
    ArrayList<String> existImageList = new ArrayList<>();
    private ArrayList<ExpertUser> typeList = new ArrayList<>();
    /**
     * Code sent with every pay request, set from the checked method when the pay dialog is
     * confirmed; it keeps the default "2" until then.
     */
    String payType = "2";//2支付宝  1微信    3银联  4 租赁币(余额)
    /**
     * WeChat API handle created and registered in onCreate, then used by wxPay to send the payment
     * request.
     */
    IWXAPI msgApi;
    /**
     * Backing list shared with the adapter; new picks are appended to it, and a preview result
     * replaces its contents.
     */
    private ArrayList<ImageItem> selImageList;
    private MultipartBody mImageBody;
    /**
     * Most recent list returned by the picker or the preview screen.
     */
    ArrayList<ImageItem> images = null;//选中的图片集合

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_confirm_expert_explain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        et_height = findViewById(R.id.et_height);
        et_weight = findViewById(R.id.et_weight);
        et_heart = findViewById(R.id.et_heart);
        et_temp = findViewById(R.id.et_temp);
        et_shrink = findViewById(R.id.et_shrink);
        et_relax = findViewById(R.id.et_relax);
        et_family = findViewById(R.id.et_family);
        et_treat = findViewById(R.id.et_treat);
        et_pill = findViewById(R.id.et_pill);
        et_allergy = findViewById(R.id.et_allergy);
        et_content = findViewById(R.id.et_content);
        tv_name = findViewById(R.id.tv_name);
        tv_ok = findViewById(R.id.tv_ok);
        initWidget();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("orderId");
            sid = bundle.getString("sid");
            // The progress indicator shown here is hidden by either callback of getRequestDetails.
            showProgress();
            getRequestDetails();
        }

        setHeadTitle("申请专家解读");
        setListeners();

        // Both dialogs are created once and reused, while their content views are inflated again
        // every time they are shown.
        alert = new AlertDialog.Builder(this,R.style.Dialog_FS).create();
        alert2 = new AlertDialog.Builder(this,R.style.Dialog_FS).create();
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");

        // Only a real cancel, such as the back key, reaches this listener; the dismiss() in the
        // pay dialog's confirm handler does not trigger onCancel, so the unpaid warning appears
        // only when the user backs out without choosing.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showDialog2();
            }
        });
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    private void initWidget() {
        // Four-column grid whose adapter shares selImageList, so later changes to that list are
        // pushed back through setImages.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        selImageList = new ArrayList<>();
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void setListeners() {
        setOnClickListener(tv_name,tv_ok);
    }

    /**
     * Shows the camera/album chooser only while the activity is not finishing, but returns the
     * dialog in both cases.
     */
    private SelectDialog showDialog3(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 获取申请专家解读详情
     */
    public void getRequestDetails() {
        // Reads only the first element of the response; on failure, empty data or an error the
        // form keeps its current contents, and only the progress indicator is hidden.
        APIRetrofit.getDefault().getRequestExpertDetails(Global.HEADER, orderId)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<RequestExpertDetails>>>() {
                    @Override
                    public void accept(BaseResult2<List<RequestExpertDetails>> res) throws Exception {
                        hideProgress();
                        if (res.isSuccess()) {
                            if (res.getData() != null && res.getData().size() > 0) {
                                details = res.getData().get(0);

                                // Each stored name is recorded twice: with the uploads URL prefix
                                // for the adapter to display, and bare in uploadImageList so a
                                // resubmit sends the same names back. After at least one pass of
                                // the loop, isExistImage is true.
                                if (details.getImage().size() > 0) {
                                    for (int t = 0; t < details.getImage().size(); t++) {
                                        existImageList.add(Global.uploadsUrl() + details.getImage().get(t));
                                        uploadImageList.add(details.getImage().get(t));
                                    }
                                    if (existImageList.size() > 0) {
                                        isExistImage = true;
                                    } else {
                                        isExistImage = false;
                                    }
                                    adapter.setExistImages(existImageList, isExistImage);
                                }

                                // Status 2 is the only editable state; any other status hides the
                                // submit button and disables all eleven input fields, while
                                // tv_name keeps its click listener.
                                if (2 != details.getStatus()) {//非2时只读，隐藏提交按钮
                                    tv_ok.setVisibility(View.GONE);
                                    et_height.setEnabled(false);
                                    et_weight.setEnabled(false);
                                    et_heart.setEnabled(false);
                                    et_temp.setEnabled(false);
                                    et_shrink.setEnabled(false);
                                    et_relax.setEnabled(false);
                                    et_family.setEnabled(false);
                                    et_treat.setEnabled(false);
                                    et_pill.setEnabled(false);
                                    et_allergy.setEnabled(false);
                                    et_content.setEnabled(false);
                                }

                                // Presetting expert from eid lets a resubmit go through without
                                // opening the picker.
                                expert = String.valueOf(details.getEid());
                                tv_name.setText(details.getEname());
                                et_height.setText(details.getHeight());
                                et_weight.setText(details.getWeight());
                                et_heart.setText(details.getHeart());
                                et_temp.setText(details.getTemperature());

                                String[] bloodArray = {details.getBlood(), ""};
                                // The stored blood value may be separated by "-" or by ","; when
                                // neither occurs the whole value is the systolic pressure and the
                                // diastolic field stays empty.
                                if (details.getBlood().contains("-")) {
                                    // The -1 limit keeps trailing empty pieces: "120-80" gives
                                    // ["120","80"], and "120-" still gives ["120",""], so index 1
                                    // always exists once a separator was found.
                                    bloodArray = details.getBlood().split("-", -1);
                                } else if (details.getBlood().contains(",")) {
                                    bloodArray = details.getBlood().split(",", -1);
                                }

                                // With more separators, for example "1-2-3", only the first two
                                // pieces reach the fields.
                                et_shrink.setText(bloodArray[0]);
                                et_relax.setText(bloodArray[1]);
                                et_family.setText(details.getFamily());
                                et_treat.setText(details.getTreatment());
                                et_pill.setText(details.getDrug());
                                et_allergy.setText(details.getAllergy());
                                et_content.setText(details.getText());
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
     * alert2 is shown before its content is inflated, and the view is then handed to AlertUtil.
     * "Continue" reopens the pay dialog with the same order_num; "leave" closes the screen with
     * the order still unpaid.
     */
    public void showDialog2() {
        alert2.show();
        alert_view2 = View.inflate(this, R.layout.layout_alert_com_alert, null);
        TextView tv_1 = alert_view2.findViewById(R.id.tv_1);
        TextView tv_2 = alert_view2.findViewById(R.id.tv_2);
        TextView tv_title = alert_view2.findViewById(R.id.tv_title);
        tv_1.setText("继续支付");
        tv_2.setText("确认离开");
        tv_title.setText("您的订单未支付，请尽快完成支付。");

        tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert2.dismiss();
                showDialog();
            }
        });

        tv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert2.dismiss();
                finish();
            }
        });

        AlertUtil.setAlertCenterStyle(alert2.getWindow(),alert_view2,this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each tap fetches the expert list again; the progress shown after the request starts is
        // hidden by the list callbacks.
        if (v == tv_name) {
            hideProgress();
            reqExpertList();
            showProgress();
        }

        // Fields are checked in a fixed order, and the first empty one shows its own toast and
        // stops. For example, with an expert chosen but an empty height, only the height prompt
        // appears and nothing is sent.
        if (v == tv_ok) {
            height = et_height.getText().toString().trim();
            weight = et_weight.getText().toString().trim();
            heart = et_heart.getText().toString().trim();
            temp = et_temp.getText().toString().trim();
            shrink = et_shrink.getText().toString().trim();
            relax = et_relax.getText().toString().trim();
            family = et_family.getText().toString().trim();
            treat = et_treat.getText().toString().trim();
            pill = et_pill.getText().toString().trim();
            allergy = et_allergy.getText().toString().trim();
            content = et_content.getText().toString().trim();
            // The expert check reads the label text rather than the expert id, so a label filled
            // from loaded details counts as chosen.
            expertName = tv_name.getText().toString().trim();

            if (TextUtils.isEmpty(expertName)) {
                ToastUtils.showShort("请选择专家");
                return;
            }
            if (TextUtils.isEmpty(height)) {
                ToastUtils.showShort("请输入您的身高");
                return;
            }

            if (TextUtils.isEmpty(weight)) {
                ToastUtils.showShort("请输入您的体重");
                return;
            }

            if (TextUtils.isEmpty(heart)) {
                ToastUtils.showShort("请输入您的心率");
                return;
            }

            if (TextUtils.isEmpty(temp)) {
                ToastUtils.showShort("请输入您的体温");
                return;
            }

            if (TextUtils.isEmpty(shrink)) {
                ToastUtils.showShort("请输入您的收缩压");
                return;
            }

            if (TextUtils.isEmpty(relax)) {
                ToastUtils.showShort("请输入您的舒张压");
                return;
            }

            if (TextUtils.isEmpty(family)) {
                ToastUtils.showShort("请输入家族史");
                return;
            }

            if (TextUtils.isEmpty(treat)) {
                ToastUtils.showShort("请输入治疗史");
                return;
            }

            if (TextUtils.isEmpty(pill)) {
                ToastUtils.showShort("请输入用药史");
                return;
            }

            if (TextUtils.isEmpty(allergy)) {
                ToastUtils.showShort("请输入过敏史");
                return;
            }

            if (TextUtils.isEmpty(content)) {
                ToastUtils.showShort("请填写不适及临床表现");
                return;
            }

            // Reached only when all twelve values are non-empty.
            reqCreateExpertOrder();
        }
    }

    /**
     * 申请专家解读
     */
    private void reqCreateExpertOrder() {
        // Joins the two pressures with "-", for example "120" and "80" become "120-80", which is
        // the first format getRequestDetails splits on.
        String blood = shrink + "-" + relax;
        showProgress();
        // The image list is sent as it stands at this moment, together with the orderId and sid
        // from the intent.
        APIRetrofit.getDefault().reqCreateExpertOrder(Global.HEADER, expert, height, weight, heart, temp, blood, family, treat
                , pill, allergy, content,orderId,sid,uploadImageList)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<OrderResult>>>() {
                    @Override
                    public void accept(BaseResult2<List<OrderResult>> result2) throws Exception {
                        hideProgress();
                        // A success with empty data does nothing and shows no dialog; a failure
                        // shows the server message.
                        if (result2.isSuccess()) {
                            if (result2.getData() != null && result2.getData().size() > 0) {
                                OrderResult order = result2.getData().get(0);
                                // Stored for the pay requests, which refuse to run while it is
                                // empty.
                                order_num = order.getOrder_num();
                                showDialog();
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
     * 专家列表
     */
    private Disposable reqExpertList() {
        // On success, typeList is replaced by the returned list (cast to ArrayList), the picker is
        // rebuilt around it and shown; errors only hide the progress indicator.
        return APIRetrofit.getLs().reqExpertList(Global.HEADER, 1, 999999)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ExpertUser>>>() {
                    @Override
                    public void accept(BaseResult2<List<ExpertUser>> listBaseResult2) throws Exception {
                        hideProgress();
                        if(listBaseResult2.isSuccess()){
                            typeList = (ArrayList<ExpertUser>) listBaseResult2.getData();
                            initCustomOptionPicker();
                            pvCustomOptions.show();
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
     * The picker is built again on every list load, and its single wheel is fed from typeList,
     * showing each entry's getPickerViewText.
     */
    private void initCustomOptionPicker() {//条件选择器初始化，自定义布局
        pvCustomOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes the same typeList passed to setPicker, so the label and the
                // expert id always come from one entry, replacing the id preset from the loaded
                // details.
                String tx = typeList.get(options1).getPickerViewText();
                tv_name.setText(tx);
                currExpert = typeList.get(options1);
                expert = currExpert.getId();
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the current wheel position to the
                                // OnOptionsSelectListener above before the picker closes; the
                                // cancel icon only dismisses, so the earlier choice stays.
                                pvCustomOptions.returnData();
                                pvCustomOptions.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomOptions.dismiss();
                            }
                        });
                    }
                })
                .isDialog(true)
                .setOutSideCancelable(false)
                .build();
        pvCustomOptions.setPicker(typeList);
    }

    /**
     * Shows the alert first and then inflates a fresh layout, so radio states reset on every call;
     * the balance row's label includes Global.ORG_BALANCE.
     */
    public void showDialog() {
        alert.show();
        alert_view = View.inflate(this,R.layout.dialog_pay_type,null);
        final RadioButton cb_ali = alert_view.findViewById(R.id.cb_ali);//支付宝按钮
        final RadioButton cb_wx = alert_view.findViewById(R.id.cb_wx);//微信按钮
        final RadioButton cb_union = alert_view.findViewById(R.id.cb_union);//银联按钮
        final RadioButton cb_balance = alert_view.findViewById(R.id.cb_balance);//租赁币（余额）支付
        TextView tv_balance0 = alert_view.findViewById(R.id.tv_balance0);//租赁币（余额）支付

        RelativeLayout rl_ali = alert_view.findViewById(R.id.rl_ali);//支付宝按钮
        RelativeLayout rl_wechat = alert_view.findViewById(R.id.rl_wechat);//微信按钮
        RelativeLayout rl_union_pay = alert_view.findViewById(R.id.rl_union_pay);//银联按钮
        RelativeLayout rl_balance = alert_view.findViewById(R.id.rl_balance);//余额支付

        tv_balance0.setText("余额支付 (¥"+ Global.ORG_BALANCE + ")");

        // Each of the four methods has a row handler and a button handler that apply the same four
        // states, so either tap leaves exactly that method checked and the other three cleared.
        rl_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(true);
                cb_wx.setChecked(false);
                cb_union.setChecked(false);
                cb_balance.setChecked(false);// 余额支付
            }
        });

        cb_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(true);
                cb_wx.setChecked(false);
                cb_union.setChecked(false);
                cb_balance.setChecked(false);// 余额支付
            }
        });

        rl_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(false);
                cb_wx.setChecked(true);
                cb_union.setChecked(false);
                cb_balance.setChecked(false);// 余额支付
            }
        });

        cb_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(false);
                cb_wx.setChecked(true);
                cb_union.setChecked(false);
                cb_balance.setChecked(false);// 余额支付
            }
        });

        rl_union_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(false);
                cb_wx.setChecked(false);
                cb_union.setChecked(true);
                cb_balance.setChecked(false);// 余额支付
            }
        });

        cb_union.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(false);
                cb_wx.setChecked(false);
                cb_union.setChecked(true);
                cb_balance.setChecked(false);// 余额支付
            }
        });

        rl_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(false);
                cb_wx.setChecked(false);
                cb_union.setChecked(false);
                cb_balance.setChecked(true);// 余额支付
            }
        });

        cb_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_ali.setChecked(false);
                cb_wx.setChecked(false);
                cb_union.setChecked(false);
                cb_balance.setChecked(true);// 余额支付
            }
        });

        // Maps the checked method to payType (Alipay 2, WeChat 1, UnionPay 3, balance 4) and then
        // starts the matching request. If nothing is checked, payType keeps its last value and no
        // request is made, but the dialog still closes.
        alert_view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_ali.isChecked()) {//支付宝
                    payType = "2";
                } else if (cb_wx.isChecked()) {//微信
                    payType = "1";
                } else if (cb_union.isChecked()) {//银联
                    payType = "3";
                } else if (cb_balance.isChecked()) {//余额
                    payType = "4";
                }

                if (cb_ali.isChecked()) {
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
                // Closes with dismiss, not cancel, so the unpaid warning is not triggered after a
                // method is confirmed.
                alert.dismiss();
            }
        });
        AlertUtil.setAlertBottomInStyle(alert.getWindow(), alert_view, this);
    }

    /**
     * 余额支付
     */
    private Disposable reqBalancePayInfo() {
        // Without an order number no request is made and null is returned. Balance payment has no
        // SDK step, so a server success goes straight to paySuc.
        if (TextUtils.isEmpty(order_num)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        return APIRetrofit.getDefault().reqExpertOrderPayBalance(Global.HEADER, order_num, payType)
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
     * 银联支付
     */
    private Disposable reqUPayPayInfo() {
        if (TextUtils.isEmpty(order_num)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        // The server returns a UnionPay transaction number, which uPay hands to the SDK; the
        // outcome arrives later in onActivityResult.
        return APIRetrofit.getDefault().reqExpertOrderPayUpay(Global.HEADER, order_num, payType)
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
     * 微信支付
     */
    private Disposable reqWxPayInfo() {
        if (TextUtils.isEmpty(order_num)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        // The server returns signed WeChat parameters for wxPay; nothing in this class calls
        // paySuc for the WeChat channel.
        return APIRetrofit.getDefault().reqExpertOrderPayWx(Global.HEADER, order_num, payType)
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
                        // Of the four pay requests, only the WeChat one shows a toast on a request
                        // error.
                        ToastUtils.showShort("获取微信支付信息错误");
                    }
                });
    }

    /**
     * 支付宝支付
     */
    private Disposable reqAliPayInfo() {
        if (TextUtils.isEmpty(order_num)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        // The response data is cast to the Alipay order string that aliPay passes to the SDK.
        return APIRetrofit.getDefault().reqExpertOrderPayAli(Global.HEADER, order_num, payType)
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
     * Starts UnionPay with the server's transaction number and the mode string "00"; the SDK
     * reports back through onActivityResult.
     */
    private void uPay(String tn) {
        UPPayAssistEx.startPay(this,null,null,tn,"00");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if(resultCode == ImagePicker.RESULT_CODE_ITEMS){//选择图片
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    // Each picked file starts its own asynchronous upload, while the thumbnails
                    // are appended right away, so the grid can show images whose server names have
                    // not arrived yet.
                    for (int m = 0; m < images.size(); m++) {
                        File file = new File(images.get(m).uri.getPath());
                        uploadImage1(file);
                    }

                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            } else {
                ToastUtils.showShort("请选择图片");
            }
        } else if(resultCode == ImagePicker.RESULT_CODE_BACK){//查看大图的返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                //预览图片返回
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    // The thumbnails are replaced, and uploadImageList keeps only the uploaded
                    // names of the images still picked, so a deleted image is not submitted.
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                    uploadImageList.clear();
                    for (ImageItem item : images) {
                        // The lookup uses the path the upload was keyed on; an image whose upload
                        // has not succeeded has no entry and is left out of the list.
                        if (uploadedNames.containsKey(item.uri.getPath())) {
                            uploadImageList.add(uploadedNames.get(item.uri.getPath()));
                        }
                    }
                }
            }
        } else {
            // Reads the pay_result extra: "success" leads to paySuc, while "fail" and "cancel"
            // only show a toast.
            String payResult = data.getExtras().getString("pay_result");

            if (payResult.equalsIgnoreCase("success")) {
                ToastUtils.showShort("银联支付成功");
                paySuc();
            } else if (payResult.equalsIgnoreCase("fail")) {
                ToastUtils.showShort("银联支付失败");
            } else if (payResult.equalsIgnoreCase("cancel")) {
                ToastUtils.showShort("您取消了银联支付");
            }
        }
    }

    private void uploadImage1(File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"),file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("picture",file.getName(),requestBody);
        GlobalReqUtil.reqUploadImage1(part, new GlobalReqUtil.OnReqCallBack() {
            @Override
            public void onReqResult(BaseResult2<List<ImageUrl>> baseResult2) {
                if(baseResult2.isSuccess()){
                    uploadImageList.add(baseResult2.getData().get(0).getImg());
                    uploadedNames.put(file.getPath(), baseResult2.getData().get(0).getImg());
                    Logg.e("==图片上传成功=="+baseResult2.getData().get(0).getImg());
                }
            }

            @Override
            public void onReqException(Throwable throwable) {
                hideProgress();
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Copies the server-signed fields into a PayReq with the fixed package value "Sign=WXPay",
     * then hands it to the WeChat app through msgApi.
     */
    private void wxPay(BaseResult2<WxPayInfo> baseResult2) {
        final WxPayInfo wxPayInfo = baseResult2.getData();
        PayReq request = new PayReq();
        request.appId = wxPayInfo.getAppid();
        request.partnerId = wxPayInfo.getPartnerid();
        request.prepayId= wxPayInfo.getPrepayid();
        request.packageValue = "Sign=WXPay";
        request.nonceStr= wxPayInfo.getNoncestr();
        request.timeStamp= wxPayInfo.getTimestamp();
        request.sign= wxPayInfo.getSign();
        msgApi.sendReq(request);
    }

    /**
     * payV2 blocks until Alipay finishes, so it runs on a new thread; the result map is posted to
     * mHandler so the toasts and paySuc run on the main thread.
     */
    private void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ConfirmExpertExplainActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 20100851;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled there;
     * it only reacts to the code aliPay sends.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20100851: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // "9000" leads to paySuc, "6001" is reported as a cancel, and any other status
                    // is reported as a failure without leaving the screen.
                    String payStatus = payResult.getResultStatus();
                    // 支付成功
                    if (TextUtils.equals(payStatus, "9000")) {
                        ToastUtils.showShort("支付成功");
                        paySuc();
                    } else if(TextUtils.equals(payStatus, "6001")){//取消支付
                        ToastUtils.showShort("取消支付");
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        ToastUtils.showShort("支付失败");
                    }
                    break;
                }
            }
        }
    };

    /**
     * 支付成功处理
     */
    private void paySuc() {
        // Opens PaySuccessActivity with from set to "expert" and finishes this screen, so back
        // navigation cannot return to the paid order.
        Bundle bundle = new Bundle();
        bundle.putString("from","expert");
        startActivity(PaySuccessActivity.class,bundle);
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The add tile first asks for storage permission, then offers camera and album. Both
        // options set the shared ImagePicker's select limit to 1 before launching, so each pick
        // returns at most one image.
        if (position == IMAGE_ITEM_ADD) {
            List<String> names = new ArrayList<>();
            names.add("拍照");
            names.add("相册");
            PermissionUtil.handleMultiPermission(this, "读写", new PermissionUtil.PermissionListener() {

                @Override
                public void onPermissionOk(boolean isOk) {
                    if (isOk) {
                        showDialog3(new SelectDialog.SelectDialogListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                switch (position) {
                                    case 0: // 直接调起相机
                                        ImagePicker.getInstance().setSelectLimit(1);

                                        Intent intent = new Intent(ConfirmExpertExplainActivity.this, ImageGridActivity.class);
                                        // This extra makes the picker open the camera directly
                                        // instead of the album grid.
                                        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true); // 是否是直接打开相机
                                        startActivityForResult(intent, REQUEST_CODE_SELECT);
                                        break;
                                    case 1:
                                        ImagePicker.getInstance().setSelectLimit(1);

                                        Intent intent1 = new Intent(ConfirmExpertExplainActivity.this, ImageGridActivity.class);
                                        startActivityForResult(intent1, REQUEST_CODE_SELECT);
                                        break;
                                }
                            }
                        },names);
                    } else {
                        // A denied permission only shows a toast; the permission-page callback
                        // below does nothing.
                        ToastUtils.showShort("权限不足");
                    }
                }

                @Override
                public void onOpenPermissionPage(boolean isOpen) {

                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            //打开预览
            if (isExistImage) {//已有图片时不打开预览
                Logg.e("===已解读时--图片点击事件==");

            } else {
                Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) adapter.getImages());
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);

            }
        }
    }
}
