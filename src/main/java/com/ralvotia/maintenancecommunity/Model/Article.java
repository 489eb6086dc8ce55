/*
 * Gson model for a response that carries an article count, a status and two lists, one of Total
 * and one of Terms. Each field is filled from the JSON key named in its annotation, and the
 * getters and setters only read and write those fields.
 */
package com.ralvotia.maintenancecommunity.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Article {

    @SerializedName("count_article")
    @Expose
    private String countArticle;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Both lists start as null and stay null when the response lacks the key, so callers must
     * check before iterating.
     */
    @SerializedName("total")
    @Expose
    private List<Total> total = null;
    @SerializedName("terms_list")
    @Expose
    private List<Terms> termsList = null;

    public String getCountArticle() {
        return countArticle;
    }

    public void setCountArticle(String countArticle) {
        this.countArticle = countArticle;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Total> getTotal() {
        return total;
    }

    public void setTotal(List<Total> total) {
        this.total = total;
    }

    public List<Terms> getTermsList() {
        return termsList;
    }

    public void setTermsList(List<Terms> termsList) {
        this.termsList = termsList;
    }

}
