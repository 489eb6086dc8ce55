package com.ralvotia.maintenancecommunity.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.ralvotia.maintenancecommunity.Adapter.ArticleLargeAdapter;
import com.ralvotia.maintenancecommunity.Model.Article;
import com.ralvotia.maintenancecommunity.Model.Total;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lists articles for one term when term_id is given, otherwise from the general article feed.
 */
public class ArticleListActivity extends AppCompatActivity {
    private RecyclerView articleListRecyclerView;
    private ArticleLargeAdapter articleLargeAdapter;
    private ArrayList<Total> articleListArrayList;
    private AVLoadingIndicatorView progressBar;
    private String tag_name;
    private String term_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        setFindViewById();
        // term_id is read in setFindViewById, so that call must come first. Whether term_id is
        // present decides which request is sent.
        if(term_id != null){
            searchTag();
        }else{
            loadData();
        }
    }

    private void setFindViewById(){
        Intent intent = getIntent();

        // Starts empty so searchTag can append even when the caller passed no list. A list passed
        // by the caller becomes the starting content.
        articleListArrayList = new ArrayList<>();
        if(intent.getParcelableArrayListExtra("arrayList") != null){
            articleListArrayList = intent.getParcelableArrayListExtra("arrayList");
        }

        progressBar = findViewById(R.id.progressBar);

        Toolbar toolbar = findViewById(R.id.storeToolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back_black_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tag_name = intent.getStringExtra("tag_name");
        term_id = intent.getStringExtra("term_id");
        toolbar.setTitle(tag_name);

        //Article
        articleListRecyclerView = findViewById(R.id.articleListRecyclerView);
        // A span count of 1 gives a single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        articleListRecyclerView.setLayoutManager(layoutManager);
        articleListRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    private void searchTag(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<Article> call = service.searchTerms(term_id);
        call.enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
                if(response.body() != null){
                    // Search results are appended after any articles passed in through the intent,
                    // not in place of them.
                    articleListArrayList.addAll(response.body().getTotal());
                    articleLargeAdapter = new ArticleLargeAdapter(ArticleListActivity.this,articleListArrayList);
                    articleListRecyclerView.setAdapter(articleLargeAdapter);
                }
                // The spinner is hidden whether or not a body arrived. With no body, no adapter is
                // set and the list stays blank.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                Log.e("loadArticle",t.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    private void loadData(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<Article> call = service.loadArticle();
        if(tag_name.equals("ข่าวใหม่")){
            call = service.loadArticle();
        }else if(tag_name.equals("สิ่งน่าสนใจ")){
            call = service.loadKnowledge();
        }
        call.enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
                if(response.body() != null){
                    // Unlike searchTag, a body replaces whatever list came in through the intent.
                    articleListArrayList = new ArrayList<>();
                    articleListArrayList.addAll(response.body().getTotal());
                }
                // The adapter is set even without a body, so the intent's list (or the empty one)
                // is shown.
                articleLargeAdapter = new ArticleLargeAdapter(ArticleListActivity.this,articleListArrayList);
                articleListRecyclerView.setAdapter(articleLargeAdapter);
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                Log.e("loadArticle",t.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The activity closes with a fade. overridePendingTransition comes right after finish so
        // the fade applies to this exit.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
