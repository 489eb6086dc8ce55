/*
 * On start, the activity shows the main tab, launches an update check and clears the launcher icon
 * badge. Each time it resumes, it reads the stored userId and, when one is present, asks the
 * server for the user's new transaction counts and draws their sum as a badge on the third tab. A
 * first back press only shows a toast, and a second press within two seconds leaves. The selected
 * tab id is saved and restored, so recreation lands on the same tab.
 */
package com.ralvotia.maintenancecommunity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.javiersantos.appupdater.AppUpdater;
import com.ralvotia.maintenancecommunity.Home.MainFragment;
import com.ralvotia.maintenancecommunity.Model.Terms;
import com.ralvotia.maintenancecommunity.Model.Total;
import com.ralvotia.maintenancecommunity.Program.ProgramFragment;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.Store.StoreFragment;
import com.ralvotia.maintenancecommunity.User.UserFragment;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hosts the four bottom-navigation tabs, swapping one fragment at a time into
 * R.id.fragmentLayout, and badges the third tab with the user's new transaction count.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The single manager used for every tab swap into the fragment container.
     */
    private FragmentManager fragmentManager;
    private SharedPreferences sharedPreferences;
    private String userId;
    private BottomNavigationView navigation;
    /**
     * True only during the two seconds after a first back press.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Static, so these lists outlive any one activity instance and are shared by class name.
     * Nothing in this class fills them.
     */
    public static ArrayList<Total> articleArrayList, knowledgeArrayList, recommendArrayList;
    public static ArrayList<Terms> termsArrayList;

    public MainActivity() {
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        MainFragment mainFragment = new MainFragment();
        // Replace keeps at most one fragment in the container, and the main tab is shown first.
        fragmentManager.beginTransaction().replace(R.id.fragmentLayout, mainFragment).commit();

        AppUpdater appUpdater = new AppUpdater(this);
        // Starts AppUpdater's check with its default settings.
        appUpdater.start();

        // A count of 0 removes any number from the launcher icon once the app is opened.
        ShortcutBadger.applyCount(getApplicationContext(), 0);
    }

    @Override
    public void onBackPressed() {
        // For example, a press at 0 s shows the toast and a press at 1.5 s exits. A press at 2.5 s
        // only shows the toast again, because the flag was already reset.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "กดอีกครั้งเพื่อออก", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * Each selection builds a new fragment, so a tab's state is not kept after switching away.
     * Returning true marks the item selected. An unknown id returns false and leaves the selection
     * as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_main:
                    MainFragment mainFragment = new MainFragment();
                    fragmentManager.beginTransaction().replace(R.id.fragmentLayout, mainFragment).commit();
                    return true;
                case R.id.navigation_program:
                    ProgramFragment programFragment = new ProgramFragment();
                    fragmentManager.beginTransaction().replace(R.id.fragmentLayout, programFragment).commit();
                    return true;
                case R.id.navigation_user:
                    UserFragment userFragment = new UserFragment();
                    fragmentManager.beginTransaction().replace(R.id.fragmentLayout, userFragment).commit();
                    return true;
                case R.id.navigation_store:
                    StoreFragment storeFragment = new StoreFragment();
                    fragmentManager.beginTransaction().replace(R.id.fragmentLayout, storeFragment).commit();
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // This key must match the one read back in onRestoreInstanceState.
        savedInstanceState.putInt("SelectedItemId", navigation.getSelectedItemId() );
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int id = savedInstanceState.getInt("SelectedItemId");
        // Setting the id runs the selection listener, which replaces the container with a fresh
        // fragment for that tab.
        navigation.setSelectedItemId(id);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume, so a sign-in or sign-out done on another screen takes effect on
        // return. Without a userId no request is made, and any badge already drawn stays.
        sharedPreferences = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", null);
        if (userId != null) {
            getTransactionNewByUserId(userId);
        }
    }

    private void getTransactionNewByUserId(String userId) {
        // Builds a new Retrofit client per call, using the shared base URL and Gson to turn the
        // JSON array into Transaction objects.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        retrofit.create(APIService.class).getTransactionNewByUserId(userId).enqueue(new retrofit2.Callback<List<com.ralvotia.maintenancecommunity.Model.Transaction>>() {
            @Override
            public void onResponse(Call<List<com.ralvotia.maintenancecommunity.Model.Transaction>> call, Response<List<com.ralvotia.maintenancecommunity.Model.Transaction>> response) {
                // Non-2xx responses are passed to onFailure wrapped in an HttpException, so they
                // are only logged.
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                // Reaches into support-library internal views. The first child of the navigation
                // view is its menu view, and index 2 is the third tab.
                BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) navigation.getChildAt(0);
                BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(2);

                // Inflated against the menu view for its layout params, then attached to the tab
                // item by hand.
                View badge = LayoutInflater.from(MainActivity.this).inflate(R.layout.notification_badge, bottomNavigationMenuView, false);
                TextView badgeTextView = badge.findViewById(R.id.badgeTextView);

                // A response's badge replaces the one an earlier response added.
                if (itemView.getChildCount() > 2) itemView.removeViewAt(2);
                // The tab item has two views of its own, so the badge becomes child index 2, which
                // the removal above targets on the next response.
                itemView.addView(badge);

                // Each transaction's badge value is its supplier-new count plus its new count,
                // both parsed as integers. For example, "2" and "3" show " 5 " padded with spaces,
                // while a sum of 0 detaches the badge.
                for (com.ralvotia.maintenancecommunity.Model.Transaction transaction : response.body()) {

                    Log.e("NOTI", "" + (Integer.parseInt(transaction.getTransactionSupplierNewCount()) + Integer.parseInt(transaction.getTransactionNewCount())));

                    if ((Integer.parseInt(transaction.getTransactionSupplierNewCount()) + Integer.parseInt(transaction.getTransactionNewCount())) != 0) {
                        badgeTextView.setVisibility(View.VISIBLE);
                        badgeTextView.setText(" " + (Integer.parseInt(transaction.getTransactionSupplierNewCount()) + Integer.parseInt(transaction.getTransactionNewCount())) + " ");

                        Log.e("IN", "" + (Integer.parseInt(transaction.getTransactionSupplierNewCount()) + Integer.parseInt(transaction.getTransactionNewCount())));
                    } else {
                        itemView.removeView(badge);

                        Log.e("OUT", "" + (Integer.parseInt(transaction.getTransactionSupplierNewCount()) + Integer.parseInt(transaction.getTransactionNewCount())));
                    }
                }
            }

            @Override
            public void onFailure(Call<List<com.ralvotia.maintenancecommunity.Model.Transaction>> call, Throwable t) {
                // Failures are only logged, and the badge is left as it was.
                Log.e("getTransactionNewById", String.valueOf(t.getCause()));
            }
        });
    }
}
