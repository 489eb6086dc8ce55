/*
 * Gson model for one recorded reading of a machine: a colour, a Celsius value, a timestamp and the
 * ids of the user and machine it belongs to. Every value is a string copied from JSON, with no
 * parsing or validation here.
 */
package com.ralvotia.maintenancecommunity.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MachineRecord {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("machine_record_color")
    @Expose
    private String machineRecordColor;
    /**
     * The temperature arrives as text, so callers must parse it and cope with null or a
     * non-numeric value.
     */
    @SerializedName("machine_record_celsius")
    @Expose
    private String machineRecordCelsius;
    /**
     * The timestamp is kept unparsed, and its format is whatever the server sends.
     */
    @SerializedName("machine_record_ts")
    @Expose
    private String machineRecordTs;
    @SerializedName("user_id")
    @Expose
    private String userId;
    /**
     * This uses the same JSON key as Machine's id, which lets a record be matched to its machine
     * by string equality.
     */
    @SerializedName("machine_id")
    @Expose
    private String machineId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public String getMachineRecordCelsius() {
        return machineRecordCelsius;
    }

    public void setMachineRecordCelsius(String machineRecordCelsius) {
        this.machineRecordCelsius = machineRecordCelsius;
    }

    public String getMachineRecordColor() {
        return machineRecordColor;
    }

    public void setMachineRecordColor(String machineRecordColor) {
        this.machineRecordColor = machineRecordColor;
    }

    public String getMachineRecordTs() {
        return machineRecordTs;
    }

    public void setMachineRecordTs(String machineRecordTs) {
        this.machineRecordTs = machineRecordTs;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
