/*
 * Collects a phone number and an SMS code and has the server check them. On success it forwards
 * the "wxUserInfo" extra, the phone and the code to InputPwdActivity and closes. A resend
 * countdown is kept in currSecond and isCd and driven by handler messages with what 20101951,
 * which handlerMessage re-posts every second. A failed send sets currSecond to 1 and posts at
 * once, so the next tick ends the countdown. Sending needs a non-empty phone; confirming also
 * needs the agreement checkbox ticked and a non-empty code.
 */
package com.daltano.pe.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.dao.bean.WxUserInfo;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.Logg;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.HandlerUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class BindPhoneActivity extends Base2Activity implements HandlerUtil.OnReceiveMessageListener {

    private TextView tv_send_code;
    private AppCompatEditText et_phone, et_code;
    private CheckBox cb_check;
    private TextView tv_2, tv_ok, tv_1;
    /**
     * True while the countdown runs; send taps are ignored until handlerMessage clears it.
     */
    private boolean isCd = false;
    /**
     * Seconds left in the countdown; it is put back to 60 whenever the countdown ends.
     */
    private int currSecond = 60;
    String phone, code;
    /**
     * Delivers the posted countdown messages to handlerMessage.
     */
    private HandlerUtil.HandlerHolder handler = new HandlerUtil.HandlerHolder(this);
    /**
     * Read from the extras, so it stays null when none were passed; it is forwarded as-is on
     * success.
     */
    WxUserInfo wxUserInfo;

    // 验证码倒计时
    @Override
    public void handlerMessage(Message msg) {
        // Trace: the first message arrives at once, so 60 becomes 59, "59s" shows and the next
        // tick is posted for a second later. At the tick that reaches 0, the label resets,
        // currSecond goes back to 60 and isCd to false.
        switch (msg.what) {
            case 20101951: {
                currSecond -= 1;
                if (currSecond <= 0) {
                    tv_send_code.setText("发送验证码");
                    currSecond = 60;
                    isCd = false;
                } else {
                    tv_send_code.setText(currSecond + "s");
                    handler.sendEmptyMessageDelayed(20101951, 1000);
                }
                break;
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        tv_send_code = findViewById(R.id.tv_send_code);
        tv_2 = findViewById(R.id.tv_2);
        tv_ok = findViewById(R.id.tv_ok);
        cb_check = findViewById(R.id.cb_check);
        tv_1 = findViewById(R.id.tv_1);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            wxUserInfo = (WxUserInfo) bundle.getSerializable("wxUserInfo");
        }

        setHeadTitle("绑定手机号");
        setOnClickListener(tv_send_code, tv_ok, tv_2, tv_1);
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the tv_1 view toggles the agreement checkbox.
        if (v == tv_1) {
            cb_check.setChecked(!cb_check.isChecked());
        }
        if (v == tv_2) {
            startActivity(UserAgreeActivity.class);
        }
        if (v == tv_send_code) {
            if (!isCd) {
                phone = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入手机号");
                    return;
                }
                getMsgCode();
                // showProgress runs after the request is sent; both getMsgCode callbacks hide it
                // again.
                showProgress();
                // isCd is set right after the request goes out, without waiting for its answer; a
                // failed send ends the countdown at once.
                isCd = true;
                handler.sendEmptyMessage(20101951);
            }
        }
        if (v == tv_ok) {
            phone = et_phone.getText().toString().trim();
            code = et_code.getText().toString().trim();
            // The checks run in order (agreement, phone, code), and the first one that fails shows
            // its toast and stops.
            if (!cb_check.isChecked()) {
                ToastUtils.showShort("请阅读并同意《用户服务协议》");
                return;
            }
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showShort("请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showShort("请输入验证码");
                return;
            }
            // showProgress comes after the call because the response callbacks, which hide it,
            // arrive later.
            hideProgress();
            reqAuthSmsCode();
            showProgress();
        }
    }

    /**
     * Uses the phone and code fields set in onClick. On success it passes them on with wxUserInfo
     * and calls finish, so going back skips this screen. A failed result shows the server message,
     * and a network error only hides the progress and prints the trace.
     */
    public Disposable reqAuthSmsCode() {
        return APIRetrofit.getDefault()
                .reqAuthSmsCode(phone, code)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("wxUserInfo", wxUserInfo);
                            bundle.putString("phone", phone);
                            bundle.putString("code", code);
                            startActivity(InputPwdActivity.class, bundle);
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
                    }
                });
    }

    /**
     * Sends the phone field, set just before in onClick, to request an SMS code. A success only
     * toasts the server message and lets the countdown run.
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
                        if (baseResult2.isSuccess()) {
                            // Both branches show the server message; only a failure ends the
                            // countdown.
                            ToastUtils.showShort(baseResult2.getMsg());
                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
                            // 发送失败: 倒计时立即结束, 可重新发送
                            handler.removeMessages(20101951);
                            // removeMessages drops the pending delayed tick so no second chain
                            // runs. Then the immediate message takes 1 to 0, which resets the
                            // label, currSecond and isCd.
                            currSecond = 1;
                            handler.sendEmptyMessage(20101951);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // A network error ends the countdown the same way, so the user can send
                        // again at once.
                        ToastUtils.showShort("发送失败，请重试");
                        handler.removeMessages(20101951);
                        currSecond = 1;
                        handler.sendEmptyMessage(20101951);
                    }
                });
    }

}
