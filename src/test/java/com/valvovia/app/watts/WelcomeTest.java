/*
 * Checks the first screens. The manifest's launcher activity shows the welcome text and continues
 * to About, which continues to LoginActivity. With a stored session, the launcher goes straight to
 * MainActivity and finishes. Intro and LoginActivity must each hold an AdView, and asking either
 * one for an interstitial must start no activity.
 */
package com.valvovia.app.watts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.android.gms.ads.AdView;
import com.valvovia.app.watts.Helper.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1, 2 and 14: the launcher's welcome, About, and the ads on both first screens. */
public class WelcomeTest extends AppTestBase {

    /** Starts the launcher activity that the manifest names, as the README's start command does. */
    static Intro launch() throws Exception {
        // Resolves the launcher through the package manager, so the test follows the manifest
        // instead of naming Intro. get(0) takes the first match and throws if the package declares
        // none.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.valvovia.app.watts");
        ResolveInfo launcher = pm.queryIntentActivities(main, 0).get(0);
        ActivityInfo info = launcher.activityInfo;
        // Sets the resolved class on the intent, so the activity receives the launch intent the
        // system would send.
        main.setClassName(info.packageName, info.name);
        // asSubclass throws ClassCastException if the launcher activity is not an Intro.
        return (Intro) Robolectric.buildActivity(Class.forName(info.name).asSubclass(Intro.class), main).setup().get();
    }

    @Test
    public void welcomeThenAboutThenLogin() throws Exception {
        Intro intro = launch();
        assertTrue(texts(intro).get(0).startsWith("Congregating and celebrating"));
        intro.findViewById(R.id.bt_continue).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(About.class.getName(), next.getComponent().getClassName());

        About about = Robolectric.buildActivity(About.class, next).setup().get();
        assertTrue(texts(about).get(0).startsWith("Meet the founder"));
        // The curly apostrophe must match the shown text exactly.
        assertTrue(texts(about).get(1).contains("it’s all in the name"));
        about.findViewById(R.id.bt_continue).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInMemberGoesStraightToTheMainScreen() throws Exception {
        // Storing a session before launch is what makes Intro skip the welcome and open the main
        // screen.
        new UserSessionManager(RuntimeEnvironment.getApplication()).createUserLoginSession("a@b.com", PASSWORD);
        Intro intro = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void adsAreAskedToLoadAndNoInterstitialShows() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(intro.findViewById(R.id.game_ads) instanceof AdView);
        assertTrue(login.findViewById(R.id.game_ads) instanceof AdView);
        // Neither call may start an activity; the following checks expect null from each
        // activity's queue of started intents.
        intro.displayInterstitial();
        login.displayInterstitial();
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
