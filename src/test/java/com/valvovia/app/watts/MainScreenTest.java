/*
 * Drives MainActivity under Robolectric after a member logs in: each menu title is opened in turn,
 * and the test checks the fragment placed in R.id.container and that the activity title changes to
 * match. Logout must end the stored session, start LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and
 * finish the main screen. Building MainActivity with no session must send the user to login at
 * once. With the backend stopped, each list screen must show the "Some problem occurred!" toast.
 */
package com.valvovia.app.watts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;

import com.valvovia.app.watts.Fragments.Fragment_AllPosts;
import com.valvovia.app.watts.Fragments.Fragment_ContactUs;
import com.valvovia.app.watts.Fragments.Fragment_FriendRequests;
import com.valvovia.app.watts.Fragments.Fragment_Friends;
import com.valvovia.app.watts.Fragments.Fragment_Home;
import com.valvovia.app.watts.Fragments.Fragment_MakeAPost;
import com.valvovia.app.watts.Fragments.Fragment_MyMessages;
import com.valvovia.app.watts.Fragments.Fragment_newsFeed;
import com.valvovia.app.watts.Helper.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the main screen hosts the eight screens, logs out, and sends a stranger to login. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void menuSwitchesBetweenTheEightScreensAndLogsOut() throws Exception {
        member("Ann", "ann@watts.com");
        MainActivity main = logIn("ann@watts.com");
        // Right after login, before any menu choice, the container already holds the Home
        // fragment.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof Fragment_Home);

        // titles and screens are parallel arrays, so entry i of one must match entry i of the
        // other in both length and order. Home comes last, so the loop also checks returning to
        // the start screen.
        String[] titles = {"News Feed", "My Posts", "Make a Post", "Friends", "Friend Requests", "My Messages",
                "Contact Us", "Home"};
        Class<?>[] screens = {Fragment_newsFeed.class, Fragment_AllPosts.class, Fragment_MakeAPost.class,
                Fragment_Friends.class, Fragment_FriendRequests.class, Fragment_MyMessages.class,
                Fragment_ContactUs.class, Fragment_Home.class};
        for (int i = 0; i < titles.length; i++) {
            // Each pass opens a menu entry by its title, then checks both the fragment class and
            // the activity title.
            Fragment shown = open(main, titles[i]);
            assertEquals(screens[i], shown.getClass());
            assertEquals(titles[i], main.getTitle().toString());
        }

        open(main, "Logout");
        // A new UserSessionManager is built on the application to read the stored login state
        // after Logout, apart from the activity.
        assertFalse(new UserSessionManager(RuntimeEnvironment.getApplication()).isUserLoggedIn());
        // getNextStartedActivity pops the oldest intent the application has started, so the first
        // one after Logout must be the login screen.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag is tested with a bitwise AND, so other flags may be set alongside it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aMemberWhoIsNotLoggedInIsSentToLogin() {
        // No member logs in here, so the activity is set up with no session and must redirect
        // during setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachListSaysSoWhenTheBackendCannotBeReached() throws Exception {
        member("Ann", "ann@watts.com");
        MainActivity main = logIn("ann@watts.com");
        // The backend is stopped before any list is opened, so each screen's request fails and the
        // screen itself must report the failure.
        api.stop();
        for (String title : new String[] {"Home", "News Feed", "My Posts", "Friends", "Friend Requests"}) {
            // The toast record is cleared on each pass, so a toast left by the previous screen
            // cannot satisfy this screen's check.
            ShadowToast.reset();
            open(main, title);
            // The title is passed as the assertion message, so a failure names the screen that
            // showed no toast.
            assertEquals(title, "Some problem occurred!", ShadowToast.getTextOfLatestToast());
        }
    }
}
