/*
 * Builds the home screen: it fetches recommended, news and knowledge articles and a supplier list
 * over Retrofit, fills four RecyclerViews and a tag cloud, and shows a badge with the difference
 * between the server's article count and a count stored in preferences. Article data lives in
 * static lists on MainActivity. loadData first replaces those lists with empty ones, and each
 * response callback refills its list, binds a fresh adapter and calls setView, which swaps the
 * progress indicator for the content. setFindViewById must run first because every later step uses
 * the views and preferences it stores. A failed article request hides the content and shows a
 * retry image that reruns the loads.
 */
package com.ralvotia.maintenancecommunity.Home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvotia.maintenancecommunity.Adapter.ArticleLargeHorizonAdapter;
import com.ralvotia.maintenancecommunity.Adapter.ArticleSmallAdapter;
import com.ralvotia.maintenancecommunity.Adapter.LogoHomeAdapter;
import com.ralvotia.maintenancecommunity.MainActivity;
import com.ralvotia.maintenancecommunity.Model.Article;
import com.ralvotia.maintenancecommunity.Model.Supplier;
import com.ralvotia.maintenancecommunity.Model.Terms;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.Service.PaddingItemDecoration;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainFragment extends Fragment{
    private TextView recommendTextView;
    private RecyclerView knowledgeRecyclerView,newsRecyclerView,logoMainRecyclerView,recommendRecyclerView;
    private AVLoadingIndicatorView progressBar;
    private ConstraintLayout mainLayout;
    private Button knowledgeButton,newsButton;
    private ArticleLargeHorizonAdapter recommendAdapter;
    private ArticleSmallAdapter newsAdapter,knowledgeAdatper;
    private LogoHomeAdapter logoAdapter;
    private TagGroup tagGroup;
    private SharedPreferences sharedPreferences;
    /**
     * Holds the supplier list from the last successful supplier response; it is public and static,
     * so it outlives this fragment instance, and each success replaces it rather than appending to
     * it.
     */
    public static ArrayList<Supplier> logoArrayList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView historyButton,internetImageView;
    private TextView badgeTextView;
    /**
     * countAllArticle is the server total, countArticle is the value stored in preferences, and
     * countBadge is their difference, which is shown in the badge.
     */
    private int countBadge,countAllArticle,countArticle;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_main,container,false);
        // This must come first: loadData and its callbacks use internetImageView, progressBar,
        // mainLayout and swipeRefreshLayout, and getCountArticle uses sharedPreferences, all of
        // which are stored here.
        setFindViewById(view);
        //Also refresh the badge count when cached data is missing
        if(MainActivity.articleArrayList==null||MainActivity.articleArrayList.size()==0||MainActivity.knowledgeArrayList==null||MainActivity.knowledgeArrayList.size()==0||
                MainActivity.recommendArrayList==null||MainActivity.recommendArrayList.size()==0){
            // Both branches hide the content behind the progress indicator and reload articles and
            // suppliers; only this one also requests the badge count, and onResume requests it
            // again, so a first load with an empty cache sends two count requests.
            progressBar.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.INVISIBLE);
            loadData();
            loadSuppliers();
            getCountArticle();
        }
        else{
            progressBar.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.INVISIBLE);
            loadData();
            loadSuppliers();
        }
        // This runs before any response arrives, because Retrofit delivers callbacks later on the
        // main thread, so these adapters first bind the empty lists that loadData just created;
        // each callback later replaces its adapter.
        setRecyclerView();
        return view;
    }

    /**
     * Reads the server's article total and subtracts the stored count to size the badge. For
     * example, a body of 25 and a stored 20 give 5, shown with two spaces on each side; 12 would
     * get one space on each side; 0 hides the badge.
     */
    private void getCountArticle(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<String> call = service.getCountArticle();

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Non-2xx replies go to onFailure, which does nothing, so the badge keeps its
                // previous state.
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                countAllArticle = Integer.parseInt(response.body());
                // When the key is missing, the count falls back to 0, so the badge then shows the
                // full server total.
                countArticle = Integer.parseInt(sharedPreferences.getString("countAriticle","0"));
                countBadge = countAllArticle - countArticle;
                if(countBadge==0){
                    badgeTextView.setVisibility(View.GONE);
                }
                else{
                    // Counts of 10 or more get one space of padding on each side, and smaller
                    // nonzero counts get two.
                    if(countBadge>=10){
                        badgeTextView.setText(" "+countBadge+" ");
                    }
                    else{
                        badgeTextView.setText("  "+countBadge+"  ");
                    }
                    badgeTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
    /**
     * Sets up all three article lists; the recommend list also gets a snap helper that moves one
     * card per fling.
     */
    private void setRecyclerView() {
        //Make Paging
        LinearSnapHelper snapHelper = new LinearSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {

                // findSnapView returns the view nearest the snap point; when there is none, no
                // snap target is given.
                View centerView = findSnapView(layoutManager);
                if (centerView == null)
                    return RecyclerView.NO_POSITION;

                // Moves one item from the centered view in the fling direction, and a velocity of
                // 0 counts as forward. If a layout manager could scroll both ways, the vertical
                // check would win because it runs second; the horizontal manager used here only
                // takes the first branch.
                int position = layoutManager.getPosition(centerView);
                int targetPosition = -1;
                if (layoutManager.canScrollHorizontally()) {
                    if (velocityX < 0) {
                        targetPosition = position - 1;
                    } else {
                        targetPosition = position + 1;
                    }
                }

                if (layoutManager.canScrollVertically()) {
                    if (velocityY < 0) {
                        targetPosition = position - 1;
                    } else {
                        targetPosition = position + 1;
                    }
                }

                final int firstItem = 0;
                final int lastItem = layoutManager.getItemCount() - 1;
                // Clamps the target to the valid range: with 5 items, flinging forward from
                // position 4 gives 5, which is clamped to 4, and flinging back from 0 gives -1,
                // which is clamped to 0.
                targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));
                return targetPosition;
            }
        };
        snapHelper.attachToRecyclerView(recommendRecyclerView);

        //setup and action recommend article
        LinearLayoutManager recommendLinearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        recommendRecyclerView.setLayoutManager(recommendLinearLayoutManager);
        recommendRecyclerView.addItemDecoration(new PaddingItemDecoration(56));
        recommendRecyclerView.setItemAnimator(new DefaultItemAnimator());
        recommendAdapter = new ArticleLargeHorizonAdapter(getActivity(),MainActivity.recommendArrayList);
        recommendRecyclerView.setAdapter(recommendAdapter);

        //setup and action News article
        GridLayoutManager articleGridLayoutManager = new GridLayoutManager(getContext(),2);
        newsRecyclerView.setLayoutManager(articleGridLayoutManager);
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newsAdapter = new ArticleSmallAdapter(getActivity(), MainActivity.articleArrayList);
        newsRecyclerView.setAdapter(newsAdapter);

        //setup and action Knowledge article
        GridLayoutManager knowledgeGridLayoutManager = new GridLayoutManager(getContext(),2);
        knowledgeRecyclerView.setLayoutManager(knowledgeGridLayoutManager);
        knowledgeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        knowledgeAdatper = new ArticleSmallAdapter(getActivity(),MainActivity.knowledgeArrayList);
        knowledgeRecyclerView.setAdapter(knowledgeAdatper);
    }

    private void setFindViewById(View view) {
        badgeTextView = view.findViewById(R.id.badgeTextView);
        historyButton = view.findViewById(R.id.historyButton);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(),HistoryActivity.class));
            }
        });
        // getCountArticle reads the stored count from this same preferences file, and the
        // display-name check at the end of this method does too.
        sharedPreferences = getActivity().getSharedPreferences("sharedPreferences" ,Context.MODE_PRIVATE);
        recommendRecyclerView = view.findViewById(R.id.recommendRecyclerView);
        knowledgeRecyclerView = view.findViewById(R.id.knowledgeRecyclerView);
        logoMainRecyclerView = view.findViewById(R.id.logoMainRecyclerView);
        knowledgeButton = view.findViewById(R.id.knowledgeButton);
        newsButton = view.findViewById(R.id.newsButton);
        newsRecyclerView = view.findViewById(R.id.newsRecyclerView);
        recommendTextView = view.findViewById(R.id.brandRecommendTextView);
        progressBar = view.findViewById(R.id.progressBar);
        internetImageView = view.findViewById(R.id.internetImageView);
        mainLayout = view.findViewById(R.id.mainCategoryLayout);
        tagGroup = view.findViewById(R.id.tagGroup);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // The pull gesture is disabled, so the refresh spinner appears only when the retry image
        // sets it; the onRefresh listener below reloads articles but not suppliers.
        swipeRefreshLayout.setEnabled(false);

        internetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the retry path: it reloads articles and suppliers, and each article
                // callback clears the spinner when it finishes, whether it succeeded or failed.
                swipeRefreshLayout.setRefreshing(true);
                loadData();
                loadSuppliers();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        knowledgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),ArticleListActivity.class);
                intent.putExtra("tag_name","สิ่งน่าสนใจ");
                // Sends whatever the static knowledge list holds at click time; the news button
                // below does the same with the news list.
                intent.putParcelableArrayListExtra("arrayList", MainActivity.knowledgeArrayList);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),ArticleListActivity.class);
                intent.putExtra("tag_name","ข่าวใหม่");
                intent.putParcelableArrayListExtra("arrayList", MainActivity.articleArrayList);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        // The text view is made visible, with the stored name appended to the greeting, only when
        // a display name is stored.
        if(sharedPreferences.getString("userDisplayName",null)!=null){
            recommendTextView.setVisibility(View.VISIBLE);
            recommendTextView.setText("ยินดีต้อนรับคุณ "+sharedPreferences.getString("userDisplayName",null));
        }

    }

    /**
     * Empties all four static lists before requesting, so anything reading them sees empty lists
     * until the responses refill them. The three requests run in parallel and can finish in any
     * order, and each success calls setView.
     */
    private void loadData() {
        MainActivity.articleArrayList = new ArrayList<>();
        MainActivity.termsArrayList = new ArrayList<>();
        MainActivity.recommendArrayList = new ArrayList<>();
        MainActivity.knowledgeArrayList = new ArrayList<>();
        internetImageView.setVisibility(View.INVISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<Article> callNews = service.loadArticle();
        Call<Article> callKnowledge = service.loadKnowledge();
        Call<Article> callRecommend = service.loadRecommend();
        //Request Recommend Article
        callRecommend.enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
                // The recommend list is replaced again here rather than appended to. A null body,
                // which Retrofit gives for a non-2xx reply, leaves the list empty but still shows
                // the content.
                MainActivity.recommendArrayList = new ArrayList<>();
                if(response.body()!=null){
                    MainActivity.recommendArrayList.addAll(response.body().getTotal());
                }
                recommendAdapter = new ArticleLargeHorizonAdapter(getActivity(),MainActivity.recommendArrayList);
                recommendRecyclerView.setAdapter(recommendAdapter);
                swipeRefreshLayout.setRefreshing(false);
                setView();
            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                // Any single failed request hides the content and shows the retry image, even if
                // the others succeed. A later success calls setView, which shows the content again
                // but does not hide the retry image.
                mainLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                internetImageView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        //Request News Article
        callNews.enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> callNews, Response<Article> response) {
                // Terms come only from the news response, so any setView call made by the other
                // two callbacks before this one arrives sees an empty list and sets no tags.
                MainActivity.termsArrayList = new ArrayList<>();
                if(response.body()!=null){
                    MainActivity.articleArrayList.addAll(response.body().getTotal());
                    MainActivity.termsArrayList.addAll(response.body().getTermsList());
                }
                newsAdapter = new ArticleSmallAdapter(getActivity(),MainActivity.articleArrayList);
                newsRecyclerView.setAdapter(newsAdapter);
               swipeRefreshLayout.setRefreshing(false);
                setView();
            }

            @Override
            public void onFailure(Call<Article> callNews, Throwable t) {
                Log.e("LoadArticle",String.valueOf(t.getMessage()));
                mainLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                internetImageView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        //Request Knowledge Article
        callKnowledge.enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> callNews, Response<Article> response) {

                if(response.body()!=null){
                    MainActivity.knowledgeArrayList.addAll(response.body().getTotal());
                }
                knowledgeAdatper = new ArticleSmallAdapter(getActivity(),MainActivity.knowledgeArrayList);
                swipeRefreshLayout.setRefreshing(false);
                knowledgeRecyclerView.setAdapter(knowledgeAdatper);
                setView();
            }

            @Override
            public void onFailure(Call<Article> callNews, Throwable t) {
                Log.e("LoadKnowledge",String.valueOf(t.getMessage()));
                mainLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                internetImageView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Rebuilds the tag cloud from the terms list each time it runs; for example, terms named A and
     * B give the tags A and B in that order. It is called once per successful article response, so
     * it runs up to three times per load.
     */
    private void setView() {
        progressBar.setVisibility(View.INVISIBLE);
        mainLayout.setVisibility(View.VISIBLE);
        String[] tagsArray = new String[MainActivity.termsArrayList.size()];
        for(int i = 0;i<MainActivity.termsArrayList.size();i++){
            tagsArray[i] = MainActivity.termsArrayList.get(i).getTermName();
        }
        tagGroup.setTags(tagsArray);
        tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                Intent intent = new Intent(getContext(),ArticleListActivity.class);
                intent.putExtra("tag_name",tag);
                // Finds the clicked name by a linear scan: if names repeat, the last match wins,
                // and if nothing matches, the empty initial value is sent as term_id.
                String term_id="";
                for (Terms aTerm : MainActivity.termsArrayList){
                    if (aTerm.getTermName().equals(tag)){
                        term_id=aTerm.getTermId();
                    }
                }
                intent.putExtra("term_id",term_id);

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    /**
     * Fetches suppliers into the static logoArrayList and then binds the logo grid. Failures,
     * including non-2xx replies routed to onFailure, are only logged and leave the grid as it was.
     */
    private void loadSuppliers() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<List<Supplier>> call = service.getSupplier();
        call.enqueue(new Callback<List<Supplier>>() {
            @Override
            public void onResponse(Call<List<Supplier>> call, Response<List<Supplier>> response) {
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                Log.e("LoadSupplier","success");
                logoArrayList = new ArrayList<>();
                logoArrayList.addAll(response.body());
                setLogoMainRecyclerView();
            }

            @Override
            public void onFailure(Call<List<Supplier>> call, Throwable t) {
                Log.e("LoadSupplier",String.valueOf(t.getMessage()));
            }
        });
    }

    private void setLogoMainRecyclerView() {
        // Uses a five-column grid; the layout manager and adapter are rebuilt on each successful
        // supplier load.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),5);
        logoMainRecyclerView.setLayoutManager(gridLayoutManager);
        logoMainRecyclerView.setItemAnimator(new DefaultItemAnimator());
        logoAdapter = new LogoHomeAdapter(getActivity(),logoArrayList);
        logoMainRecyclerView.setAdapter(logoAdapter);
    }

    @Override
    public void onResume() {
        // Refreshes the badge on every resume, before the superclass call, so a changed stored
        // count is reflected when the user returns to this screen.
        getCountArticle();
        super.onResume();
    }
}
