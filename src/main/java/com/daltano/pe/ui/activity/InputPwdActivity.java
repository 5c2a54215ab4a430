/*
 * Finishes a WeChat-based login by sending a typed password to the wxLogin endpoint. The request
 * also carries the phone and code strings and the WxUserInfo passed in the Intent extras. onCreate
 * reads the extras and wires the button. onClick checks the password, stores it in pwd and calls
 * reqWxLogin, which reads all these fields. The response chooses the next screen: the main screen
 * with a saved auth header, real-name verification, or phone binding.
 */
package com.daltano.pe.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.gson.internal.LinkedTreeMap;
import com.daltano.pe.MainActivity;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.WxUserInfo;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.Logg;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 输入密码
 */

public class InputPwdActivity extends Base2Activity{
    private AppCompatEditText et_pwd;
    private TextView tv_ok;

    String phone;
    String code;
    WxUserInfo wxUserInfo;
    String  pwd;
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_input_pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(InputPwdActivity.this);
        et_pwd = findViewById(R.id.et_pwd);
        tv_ok = findViewById(R.id.tv_ok);

        // phone, code and wxUserInfo are filled only when extras exist; reqWxLogin sends them as
        // they are.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            wxUserInfo = (WxUserInfo) bundle.getSerializable("wxUserInfo");
            phone = bundle.getString("phone");
            code = bundle.getString("code");
        }

        setHeadTitle("输入密码");
        setOnClickListener(tv_ok);
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v==tv_ok){
            // Kept in a field rather than passed as an argument, because reqWxLogin reads pwd
            // directly when it builds the request.
            pwd = et_pwd.getText().toString().trim();
            if(TextUtils.isEmpty(pwd)){
                ToastUtils.showShort("请输入密码");
                return;
            }
            //微信登录
            rxList.add(reqWxLogin());
        }
    }
    private Disposable reqWxLogin(){
        return APIRetrofit.getDefault().wxLogin(wxUserInfo.getUnionid(),
                "1",
                wxUserInfo.getHeadimgurl(),
                phone,
                pwd,code)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        if(baseResult2.isSuccess()){
                            // The data is untyped, so Gson delivers each JSON object as a
                            // LinkedTreeMap; the first element is expected to hold an "original"
                            // map with token_type and access_token.
                            List<LinkedTreeMap<String,LinkedTreeMap<String,String>>> loginList = (List<LinkedTreeMap<String,LinkedTreeMap<String,String>>>) baseResult2.getData();
                            if(loginList.size()>=1){
                                Logg.i("loginList.get(0) = "+loginList.get(0).getClass());
                                Logg.i("loginList.get(0) = "+loginList.get(0).get("original").getClass());
                                // Builds the auth header later requests send from the two token
                                // parts; for example, token_type "Bearer" and access_token "abc"
                                // give "Bearer abc". An empty list skips navigation, and only the
                                // message toast below runs.
                                Global.HEADER = loginList.get(0).get("original").get("token_type")+" "+loginList.get(0).get("original").get("access_token");
                                startActivity(MainActivity.class);
                                finish();
                            }
                        }else if(TextUtils.equals("4001",baseResult2.getCode())){
                            //实名
                            LinkedTreeMap<String,Object> user = (LinkedTreeMap<String,Object>)baseResult2.getData();
                            // Gson turns untyped JSON numbers into Double, so an id of 42 arrives
                            // as 42.0; it is stored as its whole number "42" (a Double of ten
                            // million or more would print in exponent form), while a string id is
                            // cut at its last dot, if it has one.
                            Object id = user.get("id");
                            String tmp = id instanceof Double ? String.valueOf(((Double) id).longValue()) : String.valueOf(id);
                            if (tmp.contains(".")){  // 去掉小数部分
                                Global.USER_ID = tmp.substring(0, tmp.lastIndexOf("."));
                            } else {
                                Global.USER_ID = tmp;
                            }
                            Logg.i("Global.USER_ID = "+Global.USER_ID);
                            startActivity(RealAuthAgentActivity.class);
                            finish();
                        } else if (TextUtils.equals("4002", baseResult2.getCode())) {
                            Bundle bundle = new Bundle();
                            // Forwards the same WxUserInfo so the phone-binding screen continues
                            // with this account's data.
                            bundle.putSerializable("wxUserInfo",wxUserInfo);
                            startActivity(BindPhoneActivity.class, bundle);
                            finish();
                        }

                        // Runs for every response, including the success and redirect branches, so
                        // the server message is shown even after navigation starts.
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // Only network or parsing errors land here; server-side rejections are
                        // reported through the message toast above.
                        ToastUtils.showShort("登录失败");
                    }
                });
    }
}
