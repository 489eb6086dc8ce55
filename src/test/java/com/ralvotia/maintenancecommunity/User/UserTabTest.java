/*
 * Robolectric tests of the user tab on the main screen and of the login screen it opens. Tests
 * type an e-mail and password through logIn, press login, then check whether the login screen
 * closed, the shared preferences, the Firebase user and the profile read back from the backend
 * API. opened clicks an entry of the tab and resolves the class of the activity it started, so
 * entries can be compared with screen classes.
 */
package com.ralvotia.maintenancecommunity.User;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralvotia.maintenancecommunity.AppTestBase;
import com.ralvotia.maintenancecommunity.MainActivity;
import com.ralvotia.maintenancecommunity.Model.User;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;
import com.ralvotia.maintenancecommunity.User.Login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UserTabTest extends AppTestBase {

    /**
     * Starts the login screen from the given intent, fills both fields and presses login; callers
     * wait or settle afterwards, since sign-in finishes later.
     */
    private LoginActivity logIn(Intent intent, String email, String password) {
        LoginActivity login = start(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    private static Class<?> opened(MainActivity main, int entry) throws Exception {
        main.findViewById(entry).performClick();
        // Resolves the class from the next started intent's component; if the click started
        // nothing, getNextStartedActivity gives null and this throws.
        return Class.forName(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signed out the tab offers login; after it, the name and the user's screens; logout signs out. */
    @Test
    public void userTabLogsInShowsTheUsersScreensAndLogsOut() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(0)).getChildAt(2).performClick();
        // Idling the main looper lets the tab switch run before its views are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.userLayout).getVisibility());
        main.findViewById(R.id.loginTextView).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Main is paused while login runs and resumed after it, so the checks below see the tab as
        // it is after a resume with a signed-in user.
        controller.pause();
        LoginActivity login = logIn(next, "somchai@example.com", "secret");
        waitFor(login::isFinishing);
        controller.resume();

        assertEquals(View.GONE, main.findViewById(R.id.loginTextView).getVisibility());
        assertEquals("สมชาย ใจดี", ((TextView) main.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals(UserActivity.class, opened(main, R.id.profileTextView));
        assertEquals(TransactionActivity.class, opened(main, R.id.transactionTextView));
        assertEquals(TransactionSupplierActivity.class, opened(main, R.id.transactionSupplierTextView));
        assertEquals(ContactActivity.class, opened(main, R.id.contactTextView));

        // Logout clears the stored user id and display name and signs out of Firebase, checked
        // right after the click with no wait.
        main.findViewById(R.id.logoutTextView).performClick();
        assertNull(prefs().getString("userId", null));
        assertNull(prefs().getString("userDisplayName", null));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginTextView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.userLayout).getVisibility());
    }

    /** A new e-mail signs in, is signed up on the backend, its profile is stored and the screen closes. */
    @Test
    public void loginOfANewEmailSignsUpAndStoresTheProfile() throws Exception {
        // The e-mail is new to the backend, so login signs it up; loadUser with the Firebase uid
        // and token then returns the stored profile.
        LoginActivity login = logIn(new Intent(context, LoginActivity.class), "nok@example.com", "pass1234");
        waitFor(login::isFinishing);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        User stored = body(api().loadUser(uid, FirebaseInstanceId.getInstance().getToken())).get(0);
        assertEquals("nok@example.com", stored.getUserEmail());
        assertEquals(stored.getUserId(), prefs().getString("userId", null));
        assertEquals(uid, prefs().getString("userUid", null));
        assertEquals("nok@example.com", prefs().getString("userEmail", null));
        // A new account is stored with the status user.
        assertEquals("user", prefs().getString("userStatus", null));
    }

    /** An empty field toasts and sends nothing; a failed backend call toasts and the screen stays. */
    @Test
    public void loginRefusesEmptyFieldsAndStaysOnAFailedCall() throws Exception {
        // An empty password alone is enough for the refusal toast, with no Firebase sign-in and
        // the screen left open.
        LoginActivity login = logIn(new Intent(context, LoginActivity.class), "nok@example.com", "");
        settle();
        assertEquals("กรุณากรอกอีเมลและรหัสผ่าน", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());

        // Pointing the domain at port 1 on the local host makes the backend call fail, so the
        // retry toast shows and no user id is stored.
        SplashScreenActivity.domain = "http://127.0.0.1:1/";
        login = logIn(new Intent(context, LoginActivity.class), "nok@example.com", "pass1234");
        waitFor(() -> "กรุณาลองใหม่อีกครั้ง".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(prefs().getString("userId", null));
    }
}
