/*
 * Lists a machine's recorded readings, showing each record's timestamp and either its Celsius
 * value or its color value, and lets a long press delete a record through the API after a
 * confirmation dialog. onBindViewHolder fills the row and hooks the long-press handler, which
 * builds the dialog. The dialog's confirm button sends the delete request, and only a successful
 * reply dismisses the dialog and drops the record from the shared list before the whole list is
 * redrawn. A failed request leaves the dialog open and shows the error in a toast.
 */
package com.ralvotia.maintenancecommunity.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotia.maintenancecommunity.Model.MachineRecord;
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

public class MachineCelsiusAdapter extends RecyclerView.Adapter<MachineCelsiusAdapter.MyViewHolder> {

    private ArrayList<MachineRecord> databasesList;
    private Activity context;

    public MachineCelsiusAdapter(Activity context, ArrayList<MachineRecord> myDataSet) {
        this.databasesList = myDataSet;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_machine_celsius, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final MachineRecord database = databasesList.get(position);
        holder.dateTextView.setText(database.getMachineRecordTs());

        // A record with a Celsius value shows it with a unit; a record without one shows its color
        // string instead.
        if (database.getMachineRecordCelsius()!=null) {
            holder.celsiusTextView.setText(database.getMachineRecordCelsius()+" °C");
            // For the machine id "99999" the reading is shown bare, with no unit. getMachineId()
            // must be non-null on this path.
            if (database.getMachineId().equals("99999")){
                holder.celsiusTextView.setText(database.getMachineRecordCelsius()+"");
            }
        } else {
            holder.celsiusTextView.setText(database.getMachineRecordColor());
        }

        holder.constraintLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_confirm);
                final Button positiveButton = dialog.findViewById(R.id.positiveButton);
                Button negativeButton = dialog.findViewById(R.id.negativeButton);
                dialog.show();
                // The window is sized only after show(), first to full screen and then to a
                // fraction of the display. On a 1080 by 1920 screen that is 810 by 537 pixels,
                // because the casts truncate 537.6.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                int width = (int)(context.getResources().getDisplayMetrics().widthPixels*0.75);
                int height = (int)(context.getResources().getDisplayMetrics().heightPixels*.28);
                dialog.getWindow().setLayout(width, height);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new Retrofit client is built for each confirmation, using the base URL
                        // held in SplashScreenActivity.domain and Gson for bodies.
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(SplashScreenActivity.domain)
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();
                        APIService apiService = retrofit.create(APIService.class);
                        // An error status goes to onFailure and keeps the row. The record itself is
                        // removed, so a second reply removes no other row.
                        apiService.deleteRecord(database.getId()).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                if (!response.isSuccessful()) { onFailure(call, new HttpException(response)); return; }
                                // Retrofit on Android runs these callbacks on the main thread, so
                                // the dialog and the adapter are changed directly here.
                                dialog.dismiss();
                                // Removes by the captured object rather than by position, so the
                                // right record goes even if rows moved since binding.
                                // notifyDataSetChanged then redraws every row.
                                databasesList.remove(database);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                // Shows the HTTP error or network failure text, and the dialog
                                // stays open so the user can retry or cancel.
                                Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return databasesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView celsiusTextView;
        private ConstraintLayout constraintLayout;
        private TextView dateTextView;

        public MyViewHolder(View itemView) {
            super(itemView);
            celsiusTextView = itemView.findViewById(R.id.celsiusTextView);
            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            dateTextView = itemView.findViewById(R.id.dateTextView);
        }
    }
}
