/*
 * Robolectric tests that drive the profile screen (UserActivity) and the contact-request screen
 * (ContactActivity) against the test backend, then check toasts, dialogs, whether each screen
 * finishes, and the user row the backend stores. Each test first stores a signed-in profile in the
 * preferences so the forms open prefilled. The calls run asynchronously, so every step that
 * follows a click waits on a toast count, a toast text or isFinishing before asserting.
 */
package com.ralvotia.maintenancecommunity.User;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.ralvotia.maintenancecommunity.AppTestBase;
import com.ralvotia.maintenancecommunity.Model.User;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserTest extends AppTestBase {

    /**
     * The uid the tests use to read the stored user back through api().loadUser.
     */
    private static final String UID = "57f874997d083f78963519e6ad05489a";

    /** The contact form shows the stored address; an error status keeps both forms open with a toast. */
    @Test
    public void errorStatusesKeepTheFormsOpen() throws Exception {
        signedInProfile();
        ContactActivity contact = start(ContactActivity.class);
        assertEquals("กรุงเทพฯ", field(contact, R.id.userAddressEditText).getText().toString());
        // Both scripts are set to fail before any click, so the contact screen's send button and
        // both confirm buttons meet an error status.
        backend.fail("insert_contact.php", 500);
        backend.fail("update_user.php", 500);
        contact.findViewById(R.id.addButton2).performClick();
        // One toast per failed call; the count is cumulative over the test, so the later wait for
        // 3 covers the two confirm clicks that follow.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // The latest dialog must be closed again after the failure, so a failed call must not
        // leave a dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        contact.findViewById(R.id.confirmLayout).performClick();
        UserActivity user = start(UserActivity.class);
        user.findViewById(R.id.confirmLayout).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertFalse(contact.isFinishing() || user.isFinishing());
        // Status 0 lifts the failure on update_user only; insert_contact keeps failing.
        backend.fail("update_user.php", 0);
        // The test expects this confirm click to finish the contact screen once update_user
        // answers again.
        contact.findViewById(R.id.confirmLayout).performClick();
        waitFor(contact::isFinishing);
        // The address sent is the unchanged prefilled one, so the stored row still holds it.
        assertEquals("กรุงเทพฯ", body(api().loadUser(UID, "t")).get(0).getUserAddress());
    }

    /** Stores seed user 1 with the profile keys a signed-in user has. */
    private SharedPreferences signedInProfile() {
        // commit() writes synchronously, so the profile keys are in place before the next screen
        // starts and prefills its fields.
        signIn("1");
        SharedPreferences prefs = prefs();
        prefs.edit().putString("userDisplayName", "สมชาย ใจดี").putString("userEmail", "somchai@example.com")
                .putString("userPhone", "0812345678").putString("userCompanyName", "โรงงานสมชายการช่าง")
                .putString("userAddress", "กรุงเทพฯ").commit();
        return prefs;
    }

    private static EditText field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** Presses back and answers the discard question with the given button. */
    private static void back(Activity screen, int which) {
        screen.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(which).performClick();
        // The button's click handling is posted to the main looper; idling it runs that handling
        // before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** The edited profile goes out through update_user and into the preferences; back asks first. */
    @Test
    public void editProfileSavesAndBackAsksBeforeDiscarding() throws Exception {
        SharedPreferences prefs = signedInProfile();
        UserActivity screen = start(UserActivity.class);
        assertEquals("สมชาย ใจดี", field(screen, R.id.userDisplayNameEditText).getText().toString());
        field(screen, R.id.userDisplayNameEditText).setText("สมชาย ช่างซ่อม");
        field(screen, R.id.userAddressEditText).setText("นนทบุรี");
        // The negative answer cancels the discard, so the screen stays open and the edits made
        // above are still there for the confirm click.
        back(screen, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.confirmLayout).performClick();
        waitFor(screen::isFinishing);
        assertEquals("นนทบุรี", prefs.getString("userAddress", null));
        User stored = body(api().loadUser(UID, "t")).get(0);
        assertEquals("สมชาย ช่างซ่อม", stored.getUserDisplayName());
        // The phone was never edited, yet it must reach the backend unchanged, so fields the user
        // did not touch are sent too.
        assertEquals("0812345678", stored.getUserPhone());

        UserActivity again = start(UserActivity.class);
        // The new screen shows the saved name, which proves the preferences were updated as well
        // as the backend.
        assertEquals("สมชาย ช่างซ่อม", field(again, R.id.userDisplayNameEditText).getText().toString());
        field(again, R.id.userDisplayNameEditText).setText("ไม่บันทึก");
        // The positive answer discards the edit and closes the screen without sending it.
        back(again, DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
        // Lets pending work run, so a stray update would show up in the read below.
        settle();
        assertEquals("สมชาย ช่างซ่อม", body(api().loadUser(UID, "t")).get(0).getUserDisplayName());
    }

    /** The contact form, prefilled from the profile, sends insert_contact and closes with its toast. */
    @Test
    public void contactRequestIsSentAndConfirmed() throws Exception {
        signedInProfile();
        ContactActivity screen = start(ContactActivity.class);
        assertEquals("somchai@example.com", field(screen, R.id.userEmailEditText).getText().toString());
        // Ticks two checkboxes and fills the second address field before sending, so the request
        // carries these choices.
        screen.findViewById(R.id.checkBox).performClick();
        screen.findViewById(R.id.checkBox5).performClick();
        field(screen, R.id.userAddressEditText2).setText("ระบบบันทึกอุณหภูมิ");
        screen.findViewById(R.id.addButton2).performClick();
        waitFor(screen::isFinishing);
        assertEquals("ส่งคำขอเรียบร้อยแล้ว กรุณารอเจ้าหน้าที่ติดต่อกลับ", ShadowToast.getTextOfLatestToast());
    }

    /** When the backend can't be reached, both forms stay open with a toast. */
    @Test
    public void failedCallsKeepTheFormsOpen() throws Exception {
        signedInProfile();
        // Points the app at port 1 on the loopback address, where no server is expected to listen,
        // so every call fails to connect.
        SplashScreenActivity.domain = "http://127.0.0.1:1/";
        UserActivity user = start(UserActivity.class);
        user.findViewById(R.id.confirmLayout).performClick();
        waitFor(() -> "กรุณาลองใหม่อีกครั้ง".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(user.isFinishing());
        ContactActivity contact = start(ContactActivity.class);
        contact.findViewById(R.id.addButton2).performClick();
        // One toast from the failed profile save and one from the failed contact send.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(contact.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
