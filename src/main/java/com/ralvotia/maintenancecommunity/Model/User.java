/*
 * Holds one user profile as Gson builds it from the server's JSON. Only deserialization sets the
 * fields and the getters return them unchanged, so a caller must handle null for any key the reply
 * left out.
 */
package com.ralvotia.maintenancecommunity.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a user profile. Every field is the string the server sent, null when absent.
 */
public class User {

    @SerializedName("user_id")
    @Expose
    private String userId;
    /**
     * user_id and user_uid are two separate keys, each mapped to its own field; neither is derived
     * from the other here.
     */
    @SerializedName("user_uid")
    @Expose
    private String userUid;
    @SerializedName("user_email")
    @Expose
    private String userEmail;
    @SerializedName("user_display_name")
    @Expose
    private String userDisplayName;
    @SerializedName("user_phone")
    @Expose
    private String userPhone;
    @SerializedName("user_image")
    @Expose
    private String userImage;
    @SerializedName("user_address")
    @Expose
    private String userAddress;
    @SerializedName("user_company_name")
    @Expose
    private String userCompanyName;
    /**
     * A status string as sent; this model gives its values no meaning.
     */
    @SerializedName("user_status")
    @Expose
    private String userStatus;

    public String getUserId() {
        return userId;
    }

    public String getUserUid() {
        return userUid;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public String getUserCompanyName() {
        return userCompanyName;
    }

    public String getUserStatus() {
        return userStatus;
    }

}
