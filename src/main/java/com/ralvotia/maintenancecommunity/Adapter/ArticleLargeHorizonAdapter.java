/*
 * Binds articles to large cards in the horizontal layout, the same way as the other large adapter
 * except that the image slot is never hidden. A non-empty image URL is loaded with 1dp rounded
 * corners, and an empty one clears the picture. Tag chips open ArticleListActivity with the tapped
 * name and its term id. A card tap opens ArticleActivity with the article, its image URL and a
 * shared-element transition on the image.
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
import com.ralvotia.maintenancecommunity.Home.ArticleListActivity;
import com.ralvotia.maintenancecommunity.Model.Terms;
import com.ralvotia.maintenancecommunity.Model.Total;
import com.ralvotia.maintenancecommunity.R;

import java.util.ArrayList;

import me.gujun.android.taggroup.TagGroup;

public class ArticleLargeHorizonAdapter extends RecyclerView.Adapter<ArticleLargeHorizonAdapter.MyViewHolder> {

    private ArrayList<Total> databasesList;
    private Activity context;

    public ArticleLargeHorizonAdapter(Activity context, ArrayList<Total> databasesList) {
        this.databasesList = databasesList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the horizontal card layout. The parent supplies layout params while
        // RecyclerView does the attaching.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_article_large_horizon, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final Total database = databasesList.get(position);

        holder.titleTextView.setText(database.getPostTitle());
        // One chip per term, in list order. No terms means an empty chip row.
        String[] tagList = new String[database.getTerms().size()];
        for (int i = 0; database.getTerms().size() > i; i++) {
            tagList[i] = database.getTerms().get(i).getTermName();
        }
        holder.tagGroup.setTags(tagList);
        // Re-registered on each bind so a recycled holder acts on the current article.
        holder.tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                Intent intent = new Intent(context, ArticleListActivity.class);
                intent.putExtra("tag_name", tag);

                // An empty id is sent when no term name equals the tag. With duplicate names, the
                // last matching term's id is used.
                String tagId = "";
                for (Terms terms : database.getTerms()) {
                    if (terms.getTermName().equals(tag)) {
                        tagId = terms.getTermId();
                    }
                }
                intent.putExtra("term_id", tagId);
                context.startActivity(intent);
            }
        });

        holder.dateTextView.setText(database.getPostDate());

        // There is no number check here, so every card keeps its image area. An image of "" clears
        // the picture instead of loading one.
        if (!database.getImage().equals("")) {
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(1)
                    .oval(false)
                    .build();

            Picasso.get()
                    .load(database.getImage())
                    .transform(transformation)
                    .into(holder.articleImageView);
        } else {
            // Cancels any request still running for this recycled view, then empties it so the
            // previous item's picture does not stay.
            Picasso.get().cancelRequest(holder.articleImageView);
            holder.articleImageView.setImageDrawable(null);
        }

        holder.articleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ArticleActivity.class);
                // The whole article travels as an extra, and the image URL is also sent separately
                // under "image".
                intent.putExtra("articleArrayList", database);
                intent.putExtra("image", database.getImage());

                // The transition name "profile" links this card's image with the matching view in
                // ArticleActivity.
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(context, holder.articleImageView,
                        "profile");
                context.startActivity(intent, activityOptions.toBundle());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Every item in the list is shown, with no cap.
        return databasesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView, dateTextView;
        private ImageView articleImageView;
        private ConstraintLayout articleLayout;
        private TagGroup tagGroup;

        public MyViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.titleTextView);
            dateTextView = view.findViewById(R.id.dateTextView);
            articleImageView = view.findViewById(R.id.articleImageView);
            articleLayout = view.findViewById(R.id.articleLayout);
            tagGroup = view.findViewById(R.id.tagGroup);
        }
    }
}
