/*
 * Lists the user's machines and lets a subclass change what is fetched and how it is shown.
 * onCreate reads userId from the shared preferences and sets up a one-column grid. Each onResume
 * builds a Retrofit client on SplashScreenActivity.domain and enqueues getMachines, whose reply
 * goes to setAdapter. MachineDashboardActivity overrides those two hooks and replaces the layout
 * manager.
 */
package com.ralvotia.maintenancecommunity.Program;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.ralvotia.maintenancecommunity.Adapter.MachineListAdapter;
import com.ralvotia.maintenancecommunity.Model.Machine;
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
 * The user's machines by name, loaded again in onResume. A tap opens the machine and a long press
 * cancels it (see MachineListAdapter). MachineDashboardActivity is this screen as status tiles.
 */
public class MachineListActivity extends AppCompatActivity {

    protected String userId;
    protected RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_list);
        // Null if no userId was saved in that preferences file; it is passed to the request as it
        // is.
        userId = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE).getString("userId", null);
        setTitle(R.string.program_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // getMachines can be overridden, so the request sent here is whatever the running class
        // returns, the list call by default.
        getMachines(retrofit.create(APIService.class)).enqueue(new Callback<List<Machine>>() {
            @Override
            public void onResponse(Call<List<Machine>> call, Response<List<Machine>> response) {
                // A fresh list for each reply; the adapter removes a cancelled machine from it.
                setAdapter(new ArrayList<>(response.body()));
            }

            @Override
            public void onFailure(Call<List<Machine>> call, Throwable t) {
                Toast.makeText(MachineListActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Hook for subclasses; it runs with userId already set by onCreate.
     */
    protected Call<List<Machine>> getMachines(APIService apiService) {
        return apiService.getMachineList(userId);
    }

    /**
     * Hook: receives its own mutable copy of the reply, which a subclass may add entries to before
     * setting its adapter.
     */
    protected void setAdapter(ArrayList<Machine> machineArrayList) {
        recyclerView.setAdapter(new MachineListAdapter(this, machineArrayList));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
