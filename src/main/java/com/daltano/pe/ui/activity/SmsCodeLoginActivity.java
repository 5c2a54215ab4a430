/*
 * Logs a user in with a phone number and a one-time SMS code. Tapping the send-code label reads
 * the phone, requests a code and starts a countdown of delayed handler messages, which blocks
 * repeat requests through isCd. Tapping the confirm label checks the agreement box and the code,
 * then logs in with the phone captured at the last send-code tap. A successful login stores an
 * authorization header in Global and opens the main screen. A reply with code 4001 instead stores
 * the user id and opens the identity check screen.
 */
package com.daltano.pe.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.gson.internal.LinkedTreeMap;
import com.daltano.pe.MainActivity;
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

import java.util.List;

public class SmsCodeLoginActivity extends Base2Activity implements HandlerUtil.OnReceiveMessageListener {

    private AppCompatEditText et_phone,et_code;
    private TextView tv_send_code,tv_2,tv_ok,tv_privacy,tv_1;
    private CheckBox cb_check;
    private String phone,code;
    /**
     * True while the countdown runs. It is set when send is tapped even if the code request later
     * fails, so the label stays locked for the full countdown.
     */
    private boolean isCd = false;
    private int currSecond = 60;
    private HandlerUtil.HandlerHolder handler = new HandlerUtil.HandlerHolder(this);
    @Override
    public void handlerMessage(Message msg) {
        // Each tick decrements the count and reschedules itself one second later. Starting from
        // 60, the first tick is sent at once and shows 59s, later ticks show 58s down to 1s, and
        // after 59 seconds the count reaches 0. That restores the label text and resets currSecond
        // and isCd for the next request.
        if (msg.what == 20101951){
            currSecond --;
            if (currSecond <= 0){
                tv_send_code.setText("发送验证码");
                currSecond = 60;
                isCd = false;
            }else {
                tv_send_code.setText(currSecond+"s");
                handler.sendEmptyMessageDelayed(20101951,1000);
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_sms_code_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);
        tv_send_code = findViewById(R.id.tv_send_code);
        tv_2 = findViewById(R.id.tv_2);
        tv_privacy = findViewById(R.id.tv_privacy);
        tv_ok = findViewById(R.id.tv_ok);
        cb_check = findViewById(R.id.cb_check);
        tv_1 = findViewById(R.id.tv_1);
        setHeadTitle("验证码登录");
        setOnClickListener(tv_send_code,tv_ok,tv_2,tv_1,tv_privacy);
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The branches are separate ifs, not else-ifs, but a view matches at most one of them.
        // tv_1 toggles the agreement checkbox, so the text beside the box works like part of it.
        if (v == tv_1){
            cb_check.setChecked(!cb_check.isChecked());
        }
        if (v == tv_2){
            startActivity(UserAgreeActivity.class);
        }
        if (v == tv_privacy){
            startActivity(PrivacyAgreeActivity.class);
        }
        if (v == tv_send_code) {
            if (isCd) {
                return;
            }
            // The trimmed phone is stored in the field because loginByCode sends this value later.
            // Only emptiness is checked, not format.
            phone = et_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)){
                ToastUtils.showShort("请输入手机号");
                return;
            }
            getMsgCode();
            showProgress();
            isCd = true;
            // This immediate message starts the countdown, and handlerMessage keeps it going.
            handler.sendEmptyMessage(20101951);
        }

        if (v == tv_ok) {
            // The agreement check runs before the code check, so an unchecked box is reported even
            // when the code is empty. The phone is not re-read here; login uses the number from
            // the last send-code tap.
            code = et_code.getText().toString().trim();
            if (!cb_check.isChecked()) {
                ToastUtils.showShort("请阅读并同意《用户服务协议》");
                return;
            }

            if (TextUtils.isEmpty(code)){
                ToastUtils.showShort("请输入验证码");
                return;
            }
            hideProgress();
            loginByCode();
            showProgress();
        }
    }

    public Disposable getMsgCode(){
        return APIRetrofit.getDefault().getMsgCode(phone).compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        Logg.i("baseResult2 = "+baseResult2);
                        // Both outcomes show the server's message; only a thrown error shows the
                        // fixed retry text.
                        if (baseResult2.isSuccess()){
                            ToastUtils.showShort(baseResult2.getMsg());
                        }else {
                            ToastUtils.showShort(baseResult2.getMsg());

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("发送失败，请重试");
                    }
                });
    }

    private Disposable loginByCode(){
        return APIRetrofit.getDefault().loginByCode(phone,code,"1").compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        if (baseResult2.isSuccess()){
                            // The data is untyped JSON, read as a list whose first element holds
                            // an "original" map. Its token_type and access_token are joined by one
                            // space, so type T and token abc give the header "T abc". An empty
                            // list leaves the user on this screen with only the toast.
                            List<LinkedTreeMap<String,LinkedTreeMap<String,String>>> loginList = (List<LinkedTreeMap<String, LinkedTreeMap<String, String>>>) baseResult2.getData();
                            if (loginList.size() >= 1){
                                Logg.i("loginList.get(0) = "+loginList.get(0).getClass());
                                Logg.i("loginList.get(0) = "+loginList.get(0).get("original").getClass());
                                Global.HEADER = loginList.get(0).get("original").get("token_type")+" "+loginList.get(0).get("original").get("access_token");
                                startActivity(MainActivity.class);
                                finish();
                            }
                        }else if (TextUtils.equals("4001",baseResult2.getCode())){
                            // For code 4001 the data is read as a single user map, not a list. Its
                            // id goes into Global.USER_ID before the identity check screen opens,
                            // and this screen stays open beneath it.
                            LinkedTreeMap<String,Object> user = (LinkedTreeMap<String, Object>) baseResult2.getData();
                            Object id = user.get("id");
                            String tmp = id instanceof Double ? String.valueOf(((Double) id).longValue()) : String.valueOf(id);
                            // The id is parsed as a number; a Double is printed as its whole
                            // number, and anything from a last dot is dropped.
                            if (tmp.contains(".")){
                                Global.USER_ID = tmp.substring(0,tmp.lastIndexOf("."));
                            }else {
                                Global.USER_ID = tmp;
                            }
                            Logg.i("Global.USER_ID = "+Global.USER_ID);
                            startActivity(RealAuthAgentActivity.class);
                        }
                        // This runs for every reply, so the server message is shown after success,
                        // after the 4001 branch and for any other failure code.
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("登录失败");
                    }
                });
    }

}
