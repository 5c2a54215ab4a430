/*
 * Shows one article's detail by reading a serialized article and/or an article id from the intent
 * extras, then requesting the detail from the server once for each extra present. Each response
 * fills the title, author, date and count text views and loads the returned HTML into a WebView.
 * The two request methods share the same success and error handling and differ only in where the
 * id comes from. After the page loads, the WebView runs injected JavaScript that narrows oversized
 * images, and every touch on it is consumed.
 */
package com.daltano.pe.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.dao.bean.Article;
import com.daltano.pe.dao.bean.ArticleDetail;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ScreenUtils;
import com.ruitu.arad.util.SizeUtils;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ArticleDetailActivity extends Base2Activity {

   private WebView webview;
   /**
    * Read from the "article" extra; when non-null, its id drives the no-argument detail request.
    */
   private Article article;
   /**
    * Read from the "articleId" extra; a non-empty value sends a second request keyed by this
    * string.
    */
   private String articleId;
   private TextView tv_title1;
   private TextView tv_1, tv_2, tv_3;

   @Override
   protected int getLayoutRes() {
      return R.layout.activity_article_detail;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      ActiviceCollector.addActivity(this);

      webview = findViewById(R.id.webview);
      tv_title1 = findViewById(R.id.tv_title1);
      tv_1 = findViewById(R.id.tv_1);
      tv_2 = findViewById(R.id.tv_2);
      tv_3 = findViewById(R.id.tv_3);

      // With no extras, both fields stay null, no request is sent and the views keep their layout
      // defaults.
      Bundle bundle = getIntent().getExtras();
      if (bundle != null) {
         article = (Article) bundle.getSerializable("article");
         articleId = bundle.getString("articleId");
      }

      setHeadTitle("文章详情");

      // The requests return before their responses arrive, so showProgress below runs first and
      // each response callback hides it again.
      hideProgress();
      // If both extras are present, two requests run and whichever response arrives last decides
      // what the views show.
      if (article != null) {
         reqArticleDetail();
      }
      // TextUtils.isEmpty is true for null as well as for "", so only a non-empty id gets past
      // this check.
      if (!TextUtils.isEmpty(articleId)){
         if (articleId != null){
            reqArticleDetail(articleId);
         }
      }
      showProgress();
   }

   @Override
   protected View getViewAddMargin() {
      return null;
   }

   /**
    * Requires article to be non-null. On success the detail's HTML text goes to initWebview, and
    * the header views are filled from getData() after either branch. A network error only hides
    * the progress and prints the trace.
    */
   private Disposable reqArticleDetail() {

      return APIRetrofit.getDefault()
            .reqArticleDetail(article.getId())
            .compose(RxUtil.subIoObMain())
            .subscribe(new Consumer<BaseResult2<ArticleDetail>>() {
               @Override
               public void accept(BaseResult2<ArticleDetail> result2) throws Exception {
                  hideProgress();
                  if (result2.isSuccess()) {
                     initWebview(result2.getData().getText());
                  } else {
                     ToastUtils.showShort(result2.getMsg());
                  }
                  ArticleDetail articleDetail = result2.getData();
                  tv_title1.setText(articleDetail.getName());
                  tv_1.setText("作者:" + articleDetail.getAuthor());
                  tv_2.setText(articleDetail.getCreated_at());
                  tv_3.setText(articleDetail.getCount());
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
    * Same handling as the no-argument variant, but the id is the raw string taken from the
    * "articleId" extra.
    */
   private Disposable reqArticleDetail(String articleId) {

      return APIRetrofit.getDefault()
              .reqArticleDetail(articleId)
              .compose(RxUtil.subIoObMain())
              .subscribe(new Consumer<BaseResult2<ArticleDetail>>() {
                 @Override
                 public void accept(BaseResult2<ArticleDetail> result2) throws Exception {
                    hideProgress();
                    if (result2.isSuccess()) {
                       initWebview(result2.getData().getText());
                    } else {
                       ToastUtils.showShort(result2.getMsg());
                    }
                    ArticleDetail articleDetail = result2.getData();
                    tv_title1.setText(articleDetail.getName());
                    tv_1.setText("作者:" + articleDetail.getAuthor());
                    tv_2.setText(articleDetail.getCreated_at());
                    tv_3.setText(articleDetail.getCount());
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
    * JavaScript must be enabled because onPageFinished injects the image-resize script. Wide
    * viewport and overview mode are turned off so the page is not zoomed out to fit.
    */
   private void initWebview(String data) {

      webview.getSettings().setJavaScriptEnabled(true);
      webview.getSettings().setUseWideViewPort(false);
      webview.getSettings().setLoadWithOverviewMode(false);
      webview.setWebViewClient(new WebViewClient() {
         @Override
         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Example: if px2dp turns the screen width into 360, the limit string is "345", and
            // only images wider than 345 are set to 345. Narrower images are left alone.
            int width = ScreenUtils.getScreenWidth();
            String str_img_width = String.valueOf(SizeUtils.px2dp(width) - 15);
            //调整图片的大小
            String js = "javascript:function ResizeImages() {"
                  + "var myimg,oldwidth;"
                  + "var maxwidth = document.body.clientWidth;"
                  + "for(i=0;i <document.images.length;i++){"
                  + "myimg = document.images[i];"
                  + "if(myimg.width > " + str_img_width + "){"
                  + "oldwidth = myimg.width;"
                  + "myimg.width =" + str_img_width + ";"
                  + "}" + "}" + "}";
            // The first call only defines ResizeImages on the page and the second runs it, so the
            // order matters.
            view.loadUrl(js);
            view.loadUrl("javascript:ResizeImages();");
         }

      });

      //拦截所有触摸事件
      webview.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
         }
      });
      // The server text is loaded as inline HTML, with the charset given in the MIME type string.
      webview.loadData(data, "text/html;charset=utf-8", null);
   }
}
