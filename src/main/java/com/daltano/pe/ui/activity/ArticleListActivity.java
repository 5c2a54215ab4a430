/*
 * Lists articles in a vertical RecyclerView. onCreate wires the adapter, then sends a single list
 * request and passes the returned articles to the adapter. Tapping a row serializes the article at
 * that position into a Bundle under "article" and opens ArticleDetailActivity, which reads that
 * key.
 */
package com.daltano.pe.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.dao.bean.Article;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.ui.adapter.ArticleAapter;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ArticleListActivity extends Base2Activity {

   private RecyclerView rcv_article;
   private ArticleAapter articleAapter;
   /**
    * Starts empty and is replaced by the server list on success. Click positions index into this
    * field, so it must hold the same list the adapter shows.
    */
   private List<Article> articleList = new ArrayList<>();

   @Override
   protected int getLayoutRes() {
      return R.layout.activity_article_list;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      ActiviceCollector.addActivity(this);

      rcv_article = findViewById(R.id.rcv_article);
      articleAapter = new ArticleAapter(this);
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
      rcv_article.setLayoutManager(linearLayoutManager);
      rcv_article.setAdapter(articleAapter);

      setHeadTitle("精选文章");
      setListeners();

      // The request is asynchronous, so showProgress runs before either callback calls
      // hideProgress.
      hideProgress();
      reqArticleList();
      showProgress();
   }

   @Override
   protected View getViewAddMargin() {
      return null;
   }

   private void setListeners() {
      articleAapter.setOnItemClickListener(new ListBaseAdapter.OnItemClickListener() {
         @Override
         public void onItemClick(View view, int position) {
            Bundle bundle = new Bundle();
            // A position is only clickable once the adapter has rows, and those rows come from
            // this same list.
            bundle.putSerializable("article", articleList.get(position));
            startActivity(ArticleDetailActivity.class, bundle);
         }
      });
   }

   private Disposable reqArticleList() {

      // Sent once from onCreate with fixed arguments. Nothing reloads or pages the list
      // afterwards.
      return APIRetrofit.getDefault()
            .reqArticleList("0", 1, 999999)
            .compose(RxUtil.subIoObMain())
            .subscribe(new Consumer<BaseResult2<List<Article>>>() {
               @Override
               public void accept(BaseResult2<List<Article>> listBaseResult2) throws Exception {
                  hideProgress();
                  if (listBaseResult2.isSuccess()) {
                     // Giving the field and the adapter the same list keeps click positions
                     // aligned with the rows. A failed result changes neither and shows no
                     // message.
                     articleList = listBaseResult2.getData();
                     articleAapter.setDataList(articleList);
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
}
