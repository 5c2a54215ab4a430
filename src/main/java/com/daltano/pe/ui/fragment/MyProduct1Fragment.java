/*
 * Lists the user's product orders for one status passed in at creation, and lets the user pay for
 * an order that is still unpaid. onCreateView loads the list through reqMyProOrderList into
 * MyProductListAdapter. A row's buy button stores that order's number in orderNo and calls
 * reqUserInfo, which caches the account balance and opens the pay-type dialog. Confirming the
 * dialog sets payType and calls one of four request methods; each reads orderNo and hands the
 * server's answer to Alipay on a worker thread, to the WeChat API, to the UnionPay assistant, or
 * straight to the balance path. Success ends in paySuc, which opens PaySuccessActivity, finishes
 * the host activity and posts a RefreshEvent; that event makes any registered fragment reload its
 * list.
 */
package com.daltano.pe.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltano.pe.R;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.base.PayResult;
import com.daltano.pe.dao.bean.Doctor;
import com.daltano.pe.dao.bean.MyProOrder;
import com.daltano.pe.dao.bean.RefreshEvent;
import com.daltano.pe.dao.bean.UPayInfo;
import com.daltano.pe.dao.bean.WxPayInfo;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.AlertUtil;
import com.daltano.pe.support.util.GlideUtil;
import com.daltano.pe.support.util.Logg;
import com.daltano.pe.ui.activity.PaySuccessActivity;
import com.daltano.pe.ui.activity.ProductOrderDetailsActivity;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.SizeUtils;
import com.ruitu.arad.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyProduct1Fragment extends BaseFragment {
    /**
     * Created in onCreate rather than onCreateView, so the same adapter, and the rows it holds,
     * survive when the view is rebuilt.
     */
    private MyProductListAdapter adapter;
    private RecyclerView rcv_list;
    /**
     * Order-status filter read from the arguments in onCreate and sent with every list request.
     */
    private String status;

    private TextView empty_view;
    /**
     * Starts empty so the adapter has a non-null list before the first response. A successful
     * response replaces the reference rather than filling this list.
     */
    private List<MyProOrder> myProOrderList = new ArrayList<>();

    /**
     * Stores status under the "status" key that onCreate reads back. onCreate calls getArguments()
     * without a null check, so a fragment built with only the constructor would fail there.
     */
    public static MyProduct1Fragment newInstance(String status) {
        MyProduct1Fragment fragment = new MyProduct1Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MyProductListAdapter(getActivity());
        // Requires the arguments bundle set by newInstance.
        status = getArguments().getString("status");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStat) {
        View v = inflater.inflate(R.layout.fragment_my_product1, container, false);
        rcv_list = v.findViewById(R.id.rcv_list);
        empty_view = v.findViewById(R.id.empty_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);
        // Binds the current list, empty on the first view, before the network request returns.
        adapter.setDataList(myProOrderList);
        hideProgress();
        // The request is subscribed before showProgress runs; the success and error callbacks both
        // call hideProgress to end that progress.
        reqMyProOrderList();
        showProgress();

        // One dialog per created view, reused by showDialog each time the user taps buy.
        alert = new AlertDialog.Builder(getActivity(), R.style.Dialog_FS).create();
        // WeChat API handle used later by wxPay; it is registered with the app id here, before any
        // sendReq can happen.
        msgApi = WXAPIFactory.createWXAPI(getActivity(), null);
        msgApi.registerApp("YOUR_WX_APP_ID");
        // Paired with the unregister in onDestroyView, so onEventBusCallback receives events only
        // while this view exists.
        EventBus.getDefault().register(this);
        return v;
    }

    /**
     * Sends page arguments 1 and 999999 together with the status filter, and shows every returned
     * order in one list.
     */
    private Disposable reqMyProOrderList() {
        return APIRetrofit.getDefault().reqMyProOrderList(Global.HEADER, 1, 999999, status)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<MyProOrder>>>() {
                    @Override
                    public void accept(BaseResult2<List<MyProOrder>> listBaseResult2) throws Exception {
                        hideProgress();
                        if (listBaseResult2.isSuccess()) {
                            // Only a successful response replaces the list. On a failure the
                            // previous orders stay, and the empty check below tests that old list.
                            myProOrderList = listBaseResult2.getData();
                            adapter.setDataList(myProOrderList);
                        } else {
                            ToastUtils.showShort(listBaseResult2.getMsg());
                        }
                        // Runs after both success and failure, so the empty view always matches
                        // whatever list the adapter now holds.
                        if (isDataEmpty(myProOrderList))
                            empty_view.setVisibility(View.VISIBLE);
                        else
                            empty_view.setVisibility(View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // A network error shows the empty view even when older rows are still in
                        // the list.
                        empty_view.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Reads the first Doctor in the response and stores its money in Global.ORG_BALANCE, which
     * showDialog prints. The dialog opens only on a successful, non-empty result; otherwise the
     * progress is hidden and the message is logged.
     */
    private Disposable reqUserInfo() {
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
                                showDialog();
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
     * Shared between showDialog and its confirm handler, which dismisses it after choosing a
     * payment request.
     */
    AlertDialog alert;
    private View alert_view;
    /**
     * Inflates a fresh view on every call, so the radio states start from the layout's defaults
     * each time. Each row and its radio button run the same handler, which checks one button and
     * unchecks the other three, so a click never leaves two choices checked.
     */
    public void showDialog() {
        alert.show();
        alert_view = View.inflate(getActivity(), R.layout.dialog_pay_type, null);
        final RadioButton cb_ali = alert_view.findViewById(R.id.cb_ali);
        final RadioButton cb_wx = alert_view.findViewById(R.id.cb_wx);
        final RadioButton cb_union = alert_view.findViewById(R.id.cb_union);
        final RadioButton cb_balance = alert_view.findViewById(R.id.cb_balance);
        TextView tv_balance0 = alert_view.findViewById(R.id.tv_balance0);
        RelativeLayout rl_ali = alert_view.findViewById(R.id.rl_ali);
        RelativeLayout rl_wechat = alert_view.findViewById(R.id.rl_wechat);
        RelativeLayout rl_union_pay = alert_view.findViewById(R.id.rl_union_pay);
        RelativeLayout rl_balance = alert_view.findViewById(R.id.rl_balance);
        // Shows the balance that reqUserInfo stored just before this dialog opened.
        tv_balance0.setText("余额支付 ("+ "\u00A5" + Global.ORG_BALANCE + ")");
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
        // The first chain maps the checked choice to the code sent to the server: Alipay "2",
        // WeChat "1", UnionPay "3", balance "4". If nothing is checked, payType keeps its last
        // value and no request is made, but the dialog still closes.
        alert_view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_ali.isChecked()) {
                    payType = "2";
                } else if (cb_wx.isChecked()) {
                    payType = "1";
                } else if (cb_union.isChecked()) {
                    payType = "3";
                } else if (cb_balance.isChecked()) {
                    payType = "4";
                }
                // The second chain picks the request method that matches the same choice; that
                // method reads the payType just set.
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
                alert.dismiss();
            }
        });

        // Attaches alert_view to the window of the dialog, which is already showing, using
        // AlertUtil's bottom style.
        AlertUtil.setAlertBottomInStyle(alert.getWindow(), alert_view, getActivity());
    }

    /**
     * Balance payment. Without an order number it shows a toast and returns null without calling
     * the server.
     */
    private Disposable reqBalancePayInfo() {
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
                            // Balance payment needs no SDK step, so server success goes straight
                            // to the success screen.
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
     * UnionPay payment. The server returns a transaction number (tn), which uPay passes to the
     * UnionPay assistant; the outcome arrives later in onActivityResult.
     */
    private Disposable reqUPayPayInfo() {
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
                        Logg.i("pay_data_upay = " + String.valueOf(baseResult2.getData()));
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
     * WeChat payment. This is the only pay request whose error callback also tells the user, with
     * a toast.
     */
    private Disposable reqWxPayInfo() {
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
                        Logg.i("pay_data_wx = " + String.valueOf(baseResult2.getData()));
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
     * Alipay payment. The raw BaseResult2 carries the signed order string as its data, so it is
     * cast to String before aliPay uses it.
     */
    private Disposable reqAliPayInfo() {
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
     * Starts the UnionPay assistant from this fragment's context with the server's tn and the
     * fixed argument "00".
     */
    private void uPay(String tn) {
        UPPayAssistEx.startPay(this.getContext(),null, null,tn,"00");
    }

    /**
     * Reads the "pay_result" extra and compares it case-insensitively: "success" leads to paySuc,
     * "fail" and "cancel" show toasts, and any other value is ignored. A result with no Intent
     * returns early.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( data == null ) {
            return;
        }
        String str = data.getExtras().getString("pay_result");
        if( str.equalsIgnoreCase("success")) {
            paySuc();
        } else if (str.equalsIgnoreCase("fail")) {
            ToastUtils.showShort("银联支付失败");
        } else if (str.equalsIgnoreCase("cancel")) {
            ToastUtils.showShort("您取消了银联支付");
        }
    }

    /**
     * Copies the server-supplied, already signed fields into a PayReq. packageValue is the fixed
     * "Sign=WXPay". The request goes out through msgApi, registered in onCreateView.
     */
    private void wxPay(BaseResult2<WxPayInfo> baseResult2) {
        WxPayInfo wxPayInfo = baseResult2.getData();
        PayReq request = new PayReq();
        //设置参数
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
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
     * posted to mHandler with what = 20100851, which moves the handling onto the thread that
     * created mHandler.
     */
    private void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 20100851;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that built the
     * fragment. Only messages with what = 20100851, the code aliPay sends, are handled; PayResult
     * wraps the result map and exposes resultStatus.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20100851: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String payStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        paySuc();
                    } else if(TextUtils.equals(payStatus, "6001")) {
                        // 6001 is the status this code treats as the user cancelling; every status
                        // other than 9000 and 6001 is shown as a failure.
                        ToastUtils.showShort("取消支付");
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToastUtils.showShort("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Starts PaySuccessActivity with "from" set to "market", finishes the host activity, then
     * posts the refresh event. The post still reaches this fragment because it unregisters only
     * later, in onDestroyView.
     */
    private void paySuc() {
        Intent intent = new Intent(getActivity(), PaySuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "market");
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().finish();
        EventBus.getDefault().post(new RefreshEvent("refreshProductOrderList"));
    }

    /**
     * Delivered on the main thread, so the reload can touch the adapter and views. The action
     * matches the one paySuc posts, so a finished payment reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCallback(RefreshEvent e){
        if ("refreshProductOrderList".equals(e.getAction())) {
            reqMyProOrderList();
        }
    }

    /**
     * Payment code sent with every pay request; it starts as "2" and is overwritten by the
     * dialog's confirm handler.
     */
    String payType = "2";
    IWXAPI msgApi;
    /**
     * Set by a row's buy button before reqUserInfo runs; the four pay request methods read it and
     * refuse to call the server while it is empty.
     */
    private String orderNo;
    /**
     * A non-static inner class, so its click handlers can set orderNo, call reqUserInfo and start
     * activities through the fragment.
     */
    private class MyProductListAdapter extends ListBaseAdapter<MyProOrder> {
        public MyProductListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_product_list_mine_fragment;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            CardView cv_item = holder.getView(R.id.cv_item);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)cv_item.getLayoutParams();
            if (position == 0) {
                params.topMargin = SizeUtils.dp2px(12);
                params.bottomMargin = SizeUtils.dp2px(6);
            } else if (position == mDataList.size()-1) {
                params.topMargin =  SizeUtils.dp2px(6);
                params.bottomMargin = SizeUtils.dp2px(12);
            } else {
                params.topMargin =  SizeUtils.dp2px(6);
                params.bottomMargin = SizeUtils.dp2px(6);
            }
            RoundedImageView iv_pro_pic = holder.getView(R.id.iv_pro_pic);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_status = holder.getView(R.id.tv_status);
            TextView tv_intro = holder.getView(R.id.tv_intro);
            TextView tv_price = holder.getView(R.id.tv_price);
            TextView tv_buy = holder.getView(R.id.tv_buy);
            TextView tv_edit = holder.getView(R.id.tv_edit);
            final MyProOrder order = mDataList.get(position);
            String orderStatus = "";
            // Maps status codes "0" to "6" to display labels; any other code leaves the label
            // empty.
            String status = order.getStatus();
            if (status.equals("0")) orderStatus = "待付款";
            else if (status.equals("1")) orderStatus = "未发货";
            else if (status.equals("2")) orderStatus = "已付款";
            else if (status.equals("3")) orderStatus = "已发货";
            else if (status.equals("4")) orderStatus = "已收货";
            else if (status.equals("5")) orderStatus = "退款中";
            else if (status.equals("6")) orderStatus = "已取消";
            tv_name.setText(order.getName());
            tv_status.setText(orderStatus);
            tv_intro.setText(order.getIntro());
            tv_price.setText("¥"+order.getPrice());
            GlideUtil.loadImg(Global.uploadsUrl() + order.getPicture(), iv_pro_pic);
            // Saves this row's good_num as the order to pay, shows progress, and fetches the
            // balance; reqUserInfo's success then opens the pay-type dialog.
            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderNo = order.getGood_num();
                    showProgressWithText(true, "");
                    reqUserInfo();
                }
            });

            // Buy and edit appear only for status "0", the unpaid state. INVISIBLE rather than
            // GONE keeps their space, so every row keeps the same layout.
            if ("0".equals(order.getStatus())) {
                tv_buy.setVisibility(View.VISIBLE);
                tv_edit.setVisibility(View.VISIBLE);
            } else {
                tv_buy.setVisibility(View.INVISIBLE);
                tv_edit.setVisibility(View.INVISIBLE);
            }

            // Tapping the row and tapping edit both open the order details with the order's id and
            // the order object.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), ProductOrderDetailsActivity.class)
                            .putExtra("orderId", order.getId())
                            .putExtra("order", order));
                }
            });
            tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), ProductOrderDetailsActivity.class)
                            .putExtra("orderId", order.getId())
                            .putExtra("order", order));
                }
            });
        }
    }

    /**
     * Unregisters before the view goes away, pairing with the register call in onCreateView, so
     * each rebuilt view registers exactly once.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
