/*
 * Fetches the agreement text of type "3", titles the screen with its name and shows its HTML in a
 * WebView. Once the page has loaded, injected script narrows any image wider than the screen width
 * in dp minus 15. A touch listener consumes every touch, so the page does not react to taps or
 * scrolling.
 */
package com.daltano.pe.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.dao.bean.Privacy;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ScreenUtils;
import com.ruitu.arad.util.SizeUtils;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class PrivacyAgreeActivity extends Base2Activity {
    private WebView webview;
    private Privacy privacy;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_privacy_agree;
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        webview = findViewById(R.id.webview);
        setHeadTitle("隐私协议");
        // The progress view is shown only after the request is subscribed; both callbacks hide it.
        hideProgress();
        reqPrivacy();
        showProgress();
    }


    private Disposable reqPrivacy() {
        return APIRetrofit.getDefault().reqPrivacy("3")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Privacy>>>() {
                    @Override
                    public void accept(BaseResult2<List<Privacy>> result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()) {
                            // Only the first entry of the response is used.
                            privacy = result2.getData().get(0);
                            // The fetched name replaces the title set in onCreate.
                            setHeadTitle(privacy.getName());
                            initWebview(privacy.getText());
                        } else {
                            ToastUtils.showShort(result2.getMsg());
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

    private void initWebview(String html) {
        webview.getSettings().setJavaScriptEnabled(true);
        // With the wide viewport and overview mode off, the page is laid out at the view's width
        // and not zoomed out to fit.
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLoadWithOverviewMode(false);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                int screenWidth = ScreenUtils.getScreenWidth();
                // Example: a 1080 px wide screen at density 3 is 360 dp, so images are capped at
                // 345.
                String maxImageWidth = String.valueOf(SizeUtils.px2dp(screenWidth) - 15);
                // Defines ResizeImages, which sets each image wider than the cap to the cap width.
                String javascript = "javascript:function ResizeImages() {var myimg,oldwidth;var maxwidth = document.body.clientWidth;" +
                        "for(i=0;i <document.images.length;i++){myimg = document.images[i];" +
                        "if(myimg.width > " + maxImageWidth + "){oldwidth = myimg.width;myimg.width =" + maxImageWidth + ";}}}";
                // The first call defines the function and the second runs it, so their order
                // matters.
                view.loadUrl(javascript);
                view.loadUrl("javascript:ResizeImages();");
            }
        });
        //点击屏幕
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch before the WebView handles it.
                return true;
            }
        });
        webview.loadData(html, "text/html;charset=utf-8", null);
    }
}
