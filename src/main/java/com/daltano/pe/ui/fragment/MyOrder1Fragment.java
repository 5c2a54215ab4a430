/*
 * Shows one paged list of orders, filtered by a status code given at creation, with a search
 * header for a name and a day, and lets the user pay one order or combine checked orders into one
 * payment. onRefresh clears orderList and resets mPage, then onLoadMore fetches the next page and
 * appends it. onResume, the search button and EventBus events all run that refresh. Paying one
 * order stores orderNum and loads the balance through reqUserInfo, which opens the pay-type
 * dialog; its OK sets payType and calls one of four requests keyed on orderNum, each handing
 * server data to the Alipay, WeChat or UnionPay SDK or paying from the balance. Alipay and
 * UnionPay results come back through mHandler and onActivityResult, where paySuc opens the success
 * screen and posts a "paySucc" event; cancelling the pay dialog opens a reminder that can reopen
 * it.
 */
package com.daltano.pe.ui.fragment;

import android.app.Dialog;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daltano.pe.R;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.base.PayResult;
import com.daltano.pe.dao.bean.CheckOrder;
import com.daltano.pe.dao.bean.Doctor;
import com.daltano.pe.dao.bean.Order;
import com.daltano.pe.dao.bean.RefreshEvent;
import com.daltano.pe.dao.bean.UPayInfo;
import com.daltano.pe.dao.bean.WxPayInfo;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.AlertUtil;
import com.daltano.pe.support.util.Logg;
import com.daltano.pe.support.util.PeUtil;
import com.daltano.pe.ui.activity.OrderDetailActivity;
import com.daltano.pe.ui.activity.OrderEditActivity;
import com.daltano.pe.ui.activity.OrderWaitActivity;
import com.daltano.pe.ui.activity.PaySuccessActivity;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.util.SizeUtils;
import com.ruitu.arad.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is passed as the click listener for the header and bottom-bar views, and onClick
 * tells those views apart by identity.
 */
public class MyOrder1Fragment extends BaseFragment  implements OnRefreshListener, OnLoadMoreListener {

    private RecyclerView rcv_list;
    private TextView empty_view;
    private MyOrderListAdapter adapter;
    /**
     * The adapter is built on this same list instance, so refreshes must clear it and loads must
     * add to it in place, followed by a notify call, instead of replacing it.
     */
    private  List<Order> orderList=new ArrayList<>();
    /**
     * alert holds only the pay-type dialog, whose cancel listener opens the reminder; alert2 is
     * reused by the tip, merged-pay and reminder dialogs, each of which inflates new content into
     * it.
     */
    private AlertDialog alert,alert2;
    private View alert_view,alert_view2;
    /**
     * Status filter read from the arguments: "1" shows the merge bottom bar and the row
     * checkboxes, and refreshEvent compares it to decide which events reload this tab.
     */
    private String type="";
    private SmartRefreshLayout vRefresh;
    /**
     * One-based number of the next page to request; it advances only after a successful page, so a
     * failed page is asked for again on the next load.
     */
    private int mPage = 1;
    /**
     * Latest list subscription, kept so a new refresh can dispose of it.
     */
    private Disposable mListRequest;
    private int mPageSize = 15;
    /**
     * Order number read by all four pay requests; the row's pay button sets it before the dialog
     * opens.
     */
    private String orderNum;
    /**
     * Code sent with each pay request: onPayDialogOk sets Alipay to "2", WeChat to "1", UnionPay
     * to "3" and balance to "4".
     */
    String payType="2";
    private ConstraintLayout bottom_l;
    private AppCompatImageView bt_all;
    private TextView bt_pay;
    private TextView tv_day,tv_ok;
    private AppCompatEditText et_name;
    private LinearLayout ll_time;
    /**
     * State of the select-all toggle; each click flips it and writes it into every loaded order.
     */
    boolean check_all;
    private TimePickerView pvTime;

    /**
     * Comma-joined ids and order numbers of the checked orders, built in onClick for bt_pay; they
     * are fields because the merge-check callback reads them later.
     */
    String finalId,orderNums;

    /**
     * WeChat API handle, created and registered in onCreateView and used by wxPay.
     */
    IWXAPI msgApi;

    /**
     * The status code travels in the arguments so onCreate can read it back; later code calls
     * equals on it, so it must be a non-null string.
     */
    public static MyOrder1Fragment newInstance(String type) {
        MyOrder1Fragment fragment = new MyOrder1Fragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type=getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_my_order1, container, false);
        rcv_list=v.findViewById(R.id.rcv_list);
        empty_view=v.findViewById(R.id.empty_view);
        bottom_l=v.findViewById(R.id.bottom_l);
        bt_all=v.findViewById(R.id.bt_all);
        bt_pay=v.findViewById(R.id.bt_pay);
        // Only tab "1" offers combined payment, so the bottom bar with select-all and merged pay
        // is hidden on every other tab.
        bottom_l.setVisibility(type.equals("1")?View.VISIBLE:View.GONE);
        vRefresh=v.findViewById(R.id.vRefresh);

        // The search bar is inflated on its own and added as the adapter header, so it scrolls
        // with the list.
        View searchBar = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_bar, null, false);
        et_name=searchBar.findViewById(R.id.et_name);
        tv_ok=searchBar.findViewById(R.id.tv_ok);
        tv_day=searchBar.findViewById(R.id.tv_day);
        ll_time=searchBar.findViewById(R.id.ll_time);
        tv_ok.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        bt_all.setOnClickListener(this);
        bt_pay.setOnClickListener(this);

        adapter= new MyOrderListAdapter(orderList);
        adapter.addHeaderView(searchBar);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);

        // Both dialogs are created once per view and reused; the show methods swap new content
        // into them.
        alert = new AlertDialog.Builder(getActivity(),R.style.Dialog_FS).create();
        alert2 = new AlertDialog.Builder(getActivity(),R.style.Dialog_FS).create();
        // The app id is registered before any PayReq is sent through msgApi in wxPay.
        msgApi= WXAPIFactory.createWXAPI(getActivity(),null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        // Registered here and unregistered in onDestroyView, so the subscription lasts one view
        // lifetime.
        EventBus.getDefault().register(this);

        vRefresh.setOnRefreshListener(this);
        vRefresh.setOnLoadMoreListener(this);
        // autoRefresh calls onRefresh through the listener set just above, which loads page 1.
        vRefresh.autoRefresh();

        // Only a cancel, such as back or a tap outside, fires this; onPayDialogOk closes the
        // dialog with dismiss, which does not fire it, so no reminder follows a chosen payment.
        alert.setOnCancelListener(dialogInterface -> showDialog2());
        return v;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The list is emptied first so stale rows vanish at once; load-more is enabled again
        // because an earlier empty result may have turned it off.
        orderList.clear();
        adapter.notifyDataSetChanged();
        vRefresh.setEnableLoadMore(true);
        mPage = 1;
        // A page request still on its way is dropped, so only this refresh's answer fills the list.
        if (mListRequest != null) {
            mListRequest.dispose();
        }
        // The page fetch is shared with load-more; with mPage reset to 1 it fetches the first
        // page.
        onLoadMore(refreshLayout);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // With no day picked the filter is an empty string; a picked day is sent as four-digit
        // year, month and day joined by dashes, and the name comes trimmed from the search field.
        String time="";
        if(mTimeFilter!=null){
            time=new SimpleDateFormat("yyyy-MM-dd").format(mTimeFilter);
        }
        mListRequest = APIRetrofit.getDefault().reqMyOrderList(Global.HEADER,type,mPage,mPageSize,time,et_name.getText().toString().trim())
                .compose(RxUtil.subIoObMain())
                .subscribe(listBaseResult2 -> {
                    hideProgress();
                    vRefresh.finishRefresh();
                    vRefresh.finishLoadMore();
                    if (listBaseResult2.isSuccess()) {
                        mPage++;
                        orderList.addAll(listBaseResult2.getData());
                        adapter.notifyDataSetChanged();
                    }
                    // mPage has already been advanced on success, so an empty first page (failed
                    // or answered with no orders) leaves it at 1 or 2.
                    if(mPage <= 2 && isDataEmpty(orderList)){
                        empty_view.setVisibility(View.VISIBLE);
                    }else{
                        if (isDataEmpty(orderList)) {
                            vRefresh.setEnableLoadMore(false);
                        }else{
                            empty_view.setVisibility(View.GONE);
                        }
                    }

                }, throwable -> {
                    hideProgress();
                    vRefresh.finishRefresh();
                    vRefresh.finishLoadMore();
                    throwable.printStackTrace();
                    empty_view.setVisibility(View.VISIBLE);
                });
    }

    /**
     * Loads user info with argument "1", stores the first entry's money in Global.ORG_BALANCE and
     * only then opens the pay dialog; on failure or an empty list no dialog appears and only the
     * progress is hidden.
     */
    private Disposable reqUserInfo() {
        return APIRetrofit.getDefault().getUserInfo(Global.HEADER,"1")
                .compose(RxUtil.subIoObMain())
                .subscribe(result2 -> {
                    hideProgress();
                    if (result2.isSuccess()) {
                        List<Doctor> doctorList=result2.getData();
                        if(!isDataEmpty(doctorList)){
                            Doctor doctor = doctorList.get(0);
                            Global.ORG_BALANCE=doctor.getMoney();
                            showDialog();
                        }

                    }
                    Logg.i("reqUserInfo.result2.getMsg()" + result2.getMsg());
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
    }

    /**
     * Each call inflates new content, so the option states start from the layout again and the
     * balance text shows the value just loaded.
     */
    public void showDialog(){
        alert.show();
        alert_view = View.inflate(getActivity(), R.layout.dialog_pay_type, null);
        RadioButton cb_ali = alert_view.findViewById(R.id.cb_ali);
        RadioButton cb_wx = alert_view.findViewById(R.id.cb_wx);
        RadioButton cb_union = alert_view.findViewById(R.id.cb_union);
        RadioButton cb_balance = alert_view.findViewById(R.id.cb_balance);
        TextView tv_balance0 = alert_view.findViewById(R.id.tv_balance0);
        RelativeLayout rl_ali = alert_view.findViewById(R.id.rl_ali);
        RelativeLayout rl_wechat = alert_view.findViewById(R.id.rl_wechat);
        RelativeLayout rl_union_pay = alert_view.findViewById(R.id.rl_union_pay);
        RelativeLayout rl_balance = alert_view.findViewById(R.id.rl_balance);

        tv_balance0.setText("余额支付 (¥"+Global.ORG_BALANCE+")");

        // Each row and its button check their own option and uncheck the other three, so at most
        // one payment method is selected.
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
        // OK is handed to ShowDialogClickListener with this fragment and the four options; per its
        // Javadoc it ends in onPayDialogOk.
        alert_view.findViewById(R.id.tv_ok).setOnClickListener(new ShowDialogClickListener(this, cb_ali, cb_wx, cb_union, cb_balance));
        AlertUtil.setAlertBottomInStyle(alert.getWindow(), alert_view,getActivity());

    }

    /**
     * The pay dialog's OK button, reached through ShowDialogClickListener.
     */
    void onPayDialogOk(RadioButton cb_ali, RadioButton cb_wx, RadioButton cb_union, RadioButton cb_balance, View v) {
            // If no option is checked, payType keeps its earlier value and no request is sent, but
            // the dialog still closes.
            if (cb_ali.isChecked()) {
                payType = "2";
            } else if (cb_wx.isChecked()) {
                payType = "1";
            }else if (cb_union.isChecked()) {
                payType = "3";
            }else if (cb_balance.isChecked()) {
                payType = "4";
            }

            // Progress is hidden, the request is started and progress is shown again; the
            // request's callback hides it when the answer arrives.
            if (cb_ali.isChecked()) {
                hideProgress();
                reqAliPayInfo();
                showProgress();
            } else if (cb_wx.isChecked()) {
                hideProgress();
                reqWxPayInfo();
                showProgress();
            }else if (cb_union.isChecked()) {
                hideProgress();
                reqUPayPayInfo();
                showProgress();
            }else if (cb_balance.isChecked()) {
                hideProgress();
                reqBalancePayInfo();
                showProgress();
            }
            alert.dismiss();
    }

    /**
     * Pays from the balance on the server; success opens the success screen directly and, unlike
     * paySuc, posts no RefreshEvent.
     */
    private Disposable reqBalancePayInfo() {
        if(TextUtils.isEmpty(orderNum)){
            ToastUtils.showShort("订单号异常");
            return null;
        }
        return APIRetrofit.getDefault().reqPlaceOrderPayBalance(Global.HEADER,orderNum,payType)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult2 -> {
                    hideProgress();
                    if (baseResult2.isSuccess()) {
                        startActivity(PaySuccessActivity.class);
                    }else {
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                    Logg.i("pay_data_balance = "+baseResult2.getData());
                }
                    , throwable -> {
                        hideProgress();
                        throwable.printStackTrace();
                    });
    }

    /**
     * The server answers with a transaction number, which uPay passes to the UnionPay control; its
     * result arrives in onActivityResult.
     */
    private Disposable reqUPayPayInfo() {
        if(TextUtils.isEmpty(orderNum)){
            ToastUtils.showShort("订单号异常");
            return null;
        }
        return APIRetrofit.getDefault().reqPlaceOrderPayUpay(Global.HEADER,orderNum,payType)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult2 -> {
                    hideProgress();
                    if (baseResult2.isSuccess()) {
                        UPayInfo uPayInfo=baseResult2.getData();
                        uPay(uPayInfo.getTn());
                    }else {
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                    Logg.i("pay_data_upay = "+baseResult2.getData());
                }
                    , throwable -> {
                        hideProgress();
                        throwable.printStackTrace();
                    });
    }

    /**
     * The server answers with signed payment fields that wxPay copies into a PayReq; the error
     * path also tells the user the WeChat data could not be fetched.
     */
    private Disposable reqWxPayInfo() {
        if(TextUtils.isEmpty(orderNum)){
            ToastUtils.showShort("订单号异常");
            return null;
        }
        return APIRetrofit.getDefault().reqPlaceOrderPayWx(Global.HEADER,orderNum,payType)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult2 -> {
                    hideProgress();
                    if (baseResult2.isSuccess()) {
                        wxPay(baseResult2);
                    } else {
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                    Logg.i("pay_data_wx = "+baseResult2.getData());
                }
                    , throwable -> {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("获取微信支付信息错误");
                    });
    }
    /**
     * The server's data string is the order info passed unchanged to Alipay's payV2.
     */
    private Disposable reqAliPayInfo() {
        if(TextUtils.isEmpty(orderNum)){
            ToastUtils.showShort("订单号异常");
            return null;
        }
        return APIRetrofit.getDefault().reqPlaceOrderPayAli(Global.HEADER,orderNum,payType)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult2 -> {
                    hideProgress();
                    if(baseResult2.isSuccess()){
                        String orderInfo=baseResult2.getData();
                        aliPay(orderInfo);
                    } else {
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                    Logg.i("pay_data_ali = "+baseResult2.getData());
                }
                    , throwable -> {
                        hideProgress();
                        throwable.printStackTrace();
                    });
    }

    private void uPay(String tn){
        // Starts the UnionPay control with the transaction number; its result comes back as the
        // "pay_result" extra read in onActivityResult.
        UPPayAssistEx.startPay(getContext(), null, null, tn, "00");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no Intent are ignored; a pay_result other than the three listed values
        // produces no message.
        if(data == null){
            return;
        }
        /**
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        if(str.equalsIgnoreCase("success")){
            paySuc();
        } else if(str.equalsIgnoreCase("fail")){
            ToastUtils.showShort("银联支付失败");
        } else if(str.equalsIgnoreCase("cancel")){
            ToastUtils.showShort("您取消了银联支付");
        }
    }

    /**
     * Copies the server's signed fields into the request; the package value is fixed at
     * "Sign=WXPay". sendReq only hands the request to WeChat, and nothing in this method waits for
     * the outcome.
     */
    private void wxPay(BaseResult2<WxPayInfo> baseResult2){
        WxPayInfo wxPayInfo=baseResult2.getData();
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
    private void aliPay(String orderInfo){
        // payV2 blocks until Alipay finishes, so it runs on a new thread; the result map is posted
        // to mHandler to get back to the main thread before any UI work.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(getActivity());
            Map<String, String> result = alipay.payV2(orderInfo, true);

            Message msg = new Message();
            msg.what = 20100851;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * Alipay result is handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Alipay result posted by aliPay()
                case 20100851: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String payStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payStatus, "9000")) {
                        paySuc();
                    } else {
                        // Any status other than "9000" fails; "6001" shows a cancel message and
                        // every other status shows a generic failure message.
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
    /**
     * The posted event reaches refreshEvent in every registered order tab, so tabs "0", "1" and
     * "2", this one included, reload.
     */
    private void paySuc(){
        startActivity(PaySuccessActivity.class);
        EventBus.getDefault().post(new RefreshEvent("paySucc"));
    }

    /**
     * Binds item_order rows straight from orderList, so check flags set on an Order show on its
     * next bind.
     */
    private class MyOrderListAdapter extends BaseQuickAdapter<Order, BaseViewHolder> {
        public MyOrderListAdapter( List<Order> orders) {
            super(R.layout.item_order, orders);
        }
        @Override
        protected void convert(BaseViewHolder holder, final Order o) {
            RelativeLayout rl_item=holder.itemView.findViewById(R.id.rl_item);
            TextView tv_code=holder.itemView.findViewById(R.id.tv_code);
            TextView tv_code2=holder.itemView.findViewById(R.id.tv_code2);
            AppCompatImageView radio_l=holder.itemView.findViewById(R.id.radio_l);
            AppCompatImageView radio_2=holder.itemView.findViewById(R.id.radio_2);
            TextView tv_status=holder.itemView.findViewById(R.id.tv_status);
            TextView tv_name=holder.itemView.findViewById(R.id.tv_name);
            TextView tv_item_num=holder.itemView.findViewById(R.id.tv_item_num);
            TextView tv_money=holder.itemView.findViewById(R.id.tv_money);
            TextView tv_date=holder.itemView.findViewById(R.id.tv_date);
            TextView tv_modify=holder.itemView.findViewById(R.id.tv_modify);
            TextView tv_pay=holder.itemView.findViewById(R.id.tv_pay);
            TextView tv_cancel_refund=holder.itemView.findViewById(R.id.tv_cancel_refund);
            TextView tv_detail=holder.itemView.findViewById(R.id.tv_detail);

            // The merged-number line appears only for orders that already belong to a merged
            // payment.
            tv_code2.setVisibility(StringUtils.isEmpty(o.getUnion_number()) ?View.GONE:View.VISIBLE);

            // The checkbox is shown only for unmerged orders on tab "1", and radio_2 takes the
            // opposite state; on tab "1" an order with an empty union number shows radio_l and
            // hides radio_2.
            boolean showRadio=StringUtils.isEmpty(o.getUnion_number()) && type.equals("1");
            radio_2.setVisibility( showRadio? View.GONE:View.VISIBLE);

            Glide.with(getActivity()).load(o.isCheck()?R.drawable.radio_bt_blue_s:R.drawable.radio_bt_blue_n).into(radio_l);
            // The click flips the flag on the Order itself, so the choice survives rebinding and
            // is read later by select-all and bt_pay.
            radio_l.setOnClickListener(v -> {
                o.setCheck(!o.isCheck());
                Glide.with(getActivity()).load(o.isCheck()?R.drawable.radio_bt_blue_s:R.drawable.radio_bt_blue_n).into(radio_l);
            });
            radio_l.setVisibility(showRadio?View.VISIBLE:View.GONE);

            // Rows get 12dp at the outer edges and 6dp on each side between rows, so neighbouring
            // rows end up 12dp apart.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) rl_item.getLayoutParams();
            if(holder.getLayoutPosition()==0){
                params.topMargin = SizeUtils.dp2px(12);
                params.bottomMargin = SizeUtils.dp2px(6);
            }else if(holder.getLayoutPosition()==orderList.size()-1){
                params.topMargin = SizeUtils.dp2px(6);
                params.bottomMargin = SizeUtils.dp2px(12);
            }else{
                params.topMargin = SizeUtils.dp2px(6);
                params.bottomMargin = SizeUtils.dp2px(6);
            }
            tv_code.setText("订单编号:"+o.getOrder_num());
            tv_code2.setText("合并单号:"+o.getUnion_number());
            // The status label comes from PeUtil and is reused as the detail screen's title.
            String status= PeUtil.getOrderStatus(o.getType());
            tv_status.setText(status);
            tv_name.setText(o.getName());
            tv_item_num.setText("共"+o.getCount()+"个检测项目");
            tv_money.setText("合计:¥"+o.getPrice());
            tv_date.setText("预约日期:"+o.getTime());

            // Only status "1" shows both modify and pay, status "5" shows modify only, and every
            // other status shows just the detail button; the cancel-refund button is hidden in
            // every branch.
            if(TextUtils.equals("1",o.getType())){
                tv_modify.setVisibility(View.VISIBLE);
                tv_pay.setVisibility(View.VISIBLE);
                tv_cancel_refund.setVisibility(View.GONE);
                tv_detail.setVisibility(View.VISIBLE);
            } else if(TextUtils.equals("2",o.getType())){
                tv_modify.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
                tv_cancel_refund.setVisibility(View.GONE);
                tv_detail.setVisibility(View.VISIBLE);
            } else if(TextUtils.equals("3",o.getType())){
                tv_modify.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
                tv_cancel_refund.setVisibility(View.GONE);
                tv_detail.setVisibility(View.VISIBLE);
            }else if(TextUtils.equals("4",o.getType())){
                tv_modify.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
                tv_cancel_refund.setVisibility(View.GONE);
                tv_detail.setVisibility(View.VISIBLE);
            }else if(TextUtils.equals("5",o.getType())){
                tv_modify.setVisibility(View.VISIBLE);
                tv_pay.setVisibility(View.GONE);
                tv_cancel_refund.setVisibility(View.GONE);
                tv_detail.setVisibility(View.VISIBLE);
            }else if(TextUtils.equals("6",o.getType())){
                tv_modify.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
                tv_cancel_refund.setVisibility(View.GONE);
                tv_detail.setVisibility(View.VISIBLE);
            }else if(TextUtils.equals("7",o.getType())){
                tv_modify.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
                tv_cancel_refund.setVisibility(View.GONE);
                tv_detail.setVisibility(View.VISIBLE);
            }else if(TextUtils.equals("8",o.getType())){
                tv_modify.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
                tv_cancel_refund.setVisibility(View.GONE);
                tv_detail.setVisibility(View.VISIBLE);
            }else {
                tv_modify.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
                tv_cancel_refund.setVisibility(View.GONE);
                tv_detail.setVisibility(View.VISIBLE);
            }

            tv_detail.setOnClickListener(v -> {
                Bundle bundle=new Bundle();
                bundle.putString("title",status);
                bundle.putString("orderId",o.getId());
                bundle.putString("orderStatus",o.getType());
                bundle.putString("orderType",type);
                startActivity(OrderDetailActivity.class,bundle);
            });
            // A merged order goes to the merged-pay confirmation; otherwise orderNum must be set
            // before reqUserInfo, because the pay requests read that field once the dialog's OK is
            // tapped.
            tv_pay.setOnClickListener(v -> {
                if(!StringUtils.isEmpty(o.getUnion_number())){
                    showDialogHPay(o.getUnion_number());
                }else {
                    orderNum=o.getOrder_num();
                    showProgressWithText(true,"");
                    reqUserInfo();
                }

            });
            tv_modify.setOnClickListener(v -> {
                Bundle bundle=new Bundle();
                bundle.putString("orderId",o.getId());
                startActivity(OrderEditActivity.class,bundle);
            });
        }
    }

    /**
     * Events are delivered on the main thread, so the handler may update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEvent(RefreshEvent e) {
        if("cancelOrder".equals(e.getAction())){
            if("3".equals(type)){
                vRefresh.autoRefresh();
            }else if("0".equals(type)){
                // Tab "0" removes the cancelled row locally instead of reloading, matching its id
                // against the event's extra, which must be non-null; if several rows match the
                // last one is removed, and with no match nothing happens.
                Order order=null;
                for(Order o:orderList){
                    if(e.getExtra().equals(o.getId())){
                        order=o;
                    }
                }
                if(order!=null){
                    adapter.remove(orderList.indexOf(order));
                }
            }else if("1".equals(type)){
                vRefresh.autoRefresh();
            }
        }else if("paySucc".equals(e.getAction())){
            if("0".equals(type)
                    ||"1".equals(type)
                    ||"2".equals(type)){
                vRefresh.autoRefresh();
            }
        }else if("refundOrder".equals(e.getAction())){
            if("2".equals(type)
                    ||"4".equals(type)){
                vRefresh.autoRefresh();
            }
        }else if("refreshMyOrder".equals(e.getAction())){
            // refreshMyOrder reloads only the tab whose status code equals the event's extra.
            if(type.equals(e.getExtra())){
                vRefresh.autoRefresh();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView; a recreated view registers again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if(v==tv_ok){
            // Searching is just a refresh: the name field and the picked day are read again when
            // page 1 is fetched.
            showProgress();
            onRefresh(vRefresh);
        }else if(v==ll_time){
            // The picker is rebuilt on every open, starting from its default date rather than the
            // last pick.
            initTimePicker();
            pvTime.show();
        }else if(v==bt_all){
            // Select-all writes one flag into every loaded order, overwriting single picks, then
            // rebinds so the row icons match.
            check_all=!check_all;
            Glide.with(getActivity()).load(check_all?R.drawable.radio_bt_blue_s:R.drawable.radio_bt_blue_n).into(bt_all);
            for(Order order:orderList){
                order.setCheck(check_all);
            }
            adapter.notifyDataSetChanged();
        }else if(v==bt_pay){
            finalId="";
            orderNums="";
            // Builds the merge lists in list order; checked orders with ids 7 and 9 give finalId
            // "7,9", and orderNums joins their order numbers the same way.
            for(Order order:orderList){
                if(order.isCheck()){
                    if( StringUtils.isEmpty(finalId)){
                        finalId= order.getId();
                        orderNums=order.getOrder_num();
                    }else {
                        finalId+=("," + order.getId());
                        orderNums+=("," + order.getOrder_num());
                    }
                }
            }
            if( StringUtils.isEmpty(finalId)){
                ToastUtils.showShort("请勾选要合并的订单");
                return;
            }
            // The server checks whether any chosen order is already merged; besides isSuccess it
            // needs code "1". union_type 0 opens the waiting screen with the ids and numbers, 1
            // names the merged order in a tip, and any other value does nothing.
            APIRetrofit.getDefault().isUnionOrder(Global.HEADER,finalId)
                    .compose(RxUtil.subIoObMain())
                    .subscribe(baseResult2 -> {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            if(baseResult2.getCode().equals("1")){
                                CheckOrder checkOrder =baseResult2.getData();
                                if(checkOrder.getUnion_type()==0){
                                    startActivity(new Intent(getActivity(),OrderWaitActivity.class)
                                            .putExtra("type","0")
                                            .putExtra("finalId",finalId)
                                            .putExtra("num",orderNums));
                                }else if(checkOrder.getUnion_type()==1) {
                                    showDialogTip("订单编号："+checkOrder.getOrder_num()+"\n已参与过合并支付！");
                                }
                            }else {
                                ToastUtils.showShort(baseResult2.getMsg());
                            }

                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
                        }
                    }, throwable -> {
                        hideProgress();
                        throwable.printStackTrace();
                    });
        }
    }

    /**
     * Confirms paying an order that is already merged; the confirm button opens the waiting screen
     * with type "1" and the union number, and the other button just closes.
     */
    public void showDialogHPay( String union_number) {
        alert2.show();
        alert_view2 = View.inflate(getContext(), R.layout.dialog_tip_two, null);
        TextView tv_1 = alert_view2.findViewById(R.id.tv_1);
        TextView tv_2 = alert_view2.findViewById(R.id.tv_2);
        TextView tv_title=alert_view2.findViewById(R.id.tv_title);
        tv_title.setText("订单已参与过合并支付\n确认合并支付吗");

        tv_1.setOnClickListener(v -> alert2.dismiss());
        tv_2.setOnClickListener(v -> {
            alert2.dismiss();
            startActivity(new Intent(getActivity(),OrderWaitActivity.class)
                    .putExtra("type",  "1")
                    .putExtra("num", union_number));
        });
        AlertUtil.setAlertCenterStyle(alert2.getWindow(), alert_view2,getActivity());
    }

    /**
     * One-button notice: the second button and its divider are hidden, and the remaining button
     * closes the dialog.
     */
    public void showDialogTip(String s) {
        alert2.show();
        alert_view2 = View.inflate(getContext(), R.layout.dialog_tip_two, null);
        TextView tv_1 = alert_view2.findViewById(R.id.tv_1);
        TextView tv_2 = alert_view2.findViewById(R.id.tv_2);
        View divider1 = alert_view2.findViewById(R.id.divider1);
        TextView tv_title=alert_view2.findViewById(R.id.tv_title);
        tv_2.setVisibility(View.GONE);
        divider1.setVisibility(View.GONE);
        tv_1.setText("确认");
        tv_title.setText(s);

        tv_1.setOnClickListener(v -> alert2.dismiss());
        tv_2.setOnClickListener(v -> alert2.dismiss());
        AlertUtil.setAlertCenterStyle(alert2.getWindow(), alert_view2,getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1, for example on return from the success or edit screens;
        // onRefresh disposes of any pending page first, so only the newest request fills the list.
        onRefresh(vRefresh);
    }

    /**
     * Null until a day is picked; nothing in this class clears it, so the day filter stays in
     * force for later refreshes.
     */
    private Date mTimeFilter;
    private void initTimePicker() {

        // On selection the label and the filter are updated, but the list only changes on the next
        // refresh, such as the search button or a resume.
        pvTime = new TimePickerBuilder(getActivity(), (date, v) -> {
            Log.i("pvTime", "onTimeSelect");
            tv_day.setText(getTime(date));
            mTimeFilter=date;
        })
                .setTimeSelectChangeListener(date -> Log.i("pvTime", "onTimeSelectChanged"))
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(view -> Log.i("pvTime", "onCancelClickListener"))
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setTitleText("选择时间")
                .build();

        // In dialog mode the picker's container is stretched to full width at the bottom, and the
        // window slides in with a light dim.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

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
     * Formats the day for display with Chinese year, month and day markers, unlike the dash format
     * sent to the server in onLoadMore.
     */
    private String getTime(Date date) {
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(date);
    }

    /**
     * Shown when the pay dialog is cancelled: "继续支付" reopens the pay dialog with the same orderNum
     * and the balance already loaded, and "确认离开" just closes.
     */
    public void showDialog2(){
        alert2.show();
        alert_view2 = View.inflate(getContext(), R.layout.layout_alert_com_alert, null);
        TextView tv_1 = alert_view2.findViewById(R.id.tv_1);
        TextView tv_2 = alert_view2.findViewById(R.id.tv_2);
        TextView tv_title=alert_view2.findViewById(R.id.tv_title);
        tv_1.setText("继续支付");
        tv_2.setText("确认离开");
        tv_title.setText("您的订单未支付，请尽快完成支付。");
        tv_1.setOnClickListener(v -> {
            alert2.dismiss();
            showDialog();
        });
        tv_2.setOnClickListener(v -> alert2.dismiss());
        AlertUtil.setAlertCenterStyle(alert2.getWindow(), alert_view2,getActivity());
    }
}
