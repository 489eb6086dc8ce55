/*
 * Declares the server endpoints the app calls, as a Retrofit interface in which each method maps
 * to one script path posted relative to the base URL of the Retrofit instance that builds it.
 * Calling a method sends nothing: it returns a Call that the caller runs with execute or enqueue,
 * and a Call runs only once, so a retry needs clone. Methods marked @FormUrlEncoded send their
 * @Field parameters as a form body under the given keys, while the others post with an empty body.
 * Every field value is a String, so callers format ids, prices, temperatures and timestamps
 * themselves before the call.
 */
package com.ralvotia.maintenancecommunity.Service;

import com.ralvotia.maintenancecommunity.Model.Article;
import com.ralvotia.maintenancecommunity.Model.Category;
import com.ralvotia.maintenancecommunity.Model.Machine;
import com.ralvotia.maintenancecommunity.Model.Product;
import com.ralvotia.maintenancecommunity.Model.Promotion;
import com.ralvotia.maintenancecommunity.Model.Supplier;
import com.ralvotia.maintenancecommunity.Model.Transaction;
import com.ralvotia.maintenancecommunity.Model.Type;
import com.ralvotia.maintenancecommunity.Model.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIService {

    //Home
    @POST("get_category.php")
    Call<List<Category>> loadCategory();

    /**
     * The reply body is read as a single Article object rather than a list, unlike loadCategory
     * just above.
     */
    @POST("get_article.php")
    Call<Article> loadArticle();

    @POST("get_recommend.php")
    Call<Article> loadRecommend();

    /**
     * term_id is the only form field, and the reply is read as one Article.
     */
    @FormUrlEncoded
    @POST("get_search_terms.php")
    Call<Article> searchTerms(@Field("term_id") String term_id);

    @POST("get_knowledge.php")
    Call<Article> loadKnowledge();

    @POST("get_article_all.php")
    Call<Article> getArticleAll();

    //Knowledge
    @POST("get_category_type.php")
    Call<List<Type>> getCategoryType();

    //User
    @FormUrlEncoded
    @POST("insert_signup.php")
    Call<Article> signup(@Field("user_uid")                 String user_uid,
                         @Field("user_email")               String user_email,
                         @Field("user_display_name")        String user_display_name,
                         @Field("user_phone")               String user_phone,
                         @Field("user_image")               String user_image,
                         @Field("user_comapany_name")       String user_comapany_name);

    /**
     * Both the uid and the token travel in the form body, and the reply is a User list, so a
     * caller reading one user picks an element and has to cope with an empty list.
     */
    @FormUrlEncoded
    @POST("get_user_by_uid.php")
    Call<List<User>> loadUser(@Field("user_uid")             String user_uid,
                              @Field("user_token")           String user_token);


    /**
     * The user is identified by user_id here, not by the uid that loadUser sends.
     */
    @FormUrlEncoded
    @POST("update_user.php")
    Call<List<User>> updateUser(@Field("user_id")             String user_id,
                                @Field("user_display_name")   String user_display_name,
                                @Field("user_phone")          String user_phone,
                                @Field("user_company_name")   String user_company_name,
                                @Field("user_address")        String user_address);

    //Machine
    @FormUrlEncoded
    @POST("add_machine.php")
    Call<Void> addMachine( @Field("user_id")              String user_id,
                           @Field("machine_name")         String machine_name,
                           @Field("machine_min")          String machine_min,
                           @Field("machine_max")          String machine_max );

    /**
     * Uses the same name, min and max keys as addMachine, but is keyed by machine_id instead of
     * user_id.
     */
    @FormUrlEncoded
    @POST("update_machine.php")
    Call<Void> updateMachine( @Field("machine_id")              String machine_id,
                              @Field("machine_name")            String machine_name,
                              @Field("machine_min")             String machine_min,
                              @Field("machine_max")             String machine_max );

    /**
     * The machine identifier goes under the bare key id.
     */
    @FormUrlEncoded
    @POST("cancel_machine.php")
    Call<Void> cancelMachine(@Field("id") String id);

    /**
     * This and the next two reads all return Machine lists and differ only in script path and
     * lookup key.
     */
    @FormUrlEncoded
    @POST("get_machine_status.php")
    Call<List<Machine>> getMachineStatus(@Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("get_machine_list.php")
    Call<List<Machine>> getMachineList(@Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("get_machine.php")
    Call<List<Machine>> getMachine(@Field("machine_id") String machine_id);

    /**
     * Accepting sends the response price along with the transaction and user, whereas the reject
     * call below sends only the two ids.
     */
    @FormUrlEncoded
    @POST("update_transaction_response_accept.php")
    Call<Void> updateTransactionResponseAccept(@Field("transaction_id") String transaction_id,
                                               @Field("user_id") String user_id,
                                               @Field("transaction_response_price") String transaction_response_price);

    /**
     * ts is passed through as text, so its format is whatever the caller builds.
     */
    @FormUrlEncoded
    @POST("insert_machine_record.php")
    Call<Void> insertMachineRecord(@Field("user_id") String user_id,
                                   @Field("machine_id") String machine_id,
                                   @Field("machine_record_celsius") String machine_record_celsius,
                                   @Field("machine_record_color") String machine_record_color,
                                   @Field("ts") String ts);

    @FormUrlEncoded
    @POST("update_transaction_response_reject.php")
    Call<Void> updateTransactionResponseReject(@Field("transaction_id") String transaction_id,
                                               @Field("user_id") String user_id);


    //Product
    @FormUrlEncoded
    @POST("get_product.php")
    Call<List<Product>> getProduct(@Field("category_type_id") String category_type_id,
                                   @Field("supplier_id")      String supplier_id,
                                   @Field("keyword")          String keyword,
                                   @Field("sort_by")          String sort_by);

    @FormUrlEncoded
    @POST("get_product.php")
    Call<List<Product>> getProductBySupplierId(@Field("supplier_id") String supplier_id, @Field("product_id") String product_id);

    @FormUrlEncoded
    @POST("get_category_type_by_keyword.php")
    Call<List<Type>> getCategoryTypeByKeyword(@Field("keyword")  String keyword);

    @POST("get_product_recommend.php")
    Call<List<Product>> getProductRecommend();

    //Supplier
    @FormUrlEncoded
    @POST("get_suppliers.php")
    Call<List<Supplier>> getSupplierBySupplierId(@Field("supplier_id") String supplier_id);

    @POST("get_suppliers.php")
    Call<List<Supplier>> getSupplier();

    //Promotion
    @POST("get_promotion.php")
    Call<List<Promotion>> getPromotion();

    //Cart
    @FormUrlEncoded
    @POST("insert_cart.php")
    Call<Void> insertCart(@Field("product_id")            String product_id,
                          @Field("user_id")               String user_id,
                          @Field("cart_request_price")    String cart_request_price,
                          @Field("cart_request_number")   String cart_request_number);

    /**
     * The value is a machine record id but is sent under the bare key "id".
     */
    @FormUrlEncoded
    @POST("delete_record.php")
    Call<Void> deleteRecord(@Field("id")   String machine_record_id);

    //Transaction
    @FormUrlEncoded
    @POST("insert_contact.php")
    Call<Void> insertContact(@Field("email")         String email,
                             @Field("name")          String name,
                             @Field("tel")           String tel,
                             @Field("company")       String company,
                             @Field("etc")           String etc,
                             @Field("pmii")          String pmii,
                             @Field("lite")          String lite,
                             @Field("inv")           String inv,
                             @Field("fleet")         String fleet,
                             @Field("other")         String other,
                             @Field("other_detail")  String other_detail );


    /**
     * The transaction reads below each post a single id under their own key and read the reply as
     * a Transaction list.
     */
    @FormUrlEncoded
    @POST("get_transaction_by_user_id.php")
    Call<List<Transaction>> getTransactionByUserId(@Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("get_transaction_by_id.php")
    Call<List<Transaction>> getTransactionById(@Field("transaction_id") String transaction_id);

    @FormUrlEncoded
    @POST("get_transaction_notification_status_by_user_id.php")
    Call<List<Transaction>> getTransactionNewByUserId(@Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("get_transaction_supplier_by_user_id.php")
    Call<List<Transaction>> getTransactionSupplierById(@Field("user_id") String user_id);

    /**
     * All five values are strings, so the caller formats the price and the number before sending.
     */
    @FormUrlEncoded
    @POST("insert_transaction_request.php")
    Call<Void> insertTransactionRequest(@Field("product_id")                  String product_id,
                                        @Field("supplier_id")                 String supplier_id,
                                        @Field("transaction_request_price")   String transaction_request_price,
                                        @Field("transaction_request_number")  String transaction_request_number,
                                        @Field("user_id")                     String user_id );
    //Notification
    @POST("get_count_article.php")
    Call<String> getCountArticle();

    //Counter
    @FormUrlEncoded
    @POST("insert_history_content.php")
    Call<Void> insertHistoryContent(@Field("content_id") String content_id);


}
