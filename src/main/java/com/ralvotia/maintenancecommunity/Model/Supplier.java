/*
 * Holds one supplier as Gson fills it from the server's JSON by the keys in @SerializedName. There
 * is no constructor or setter, so only deserialization sets the fields, and the getters return
 * them as sent.
 */
package com.ralvotia.maintenancecommunity.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a supplier. supplierProductCount is the string count the server sends.
 */
public class Supplier {

    @SerializedName("supplier_id")
    @Expose
    private String supplierId;
    @SerializedName("supplier_name")
    @Expose
    private String supplierName;
    @SerializedName("supplier_email")
    @Expose
    private String supplierEmail;
    @SerializedName("supplier_phone")
    @Expose
    private String supplierPhone;
    @SerializedName("supplier_image")
    @Expose
    private String supplierImage;
    @SerializedName("supplier_description")
    @Expose
    private String supplierDescription;
    /**
     * Text, not a number: a caller that compares or sums counts must parse it and decide what an
     * absent (null) or non-numeric value means.
     */
    @SerializedName("supplier_product_count")
    @Expose
    private String supplierProductCount;

    public String getSupplierId() {
        return supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getSupplierEmail() {
        return supplierEmail;
    }

    public String getSupplierPhone() {
        return supplierPhone;
    }

    public String getSupplierImage() {
        return supplierImage;
    }

    public String getSupplierDescription() {
        return supplierDescription;
    }

    public String getSupplierProductCount() {
        return supplierProductCount;
    }

}
