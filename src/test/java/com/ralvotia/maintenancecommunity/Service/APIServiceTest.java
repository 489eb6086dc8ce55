/*
 * Checks, through the API client alone, that update_machine's new name, minimum and maximum come
 * back from a later get_machine call for the same machine id.
 */
package com.ralvotia.maintenancecommunity.Service;

import com.ralvotia.maintenancecommunity.AppTestBase;
import com.ralvotia.maintenancecommunity.Model.Machine;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class APIServiceTest extends AppTestBase {

    /** The update_machine call, which no screen makes, changes what get_machine returns next. */
    @Test
    public void updateMachineChangesWhatGetMachineReturns() throws Exception {
        body(api().updateMachine("1", "ปั๊มน้ำหลัก", "10.0", "50.0"));
        Machine machine = body(api().getMachine("1")).get(0);
        assertEquals("ปั๊มน้ำหลัก", machine.getMachineName());
        assertEquals("10.0", machine.getMachineMin());
        assertEquals("50.0", machine.getMachineMax());
        // Records are not part of the update, and machine 1 still lists two records afterwards.
        assertEquals(2, machine.getMachineRecord().size());
    }
}
