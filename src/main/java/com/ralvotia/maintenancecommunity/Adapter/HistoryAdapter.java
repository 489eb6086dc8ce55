/*
 * Shows article history rows with a title, a date, tag chips and an optional rounded thumbnail,
 * and gives a red border to rows whose entry is a news article. Each bind copies the entry's term
 * names into the TagGroup and hooks two click paths: a tag opens ArticleListActivity for that
 * term, and the row opens ArticleActivity with the whole entry and a shared-element transition on
 * the thumbnail. Every bind sets the image, tags, border and listeners, so a recycled row does not
 * carry over the previous entry's state.
 */
package com.ralvotia.maintenancecommunity.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    private ArrayList<Total> databasesList;
    /**
     * Held as an Activity because ActivityOptionsCompat.makeSceneTransitionAnimation needs one.
     */
    private Activity context;

    public HistoryAdapter(Activity context, ArrayList<Total> myDataSet) {
        this.databasesList = myDataSet;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_article_history, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final Total database = databasesList.get(position);
        holder.titleTextView.setText(database.getPostTitle());

        // Builds the chip labels in term order. An entry with no terms gives an empty array and so
        // an empty TagGroup.
        String tags[] = new String[database.getTerms().size()];
        for (int i = 0; i < database.getTerms().size(); i++) {
            tags[i] = database.getTerms().get(i).getTermName();
        }
        holder.tagGroup.setTags(tags);

        holder.tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {

                Intent intent = new Intent(context, ArticleListActivity.class);
                intent.putExtra("tag_name", tag);
                // Maps the clicked label back to a term id by name. When names are duplicated, the
                // last matching term wins, and a label with no match sends the empty id.
                String termId = "";
                for (Terms terms : database.getTerms()) {
                    if (terms.getTermName().equals(tag)) {
                        termId = terms.getTermId();
                    }
                }
                intent.putExtra("term_id", termId);
                context.startActivity(intent);
            }
        });
        holder.dateTextView.setText(database.getPostDate());

        // getImage() must not be null. An empty string cancels any pending Picasso load into this
        // view and clears it, so a recycled row does not show an earlier thumbnail.
        if (!database.getImage().equals("")) {
            // A 1 dp corner radius with oval off gives a slightly rounded rectangle.
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(1)
                    .oval(false)
                    .build();
            Picasso.get().load(database.getImage()).transform(transformation).into(holder.articleImageView);
        } else {
            Picasso.get().cancelRequest(holder.articleImageView);
            holder.articleImageView.setImageDrawable(null);
        }

        holder.articleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ArticleActivity.class);
                // The whole entry travels as an extra, and its image URL goes again under a
                // separate key.
                intent.putExtra("articleArrayList", database);
                intent.putExtra("image", database.getImage());
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(context, holder.articleImageView, "profile");
                context.startActivity(intent, options.toBundle());
            }
        });
        // Both branches set a border drawable, so a recycled row switches correctly between the
        // red border and the plain one.
        if (database.isNewsArticle()) {
            Log.e("yes", "yes");
            holder.constraintLayout16.setBackground(context.getResources().getDrawable(R.drawable.border_history_red));
        } else {
            Log.e("nope", "nope");
            holder.constraintLayout16.setBackground(context.getResources().getDrawable(R.drawable.border_history));
        }
    }

    @Override
    public int getItemCount() {
        return databasesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout constraintLayout16;
        private ImageView articleImageView;
        private ConstraintLayout articleLayout;
        private TextView titleTextView;
        private TagGroup tagGroup;
        private TextView dateTextView;

        public MyViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            constraintLayout16 = itemView.findViewById(R.id.constraintLayout16);
            articleImageView = itemView.findViewById(R.id.articleImageView);
            articleLayout = itemView.findViewById(R.id.articleLayout);
            tagGroup = itemView.findViewById(R.id.tagGroup);

        }
    }
}
