/*
 * Binds a list of Transaction records into RecyclerView rows, each showing a product, the
 * requesting user's name and contacts, and the requested quantity and price. onCreateViewHolder
 * inflates a row and MyViewHolder caches its child views once. onBindViewHolder then fills those
 * views and attaches per-row click handlers. The row's status string picks its background colour,
 * status label and whether the respond and reject buttons show. Respond opens
 * TransactionSupplierResponseActivity; reject calls updateTransactionResponseReject, which posts
 * through APIService and asks a hosting TransactionSupplierActivity to reload its list.
 */
package com.ralvotia.maintenancecommunity.Adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.ralvotia.maintenancecommunity.User.TransactionSupplierActivity;
import com.ralvotia.maintenancecommunity.User.TransactionSupplierResponseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TransactionSupplierAdapter extends RecyclerView.Adapter<TransactionSupplierAdapter.MyViewHolder> {
    /**
     * Rows to display, held by reference as passed in; getItemCount reads its size live, so a
     * caller that changes this list must notify the adapter.
     */
    private ArrayList<Transaction> databasesList;
    /**
     * Typed as Activity because Dexter.withActivity needs one, and updateTransactionResponseReject
     * casts it to TransactionSupplierActivity to trigger a reload.
     */
    private Activity context;

    public TransactionSupplierAdapter(Activity context, ArrayList<Transaction> databasesList) {
        this.databasesList = databasesList;
        this.context = context;
    }

    @NonNull
    @Override
    public TransactionSupplierAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout params from the XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_transaction_supplier, parent, false);
        return new TransactionSupplierAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionSupplierAdapter.MyViewHolder holder, int position) {
        // Final so every listener created below captures this row's item rather than whatever the
        // holder is rebound to later.
        final Transaction database = databasesList.get(position);

        // Rounded-corner transformation (2dp radius, not oval), used only for the product picture.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(2)
                .oval(false)
                .build();

        // Groups digits in threes, e.g. 1500000 is shown as "1,500,000"; it is reused for price,
        // requested number and response price.
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###");

        // Fallback kept when the product has no price; otherwise replaced by the formatted number
        // without the currency sign.
        String productPriceText = "฿ไม่ระบุ";

        // The price string must hold a plain integer, since it goes through Integer.parseInt
        // before formatting.
        if (database.getProduct().getProductPrice() != null) {
            productPriceText = decimalFormat.format(Integer.parseInt(database.getProduct().getProductPrice()));
        }

        String userCompanyName;

        // With a non-empty company name the label is "Company : DisplayName" (an empty display
        // name leaves "Company : "); otherwise only the display name, or an empty string if that
        // is null.
        if (database.getUser().getUserCompanyName() != null && !database.getUser().getUserCompanyName().equals("")) {
            userCompanyName = database.getUser().getUserCompanyName() + " : " + (database.getUser().getUserDisplayName() != null? database.getUser().getUserDisplayName() : "");
        } else {
            userCompanyName = database.getUser().getUserDisplayName() != null? database.getUser().getUserDisplayName() : "";
        }

        holder.supplierNameTextView.setText(userCompanyName);
        holder.productTextView.setText(database.getProduct().getProductName());
        holder.requestNumberTextView.setText(database.getTransactionRequestNumber() != null? "จำนวนที่ขอ : " + decimalFormat.format(Integer.parseInt(database.getTransactionRequestNumber())): "จำนวนที่ขอ : ไม่ระบุ");
        holder.requestPriceTextView.setText(database.getTransactionRequestPrice() != null? "ราคาที่ขอ : " + decimalFormat.format(Integer.parseInt(database.getTransactionRequestPrice())): "ราคาที่ขอ : ไม่ระบุ");
        holder.priceTextView.setText(database.getProduct().getProductPrice() != null? "฿" + productPriceText : "฿ไม่ระบุ");
        // The regex leaves the last seven digits as two groups and puts the rest in brackets, e.g.
        // "0812345678" becomes "(081)-234-5678"; a number with fewer than eight digits or with
        // non-digits does not match and is shown unchanged.
        holder.supplierPhoneTextView.setText(database.getUser().getUserPhone() != null && !database.getUser().getUserPhone().equals("")? database.getUser().getUserPhone().replaceFirst("(\\d+)(\\d{3})(\\d{4})", "($1)-$2-$3"): "ไม่ระบุ");
        holder.supplierEmailTextView.setText(database.getUser().getUserEmail() != null && !database.getUser().getUserEmail().equals("")? database.getUser().getUserEmail(): "ไม่ระบุ");

        holder.transactionRejectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The user id is read when the button is pressed, not at bind time, and is null if
                // nothing was stored under "userId".
                SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
                updateTransactionResponseReject(database.getTransactionId(), sharedPreferences.getString("userId", null));

            }
        });

        // Three status strings are handled: "waiting" shows the respond and reject buttons on a
        // white background, while "accept" and "reject" hide them, darken the row and add the
        // response timestamp.
        if (database.getTransactionStatus().equals("waiting")) {
            holder.requestTimestampTextView.setText("วันที่ขอราคา : " + database.getTransactionRequestTimestamp());
            holder.transactionResponseLayout.setVisibility(View.VISIBLE);
            holder.transactionRejectLayout.setVisibility(View.VISIBLE);
            // Here the raw requested number is shown without the decimal formatting applied to
            // requestNumberTextView.
            holder.transactionStatusTextView.setText(database.getTransactionRequestNumber() != null? "  จำนวนที่ขอ : " + database.getTransactionRequestNumber() + "  ": "  จำนวนที่ขอ : ไม่ระบุ  ");
            holder.transactionLayout.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        } else if (database.getTransactionStatus().equals("accept")) {
            // In the accepted state the response price must be an integer string, as it is parsed
            // before formatting.
            holder.transactionStatusTextView.setText("  ราคาตอบกลับ : ฿" + decimalFormat.format(Integer.parseInt(database.getTransactionResponsePrice())) + "  ");
            holder.transactionLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundDark));
            holder.requestTimestampTextView.setText("ขอ/เสนอราคา : " + database.getTransactionRequestTimestamp() + "\n" + "ตอบกลับ : " + database.getTransactionResponseTimestamp());
            holder.transactionResponseLayout.setVisibility(View.INVISIBLE);
            holder.transactionRejectLayout.setVisibility(View.INVISIBLE);
        } else if (database.getTransactionStatus().equals("reject")) {
            holder.transactionStatusTextView.setText("  ปฏิเสธ  ");
            holder.transactionLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundDark));
            holder.requestTimestampTextView.setText("ขอ/เสนอราคา : " + database.getTransactionRequestTimestamp() + "\n" + "ตอบกลับ : " + database.getTransactionResponseTimestamp());
            holder.transactionResponseLayout.setVisibility(View.INVISIBLE);
            holder.transactionRejectLayout.setVisibility(View.INVISIBLE);
        }

        // The "new" badge shows only when the notification flag is "new" and the transaction is
        // still waiting.
        if (database.getTransactionNotificationStatus().equals("new") && database.getTransactionStatus().equals("waiting")) {
            holder.newImageView.setVisibility(View.VISIBLE);
        } else {
            holder.newImageView.setVisibility(View.INVISIBLE);
        }

        // Falls back to the bundled profile icon when the user has no image URL.
        if (database.getUser().getUserImage() != null && !database.getUser().getUserImage().isEmpty()) {
            Picasso.get().load(database.getUser().getUserImage()).into(holder.supplierImageImageView);
        } else {
            Picasso.get().load(R.drawable.icon_profile).into(holder.supplierImageImageView);
        }

        if (database.getProduct().getProductImage() != null && !database.getProduct().getProductImage().isEmpty()) {
            Picasso.get().load(database.getProduct().getProductImage())
                    .transform(transformation)
                    .into(holder.productImageView);
        } else {
            // Cancelling first stops a load still pending for the row this holder showed before
            // from landing in it after the image is cleared.
            Picasso.get().cancelRequest(holder.productImageView);
            holder.productImageView.setImageDrawable(null);
        }

        holder.transactionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row flips the contact section between VISIBLE and GONE.
                if (holder.supplierContactLayout.getVisibility() == View.VISIBLE) {
                    holder.supplierContactLayout.setVisibility(View.GONE);
                } else {
                    holder.supplierContactLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        holder.transactionResponseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the transaction id is passed; the response screen works from that id.
                Intent tsrIntent = new Intent(context, TransactionSupplierResponseActivity.class);
                tsrIntent.putExtra("transactionId", database.getTransactionId());
                context.startActivity(tsrIntent);

            }
        });

        // When there is no email, the else branch installs a no-op listener so a recycled holder
        // does not keep the previous row's handler and open that row's address.
        if (database.getUser().getUserEmail() != null && !database.getUser().getUserEmail().equals("")) {
            holder.supplierEmailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_SENDTO with a mailto URI limits the chooser to email apps, with the
                    // product name as subject and an empty body.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto",database.getUser().getUserEmail(), null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, database.getProduct().getProductName());
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                }
            });
        } else {
            holder.supplierEmailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        // As with email, a no-op listener replaces any earlier handler when this row has no phone
        // number.
        if (database.getUser().getUserPhone() != null && !database.getUser().getUserPhone().equals("")) {
            holder.supplierPhoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_CALL places the call directly rather than opening the dialer, which
                    // is why CALL_PHONE must be granted first.
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                    phoneIntent.setData(Uri.parse("tel:" + database.getUser().getUserPhone()));
                    // Without the permission, the click only starts a Dexter request and returns;
                    // the call is placed on a later tap once permission has been granted.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Dexter.withActivity(context)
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
                                        // Continuing the request shows the system permission
                                        // dialog straight away, with no rationale screen of the
                                        // app's own.
                                        permissionToken.continuePermissionRequest();
                                    }
                                }).check();
                        return;
                    }
                    context.startActivity(phoneIntent);
                }
            });
        } else {
            holder.supplierPhoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // One row per list entry; an empty list shows no rows.
        return databasesList.size();
    }

    /**
     * Looks up each child view once per inflated row so onBindViewHolder can reuse them without
     * repeated findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView newImageView;
        private ConstraintLayout transactionResponseLayout;
        private ConstraintLayout transactionRejectLayout;
        private ConstraintLayout supplierEmailLayout;
        private TextView supplierPhoneTextView;
        private TextView supplierEmailTextView;
        private LinearLayout supplierContactLayout;
        private ConstraintLayout supplierPhoneLayout;
        private TextView requestNumberTextView;
        private TextView requestPriceTextView;
        private ImageView supplierImageImageView;
        private TextView supplierNameTextView;
        private TextView requestTimestampTextView;
        private TextView priceTextView;
        private ImageView productImageView;
        private TextView transactionStatusTextView;
        private ConstraintLayout transactionLayout;
        private TextView productTextView;

        public MyViewHolder(View view) {
            super(view);
            newImageView = view.findViewById(R.id.newImageView);
            transactionResponseLayout = view.findViewById(R.id.transactionResponseLayout);
            transactionRejectLayout = view.findViewById(R.id.transactionRejectLayout);
            supplierEmailLayout = view.findViewById(R.id.supplierEmailLayout);
            supplierPhoneTextView = view.findViewById(R.id.supplierPhoneTextView);
            supplierEmailTextView = view.findViewById(R.id.supplierEmailTextView);
            supplierContactLayout = view.findViewById(R.id.supplierContactLayout);
            supplierPhoneLayout = view.findViewById(R.id.supplierPhoneLayout);
            requestNumberTextView = view.findViewById(R.id.requestNumberTextView);
            requestPriceTextView = view.findViewById(R.id.requestPriceTextView);
            supplierImageImageView = view.findViewById(R.id.supplierImageImageView);
            supplierNameTextView = view.findViewById(R.id.supplierNameTextView);
            requestTimestampTextView = view.findViewById(R.id.requestTimestampTextView);
            priceTextView = view.findViewById(R.id.priceTextView);
            productImageView = view.findViewById(R.id.productImageView);
            transactionStatusTextView = view.findViewById(R.id.transactionStatusTextView);
            transactionLayout = view.findViewById(R.id.transactionLayout);
            productTextView = view.findViewById(R.id.productTextView);
        }
    }

    /**
     * Marks the given transaction as rejected on the server for the given user, then refreshes the
     * host screen's list with that same user id.
     */
    private void updateTransactionResponseReject(String transactionId, String userId) {
        // A new Retrofit client is built on every call, using the base URL held in
        // SplashScreenActivity.domain and Gson for conversion.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);

        apiService.updateTransactionResponseReject(transactionId, userId).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Retrofit calls onResponse for any HTTP reply, error status codes included, so
                // the reload below also runs when the server refuses the update.
                Log.e("TransactionResponse", "Success");
                // The reload runs only when the adapter is hosted by TransactionSupplierActivity;
                // under any other activity the list is left as it was.
                if (context instanceof TransactionSupplierActivity) {
                    ((TransactionSupplierActivity) context).getTransactionSupplierById(userId);
                }
            }
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // A network or conversion failure is only logged; String.valueOf turns a null
                // message into the text "null".
                Log.e("TransactionResponse", String.valueOf(t.getMessage()));
            }
        });
    }

}
