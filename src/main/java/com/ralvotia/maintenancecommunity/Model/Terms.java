/*
 * Model for a term id and name that Gson fills from JSON and Android can pass between components
 * as a Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.ralvotia.maintenancecommunity.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Terms implements Parcelable {

    @SerializedName("term_id")
    @Expose
    private String termId;
    @SerializedName("term_name")
    @Expose
    private String termName;

    /**
     * Reads the id first and then the name, matching the write order in writeToParcel. Swapping
     * either side would mix up the two values.
     */
    protected Terms(Parcel in) {
        termId = in.readString();
        termName = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild Terms objects from a Parcel, and Parcelable
     * classes require it under this name.
     */
    public static final Creator<Terms> CREATOR = new Creator<Terms>() {
        @Override
        public Terms createFromParcel(Parcel in) {
            return new Terms(in);
        }

        @Override
        public Terms[] newArray(int size) {
            return new Terms[size];
        }
    };

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getTermName() {
        return termName;
    }

    public void setTermName(String termName) {
        this.termName = termName;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(termId);
        dest.writeString(termName);
    }
}
