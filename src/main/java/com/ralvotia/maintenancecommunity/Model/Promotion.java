package com.ralvotia.maintenancecommunity.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a promotion slide, with the id and name of the supplier it opens.
 */
public class Promotion {

    @SerializedName("promotion_id")
    @Expose
    private String promotionId;
    @SerializedName("promotion_image")
    @Expose
    private String promotionImage;
    @SerializedName("supplier_id")
    @Expose
    private String supplierId;
    @SerializedName("supplier_name")
    @Expose
    private String supplierName;

    public String getPromotionId() {
        return promotionId;
    }

    public String getPromotionImage() {
        return promotionImage;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

}
