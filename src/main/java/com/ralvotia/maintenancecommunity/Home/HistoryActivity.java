package com.ralvotia.maintenancecommunity.Home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralvotia.maintenancecommunity.Adapter.HistoryAdapter;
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
 * Shows all articles and flags as new those added since the count stored on the previous visit.
 */
public class HistoryActivity extends AppCompatActivity {
    private RecyclerView articleListRecyclerView;
    private HistoryAdapter historyAdapter;
    private ArrayList<Total> articleListArrayList;
    private AVLoadingIndicatorView progressBar;
    private SharedPreferences sharedPreferences ;
    private  int countAllArticle =0;
    private  int countArticle =0;
    private  int countBadge =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("การแจ้งเตือน");
        // This private preferences file holds the last seen article count under "countAriticle".
        // The key must stay spelled the same for both the read and the write.
        sharedPreferences = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);

        setFindViewById();

        loadData();
    }

    private void setFindViewById(){
        progressBar = findViewById(R.id.progressBar);

        articleListArrayList = new ArrayList<>();
        articleListRecyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        articleListRecyclerView.setLayoutManager(layoutManager);
        articleListRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void loadData(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<Article> call = service.getArticleAll();
        call.enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
                progressBar.setVisibility(View.GONE);
                if(response.body() != null){
                    articleListArrayList = new ArrayList<>();
                    // The server sends the total count as a string, and it must parse as an
                    // integer.
                    countAllArticle = Integer.parseInt(response.body().getCountArticle());
                    // The default "0" on a first visit makes every article count as new.
                    countArticle = Integer.parseInt(sharedPreferences.getString("countAriticle","0"));
                    // Example: a total of 12 and a stored 9 give countBadge 3, so the first three
                    // items in response order get a badge. If the stored count is higher, the
                    // result is negative and nothing is flagged.
                    countBadge = countAllArticle - countArticle;
                    int i =0;
                    for(Total t : response.body().getTotal()){
                        boolean isBadge = i < countBadge;
                        // Each item is rebuilt with its badge flag, and every other field is
                        // copied from the response.
                        articleListArrayList.add(new Total( isBadge, t.getID(), t.getPostAuthor(), t.getPostDate(), t.getPostContent(), t.getPostTitle(), t.getImage(),t.getTerms()));
                        i++;
                    }
                    // The new total is saved only after the flags are set, so this visit compares
                    // against the previous count.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("countAriticle", response.body().getCountArticle());
                    // commit writes synchronously, so the count is stored before the list is
                    // shown.
                    editor.commit();
                }
                // Without a body the adapter gets an empty list.
                historyAdapter = new HistoryAdapter(HistoryActivity.this,articleListArrayList);
                articleListRecyclerView.setAdapter(historyAdapter);
            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                Log.e("loadArticle",String.valueOf(t.getMessage()));
                progressBar.setVisibility(View.GONE);
                Toast.makeText(HistoryActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

}
