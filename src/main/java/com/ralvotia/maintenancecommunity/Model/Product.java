/*
 * Holds one product as Gson builds it from the server's JSON: each @SerializedName key fills the
 * field below it, and the getters hand the values back unchanged, so nothing here parses, checks
 * or converts them.
 */
package com.ralvotia.maintenancecommunity.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a product. Price and stock stay the strings the server sent; a missing price is
 * null.
 */
public class Product {

    @SerializedName("product_id")
    @Expose
    private String productId;
    @SerializedName("product_name")
    @Expose
    private String productName;
    @SerializedName("product_image")
    @Expose
    private String productImage;
    /**
     * Kept as text, so a caller that does arithmetic on the price must parse it and handle null
     * when the key was absent.
     */
    @SerializedName("product_price")
    @Expose
    private String productPrice;
    @SerializedName("product_stock")
    @Expose
    private String productStock;
    @SerializedName("product_description")
    @Expose
    private String productDescription;
    /**
     * The key supplier_id is the same one Supplier and Promotion map to their own supplierId
     * fields.
     */
    @SerializedName("supplier_id")
    @Expose
    private String supplierId;
    @SerializedName("category_type_id")
    @Expose
    private String categoryTypeId;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductStock() {
        return productStock;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getCategoryTypeId() {
        return categoryTypeId;
    }

}
