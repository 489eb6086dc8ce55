/*
 * Shows a list of categories as rows, each with a name and a remote image, and switches each row's
 * background, text color and icon tint between two color sets by the entry's highlight flag.
 * RecyclerView calls onCreateViewHolder to inflate a row and cache its three views in
 * MyViewHolder, then calls onBindViewHolder to fill a cached row from the list entry at a
 * position. The adapter stores the caller's list by reference, so changes to that list show only
 * after the caller notifies the adapter.
 */
package com.ralvotia.maintenancecommunity.Adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvotia.maintenancecommunity.Model.Category;
import com.ralvotia.maintenancecommunity.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    private ArrayList<Category> databasesList;
    private Activity context;

    public CategoryAdapter(Activity context, ArrayList<Category> myDataSet) {
        this.databasesList = myDataSet;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so the row takes the parent's layout params while
        // RecyclerView does the attaching itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_category, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        Category database = databasesList.get(position);
        holder.categoryTextView.setText(database.getCategoryNameTh());
        Picasso.get().load(database.getCategoryImage()).into(holder.categoryImageView);

        // Both branches set all three colors, so a recycled row that was highlighted before loses
        // its highlight when it is bound to a plain entry.
        if (database.isHilight()) {
            holder.categoryLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBackground));
            holder.categoryTextView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            // setColorFilter tints the loaded image with the same color as the text.
            holder.categoryImageView.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.categoryLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundDark));
            holder.categoryTextView.setTextColor(context.getResources().getColor(R.color.colorBlackImage));
            holder.categoryImageView.setColorFilter(context.getResources().getColor(R.color.colorBlackImage));
        }
    }

    @Override
    public int getItemCount() {
        return databasesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView categoryTextView;
        private ImageView categoryImageView;
        private ConstraintLayout categoryLayout;


        public MyViewHolder(View itemView) {
            super(itemView);
            categoryTextView = itemView.findViewById(R.id.categoryTextView);
            categoryImageView = itemView.findViewById(R.id.categoryImageView);
            categoryLayout = itemView.findViewById(R.id.categoryLayout);

        }
    }
}
