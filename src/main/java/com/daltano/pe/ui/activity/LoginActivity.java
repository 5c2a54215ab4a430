/*
 * Signs the user in either with phone and password or through WeChat authorization, then sends
 * them to the main screen, real-name verification or phone binding depending on the server's
 * answer. onCreate wires the views, shows the policy dialog on first launch and fetches the mall
 * switch. If a phone and password were saved earlier, it fills them in and runs the password
 * branch of onClick at once. A WeChat tap sets LOGIN_TYPE to 1 and sends an auth request; when the
 * screen resumes, onResume reads the "userInfo" preference and calls reqWxLogin only while
 * LOGIN_TYPE is still 1. Both login calls build Global.HEADER from the returned token on success.
 */
package com.daltano.pe.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.daltano.pe.MainActivity;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.SettingsData;
import com.daltano.pe.dao.bean.WxUserInfo;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.AlertUtil;
import com.daltano.pe.support.util.Logg;
import com.daltano.pe.support.util.PermissionUtil;
import com.daltano.pe.support.util.ShareUtils;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class LoginActivity extends Base2Activity {
    private TextView tv_ok;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_5;
    private TextView tv_4;
    private TextView tv_privacy;
    private CheckBox cb_check;
    private AppCompatEditText et_pwd;
    private AppCompatEditText et_phone;
    private LinearLayout ll_wx_login;

    /**
     * Preference key for the policy dialog; a missing value counts as true. isFirst turns it to
     * false on first read, and the dialog's tv_1 button sets it back to true so the dialog shows
     * again on the next launch.
     */
    private static final String ALERT_IS_FIRST = "ALERT_IS_FIRST";
    private View alert_view;
    private AlertDialog alert;

    /**
     * The same id both creates the IWXAPI handle and registers the app, including each time the
     * refresh broadcast arrives.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;
    /**
     * Created once in onCreate and reused for every WeChat tap; onClick resets scope and state
     * before each send.
     */
    SendAuth.Req req;

    //0: 普通登录; 1: 微信登录
    private int LOGIN_TYPE = 0;

    /**
     * Parsed from the stored JSON in onResume; its unionid and head image go to reqWxLogin, and
     * the whole object is handed to BindPhoneActivity on code 4002.
     */
    private WxUserInfo wxUserInfo;

    /**
     * Kept in a field so onDestroy can unregister the same receiver that regToWx registered.
     */
    private BroadcastReceiver wxReceiver;

    /**
     * Builds the WeChat API handle that onClick uses for sendReq, so it must run before any WeChat
     * tap; onCreate calls it last.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        // 将该app注册到微信
        registerReceiver(wxReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                api.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);

        tv_ok = findViewById(R.id.tv_ok);
        et_phone = findViewById(R.id.et_phone);
        et_pwd = findViewById(R.id.et_pwd);

        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_privacy = findViewById(R.id.tv_privacy);

        tv_5 = findViewById(R.id.tv_5);
        tv_4 = findViewById(R.id.tv_4);

        cb_check = findViewById(R.id.cb_check);

        ll_wx_login = findViewById(R.id.ll_wx_login);

        // Built up front because showDialog and the dialog's own buttons all act on this one
        // instance.
        alert = new AlertDialog.Builder(this, R.style.Dialog_FS).create();
        // isFirst also writes the flag, so calling it marks the dialog as shown.
        if (isFirst()) {
            showDialog();
        }

        // Runs before any login so MALL_SWITCH is stored by the time later screens read it.
        reqSettings();

        String user = Arad.preferences.getString("USER_PREF_KEY");
        String pwd = Arad.preferences.getString("PASSWORD_PREF_KEY");

        // Auto-login needs both values; if either is empty nothing is filled and the user logs in
        // by hand.
        if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd)) {
            et_phone.setText(user);
            et_pwd.setText(pwd);
            // Checking the box first lets the agreement check inside the tv_ok branch pass.
            cb_check.setChecked(true);
            // Runs the password branch before api and req are set below; that branch never touches
            // them.
            onClick(tv_ok);
        }

        setOnClickListener(tv_ok, tv_1, tv_5, tv_4, tv_2, ll_wx_login, tv_privacy);

        regToWx();
        req = new SendAuth.Req();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in regToWx.
        unregisterReceiver(wxReceiver);
        super.onDestroy();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    /**
     * Returns true only while the stored flag is true (or absent), and flips it to false in the
     * same call, so a second call returns false unless tv_1 in the dialog has reset it.
     */
    private boolean isFirst() {
        if (ShareUtils.getBoolean(LoginActivity.this, LoginActivity.ALERT_IS_FIRST, true)) {
            ShareUtils.putBoolean(LoginActivity.this, LoginActivity.ALERT_IS_FIRST, false);
            return true;
        }
        return false;
    }

    /**
     * The two agreement links open their pages without closing the dialog. tv_1 restores the
     * first-run flag and closes it, so it shows again next launch; tv_2 only closes it, leaving
     * the flag false.
     */
    public void showDialog() {
        alert.show();
        alert_view = View.inflate(this, R.layout.layout_alert_policy, null);
        alert.setMessage("");

        alert_view.findViewById(R.id.tv_user_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, UserAgreeActivity.class));
            }
        });
        alert_view.findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, PrivacyAgreeActivity.class));
            }
        });

        alert_view.findViewById(R.id.tv_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.putBoolean(LoginActivity.this, LoginActivity.ALERT_IS_FIRST, true);
                alert.dismiss();
            }
        });
        alert_view.findViewById(R.id.tv_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        AlertUtil.setAlertCenterStyle(alert.getWindow(), alert_view, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the preference 100 ms after resuming, on the handler of the thread running
        // onResume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 微信登录, 从微信回到 APP, 会触发 onResume()
                String userInfoJson = Arad.preferences.getString("userInfo");
                Logg.i("LoginActivity.onResume().userInfoJson = " + userInfoJson);
                // Both conditions are needed: LOGIN_TYPE is 1 only after a WeChat tap that no
                // other click has reset, and the JSON must be present to parse.
                if (LOGIN_TYPE == 1 && !TextUtils.isEmpty(userInfoJson)) {
                    Gson gson = new Gson();
                    wxUserInfo = gson.fromJson(userInfoJson, WxUserInfo.class);
                    Logg.i("wxUserInfo = " + wxUserInfo.toString());

                    // The previous spinner is hidden, the request is started, and a new spinner is
                    // shown; the request's result handlers hide it again.
                    hideProgress();
                    reqWxLogin(wxUserInfo.getUnionid(), wxUserInfo.getHeadimgurl());
                    showProgress();
                }
            }
        }, 100L);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // LOGIN_TYPE is set to 1 before the request leaves, so the onResume that follows the
        // return from WeChat takes the WeChat path.
        if(v == ll_wx_login) {
            LOGIN_TYPE = 1;
            req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
            req.state = "none";
            api.sendReq(req);
        }
        if (v == tv_1) {
            cb_check.setChecked(!cb_check.isChecked());
        }
        if (v == tv_2) {
            startActivity(UserAgreeActivity.class);
            // The navigation branches reset LOGIN_TYPE so that coming back from those screens does
            // not start a WeChat login in onResume.
            LOGIN_TYPE = 0;
        }
        if(v == tv_privacy) {
            startActivity(PrivacyAgreeActivity.class);
            LOGIN_TYPE = 0;
        }
        if (v == tv_5) {
            startActivity(RegistActivity.class);
            LOGIN_TYPE = 0;
        }
        if (v == tv_4) {
            startActivity(SmsCodeLoginActivity.class);
            LOGIN_TYPE = 0;
        }

        if (v == tv_ok) {
            LOGIN_TYPE = 0;
            // The password login runs only inside onPermissionOk, after the camera and both
            // location permissions are handled; onOpenPermissionPage is empty, so nothing is sent
            // on that path.
            PermissionUtil.handleMultiPermission(this, "定位,拍照", new PermissionUtil.PermissionListener() {
                @Override
                public void onPermissionOk(boolean isAllChoice) {
                    String phone = et_phone.getText().toString().trim();
                    String pwd = et_pwd.getText().toString().trim();

                    // Checks run in order (agreement, phone, password). The first one that fails
                    // shows its toast and stops, so nothing is saved or sent.
                    if (!cb_check.isChecked()) {
                        ToastUtils.showShort("请阅读并同意《用户服务协议》");
                        return;
                    }
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showShort("请输入手机号");
                        return;
                    }
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtils.showShort("请输入密码");
                        return;
                    }

                    // 自动登录用, 同意协议并填写完整后才保存
                    Arad.preferences.putString("USER_PREF_KEY", phone).flush();
                    Arad.preferences.putString("PASSWORD_PREF_KEY", pwd).flush();

                    login(phone, pwd);
                    // login only subscribes, so the spinner appears right away and the response
                    // hides it later.
                    showProgressWithText(true, "登录中..");
                }

                @Override
                public void onOpenPermissionPage(boolean isAllChoice) {

                }
            }, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    // 微信登录
    private Disposable reqWxLogin(String unionId, String headImgUrl) {
        // Sends the unionid, "1", the head image URL and three empty strings; success, 4001 and
        // 4002 each take their own branch below.
        return APIRetrofit.getDefault().wxLogin(unionId, "1", headImgUrl, "", "", "")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        // On success the data is read as a list whose first entry holds an
                        // "original" map. For example, token_type "Bearer" and access_token "abc"
                        // give Global.HEADER "Bearer abc".
                        if(baseResult2.isSuccess()) {
                            // original 里面有 token_type, access_token

                            // 微信登录成功
                            List<LinkedTreeMap<String, LinkedTreeMap<String, String>>> loginList = (List<LinkedTreeMap<String, LinkedTreeMap<String, String>>>) baseResult2.getData();

                            // With an empty list the user stays on this screen and sees only the
                            // server message.
                            if (loginList.size() >= 1) {
                                Logg.i("loginList.get(0) = " + loginList.get(0).getClass());
                                Logg.i("loginList.get(0) = " + loginList.get(0).get("original").getClass());

                                Global.HEADER = loginList.get(0).get("original").get("token_type") + " " + loginList.get(0).get("original").get("access_token");
                                startActivity(MainActivity.class);
                                finish();
                            }

                        } else if(TextUtils.equals("4001", baseResult2.getCode())) {
                            // 跳转到实名制认证页面
                            LinkedTreeMap<String, Object> user = (LinkedTreeMap<String, Object>) baseResult2.getData();
                            // Gson reads JSON numbers into Double, so an id of 12345 arrives as
                            // 12345.0 and longValue makes it "12345". Any other value is turned
                            // into a string, and anything after its last dot is cut, so "12.0"
                            // becomes "12".
                            Object id = user.get("id");
                            String tmp = id instanceof Double ? String.valueOf(((Double) id).longValue()) : String.valueOf(id);
                            if(tmp.contains(".")) {
                                Global.USER_ID = tmp.substring(0, tmp.lastIndexOf("."));
                            } else {
                                Global.USER_ID = tmp;
                            }
                            Logg.i("Global.USER_ID = " + Global.USER_ID);

                            // Code 4001 goes to real-name verification with Global.USER_ID set,
                            // and resets LOGIN_TYPE so a later resume does not repeat the WeChat
                            // login.
                            startActivity(RealAuthAgentActivity.class);
                            LOGIN_TYPE = 0;
                        } else if(TextUtils.equals("4002", baseResult2.getCode())) {
                            // 跳转到绑定手机号页面
                            Bundle bundle = new Bundle();
                            // Code 4002 passes the parsed WeChat profile on so the phone-binding
                            // screen can use it.
                            bundle.putSerializable("wxUserInfo", wxUserInfo);
                            startActivity(BindPhoneActivity.class, bundle);
                            LOGIN_TYPE = 0;
                        }
                        // Shown for every response, including success and codes not handled above.
                        ToastUtils.showShort(baseResult2.getMsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a network or parsing failure the spinner is hidden and a generic
                        // failure toast is shown.
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("登录失败");
                    }
                });
    }

    // 商城开关, 登录前读取
    private Disposable reqSettings() {
        // Saves the first entry's mall_switch under MALL_SWITCH only when the call succeeds and
        // returns data; otherwise the stored value is left unchanged and errors are only printed.
        return APIRetrofit.getDefault().getSettings1()
                .compose(RxUtil.<BaseResult2<List<SettingsData>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<SettingsData>>>() {
                    @Override
                    public void accept(BaseResult2<List<SettingsData>> baseResult2) throws Exception {
                        if (baseResult2.isSuccess() && !isDataEmpty(baseResult2.getData())) {
                            Arad.preferences.putString("MALL_SWITCH", baseResult2.getData().get(0).getMall_switch()).flush();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    // 平台用户登录
    private Disposable login(String phone, String pwd) {
        // Handles the response the same way as reqWxLogin, except there is no 4002 branch: any
        // code other than success or 4001 only shows its message.
        return APIRetrofit.getDefault().login(phone, pwd, "1")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        if(baseResult2.isSuccess()) {
                            // original 里面有 token_type, access_token

                            // 登录成功
                            List<LinkedTreeMap<String, LinkedTreeMap<String, String>>> loginList = (List<LinkedTreeMap<String, LinkedTreeMap<String, String>>>) baseResult2.getData();

                            if (loginList.size() >= 1) {
                                Logg.i("loginList.get(0) = " + loginList.get(0).getClass());
                                Logg.i("loginList.get(0) = " + loginList.get(0).get("original").getClass());

                                Global.HEADER = loginList.get(0).get("original").get("token_type") + " " + loginList.get(0).get("original").get("access_token");
                                startActivity(MainActivity.class);
                                finish();
                            }

                        } else if(TextUtils.equals("4001", baseResult2.getCode())) {
                            // 跳转到实名制认证页面
                            LinkedTreeMap<String, Object> user = (LinkedTreeMap<String, Object>) baseResult2.getData();
                            Object id = user.get("id");
                            String tmp = id instanceof Double ? String.valueOf(((Double) id).longValue()) : String.valueOf(id);
                            if(tmp.contains(".")) {
                                Global.USER_ID = tmp.substring(0, tmp.lastIndexOf("."));
                            } else {
                                Global.USER_ID = tmp;
                            }
                            Logg.i("Global.USER_ID = " + Global.USER_ID);

                            startActivity(RealAuthAgentActivity.class);
                            LOGIN_TYPE = 0;
                        }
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
