/*
 * Shows a list of orders waiting to be merged into one payment, with a price summary footer
 * (inspection total, discount, freight, freight coupon, amount paid). The user can merge the
 * orders and pay by Alipay, WeChat, UnionPay or balance, or cancel them. initViews reads the
 * intent extras and calls getList. For type "0", getList sums the orders and builds finalId, then
 * getProportion, the settings call and getPostCoupon fill in discount, yunF and yunFree in turn.
 * Each step posts to handler, which redraws the footer from those shared BigDecimal fields. Paying
 * needs union_number: the confirm dialog calls unionOrder to get it, then showPay, then
 * onPayDialogOk and one of the req*PayInfo calls, which hand off to the payment SDK.
 */
package com.daltano.pe.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.BaseUtil;
import com.daltano.pe.base.Global;
import com.daltano.pe.base.PayResult;
import com.daltano.pe.dao.bean.Order;
import com.daltano.pe.dao.bean.OrderH;
import com.daltano.pe.dao.bean.PostCouponData;
import com.daltano.pe.dao.bean.RefreshEvent;
import com.daltano.pe.dao.bean.SettingsData;
import com.daltano.pe.dao.bean.UPayInfo;
import com.daltano.pe.dao.bean.WxPayInfo;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.AlertUtil;
import com.daltano.pe.support.util.Logg;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.SizeUtils;
import com.ruitu.arad.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for merging and paying orders. The single AlertDialog alert2 is reused for the pay,
 * confirm and coupon dialogs, so each show call replaces what the dialog holds.
 */
public class OrderWaitActivity extends Base2Activity {

    TextView order_num;
    RecyclerView rcv_list;
    TextView bt_pay, bt_cancel;
    TextView order_prices, tv1, tv3, order_prices1, order_prices2, order_prices3, order_prices4;
    SmartRefreshLayout vRefresh;
    MyOrderListAdapter adapter;

    /**
     * Money state shared by the loaders and the footer. handler always recomputes realMoney as
     * totalMoney - discount + yunF - yunFree; for example 200 - 20 + 10 - 10 gives 180.
     */
    BigDecimal realMoney, discount, totalMoney, yunF, yunFree;
    /**
     * num and type come from the intent. union_number stays empty until unionOrder returns unless
     * type is "1". finalId is either the comma-joined order ids or num. dis_id holds the id of the
     * chosen freight coupon, or "" when none is chosen.
     */
    String num, type, union_number, finalId, dis_id = "";
    /**
     * Sent unchanged as the last argument of every pay request.
     */
    String union_type = "1";
    /**
     * The same list instance is handed to MyOrderListAdapter, so getList can fill it in place and
     * notify the adapter.
     */
    List<OrderH.DataBean> orderList = null;

    /**
     * Each empty message posted here redraws the footer from the current money fields. The handler
     * is built during field setup on the activity's thread, so redraws run there even when posted
     * from Rx callbacks.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            String s = "检验费合计：<font color='#F20F0F'>￥" + BaseUtil.round(totalMoney, 2) + "</font>";
            // For type "1" this replaces the realMoney read from the server with the sum derived
            // from the four parts.
            realMoney = totalMoney.subtract(discount).add(yunF).subtract(yunFree);
            String s1 = "实付：<font color='#F20F0F'>￥" + BaseUtil.round(realMoney, 2) + "</font>";
            order_num.setText("共计合并" + orderList.size() + "个订单");
            order_prices.setText(Html.fromHtml(s));
            order_prices1.setText("-￥" + BaseUtil.round(discount, 2));
            order_prices2.setText("￥" + BaseUtil.round(yunF, 2));
            order_prices3.setText("￥" + BaseUtil.round(yunFree, 2));
            order_prices4.setText(Html.fromHtml(s1));
        }
    };

    /**
     * Binds each order to an item_order2 row.
     */
    private class MyOrderListAdapter extends BaseQuickAdapter<OrderH.DataBean, BaseViewHolder> {

        public MyOrderListAdapter(List<OrderH.DataBean> orders) {
            super(R.layout.item_order2, orders);
        }

        @Override
        protected void convert(BaseViewHolder holder, OrderH.DataBean o) {
            RelativeLayout rl_item = holder.itemView.findViewById(R.id.rl_item);
            TextView tv_code = holder.itemView.findViewById(R.id.tv_code);
            TextView tv_name = holder.itemView.findViewById(R.id.tv_name);
            TextView tv_num = holder.itemView.findViewById(R.id.tv_num);
            TextView tv_money = holder.itemView.findViewById(R.id.tv_money);
            TextView tv_date = holder.itemView.findViewById(R.id.tv_date);

            // rl_item's params are cast to RecyclerView.LayoutParams, so rl_item has to be the
            // row's root view. The first row gets 12dp on top and 6dp below, the last row 6dp and
            // 12dp, and other rows 6dp each. A one-item list matches the first branch only.
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) rl_item.getLayoutParams();
            if (holder.getLayoutPosition() == 0) {
                param.topMargin = SizeUtils.dp2px(12);
                param.bottomMargin = SizeUtils.dp2px(6);
            } else if (holder.getLayoutPosition() == orderList.size() - 1) {
                param.topMargin = SizeUtils.dp2px(6);
                param.bottomMargin = SizeUtils.dp2px(12);
            } else {
                param.topMargin = SizeUtils.dp2px(6);
                param.bottomMargin = SizeUtils.dp2px(6);
            }

            tv_code.setText("订单编号:" + o.getOrder_num());
            tv_num.setText("手机号:" + o.getPhone());
            // A sex of 0 shows 男; any other value shows 女.
            tv_name.setText("患者：" + o.getName() + " " + (o.getSex() == 0 ? "男" : "女") + " " + o.getBirth());
            tv_money.setText("¥" + o.getMoney());
            tv_date.setText("预约日期:" + o.getTime());
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_order_wait;
    }

    @Override
    protected void initViews() {
        super.initViews();

        type = getIntent().getStringExtra("type");
        num = getIntent().getStringExtra("num");
        union_number = getIntent().getStringExtra("union_number");
        finalId = getIntent().getStringExtra("finalId");

        // With type "1", num is already the merged order number, so payment can go straight to
        // showPay without merging, and cancelling sends that number.
        if (type.equals("1")) union_number = finalId = num;

        vRefresh = findViewById(R.id.vRefresh);
        rcv_list = findViewById(R.id.rcv_list);
        bt_pay = findViewById(R.id.bt_pay);
        bt_cancel = findViewById(R.id.bt_cancel);

        // Type "0" is the confirm-merge view; any other type is the waiting view, and only that
        // view shows the cancel button.
        setHeadTitle(type.equals("0") ? "确认合并下单" : "等待合并下单");
        bt_cancel.setVisibility(type.equals("0") ? View.GONE : View.VISIBLE);

        // All five amounts start at zero so the first footer draw below has no null to round or
        // subtract.
        totalMoney =
                realMoney = yunF = discount = yunFree = new BigDecimal("0");
        // couponList is created here so the coupon click handler and getPostCoupon can use it
        // before any coupon arrives.
        couponList = new ArrayList<>();
        orderList = new ArrayList<>();
        adapter = new MyOrderListAdapter(orderList);
        rcv_list.setAdapter(adapter);
        rcv_list.setLayoutManager(new LinearLayoutManager(this));

        // The footer is inflated without a parent, so its layout params are built by hand to fill
        // the width.
        View view = LayoutInflater.from(this).inflate(R.layout.item_order2_pay, null);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        param.leftMargin = 0;
        param.rightMargin = 0;
        view.setLayoutParams(param);
        order_num = view.findViewById(R.id.order_num);
        order_prices = view.findViewById(R.id.order_prices);
        tv1 = view.findViewById(R.id.tv1);
        tv3 = view.findViewById(R.id.tv3);
        order_prices1 = view.findViewById(R.id.order_prices1);
        order_prices2 = view.findViewById(R.id.order_prices2);
        order_prices3 = view.findViewById(R.id.order_prices3);
        order_prices4 = view.findViewById(R.id.order_prices4);
        adapter.addFooterView(view);
        // The first draw, with all amounts zero. It must come after the footer views are looked
        // up, because the handler writes to them.
        handler.sendMessage(new Message());
        // Sets up the WeChat API that wxPay later sends its request through.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WX_APP_ID");
        // Starts the load chain that fills the list and the amounts.
        getList();
        //选择运费券
        order_prices3.setOnClickListener(v -> {
            // Coupons can be picked only in the confirm view. When yunF is zero there is no
            // freight to offset, so the user is told it is free instead.
            if (!type.equals("0")) return;
            if (yunF.compareTo(new BigDecimal("0")) > 0) {
                if (couponList == null) {
                    ToastUtils.showShort("暂无可用运费券");
                } else {
                    if (couponList.size() == 0) {//没有可用运费券
                        ToastUtils.showShort("暂无可用运费券");
                    } else {
                        showCoupon();
                    }
                }
            } else {//免运费
                ToastUtils.showShort("免运费，无需运费券");
            }
        });

        // Created once and reused by showPay, showDialog2 and showCoupon.
        alert2 = new AlertDialog.Builder(this, R.style.Dialog_FS).create();

        // No merged order number yet means the orders must be merged first, through the confirm
        // dialog. Otherwise payment can start at once.
        bt_pay.setOnClickListener(v -> {
            if (StringUtils.isEmpty(union_number)) {
                showDialog2();
            } else {
                showPay();
            }
        });
        // Cancels using finalId, which for type "1" equals num.
        bt_cancel.setOnClickListener(v -> cancelMyOrder());
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    /**
     * 支付方式
     */
    String payType = "2";

    /**
     * Shows alert2 with the payment-method picker. Each row and each radio button checks its own
     * option and unchecks the other three, so picking one clears the rest.
     */
    public void showPay() {
        alert2.show();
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

        // Shows the balance held in Global.ORG_BALANCE next to the balance option.
        tv_balance0.setText("余额支付 (¥" + Global.ORG_BALANCE + ")");

        /*1:微信 2:支付宝 3:银联 4:余额*/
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

        // The four radio buttons are handed to the listener so the OK handler can read which one
        // is checked.
        alert_view.findViewById(R.id.tv_ok).setOnClickListener(new OrderWaitPayClickListener(this, cb_ali, cb_wx, cb_union, cb_balance));
        AlertUtil.setAlertBottomInStyle(alert2.getWindow(), alert_view, this);
    }

    /**
     * The pay dialog's OK button, reached through OrderWaitPayClickListener.
     */
    void onPayDialogOk(RadioButton cb_ali, RadioButton cb_wx, RadioButton cb_union, RadioButton cb_balance, View v) {
            // Maps the checked option to payType: Alipay "2", WeChat "1", UnionPay "3", balance
            // "4". If none is checked, payType keeps its last value and no request is sent, but
            // the dialog is still dismissed.
            if (cb_ali.isChecked()) {
                payType = "2";
            } else if (cb_wx.isChecked()) {
                payType = "1";
            } else if (cb_union.isChecked()) {
                payType = "3";
            } else if (cb_balance.isChecked()) {
                payType = "4";
            }

            if (cb_ali.isChecked()) {//2：支付宝支付
                // The request runs asynchronously, so the progress indicator is shown right after
                // subscribing; each response and error handler hides it again.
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
            alert2.dismiss();
    }

    AlertDialog alert2;

    /**
     * Asks the user to confirm the merge, warning that merged orders can't be split again. The
     * left button only closes the dialog.
     */
    public void showDialog2() {
        alert2.show();
        View alert_view2 = View.inflate(this, R.layout.dialog_tip_two, null);
        TextView tv_1 = alert_view2.findViewById(R.id.tv_1);
        TextView tv_2 = alert_view2.findViewById(R.id.tv_2);
        TextView tv_title = alert_view2.findViewById(R.id.tv_title);
        tv_title.setText("确认合并支付吗？\n确认后订单不允许再次拆单。");
        tv_1.setOnClickListener(v -> alert2.dismiss());
        // Dismisses first because unionOrder's success path calls showPay, which shows alert2
        // again with new content.
        tv_2.setOnClickListener(v -> {
            alert2.dismiss();
            unionOrder();
        });
        AlertUtil.setAlertCenterStyle(alert2.getWindow(), alert_view2, this);
    }

    /**
     * Coupon dialog state. couponList outlives the dialog, so choices made earlier still show when
     * it is reopened.
     */
    RecyclerView rv;
    List<PostCouponData> couponList;
    CouponAdapter couponAdapter;

    /**
     * Binds freight coupons to item_yhq rows. Tapping a row makes it the only chosen coupon, or
     * clears the choice.
     */
    private class CouponAdapter extends BaseQuickAdapter<PostCouponData, BaseViewHolder> {

        public CouponAdapter(List<PostCouponData> orders) {
            super(R.layout.item_yhq, orders);
        }

        @Override
        protected void convert(BaseViewHolder holder, PostCouponData o) {
            ConstraintLayout rl_item = holder.itemView.findViewById(R.id.rl_item);
            TextView tv1 = holder.itemView.findViewById(R.id.tv1);
            TextView tv2 = holder.itemView.findViewById(R.id.tv2);
            AppCompatImageView iv1 = holder.itemView.findViewById(R.id.iv1);
            tv1.setText("面值" + o.getPrice() + "元");
            tv2.setText(o.getEfficient_time() + "-" + o.getLose_time());
            // The radio icon follows the coupon's isCheck flag.
            Glide.with(OrderWaitActivity.this).load(o.isCheck() ? R.mipmap.radio_white_s : R.mipmap.radio_white_n).into(iv1);
            // yunFree and dis_id are reset first, so they only keep a value if the tapped coupon
            // ends up checked. Example: tapping a checked coupon with price 10 leaves yunFree 0
            // and dis_id ""; tapping an unchecked one sets yunFree to its price and dis_id to its
            // id. Every other coupon is unchecked.
            rl_item.setOnClickListener(v -> {
                yunFree = new BigDecimal("0");
                dis_id = "";
                for (PostCouponData data : couponList) {
                    if (data.getId() == o.getId()) {
                        if (data.isCheck()) {
                            yunFree = new BigDecimal("0");
                            data.setCheck(false);
                        } else {
                            yunFree = data.getPrice();
                            data.setCheck(true);
                            dis_id = String.valueOf(data.getId());
                        }
                    } else {
                        data.setCheck(false);
                    }
                }
                // Refreshes the radio icons, then redraws the footer with the new yunFree.
                notifyDataSetChanged();
                handler.sendMessage(new Message());
            });
        }
    }

    /**
     * Builds a new adapter over the shared couponList each time it opens, so the current check
     * flags are shown.
     */
    public void showCoupon() {
        alert2.show();
        View alert_view2 = View.inflate(this, R.layout.dialog_yhq, null);
        rv = alert_view2.findViewById(R.id.rv);
        FrameLayout iv_close = alert_view2.findViewById(R.id.iv_close);
        couponAdapter = new CouponAdapter(couponList);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(couponAdapter);
        iv_close.setOnClickListener(v -> alert2.dismiss());
        AlertUtil.setAlertBottomInStyle(alert2.getWindow(), alert_view2, this);
    }

    /**
     * Loads the orders for num and type and appends them to orderList. On an empty result it
     * returns before any footer redraw, so the footer keeps its zero amounts.
     */
    private void getList() {
        APIRetrofit.getDefault().getUnionOrder(Global.HEADER, num, type)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult2 -> {
                    hideProgress();
                    if (baseResult2.isSuccess()) {
                        OrderH orderH = baseResult2.getData();
                        orderList.addAll(orderH.getData());
                        adapter.notifyDataSetChanged();
                        if (orderList.size() == 0) return;
                        // In the confirm view the amounts are computed here: totalMoney is the sum
                        // of each order's money, and discount, freight and coupon follow from
                        // getProportion.
                        if (type.equals("0")) {
                            finalId = "";
                            order_num.setText("共计合并" + orderList.size() + "个订单");
                            // finalId becomes a comma-joined list of order ids, for example
                            // "12,15,18". It is later sent to unionOrder.
                            for (OrderH.DataBean b : orderList) {
                                // Adds to totalMoney, which starts at zero in initViews.
                                totalMoney = totalMoney.add(new BigDecimal(b.getMoney()));
                                if (StringUtils.isEmpty(finalId)) {
                                    finalId = String.valueOf(b.getId());
                                } else {
                                    finalId = finalId + "," + b.getId();
                                }
                            }
                            getProportion();
                        } else {
                            // In the waiting view the server supplies every amount as a string,
                            // which is parsed into a BigDecimal.
                            totalMoney = new BigDecimal(orderH.getAmount());
                            realMoney = new BigDecimal(orderH.getPrice());
                            yunF = new BigDecimal(orderH.getFreight());
                            discount = new BigDecimal(orderH.getDiscount());
                            yunFree = new BigDecimal(orderH.getDis_value());
                        }
                        // Redraws the footer with the amounts known so far; in the confirm view
                        // later steps redraw again.
                        handler.sendMessage(new Message());
                    } else {
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
    }

    /**
     * Reads the discount proportion as tenths of the total: discount = total - total × proportion
     * / 10. Example: total 200 and proportion 9 give 200 - 180 = 20. Dividing by 10 always gives
     * an exact decimal, so divide without a scale does not throw here.
     */
    private void getProportion() {
        APIRetrofit.getDefault().getProportion(Global.HEADER)
                .compose(RxUtil.subIoObMain())
                .subscribe(res -> {
                    if (res.isSuccess()) {
                        /*优惠额度*/
                        BigDecimal propor = new BigDecimal(res.getData().get(0).getProportion());//优惠额度
                        discount = totalMoney.subtract(totalMoney.multiply(propor).divide(new BigDecimal(10)));
                        handler.sendMessage(new Message());
                        // Settings are fetched only after the proportion call succeeds, so
                        // discount is set before freight is decided.
                        APIRetrofit.getDefault().getSettings(Global.HEADER)
                                .compose(RxUtil.subIoObMain())
                                .subscribe(settingsRes -> {
                                    if (settingsRes.isSuccess()) {
                                        /*运费*/
                                        SettingsData data = settingsRes.getData().get(0);
                                        BigDecimal free = new BigDecimal(data.getFree());//超过金额就不用运费
                                        // The freight rule: a total below the free threshold pays
                                        // freight. With a threshold of 100, a total of 80 is
                                        // charged freight, while a total of exactly 100 is not.
                                        if (totalMoney.compareTo(free) < 0) {//没超过，需要运费
                                            yunF = new BigDecimal(data.getFreight());
                                            handler.sendMessage(new Message());
                                            // Coupons are fetched only when freight applies, since
                                            // they can only offset freight.
                                            getPostCoupon();
                                        } else {
                                            yunF = new BigDecimal("0");
                                            handler.sendMessage(new Message());
                                        }
                                    } else {
                                        ToastUtils.showShort(settingsRes.getMsg());
                                    }
                                }, throwable -> {
                                    throwable.printStackTrace();
                                });
                    } else {
                        ToastUtils.showShort(res.getMsg());
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * Appends the available freight coupons to couponList and picks a default one, which sets
     * dis_id and yunFree.
     */
    private void getPostCoupon() {
        APIRetrofit.getDefault().getPostCoupon(Global.HEADER)
                .compose(RxUtil.subIoObMain())
                .subscribe(postCouponRes -> {
                    if (postCouponRes.isSuccess()) {
                        couponList.addAll(postCouponRes.getData());
                        // Index 0 is marked checked first; the first coupon of type 0, when one
                        // exists, takes its place, and dis_id and yunFree follow the chosen one.
                        if (couponList != null && couponList.size() > 0) {
                            couponList.get(0).setCheck(true);
                            dis_id = String.valueOf(couponList.get(0).getId());
                            yunFree = couponList.get(0).getPrice();
                            PostCouponData data0 = null;
                            // The first coupon with type 0 wins. If none has type 0, the first
                            // coupon stays chosen and its value is taken off.
                            for (PostCouponData data : couponList) {
                                if (data.getType() == 0) {
                                    data0 = data;
                                    break;
                                }
                            }
                            if (data0 != null) {
                                yunFree = data0.getPrice();
                                couponList.get(0).setCheck(false);
                                data0.setCheck(true);
                                dis_id = String.valueOf(data0.getId());
                                // Redraws and returns, so the redraw at the end runs only for a
                                // failed call, an empty list or no type-0 coupon.
                                handler.sendMessage(new Message());
                                return;
                            }
                        }
                    } else {
                        ToastUtils.showShort(postCouponRes.getMsg());
                    }
                    // Redraws with whatever coupon state is set, including the first coupon chosen
                    // by default.
                    handler.sendMessage(new Message());
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * Asks the server to merge the orders in finalId, with the chosen coupon id, and stores the
     * returned merged number. From then on the pay button skips the confirm dialog and goes
     * straight to showPay.
     */
    private void unionOrder() {
        APIRetrofit.getDefault().unionOrder(Global.HEADER, finalId, dis_id)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult2 -> {
                    hideProgress();
                    if (baseResult2.isSuccess()) {
                        Order order = baseResult2.getData();
                        union_number = order.getUnion_number();
                        showPay();
                    } else {
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
    }

    /*取消订单*/
    private void cancelMyOrder() {
        // Cancels the orders in finalId. On success it posts a "cancelOrder" RefreshEvent carrying
        // union_number so subscribers can refresh, then closes the screen. The server message is
        // shown either way.
        APIRetrofit.getDefault().cancelMyOrder(Global.HEADER, finalId)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult2 -> {
                    hideProgress();
                    if (baseResult2.isSuccess()) {
                        EventBus.getDefault().post(new RefreshEvent("cancelOrder", union_number));
                        finish();
                    }
                    ToastUtils.showShort(baseResult2.getMsg());
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                    ToastUtils.showShort("取消订单失败");
                });
    }

    /*-------------------支付-----------------*/
    //2：支付宝支付
    private Disposable reqAliPayInfo() {
        // Each pay request needs the merged number and stops with a toast if it is empty.
        if (TextUtils.isEmpty(union_number)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        // The server returns an order string for Alipay, which aliPay passes to the SDK.
        return APIRetrofit.getDefault().reqPlaceOrderPayAli(Global.HEADER, union_number, payType, union_type)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult2 -> {
                    hideProgress();
                    if (baseResult2.isSuccess()) {
                        String orderInfo = baseResult2.getData();
                        aliPay(orderInfo);
                    } else {
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                    Logg.i("pay_data_ali = " + baseResult2.getData());
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
    }

    //微信支付
    private Disposable reqWxPayInfo() {
        if (TextUtils.isEmpty(union_number)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        // On success the WeChat prepay fields are passed on to wxPay; an error shows its own
        // toast.
        return APIRetrofit.getDefault().reqPlaceOrderPayWx(Global.HEADER, union_number, payType, union_type)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult2 -> {
                    hideProgress();
                    if (baseResult2.isSuccess()) {
                        wxPay(baseResult2);
                    } else {
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                    Logg.i("pay_data_wx = " + baseResult2.getData());
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                    ToastUtils.showShort("获取微信支付信息错误");
                });
    }

    //银联支付
    private Disposable reqUPayPayInfo() {
        if (TextUtils.isEmpty(union_number)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        // The server returns a transaction number, which uPay passes to the UnionPay SDK.
        return APIRetrofit.getDefault().reqPlaceOrderPayUpay(Global.HEADER, union_number, payType, union_type)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult2 -> {
                    hideProgress();
                    if (baseResult2.isSuccess()) {
                        UPayInfo data = baseResult2.getData();
                        uPay(data.getTn());
                    } else {
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                    Logg.i("pay_data_upay = " + baseResult2.getData());
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
    }

    //余额支付
    private Disposable reqBalancePayInfo() {
        if (TextUtils.isEmpty(union_number)) {
            ToastUtils.showShort("订单号异常");
            return null;
        }
        // Balance payment needs no SDK: on success it goes straight to PaySuccessActivity.
        return APIRetrofit.getDefault().reqPlaceOrderPayBalance(Global.HEADER, union_number, payType, union_type)
                .compose(RxUtil.subIoObMain())
                .subscribe(baseResult2 -> {
                    hideProgress();
                    if (baseResult2.isSuccess()) {
                        startActivity(PaySuccessActivity.class);
                    } else {
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                    Logg.i("pay_data_balance = " + baseResult2.getData());
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
    }

    /*-------------------------------*/
    IWXAPI msgApi;

    /**
     * Copies the server's prepay fields into a PayReq and hands it to the WeChat app. packageValue
     * is the fixed string the request carries.
     */
    private void wxPay(BaseResult2<WxPayInfo> baseResult2) {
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
     * Receives the Alipay result posted by aliPay's worker thread and handles it on this handler's
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20100851:// 支付宝支付结果
                    // msg.obj is the map returned by payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String payStatus = payResult.getResultStatus();
                    // "9000" leads to paySuc, "6001" is reported as a cancelled payment, and any
                    // other status as a failure.
                    if (TextUtils.equals(payStatus, "9000")) {// 支付成功
                        paySuc();
                    } else if (TextUtils.equals(payStatus, "6001")) {
                        ToastUtils.showShort("取消支付");
                    } else {// 支付失败
                        ToastUtils.showShort("支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result is posted to
     * mHandler under the same what value that mHandler checks.
     */
    private void aliPay(String orderInfo) {
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(OrderWaitActivity.this);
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
     * Starts UnionPay with the server's transaction number; the last argument is passed unchanged.
     */
    private void uPay(String tn) {
        /**
         * *****************************************************
         * 发起支付
         * *****************************************************
         */
        // 调起银联支付
        UPPayAssistEx.startPay(this, null, null, tn, "00");
    }

    /**
     * Opens the success screen and posts a "paySucc" RefreshEvent so subscribers can refresh.
     */
    private void paySuc() {
        startActivity(PaySuccessActivity.class);
        EventBus.getDefault().post(new RefreshEvent("paySucc"));
    }

}
