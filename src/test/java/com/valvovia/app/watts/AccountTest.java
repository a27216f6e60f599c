/*
 * Drives the login and sign-up screens under Robolectric against the backend that AppTestBase
 * starts for each test. signUpScreen opens SignUp with the intent the login screen's sign-up link
 * starts, types the values in field order and presses the button. Tests whose click sends a
 * request call settle() so the AsyncTask and its toast complete before asserting on the latest
 * toast and on whether the activity is finishing. The login tests also check the stored
 * preferences and the session, and that a new login screen goes straight to MainActivity once a
 * session exists.
 */
package com.valvovia.app.watts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.valvovia.app.watts.Helper.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 4: signing up from the login screen, and logging in. */
public class AccountTest extends AppTestBase {

    /**
     * Values fill the fields in ids order, and passing fewer leaves the rest empty. There is no
     * settle() here, so checks that toast during the click can be asserted at once.
     */
    SignUp signUpScreen(String... values) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_signUp2).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        SignUp signUp = Robolectric.buildActivity(SignUp.class, next).setup().get();
        int[] ids = {R.id.et_firstName, R.id.et_lastName, R.id.et_email, R.id.et_password, R.id.et_location,
                R.id.et_age, R.id.et_gender, R.id.et_aboutMe};
        for (int i = 0; i < values.length; i++) type(signUp, ids[i], values[i]);
        signUp.findViewById(R.id.bt_signUp).performClick();
        return signUp;
    }

    @Test
    public void newMemberSignsUpLogsInAndIsSeenByOthers() throws Exception {
        // Ann is created first, so Bob's main screen can list her and, after he signs up, hers can
        // list him.
        member("Ann", "ann@watts.com");
        SignUp signUp = signUpScreen("Bob", "Watts", "bob@watts.com", "pw12345", "Leeds", "41", "Male", "Hello all");
        settle();
        // The toast text is the backend's msg, and finishing shows the reply's status was
        // "success".
        assertEquals("Account created, you can log in now", ShadowToast.getTextOfLatestToast());
        assertTrue(signUp.isFinishing());

        MainActivity bob = logIn("bob@watts.com", "pw12345");
        // Bob's first screen shows the other member's name.
        assertTrue(texts(bob).contains("Ann Watts"));
        open(bob, "Logout");
        // The one-argument logIn uses PASSWORD, which member() gave Ann.
        MainActivity annMain = logIn("ann@watts.com");
        assertTrue(texts(annMain).contains("Bob Watts"));
        // The age is shown with " Year" after it, so "41" becomes "41 Year".
        assertTrue(texts(annMain).contains("41 Year"));
        assertTrue(texts(annMain).contains("Hello all"));
    }

    @Test
    public void signUpRefusesEmptyFieldsBadEmailAndATakenEmail() throws Exception {
        // Location is the fifth field; it is the first empty one, so its name is reported.
        signUpScreen("Bob", "Watts", "bob@watts.com", "pw12345", "", "41", "Male", "Hi");
        assertEquals("Enter location first!", ShadowToast.getTextOfLatestToast());
        // "bob@watts" fails LoginActivity's email check, as the assertion expects.
        signUpScreen("Bob", "Watts", "bob@watts", "pw12345", "Leeds", "41", "Male", "Hi");
        assertEquals("Email format is invalid!", ShadowToast.getTextOfLatestToast());

        member("Ann", "ann@watts.com");
        // A duplicate email is refused by the backend, so success stays false and the screen stays
        // open.
        SignUp taken = signUpScreen("Ann", "Other", "ann@watts.com", "pw12345", "Leeds", "41", "Female", "Hi");
        settle();
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(taken.isFinishing());
    }

    @Test
    public void loginStoresTheMemberAndStartsTheSession() throws Exception {
        String id = member("Ann", "ann@watts.com");
        LoginActivity login = loginScreen("ann@watts.com", PASSWORD);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        Context app = RuntimeEnvironment.getApplication();
        // The logged-in member's details are stored as JSON under currentUserPref in the default
        // preferences, found here by the member's id.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("currentUserPref", "")
                .contains("\"id\":\"" + id + "\""));
        assertTrue(new UserSessionManager(app).isUserLoggedIn());
        // The password must not be kept in the session's preferences file.
        assertFalse(app.getSharedPreferences("AndroidExamplePref", 0).contains(UserSessionManager.KEY_PASSWORD));

        // With a session active, a fresh login screen forwards to MainActivity without any typing.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyFieldsBadEmailNoConnectionAndAWrongPassword() throws Exception {
        member("Ann", "ann@watts.com");
        // Each loginScreen call builds a fresh activity, so typed text never carries over between
        // cases.
        loginScreen("", PASSWORD);
        assertEquals("Enter username first!", ShadowToast.getTextOfLatestToast());
        loginScreen("ann@watts.com", "");
        assertEquals("Enter password first!", ShadowToast.getTextOfLatestToast());
        loginScreen("ann-at-watts", PASSWORD);
        assertEquals("Email format is invalid!", ShadowToast.getTextOfLatestToast());

        // With a wrong password no activity is started and no session is created.
        LoginActivity wrong = loginScreen("ann@watts.com", "nope");
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(new UserSessionManager(RuntimeEnvironment.getApplication()).isUserLoggedIn());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the connection check fails before any request is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        loginScreen("ann@watts.com", PASSWORD);
        assertEquals("Check internet connection and try again!", ShadowToast.getTextOfLatestToast());
    }
}
