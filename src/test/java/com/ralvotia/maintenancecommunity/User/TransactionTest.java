/*
 * Robolectric tests of the request screens: the requester's list, the supplier owner's list and
 * the screen where a price is answered. Each test signs a user in, starts activities, drives them
 * with clicks and typed text, and checks rows, toasts, dialogs and started intents. Some then read
 * the stored result back through the backend API. The private helpers build on each other: list
 * signs in, starts a list screen and waits for its row count, and myRequests and supplierRequests
 * fix which screen and view it uses. respond starts the answer screen and waits for its product
 * title, and offer types a price and presses answer.
 */
package com.ralvotia.maintenancecommunity.User;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.ralvotia.maintenancecommunity.Adapter.TransactionAdapter;
import com.ralvotia.maintenancecommunity.Adapter.TransactionSupplierAdapter;
import com.ralvotia.maintenancecommunity.AppTestBase;
import com.ralvotia.maintenancecommunity.Model.Product;
import com.ralvotia.maintenancecommunity.Model.Supplier;
import com.ralvotia.maintenancecommunity.Model.Transaction;
import com.ralvotia.maintenancecommunity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends AppTestBase, which supplies signIn, start, settle, waitFor, the backend and the API
 * client used throughout.
 */
public class TransactionTest extends AppTestBase {

    /** Error statuses leave the request screens open and empty; an answer then, or one the server refuses, keeps the screen. */
    @Test
    public void errorStatusesLeaveTheRequestScreensOpen() throws Exception {
        // Signs in as user 2, the same user supplierRequests uses for the supplier list.
        signIn("2");
        // Each of the three loading scripts answers HTTP 500, so every screen started next gets an
        // error instead of data.
        for (String script : new String[]{"get_transaction_by_user_id.php", "get_transaction_supplier_by_user_id.php", "get_transaction_by_id.php"})
            backend.fail(script, 500);
        // The answer screen takes the request id from the transactionId extra, the same intent
        // respond is given later.
        Intent intent = new Intent(context, TransactionSupplierResponseActivity.class).putExtra("transactionId", "1");
        Activity mine = start(TransactionActivity.class), theirs = start(TransactionSupplierActivity.class);
        TransactionSupplierResponseActivity screen = start(TransactionSupplierResponseActivity.class, intent);
        settle();
        // With loading failed, pressing answer with a valid price still opens no confirm dialog,
        // and neither list shows a row.
        offer(screen, "1500");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, count(mine.findViewById(R.id.transactionRecyclerView)) + count(theirs.findViewById(R.id.transactionSupplierRecyclerView)));
        // Status 0 lets the load script answer again, because respond below needs the product
        // title to appear; only the accept script still fails.
        backend.fail("get_transaction_by_id.php", 0);
        backend.fail("update_transaction_response_accept.php", 500);
        TransactionSupplierResponseActivity loaded = respond(intent);
        offer(loaded, "1500");
        // Confirming sends the accept call, which fails, so the screen stays open and request 1 is
        // still stored as waiting.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        settle();
        assertFalse(loaded.isFinishing());
        assertEquals("waiting", body(api().getTransactionById("1")).get(0).getTransactionStatus());
    }

    /**
     * Returns the child's visibility constant, for comparison with View.VISIBLE, INVISIBLE or
     * GONE.
     */
    private static int shown(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    /** Signs the user in, opens the list screen and waits for its rows. */
    private RecyclerView list(String userId, Class<? extends Activity> type, int listId, int rows) throws Exception {
        signIn(userId);
        RecyclerView list = start(type).findViewById(listId);
        waitFor(() -> count(list) == rows);
        return list;
    }

    /**
     * The requester's own list; userId picks whose requests load, and the tests use users 1 and 3.
     */
    private RecyclerView myRequests(String userId, int rows) throws Exception {
        return list(userId, TransactionActivity.class, R.id.transactionRecyclerView, rows);
    }

    /**
     * The supplier owner's list, always for user 2.
     */
    private RecyclerView supplierRequests(int rows) throws Exception {
        return list("2", TransactionSupplierActivity.class, R.id.transactionSupplierRecyclerView, rows);
    }

    private TransactionSupplierResponseActivity respond(Intent intent) throws Exception {
        TransactionSupplierResponseActivity screen = start(TransactionSupplierResponseActivity.class, intent);
        // The wait matches only the product name of the request these tests use, so respond suits
        // only intents for that request.
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.titletextView).equals("ประแจแหวน 12 มม."));
        return screen;
    }

    /** Types a price as a user does and presses the answer button. */
    private static void offer(Activity screen, String price) {
        EditText field = screen.findViewById(R.id.transactionResponseEditText);
        // Focus is put on the field before typing, as a user would; the refusal test instead
        // presses with no view focused.
        shadowOf(screen).setCurrentFocus(field);
        field.setText(price);
        screen.findViewById(R.id.transactionResponseButton).performClick();
    }

    /** The user's requests with their statuses; a tap opens the supplier's rows, which mail and call. */
    @Test
    public void myRequestsShowStatusesAndContactTheSupplier() throws Exception {
        // User 1 has two requests: the first waiting, the second answered at 110.
        RecyclerView list = myRequests("1", 2);
        Activity screen = (Activity) list.getContext();
        View waiting = laidOutRow(list, 0), accepted = laidOutRow(list, 1);
        assertEquals("ประแจแหวน 12 มม.", text(waiting, R.id.productTextView));
        assertEquals("  รอการตอบรับ  ", text(waiting, R.id.transactionStatusTextView));
        // The new badge is hidden on the waiting row and shown on the answered one, which the user
        // has not opened yet.
        assertEquals(View.INVISIBLE, shown(waiting, R.id.newImageView));
        assertEquals("  ราคาตอบกลับ : ฿110  ", text(accepted, R.id.transactionStatusTextView));
        assertEquals(View.VISIBLE, shown(accepted, R.id.newImageView));
        // A tap on the row opens the supplier contact area; the second tap further down closes it
        // again.
        waiting.findViewById(R.id.transactionLayout).performClick();
        assertEquals(View.VISIBLE, shown(waiting, R.id.supplierContactLayout));
        assertEquals("(089)-876-5432", text(waiting, R.id.supplierPhoneTextView));
        // The mail tap starts an intent that wraps the mail intent in EXTRA_INTENT, and the
        // supplier's address is the scheme-specific part of its data.
        waiting.findViewById(R.id.supplierEmailLayout).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sales@siamtools.example", mail.getData().getSchemeSpecificPart());
        // The permission is granted first, so the tap starts ACTION_CALL directly; the tel URI
        // drops the brackets and dashes of the shown number.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        waiting.findViewById(R.id.supplierPhoneLayout).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0898765432", call.getDataString());
        waiting.findViewById(R.id.transactionLayout).performClick();
        assertEquals(View.GONE, shown(waiting, R.id.supplierContactLayout));
        // Seen once, the answer is no longer flagged new.
        assertEquals(View.INVISIBLE, shown(laidOutRow(myRequests("1", 2), 1), R.id.newImageView));
    }

    /** The owner of the suppliers rejects one request and answers another after confirming; the requester sees the price. */
    @Test
    public void supplierRejectsAndAnswersRequests() throws Exception {
        // One more request raises user 2's list from three rows to four, and the new request is
        // expected first, with a requester name unlike the other rows.
        body(api().insertTransactionRequest("3", "2", null, "5", "3"));
        RecyclerView list = supplierRequests(4);
        assertEquals("วิชัย มั่นคง", text(laidOutRow(list, 0), R.id.supplierNameTextView));
        // Rejecting changes the status text in place; the wait looks up row 0 again on each check,
        // since the row may be rebound.
        laidOutRow(list, 0).findViewById(R.id.transactionRejectLayout).performClick();
        waitFor(() -> text(laidOutRow(list, 0), R.id.transactionStatusTextView).equals("  ปฏิเสธ  "));

        // Row 1 is now an earlier waiting request; its answer button starts the answer screen, and
        // that started intent is handed to respond.
        laidOutRow(list, 1).findViewById(R.id.transactionResponseLayout).performClick();
        TransactionSupplierResponseActivity screen = respond(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        offer(screen, "1500");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog shows the typed 1500 with grouping and two decimals, as 1,500.00.
        assertTrue(text(confirm.getWindow().getDecorView(), R.id.descriptionTextView).endsWith("ในราคา : 1,500.00 บาท"));
        confirm.findViewById(R.id.positiveButton).performClick();
        // Once the accept call succeeds the screen finishes, and the requester's first row then
        // shows the price as ฿1,500, grouped but without decimals.
        waitFor(screen::isFinishing);
        assertEquals("  ราคาตอบกลับ : ฿1,500  ", text(laidOutRow(myRequests("1", 2), 0), R.id.transactionStatusTextView));
    }

    /** TransactionSupplierResponseActivity: an empty or "0" price is refused; leading zeros go; cancel sends nothing. */
    @Test
    public void responsePriceIsCheckedAndStrippedBeforeConfirming() throws Exception {
        signIn("2");
        TransactionSupplierResponseActivity screen = respond(
                new Intent(context, TransactionSupplierResponseActivity.class).putExtra("transactionId", "1"));
        EditText field = screen.findViewById(R.id.transactionResponseEditText);
        // The empty field is pressed untouched, when no view has focus; "0" is typed.
        assertNull(screen.getCurrentFocus());
        // The press on the untouched empty field is refused, and the field is then left holding 0;
        // the loop's first pass checks this.
        screen.findViewById(R.id.transactionResponseButton).performClick();
        // The first pass checks the press already made on the empty field, and the second types 0,
        // which gets the same toast and no dialog.
        for (String refused : new String[]{"", "0"}) {
            if (!refused.isEmpty()) offer(screen, refused);
            assertEquals("0", field.getText().toString());
            assertEquals("กรุณากรอกจำนวนที่ต้องการเสนอราคา", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        // Leading zeros are removed from the field itself, so 0070 becomes 70 before the dialog
        // shows 70.00.
        offer(screen, "0070");
        assertEquals("70", field.getText().toString());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm.getWindow().getDecorView(), R.id.descriptionTextView).endsWith("ในราคา : 70.00 บาท"));
        // Cancelling sends nothing; the screen stays open and request 1 keeps the status waiting.
        confirm.findViewById(R.id.negativeButton).performClick();
        settle();
        assertFalse(screen.isFinishing());
        assertEquals("waiting", body(api().getTransactionById("1")).get(0).getTransactionStatus());
    }

    /** TransactionSupplierAdapter: waiting rows offer answer and reject under the new badge, answered rows neither; contacts reach the requester. */
    @Test
    public void supplierRowsFollowTheStatus() throws Exception {
        // User 2 sees three requests in this order: waiting, accepted, rejected.
        RecyclerView list = supplierRequests(3);
        View waiting = laidOutRow(list, 0), accepted = laidOutRow(list, 1), rejected = laidOutRow(list, 2);
        // A waiting row shows the requested quantity, 2, instead of a price.
        assertEquals("  จำนวนที่ขอ : 2  ", text(waiting, R.id.transactionStatusTextView));
        assertEquals(View.VISIBLE, shown(waiting, R.id.transactionResponseLayout));
        assertEquals(View.VISIBLE, shown(waiting, R.id.transactionRejectLayout));
        assertEquals(View.VISIBLE, shown(waiting, R.id.newImageView));
        assertEquals("  ราคาตอบกลับ : ฿110  ", text(accepted, R.id.transactionStatusTextView));
        assertEquals(View.INVISIBLE, shown(accepted, R.id.transactionResponseLayout));
        assertEquals(View.INVISIBLE, shown(accepted, R.id.newImageView));
        assertEquals("  ปฏิเสธ  ", text(rejected, R.id.transactionStatusTextView));
        assertEquals(View.INVISIBLE, shown(rejected, R.id.transactionRejectLayout));

        // On this list the contact fields show the requester's shop and name, not a supplier's.
        assertEquals("โรงงานสมชายการช่าง : สมชาย ใจดี", text(waiting, R.id.supplierNameTextView));
        assertEquals("somchai@example.com", text(waiting, R.id.supplierEmailTextView));
        assertEquals("(081)-234-5678", text(waiting, R.id.supplierPhoneTextView));
        Activity screen = (Activity) list.getContext();
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        waiting.findViewById(R.id.supplierPhoneLayout).performClick();
        // As on the requester's list, the tel URI drops the brackets and dashes.
        assertEquals("tel:0812345678", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    /** TransactionAdapter: a rejected request reads as refused with both times; without CALL_PHONE a tap places no call. */
    @Test
    public void rejectedRequestAndNoCallWithoutPermission() throws Exception {
        // User 3 has exactly one request, and it was rejected.
        RecyclerView list = myRequests("3", 1);
        View rejected = laidOutRow(list, 0);
        assertEquals("  ปฏิเสธ  ", text(rejected, R.id.transactionStatusTextView));
        // The timestamp view joins the request time and the answer time with a line break.
        assertEquals("ขอ/เสนอราคา : 2019-02-20 10:00:00\nตอบกลับ : 2019-02-21 10:00:00",
                text(rejected, R.id.requestTimestampTextView));
        // CALL_PHONE is not granted here, so the tap may start something, but not an ACTION_CALL
        // intent.
        rejected.findViewById(R.id.supplierPhoneLayout).performClick();
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertTrue(next == null || !Intent.ACTION_CALL.equals(next.getAction()));
    }

    /** Both request adapters: a row recycled for a request whose product or supplier has no image keeps no picture of the one before. */
    @Test
    @SuppressWarnings("rawtypes")
    public void recycledRequestRowsWithoutImagesShowNoPicture() throws Exception {
        RecyclerView list = supplierRequests(3);
        // Copies the first of user 2's requests and blanks its product image, supplier phone and
        // supplier image with Gson-built models.
        ArrayList<Transaction> requests = new ArrayList<>(body(api().getTransactionSupplierById("2")).subList(0, 1));
        requests.get(0).setProduct(new Gson().fromJson("{product_image:''}", Product.class));
        requests.get(0).setSupplier(new Gson().fromJson("{supplier_phone:'',supplier_image:''}", Supplier.class));
        Activity screen = (Activity) list.getContext();
        // Each adapter is bound with the same edited request; bindRecycled returns the image views
        // named by the two ids, in that order.
        for (RecyclerView.Adapter adapter : List.of(new TransactionAdapter(screen, requests), new TransactionSupplierAdapter(screen, requests))) {
            List<ImageView> images = bindRecycled(adapter, list, R.id.productImageView, R.id.supplierImageImageView);
            assertNull(images.get(0).getDrawable());
            if (adapter instanceof TransactionAdapter) assertNull(images.get(1).getDrawable());
        }
    }

    /** Both request adapters: after the user refused the call permission once, the next tap on the phone row asks again. */
    @Test
    public void callAsksForThePermissionAgainAfterARefusal() throws Exception {
        // Marking CALL_PHONE as needing a rationale makes it look refused once before, which is
        // the case under test.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        for (RecyclerView list : new RecyclerView[]{myRequests("1", 2), supplierRequests(3)}) {
            // Dexter runs one request at a time for the whole process; forget those of earlier screens.
            Field dexter = Dexter.class.getDeclaredField("instance");
            dexter.setAccessible(true);
            // Nulling the static field drops the earlier Dexter instance, so the next tap starts a
            // new permission request.
            dexter.set(null, null);
            Activity screen = (Activity) list.getContext();
            laidOutRow(list, 0).findViewById(R.id.supplierPhoneLayout).performClick();
            // The tap starts DexterActivity; building it from that intent lets the test read the
            // permission it requested from the system.
            DexterActivity prompt = Robolectric.buildActivity(DexterActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
            // The request must be for CALL_PHONE, on both the requester's list and the supplier
            // owner's list.
            assertTrue(asked != null && asked.requestedPermissions[0].equals(Manifest.permission.CALL_PHONE));
        }
    }
}
