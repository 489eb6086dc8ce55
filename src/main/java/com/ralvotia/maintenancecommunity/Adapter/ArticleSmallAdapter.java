/*
 * Binds articles to small cards that show title, date and a 2dp-rounded image, with no tag chips.
 * At most the first four items of the list are shown. Tapping a card opens ArticleActivity with
 * the article and its image URL, animating the image into the new screen.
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
import com.ralvotia.maintenancecommunity.Home.ArticleActivity;
import com.ralvotia.maintenancecommunity.Model.Total;
import com.ralvotia.maintenancecommunity.R;

import java.util.ArrayList;

public class ArticleSmallAdapter extends RecyclerView.Adapter<ArticleSmallAdapter.MyViewHolder> {

    private ArrayList<Total> databasesList;
    private Activity context;

    public ArticleSmallAdapter(Activity context, ArrayList<Total> databasesList){
        this.databasesList = databasesList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Small card layout, inflated against the parent for its layout params but not attached to
        // it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_article_small, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final Total database = databasesList.get(position);

        holder.titleTextView.setText(database.getPostTitle());
        holder.dateTextView.setText(database.getPostDate());

        // An empty image string skips loading. Otherwise Picasso fetches, rounds and sets the
        // image asynchronously.
        if (!database.getImage().equals("")) {
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(2)
                    .oval(false)
                    .build();

            Picasso.get()
                    .load(database.getImage())
                    .transform(transformation)
                    .into(holder.articleImageView);
        } else {
            // Clearing both the request and the drawable keeps a recycled view from showing an
            // earlier item's picture.
            Picasso.get().cancelRequest(holder.articleImageView);
            holder.articleImageView.setImageDrawable(null);
        }

        // Set on each bind so the listener holds this position's article and holder.
        holder.articleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArticleActivity.class);
                intent.putExtra("articleArrayList",database);
                intent.putExtra("image", database.getImage());

                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(context, holder.articleImageView,
                        "profile");
                context.startActivity(intent, activityOptions.toBundle());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Show at most four articles
        if (databasesList.size() > 4) {
            // With ten articles this returns 4, so only positions 0 to 3 are ever bound. With
            // three articles it returns 3.
            return 4;
        } else {
            return databasesList.size();
        }
    }

    /**
     * There is no tag group on this card, so only four views are cached per holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView, dateTextView;
        private ImageView articleImageView;
        private ConstraintLayout articleLayout;
        public MyViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.titleTextView);
            dateTextView = view.findViewById(R.id.dateTextView);
            articleImageView = view.findViewById(R.id.articleImageView);
            articleLayout = view.findViewById(R.id.articleLayout);
        }
    }
}
