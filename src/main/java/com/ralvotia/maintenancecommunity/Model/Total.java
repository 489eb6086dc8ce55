/*
 * Carries one post both ways: Gson fills it from the server's JSON, and the Parcel constructor and
 * writeToParcel copy it across an Intent field by field. Those two must keep the same order (a
 * boolean byte, then seven strings, then the terms list), or each value read lands in the wrong
 * field.
 */
package com.ralvotia.maintenancecommunity.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one post. Parcelable so a post, or a list of them, can go into an Intent.
 * newsArticle is not sent by the server: HistoryActivity sets it to flag a post as new.
 */
public class Total implements Parcelable {

    /**
     * Not annotated, so Gson leaves it false on every parsed post; only the public constructor or
     * a parcel sets it.
     */
    private boolean newsArticle;
    @SerializedName("ID")
    @Expose
    private String iD;
    @SerializedName("post_author")
    @Expose
    private String postAuthor;
    @SerializedName("post_date")
    @Expose
    private String postDate;
    @SerializedName("post_content")
    @Expose
    private String postContent;
    @SerializedName("post_title")
    @Expose
    private String postTitle;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * The post's place in the list it came in, 1 for the first, as a string.
     */
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("terms")
    @Expose
    private List<Terms> terms = null;

    /**
     * Takes no number argument, so number stays null here, and a post built this way and then
     * parcelled carries a null number.
     */
    public Total(boolean newsArticle, String iD, String postAuthor, String postDate, String postContent,
                 String postTitle, String image, List<Terms> terms) {
        this.newsArticle = newsArticle;
        this.iD = iD;
        this.postAuthor = postAuthor;
        this.postDate = postDate;
        this.postContent = postContent;
        this.postTitle = postTitle;
        this.image = image;
        this.terms = terms;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Total(Parcel in) {
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        newsArticle = in.readByte() != 0;
        iD = in.readString();
        postAuthor = in.readString();
        postDate = in.readString();
        postContent = in.readString();
        postTitle = in.readString();
        image = in.readString();
        number = in.readString();
        // Rebuilds the list with Terms.CREATOR, so Terms must be Parcelable with a matching
        // creator; a null list written by writeTypedList reads back as null.
        terms = in.createTypedArrayList(Terms.CREATOR);
    }

    public static final Creator<Total> CREATOR = new Creator<Total>() {
        @Override
        public Total createFromParcel(Parcel in) {
            return new Total(in);
        }

        @Override
        public Total[] newArray(int size) {
            return new Total[size];
        }
    };

    public boolean isNewsArticle() {
        return newsArticle;
    }

    public String getID() {
        return iD;
    }

    public String getPostAuthor() {
        return postAuthor;
    }

    public String getPostDate() {
        return postDate;
    }

    public String getPostContent() {
        return postContent;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public String getImage() {
        return image;
    }

    public String getNumber() {
        return number;
    }

    public List<Terms> getTerms() {
        return terms;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (newsArticle ? 1 : 0));
        dest.writeString(iD);
        dest.writeString(postAuthor);
        dest.writeString(postDate);
        dest.writeString(postContent);
        dest.writeString(postTitle);
        dest.writeString(image);
        dest.writeString(number);
        // Written last, after number, to match the read order in Total(Parcel).
        dest.writeTypedList(terms);
    }
}
