/*
 * Gson model for a category type, with its id, names in two languages and the id of the category
 * that owns it. The values are strings copied from JSON.
 */
package com.ralvotia.maintenancecommunity.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Type {

    @SerializedName("category_type_id")
    @Expose
    private String categoryTypeId;
    /**
     * The Thai and English names are separate fields, so display code picks one by language.
     * Either can be null if the server omits it.
     */
    @SerializedName("category_type_name_th")
    @Expose
    private String categoryTypeNameTh;
    @SerializedName("category_type_name_en")
    @Expose
    private String categoryTypeNameEn;
    /**
     * This links the type to its parent category by id string. It is compared as text, not as a
     * number.
     */
    @SerializedName("category_id")
    @Expose
    private String categoryId;

    public String getCategoryTypeId() {
        return categoryTypeId;
    }

    public void setCategoryTypeId(String categoryTypeId) {
        this.categoryTypeId = categoryTypeId;
    }

    public String getCategoryTypeNameTh() {
        return categoryTypeNameTh;
    }

    public void setCategoryTypeNameTh(String categoryTypeNameTh) {
        this.categoryTypeNameTh = categoryTypeNameTh;
    }

    public String getCategoryTypeNameEn() {
        return categoryTypeNameEn;
    }

    public void setCategoryTypeNameEn(String categoryTypeNameEn) {
        this.categoryTypeNameEn = categoryTypeNameEn;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

}
