/*
 * Renders machine tiles. An entry whose status is "addMachine" acts as an add tile that opens
 * AddMachineActivity, and every other entry is a machine tile that opens MachineActivity and shows
 * an animated status indicator. onBindViewHolder picks the branch by status, then sets the icon,
 * the indicator visibility and the click target, and for machine tiles also the indicator style
 * and color.
 */
package com.ralvotia.maintenancecommunity.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvotia.maintenancecommunity.Model.Machine;
import com.ralvotia.maintenancecommunity.Program.AddMachineActivity;
import com.ralvotia.maintenancecommunity.Program.MachineActivity;
import com.ralvotia.maintenancecommunity.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class MachineDashboardAdapter extends RecyclerView.Adapter<MachineDashboardAdapter.MyViewHolder> {

    private ArrayList<Machine> databasesList;
    private Activity context;

    public MachineDashboardAdapter(Activity context, ArrayList<Machine> myDataSet) {
        this.databasesList = myDataSet;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_machine_dashboard, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final Machine database = databasesList.get(position);
        holder.nameTextView.setText(database.getMachineName());
        // Logs the raw status with a trailing "!", so a null status still shows in the log.
        Log.e("qwer", database.getMachineStatus() + "!");
        // Status is null-checked before each equals, so a machine with no status falls through to
        // the yellow indicator.
        if (database.getMachineStatus() != null && database.getMachineStatus().equals("addMachine")) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_add));
            holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, AddMachineActivity.class));
                }
            });
            // The add tile hides the indicator, and the other branch makes it visible again, which
            // a recycled add tile needs.
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_machine_main));
            holder.progressBar.setVisibility(View.VISIBLE);
            // The listener captures the final entry, so each tile opens the machine it was bound
            // to.
            holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, MachineActivity.class)
                            .putExtra("machineId", database.getMachineId())
                            .putExtra("machineName", database.getMachineName()));
                }
            });
            // Status "s" gives a green rotating pulse, "c" gives the same animation in the primary
            // color, and any other value, null included, gives a yellow pulse-sync animation. For
            // example, a status of "x" lands in the last branch.
            if (database.getMachineStatus() != null && database.getMachineStatus().equals("s")) {
                // setIndicator takes the indicator's class name as a string, which the library
                // resolves.
                holder.progressBar.setIndicator("BallClipRotatePulseIndicator");
                holder.progressBar.setIndicatorColor(context.getResources().getColor(R.color.colorGreen));
            } else if (database.getMachineStatus() != null && database.getMachineStatus().equals("c")) {
                holder.progressBar.setIndicator("BallClipRotatePulseIndicator");
                holder.progressBar.setIndicatorColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.progressBar.setIndicator("BallPulseSyncIndicator");
                holder.progressBar.setIndicatorColor(context.getResources().getColor(R.color.colorYellow));
            }
        }
    }

    @Override
    public int getItemCount() {
        return databasesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTextView;
        private ConstraintLayout constraintLayout;
        private ImageView imageView;
        /**
         * An animated loading view used here as a status light, not as a progress bar.
         */
        private AVLoadingIndicatorView progressBar;


        public MyViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            imageView = itemView.findViewById(R.id.imageView);
            progressBar = itemView.findViewById(R.id.progressBar);

        }
    }
}
