/*
 * Lets the signed-in user review their profile and send a contact request built from five checkbox
 * choices and a free-text note. Stored profile values are read once from the "sharedPreferences"
 * file in setFindViewById and shown in editable fields. The add button posts the current field
 * text and the checkbox flags through insertContact, behind a spinner the user cannot dismiss.
 * Tapping confirmLayout sends the edited profile through updateUser, which writes the server's
 * reply back to the same preferences file so the cached profile changes. Each request closes the
 * screen only when it succeeds.
 */
package com.ralvotia.maintenancecommunity.User;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class ContactActivity extends AppCompatActivity {

    /**
     * Five request options; each one is sent as "1" when ticked and "0" otherwise.
     */
    private CheckBox checkBox,checkBox2,checkBox3,checkBox4,checkBox5;
    /**
     * Free-text note sent as the last argument of insertContact, separate from the profile address
     * field.
     */
    private EditText userAddressEditText2;
    private Button addButton2;

    private Toolbar toolbar;
    //SharedPreferences
    private SharedPreferences sharedPreferences;
    // ตัวแปรเก็บค่าจาก Json
    private String userId,userDisplayName,userPhone,userAddress,userImage,userEmail,userCompanyName;
    /**
     * A new dialog is created on each insertContact call, and that call's callback dismisses it on
     * success or failure.
     */
    private ProgressDialog mProgressDialog;

    private ImageView userImageImageView;
    private EditText userDisplayNameEditText,userEmailEditText,userPhoneEditText,userCompanyNameEditText,userAddressEditText;
    /**
     * Tapping this layout saves the edited profile through updateUser.
     */
    private ConstraintLayout confirmLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // Views and stored values must be bound here before any click can reach insertContact or
        // updateUser, since both read these fields.
        setFindViewById();
    }

    private void setFindViewById(){

        // sharedPreferences
        sharedPreferences = getSharedPreferences("sharedPreferences",MODE_PRIVATE);
        // Each key defaults to null when absent; userId is kept for updateUser, and the other
        // values only prefill the form.
        userId = sharedPreferences.getString("userId",null);
        userDisplayName = sharedPreferences.getString("userDisplayName",null);
        userPhone = sharedPreferences.getString("userPhone",null);
        userAddress = sharedPreferences.getString("userAddress",null);
        userImage = sharedPreferences.getString("userImage",null);
        userEmail = sharedPreferences.getString("userEmail",null);
        userCompanyName = sharedPreferences.getString("userCompanyName",null);

        checkBox = findViewById(R.id.checkBox);
        checkBox2 = findViewById(R.id.checkBox2);
        checkBox3 = findViewById(R.id.checkBox3);
        checkBox4 = findViewById(R.id.checkBox4);
        checkBox5 = findViewById(R.id.checkBox5);
        addButton2 = findViewById(R.id.addButton2);
        userAddressEditText2 = findViewById(R.id.userAddressEditText2);
        addButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertContact();
            }
        });
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_back_black_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        userDisplayNameEditText = findViewById(R.id.userDisplayNameEditText);
        confirmLayout = findViewById(R.id.confirmLayout);
        userAddressEditText = findViewById(R.id.userAddressEditText);
        userImageImageView = findViewById(R.id.userImageImageView);
        userCompanyNameEditText = findViewById(R.id.userCompanyNameEditText);
        userPhoneEditText = findViewById(R.id.userPhoneEditText);
        userEmailEditText = findViewById(R.id.userEmailEditText);

        // set image to ImageView
        if(userImage != null && !userImage.equals("")){Picasso.get().load(userImage).into(userImageImageView);}

        // setText with null shows an empty field, so a missing key leaves that field blank.
        userDisplayNameEditText.setText(userDisplayName);
        userEmailEditText.setText(userEmail);
        userPhoneEditText.setText(userPhone);
        userCompanyNameEditText.setText(userCompanyName);
        userAddressEditText.setText(userAddress);

        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at tap time, so edits made after the screen opened are sent;
                // the email field is shown but is not part of this update.
                updateUser(userId,userDisplayNameEditText.getText().toString(),userPhoneEditText.getText().toString(),userCompanyNameEditText.getText().toString(),userAddressEditText.getText().toString());
            }
        });
    }
    /**
     * Sends a contact request from the current field text rather than the stored values, so edits
     * count even if the profile was never saved.
     */
    private void insertContact(){
        String ch1, ch2, ch3, ch4, ch5;
        // Example: ticking only the first and third boxes sends the flags 1, 0, 1, 0, 0.
        if (checkBox.isChecked()){ch1= "1";}else {ch1="0";}
        if (checkBox2.isChecked()){ch2= "1";}else {ch2="0";}
        if (checkBox3.isChecked()){ch3= "1";}else {ch3="0";}
        if (checkBox4.isChecked()){ch4= "1";}else {ch4="0";}
        if (checkBox5.isChecked()){ch5= "1";}else {ch5="0";}
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Downloading please wait.....");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user cannot start a second request while one is pending; only the
        // callback dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // A new Retrofit client is built for each request against SplashScreenActivity.domain,
        // with Gson mapping the bodies.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        apiService.insertContact(userEmailEditText.getText().toString(),userDisplayNameEditText.getText().toString(),userPhoneEditText.getText().toString(),userCompanyNameEditText.getText().toString()
        ,userAddressEditText.getText().toString(),ch1,ch2,ch3,ch4,ch5,userAddressEditText2.getText().toString())
                .enqueue(new Callback<Void>(){
                             @Override
                             public void onResponse(Call<Void> call, Response<Void> response) {
                                 // A non-2xx status becomes an HttpException passed to onFailure,
                                 // so server errors and network errors share one path and its
                                 // message feeds the toast.
                                 if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                                 Toast.makeText(ContactActivity.this,"ส่งคำขอเรียบร้อยแล้ว กรุณารอเจ้าหน้าที่ติดต่อกลับ",Toast.LENGTH_SHORT).show();
                                 mProgressDialog.dismiss();
                                 // The reply body is Void, so nothing is read from it; the screen
                                 // closes only after a successful status.
                                 finish();
                             }


                             @Override
                             public void onFailure(Call<Void> call, Throwable t) {
                                 // On a network failure or an error status the screen stays open with the entered
                                 // data, so the user can send again.
                                 mProgressDialog.dismiss();
                                 Toast.makeText(ContactActivity.this,t.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                             }
                         }
                );
    }
    /**
     * Sends the edited profile under the stored userId and, on success, replaces the cached
     * profile with the server's reply before closing.
     */
    private void updateUser(String userId, final String userDisplayName, String userPhone, String userCompanyName, String userAddress){

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService userService = retrofit.create(APIService.class);
        userService.updateUser(userId,userDisplayName,userPhone,userCompanyName,userAddress)
                .enqueue(new Callback<List<User>>() {
                    @Override
                    public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                        // A non-2xx status is routed to onFailure, so the cache is left untouched.
                        if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                        // เรียกใช้ sharedPreferences
                        sharedPreferences = getSharedPreferences("sharedPreferences",MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Every returned user writes the same keys, so with several entries the
                        // last one wins; an empty list stores nothing but still closes the screen.
                        for (User user : response.body()){
                            editor.putString("userId",user.getUserId());
                            editor.putString("userUid",user.getUserUid());
                            editor.putString("userEmail",user.getUserEmail());
                            editor.putString("userDisplayName",user.getUserDisplayName());
                            editor.putString("userPhone",user.getUserPhone());
                            editor.putString("userImage",user.getUserImage());
                            editor.putString("userAddress",user.getUserAddress());
                            editor.putString("userCompanyName",user.getUserCompanyName());
                            editor.putString("userStatus",user.getUserStatus());
                            // commit writes synchronously on each pass, so the values are saved
                            // before finish runs.
                            editor.commit();
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(Call<List<User>> call, Throwable t) {
                        // The screen stays open with the edited fields, so the user can tap
                        // confirm again.
                        Log.e("updateUser",String.valueOf(t.getMessage()));
                        Toast.makeText(ContactActivity.this,"กรุณาลองใหม่อีกครั้ง",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The toolbar's back arrow also calls this, so both the arrow and the system back close
        // the screen.
        finish();
    }
}
