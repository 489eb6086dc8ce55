/*
 * Robolectric tests of the program tab and the machine screens: the dashboard tiles, the add form,
 * the machine list, a machine's readings and the record form. Most tests sign in by storing userId
 * "1", drive the screen and wait for the asynchronous replies. They then check both what the rows
 * show and what the backend stored, read back through api() and body(). In the seeded data user 1
 * has four machines, machine "1" has two readings and machine "3" one. addMachine and save fill a
 * form and wait for it to close on success, confirm long-presses a row and accepts its dialog, and
 * rows waits for a list to reach a row count before anything is read.
 */
package com.ralvotia.maintenancecommunity.Program;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvotia.maintenancecommunity.AppTestBase;
import com.ralvotia.maintenancecommunity.MainActivity;
import com.ralvotia.maintenancecommunity.Model.Machine;
import com.ralvotia.maintenancecommunity.Model.MachineRecord;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.User.Login.LoginActivity;
import com.wang.avi.AVLoadingIndicatorView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProgramTest extends AppTestBase {

    /** Signed out, each of the program tab's three entries sends to login; signed in (read on resume), they open their screens. */
    @Test
    public void programTabOpensItsEntriesOrLogin() throws Exception {
        // Kept as a controller so the test can pause and resume MainActivity after signing in.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_program);
        // Idling lets the tab switch finish so the program tab's entries exist.
        shadowOf(Looper.getMainLooper()).idle();
        int[] entries = {R.id.displayLayout, R.id.addMachineLayout, R.id.machineLayout};
        Class<?>[] screens = {MachineDashboardActivity.class, AddMachineActivity.class, MachineListActivity.class};
        // With no userId stored, each entry's started intent points at LoginActivity.
        for (int entry : entries) assertEquals(LoginActivity.class, screen(main, entry));
        signIn("1");
        // Pausing and resuming makes the tab read the stored userId again.
        controller.pause().resume();
        for (int i = 0; i < 3; i++) assertEquals(screens[i], screen(main, entries[i]));
    }

    /** A machine is added with its name and optional limits; an empty name is refused and sends nothing. */
    @Test
    public void addMachineNeedsANameOnly() throws Exception {
        signIn("1");
        AddMachineActivity form = start(AddMachineActivity.class);
        // Clicked with every field empty.
        form.findViewById(R.id.addButton).performClick();
        assertEquals("กรุณากรอกชื่อเครื่องจักร", ShadowToast.getTextOfLatestToast());
        // The latest dialog is not left showing, so no progress spinner stays up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // settle gives any stray request time to land before the backend's list is checked for the
        // seeded four machines.
        settle();
        assertEquals(4, body(api().getMachineList("1")).size());

        // A lone "." as minimum is stored as null, and "70" as maximum comes back as "70.0".
        addMachine(new Intent(context, AddMachineActivity.class), "เครื่องกลึง", ".", "70");
        assertEquals("เพิ่มเครื่องจักรเรียบร้อยแล้ว", ShadowToast.getTextOfLatestToast());
        List<Machine> machines = body(api().getMachineList("1"));
        // Index 4 is the new machine, appended after the four seeded ones.
        Machine added = machines.get(4);
        assertEquals("เครื่องกลึง", added.getMachineName());
        assertNull(added.getMachineMin());
        assertEquals("70.0", added.getMachineMax());
    }

    /** One tile per machine in its status colour, the add tile last; a machine added there shows on return. */
    @Test
    public void dashboardShowsStatusTilesAndTheAddTile() throws Exception {
        signIn("1");
        ActivityController<MachineDashboardActivity> controller = Robolectric.buildActivity(MachineDashboardActivity.class).setup();
        MachineDashboardActivity dashboard = controller.get();
        // Five tiles: the four machines and the add tile.
        RecyclerView tiles = rows(dashboard, 5);
        int[] colours = {R.color.colorGreen, R.color.colorPrimary, R.color.colorYellow};
        // The first three tiles' indicator colours follow their machines' statuses in the seeded
        // data.
        for (int i = 0; i < 3; i++) assertEquals(context.getColor(colours[i]), indicator(tiles, i).getIndicatorColor());
        assertEquals("คอมเพรสเซอร์", text(row(tiles, 2), R.id.nameTextView));
        // Tapping a machine tile passes its id and name to MachineActivity.
        Intent machine = opened(dashboard, row(tiles, 0));
        assertEquals(MachineActivity.class.getName(), machine.getComponent().getClassName());
        assertEquals("1", machine.getStringExtra("machineId"));
        assertEquals("ปั๊มน้ำ", machine.getStringExtra("machineName"));

        assertEquals("เพิ่มเครื่องจักร", text(row(tiles, 4), R.id.nameTextView));
        // The add tile hides the status indicator.
        assertEquals(View.GONE, indicator(tiles, 4).getVisibility());
        // The add tile's intent opens the form that addMachine fills; empty limits are allowed.
        addMachine(opened(dashboard, row(tiles, 4)), "เครื่องกลึง", "", "");
        // Resume reloads the tiles, and the new machine sits before the add tile at index 4 with
        // the yellow colour.
        controller.pause().resume();
        tiles = rows(dashboard, 6);
        assertEquals("เครื่องกลึง", text(row(tiles, 4), R.id.nameTextView));
        assertEquals(context.getColor(R.color.colorYellow), indicator(tiles, 4).getIndicatorColor());
    }

    /** The list opens a machine on a tap; a long press cancels it after the confirm dialog, never "99999". */
    @Test
    public void machineListOpensAndCancelsMachines() throws Exception {
        signIn("1");
        MachineListActivity screen = start(MachineListActivity.class);
        // Four rows, with no add tile on this screen.
        RecyclerView list = rows(screen, 4);
        assertEquals("ชั่วโมงทำงาน", text(row(list, 3), R.id.nameTextView));
        // Row 2 is machine "3".
        Intent machine = opened(screen, row(list, 2));
        assertEquals("3", machine.getStringExtra("machineId"));
        assertEquals("คอมเพรสเซอร์", machine.getStringExtra("machineName"));

        // Row 3 is the machine with id "99999", named as in the record tests below; its long press
        // opens no dialog.
        row(list, 3).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        row(list, 2).performLongClick();
        // The negative button closes the dialog without a request, so the backend keeps four
        // machines.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertEquals(4, body(api().getMachineList("1")).size());

        // Confirming cancels machine "3"; the list drops to three rows and the former row 3 moves
        // up to index 2.
        confirm(row(list, 2));
        list = rows(screen, 3);
        assertEquals("ชั่วโมงทำงาน", text(row(list, 2), R.id.nameTextView));
        List<Machine> machines = body(api().getMachineList("1"));
        assertEquals(3, machines.size());
        assertTrue(machines.stream().noneMatch(m -> m.getMachineId().equals("3")));
    }

    /** A machine's readings newest first; a long press deletes one after confirming; the button opens the record screen. */
    @Test
    public void machineListsDeletesReadingsAndOpensRecord() throws Exception {
        // No sign-in is needed to list a machine's readings.
        MachineActivity screen = start(MachineActivity.class, machine("1", "ปั๊มน้ำ"));
        assertEquals("ปั๊มน้ำ", screen.getTitle().toString());
        RecyclerView readings = rows(screen, 2);
        // Row 0 is the newest reading, shown with its unit and a minute-precision timestamp.
        assertEquals("45.5 °C", text(row(readings, 0), R.id.celsiusTextView));
        assertEquals("2019-03-02 08:00", text(row(readings, 0), R.id.dateTextView));
        assertEquals("72.0 °C", text(row(readings, 1), R.id.celsiusTextView));

        // Deleting row 0 leaves only the reading with id "1" on the backend.
        confirm(row(readings, 0));
        readings = rows(screen, 1);
        assertEquals("72.0 °C", text(row(readings, 0), R.id.celsiusTextView));
        List<MachineRecord> stored = body(api().getMachine("1")).get(0).getMachineRecord();
        assertEquals(1, stored.size());
        assertEquals("1", stored.get(0).getId());

        // The record button forwards the machine's id and name.
        Intent record = opened(screen, screen.findViewById(R.id.recordButton));
        assertEquals(MachineRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("1", record.getStringExtra("machineId"));
        assertEquals("ปั๊มน้ำ", record.getStringExtra("machineName"));
    }

    /** A value at a picked date and time, then a colour alone; both readings show and the tile turns red. */
    @Test
    public void recordingShowsTheReadingsAndTheStatus() throws Exception {
        signIn("1");
        ActivityController<MachineActivity> controller =
                Robolectric.buildActivity(MachineActivity.class, machine("3", "คอมเพรสเซอร์")).setup();
        MachineActivity screen = controller.get();
        // Waits for machine "3"'s single seeded reading before opening the record form.
        rows(screen, 1);
        Intent intent = opened(screen, screen.findViewById(R.id.recordButton));
        MachineRecordActivity record = start(MachineRecordActivity.class, intent);
        assertEquals("คอมเพรสเซอร์", text(record.getWindow().getDecorView(), R.id.nameTextView));
        record.findViewById(R.id.dateTextView).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 shows as 03 in the field.
        date.updateDate(2019, 2, 5);
        pick(date);
        record.findViewById(R.id.timeTextView).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time field pads both parts to two digits, as 9 and 3 become 09:03.
        time.updateTime(9, 3);
        pick(time);
        assertEquals("2019-03-05", ((TextView) record.findViewById(R.id.dateTextView)).getText().toString());
        assertEquals("09:03", ((TextView) record.findViewById(R.id.timeTextView)).getText().toString());
        // Chip 0 means a value with no colour.
        save(record, "5", 0);
        assertEquals("บันทึกค่าสำเร็จ", ShadowToast.getTextOfLatestToast());

        // A second form from the same intent saves only the red chip, with no value.
        save(start(MachineRecordActivity.class, intent), "", R.id.redTextView);
        controller.pause().resume();
        // Three readings newest first: the red one, the 5.0 one at the picked time, then the
        // seeded yellow one.
        RecyclerView readings = rows(screen, 3);
        assertEquals("red", text(row(readings, 0), R.id.celsiusTextView));
        assertEquals("5.0 °C", text(row(readings, 1), R.id.celsiusTextView));
        assertEquals("2019-03-05 09:03", text(row(readings, 1), R.id.dateTextView));
        assertEquals("yellow", text(row(readings, 2), R.id.celsiusTextView));

        RecyclerView tiles = rows(start(MachineDashboardActivity.class), 5);
        // The newest reading's colour now drives tile 2, which shows colorPrimary instead of
        // yellow.
        assertEquals(context.getColor(R.color.colorPrimary), indicator(tiles, 2).getIndicatorColor());
    }

    /** MachineRecordActivity's rules: an empty reading (no value, a lone ".", the default chip) is refused; numbers are normalised. */
    @Test
    public void recordRefusesEmptyReadingsAndNormalisesNumbers() throws Exception {
        signIn("1");
        // Machine "99999" starts with one seeded reading.
        Intent intent = machine("99999", "ชั่วโมงทำงาน");
        MachineRecordActivity record = start(MachineRecordActivity.class, intent);
        // No value and no chip.
        record.findViewById(R.id.confirmButton).performClick();
        assertEquals("กรุณาใส่ข้อมูล", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Reset so the next check can't match the earlier toast.
        ShadowToast.reset();
        record.findViewById(R.id.greenTextView).performClick();
        // Tapping default after green drops the colour again, so with a lone "." nothing is left
        // to save.
        record.findViewById(R.id.defaultTextView).performClick();
        ((EditText) record.findViewById(R.id.valueEditText)).setText(".");
        record.findViewById(R.id.confirmButton).performClick();
        assertEquals("กรุณาใส่ข้อมูล", ShadowToast.getTextOfLatestToast());
        settle();
        // The form stays open and the backend still holds only the seeded reading.
        assertFalse(record.isFinishing());
        assertEquals(1, body(api().getMachine("99999")).get(0).getMachineRecord().size());

        // A lone "." saves when a chip is picked, and is stored as a null value.
        save(start(MachineRecordActivity.class, intent), ".", R.id.greenTextView);
        save(start(MachineRecordActivity.class, intent), ".5", R.id.yellowTextView);
        // Leading zeros go: "0012" is stored as "12.0", just as ".5" becomes "0.5".
        save(start(MachineRecordActivity.class, intent), "0012", 0);
        List<MachineRecord> stored = body(api().getMachine("99999")).get(0).getMachineRecord();
        // Expected rows are newest first, so index 0 is the last save.
        String[][] expected = {{"12.0", null}, {"0.5", "yellow"}, {null, "green"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], stored.get(i).getMachineRecordCelsius());
            assertEquals(expected[i][1], stored.get(i).getMachineRecordColor());
            // Each reading carries the signed-in userId.
            assertEquals("1", stored.get(i).getUserId());
        }
        // Four readings: three saved here plus the seeded one; row 0 shows "12.0" with no unit
        // text.
        RecyclerView readings = rows(start(MachineActivity.class, intent), 4);
        assertEquals("12.0", text(row(readings, 0), R.id.celsiusTextView));
    }

    /** An error status or a failed call dismisses the spinner, shows the error and keeps the form open. */
    @Test
    public void addAndRecordKeepTheFormOnFailure() throws Exception {
        signIn("1");
        // Both endpoints answer 500 while the rest of the backend works.
        backend.fail("add_machine.php", 500);
        backend.fail("insert_machine_record.php", 500);
        AddMachineActivity form = start(AddMachineActivity.class);
        ((EditText) form.findViewById(R.id.nameEditText)).setText("เครื่องกลึง");
        form.findViewById(R.id.addButton).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("HTTP 500"));
        MachineRecordActivity record = start(MachineRecordActivity.class, machine("1", "ปั๊มน้ำ"));
        ((EditText) record.findViewById(R.id.valueEditText)).setText("5");
        record.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("HTTP 500"));
        // Neither failed request stored anything: four machines and two readings remain.
        assertEquals(4, body(api().getMachineList("1")).size());
        assertEquals(2, body(api().getMachine("1")).get(0).getMachineRecord().size());

        // With the backend stopped, the next confirm fails at the connection rather than with a
        // status.
        backend.stop();
        ShadowToast.reset();
        record.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The connection failure shows exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount());
        // Neither form closed on any failure.
        assertFalse(form.isFinishing() || record.isFinishing());
    }

    /** A tile recycled from the add tile shows its machine's indicator again. */
    @Test
    @SuppressWarnings("unchecked")
    public void tileRecycledFromTheAddTileShowsItsIndicator() throws Exception {
        signIn("1");
        RecyclerView tiles = rows(start(MachineDashboardActivity.class), 5);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = tiles.getAdapter();
        // A holder made directly, so the same view is bound first to the add tile at position 4
        // and then to machine 0, as recycling would.
        RecyclerView.ViewHolder tile = adapter.createViewHolder(tiles, 0);
        adapter.bindViewHolder(tile, 4);
        adapter.bindViewHolder(tile, 0);
        // Binding the machine must make the indicator visible again after the add tile hid it.
        assertEquals(View.VISIBLE, tile.itemView.findViewById(R.id.progressBar).getVisibility());
    }

    /** A cancel the server refuses keeps its row; confirm pressed twice removes only its machine. */
    @Test
    public void refusedOrRepeatedConfirmRemovesOnlyItsRow() throws Exception {
        signIn("1");
        RecyclerView list = rows(start(MachineListActivity.class), 4);
        // Set after the list loads, so only the cancel request fails.
        backend.fail("cancel_machine.php", 500);
        confirm(row(list, 2));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        settle();
        // The refused cancel leaves all four rows.
        assertEquals(4, count(list));
        // Status 0 lets the endpoint answer normally again.
        backend.fail("cancel_machine.php", 0);
        // The dialog from the refused attempt is still the latest; pressing its positive button
        // twice sends the cancel for the same machine twice.
        for (int i = 0; i < 2; i++) ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(() -> count(list) < 4);
        settle();
        assertEquals(3, count(list));
        // list.getContext() is the list's activity; after the single removal, index 2 holds the
        // machine that was row 3.
        assertEquals("ชั่วโมงทำงาน", text(row(rows((Activity) list.getContext(), 3), 2), R.id.nameTextView));
    }

    private Intent machine(String id, String name) {
        return new Intent(context, MachineActivity.class).putExtra("machineId", id).putExtra("machineName", name);
    }

    /** Clicks the view and returns the screen it started. */
    private static Intent opened(Activity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Turns the started intent's class name back into a Class for comparison with the expected
     * screen.
     */
    private static Class<?> screen(Activity activity, int entry) throws ClassNotFoundException {
        return Class.forName(opened(activity, activity.findViewById(entry)).getComponent().getClassName());
    }

    private void addMachine(Intent intent, String name, String min, String max) throws Exception {
        AddMachineActivity form = start(AddMachineActivity.class, intent);
        ((EditText) form.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) form.findViewById(R.id.minEditText)).setText(min);
        ((EditText) form.findViewById(R.id.maxEditText)).setText(max);
        form.findViewById(R.id.addButton).performClick();
        // The form finishes only after a successful add, so this also waits for the backend.
        waitFor(form::isFinishing);
    }

    /** Types the value, picks the chip (0: none) and saves; the screen closes once stored. */
    private void save(MachineRecordActivity record, String value, int chip) throws Exception {
        ((EditText) record.findViewById(R.id.valueEditText)).setText(value);
        if (chip != 0) record.findViewById(chip).performClick();
        record.findViewById(R.id.confirmButton).performClick();
        // Waiting for finish means the reading was stored.
        waitFor(record::isFinishing);
    }

    private static void pick(AlertDialog picker) {
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the picker's callback so the field shows the picked value.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the row and confirms the dialog. */
    private static void confirm(View row) {
        row.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the row offered no dialog.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.positiveButton).performClick();
    }

    /** The screen's list once it holds the given number of rows, laid out. */
    private RecyclerView rows(Activity activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The adapter is looked up on each check, since it can still be null before the reply
        // arrives.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // A further 100 ms of main-looper time lets the new rows be laid out so row() finds their
        // holders.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    private static View row(RecyclerView list, int i) {
        // Holds only for rows already laid out, which rows() waits for.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static AVLoadingIndicatorView indicator(RecyclerView tiles, int i) {
        return row(tiles, i).findViewById(R.id.progressBar);
    }
}
