/*
 * Shows one machine's readings and lets the user add one. onCreate reads the machine's id and name
 * from the Intent and wires the views. onResume then fetches the machine by id through Retrofit,
 * and the reply callback fills a new list and sets a fresh MachineCelsiusAdapter, so the
 * RecyclerView must exist before the first onResume. The record button passes the same id and name
 * to MachineRecordActivity.
 */
package com.ralvotia.maintenancecommunity.Program;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralvotia.maintenancecommunity.Adapter.MachineCelsiusAdapter;
import com.ralvotia.maintenancecommunity.Model.Machine;
import com.ralvotia.maintenancecommunity.Model.MachineRecord;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One machine, named by the extras "machineId" and "machineName": its readings, loaded again in
 * onResume so a reading just recorded shows, and a button to record a new one.
 */
public class MachineActivity extends AppCompatActivity {

    /**
     * Both come from the Intent and stay null if the extra was absent; the id is what the server
     * is asked for.
     */
    private String machineId, machineName;

    private RecyclerView recyclerView;
    private Button recordButton;
    /**
     * Replaced, not cleared, on each reply, so an adapter from an earlier load keeps its own list.
     */
    private ArrayList<MachineRecord> machineRecordArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine);
        machineId = getIntent().getStringExtra("machineId");
        machineName = getIntent().getStringExtra("machineName");
        setTitle(machineName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run here, before onResume, because the reply callback sets the adapter on
        // recyclerView.
        setFindViewById();
    }

    private void setFindViewById() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recordButton = findViewById(R.id.recordButton);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MachineRecordActivity reads the same two extras.
                startActivity(new Intent(MachineActivity.this, MachineRecordActivity.class)
                        .putExtra("machineId", machineId)
                        .putExtra("machineName", machineName));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate repeats the request each time the screen comes back
        // to the front, such as on return from MachineRecordActivity.
        getMachine(machineId);
    }

    private void getMachine(String machineId) {
        // A new Retrofit instance per load, built on the domain SplashScreenActivity holds at that
        // moment.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        APIService apiService = retrofit.create(APIService.class);
        apiService.getMachine(machineId).enqueue(new Callback<List<Machine>>() {
            @Override
            public void onResponse(Call<List<Machine>> call, Response<List<Machine>> response) {
                machineRecordArrayList = new ArrayList<>();
                // The reply is [the machine]; machine_record is null when the server leaves it out.
                if (response.body().get(0).getMachineRecord() != null)
                    machineRecordArrayList.addAll(response.body().get(0).getMachineRecord());
                recyclerView.setAdapter(new MachineCelsiusAdapter(MachineActivity.this, machineRecordArrayList));
            }

            @Override
            public void onFailure(Call<List<Machine>> call, Throwable t) {
                Toast.makeText(MachineActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves as Back, leaving this screen for the one beneath it.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
