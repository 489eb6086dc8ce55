/*
 * Gson model for one transaction between a user and a supplier about a product. It holds the three
 * related objects as nested JSON objects, a request side (price, number, timestamp) and a response
 * side (price, timestamp), and a status, a notification status and two new-item counts. Every
 * scalar value is a string as sent by the server, so prices, counts and timestamps must be parsed
 * by whoever uses them. The getters and setters add no logic.
 */
package com.ralvotia.maintenancecommunity.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Transaction {

    /**
     * User, Product and Supplier are filled from nested JSON objects under these keys. Each is
     * null when its key is missing.
     */
    @SerializedName("user")
    @Expose
    private User user;
    @SerializedName("product")
    @Expose
    private Product product;
    @SerializedName("supplier")
    @Expose
    private Supplier supplier;
    /**
     * The two counts are strings, so parse them before doing arithmetic. For example, the count
     * "3" must become the int 3 before it can be added to a badge total.
     */
    @SerializedName("transaction_supplier_new_count")
    @Expose
    private String transactionSupplierNewCount;
    @SerializedName("transaction_new_count")
    @Expose
    private String transactionNewCount;
    /**
     * This notification status is separate from transaction_status below, and the two may hold
     * different values.
     */
    @SerializedName("transaction_notification_status")
    @Expose
    private String transactionNotificationStatus;
    @SerializedName("transaction_id")
    @Expose
    private String transactionId;
    /**
     * The response price is stored separately from the request price, so the asked and answered
     * amounts can both be shown. Either may be null if that side has not happened yet.
     */
    @SerializedName("transaction_response_price")
    @Expose
    private String transactionResponsePrice;
    @SerializedName("transaction_request_price")
    @Expose
    private String transactionRequestPrice;
    /**
     * This request number is text, which keeps any leading zeros the server sends.
     */
    @SerializedName("transaction_request_number")
    @Expose
    private String transactionRequestNumber;
    @SerializedName("transaction_status")
    @Expose
    private String transactionStatus;
    /**
     * Both timestamps are raw strings in the server's format, and nothing here converts them to
     * dates.
     */
    @SerializedName("transaction_response_timestamp")
    @Expose
    private String transactionResponseTimestamp;
    @SerializedName("transaction_request_timestamp")
    @Expose
    private String transactionRequestTimestamp;

    public String getTransactionNewCount() {
        return transactionNewCount;
    }

    public void setTransactionNewCount(String transactionNewCount) {
        this.transactionNewCount = transactionNewCount;
    }

    public String getTransactionSupplierNewCount() {
        return transactionSupplierNewCount;
    }

    public void setTransactionSupplierNewCount(String transactionSupplierNewCount) {
        this.transactionSupplierNewCount = transactionSupplierNewCount;
    }

    public User getUser() {
        return user;
    }

    public String getTransactionNotificationStatus() {
        return transactionNotificationStatus;
    }

    public void setTransactionNotificationStatus(String transactionNotificationStatus) {
        this.transactionNotificationStatus = transactionNotificationStatus;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getTransactionResponseTimestamp() {
        return transactionResponseTimestamp;
    }

    public void setTransactionResponseTimestamp(String transactionResponseTimestamp) {
        this.transactionResponseTimestamp = transactionResponseTimestamp;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getTransactionResponsePrice() {
        return transactionResponsePrice;
    }

    public void setTransactionResponsePrice(String transactionResponsePrice) {
        this.transactionResponsePrice = transactionResponsePrice;
    }

    public Supplier getSupplier() {
        return supplier;
    }

    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionRequestPrice() {
        return transactionRequestPrice;
    }

    public void setTransactionRequestPrice(String transactionRequestPrice) {
        this.transactionRequestPrice = transactionRequestPrice;
    }

    public String getTransactionRequestNumber() {
        return transactionRequestNumber;
    }

    public void setTransactionRequestNumber(String transactionRequestNumber) {
        this.transactionRequestNumber = transactionRequestNumber;
    }

    public String getTransactionRequestTimestamp() {
        return transactionRequestTimestamp;
    }

    public void setTransactionRequestTimestamp(String transactionRequestTimestamp) {
        this.transactionRequestTimestamp = transactionRequestTimestamp;
    }

    /**
     * Returns null when the response did not include a product object.
     */
    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

}
