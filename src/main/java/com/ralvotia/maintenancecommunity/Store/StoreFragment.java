/*
 * Builds the store home screen: a category list with a type list for the chosen category, a
 * promotion image slider, a grid of recommended products and a grid of supplier logos. Categories,
 * promotions, products and suppliers each come from their own Retrofit request and are kept in
 * static lists, so a recreated view can redraw from those lists instead of fetching again. On
 * success a callback fills its list and, only while the fragment is added, redraws its section and
 * stops the pull-to-refresh spinner; on failure it logs and stops the spinner. Tapping a category
 * highlights it and shows its types, and tapping the main entry returns to the home content.
 */
package com.ralvotia.maintenancecommunity.Store;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.squareup.picasso.Picasso;
import com.ralvotia.maintenancecommunity.Adapter.CategoryAdapter;
import com.ralvotia.maintenancecommunity.Adapter.CategoryTypeAdapter;
import com.ralvotia.maintenancecommunity.Adapter.LogoAdapter;
import com.ralvotia.maintenancecommunity.Adapter.ProductAdapter;
import com.ralvotia.maintenancecommunity.Model.Category;
import com.ralvotia.maintenancecommunity.Model.Product;
import com.ralvotia.maintenancecommunity.Model.Promotion;
import com.ralvotia.maintenancecommunity.Model.Supplier;
import com.ralvotia.maintenancecommunity.Model.Type;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.Service.RecyclerViewItemClickListener;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class StoreFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    private TextView titletextView, productRecommendSmallTextView;
    private SliderLayout sliderLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * These lists are static, so fetched data outlives this fragment instance. A null list means
     * that section has never loaded successfully, and onCreateView uses this to choose between
     * fetching and redrawing.
     */
    public static ArrayList<Promotion> promotionArrayList;
    public static ArrayList<Product> productArrayList;
    private RecyclerView productRecyclerView;
    private ProductAdapter productAdapter;
    private ConstraintLayout internetLayout;
    private NestedScrollView mainScrollView;

    public static ArrayList<Supplier> logoArrayList;
    private LogoAdapter logoAdapter;

    public static ArrayList<Category> categoryArrayList;
    /**
     * Holds the types of the category last tapped. It is static so a recreated view reopens the
     * type list on that category. While it is null, setTypeRecyclerView falls back to the first
     * category's types.
     */
    public static List<Type> typeArrayList;
    private CategoryTypeAdapter categoryTypeAdapter;
    private CategoryAdapter categoryAdapter;
    private RecyclerView typeRecyclerView, categoryRecyclerView, logoMainRecyclerView;
    private ConstraintLayout mainCategoryLayout, typeLayout, searchLayout;
    private ImageView mainCategoryImageView;
    private TextView mainCategoryTextView;

    private TextView brandRecommendTextView;
    private TextView productRecommendTextView;

    /**
     * The order matters. When categories are cached, setCategoryRecyclerView creates
     * categoryAdapter before clickedMainLayout uses it to refresh highlights. When they are not
     * cached, the list is still null at that point and clickedMainLayout skips the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        setFindViewById(view);

        // Each section follows the same rule: a null static list triggers a request, and otherwise
        // the section is redrawn from the cached list with no request.
        if (categoryArrayList == null) {
            loadCategory();
        } else {
            setCategoryRecyclerView();
        }

        clickedMainLayout();

        if (promotionArrayList == null) {
            loadPromotion();
        } else {
            setSliderLayout();
        }

        if (productArrayList == null) {
            loadProductRecommend();
        } else {
            setProductRecyclerView();
        }

        if (logoArrayList == null) {
            loadSuppliers();
        } else {
            setLogoMainRecyclerView();
        }
        return view;
    }

    /**
     * Binds views and wires listeners. The search area and the title both open SearchActivity, and
     * both recommendation headers open AllProductActivity with no keyword extra.
     */
    private void setFindViewById(View view) {
        titletextView = view.findViewById(R.id.titletextView);
        sliderLayout = view.findViewById(R.id.sliderLayout);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        productRecommendTextView = view.findViewById(R.id.productRecommendTextView);
        productRecommendSmallTextView = view.findViewById(R.id.productRecommendSmallTextView);
        brandRecommendTextView = view.findViewById(R.id.brandRecommendTextView);
        productRecyclerView = view.findViewById(R.id.productRecyclerView);
        internetLayout = view.findViewById(R.id.internetLayout);

        logoMainRecyclerView = view.findViewById(R.id.logoMainRecyclerView);
        mainScrollView = view.findViewById(R.id.mainScrollView);
        typeLayout = view.findViewById(R.id.typeLayout);
        mainCategoryLayout = view.findViewById(R.id.mainCategoryLayout);
        mainCategoryImageView = view.findViewById(R.id.mainCategoryImageView);
        mainCategoryTextView = view.findViewById(R.id.mainCategoryTextView);
        typeRecyclerView = view.findViewById(R.id.typeRecyclerView);
        categoryRecyclerView = view.findViewById(R.id.categoryRecyclerView);

        searchLayout = view.findViewById(R.id.searchLayout);

        // Retry and pull-to-refresh reload suppliers, products and promotions, and categories
        // only while the static list is still null (none loaded yet).
        internetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryArrayList == null) loadCategory();
                loadSuppliers();
                loadProductRecommend();
                loadPromotion();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each callback stops the spinner itself, so it stops at the first response to
                // arrive, not the last.
                if (categoryArrayList == null) loadCategory();
                loadSuppliers();
                loadProductRecommend();
                loadPromotion();
            }
        });
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SearchActivity.class));
            }
        });

        titletextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SearchActivity.class));
            }
        });

        // Tapping the main entry undoes a category selection: it clears every highlight and hides
        // the type panel again.
        mainCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedMainLayout();
            }
        });

        productRecommendSmallTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), AllProductActivity.class));
            }
        });
        productRecommendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), AllProductActivity.class));
            }
        });
    }

    /**
     * Shows the main scroll content, hides typeLayout and paints the main entry as selected.
     * Highlights are cleared only once categories have loaded, because categoryAdapter exists only
     * after setCategoryRecyclerView has run.
     */
    private void clickedMainLayout(){
        mainScrollView.setVisibility(View.VISIBLE);
        typeLayout.setVisibility(View.INVISIBLE);

        if(categoryArrayList != null) {
            for (Category item : categoryArrayList) {
                item.setHilight(false);
            }
            categoryAdapter.notifyDataSetChanged();
        }
        mainCategoryTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        mainCategoryLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        mainCategoryImageView.setColorFilter(getResources().getColor(R.color.colorPrimary));
    }
    /**
     * The counterpart of clickedMainLayout for a chosen category: it shows typeLayout and paints
     * the main entry as unselected. It leaves mainScrollView's visibility as it is.
     */
    private void unClickedMainLayout(){
        typeLayout.setVisibility(View.VISIBLE);
        mainCategoryTextView.setTextColor(getResources().getColor(R.color.colorBlackImage));
        mainCategoryLayout.setBackgroundColor(getResources().getColor(R.color.colorBackgroundDark));
        mainCategoryImageView.setColorFilter(getResources().getColor(R.color.colorBlackImage));
    }

    /**
     * Expects categoryArrayList to hold at least one category when typeArrayList is still null,
     * since it reads index 0. The type list uses a one-column grid and gets a new adapter on each
     * call.
     */
    private void setTypeRecyclerView() {
        if (typeArrayList == null) {
            typeArrayList = categoryArrayList.get(0).getTypes();
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        typeRecyclerView.setLayoutManager(layoutManager);
        typeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryTypeAdapter = new CategoryTypeAdapter(getActivity(), typeArrayList);
        typeRecyclerView.setAdapter(categoryTypeAdapter);
    }

    /**
     * Runs only once categoryArrayList is set, either from the static cache or from a successful
     * loadCategory.
     */
    private void setCategoryRecyclerView() {

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Added on each call. This method runs once per created view because refresh reloads
        // categories only while none are loaded.
        categoryRecyclerView.addOnItemTouchListener(new RecyclerViewItemClickListener(getContext(), categoryRecyclerView,
                new RecyclerViewItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Only the tapped row stays highlighted because every category is reset
                        // first. For example, tapping position 2 after position 0 clears 0 and
                        // then sets 2.
                        for (Category item : categoryArrayList) {
                            item.setHilight(false);
                        }
                        categoryArrayList.get(position).setHilight(true);
                        categoryAdapter.notifyDataSetChanged();
                        // The tapped category's types become the shared typeArrayList, so a
                        // recreated view shows this category's types rather than the first's. A
                        // new adapter is then placed on the type list.
                        typeArrayList = categoryArrayList.get(position).getTypes();
                        categoryTypeAdapter = new CategoryTypeAdapter(getActivity(), typeArrayList);
                        typeRecyclerView.setAdapter(categoryTypeAdapter);

                        unClickedMainLayout();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));
        categoryAdapter = new CategoryAdapter(getActivity(), categoryArrayList);
        categoryRecyclerView.setAdapter(categoryAdapter);
        // The type list is set up together with the category list, so it shows either the last
        // tapped category's types or the first category's.
        setTypeRecyclerView();
    }

    private void loadCategory() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<List<Category>> call = service.loadCategory();
        call.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                // A non-2xx response goes through onFailure as an HttpException. It logs and stops
                // the spinner like a network error, and categoryArrayList stays null so a later
                // retry or refresh requests categories again.
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                // The list is stored before the isAdded check, so data that arrives while the
                // fragment is detached is still cached, and the next onCreateView draws it without
                // a request.
                categoryArrayList = new ArrayList<>();
                categoryArrayList.addAll(response.body());
                // Views, the context and resources are touched only while the fragment is attached
                // to its activity.
                if (!isAdded()) return;
                setCategoryRecyclerView();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                Log.e("LoadCategory", String.valueOf(t.getMessage()));
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Shows the brand header and lays the supplier logos out three per row, with a new adapter on
     * each call.
     */
    private void setLogoMainRecyclerView() {
        brandRecommendTextView.setVisibility(View.VISIBLE);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        logoMainRecyclerView.setLayoutManager(layoutManager);
        logoMainRecyclerView.setItemAnimator(new DefaultItemAnimator());
        logoAdapter = new LogoAdapter(getActivity(), logoArrayList);
        logoMainRecyclerView.setAdapter(logoAdapter);
    }

    /**
     * Like every loader here, this builds its own Retrofit instance against
     * SplashScreenActivity.domain. On success logoArrayList is replaced rather than appended to,
     * so a refresh swaps in the new logos.
     */
    private void loadSuppliers() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        final Call<List<Supplier>> call = service.getSupplier();
        call.enqueue(new Callback<List<Supplier>>() {
            @Override
            public void onResponse(Call<List<Supplier>> call, Response<List<Supplier>> response) {
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                Log.e("LoadSupplier", "success");
                logoArrayList = new ArrayList<>();
                logoArrayList.addAll(response.body());
                if (!isAdded()) return;
                setLogoMainRecyclerView();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Supplier>> call, Throwable t) {
                Log.e("LoadSupplier", String.valueOf(t.getMessage()));
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * On success productArrayList is replaced, so a refresh shows only the latest recommended
     * products and setProductRecyclerView rebuilds the grid from them.
     */
    private void loadProductRecommend() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        APIService service = retrofit.create(APIService.class);
        final Call<List<Product>> call = service.getProductRecommend();
        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                Log.e("loadProductRecommend", "success");
                productArrayList = new ArrayList<>();
                productArrayList.addAll(response.body());
                if (!isAdded()) return;
                setProductRecyclerView();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                Log.e("loadProductRecommend", String.valueOf(t.getMessage()));
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The headers are shown by default and hidden only for an empty list. With 0 products both
     * headers become GONE, while the empty two-column grid is still attached.
     */
    private void setProductRecyclerView() {
        productRecommendTextView.setVisibility(View.VISIBLE);
        productRecommendSmallTextView.setVisibility(View.VISIBLE);
        if (productArrayList.size() == 0) {
            productRecommendTextView.setVisibility(View.GONE);
            productRecommendSmallTextView.setVisibility(View.GONE);
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        productAdapter = new ProductAdapter(getActivity(), productArrayList);
        productRecyclerView.setLayoutManager(layoutManager);
        productRecyclerView.setItemAnimator(new DefaultItemAnimator());
        productRecyclerView.setAdapter(productAdapter);
    }

    /**
     * Besides filling the slider, this request's outcome drives the retry layout: success hides
     * internetLayout and failure shows it.
     */
    private void loadPromotion() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<List<Promotion>> call = service.getPromotion();

        call.enqueue(new Callback<List<Promotion>>() {
            @Override
            public void onResponse(Call<List<Promotion>> call, Response<List<Promotion>> response) {
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                Log.e("loadPromotion", "success");
                // A fresh promotion list replaces the old one, and setSliderLayout then rebuilds
                // every slide from it.
                promotionArrayList = new ArrayList<>();
                promotionArrayList.addAll(response.body());
                if (!isAdded()) return;
                internetLayout.setVisibility(View.GONE);
                setSliderLayout();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Promotion>> call, Throwable t) {
                Log.e("loadPromotion", String.valueOf(t.getMessage()));
                // Only a promotion failure shows the retry layout, and a promotion success hides it.
                // The other requests just log and stop the spinner.
                internetLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setSliderLayout() {
        // Old slides are removed first so a refresh rebuilds the slider instead of adding
        // duplicates. Auto-cycling is stopped while the slides are rebuilt.
        sliderLayout.removeAllSliders();
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        sliderLayout.addOnPageChangeListener(this);
        sliderLayout.stopAutoCycle();
        sliderLayout.movePrevPosition(true);

        for (final Promotion promotion : promotionArrayList) {
            // A promotion with a null or empty image URL gets no slide.
            if (promotion.getPromotionImage() != null && !promotion.getPromotionImage().equals("")) {
                final DefaultSliderView defaultSliderView = new DefaultSliderView(getActivity());
                defaultSliderView.setPicasso(Picasso.get());
                // The bundle carries the supplier id and name that onSliderClick later passes to
                // SupplierActivity.
                defaultSliderView.bundle(new Bundle());
                defaultSliderView.getBundle().putString("supplierId", promotion.getSupplierId());
                defaultSliderView.getBundle().putString("supplierName", promotion.getSupplierName());
                // The image is fetched through Picasso first, and the slide is added only if the
                // fetch succeeds. A promotion whose image fails to load never appears, and slides
                // are added in the order their fetches finish, not in list order.
                Picasso.get().load(promotion.getPromotionImage()).fetch(new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // The fetch can finish after the fragment is detached, so the slide is
                        // added only while the fragment is still added.
                        if (!isAdded()) return;
                        defaultSliderView.description(promotion.getPromotionId()).image(promotion.getPromotionImage()).setScaleType(BaseSliderView.ScaleType.Fit)
                                .setOnSliderClickListener(StoreFragment.this);
                        sliderLayout.addSlider(defaultSliderView);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }
        // Restarts auto-cycling. In this slider library the arguments are the start delay (20000
        // ms), the time per slide (5000 ms) and whether to auto-recover after a touch (false).
        sliderLayout.startAutoCycle(20000, 5000, false);
    }

    /**
     * Reads the supplier id and name that setSliderLayout stored in the slide's bundle and opens
     * SupplierActivity with them as extras.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        Intent intent = new Intent(getContext(), SupplierActivity.class);
        intent.putExtra("supplierId", slider.getBundle().get("supplierId").toString());
        intent.putExtra("supplierName", slider.getBundle().get("supplierName").toString());
        startActivity(intent);
    }

    /**
     * The page-change callbacks are required by ViewPagerEx.OnPageChangeListener, which
     * setSliderLayout registers on the slider. None of them reacts to page changes.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
