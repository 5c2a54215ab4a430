/*
 * Collects free-text feedback and submits it to the server. onCreate binds the input and the
 * submit button, and routes button clicks to onClick. onClick checks the trimmed text and calls
 * reqFeedback. The response handlers hide the progress indicator, toast the server message, and
 * close the screen only on success.
 */
package com.daltano.pe.ui.activity;

import android.os.Bundle;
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
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 意见反馈
 */

public class FeedBackActivity extends Base2Activity{
    private AppCompatEditText et_content;
    private TextView tv_ok;  //提交
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(FeedBackActivity.this);

        et_content = findViewById(R.id.et_content);
        tv_ok = findViewById(R.id.tv_ok);

        setHeadTitle("意见反馈");
        // Only tv_ok is wired to this activity's click handling, so onClick only needs to test for
        // that view.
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
            // Trimming first means input made only of spaces counts as empty and is rejected
            // before any request is made.
            String content = et_content.getText().toString().trim();
            if (TextUtils.isEmpty(content)){
                ToastUtils.showShort("请输入您的意见反馈");
                return;
            }
            hideProgress();
            rxList.add(reqFeedback(content));
            showProgress();
        }
    }
    private Disposable reqFeedback(String content){
        // Sends the shared Global.HEADER with the content, so the request carries whatever header
        // a login step stored there; onClick keeps the returned Disposable in rxList.
        return APIRetrofit.getDefault().reqFeedback(Global.HEADER,content)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        if(baseResult2.isSuccess()){
                            ToastUtils.showShort(baseResult2.getMsg());
                            // Closing only on success leaves the typed text in place after a
                            // server-side rejection, so the user can resubmit.
                            finish();
                        }else{
                            ToastUtils.showShort(baseResult2.getMsg());
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or parsing failures end here; the progress indicator is hidden
                        // just as on the success path.
                        hideProgress();
                        throwable.printStackTrace();
                        ToastUtils.showShort("提交失败.请重试");
                    }
                });
    }
}
