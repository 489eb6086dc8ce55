/*
 * Shows price-request transactions as rows that combine a product, its supplier, the requested
 * amount and price, and the supplier's reply according to the transaction status. onBindViewHolder
 * formats numbers with one DecimalFormat, picks status text, background and timestamps from the
 * status, and loads the supplier and product images through Picasso. Tapping a row shows or hides
 * its supplier contact area, where the email row opens a mail chooser and the phone row places a
 * call once CALL_PHONE is granted. Every bound Transaction must have a product and a supplier,
 * since both are read without null checks.
 */
package com.ralvotia.maintenancecommunity.Adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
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

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.MyViewHolder> {

    /**
     * Holds the caller's list reference as given; rows reflect its contents after the caller
     * notifies the adapter.
     */
    private ArrayList<Transaction> databasesList;
    /**
     * An Activity is required because Dexter.withActivity takes one for the permission request.
     */
    private Activity context;

    public TransactionAdapter(Activity context, ArrayList<Transaction> databasesList){
        super();
        this.databasesList = databasesList;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout supplierEmailLayout;
        private ConstraintLayout supplierPhoneLayout;
        private ConstraintLayout transactionLayout;
        /**
         * Marker made visible only when the notification status is "new" and the status is not
         * "waiting"; otherwise it is INVISIBLE, which keeps its space in the layout.
         */
        private ImageView newImageView;
        private ImageView productImageView;
        private ImageView supplierImageImageView;
        /**
         * Holds the email and phone rows; the row tap toggles it between VISIBLE and GONE, so when
         * hidden it takes no space.
         */
        private LinearLayout supplierContactLayout;
        private TextView supplierPhoneTextView;
        private TextView supplierEmailTextView;
        private TextView transactionStatusTextView;
        private TextView priceTextView;
        private TextView productTextView;
        private TextView requestTimestampTextView;
        private TextView requestNumberTextView;
        private TextView supplierNameTextView;
        private TextView requestPriceTextView;

        public MyViewHolder(View view) {
            super(view);
            newImageView = view.findViewById(R.id.newImageView);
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

    //This method should inflate the layout of your item.
    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView attaches the row itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_transaction, parent, false);
        return new MyViewHolder(convertView);
    }
    //This method bind a view with data.
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Both getProduct() and getSupplier() are dereferenced below, so neither may return null
        // for any item.
        final Transaction database = databasesList.get(position);

        //Create a rounded transformation.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(2)
                .oval(false)
                .build();

        //Format the number.
        DecimalFormat myFormatter = new DecimalFormat("#,###,###");
        // Each is filled in the branches below, with a fixed placeholder text where the source
        // field is null.
        String productPriceInString;
        String productRequestNumberInString;
        String productRequestPriceInString;

        //Format the price.
        if (database.getProduct().getProductPrice()==null)productPriceInString = "฿ไม่ระบุ";
        else{
            // The product price is text that must parse as an int, e.g. "1500000" becomes
            // "1,500,000"; other text makes parseInt throw.
            productPriceInString = myFormatter.format(Integer.parseInt(database.getProduct().getProductPrice()));
        }
        // Names are set as given; a null name gives an empty TextView.
        holder.supplierNameTextView.setText(database.getSupplier().getSupplierName());
        holder.productTextView.setText(database.getProduct().getProductName());

        //Format the request number.
        if (database.getTransactionRequestNumber()==null)productRequestNumberInString = "จำนวนที่ขอ : ไม่ระบุ";
        else{productRequestNumberInString = "จำนวนที่ขอ : "+myFormatter.format(Integer.parseInt(database.getTransactionRequestNumber()));}
        // The formatted count follows a fixed label, so a request number "12000" appears as the
        // label followed by "12,000".
        holder.requestNumberTextView.setText(productRequestNumberInString);

        //Format the request price.
        if (database.getTransactionRequestPrice()==null)productRequestPriceInString = "ราคาที่ขอ : ไม่ระบุ";
        else{productRequestPriceInString = "ราคาที่ขอ : "+myFormatter.format(Integer.parseInt(database.getTransactionRequestPrice()));}
        // Same rule as the request number: the label is kept and only the number part is
        // formatted, or replaced by a placeholder when null.
        holder.requestPriceTextView.setText(productRequestPriceInString);

        //Format the price.
        if (database.getProduct().getProductPrice()==null)holder.priceTextView.setText("฿ไม่ระบุ");
        else{
            // Prefixes the baht sign to the number formatted above.
            holder.priceTextView.setText("฿"+productPriceInString);
        }
        // The greedy first group leaves exactly seven trailing digits, so "0212345678" becomes
        // "(021)-234-5678"; a phone with fewer than eight digits does not match and is shown
        // unchanged.
        holder.supplierPhoneTextView.setText(database.getSupplier().getSupplierPhone().replaceFirst("(\\d+)(\\d{3})(\\d{4})", "($1)-$2-$3"));
        holder.supplierEmailTextView.setText(database.getSupplier().getSupplierEmail());

        //Check if transaction status is waiting.
        if (database.getTransactionStatus().equals("waiting")){
            // A waiting request has no reply yet, so only the request time is shown and the darker
            // background sets it apart.
            holder.transactionStatusTextView.setText("  รอการตอบรับ  ");
            holder.transactionLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundDark));
            holder.requestTimestampTextView.setText("วันที่ขอราคา : "+database.getTransactionRequestTimestamp());
        }
        else if (database.getTransactionStatus().equals("accept")){
            // An accepted request must carry a response price that parses as an int, shown
            // grouped, together with both the request and response times.
            holder.transactionStatusTextView.setText("  ราคาตอบกลับ : ฿"+myFormatter.format(Integer.parseInt(database.getTransactionResponsePrice()))+"  ");
            holder.transactionLayout.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            holder.requestTimestampTextView.setText("ขอ/เสนอราคา : "+database.getTransactionRequestTimestamp()+"\n"+"ตอบกลับ : "+database.getTransactionResponseTimestamp());
        }
        else if (database.getTransactionStatus().equals("reject")){
            // A rejected request shows both times without a price; any status other than these
            // three leaves the status text, background and timestamp as the previous bind of this
            // reused holder set them.
            holder.transactionStatusTextView.setText("  ปฏิเสธ  ");
            holder.transactionLayout.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            holder.requestTimestampTextView.setText("ขอ/เสนอราคา : "+database.getTransactionRequestTimestamp()+"\n"+"ตอบกลับ : "+database.getTransactionResponseTimestamp());
        }

        //Check if notification status is new.
        if (database.getTransactionNotificationStatus().equals("new") && !database.getTransactionStatus().equals("waiting"))holder.newImageView.setVisibility(View.VISIBLE);
        else holder.newImageView.setVisibility(View.INVISIBLE);

        //Check if there is a supplier's image
        if (database.getSupplier().getSupplierImage()==null||database.getSupplier().getSupplierImage().isEmpty()){
            // Cancels a load still pending for this reused view, so an earlier row's supplier
            // image cannot appear after the clear.
            Picasso.get().cancelRequest(holder.supplierImageImageView);
            holder.supplierImageImageView.setImageDrawable(null);
        }
        else Picasso.get().load(database.getSupplier().getSupplierImage()).transform(transformation).into(holder.supplierImageImageView);

        //Check if there is a products's image
        if (database.getProduct().getProductImage()==null||database.getProduct().getProductImage().isEmpty()){
            // Same cancel-then-clear step for the product image, for the same reason.
            Picasso.get().cancelRequest(holder.productImageView);
            holder.productImageView.setImageDrawable(null);
        }
        else Picasso.get().load(database.getProduct().getProductImage()).transform(transformation).into(holder.productImageView);

        //This will be run when an item is clicked.
        holder.transactionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the current visibility, so each tap flips the contact area open or
                // closed.
                if (holder.supplierContactLayout.getVisibility()==View.VISIBLE)holder.supplierContactLayout.setVisibility(View.GONE);
                else holder.supplierContactLayout.setVisibility(View.VISIBLE);
            }
        });

        //This will be run when the e-mail layout is clicked.
        holder.supplierEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mailto URI carries the supplier's email as the recipient, and the subject is
                // the product name.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", database.getSupplier().getSupplierEmail(), null));
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, database.getProduct().getProductName());
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                // The chooser asks which mail app to use on every tap instead of using a saved
                // default.
                context.startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });

        //This will be run when the phone layout is clicked.
        holder.supplierPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once instead of opening the dialer, which is why the
                // CALL_PHONE permission is checked first.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + database.getSupplier().getSupplierPhone()));
                // Without the permission, the request is made and the method returns;
                // onPermissionGranted does nothing, so after granting the user taps again to call.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("PHONEREQUEST", "TEST");
                    Dexter.withActivity(context).withPermission(Manifest.permission.CALL_PHONE).withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Continues straight to the system permission prompt without showing
                            // any explanation first.
                            token.continuePermissionRequest();
                        }
                    }).check();
                    // Returning here keeps the call intent from starting without the permission,
                    // which would throw a SecurityException.
                    return;
                }
                context.startActivity(intent);
            }
        });
    }
    @Override
    public int getItemCount() {
        // Read from the list on every call, so the count stays in step with the caller's changes.
        return databasesList.size();
    }
}
