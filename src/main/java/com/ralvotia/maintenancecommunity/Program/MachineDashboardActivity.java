package com.ralvotia.maintenancecommunity.Program;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import com.ralvotia.maintenancecommunity.Adapter.MachineDashboardAdapter;
import com.ralvotia.maintenancecommunity.Model.Machine;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The machine list as tiles with each machine's status, followed by the add tile. Like the list
 * it loads again in onResume, so a machine added from the add tile shows on return.
 */
public class MachineDashboardActivity extends MachineListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.program_dashboard);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    @Override
    protected Call<List<Machine>> getMachines(APIService apiService) {
        return apiService.getMachineStatus(userId);
    }

    @Override
    protected void setAdapter(ArrayList<Machine> machineArrayList) {
        // The adapter draws the entry with status "addMachine" as the add tile.
        machineArrayList.add(new Machine("addMachine", getString(R.string.program_add)));
        recyclerView.setAdapter(new MachineDashboardAdapter(this, machineArrayList));
    }
}
