/*
 * Shows the user agreement: on creation it fetches the agreement from the server, uses the first
 * returned entry's name as the screen title and renders that entry's HTML text in a WebView. After
 * each page finishes loading, injected script shrinks images wider than a screen-based limit. A
 * touch listener consumes every touch on the WebView.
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

public class UserAgreeActivity extends Base2Activity {
    private WebView webview;
    private Privacy privacy;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_user_agree;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        webview = findViewById(R.id.webview);
        setHeadTitle("用户协议");
        // The request is subscribed before the progress indicator is shown; because the response
        // arrives asynchronously, the result callbacks hide it again.
        hideProgress();
        reqPrivacy();
        showProgress();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    private Disposable reqPrivacy() {
        // Fetches agreement entries with the type argument "1", and only the first entry of a
        // successful result is used. A network error only hides the progress indicator, leaving
        // the initial title and an empty page.
        return APIRetrofit.getDefault().reqPrivacy(
                "1")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Privacy>>>() {
                    @Override
                    public void accept(BaseResult2<List<Privacy>> result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()) {
                            privacy = result2.getData().get(0);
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
        // Wide-viewport and overview mode are both turned off so the HTML is not shown zoomed out.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLoadWithOverviewMode(false);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                //调整图片大小
                int screenWidth = ScreenUtils.getScreenWidth();
                // The image limit is the screen width in dp minus 15. For example, a 1080px screen
                // at density 3 gives 360 - 15 = 345, and any image wider than 345 gets its width
                // set to 345.
                String maxImageWidth = String.valueOf(SizeUtils.px2dp(screenWidth) - 15);
                String js = "javascript:" +
                        "function ResizeImages() {" +
                        "var myimg,oldwidth;" +
                        "var maxwidth = document.body.clientWidth;" +
                        "for(i=0;i <document.images.length;i++){" +
                        "myimg = document.images[i];" +
                        "if(myimg.width > " + maxImageWidth + "){" +
                        "oldwidth = myimg.width;" +
                        "myimg.width =" + maxImageWidth + ";" +
                        "}" +
                        "}" +
                        "}";
                // The first call defines ResizeImages on the page and the second runs it, so it
                // acts on the images present once loading has finished.
                view.loadUrl(js);
                view.loadUrl("javascript:ResizeImages();");
            }
        });
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event before the WebView handles it, so the
                // content itself does not scroll or respond to taps.
                return true;
            }
        });

        // The agreement HTML is loaded directly as page content rather than from a URL, and the
        // onPageFinished hook above runs once it has loaded.
        webview.loadData(html, "text/html;charset=utf-8", null);
    }
}
