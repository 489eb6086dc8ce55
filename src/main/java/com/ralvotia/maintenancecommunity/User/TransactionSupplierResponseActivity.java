/*
 * Shows one transaction to a supplier and lets them send back a price offer. onCreate binds the
 * views, reads the "transactionId" extra and fetches that transaction from the API asynchronously;
 * the callback stores the reply in transactionArrayList, and setView fills the screen from it. The
 * reply button strips leading zeros from the typed price and opens a confirmation dialog for each
 * stored transaction. The dialog's confirm button posts the price together with the transaction id
 * and the requesting user's id. The list and formatter are shared state that the click path reads
 * after the fetch has filled them.
 */
package com.ralvotia.maintenancecommunity.User;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.ralvotia.maintenancecommunity.Model.Transaction;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TransactionSupplierResponseActivity extends AppCompatActivity {
    /**
     * Holds the fetched transactions. It starts empty and is replaced whole on each successful
     * fetch, so a button tap before the reply arrives finds nothing to confirm.
     */
    private ArrayList<Transaction> transactionArrayList = new ArrayList<>();
    private String transactionId;
    /**
     * Groups thousands with commas and prints no fraction, e.g. 1234567 formats as "1,234,567". It
     * is created in onCreate before any fetch, so setView and confirmDialog can both use it.
     */
    private DecimalFormat formatter;
    //ui
    private Toolbar toolbar;
    private ConstraintLayout
            userEmailLayout,
            userPhoneLayout;

    private ImageView
            productImageView,
            userImageImageView;
    private TextView
            titletextView,
            productTextView,
            productPriceTextView,
            requestTimestampTextView,
            requestPriceTextView,
            requestNumberTextView,
            transactionStatusTextView,
            userNameTextView,
            userPhoneTextView,
            userEmailTextView;
    private Button transactionResponseButton;
    private EditText transactionResponseEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_supplier_response);
        formatter = new DecimalFormat("#,###,###");
        setFindViewById();
        // This id is passed to the lookup request and later reused by the confirm dialog's update
        // call.
        transactionId = getIntent().getStringExtra("transactionId");
        // The request is asynchronous, so the screen shows the layout's defaults until setView
        // runs from the callback.
        getTransactionByTransactionId(transactionId);
    }

    /**
     * Binds every widget and wires the reply button and the toolbar back arrow. It must run after
     * setContentView, because findViewById searches that layout.
     */
    private void setFindViewById() {

        //button
        transactionResponseEditText = findViewById(R.id.transactionResponseEditText);
        transactionResponseButton = findViewById(R.id.transactionResponseButton);
        transactionResponseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickTransactionResponseButton();
            }
        });

        //toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back_black_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //textview
        userEmailTextView = findViewById(R.id.userEmailTextView);
        userPhoneTextView = findViewById(R.id.userPhoneTextView);
        transactionStatusTextView = findViewById(R.id.transactionStatusTextView);
        requestPriceTextView = findViewById(R.id.requestPriceTextView);
        requestNumberTextView = findViewById(R.id.requestNumberTextView);
        productTextView = findViewById(R.id.productTextView);
        productPriceTextView = findViewById(R.id.productPriceTextView);
        titletextView = findViewById(R.id.titletextView);
        userNameTextView = findViewById(R.id.userNameTextView);
        requestTimestampTextView = findViewById(R.id.requestTimestampTextView);

        //image
        productImageView = findViewById(R.id.productImageView);
        userImageImageView = findViewById(R.id.userImageImageView);

        //layout
        userEmailLayout = findViewById(R.id.userEmailLayout);
        userPhoneLayout = findViewById(R.id.userPhoneLayout);
    }

    /**
     * Fills every field from the fetched transactions. With several entries, each pass overwrites
     * the same views, so the last one is what stays shown. Missing values show a Thai placeholder
     * text instead.
     */
    private void setView() {
        for (final Transaction transaction : transactionArrayList) {
            float cornerRadius = 2;
            // Built on each pass, this rounds the product image corners by 2dp without making it a
            // circle. Only the product image uses it.
            Transformation transform = new RoundedTransformationBuilder()
                    .cornerRadiusDp(cornerRadius)
                    .oval(false)
                    .build();
            if (transaction.getUser().getUserEmail() != null) {
                userEmailTextView.setText(transaction.getUser().getUserEmail());
            } else {
                userEmailTextView.setText("ไม่ระบุ");
            }
            // Puts everything before the last seven digits in parentheses and splits those seven
            // into three and four, e.g. "0812345678" becomes "(081)-234-5678". A number with no
            // run of eight or more digits is shown unchanged.
            if (transaction.getUser().getUserPhone() != null && !transaction.getUser().getUserPhone().equals("")) {
                userPhoneTextView.setText(transaction.getUser().getUserPhone().replaceFirst("(\\d+)(\\d{3})(\\d{4})", "($1)-$2-$3"));
            } else {
                userPhoneTextView.setText("ไม่ระบุ");
            }
            productTextView.setText(transaction.getProduct().getProductName());
            titletextView.setText(transaction.getProduct().getProductName());
            if (transaction.getTransactionRequestNumber() != null) {
                transactionStatusTextView.setText("  จำนวนที่ขอ : " + transaction.getTransactionRequestNumber() + "  ");
            } else {
                transactionStatusTextView.setText("  จำนวนที่ขอ : ไม่ระบุ  ");
            }
            transactionStatusTextView.setText("  รอการตอบรับ  ");

            if (transaction.getTransactionRequestNumber() != null) {
                // Parses the request count as an integer before grouping it, e.g. "1500" shows as
                // "1,500".
                requestNumberTextView.setText("จำนวนที่ขอ : " + formatter.format(Integer.parseInt(transaction.getTransactionRequestNumber())));
            } else {
                requestNumberTextView.setText("จำนวนที่ขอ : ไม่ระบุ");
            }
            if (transaction.getTransactionRequestPrice() != null) {
                requestPriceTextView.setText("ราคาที่ขอ : " + formatter.format(Integer.parseInt(transaction.getTransactionRequestPrice())));
            } else {
                requestPriceTextView.setText("ราคาที่ขอ : ไม่ระบุ");
            }
            if (transaction.getProduct().getProductPrice() != null) {
                productPriceTextView.setText("฿" + formatter.format(Integer.parseInt(transaction.getProduct().getProductPrice())));
            } else {
                productPriceTextView.setText("฿ไม่ระบุ");
            }
            // With a non-empty company name the label reads "company : display name"; otherwise it
            // shows only the display name.
            if (transaction.getUser().getUserCompanyName() != null && !transaction.getUser().getUserCompanyName().equals("")) {
                userNameTextView.setText(transaction.getUser().getUserCompanyName()+" : "+transaction.getUser().getUserDisplayName());
            } else {
                userNameTextView.setText(transaction.getUser().getUserDisplayName());
            }
            requestTimestampTextView.setText("วันที่ขอราคา : " + transaction.getTransactionRequestTimestamp());
            // Without a product image URL nothing is loaded, so the view keeps what the layout
            // supplies. The user image instead falls back to a bundled profile icon.
            if (transaction.getProduct().getProductImage()!= null && !transaction.getProduct().getProductImage().isEmpty()) {
                Picasso.get().load(transaction.getProduct().getProductImage()).transform(transform).into(productImageView);
            }
            if (transaction.getUser().getUserImage() != null && !transaction.getUser().getUserImage().isEmpty()) {
                Picasso.get().load(transaction.getUser().getUserImage()).into(userImageImageView);
            } else {
                Picasso.get().load(R.drawable.icon_profile).into(userImageImageView);
            }
            // Both branches set a listener, an empty one when there is no address, so a tap never
            // runs a listener left from an earlier pass.
            if (transaction.getUser().getUserEmail() != null && !transaction.getUser().getUserEmail().equals("")) {
                userEmailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The
                        // subject is pre-filled with the product name and the body is left empty.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", transaction.getUser().getUserEmail(), null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, transaction.getProduct().getProductName());
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(intent, "Send email..."));
                    }
                });
            }else {
                userEmailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
            if (transaction.getUser().getUserPhone() != null && !transaction.getUser().getUserPhone().equals("")) {
                userPhoneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_CALL dials straight away and needs the CALL_PHONE runtime
                        // permission, hence the check below.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + transaction.getUser().getUserPhone()));
                        //requesting permissions dynamically on runtime
                        if (ActivityCompat.checkSelfPermission(TransactionSupplierResponseActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // When the permission is missing, Dexter asks for it, but its
                            // callbacks are empty. The call is therefore placed only on a later
                            // tap, once the permission is held.
                            Dexter.withActivity(TransactionSupplierResponseActivity.this)
                                    .withPermission(Manifest.permission.CALL_PHONE)
                                    .withListener(new PermissionListener() {
                                        @Override
                                        public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                                        }

                                        @Override
                                        public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {

                                        }

                                        @Override
                                        public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                                        }
                                    })
                                    .check();
                        } else {
                            startActivity(intent);
                        }
                    }
                });
            }else {
                userPhoneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        }
    }

    /**
     * Builds a fresh Retrofit client on the shared base URL and enqueues the lookup. Retrofit
     * delivers the callback on the main thread, which lets it touch views directly.
     */
    private void getTransactionByTransactionId(String transactionId) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(SplashScreenActivity.domain).addConverterFactory(GsonConverterFactory.create()).build();
        APIService apiService = retrofit.create(APIService.class);
        apiService.getTransactionById(transactionId).enqueue(new Callback<List<Transaction>>() {
            @Override
            public void onResponse(Call<List<Transaction>> call, Response<List<Transaction>> response) {
                // Non-2xx replies are routed into onFailure as an HttpException, so every error
                // takes the same logging path and the screen stays unfilled.
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                // A new list replaces the old one rather than being appended to, so a repeated
                // fetch would not duplicate entries.
                transactionArrayList = new ArrayList<>();
                transactionArrayList.addAll(response.body());
                setView();
            }

            @Override
            public void onFailure(Call<List<Transaction>> call, Throwable t) {
                Log.e("getTransactionSupplier", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Validates and normalizes the typed offer, then asks for confirmation; nothing is sent from
     * here.
     */
    private void onClickTransactionResponseButton() {
        String transactionResponsePrice = transactionResponseEditText.getText().toString();

        // An empty field or a single "0" is refused: the field is reset to "0", the keyboard is
        // hidden, and a toast asks for a price.
        if (transactionResponsePrice.equals("") || transactionResponsePrice.equals("0")) {
            transactionResponseEditText.setText("0");
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(transactionResponseEditText.getWindowToken(), 0);
            Toast.makeText(this, "กรุณากรอกจำนวนที่ต้องการเสนอราคา", Toast.LENGTH_LONG).show();
        } else {

            String lastnumber = "0";
            //ตัดเลข 0 ข้างหน้าออก
            while (!lastnumber.equals("")) {
                lastnumber = transactionResponsePrice;
                if (lastnumber.length() > 1) {
                    if (String.valueOf(lastnumber.charAt(0)).equals("0")) {
                        lastnumber = transactionResponsePrice.substring(1, lastnumber.length());
                        transactionResponsePrice = transactionResponsePrice.substring(1, transactionResponsePrice.length());
                    } else {
                        transactionResponseEditText.setText(transactionResponsePrice);
                        break;
                    }
                } else {
                    transactionResponseEditText.setText(transactionResponsePrice);
                    break;
                }
            }
            // Each stored transaction gets its own dialog, carrying the requesting user's id. With
            // an empty list, as before the fetch returns, no dialog appears.
            for (Transaction transaction : transactionArrayList) {
                //confirm เสนอราคา
                confirmDialog(transactionId, transaction.getUser().getUserId(), transactionResponsePrice);
            }
        }

    }

    /**
     * Builds a title-less dialog that back can cancel. Only the confirm button triggers the
     * update, and it dismisses the dialog first.
     */
    private void confirmDialog(final String transactionId, final String userId, final String transactionResponsePrice) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_transaction_response);
        dialog.setCancelable(true);

        //widget
        TextView descriptionTextView = dialog.findViewById(R.id.descriptionTextView);
        Button positiveButton = dialog.findViewById(R.id.positiveButton);
        Button negativeButton = dialog.findViewById(R.id.negativeButton);
        //listener
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                updateTransactionResponse(transactionId, userId, transactionResponsePrice);
            }
        });
        //event cancel
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The description shows the product, the requested quantity and the offered price with
        // ".00 บาท" appended, e.g. "2500" as "2,500.00". With several transactions, the last one's
        // text remains.
        for (Transaction transaction : transactionArrayList) {
            descriptionTextView.setText("เสนอราคา : " + transaction.getProduct().getProductName()
                    + "\nจำนวน : " + transaction.getTransactionRequestNumber()
                    + "\nในราคา : " + formatter.format(Integer.parseInt(transactionResponsePrice)) + ".00 บาท");
        }

        dialog.show();
    }

    /**
     * The activity finishes only after a successful reply; an error status or a network or
     * conversion failure keeps it open, with a log line.
     */
    private void updateTransactionResponse(String transactionId,String userId,String transactionResponsePrice){
        // Each update gets its own client, built the same way as for the fetch.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(SplashScreenActivity.domain).addConverterFactory(GsonConverterFactory.create()).build();

        APIService apiService = retrofit.create(APIService.class);
        apiService.updateTransactionResponseAccept(transactionId,userId,transactionResponsePrice).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Wrapping the response in HttpException lets onFailure log the HTTP status
                // through t.getMessage().
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                Log.e("TransactionResponse","Success");
                finish();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e("TransactionResponse",String.valueOf(t.getMessage()));
            }
        });
    }
}
