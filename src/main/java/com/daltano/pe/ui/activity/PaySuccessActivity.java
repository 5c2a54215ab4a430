/*
 * Confirmation screen after a payment. On open it asks for the user info and stores the first
 * doctor's money in Global.ORG_BALANCE. The OK button routes by the "from" extra and then closes
 * the screen: "recharge" only closes, "expert" opens ExpertExplainActivity, "market" opens
 * MyProductActivity, and any other value, null included, opens MyOrderActivity.
 */
package com.daltano.pe.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.Doctor;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.Logg;
import com.ruitu.arad.api.RxUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class PaySuccessActivity extends Base2Activity {
    private TextView tv_ok;
    /**
     * Which flow led to the payment, read from the "from" extra; it stays null without extras.
     */
    private String from;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_pay_success;
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        tv_ok = findViewById(R.id.tv_ok);
        // The toolbar shows no back arrow on this screen.
        setNoNavigationIcon();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
        }
        setHeadTitle("支付成功");
        reqUserInfo();
        setListeners();
    }

    private void setListeners() {
        // Registers tv_ok with the base class; its clicks come back through the onClick override
        // below.
        setOnClickListener(tv_ok);
    }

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
                                // The balance goes into a shared static field, not into this
                                // screen's views.
                                Global.ORG_BALANCE = doctor.getMoney();
                            }
                        }
                        // Logged on success and on failure alike.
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tv_ok) {
            if (!TextUtils.equals("recharge", from)) {
                if (TextUtils.equals("expert", from)) {
                    startActivity(ExpertExplainActivity.class);
                } else if ("market".equals(from)) {
                    startActivity(MyProductActivity.class);
                } else {
                    startActivity(MyOrderActivity.class);
                }

            }
            // Runs in every branch, so the screen closes whether or not another one was started.
            finish();
        }
    }

}
