package com.ralvotia.maintenancecommunity.Home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ralvotia.maintenancecommunity.Model.Total;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows one article passed in by the caller and records the view on the server.
 */
public class ArticleActivity extends AppCompatActivity {
    private Total postsList;
    private WebView contentWebView;
    private ImageView articleImageView;
    private String image;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        Intent intent = getIntent();

        // Every step below reads this extra, so the caller must supply it.
        postsList = intent.getParcelableExtra("articleArrayList");
        image = intent.getStringExtra("image");
        // Views are bound before setContentWebView runs, because it writes into contentWebView.
        setFindViewById();

        //Content
        setContentWebView();

        //Insert history
        insertHistoryContent(postsList.getID());
    }

    private void setFindViewById(){
        Toolbar toolbar = findViewById(R.id.storeToolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back_black_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // With no first term, or a null one, the toolbar shows a fixed title instead of a term name.
        if(!postsList.getTerms().isEmpty() && postsList.getTerms().get(0) != null){
            toolbar.setTitle(postsList.getTerms().get(0).getTermName());
        }else{
            toolbar.setTitle("ข่าวสาร");
        }
        contentWebView = findViewById(R.id.contentWebView);
        articleImageView = findViewById(R.id.articleImageView);
        // With an empty image string the header image is left as in the layout and Picasso is not
        // called.
        if(!image.isEmpty()) {
            Picasso.get().load(image).into(articleImageView);
        }
    }

    private void setContentWebView(){
        String mimeType = "text/html";
        String encoding = "UTF-8";
        // Carriage returns become <br> so the post's line breaks survive HTML rendering; "a\rb"
        // shows as two lines.
        String result = postsList.getPostContent().replace("\r", "<br>");
        // The content is rendered as UTF-8 HTML with empty base and history URLs.
        contentWebView.loadDataWithBaseURL("", result, mimeType, encoding, "");
    }

    @Override
    public void onBackPressed() {
        contentWebView.setVisibility(View.GONE);
        super.onBackPressed();
    }

    /**
     * The history request runs in the background. Its outcome is only logged and never changes the
     * screen.
     */
    private void insertHistoryContent(String ID){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<Void> call = service.insertHistoryContent(ID);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
               Log.e("insertHistoryContent","success");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("insertHistoryContent",String.valueOf(t.getMessage()));
            }
        });
    }
}
