/*
 * Form screen that collects a machine name and an optional minimum and maximum, then sends them
 * with the stored user id through APIService.addMachine. onCreate reads the user id from shared
 * preferences and wires the views. The add button shows a blocking progress dialog, normalises the
 * numbers and calls addMachine only when the name is non-empty. addMachine sends the request
 * asynchronously. Success closes the screen, while a failure or a non-success HTTP status
 * dismisses the dialog and shows the error as a toast.
 */
package com.ralvotia.maintenancecommunity.Program;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;

import java.math.BigDecimal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddMachineActivity extends AppCompatActivity {

    private String userId;
    private SharedPreferences sharedPreferences;

    private EditText nameEditText;
    private EditText minEditText;
    private EditText maxEditText;
    private Button addButton;
    /**
     * This dialog is created on each click and dismissed in the request callbacks or in the
     * empty-name branch, so every path that shows it must also dismiss it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_machine);
        sharedPreferences = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        // If no user id was stored, this is null and is still passed unchanged to addMachine.
        userId = sharedPreferences.getString("userId", null);
        setTitle("เพิ่มเครื่องจักร");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setFindViewById();
    }

    private void setFindViewById() {
        nameEditText = findViewById(R.id.nameEditText);
        minEditText = findViewById(R.id.minEditText);
        maxEditText = findViewById(R.id.maxEditText);
        addButton = findViewById(R.id.addButton);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog = new ProgressDialog(AddMachineActivity.this);
                mProgressDialog.setMessage("กรุณารอสักครู่.....");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The dialog cannot be cancelled, which stops a second tap from sending a
                // duplicate request while one is in flight.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                String name = nameEditText.getText().toString();
                // An empty field or a lone "." leaves the value null. Other input is normalised
                // in plain digits, for example "5" becomes "5.0" and ".5" becomes "0.5".
                String min = null;
                if (!minEditText.getText().toString().isEmpty() && !minEditText.getText().toString().equals("."))
                    min = BigDecimal.valueOf(Double.parseDouble(minEditText.getText().toString())).toPlainString();
                String max = null;
                if (!maxEditText.getText().toString().isEmpty() && !maxEditText.getText().toString().equals("."))
                    max = BigDecimal.valueOf(Double.parseDouble(maxEditText.getText().toString())).toPlainString();

                // Only the name is required. The minimum and maximum may go to the server as null.
                if (!name.isEmpty()) {
                    addMachine(name, min, max);
                } else {
                    Toast.makeText(AddMachineActivity.this, "กรุณากรอกชื่อเครื่องจักร", Toast.LENGTH_LONG).show();
                    // The dialog was already shown before this check, so it must be dismissed
                    // here, or the screen stays blocked.
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    private void addMachine(String name, String min, String max) {
        // A Retrofit client is built for each request, using the base URL held in
        // SplashScreenActivity.domain and Gson for conversion.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        APIService apiService = retrofit.create(APIService.class);
        Call<Void> call = apiService.addMachine(userId, name, min, max);
        // enqueue runs the request off the UI thread, and on Android Retrofit delivers these
        // callbacks on the main thread, so touching the dialog and toasts here is allowed.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // A non-2xx reply still arrives here. Wrapping it in HttpException sends it down
                // the same dismiss-and-toast path as a network error, with the status code in the
                // message.
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                mProgressDialog.dismiss();
                Toast.makeText(AddMachineActivity.this, "เพิ่มเครื่องจักรเรียบร้อยแล้ว", Toast.LENGTH_LONG).show();
                // Leave the form once the server has added the machine.
                onBackPressed();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                mProgressDialog.dismiss();
                // This toast shows the throwable's message, which for an HTTP error includes the
                // status code and reason.
                Toast.makeText(AddMachineActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like the back button, closing the form without sending
        // anything.
        onBackPressed(); //call your onBackPressed here
        return super.onSupportNavigateUp();
    }
}
