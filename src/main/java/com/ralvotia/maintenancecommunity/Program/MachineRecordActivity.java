/*
 * Lets a user save one reading for a machine: a number, a colour status, or both, stamped with a
 * date and time they pick. onCreate reads the machine id and name from the launching Intent and
 * the user id from shared preferences, then wires the date and time pickers. setFindViewById binds
 * the other views and installs the confirm and colour handlers. The pickers and colour buttons
 * write into shared fields (year, month, day, hour, minute, color), which onClickConfirmButton and
 * insertMachineRecord read on confirm. The reading is posted through Retrofit, and a
 * non-cancelable progress dialog blocks the screen until the request callback dismisses it.
 */
package com.ralvotia.maintenancecommunity.Program;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;

import java.math.BigDecimal;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MachineRecordActivity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    /**
     * Null when no user id is stored in preferences; it is passed to the request unchanged.
     */
    private String userId;
    private ProgressDialog mProgressDialog;

    private Button confirmButton;
    private EditText valueEditText;
    private TextView dateTextView, timeTextView;
    private ConstraintLayout colorLayout;
    private TextView defaultTextView, greenTextView, yellowTextView, redTextView;
    private TextView nameTextView;

    /**
     * Chosen status: null before any tap or after tapping the default swatch, otherwise "green",
     * "yellow" or "red"; a null colour together with an empty value blocks submission.
     */
    private String color;
    private String machineId, machineName;

    /**
     * These date and time fields start at the moment the activity is created and are overwritten
     * by the picker callbacks; month keeps Calendar's zero-based numbering, so each display and
     * the request add one (month 2 is shown as 03).
     */
    final Calendar c = Calendar.getInstance();
    int  year = c.get(Calendar.YEAR);
    int month = c.get(Calendar.MONTH);
    int day = c.get(Calendar.DAY_OF_MONTH);


    Calendar mcurrentTime = Calendar.getInstance();
    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
    int minute = mcurrentTime.get(Calendar.MINUTE);

    /**
     * Request timestamp in year-MM-dd HH:mm form, rebuilt on every submit; for example month 2,
     * day 7, hour 9 and minute 5 give "...-03-07 09:05".
     */
    String requireDateReal = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_record);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // Both extras are null if the caller did not supply them.
        machineId = intent.getStringExtra("machineId");
        machineName = intent.getStringExtra("machineName");

        sharedPreferences = getSharedPreferences("sharedPreferences",MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", null);
        // Must run after machineName is read, because setFindViewById copies it into nameTextView.
        setFindViewById();
        setTitle(machineName);

        //date
        dateTextView = findViewById(R.id.dateTextView);
        timeTextView = findViewById(R.id.timeTextView);

        // The initial text uses the same two-digit padding as the timestamp built in
        // insertMachineRecord, so what is shown matches what is sent.
        dateTextView.setText(year + "-" + String.format("%02d", (month+1))+ "-" + String.format("%02d", day));
        timeTextView.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));

        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the last chosen date; the listener writes back to the outer
                // fields, and year needs MachineRecordActivity.this because the parameter of the
                // same name hides it.
                DatePickerDialog datePickerDialog = new DatePickerDialog(MachineRecordActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                MachineRecordActivity.this.year = year;
                                month = monthOfYear;
                                day = dayOfMonth;
                                dateTextView.setText(MachineRecordActivity.this.year + "-" + String.format("%02d", (month+1))+ "-" + String.format("%02d", day));
                            }

                        }, year, month, day);
                // Future days cannot be picked; the latest selectable day is the current one when
                // the dialog opens.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
                // Dialog buttons exist only after show(), so their text colour is set afterwards.
                datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorText));
                datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorText));
            }
        });

        //time
        timeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog mTimePicker;
                // Opens in 24-hour mode at the last chosen time; the picked hour and minute feed
                // the request timestamp.
                mTimePicker = new TimePickerDialog(MachineRecordActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        hour = selectedHour;
                        minute = selectedMinute;
                        timeTextView.setText( String.format("%02d", hour) + ":" + String.format("%02d", minute));
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
                mTimePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorText));
                mTimePicker.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorText));
            }
        });

    }

    /**
     * Binds the form views, shows the machine name, and installs the confirm listener and, through
     * setOnClickColor, the four colour listeners.
     */
    private void setFindViewById() {
        valueEditText = findViewById(R.id.valueEditText);
        confirmButton = findViewById(R.id.confirmButton);
        colorLayout = findViewById(R.id.colorLayout);
        defaultTextView = findViewById(R.id.defaultTextView);
        greenTextView = findViewById(R.id.greenTextView);
        yellowTextView = findViewById(R.id.yellowTextView);
        redTextView = findViewById(R.id.redTextView);

        nameTextView = findViewById(R.id.nameTextView);
        nameTextView.setText(machineName);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickConfirmButton();
            }
        });

        setOnClickColor();
    }

    /**
     * The spinner is shown first and cannot be cancelled, so the branches below either dismiss it
     * directly or hand off to insertMachineRecord, whose callbacks dismiss it.
     */
    private void onClickConfirmButton() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("กรุณารอสักครู่.....");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // A lone "." is treated as empty because Double.parseDouble cannot read it.
        if (valueEditText.getText().toString().isEmpty() || valueEditText.getText().toString().equals(".")){
            // With no number, a chosen colour alone still makes a record, and the value is sent as
            // null.
            if (color == null){
                mProgressDialog.dismiss();
                Toast.makeText(this, "กรุณาใส่ข้อมูล", Toast.LENGTH_SHORT).show();
            }else {
                insertMachineRecord(userId,machineId,null,color);
            }
        }else {
            // Normalises the typed number before sending it, in plain digits. For example, "5"
            // becomes "5.0", ".5" becomes "0.5" and "12345678" stays "12345678".
            String value = BigDecimal.valueOf(Double.parseDouble(valueEditText.getText().toString())).toPlainString();
            insertMachineRecord(userId,machineId,value,color);
        }

    }

    /**
     * Builds the timestamp from the current picker fields, creates a Retrofit client for
     * SplashScreenActivity.domain with a Gson converter, and enqueues the insert. When called from
     * onClickConfirmButton, value or color may be null, but never both.
     */
    private void insertMachineRecord(String userId, String machineId, String value, String color) {

        requireDateReal = (year + "-" + String.format("%02d", (month+1)) + "-" + String.format("%02d", day)
                + " " + String.format("%02d", hour) + ":" +String.format("%02d", minute));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        APIService service = retrofit.create(APIService.class);
        // The call has no response body; only the HTTP status decides success.
        Call<Void> call = service.insertMachineRecord(userId,machineId,value,color,requireDateReal);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // A non-2xx status is wrapped in an HttpException and passed to onFailure, so
                // server errors and network failures share one dismiss-and-toast path.
                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                // Dismisses the spinner and leaves the screen once the server has stored the reading.
                mProgressDialog.dismiss();
                Toast.makeText(getApplicationContext(),"บันทึกค่าสำเร็จ",Toast.LENGTH_LONG).show();
                onBackPressed();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // The screen stays open so the user can retry.
                mProgressDialog.dismiss();
                // For an HttpException, Retrofit's message includes the status code, so the toast
                // shows it.
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each of the four swatches sets color, animates colorLayout's background from its current
     * colour to the swatch colour over 300 ms, and gives only the tapped swatch its bordered
     * drawable, so the border marks the current choice.
     */
    private void setOnClickColor() {
        defaultTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the status means a later submit needs a number in valueEditText.
                color = null;
                // The animation starts from the layout's current colour, so a tap during a running
                // animation blends on from wherever the last one reached; the cast requires the
                // background to be a ColorDrawable.
                int colorFrom = ((ColorDrawable) colorLayout.getBackground()).getColor();
                int colorTo = (getResources().getColor(R.color.com_facebook_button_login_silver_background_color_pressed));
                ObjectAnimator colorAnimation = ObjectAnimator.ofObject(colorLayout, "backgroundColor", new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.setDuration(300);
                colorAnimation.start();

                greenTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green));
                defaultTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_default_border));
                yellowTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_yellow));
                redTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_red));
            }
        });
        greenTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                color = "green";
                int colorFrom = ((ColorDrawable) colorLayout.getBackground()).getColor();
                int colorTo = (getResources().getColor(R.color.colorGreen));
                ObjectAnimator colorAnimation = ObjectAnimator.ofObject(colorLayout, "backgroundColor", new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.setDuration(300);
                colorAnimation.start();

                greenTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_border));
                defaultTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_default));
                yellowTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_yellow));
                redTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_red));
            }
        });
        yellowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                color = "yellow";
                int colorFrom = ((ColorDrawable) colorLayout.getBackground()).getColor();
                int colorTo = (getResources().getColor(R.color.colorYellow));
                ObjectAnimator colorAnimation = ObjectAnimator.ofObject(colorLayout, "backgroundColor", new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.setDuration(300);
                colorAnimation.start();

                greenTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green));
                defaultTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_default));
                yellowTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_yellow_border));
                redTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_red));
            }
        });
        redTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                color = "red";
                int colorFrom = ((ColorDrawable) colorLayout.getBackground()).getColor();
                int colorTo = (getResources().getColor(R.color.colorPrimary));
                ObjectAnimator colorAnimation = ObjectAnimator.ofObject(colorLayout, "backgroundColor", new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.setDuration(300);
                colorAnimation.start();

                greenTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green));
                defaultTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_default));
                yellowTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_yellow));
                redTextView.setBackground(getResources().getDrawable(R.drawable.rounded_corner_red_border));
            }
        });
    }


    /**
     * The Up arrow acts like Back and leaves this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
