package com.ralvotia.maintenancecommunity.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a store category with its types. hilight is kept by the screen for the selected
 * category and is never sent by the server.
 */
public class Category {

    @SerializedName("category_name_th")
    @Expose
    private String categoryNameTh;
    @SerializedName("category_image")
    @Expose
    private String categoryImage;
    @SerializedName("types")
    @Expose
    private List<Type> types = null;
    private boolean hilight;

    public String getCategoryNameTh() {
        return categoryNameTh;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public List<Type> getTypes() {
        return types;
    }

    public boolean isHilight() {
        return hilight;
    }

    public void setHilight(boolean hilight) {
        this.hilight = hilight;
    }

}
