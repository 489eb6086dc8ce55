/*
 * Shows the signed-in user's transactions in a single-column list. The user id is read from the
 * "sharedPreferences" file and fetched once when the screen is created. The list and adapter are
 * built only after a successful reply. Failures are only logged, so the list stays empty.
 */
package com.ralvotia.maintenancecommunity.User;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.ralvotia.maintenancecommunity.Adapter.TransactionAdapter;
import com.ralvotia.maintenancecommunity.Model.Transaction;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TransactionActivity extends AppCompatActivity {
    // ประกาศตัวแปร RecyclerView
    private RecyclerView transactionRecyclerView;
    // ประกาศตัวแปร Adapter
    private TransactionAdapter transactionAdapter;
    // ArrayList
    private ArrayList<Transaction> transactionArrayList;
    //SharedPreferences
    private SharedPreferences sharedPreferences;
    // ตัวแปรเก็บค่าจาก Json
    private String userId;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        // Must run first, because it loads userId and the RecyclerView that the request and its
        // callback use.
        setFindViewById();
        // Fetched only in onCreate, so returning to this screen still shows the list from when it
        // was opened.
        getTransactionById(userId);
    }

    private void setFindViewById(){
        // SharedPreferences
        sharedPreferences = getSharedPreferences("sharedPreferences",MODE_PRIVATE);
        // Null when no id is stored; it is passed to the request unchanged.
        userId = sharedPreferences.getString("userId",null);
        // set ค่าเริ่มต้น
        transactionRecyclerView = findViewById(R.id.transactionRecyclerView);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back_black_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // Method สำหรับสร้าง RecyclerView
    private void setProductRecyclerView(){
        // ใส่ค่า {context,numColumns}
        final GridLayoutManager manager = new GridLayoutManager(this,1);
        // The adapter wraps the list from the latest successful reply; building it here replaces
        // any earlier adapter.
        transactionAdapter = new TransactionAdapter(TransactionActivity.this,transactionArrayList);
        // ใส่ค่า Manager {ViewType} สร้าง RecyclerView
        transactionRecyclerView.setLayoutManager(manager);
        transactionRecyclerView.setItemAnimator(new DefaultItemAnimator());
        transactionRecyclerView.setAdapter(transactionAdapter);
    }

    private void getTransactionById(String userId){

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService productService = retrofit.create(APIService.class);
        productService.getTransactionByUserId(userId)
                .enqueue(new Callback<List<Transaction>>() {
                    @Override
                    public void onResponse(Call<List<Transaction>> call, Response<List<Transaction>> response) {
                        // A non-2xx status is turned into an HttpException and handled by
                        // onFailure, so the list is built only from a successful reply.
                        if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                        Log.e("getTransactionByUserId","success");
                        // A fresh list is made for each reply, so a later load never appends to
                        // old rows.
                        transactionArrayList = new ArrayList<>();
                        transactionArrayList.addAll(response.body());
                        setProductRecyclerView();
                    }

                    @Override
                    public void onFailure(Call<List<Transaction>> call, Throwable t) {
                        // Nothing is shown to the user; the RecyclerView keeps no adapter and
                        // stays empty.
                        Log.e("getTransactionByUserId",String.valueOf(t.getMessage()));
                    }
                });
    }
}
