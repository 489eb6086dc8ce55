/*
 * Signs a user in with e-mail and password and stores their profile locally. A click with both
 * fields filled calls signIn, whose Firebase result on success starts signup with the uid and
 * e-mail. Signup's reply, whatever its status, starts loadUser with the uid and the messaging
 * token. loadUser writes the returned user into the "sharedPreferences" file and closes the
 * screen. Each step runs only from the previous step's callback, and a failure at any step shows a
 * toast and leaves the screen open.
 */
package com.ralvotia.maintenancecommunity.User.Login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralvotia.maintenancecommunity.Model.Article;
import com.ralvotia.maintenancecommunity.Model.User;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * E-mail sign-in. After Firebase accepts the user, the uid is signed up on the server and the
 * profile is stored under the keys SplashScreenActivity writes; then the screen closes.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Bound in onCreate and read only when the button is clicked.
     */
    private EditText emailEditText, passwordEditText;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("เข้าสู่ระบบ");

        emailEditText = findViewById(R.id.emailEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        loginButton = findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                // Only empty strings are refused; the input isn't trimmed, so a lone space goes on
                // to Firebase.
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "กรุณากรอกอีเมลและรหัสผ่าน", Toast.LENGTH_LONG).show();
                } else {
                    signIn(email, password);
                }
            }
        });
    }

    private void signIn(String email, String password) {
        // Passing the activity ties the listener to its lifecycle, so the Task API drops it once
        // the activity stops.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    signup(user.getUid(), user.getEmail());
                } else {
                    Log.e("signIn", String.valueOf(task.getException()));
                    Toast.makeText(LoginActivity.this, "เข้าสู่ระบบไม่สำเร็จ", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The server keeps an existing user of this uid, so signing up again on every login is safe.
     */
    private void signup(final String userUid, String userEmail) {
        // A new Retrofit is built per call from SplashScreenActivity.domain, so a changed domain
        // applies to the next request.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(SplashScreenActivity.domain).addConverterFactory(GsonConverterFactory.create()).build();
        // The four nulls leave the other sign-up fields empty; the Article reply is ignored.
        retrofit.create(APIService.class).signup(userUid, userEmail, null, null, null, null).enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
                // onResponse runs for any HTTP status, error statuses included, so the profile
                // load follows whatever the server answers.
                loadUser(userUid, FirebaseInstanceId.getInstance().getToken());
            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                Log.e("signup", String.valueOf(t));
                Toast.makeText(LoginActivity.this, "กรุณาลองใหม่อีกครั้ง", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadUser(String userUid, String userToken) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(SplashScreenActivity.domain).addConverterFactory(GsonConverterFactory.create()).build();
        retrofit.create(APIService.class).loadUser(userUid, userToken).enqueue(new Callback<List<User>>() {
            @Override
            public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                // Same file and keys that UserFragment reads and clears on logout.
                SharedPreferences.Editor editor = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE).edit();
                // Each user overwrites the same keys, so with two users in the list the second
                // one's values are kept; an empty list writes nothing, yet the screen still
                // closes.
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
                }
                // commit writes synchronously, so the values are stored before finish returns to a
                // screen that reads them on resume.
                editor.commit();
                finish();
            }

            @Override
            public void onFailure(Call<List<User>> call, Throwable t) {
                // Firebase stays signed in here while no userId is stored, so the signed-out views
                // still show.
                Log.e("loadUser", String.valueOf(t));
                Toast.makeText(LoginActivity.this, "กรุณาลองใหม่อีกครั้ง", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
