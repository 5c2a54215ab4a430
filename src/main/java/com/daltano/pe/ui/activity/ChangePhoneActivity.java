/*
 * Changes the account's phone number in two steps: the user requests an SMS code for the entered
 * number, then submits number and code along with Global.HEADER. The screen closes only when the
 * server reports success. A resend countdown is kept in currSecond and isCd, driven by handler
 * messages with what 20101951 that handlerMessage re-posts every second. A failed send sets
 * currSecond to 1 and posts at once, so the next tick ends the countdown. Sending checks the phone
 * for emptiness, while confirming checks only the code.
 */
package com.daltano.pe.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.Logg;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.HandlerUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ChangePhoneActivity extends Base2Activity implements HandlerUtil.OnReceiveMessageListener{

    private TextView tv_send_code;
    private AppCompatEditText et_phone, et_code;
    private TextView tv_ok;
    /**
     * True while the countdown runs; it blocks further send requests.
     */
    private boolean isCd = false;
    /**
     * Seconds left; put back to 60 when the countdown finishes.
     */
    private int currSecond = 60;
    private String phone, code;
    /**
     * Routes the countdown messages to handlerMessage.
     */
    private HandlerUtil.HandlerHolder handler = new HandlerUtil.HandlerHolder(this);

    // 验证码倒计时
    @Override
    public void handlerMessage(Message msg) {
        // Trace: a tap posts at once, so 60 becomes 59, "59s" shows and a tick is scheduled for
        // one second later. The tick that reaches 0 puts back "发送验证码", 60 and isCd = false.
        switch (msg.what){
            case 20101951:{
                currSecond -= 1;
                if (currSecond <= 0){
                    tv_send_code.setText("发送验证码");
                    currSecond = 60;
                    isCd = false;
                }else {
                    tv_send_code.setText(currSecond +"s");
                    handler.sendEmptyMessageDelayed(20101951, 1000);
                }
                break;
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        tv_send_code = findViewById(R.id.tv_send_code);
        tv_ok = findViewById(R.id.tv_ok);

        setHeadTitle("更换手机");
        setOnClickListener(tv_send_code, tv_ok);
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tv_send_code){
            // Taps on the send button while the countdown runs do nothing.
            if (!isCd){
                phone = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入手机号");
                    return;
                }
                getMsgCode();
                showProgress();
                // The countdown starts as soon as the request is sent, without waiting for the
                // response; getMsgCode ends it early on failure.
                isCd = true;
                handler.sendEmptyMessage(20101951);
            }
        }
        if (v == tv_ok){
            // The phone is read again here, so changePhone sends the number in the field.
            phone = et_phone.getText().toString().trim();
            code = et_code.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showShort("请输入验证码");
                return;
            }
            // The call returns before its response, so showProgress runs first and the callbacks
            // hide it.
            hideProgress();
            changePhone();
            showProgress();
        }
    }

    /**
     * Requests an SMS code for the phone field. A success toasts the message and leaves the
     * countdown running; a failure toasts and ends the countdown.
     */
    public Disposable getMsgCode() {
        return APIRetrofit.getDefault()
                .getMsgCode(phone)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        Logg.i("baseResult2 = " + baseResult2);
                        if (baseResult2.isSuccess()){
                            ToastUtils.showShort(baseResult2.getMsg());
                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
                            // 发送失败: 倒计时立即结束, 可重新发送
                            handler.removeMessages(20101951);
                            // removeMessages cancels the pending delayed tick first, so only one
                            // chain runs. The immediate message then takes 1 to 0 and ends the
                            // countdown.
                            currSecond = 1;
                            handler.sendEmptyMessage(20101951);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // A network error also ends the countdown at once, so sending again is
                        // possible right away.
                        ToastUtils.showShort("发送失败，请重试");
                        handler.removeMessages(20101951);
                        currSecond = 1;
                        handler.sendEmptyMessage(20101951);
                    }
                });
    }

    /**
     * Sends Global.HEADER as the first argument, then the phone and code from onClick.
     */
    private Disposable changePhone() {
        return APIRetrofit.getDefault()
                .reqChangePhone(Global.HEADER, phone, code)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        // The message toasts once; the screen closes only on success.
                        if (baseResult2.isSuccess()) {
                            ToastUtils.showShort(baseResult2.getMsg());
                            finish();
                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // A network error keeps the screen open and shows a fixed failure toast
                        // instead of a server message.
                        ToastUtils.showShort("更改失败");
                    }
                });
    }
}
