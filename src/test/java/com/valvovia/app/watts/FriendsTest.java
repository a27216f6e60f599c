/*
 * Creates members and friend requests directly on the backend, logs in as Ann through the UI, and
 * reads the Friends and Friend Requests screens by the ids of the shown row views. Actions press a
 * row's button, confirm the dialog, then check the toast, the redrawn list and the backend's rows.
 * The last test blocks the single background thread with a latch while the activity is recreated,
 * so the friends load only finishes after recreation.
 */
package com.valvovia.app.watts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Jobs 10 and 11: friends and unfriend, and answering friend requests. */
public class FriendsTest extends AppTestBase {

    /**
     * Reads the backend's list directly, independent of what the screen shows.
     */
    List<Map<String, String>> friendsOf(String userId) {
        return rows("getFriendsOfAUser", "data", userId);
    }

    @Test
    public void friendsListsAcceptedFriendsOnEitherSideAndUnfriends() throws Exception {
        String ann = member("Ann", "ann@watts.com");
        String bob = member("Bob", "bob@watts.com");
        String cat = member("Cat", "cat@watts.com");
        String dan = member("Dan", "dan@watts.com");
        // Ann asked Bob and Cat asked Ann, both accepted, while Dan's request stays pending;
        // Friends must show both directions and leave Dan out.
        friendRequest(ann, bob, true);
        friendRequest(cat, ann, true);
        friendRequest(dan, ann, false);

        MainActivity main = logIn("ann@watts.com");
        open(main, "Friends");
        assertEquals(Arrays.asList("Bob Watts", "Cat Watts"), textsOf(shown(main, R.id.tv_name)));
        assertTrue(texts(main).containsAll(Arrays.asList("Bobville", "I am Cat", "30 Year")));

        // Index 1 is Cat's row; unfriending removes the link on both sides, so Cat's own list is
        // empty afterwards.
        shown(main, R.id.bt_unFriend).get(1).performClick();
        confirm();
        assertEquals("Friend removed", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Bob Watts"), textsOf(shown(main, R.id.tv_name)));
        assertTrue(friendsOf(cat).isEmpty());

        shown(main, R.id.bt_unFriend).get(0).performClick();
        confirm();
        assertTrue(shown(main, R.id.tv_name).isEmpty());
        assertTrue(friendsOf(bob).isEmpty());
    }

    @Test
    public void friendRequestsAreAcceptedOrRejected() throws Exception {
        String ann = member("Ann", "ann@watts.com");
        String bob = member("Bob", "bob@watts.com");
        String cat = member("Cat", "cat@watts.com");
        friendRequest(bob, ann, false);
        friendRequest(cat, ann, false);
        // Ann's own outgoing request to Dan must not appear among the requests sent to her.
        friendRequest(ann, member("Dan", "dan@watts.com"), false);

        MainActivity main = logIn("ann@watts.com");
        open(main, "Friend Requests");
        assertEquals(Arrays.asList("Bob Watts", "Cat Watts"), textsOf(shown(main, R.id.tv_userName)));

        // Index 0 is Bob, the first request in the list.
        shown(main, R.id.tv_accept).get(0).performClick();
        assertEquals("Are you sure to accept this friend request from Bob Watts?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals("Friend request accepted", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Cat Watts"), textsOf(shown(main, R.id.tv_userName)));

        shown(main, R.id.tv_reject).get(0).performClick();
        confirm();
        assertEquals("Friend request rejected", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main, R.id.tv_userName).isEmpty());

        // Bob, who was accepted, is Ann's only friend; Cat, who was rejected, is not.
        assertEquals(1, friendsOf(ann).size());
        assertEquals(bob, friendsOf(ann).get(0).get("user_id"));
        open(main, "Friends");
        assertEquals(Collections.singletonList("Bob Watts"), textsOf(shown(main, R.id.tv_name)));
    }

    @Test
    public void friendsStillLoadingWhenTheScreenTurnsAreShownOnce() throws Exception {
        friendRequest(member("Ann", "ann@watts.com"), member("Bob", "bob@watts.com"), true);
        MainActivity main = logIn("ann@watts.com");
        // The latch occupies the single background thread, so the friends load queued by choosing
        // the screen has to wait.
        CountDownLatch loading = holdBackground();
        choose(main, "Friends");
        // Idling the main looper lets the fragment start and queue its load while the thread is
        // still blocked.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is recreated while the load is pending, and main now refers to the new
        // instance.
        main = mainScreen.recreate().get();
        loading.countDown();
        settle();
        // Bob must appear exactly once, not once for each load begun before and after recreation.
        assertEquals(Collections.singletonList("Bob Watts"), textsOf(shown(main, R.id.tv_name)));
    }
}
