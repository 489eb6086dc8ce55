/*
 * Lets the signed-in user edit their profile. The current values are read from the app's private
 * "sharedPreferences" store and placed into the edit fields. Tapping the confirm area sends the
 * edited name, phone, company and address, together with the stored user id, to the API. A
 * successful reply is written back into the same store, key by key, and closes the screen. A
 * failure leaves the screen open with a retry toast, and back asks before discarding the edits.
 */
package com.ralvotia.maintenancecommunity.User;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.ralvotia.maintenancecommunity.Model.User;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ConstraintLayout confirmLayout;
    private EditText
            userDisplayNameEditText,
            userAddressEditText,
            userCompanyNameEditText,
            userPhoneEditText,
            userEmailEditText;
    private ImageView
            userImageImageView;

    //shareprefernce
    private SharedPreferences sharedPreferences;
    /**
     * A snapshot of the stored profile, taken when the screen opens; each value is null when its
     * key was never saved.
     */
    private String
            userId,
            userDisplayName,
            userPhone,
            userAddress,userImage,userEmail,userCompanyName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        setFindViewById();
    }

    private void setFindViewById(){

        //shareperferance
        sharedPreferences = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
        // userId is read once here and is not editable on this screen; the update sends it back as
        // stored.
        userId = sharedPreferences.getString("userId",null);
        userDisplayName = sharedPreferences.getString("userDisplayName",null);
        userPhone = sharedPreferences.getString("userPhone",null);
        userAddress = sharedPreferences.getString("userAddress",null);
        userImage = sharedPreferences.getString("userImage",null);
        userEmail = sharedPreferences.getString("userEmail",null);
        userCompanyName = sharedPreferences.getString("userCompanyName",null);

        //toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back_black_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //textview
        userDisplayNameEditText = findViewById(R.id.userDisplayNameEditText);
        confirmLayout =  findViewById(R.id.confirmLayout);
        userAddressEditText =  findViewById(R.id.userAddressEditText);
        userImageImageView =  findViewById(R.id.userImageImageView);
        userCompanyNameEditText =  findViewById(R.id.userCompanyNameEditText);
        userPhoneEditText =  findViewById(R.id.userPhoneEditText);
        userEmailEditText =  findViewById(R.id.userEmailEditText);

        // Without a stored image URL, the image view keeps its layout content.
        if (userImage!= null && !userImage.equals("")){
            Picasso.get().load(userImage).into(userImageImageView);
        }
        // setText with null shows an empty field, so a missing key leaves a blank input rather
        // than failing.
        userDisplayNameEditText.setText(userDisplayName);
        userEmailEditText.setText(userEmail);
        userPhoneEditText.setText(userPhone);
        userCompanyNameEditText.setText(userCompanyName);
        userAddressEditText.setText(userAddress);

        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at tap time, so whatever the user has typed is sent,
                // including empty strings.
                updateUser(userId,
                        userDisplayNameEditText.getText().toString(),
                        userPhoneEditText.getText().toString(),
                        userCompanyNameEditText.getText().toString(),
                        userAddressEditText.getText().toString());
            }
        });

    }

    private void updateUser(String userId,String userDisplayName, String userPhone, String userCompanyName,String userAddress) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(SplashScreenActivity.domain).addConverterFactory(GsonConverterFactory.create()).build();
        APIService apiService = retrofit.create(APIService.class);
        apiService.updateUser(userId,userDisplayName,userPhone,userCompanyName,userAddress).enqueue(new Callback<List<User>>() {
            @Override
            public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                // commit() writes synchronously on this thread, so the values are persisted before
                // finish() runs.
                sharedPreferences = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
                //บันทึก user เข้า sharedPreference
                SharedPreferences.Editor editPrefs = sharedPreferences.edit();
                // Every user object in the reply overwrites the same keys, so with several entries
                // the last one is what stays stored.
                for (User user: response.body()){
                    editPrefs.putString("userId",user.getUserId());
                    editPrefs.putString("userUid",user.getUserUid());
                    editPrefs.putString("userEmail",user.getUserEmail());
                    editPrefs.putString("userDisplayName",user.getUserDisplayName());
                    editPrefs.putString("userPhone",user.getUserPhone());
                    editPrefs.putString("userImage",user.getUserImage());
                    editPrefs.putString("userAddress",user.getUserAddress());
                    editPrefs.putString("userCompanyName",user.getUserCompanyName());
                    editPrefs.putString("userStatus",user.getUserStatus());
                    editPrefs.commit();
                }
                // The screen closes after any successful reply, even one with an empty list, in
                // which case nothing is written.
                finish();
            }

            @Override
            public void onFailure(Call<List<User>> call, Throwable t) {
                Log.e("updateUser",String.valueOf(t.getMessage()));
                Toast.makeText(UserActivity.this,"กรุณาลองใหม่อีกครั้ง",Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ละทิ้ง")
                .setMessage("ละทิ้งการเปลี่ยนแปลงหรือไม่??")
                .setPositiveButton("ละทิ้ง", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
