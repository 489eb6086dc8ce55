package com.ralvotia.maintenancecommunity.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotia.maintenancecommunity.Model.Machine;
import com.ralvotia.maintenancecommunity.Program.MachineActivity;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.Service.APIService;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows machines by name. A tap opens MachineActivity for that machine. A long press offers to
 * cancel the machine on the server and drops its row on a successful reply.
 */
public class MachineListAdapter extends RecyclerView.Adapter<MachineListAdapter.MyViewHolder> {

    private ArrayList<Machine> databasesList;
    private Activity context;

    //This is a constructor for this adapter.
    public MachineListAdapter(Activity context, ArrayList<Machine> databasesList){
        super();
        // The caller's list is kept by reference, not copied, so a cancel removes the machine from
        // the caller's list as well.
        this.databasesList = databasesList;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTextView;
        private ConstraintLayout constraintLayout;

        //This is a constructor for view holder.
        public MyViewHolder(View view) {
            super(view);
            nameTextView = view.findViewById(R.id.nameTextView);
            constraintLayout = view.findViewById(R.id.constraintLayout);
        }
    }

    //This method should inflate the layout of your item.
    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_machine_list, parent, false);
        return new MyViewHolder(convertView);
    }

    //This method bind a view with data.
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final Machine database = databasesList.get(position);
        Log.e("ASDASD", database.getMachineId());
        holder.nameTextView.setText(database.getMachineName());
        holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The machine id and name are passed under the extras "machineId" and
                // "machineName".
                context.startActivity(new Intent(context, MachineActivity.class).
                        putExtra("machineId", database.getMachineId()).
                        putExtra("machineName", database.getMachineName()));
            }
        });

        holder.constraintLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //The item with machine id "99999" cannot be cancelled.
                if (database.getMachineId().equals("99999")) return false;

                //Set up the dialog box.
                final Dialog dialog = new Dialog(context);
                // The confirm dialog is built fresh on every long press and is shared by both
                // button listeners below.
                dialog.setContentView(R.layout.dialog_confirm);
                final Button positiveButton = dialog.findViewById(R.id.positiveButton);
                final Button negativeButton = dialog.findViewById(R.id.negativeButton);
                dialog.show();
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                //This code is for setting up the size of an alert dialog.
                float width = (float) (context.getResources().getDisplayMetrics().widthPixels*0.75);
                float height = (float) (context.getResources().getDisplayMetrics().heightPixels*0.28);
                // The window is stretched to full screen and then resized to 75% of the screen
                // width and 28% of its height. On a 1080 x 1920 px screen that gives 810 x 537 px,
                // with fractions dropped by the int casts.
                dialog.getWindow().setLayout((int) width, (int) height);

                //Set up an event to "any button" on an alert dialog.
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrofit is built on each confirm. Retrofit requires
                        // SplashScreenActivity.domain to end with "/", or build() throws.
                        APIService apiService = new Retrofit.Builder().baseUrl(SplashScreenActivity.domain).addConverterFactory(GsonConverterFactory.create()).build().create(APIService.class);
                        apiService.cancelMachine(database.getMachineId()).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                // An error status goes to onFailure and keeps the row. The machine
                                // itself is removed, so a second reply removes no other row.
                                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                                dialog.dismiss();
                                databasesList.remove(database);
                                // Rebinding every row shows the remaining items in their new
                                // places.
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                // On a network failure or an error status the dialog stays open,
                                // so confirm can be pressed again.
                                Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

                return false;
            }
        });
    }
    @Override
    public int getItemCount() {
        return databasesList.size();
    }
}
