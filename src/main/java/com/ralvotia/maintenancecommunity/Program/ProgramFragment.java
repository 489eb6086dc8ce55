/*
 * Shows the program home tab: the stored display name and three entries for the machine dashboard,
 * adding a machine and the machine list. Each entry opens its screen only when a user id is stored
 * in shared preferences, and LoginActivity otherwise. The id and name are read in onCreateView and
 * again in onResume, so a change made on another screen takes effect when the user comes back.
 */
package com.ralvotia.maintenancecommunity.Program;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.User.Login.LoginActivity;

public class ProgramFragment extends Fragment {

    /**
     * Both are null when no user is stored; they are refreshed on every resume.
     */
    private String userId, userDisplayName;
    private SharedPreferences sharedPreferences;

    private ConstraintLayout displayLayout;
    private ConstraintLayout addMachineLayout, machineLayout;

    private TextView nameTextView;

    public ProgramFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_program, container, false);

        // Same preferences file and "userId" key that MachineRecordActivity reads.
        sharedPreferences = getContext().getSharedPreferences("sharedPreferences",Context.MODE_PRIVATE);
        userDisplayName = sharedPreferences.getString("userDisplayName", null);
        userId = sharedPreferences.getString("userId", null);

        setFindViewById(view);
        return view;
    }

    private void setFindViewById(View view) {
        displayLayout = view.findViewById(R.id.displayLayout);
        nameTextView = view.findViewById(R.id.nameTextView);
        nameTextView.setText(userDisplayName);

        addMachineLayout = view.findViewById(R.id.addMachineLayout);
        machineLayout = view.findViewById(R.id.machineLayout);

        displayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // userId is checked at click time, so the result reflects the value loaded on the
                // latest resume.
                if (userId!=null){
                    startActivity(new Intent(getContext(), MachineDashboardActivity.class));
                }else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });

        addMachineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userId!=null){
                    startActivity(new Intent(getContext(), AddMachineActivity.class));
                }else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });


        machineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userId!=null){
                    startActivity(new Intent(getContext(), MachineListActivity.class));
                }else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Re-reading here lets the click handlers and the name label pick up a login or logout
        // made while another activity was in front.
        sharedPreferences = getContext().getSharedPreferences("sharedPreferences",Context.MODE_PRIVATE);
        userDisplayName = sharedPreferences.getString("userDisplayName", null);
        userId = sharedPreferences.getString("userId", null);

        nameTextView.setText(userDisplayName);

        super.onResume();
    }
}
