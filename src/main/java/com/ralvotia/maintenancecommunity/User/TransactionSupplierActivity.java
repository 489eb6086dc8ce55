/*
 * Lists transactions fetched for the stored user id from the supplier endpoint, one per row. In
 * onCreate, setFindViewById binds the views and reads userId. onResume then requests the data, so
 * the list reloads each time the screen returns to the front. Each successful reply builds a new
 * list and adapter.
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

import com.ralvotia.maintenancecommunity.Adapter.TransactionSupplierAdapter;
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

public class TransactionSupplierActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private ArrayList<Transaction> transactionArrayList;

    private RecyclerView transactionSupplierRecyclerView;

    private TransactionSupplierAdapter transactionAdapter;

    //SharedPreferences
    private SharedPreferences sharedPreferences;
    // ตัวแปรเก็บค่าจาก Json
    private String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_supplier);

        // onResume follows onCreate, so userId is already loaded when the first request starts.
        setFindViewById();
    }

    private void setFindViewById(){
        // SharedPreferences
        sharedPreferences = getSharedPreferences("sharedPreferences",MODE_PRIVATE);
        // Read only once, so a change to the stored id while this screen is alive is not seen by
        // later reloads.
        userId = sharedPreferences.getString("userId",null);
        // set ค่าเริ่มต้น
        transactionSupplierRecyclerView = findViewById(R.id.transactionSupplierRecyclerView);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back_black_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    private void setTransactionSupplierRecyclerView(){
        // ใส่ค่า {context,numColumns}
        final GridLayoutManager manager = new GridLayoutManager(this,1);
        // A new adapter is built for each reply and replaces the previous one rather than updating
        // it.
        transactionAdapter = new TransactionSupplierAdapter(this,transactionArrayList);
        // ใส่ค่า Manager {ViewType} สร้าง RecyclerView
        transactionSupplierRecyclerView.setLayoutManager(manager);
        transactionSupplierRecyclerView.setItemAnimator(new DefaultItemAnimator());
        transactionSupplierRecyclerView.setAdapter(transactionAdapter);
    }

    /**
     * Builds its own Retrofit client against SplashScreenActivity.domain on every call, which
     * means once per onResume.
     */
    public void getTransactionSupplierById(String userId){

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService productService = retrofit.create(APIService.class);
        productService.getTransactionSupplierById(userId)
                .enqueue(new Callback<List<Transaction>>() {
                    @Override
                    public void onResponse(Call<List<Transaction>> call, Response<List<Transaction>> response) {
                        // A non-2xx status is turned into an HttpException and handled by
                        // onFailure, so only a successful reply replaces the rows.
                        if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                        // A fresh list for each reply keeps repeated reloads from duplicating
                        // rows.
                        transactionArrayList = new ArrayList<>();
                        transactionArrayList.addAll(response.body());
                        setTransactionSupplierRecyclerView();
                    }

                    @Override
                    public void onFailure(Call<List<Transaction>> call, Throwable t) {
                        // The previous adapter, if any, stays in place, so a failed reload keeps
                        // showing the old rows.
                        Log.e("getTransactionSupplier",String.valueOf(t.getMessage()));
                    }
                });
    }

    // Reload the list each time the screen comes back to the front
    @Override
    protected void onResume() {
        super.onResume();
        getTransactionSupplierById(userId);
    }
}
