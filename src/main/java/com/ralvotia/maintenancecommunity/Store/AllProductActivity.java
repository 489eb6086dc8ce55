/*
 * Shows a two-column grid of server products, filtered by a category, supplier or keyword taken
 * from the launching intent, with a latest tab that loads the list without a sort key and a price
 * tab that alternates ascending and descending price order. onCreate fills fields and listeners
 * through setFindViewById, sets the title, then acts as if the latest tab were clicked. Each tab
 * click restyles both tabs and calls loadProduct, which replaces any pending request and, on a
 * response, rebuilds the grid through setProductRecyclerView. The fields productCall,
 * productArrayList and clickedPriceLayout carry state between these steps.
 */
package com.ralvotia.maintenancecommunity.Store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvotia.maintenancecommunity.Adapter.ProductAdapter;
import com.ralvotia.maintenancecommunity.Model.Product;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AllProductActivity extends AppCompatActivity {

    private ImageView priceImageView;
    private View latestDivider;
    private View priceDivider;
    private TextView latestTextView;
    private TextView priceTextView;
    private ConstraintLayout latestLayout;
    private ConstraintLayout priceLayout;
    private ConstraintLayout searchLayout;
    private SharedPreferences sharedPreferences;

    private String userUid;
    private String userDisplayName;
    private String userImage;
    private String userEmail;
    private String userAddress;
    private String userCompanyName;
    private String categoryTypeId;
    private String categoryNameTh;
    private String supplierName;
    private String supplierId;
    private String keyword;

    private TextView emptyTextView;
    private TextView titletextView;
    private RecyclerView allProductRecyclerView;
    private Toolbar toolbar;

    private ArrayList<Product> productArrayList;
    private ProductAdapter productAdapter;
    private Call<List<Product>> productCall;
    // true: the next click on the price tab sorts ascending, false: descending
    private boolean clickedPriceLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_product);
        // Must run before the title choice below, because it is what copies categoryNameTh,
        // supplierName and keyword from the intent; before it they are all null.
        setFindViewById();
        // Title priority is category name, then supplier name, then keyword. For example, an
        // intent with both categoryNameTh and keyword shows the category name, and one with none
        // keeps the layout's own title text.
        if(categoryNameTh!=null){
            titletextView.setText(categoryNameTh);
        }else if(supplierName!=null){
            titletextView.setText(supplierName);
        }else if(keyword!=null){
            titletextView.setText(keyword);
        }
        // The first load goes through the latest-tab handler, so the tabs start styled and
        // clickedPriceLayout starts true.
        onClickLatestLayout();
    }

    private void setFindViewById() {
        // Each user value is null when its key has never been stored, since null is the default
        // passed to getString.
        sharedPreferences = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        userUid = sharedPreferences.getString("userUid", null);
        userDisplayName = sharedPreferences.getString("userDisplayName", null);
        userImage = sharedPreferences.getString("userImage", null);
        userEmail = sharedPreferences.getString("userEmail", null);
        userAddress = sharedPreferences.getString("userAddress", null);
        userCompanyName = sharedPreferences.getString("userCompanyName", null);

        Intent intent = this.getIntent();
        // Any extra the caller did not put is null, and the null checks in the tab handlers rely
        // on that to pick a filter.
        categoryTypeId = intent.getStringExtra("categoryTypeId");
        categoryNameTh = intent.getStringExtra("categoryNameTh");
        supplierName = intent.getStringExtra("supplierName");
        supplierId = intent.getStringExtra("supplierId");
        keyword = intent.getStringExtra("keyword");

        priceImageView = findViewById(R.id.priceImageView);
        searchLayout = findViewById(R.id.searchLayout);
        latestLayout = findViewById(R.id.latestLayout);
        priceLayout = findViewById(R.id.priceLayout);

        latestDivider = findViewById(R.id.latestDivider);
        priceDivider = findViewById(R.id.priceDivider);

        priceTextView = findViewById(R.id.priceTextView);
        latestTextView = findViewById(R.id.latestTextView);
        titletextView = findViewById(R.id.titletextView);

        emptyTextView = findViewById(R.id.emptyTextView);

        allProductRecyclerView = findViewById(R.id.allProductRecyclerView);

        toolbar = findViewById(R.id.storeToolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back_black_24);
        // The toolbar's back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPriceLayout();
            }
        });
        latestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLatestLayout();
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search screen is opened without extras, so the current filter is not carried
                // over.
                startActivity(new Intent(AllProductActivity.this, SearchActivity.class));

            }
        });
    }

    /**
     * Builds a new Retrofit client against SplashScreenActivity.domain with a Gson converter on
     * every call and passes the four arguments straight to getProduct; callers give at most one
     * filter, with the rest null.
     */
    private void loadProduct(final String categoryTypeId, final String supplierId, final String keyword, final String sortBy) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<List<Product>> call = service.getProduct(categoryTypeId, supplierId, keyword, sortBy);
        // A load still pending is cancelled, so the grid follows the last tab clicked.
        if (productCall != null) productCall.cancel();
        productCall = call;
        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                // A new list is made on each response, so results replace the earlier grid rather
                // than adding to it. A response with a null body, which Retrofit gives for an
                // unsuccessful HTTP status, ends up as an empty list.
                productArrayList = new ArrayList<>();
                if (response.body() != null) {
                    productArrayList.addAll(response.body());
                }
                // An empty result shows the empty message, while the grid is still rebuilt below
                // with zero items, which clears the products shown before.
                if (productArrayList.size() <= 0) {
                    emptyTextView.setVisibility(View.VISIBLE);
                } else {
                    emptyTextView.setVisibility(View.GONE);
                }
                Log.e("loadProductByCategory", "success");
                setProductRecyclerView();
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                // A request cancelled by a newer load also arrives here in Retrofit, so it only
                // logs and leaves the grid to the newer call.
                Log.e("loadProductByCategory", String.valueOf(t.getMessage()));
            }
        });
    }

    private void setProductRecyclerView() {

        // A fresh two-column layout manager and adapter are made on every load instead of updating
        // the old adapter.
        GridLayoutManager productLayoutManager = new GridLayoutManager(this, 2);
        productAdapter = new ProductAdapter(this, productArrayList);
        allProductRecyclerView.setLayoutManager(productLayoutManager);
        allProductRecyclerView.setItemAnimator(new DefaultItemAnimator());
        allProductRecyclerView.setAdapter(productAdapter);

    }

    /**
     * Highlights the latest tab and dims the price label and arrow. Resetting clickedPriceLayout
     * to true means the next price click after this tab starts again at ascending.
     */
    private void onClickLatestLayout() {
        latestTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        latestDivider.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        priceTextView.setTextColor(getResources().getColor(R.color.colorText));
        priceDivider.setBackgroundColor(Color.TRANSPARENT);
        priceImageView.setColorFilter(getResources().getColor(R.color.colorText));
        clickedPriceLayout = true;
        // Filter priority is category id, then supplier id, then keyword, and only the first one
        // found is sent; with none, a load with no filter is made.
        if (categoryTypeId != null) {
            loadProduct(categoryTypeId, null, null, null);
        }else if (supplierId != null) {
            loadProduct(null, supplierId, null, null);
        }else if (keyword != null) {
            loadProduct(null, null, keyword, null);
        }else{
            loadProduct(null, null, null, null);
        }
    }

    /**
     * Highlights the price tab, including tinting the arrow icon, and dims the latest tab before
     * loading.
     */
    private void onClickPriceLayout() {
        priceTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        priceDivider.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        latestTextView.setTextColor(getResources().getColor(R.color.colorText));
        latestDivider.setBackgroundColor(Color.TRANSPARENT);
        priceImageView.setColorFilter(getResources().getColor(R.color.colorPrimary));

        // Each click flips the flag. Trace from the start: first price click sees true, sends
        // priceASC and sets false; second sees false, sends priceDESC and sets true; third sends
        // priceASC again. A latest-tab click in between sets true, so the cycle restarts at
        // ascending.
        if (clickedPriceLayout) {
            clickedPriceLayout = false;
            if (categoryTypeId != null) {
                loadProduct(categoryTypeId, null, null, "priceASC");
            }else if (supplierId != null) {
                loadProduct(null, supplierId, null, "priceASC");
            }else if (keyword != null) {
                loadProduct(null, null, keyword, "priceASC");
            }else{
                loadProduct(null, null, null, "priceASC");
            }

        } else {
            // Same filter priority as the ascending branch, only with priceDESC as the sort key.
            clickedPriceLayout = true;
            if (categoryTypeId != null) {
                loadProduct(categoryTypeId, null, null, "priceDESC");
            }else if (supplierId != null) {
                loadProduct(null, supplierId, null, "priceDESC");
            }else if (keyword != null) {
                loadProduct(null, null, keyword, "priceDESC");
            }else{
                loadProduct(null, null, null, "priceDESC");
            }
        }
    }

}
