/*
 * Lists category types by name, and tapping a row opens AllProductActivity for that type. Rows are
 * inflated once and cached in MyViewHolder, then refilled in onBindViewHolder for each position
 * RecyclerView shows.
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
import android.widget.TextView;

import com.ralvotia.maintenancecommunity.Model.Type;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Store.AllProductActivity;

import java.util.List;

public class CategoryTypeAdapter extends RecyclerView.Adapter<CategoryTypeAdapter.MyViewHolder> {

    private List<Type> databasesList;
    private Activity context;

    /**
     * The context must be an Activity because row clicks start activities from it.
     */
    public CategoryTypeAdapter(Activity context, List<Type> myDataSet) {
        this.databasesList = myDataSet;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_type, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // Final so that the click listener below captures the entry of this bind, not whatever the
        // holder shows later.
        final Type database = databasesList.get(position);
        holder.typeTextView.setText(database.getCategoryTypeNameTh());

        // A new listener is set on every bind and replaces the one from the row's previous entry,
        // so a recycled row opens the type it now shows.
        holder.typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AllProductActivity.class);
                intent.putExtra("categoryTypeId",database.getCategoryTypeId());
                // The extra is keyed categoryNameTh but carries the type's name, which is the text
                // the row displays.
                intent.putExtra("categoryNameTh",database.getCategoryTypeNameTh());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return databasesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView typeTextView;
        private ConstraintLayout typeLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            typeTextView = itemView.findViewById(R.id.typeTextView);
            typeLayout = itemView.findViewById(R.id.typeLayout);
        }
    }
}
