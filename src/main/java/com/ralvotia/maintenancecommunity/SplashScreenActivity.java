/*
 * Shows the splash layout, logs a Base64 SHA digest of each signing certificate, and then routes
 * to MainActivity. When a Firebase user is signed in, it first loads that user's record from the
 * server using the Firebase uid and instance token. It stores the fields in the
 * "sharedPreferences" file that MainActivity reads. Success, HTTP error and network failure all
 * end in the same delayed start of MainActivity, and with no signed-in user it goes straight to
 * that delay.
 */
package com.ralvotia.maintenancecommunity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralvotia.maintenancecommunity.Model.User;
import com.ralvotia.maintenancecommunity.Service.APIService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Base URL for every Retrofit client here and in MainActivity. Retrofit requires it to end
     * with "/".
     */
    public static String domain = "https://app.example/api/";
    private FirebaseAuth mAuth;
    private FirebaseUser user;
    private SharedPreferences sharedPreferences;

    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Add code to print out the key hash
        try {
            // GET_SIGNATURES returns the package's signing certificates, and "SHA" selects SHA-1.
            // Base64.DEFAULT adds a trailing newline to each logged digest.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.ralvotia.maintenancecommunity",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        mAuth = FirebaseAuth.getInstance();
        // Null when nobody is signed in, which skips the user load.
        user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            String token = FirebaseInstanceId.getInstance().getToken();
            loadUser(user.getUid(), token);
        } else {
            StartMainActivity();
        }
    }

    private void StartMainActivity() {

        handler = new Handler();
        // After 1.5 s, opens MainActivity with a fade and finishes, so Back from the main screen
        // does not return here.
        runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                finish();
            }
        };
        //1000 is 1 sec
        handler.postDelayed(runnable,1500);
    }

    private void loadUser(String userUid, String userToken) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        retrofit.create(APIService.class).loadUser(userUid, userToken).enqueue(new retrofit2.Callback<List<User>>() {
            @Override
            public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }

                sharedPreferences = getSharedPreferences("sharedPreferences",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Writes every field of each returned user. With several users the last one's
                // values stay, and an empty list leaves earlier stored values untouched.
                for (User user : response.body()) {
                    editor.putString("userId", user.getUserId());
                    editor.putString("userUid", user.getUserUid());
                    editor.putString("userEmail", user.getUserEmail());
                    editor.putString("userDisplayName", user.getUserDisplayName());
                    editor.putString("userPhone", user.getUserPhone());
                    editor.putString("userImage", user.getUserImage());
                    editor.putString("userAddress", user.getUserAddress());
                    editor.putString("userCompanyName", user.getUserCompanyName());
                    editor.putString("userStatus", user.getUserStatus());
                    // commit writes synchronously, so the stored userId is in place before
                    // MainActivity starts.
                    editor.commit();
                }

                // Started only after the loop, so the main screen sees the saved user.
                StartMainActivity();
            }

            @Override
            public void onFailure(Call<List<User>> call, Throwable t) {

                // Logs the failure and still starts MainActivity, so a failed load never holds the
                // app on the splash screen.
                Log.e("LoadRecommend",String.valueOf(t.getMessage()));

                StartMainActivity();
            }
        });
    }
}
