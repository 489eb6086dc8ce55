/*
 * Gson model for one machine: its id, status, name, minimum and maximum, plus an optional list of
 * its records. All scalar values are kept as strings exactly as the JSON gives them, so numeric
 * limits must be parsed before any comparison.
 */
package com.ralvotia.maintenancecommunity.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Machine {

    @SerializedName("machine_id")
    @Expose
    private String machineId;
    @SerializedName("machine_status")
    @Expose
    private String machineStatus;
    @SerializedName("machine_name")
    @Expose
    private String machineName;
    /**
     * The minimum and maximum are text, not numbers, and may be absent, so any comparison must
     * parse them and handle null.
     */
    @SerializedName("machine_min")
    @Expose
    private String machineMin;
    @SerializedName("machine_max")
    @Expose
    private String machineMax;

    /**
     * Holds the nested records under this machine. It is null when the response has no
     * "machine_record" key.
     */
    @SerializedName("machine_record")
    @Expose
    private ArrayList<MachineRecord> machineRecord = null;

    /**
     * Sets only the status and name. The id, limits and records stay null until a setter or Gson
     * fills them.
     */
    public Machine(String machineStatus, String machineName) {
        this.machineStatus = machineStatus;
        this.machineName = machineName;
    }

    public String getMachineStatus() {
        return machineStatus;
    }

    public void setMachineStatus(String machineStatus) {
        this.machineStatus = machineStatus;
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public String getMachineMin() {
        return machineMin;
    }

    public void setMachineMin(String machineMin) {
        this.machineMin = machineMin;
    }

    public String getMachineMax() {
        return machineMax;
    }

    public void setMachineMax(String machineMax) {
        this.machineMax = machineMax;
    }

    public ArrayList<MachineRecord> getMachineRecord() {
        return machineRecord;
    }

    public void setMachineRecord(ArrayList<MachineRecord> machineRecord) {
        this.machineRecord = machineRecord;
    }
}
