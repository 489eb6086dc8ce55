/*
 * Displays one product's details from the Intent extras that open the screen. It loads that
 * supplier's other products and the supplier's contact card from the REST API, and lets the user
 * request a quote or add the product to the cart. onCreate reads the extras, binds views and
 * starts both loads; onResume refreshes userId from shared preferences. Every bottom-sheet action
 * checks that userId before it sends a request. Each network call builds its own Retrofit client
 * on SplashScreenActivity.domain and sends any non-2xx response to the same onFailure branch as a
 * transport error.
 */
package com.ralvotia.maintenancecommunity.Store;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.ralvotia.maintenancecommunity.Adapter.ProductSmallAdapter;
import com.ralvotia.maintenancecommunity.Model.Product;
import com.ralvotia.maintenancecommunity.Model.Supplier;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.Service.CircleAnimationUtil;
import com.ralvotia.maintenancecommunity.Service.PaddingItemDecoration;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;
import com.ralvotia.maintenancecommunity.User.Login.LoginActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds view references and the Intent data as fields, because the async Retrofit callbacks and
 * the click listeners created later read them after onCreate has returned.
 */
public class ProductActivity extends AppCompatActivity {

    private RecyclerView productRecyclerView;
    private ProductSmallAdapter productAdapter;

    private Toolbar toolbar;
    private ImageView productImageView;
    private TextView titletextView, productNameTextView, productPriceTextView, productStockTextView, recommendTextView;
    /**
     * Product fields start as raw Intent string extras, so any of them may be null. productPrice
     * is parsed as an int before display. userId comes from preferences, not the Intent, and is
     * null while no user is stored.
     */
    private String productName, productImage, productPrice, productStock, productDescription, productId, supplierId, categoryTypeId,userId;
    private ConstraintLayout addToCartLayout;

    private WebView descriptionWebView;

    private ConstraintLayout detailLayout;
    /**
     * Replaced on each successful related-products response and handed to ProductSmallAdapter as
     * its backing list.
     */
    private ArrayList<Product>productArrayList;
    private TextView supplierNameTextView,supplierEmailTextView,supplierPhoneTextView,supplierProductCountTextView;
    /**
     * Filled from the supplier lookup; the views show the last entry in the list.
     */
    private ArrayList<Supplier> supplierArrayList;
    private ConstraintLayout supplierLayout,offerLayout;
    private ConstraintLayout contactLayout;
    private ConstraintLayout supplierImageLayout,cartLayout;
    private ImageView supplierImageImageView;
    /**
     * Assigned in onResume. It is not read before then, because onResume always runs before any
     * click can reach the bottom sheet.
     */
    private SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before setFindViewById, which looks up views in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        setFindViewById();
        setTransition();
    }

    /**
     * Hides the detail block while the shared-element enter transition runs, then fades it in, so
     * text does not appear under the moving shared element.
     */
    private void setTransition() {
        getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                detailLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The fade goes from fully transparent to opaque over 300 ms. setFillAfter keeps
                // the final alpha of 1 once the animation ends.
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(300);
                animation.setFillAfter(true);
                detailLayout.startAnimation(animation);
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    /**
     * Despite its name, this does all the screen setup: it copies extras into fields, binds views,
     * fills the static content and starts the two network loads.
     */
    private void setFindViewById() {
        //Receive intent data
        Intent intent = getIntent();
        productImage = intent.getStringExtra("productImage");
        productName = intent.getStringExtra("productName");
        productPrice = intent.getStringExtra("productPrice");
        productStock = intent.getStringExtra("productStock");
        productDescription = intent.getStringExtra("productDescription");
        productId = intent.getStringExtra("productId");
        supplierId = intent.getStringExtra("supplierId");
        categoryTypeId = intent.getStringExtra("categoryTypeId");


        //Find view by id
        supplierPhoneTextView = findViewById(R.id.supplierPhoneTextView);
        supplierImageLayout = findViewById(R.id.supplierImageLayout);
        supplierProductCountTextView = findViewById(R.id.supplierProductCountTextView);
        supplierLayout = findViewById(R.id.supplierLayout);
        supplierImageImageView = findViewById(R.id.supplierImageImageView);
        supplierEmailTextView = findViewById(R.id.supplierEmailTextView);
        offerLayout = findViewById(R.id.offerLayout);
        cartLayout = findViewById(R.id.cartLayout);
        recommendTextView = findViewById(R.id.recommendTextView);
        contactLayout = findViewById(R.id.contactLayout);
        productStockTextView = findViewById(R.id.productStockTextView);
        productRecyclerView = findViewById(R.id.productRecyclerView);
        descriptionWebView = findViewById(R.id.descriptionWebView);
        detailLayout = findViewById(R.id.detailLayout);
        productImageView = findViewById(R.id.productImageView);
        titletextView = findViewById(R.id.titletextView);
        productNameTextView = findViewById(R.id.productNameTextView);
        supplierNameTextView = findViewById(R.id.supplierNameTextView);
        addToCartLayout = findViewById(R.id.addToCartLayout);
        productPriceTextView = findViewById(R.id.productPriceTextView);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar back arrow follows the same path as the system back button, so the reverse
        // shared-element transition still plays.
        toolbar.setNavigationIcon(R.drawable.icon_back_black_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductActivity.this.onBackPressed();
            }
        });

        //Set description of this product
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        if (productStock != null) {
            // Stock is shown only when the extra exists; otherwise the layout's default text
            // stays.
            productStockTextView.setText("(จำนวนคงเหลือ : " + productStock + ")");
        }
        descriptionWebView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        // A null description is swapped for fixed placeholder text, so the WebView never loads
        // null. The swapped value is also what gets forwarded to SupplierActivity.
        if (productDescription == null) {
            productDescription = "ยังไม่มีข้อมูล";
        }
        // The description is treated as an HTML fragment with no base URL, so relative links or
        // images inside it have nothing to resolve against.
        descriptionWebView.loadDataWithBaseURL(null, productDescription, "text/html", "utf-8", null);
        descriptionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each page load and sets a 5% body margin through a javascript: URL.
                // The trailing void 0 keeps the script's result from replacing the page.
                descriptionWebView.loadUrl("javascript:document.body.style.margin=\"5%\"; " +
                        "void 0");
            }
        });
        //Product Image
        if (productImage != null && !productImage.isEmpty() ) {
            Picasso.get().load(productImage).into(productImageView);
        }
        titletextView.setText(productName);
        productNameTextView.setText(productName);
        //set price
        if (productPrice != null) {
            // Expects the price extra to be a whole number that fits an int. The grouping pattern
            // inserts a separator every three digits, so "1234567" becomes "฿1,234,567" and "1500"
            // becomes "฿1,500".
            DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
            String strPrice = decimalFormat.format(Integer.parseInt(productPrice));
            productPriceTextView.setText("฿" + strPrice);
        } else {
            productPriceTextView.setText("฿" + "ไม่ระบุ");
        }
        // Both loads need both ids, because the related-products query is keyed on supplier and
        // product together. If either id is missing, the recommendations and the supplier card
        // keep their layout defaults.
        if (supplierId != null && productId != null){
            loadProducyBySupplier(supplierId,productId);
            loadSuppliersBySupplierId(supplierId);
        }


        // Both bottom buttons open the same sheet; the flag only chooses between a quote request
        // (false) and a cart insert (true).
        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBottomLayout(false);
            }
        });
        addToCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBottomLayout(true);
            }
        });

    }

    /**
     * Fetches products from the same supplier for the current productId and fills the horizontal
     * recommendation list when the reply arrives.
     */
    private void loadProducyBySupplier(String supplierId, String productId) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<List<Product>> call = apiService.getProductBySupplierId(supplierId,productId);
        call.enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                // Turns an HTTP error status into an HttpException and passes it to onFailure, so
                // errors only get logged and the list stays empty.
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                Log.e("loadProducyBySupplier","success");
                // A fresh list is built for each response, so the adapter never shares a list with
                // an earlier reply.
                productArrayList = new ArrayList<>();
                productArrayList.addAll(response.body());
                setProductRecyclerView();
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                Log.e("loadProducyBySupplier",String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Builds the horizontal list once the data has arrived. It runs only from the related-products
     * callback, so the padding decoration is added once per activity.
     */
    private void setProductRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        productAdapter = new ProductSmallAdapter(this,productArrayList);
        productRecyclerView.setLayoutManager(layoutManager);
        productRecyclerView.setItemAnimator(new DefaultItemAnimator());
        productRecyclerView.addItemDecoration(new PaddingItemDecoration(36));
        productRecyclerView.setAdapter(productAdapter);
        // An empty result hides the recommendations heading instead of showing a title over an
        // empty row. INVISIBLE keeps its space in the layout.
        if (productArrayList.size() == 0){
            recommendTextView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Fetches the supplier record for supplierId and fills the supplier card, including its
     * click-through to SupplierActivity.
     */
    private void loadSuppliersBySupplierId(String supplierId) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<List<Supplier>> call = apiService.getSupplierBySupplierId(supplierId);
        call.enqueue(new Callback<List<Supplier>>() {
            @Override
            public void onResponse(Call<List<Supplier>> call, Response<List<Supplier>> response) {
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                Log.e("LoadSupplier","success");
                supplierArrayList = new ArrayList<>();
                supplierArrayList.addAll(response.body());
                // Every supplier in the reply overwrites the same views and the same click
                // listener, so only the last one stays visible. A single-item reply fills the card
                // once.
                for (Supplier supplier : supplierArrayList){
                    supplierNameTextView.setText(supplier.getSupplierName());
                    supplierEmailTextView.setText(supplier.getSupplierEmail());
                    // Splits the digits into a greedy head plus the last 3 and last 4 digits. For
                    // example, "0812345678" becomes "(081)-234-5678". A number with fewer than 8
                    // digits does not match and is shown unchanged.
                    String formatedNumber = supplier.getSupplierPhone().replaceFirst("(\\d+)(\\d{3})(\\d{4})", "($1)-$2-$3");
                    supplierPhoneTextView.setText(formatedNumber);
                    supplierProductCountTextView.setText(supplier.getSupplierProductCount());
                    if (supplier.getSupplierImage() != null){
                        Picasso.get().load(supplier.getSupplierImage()).into(supplierImageImageView);
                    }
                    // The listener forwards all of this screen's product extras along with the
                    // supplier ids, so the next screen has the same product context.
                    supplierLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProductActivity.this,SupplierActivity.class);
                            intent.putExtra("supplierId",supplier.getSupplierId());
                            intent.putExtra("supplierName",supplier.getSupplierName());
                            intent.putExtra("productId",productId);
                            intent.putExtra("productName",productName);
                            intent.putExtra("productPrice",productPrice);
                            intent.putExtra("productStock",productStock);
                            intent.putExtra("productImage",productImage);
                            intent.putExtra("productDescription",productDescription);
                            intent.putExtra("categoryTypeId",categoryTypeId);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<List<Supplier>> call, Throwable t) {
                Log.e("LoadSupplier",String.valueOf(t.getMessage()));
            }
        });
    }


    /**
     * Builds a new bottom sheet on each tap; nothing from a previous sheet is reused.
     * userEmailEditText in this layout serves as the quantity field, and each step below reads it
     * as an integer.
     */
    private void onClickBottomLayout(boolean forCart) {
        final View view = getLayoutInflater().inflate(R.layout.bottom_sheet_offer, null);
        BottomSheetDialog bottomSheetOffer = new BottomSheetDialog(this);
        bottomSheetOffer.setContentView(view);
        TextView textView = view.findViewById(R.id.productNameTextView);
        TextView productPriceTextView = view.findViewById(R.id.productPriceTextView);
        Button offerButton = view.findViewById(R.id.offerButton);
        ConstraintLayout minus,plus;
        minus = view.findViewById(R.id.minusLayout);
        plus = view.findViewById(R.id.plusLayout);
        EditText userEmailEditText = view.findViewById(R.id.userEmailEditText);
        ImageView offerImageView = view.findViewById(R.id.productOfferImageView);
        textView.setText(productName);
        // Puts the cursor after any preset text so typing appends to the quantity.
        userEmailEditText.setSelection(userEmailEditText.getText().length());

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is ignored. The decrement only runs while the value is above 1,
                // so the buttons cannot take the quantity below 1.
                if (!userEmailEditText.getText().toString().equals("")){
                    if ((Integer.parseInt(userEmailEditText.getText().toString())) > 1){
                        userEmailEditText.setText(String.valueOf(Integer.parseInt(userEmailEditText.getText().toString()) - 1));
                        userEmailEditText.setSelection(userEmailEditText.getText().length());
                    }
                }
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds 1 to a non-empty quantity and has no upper limit. The cursor is moved back
                // to the end after each rewrite.
                if (!userEmailEditText.getText().toString().equals("")){
                    userEmailEditText.setText(String.valueOf(Integer.parseInt(userEmailEditText.getText().toString()) + 1));
                    userEmailEditText.setSelection(userEmailEditText.getText().length());
                }
            }
        });

        //set price
        if (productPrice != null) {
            DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
            String strPrice = decimalFormat.format(Integer.parseInt(productPrice));
            productPriceTextView.setText("฿" + strPrice);
        } else {
            productPriceTextView.setText("฿" + "ไม่ระบุ");
        }
        // Unlike the main image, only null is checked here, so an empty string still reaches
        // Picasso.
        if (productImage != null){
            Picasso.get().load(productImage).into(offerImageView);
        }
        if (forCart){
            offerButton.setText("เพิ่มไปยังรถเข็น");
            offerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no stored userId the user is sent to LoginActivity. Coming back from
                    // login triggers onResume, which reads userId again, so the next tap can go
                    // through.
                    if (userId != null){
                        // Rejects an empty field and the exact text "0". Any other text is sent as
                        // the quantity string without parsing.
                        if (userEmailEditText.getText().toString().equals("") || (userEmailEditText.getText().toString().equals("0"))){
                            Toast.makeText(ProductActivity.this, "กรุณาระบุจำนวนสินค้า", Toast.LENGTH_LONG).show();
                        }else {
                            // The animation, the request, closing the sheet and the toast all
                            // start at once. The toast does not wait for the server's reply,
                            // because insertCart reports only failures to the user.
                            makeFlyAnimationCartLayout(offerImageView);
                            // Price is sent as null; the cart request carries only product, user
                            // and quantity.
                            insertCart(productId,userId,null,userEmailEditText.getText().toString());
                            bottomSheetOffer.dismiss();
                            Toast.makeText(ProductActivity.this, "ขอราคาเสร็จสิ้น", Toast.LENGTH_LONG).show();
                        }

                    }else {
                        startActivity(new Intent(ProductActivity.this, LoginActivity.class));
                    }
                }
            });
        }else {
            offerButton.setText("ขอราคา/ยื่นข้อเสนอ");
            offerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userId != null){
                        if (userEmailEditText.getText().toString().equals("") || (userEmailEditText.getText().toString().equals("0"))){
                            Toast.makeText(ProductActivity.this, "กรุณาระบุจำนวนสินค้า", Toast.LENGTH_LONG).show();
                        }else {
                            // The image flies toward the offer button instead of the cart. The
                            // request carries supplierId so the quote goes to this product's
                            // supplier, again with a null price.
                            makeFlyAnimationOfferLayout(offerImageView);
                            insertTransactionRequest(productId,supplierId,null,userEmailEditText.getText().toString(),userId);
                            bottomSheetOffer.dismiss();
                            Toast.makeText(ProductActivity.this, "ขอราคาเสร็จสิ้น", Toast.LENGTH_LONG).show();
                        }

                    }else {
                        startActivity(new Intent(ProductActivity.this, LoginActivity.class));
                    }
                }
            });
        }

        // The sheet is shown first, and after that its parent container's background is set to
        // transparent, so only the inflated layout's own background is drawn.
        bottomSheetOffer.show();
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Sets up CircleAnimationUtil with the sheet's product image as the target and cartLayout as
     * the destination, moving over 500 ms. The listener methods are empty, so nothing runs when
     * the animation ends.
     */
    private void makeFlyAnimationCartLayout(ImageView view) {
        new CircleAnimationUtil().attachActivity(this).setTargetView(view).setMoveDuration(500).setDestView(cartLayout).setAnimationListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).startAnimation();
    }
    /**
     * Same setup as the cart version, but the destination is offerLayout.
     */
    private void makeFlyAnimationOfferLayout(ImageView view) {
        new CircleAnimationUtil().attachActivity(this).setTargetView(view).setMoveDuration(500).setDestView(offerLayout).setAnimationListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).startAnimation();
    }

    /**
     * Posts a quote request. Success is only logged, while failures, including non-2xx replies
     * passed on below, also show their message in a long toast.
     */
    private void insertTransactionRequest(String productId, String supplierId, String price, String quantity, String userId) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<Void> call = apiService.insertTransactionRequest(productId,supplierId,price,quantity,userId);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Because of this redirect, an HTTP error status reaches the user through the same
                // toast as a network error.
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                Log.e("insertRequest","success");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("insertRequest",String.valueOf(t.getMessage()));
                Toast.makeText(ProductActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts a cart line with the same error handling as insertTransactionRequest: success is
     * logged, and failure is logged and shown as a toast.
     */
    private void insertCart(String productId, String userId, String price, String quantity) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<Void> call = apiService.insertCart(productId,userId,price,quantity);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // A non-2xx status is wrapped in HttpException so the user sees it in the same way
                // as a dropped connection.
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                Log.e("insertCart","success");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("insertCart",String.valueOf(t.getMessage()));
                Toast.makeText(ProductActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }



    @Override
    protected void onResume() {
        // userId is read here, not in onCreate, so a login finished on another screen takes effect
        // when this activity comes back to the front.
        super.onResume();
         sharedPreferences = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
         // A missing key gives null, which the bottom sheet treats as not logged in.
         userId = sharedPreferences.getString("userId",null);
    }
}
