/*
 * Shows one product with the supplier that sells it, and lets the user either ask for a price or
 * add the product to a cart. Product fields arrive as Intent string extras and are shown on the
 * views. When a supplier id is present, a Retrofit request for that supplier starts; its callback
 * fills the supplier views and then chains a second request for products by supplier and product
 * id, which feeds the horizontal list. Both bottom-bar layouts open the same bottom sheet and
 * differ only in the label and server call of its button. The signed-in user id is read from
 * shared preferences in onResume and checked on each button press; with no id, the user is sent to
 * the login screen.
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
import android.util.Log;
import android.view.View;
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
 * Keeps view references, the strings copied from the launching Intent, and the two lists that each
 * successful network response replaces wholesale.
 */
public class SupplierActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView productRecyclerView;
    private TextView supplierNameTextView , supplierEmailTextView ;
    private TextView supplierPhoneTextView,supplierProductCountTextView,titletextView;
    private WebView descriptionWebView;
    /**
     * Assigned a fresh list in each successful product response; setProductRecyclerView reads it,
     * so it must be set before that call.
     */
    private ArrayList<Product> productArrayList;
    private ArrayList<Supplier> supplierArrayList;
    private ProductSmallAdapter productAdapter;
    private ConstraintLayout supplierLayout,supplierImageLayout,contactLayout,offerLayout,addToCartLayout,cartLayout,detailLayout;
    private TextView productNameTextView,productPriceTextView;
    /**
     * Filled from Intent extras in setFindViewById; productDescription is later overwritten with
     * the supplier's description, or a placeholder, once the supplier loads.
     */
    private String productName,productPrice,productDescription,productImage;
    private ImageView supplierImageImageView,supplierImageImageView2;
    private TextView productStockTextView;
    /**
     * userId stays null when no sign-in is stored; it is refreshed in onResume, not onCreate.
     */
    private String productId,supplierId, categoryTypeId,productStock,userId;
    private SharedPreferences sharedPreferences;
    private TextView recommendTextView;
    /**
     * All setup runs in setFindViewById after setContentView, since every findViewById there needs
     * the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier);
        setFindViewById();
    }

    /**
     * Reads the Intent extras first because the stock text, price formatting and supplier request
     * below depend on them; a missing extra comes back as null.
     */
    private void setFindViewById() {
        Intent intent = getIntent();
        productImage = intent.getStringExtra("productImage");
        productName = intent.getStringExtra("productName");
        productPrice = intent.getStringExtra("productPrice");
        productStock= intent.getStringExtra("productStock");
        productDescription=intent.getStringExtra("productDescription");
        productId =intent.getStringExtra("productId");
        supplierId =intent.getStringExtra("supplierId");
        categoryTypeId =intent.getStringExtra("categoryTypeId");

        supplierPhoneTextView=findViewById(R.id.supplierPhoneTextView);

        supplierImageLayout=findViewById(R.id.supplierImageLayout);
        supplierProductCountTextView=findViewById(R.id.supplierProductCountTextView);
        supplierLayout =findViewById(R.id.supplierLayout);
        supplierImageImageView =findViewById(R.id.supplierImageImageView);
        supplierImageImageView2= findViewById(R.id.supplierImageImageView2);
        supplierEmailTextView =findViewById(R.id.supplierEmailTextView);
        offerLayout =findViewById(R.id.offerLayout);
        cartLayout =findViewById(R.id.cartLayout);
        recommendTextView=findViewById(R.id.recommendTextView);
        // Kept hidden until a product response arrives with at least one item.
        recommendTextView.setVisibility(View.INVISIBLE);
        contactLayout=findViewById(R.id.contactLayout);
        productStockTextView=findViewById(R.id.productStockTextView);
        productRecyclerView=findViewById(R.id.productRecyclerView);
        descriptionWebView=findViewById(R.id.descriptionWebView);
        detailLayout =findViewById(R.id.detailLayout);
        titletextView=findViewById(R.id.titletextView);
        productNameTextView=findViewById(R.id.productNameTextView);
        supplierNameTextView =findViewById(R.id.supplierNameTextView) ;
        addToCartLayout =findViewById(R.id.addToCartLayout);
        productPriceTextView=findViewById(R.id.productPriceTextView);
        toolbar=findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back_black_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // With no stock extra, the stock label keeps its layout default text.
        if(productStock!=null){
            productStockTextView.setText("(จำนวนคงเหลือ : "+productStock+")");
        }

        productNameTextView.setText(productName);
        // The price extra must be a plain integer string, because Integer.parseInt throws
        // NumberFormatException on decimals, separators or blank text. The pattern groups
        // thousands: "1234567" shows as ฿1,234,567 and "12500" as ฿12,500. A null price shows a
        // fixed fallback label instead.
        if(productPrice!=null) {
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String yourFormattedString = formatter.format(Integer.parseInt(productPrice));
            productPriceTextView.setText("฿" + yourFormattedString);
        }
        else{
            productPriceTextView.setText("฿ไม่ระบุ");
        }


        // Without a supplier id, neither the supplier details nor the product list is requested,
        // so those views keep their defaults and the recommendation label stays hidden.
        if(supplierId!=null){
            loadSuppliersBySupplierId(supplierId);
        }
        // false selects the price-request mode of the shared bottom sheet.
        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onClickBottomLayout(false);
            }
        });
        // true selects cart mode of the same sheet.
        addToCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onClickBottomLayout(true);

            }
        });
    }

    /**
     * Called only from the supplier callback, so products always load after supplier details. Each
     * call builds a new Retrofit instance against the base URL in SplashScreenActivity.domain,
     * with Gson converting the JSON body into Product objects.
     */
    private void loadProducyBySupplier(String supplierId,String productId) {



            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(SplashScreenActivity.domain)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            APIService service = retrofit.create(APIService.class);
            Call<List<Product>> call = service.getProductBySupplierId(supplierId,productId);
            call.enqueue(new Callback<List<Product>>() {
                @Override
                public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                    // A non-2xx response is wrapped in HttpException and passed to onFailure, so
                    // HTTP errors and network errors end in the same log line. In that case the
                    // list and the recommendation label are left as they were.
                    if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                    Log.e("loadProducyBySupplier", "success");
                    productArrayList = new ArrayList<>();
                    productArrayList.addAll(response.body());

                    setProductRecyclerView();
                }

                @Override
                public void onFailure(Call<List<Product>> call, Throwable t) {
                    Log.e("loadProducyBySupplier", String.valueOf(t.getMessage()));
                }
            });

    }

    /**
     * Builds a horizontal layout manager and a new adapter over productArrayList on each call. The
     * recommendation label is visible only when the list has at least one product, so an empty
     * response hides it.
     */
    private void setProductRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(SupplierActivity.this,LinearLayoutManager.HORIZONTAL,false);
        productAdapter = new ProductSmallAdapter(SupplierActivity.this,productArrayList);
        productRecyclerView.setLayoutManager(layoutManager);
        productRecyclerView.setItemAnimator(new DefaultItemAnimator());
        productRecyclerView.addItemDecoration(new PaddingItemDecoration(36));
        productRecyclerView.setAdapter(productAdapter);
        if(productArrayList.size()==0){
            recommendTextView.setVisibility(View.INVISIBLE);
        }else{
            recommendTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches supplier details as a list and, from inside its callback, triggers the product load.
     * The order matters: products are requested only after a successful supplier response.
     */
    private void loadSuppliersBySupplierId(String supplierId) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<List<Supplier>> call = service.getSupplierBySupplierId(supplierId);
        call.enqueue(new Callback<List<Supplier>>() {
            @Override
            public void onResponse(Call<List<Supplier>> call, Response<List<Supplier>> response) {
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                Log.e("LoadSupplier", "success");
                supplierArrayList = new ArrayList<>();
                supplierArrayList.addAll(response.body());
                // Every supplier in the list is written to the same views, so with several entries
                // the last one stays on screen. Each pass also enqueues its own product request at
                // the end of the loop.
                for(Supplier supplier: supplierArrayList) {
                    supplierNameTextView.setText(supplier.getSupplierName());
                    titletextView.setText(supplier.getSupplierName());
                    supplierEmailTextView.setText(supplier.getSupplierEmail());
                    // The regex needs at least eight digits in a row, because the greedy first
                    // group takes everything except the last seven, which split into three and
                    // four. For "0812345678" the groups are 081, 234 and 5678, giving
                    // "(081)-234-5678". A shorter number does not match and is shown unchanged.
                    supplierPhoneTextView.setText(supplier.getSupplierPhone().replaceFirst("(\\d+)(\\d{3})(\\d{4})", "($1)-$2-$3"));
                    supplierProductCountTextView.setText(supplier.getSupplierProductCount());
                    // With no image URL both image views keep their layout images; otherwise both
                    // show the same picture.
                    if(supplier.getSupplierImage()!=null) {
                        Picasso.get().load(supplier.getSupplierImage()).into(supplierImageImageView);
                        Picasso.get().load(supplier.getSupplierImage()).into(supplierImageImageView2);
                    }
                    // JavaScript must be enabled, or the margin script injected in onPageFinished
                    // would not run.
                    descriptionWebView.getSettings().setJavaScriptEnabled(true);
                    descriptionWebView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    // Replaces the description taken from the Intent; a null supplier description
                    // shows a fixed placeholder text instead.
                    if (supplier.getSupplierDescription() == null) {
                        productDescription = "ยังไม่มีข้อมูล";
                    } else {
                        productDescription = supplier.getSupplierDescription();
                    }
                    // With a null base URL the HTML string is shown as an inline page. Loading
                    // finishes asynchronously, so the client set just below is already attached
                    // when onPageFinished fires.
                    descriptionWebView.loadDataWithBaseURL(null, productDescription, "text/html", "utf-8", null);
                    descriptionWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            //add css to webview , for white padding
                            descriptionWebView.loadUrl("javascript:document.body.style.margin=\"5%\"; void 0");
                        }
                    });
                    // The listener captures this loop's supplier, so tapping the supplier block
                    // opens AllProductActivity with that supplier's id and name.
                    supplierLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SupplierActivity.this,AllProductActivity.class);
                            intent.putExtra("supplierId",supplier.getSupplierId());
                            intent.putExtra("supplierName",supplier.getSupplierName());
                            startActivity(intent);
                        }
                    });
                    // Uses the method's supplierId argument and the Intent's productId, not fields
                    // from the response entry.
                    loadProducyBySupplier(supplierId, productId);
                }
            }
            @Override
            public void onFailure(Call<List<Supplier>> call, Throwable t) {
                Log.e("LoadSupplier", String.valueOf(t.getMessage()));
            }
                });
        }


    /**
     * Inflates a fresh sheet on every tap, so quantity edits do not carry over between openings.
     * Name, price and image are filled the same way in both modes; the flag changes only the
     * button label and which insert call the button makes.
     */
    private void onClickBottomLayout( boolean isAddRequestTransaction) {
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_offer, null);
        final BottomSheetDialog bottomSheetOffer = new BottomSheetDialog(SupplierActivity.this);
        bottomSheetOffer.setContentView(bottomSheetView);
        TextView productNameTextView = bottomSheetView.findViewById(R.id.productNameTextView);
        TextView productPriceTextView = bottomSheetView.findViewById(R.id.productPriceTextView);
        Button offerButton = bottomSheetView.findViewById(R.id.offerButton);
        ConstraintLayout minusLayout = bottomSheetView.findViewById(R.id.minusLayout);
        ConstraintLayout plusLayout = bottomSheetView.findViewById(R.id.plusLayout);
        // Despite its id, this field holds the quantity; the minus and plus handlers and the
        // button all read it as an integer string.
        EditText userEmailEditText = bottomSheetView.findViewById(R.id.userEmailEditText);
        ImageView productOfferImageView = bottomSheetView.findViewById(R.id.productOfferImageView);



        productNameTextView.setText(productName);
        // Puts the cursor after the prefilled quantity so typing appends to it.
        userEmailEditText.setSelection(userEmailEditText.getText().length());
        minusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrements only while the value is above 1, so the minus button never takes it
                // below 1. An empty field is ignored, which keeps parseInt from seeing "".
                if(!userEmailEditText.getText().toString().equals("")) {
                    if (Integer.parseInt(userEmailEditText.getText().toString()) > 1) {
                        userEmailEditText.setText(String.valueOf(Integer.parseInt(userEmailEditText.getText().toString()) - 1));
                        userEmailEditText.setSelection(userEmailEditText.getText().length());
                    }
                }
            }
        });
        plusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Has no upper bound; as with minus, an empty field is left alone.
                if(!userEmailEditText.getText().toString().equals("")) {
                    userEmailEditText.setText(String.valueOf(Integer.parseInt(userEmailEditText.getText().toString()) +1));
                    userEmailEditText.setSelection(userEmailEditText.getText().length());
                }
            }
        });
        // Same formatting and null fallback as the main price label, so the sheet and the page
        // show the same text.
        if(productPrice!=null) {
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String yourFormattedString = formatter.format(Integer.parseInt(productPrice));
            productPriceTextView.setText("฿" + yourFormattedString);
        }else{
            productPriceTextView.setText("฿ไม่ระบุ");
        }
        if(productImage!=null){
            Picasso.get().load(productImage).into(productOfferImageView);
        }

        if(isAddRequestTransaction) {
            offerButton.setText("เพิ่มไปยังรถเข็น");
            offerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null userId the user is sent to LoginActivity before the quantity is
                    // checked. A quantity of "" or "0" gets a prompt; any other text is sent
                    // as-is, with price passed as null.
                    if (userId != null) {
                        if (!userEmailEditText.getText().toString().equals("") && !userEmailEditText.getText().toString().equals("0")) {
                            // Called before dismiss, while the sheet's image is still laid out as
                            // the animation's start view. The success toast appears at once,
                            // before the asynchronous insert returns; a failure is reported later
                            // by the insert's own error toast.
                            makeFlyAnimationCartLayout(productOfferImageView);
                            insertCart(productId, userId, null, userEmailEditText.getText().toString());
                            bottomSheetOffer.dismiss();
                            Toast.makeText(SupplierActivity.this, "ขอราคาเสร็จสิ้น", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SupplierActivity.this, "กรุณาระบุจำนวนสินค้า", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        startActivity(new Intent(SupplierActivity.this, LoginActivity.class));
                    }
                }
            });
        }else {
            // Price-request mode follows the same checks as cart mode, but the image flies toward
            // offerLayout and the request also carries supplierId.
            offerButton.setText("ขอราคา/ยื่นข้อเสนอ");
            offerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userId != null) {
                        if (!userEmailEditText.getText().toString().equals("") && !userEmailEditText.getText().toString().equals("0")) {
                            makeFlyAnimationOfferLayout(productOfferImageView);
                            insertTransactionRequest(productId, supplierId, null, userEmailEditText.getText().toString(), userId);
                            bottomSheetOffer.dismiss();
                            Toast.makeText(SupplierActivity.this, "ขอราคาเสร็จสิ้น", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SupplierActivity.this, "กรุณาระบุจำนวนสินค้า", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        startActivity(new Intent(SupplierActivity.this, LoginActivity.class));
                    }
                }
            });
        }
        // The sheet's container is set to transparent so only the inflated layout's own background
        // is drawn around its content.
        bottomSheetOffer.show();
        //TranslucentBackground
        View parent = (View) bottomSheetView.getParent();
        parent.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Sets up CircleAnimationUtil to move from the given view to cartLayout with a move duration
     * of 500. Every listener method is empty, so nothing runs when the animation starts, ends or
     * is cancelled.
     */
    private void makeFlyAnimationCartLayout( ImageView targetView) {
        new CircleAnimationUtil().attachActivity(SupplierActivity.this).setTargetView(targetView).setMoveDuration(500).setDestView(cartLayout)
                .setAnimationListener(new Animator.AnimatorListener() {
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
     * Same as the cart animation except that the destination is offerLayout, where the
     * price-request button sits.
     */
    private void makeFlyAnimationOfferLayout( ImageView targetView) {
        new CircleAnimationUtil().attachActivity(SupplierActivity.this).setTargetView(targetView).setMoveDuration(500).setDestView(offerLayout)
                .setAnimationListener(new Animator.AnimatorListener() {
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
     * Runs in the background after the caller has already dismissed the sheet and shown success,
     * so only a failure is visible: it is logged and shown as a toast with the exception message.
     * For a non-2xx reply that message comes from the HttpException built in onResponse.
     */
    private void insertTransactionRequest(String productId, String supplierId, String price, String quantity, String userId) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<Void> call = service.insertTransactionRequest(productId,supplierId,price,quantity,userId);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                Log.e("insertRequest", "success");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("insertRequest", String.valueOf(t.getMessage()));
                Toast.makeText(SupplierActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }
    /**
     * Mirrors insertTransactionRequest without a supplier id; the same failure path logs the error
     * and shows it as a toast.
     */
    private void insertCart(String productId, String userId, String price, String quantity) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        Call<Void> call = service.insertCart(productId,userId,price,quantity);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                Log.e("insertCart", "success");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("insertCart", String.valueOf(t.getMessage()));
                Toast.makeText(SupplierActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Reading the id here refreshes it each time the activity returns to the foreground. For
     * example, after the LoginActivity opened from the sheet finishes, the next button press sees
     * the new sign-in.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sharedPreferences =getSharedPreferences("sharedPreferences",MODE_PRIVATE);
        userId =sharedPreferences.getString("userId",null);
    }


}
