/*
 * Binds a list of products into rows that show a name, a formatted price and a rounded image, and
 * opens ProductActivity with the product's fields when a row is tapped. onCreateViewHolder
 * inflates recyclerview_product, MyViewHolder looks up its views once, and onBindViewHolder fills
 * those cached views from the item at that position and attaches the tap listener. The list and
 * Activity passed to the constructor are kept for the adapter's lifetime, and getItemCount reads
 * the list's size on every call, so the rows follow that list.
 */
package com.ralvotia.maintenancecommunity.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.ralvotia.maintenancecommunity.Model.Product;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Store.ProductActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyViewHolder> {

    /**
     * Holds the caller's own list reference, not a copy, so later changes to it appear once the
     * caller notifies the adapter.
     */
    private ArrayList<Product> databasesList;
    /**
     * Kept as an Activity, not a plain Context, because the scene transition started in the tap
     * listener needs an Activity.
     */
    private Activity context;

    //This is a constructor for this adapter.
    public ProductAdapter(Activity context, ArrayList<Product> databasesList){
        super();
        this.databasesList = databasesList;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        //Variables type for a view.
        private TextView productTextView;
        private TextView priceTextView;
        private ImageView productImageView;
        private ConstraintLayout productLayout;

        //This is a constructor for view holder.
        public MyViewHolder(View view) {
            super(view);
            // Each id is looked up once per holder, so later binds only set text and images on
            // views already found.
            priceTextView = view.findViewById(R.id.priceTextView);
            productImageView = view.findViewById(R.id.productImageView);
            productLayout = view.findViewById(R.id.productLayout);
            productTextView = view.findViewById(R.id.productTextView);
        }
    }

    //This method should inflate the layout of your item.
    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_product, parent, false);
        return new MyViewHolder(convertView);
    }
    //This method bind a view with data.
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Picasso is only asked for a non-empty image path, since it rejects an empty one. Rows
        // without an image clear the picture a recycled row showed.
        final Product database = databasesList.get(position);

        //Create a rounded transformation.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(2)
                .oval(false)
                .build();

        //Check if there is "product image"
        if (database.getProductImage()==null||database.getProductImage().isEmpty()){
            // Cancels any load still pending for this reused view, so a picture requested for an
            // earlier row cannot appear after the view was cleared.
            Picasso.get().cancelRequest(holder.productImageView);
            holder.productImageView.setImageDrawable(null);
        }
        else Picasso.get().load(database.getProductImage()).transform(transformation).into(holder.productImageView);

        //Format the price
        if (database.getProductPrice()==null){
            // A missing price gets a fixed placeholder text instead of a number.
            holder.priceTextView.setText("฿ไม่ระบุ");
        }
        else{
            // The pattern groups digits in threes, so a price string "1234567" becomes "1,234,567"
            // and "950" stays "950".
            DecimalFormat myFormatter = new DecimalFormat("#,###,###");
            // The price is stored as text and must parse as an int; text that is not a whole
            // number makes parseInt throw a NumberFormatException while the row binds.
            String productPriceInString = myFormatter.format(Integer.parseInt(database.getProductPrice()));
            holder.priceTextView.setText("฿"+productPriceInString);
        }
        holder.productTextView.setText(database.getProductName());
        holder.productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each extra key here is the name under which the product screen must read the
                // matching field.
                Intent intent = new Intent(context, ProductActivity.class);
                intent.putExtra("productImage", database.getProductImage());
                intent.putExtra("productName", database.getProductName());
                intent.putExtra("productPrice", database.getProductPrice());
                intent.putExtra("productStock", database.getProductStock());
                intent.putExtra("supplierId", database.getSupplierId());
                intent.putExtra("categoryTypeId", database.getCategoryTypeId());
                intent.putExtra("productDescription", database.getProductDescription());
                intent.putExtra("productId", database.getProductId());
                // The rounded image is the shared element, so the started screen animates from it
                // when one of its views carries the same "profile" transition name.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, holder.productImageView, "profile");
                context.startActivity(intent, options.toBundle());
            }
        });
    }
    @Override
    public int getItemCount() {
        // Read on every call, so the count matches the list as it stands now.
        return databasesList.size();
    }
}
