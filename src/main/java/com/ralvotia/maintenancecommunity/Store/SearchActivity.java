/*
 * Lets the user search by keyword. The screen first fills a two-column grid with all category
 * types, then each edit of the search text fetches the types that match that text. A tap on the
 * search area or the keyboard's Done action opens AllProductActivity with the text as the
 * "keyword" extra. Every request is recorded in typeCall so that a newer keyword request can
 * cancel the pending one. Each successful response replaces categoryTypeArrayList and rebuilds the
 * grid's adapter from it.
 */
package com.ralvotia.maintenancecommunity.Store;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvotia.maintenancecommunity.Adapter.CategoryTypeAdapter;
import com.ralvotia.maintenancecommunity.Model.Type;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SearchActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ConstraintLayout searchLayout;
    private EditText searchEditText;
    private ArrayList<Type> categoryTypeArrayList;
    private RecyclerView categoryTypeRecyclerView;
    private CategoryTypeAdapter categoryTypeAdapter;
    private Button clearButton;
    /**
     * The most recently started type request, whether the first full load or a keyword search. The
     * next keyword search cancels it, so an earlier request still in flight is dropped.
     */
    private Call<List<Type>> typeCall;

    /**
     * Views and listeners are bound before the first load, so the response callback finds
     * categoryTypeRecyclerView already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setFindViewById();

        loadCategoryType();
    }

    private void setFindViewById() {
        clearButton = findViewById(R.id.clearButton);
        categoryTypeRecyclerView = findViewById(R.id.categoryTypeRecyclerView);

        searchLayout = findViewById(R.id.searchLayout);
        searchEditText = findViewById(R.id.searchEditText);
        toolbar = findViewById(R.id.storeToolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back_black_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which reloads the types for an empty
                // keyword and hides this button again.
                searchEditText.setText("");
                clearButton.setVisibility(View.INVISIBLE);
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing while the field is empty. With text present, the current text
                // becomes the "keyword" extra.
                if(!searchEditText.getText().toString().equals("")){
                    Intent intent = new Intent(SearchActivity.this, AllProductActivity.class);
                    intent.putExtra("keyword", searchEditText.getText().toString());
                    startActivity(intent);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action opens the results, and it skips the empty check that the
                // search-area tap makes, so an empty keyword can be sent. Returning true consumes
                // the action; any other action returns false and keeps its default handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    Intent intent = new Intent(SearchActivity.this, AllProductActivity.class);
                    intent.putExtra("keyword", searchEditText.getText().toString());
                    startActivity(intent);
                    return true;
                }

                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This fires on every edit, including the setText("") from the clear button, so
                // each keystroke starts its own request and cancels the one still pending, so the
                // grid shows the types of the last text.
                loadCategoryTypeByKeyword(editable.toString());
                // The net effect is that the clear button is visible exactly when the field holds
                // text: "ab" shows it and "" hides it.
                clearButton.setVisibility(View.VISIBLE);
                if(searchEditText.getText().toString().equals("")){
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    /**
     * Loads every category type once at start. It records its call in typeCall without cancelling
     * anything, so the first keystroke cancels this load if it is still pending.
     */
    private void loadCategoryType() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<List<Type>> call = service.getCategoryType();
        typeCall = call;

        call.enqueue(new Callback<List<Type>>() {
            @Override
            public void onResponse(Call<List<Type>> call, Response<List<Type>> response) {
                // A non-2xx response is passed to onFailure as an HttpException. It is logged the
                // same way as a network error and the grid stays unchanged.
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                Log.e("loadProductByCategory", "success");
                // Each response gets a fresh list, and a new adapter is made from it below, so the
                // grid never mixes old and new types.
                categoryTypeArrayList = new ArrayList<>();
                categoryTypeArrayList.addAll(response.body());
                setCatagoryTypeRecyclerView();
            }

            @Override
            public void onFailure(Call<List<Type>> call, Throwable t) {
                Log.e("loadProductByCategory", String.valueOf(t.getMessage()));
            }
        });
    }
    private void loadCategoryTypeByKeyword(String keyword) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<List<Type>> call = service.getCategoryTypeByKeyword(keyword);
        // The pending request is cancelled before this one takes its place. A call cancelled
        // before it completes reports through onFailure, which only logs, so its results do not
        // reach the grid.
        if (typeCall != null) typeCall.cancel();
        typeCall = call;

        call.enqueue(new Callback<List<Type>>() {
            @Override
            public void onResponse(Call<List<Type>> call, Response<List<Type>> response) {
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                Log.e("loadProductByCategory", "success");
                categoryTypeArrayList = new ArrayList<>();
                categoryTypeArrayList.addAll(response.body());
                setCatagoryTypeRecyclerView();
            }

            @Override
            public void onFailure(Call<List<Type>> call, Throwable t) {
                Log.e("loadProductByCategory", String.valueOf(t.getMessage()));
            }
        });
    }
    /**
     * Builds a new two-column layout manager and adapter on every call instead of updating the
     * existing adapter, so each response fully replaces what the grid shows.
     */
    private void setCatagoryTypeRecyclerView() {

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        categoryTypeAdapter = new CategoryTypeAdapter(this, categoryTypeArrayList);
        categoryTypeRecyclerView.setLayoutManager(layoutManager);
        categoryTypeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryTypeRecyclerView.setAdapter(categoryTypeAdapter);
    }
}
