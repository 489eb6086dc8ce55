/*
 * Shows supplier logos as rounded images, and tapping one opens SupplierActivity with that
 * supplier's id and name. RecyclerView inflates rows through onCreateViewHolder and caches the
 * image and its container in MyViewHolder. onBindViewHolder then loads the logo and sets the click
 * target for each position. Unlike the home variant, every supplier in the list gets a row.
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

public class LogoAdapter extends RecyclerView.Adapter<LogoAdapter.MyViewHolder> {

    /**
     * The caller's list, held by reference; its size is the row count.
     */
    private ArrayList<Supplier> databasesList;
    private Activity context;

    public LogoAdapter(Activity context, ArrayList<Supplier> myDataSet) {
        this.databasesList = myDataSet;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_logo, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final Supplier database = databasesList.get(position);
        // getSupplierImage() must not be null. An empty string cancels any Picasso load still
        // aimed at this view and clears it, so a recycled row shows no stale logo.
        if (!database.getSupplierImage().equals("")) {
            // Corners of 2 dp with oval off round the rectangle slightly.
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(2)
                    .oval(false)
                    .build();
            Picasso.get().load(database.getSupplierImage()).transform(transformation).into(holder.logoImageView);
        } else {
            Picasso.get().cancelRequest(holder.logoImageView);
            holder.logoImageView.setImageDrawable(null);
        }
        // Each bind replaces the listener, so the row opens whichever supplier it currently shows,
        // using the final entry captured above.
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

    @Override
    public int getItemCount() {
        return databasesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView logoImageView;
        private ConstraintLayout logoLayout;


        public MyViewHolder(View itemView) {
            super(itemView);
            logoImageView = itemView.findViewById(R.id.logoImageView);
            logoLayout = itemView.findViewById(R.id.logoLayout);


        }
    }
}
