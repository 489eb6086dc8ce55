/*
 * Shows a capped strip of rounded supplier logos for the home screen, and tapping a logo opens
 * SupplierActivity for that supplier. Rows are bound the same way as in the full logo list, but
 * the item count is capped, so RecyclerView binds only the leading positions of the list.
 */
package com.ralvotia.maintenancecommunity.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.ralvotia.maintenancecommunity.Model.Supplier;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Store.SupplierActivity;

import java.util.ArrayList;

public class LogoHomeAdapter extends RecyclerView.Adapter<LogoHomeAdapter.MyViewHolder> {

    /**
     * Held by reference. Entries past the cap stay in the list but never get a row.
     */
    private ArrayList<Supplier> databasesList;
    private Activity context;

    public LogoHomeAdapter(Activity context, ArrayList<Supplier> myDataSet) {
        this.databasesList = myDataSet;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses its own home layout, and attachToRoot false leaves the attaching to RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_logo_home, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final Supplier database = databasesList.get(position);
        // getSupplierImage() must not be null. An empty string starts no Picasso load and clears
        // the logo a recycled view showed.
        if (!database.getSupplierImage().equals("")) {
            // Corners are rounded by 2 dp, and oval stays off so the logo keeps its rectangular
            // shape.
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(2)
                    .oval(false)
                    .build();
            Picasso.get().load(database.getSupplierImage()).transform(transformation).into(holder.logoImageView);
        } else {
            Picasso.get().cancelRequest(holder.logoImageView);
            holder.logoImageView.setImageDrawable(null);
        }
        // Set on every bind so that a recycled row opens the supplier it now shows, using the
        // final entry captured above.
        holder.logoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,SupplierActivity.class);
                intent.putExtra("supplierId",database.getSupplierId());
                intent.putExtra("supplierName",database.getSupplierName());
                context.startActivity(intent);
            }
        });
    }

    /**
     * With 3 suppliers this returns 3; with 8 it returns 5, so positions 5 to 7 are never bound.
     */
    @Override
    public int getItemCount() {
        // at most 5 logos on the home screen
        return Math.min(5, databasesList.size());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView logoImageView;
        private ConstraintLayout logoLayout;


        /**
         * Looks up the logo and its clickable container once, so later binds skip findViewById.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            logoImageView = itemView.findViewById(R.id.logoImageView);
            logoLayout = itemView.findViewById(R.id.logoLayout);

        }
    }
}
