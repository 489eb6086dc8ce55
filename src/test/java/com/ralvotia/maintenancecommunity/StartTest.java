/*
 * Drives the app's start-up and main screen under Robolectric. It covers the splash screen storing
 * the signed-in user's id before it hands over to MainActivity, the four bottom-navigation tabs
 * and the double-back exit, the user tab's count badge built from backend transactions, the
 * launcher badge a push message sets, and the absence of an update dialog. All tests share the
 * base class's backend, preferences and helpers. Timed behaviour is moved forward by idling the
 * main looper instead of sleeping.
 */
package com.ralvotia.maintenancecommunity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvotia.maintenancecommunity.Home.MainFragment;
import com.ralvotia.maintenancecommunity.Program.ProgramFragment;
import com.ralvotia.maintenancecommunity.Service.MyFirebaseMessagingService;
import com.ralvotia.maintenancecommunity.Store.StoreFragment;
import com.ralvotia.maintenancecommunity.User.UserFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void launchOfASignedInUserStoresTheProfileBeforeMainOpens() throws Exception {
        // Sign-in happens before the splash starts, so the splash finds a current user.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("somchai@example.com", "secret");
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        // The id comes back from the backend asynchronously, so the test waits for it before it
        // idles the looper 1.5 s for the timed start of the next screen.
        waitFor(() -> prefs().getString("userId", null) != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", prefs().getString("userId", null));
    }

    /** An error status for the profile still opens MainActivity, and one for the counts adds no badge. */
    @Test
    public void errorStatusesStillOpenMainWithoutABadge() throws Exception {
        // Both scripts answer HTTP 500 from here on, so the profile load and the transaction-count
        // load each get an error status.
        backend.fail("get_user_by_uid.php", 500);
        backend.fail("get_transaction_notification_status_by_user_id.php", 500);
        FirebaseAuth.getInstance().signInWithEmailAndPassword("somchai@example.com", "secret");
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // User 2 is signed in for the badge part, and with the count script failing MainActivity
        // has no count to show.
        signIn("2");
        MainActivity main = start(MainActivity.class);
        settle();
        // An item view with a badge has three children, as userTabBadgeSumsNewTransactions shows,
        // so two children means no badge was added.
        assertEquals(2, tab(main, 2).getChildCount());
    }

    /**
     * Reaches the item views through the navigation view's first child, its menu view, whose
     * children are the items in menu order: 0 home, 1 program, 2 user and 3 store, as the next
     * test maps them to fragments.
     */
    private static ViewGroup tab(MainActivity main, int index) {
        ViewGroup navigation = main.findViewById(R.id.navigation);
        return (ViewGroup) ((BottomNavigationMenuView) navigation.getChildAt(0)).getChildAt(index);
    }

    /** Each bottom-navigation item shows its tab's fragment; back twice within 2 s exits. */
    @Test
    public void bottomNavigationShowsEachTabAndBackTwiceExits() {
        MainActivity main = start(MainActivity.class);
        Class<?>[] fragments = {MainFragment.class, ProgramFragment.class, UserFragment.class, StoreFragment.class};
        // The order 1, 2, 3, 0 makes every click a change of tab, and it ends by going back to the
        // tab that was open at start.
        for (int i : new int[]{1, 2, 3, 0}) {
            tab(main, i).performClick();
            // Idling runs the fragment transaction the click posted, so findFragmentById sees the
            // new fragment.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout);
            assertEquals(fragments[i], shown.getClass());
            assertTrue(shown.isVisible());
        }
        // The first back only shows the toast. After 2.1 s of looper time the window has passed,
        // so the next back again only warns, and the back right after it finishes the activity.
        main.onBackPressed();
        assertEquals("กดอีกครั้งเพื่อออก", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** The user tab's badge sums new answers to the user's requests and new requests to its suppliers; one badge, none for 0 or after logout. */
    @Test
    public void userTabBadgeSumsNewTransactions() throws Exception {
        // User 2 asks supplier 3 (user 3), who answers: one new answer for user 2, beside seed request 1 to user 2.
        body(api().insertTransactionRequest("5", "3", "100", "2", "2"));
        // Supplier 3's first listed transaction is the request just inserted, and its id is needed
        // to answer it.
        String id = body(api().getTransactionSupplierById("3")).get(0).getTransactionId();
        body(api().updateTransactionResponseAccept(id, "3", "120"));
        signIn("2");
        // The activity is built with a controller instead of start, so the test can pause and
        // resume it, which is when the badge is expected to refresh.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewGroup userTab = tab(main, 2);
        waitFor(() -> userTab.findViewById(R.id.badgeTextView) != null);
        // Repeated pause and resume rounds must not stack badge views, so the item keeps exactly
        // three children.
        controller.pause().resume().pause().resume();
        settle();
        assertEquals(3, userTab.getChildCount());
        TextView badge = userTab.findViewById(R.id.badgeTextView);
        // The count is 2: the supplier's answer to user 2's request plus seed request 1 addressed
        // to user 2 as a supplier. The number is padded with one space on each side.
        assertEquals(" 2 ", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        userTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out from the user tab removes the badge view at once, which takes the item back
        // to two children.
        main.findViewById(R.id.logoutTextView).performClick();
        assertEquals(2, userTab.getChildCount());

        signIn("2");
        controller.pause().resume();
        waitFor(() -> userTab.getChildCount() == 3);
        // These two reads are what clear the new-transaction count here, so the next resume finds
        // 0 and removes the badge.
        body(api().getTransactionByUserId("2"));
        body(api().getTransactionSupplierById("2"));
        controller.pause().resume();
        waitFor(() -> userTab.getChildCount() == 2);
    }

    /**
     * Builds a minimal ResolveInfo that makes the package manager report an activity of the given
     * package. The activity name is the package plus ".Main".
     */
    private static ResolveInfo resolveTo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    /** A push message sets the launcher badge to 1 (ShortcutBadger's broadcast to a home launcher it knows). */
    @Test
    public void pushMessageSetsTheLauncherBadge() {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        // The same package resolves both as the home screen and as the handler of the badge-count
        // action, so the badge library finds a launcher and a receiver to broadcast to.
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), resolveTo("fr.neamar.kiss"));
        packageManager.addResolveInfoForIntent(new Intent("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"), resolveTo("fr.neamar.kiss"));
        Bundle message = new Bundle();
        // Only a notification title is set, and the service is called directly, not through
        // Firebase delivery.
        message.putString("gcm.notification.title", "มีราคาใหม่");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        List<Intent> sent = shadowOf((Application) context).getBroadcastIntents();
        // The last broadcast sent is taken as the badge update, so any earlier broadcasts from the
        // service don't affect the check.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", -1));
        assertEquals(context.getPackageName(), badge.getStringExtra("badge_count_package_name"));
    }

    /** MainActivity runs the update check; the store stand-in finds no update, so no dialog shows. */
    @Test
    public void mainStartsWithoutAnUpdateDialog() {
        MainActivity main = start(MainActivity.class);
        // Idling lets the update check's callbacks run before the list of shown dialogs is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) instanceof MainFragment);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
