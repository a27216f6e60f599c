/*
 * Covers the posting screens against the backend. The news feed must list every member's live
 * posts and let a viewer send a friend request by tapping a poster's picture. My Posts must list
 * only the member's own live posts and delete one. Make a Post must refuse an empty text post and
 * upload a picture picked from the gallery, and the gallery must open only once reading storage is
 * allowed. Posts are seeded through backend calls, backendPosts reads them back, and the static
 * helpers fake the gallery pick and the permission prompt.
 */
package com.valvovia.app.watts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.valvovia.app.watts.Helper.Settings;
import com.valvovia.app.watts.Helper.Utility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Jobs 7, 8 and 9: the news feed and its friend request, my posts and delete, making a post. */
public class PostsTest extends AppTestBase {

    void textPost(String userId, String text) {
        // Inserts a text post straight into the backend without going through the app's screens.
        call("action", "insert", "formName", "userTextPost", "userId", userId, "detail", text);
    }

    List<Map<String, String>> backendPosts(String userId) {
        // The reads at index 0 below assume these rows come newest first.
        return rows("getPostsOfAUser", "data", userId);
    }

    @Test
    public void newsFeedShowsEveryLivePostAndSendsAFriendRequest() throws Exception {
        String ann = member("Ann", "ann@watts.com");
        String bob = member("Bob", "bob@watts.com");
        textPost(ann, "Hello from Ann");
        textPost(bob, "Bob here");
        textPost(ann, "Gone soon");
        // Removes Ann's newest post, "Gone soon", so the feed must skip posts that are no longer
        // live.
        call("action", "delete", "formName", "deleteAPostOfAUser", "postId", backendPosts(ann).get(0).get("post_id"));

        MainActivity main = logIn("bob@watts.com");
        open(main, "News Feed");
        List<String> shown = texts(main);
        // After the delete, index 0 is Ann's remaining post, so its record_date_time is the time
        // the feed must show for it.
        assertTrue(shown.containsAll(Arrays.asList("Bob Watts", "Bob here", "Ann Watts", "Hello from Ann",
                backendPosts(ann).get(0).get("record_date_time"))));
        assertFalse(shown.contains("Gone soon"));

        // The row index of Ann's name is reused below to tap her picture in the same row.
        int annRow = textsOf(shown(main, R.id.tv_userName)).indexOf("Ann Watts");
        // The same tap is made twice. The first request succeeds, and the second is refused
        // because that request is already pending.
        for (String expected : new String[]{"Friend request sent", "You are already friends or a request is pending"}) {
            shown(main, R.id.iv_userPic).get(annRow).performClick();
            assertEquals("Are you sure to send friend request to Ann Watts?",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            confirm();
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
        // The backend must record Bob as the member who asked Ann.
        assertEquals(bob, rows("getFriendRequestsOfAUser", "data", ann).get(0).get("user_id"));
    }

    @Test
    public void myPostsListsOnlyMyLivePostsAndDeletesOne() throws Exception {
        String ann = member("Ann", "ann@watts.com");
        String bob = member("Bob", "bob@watts.com");
        textPost(ann, "First of Ann");
        textPost(bob, "Bob here");
        textPost(ann, "Second of Ann");

        MainActivity main = logIn("ann@watts.com");
        open(main, "My Posts");
        List<String> posts = textsOf(shown(main, R.id.tv_post));
        // Only Ann's two posts appear, newest first; Bob's post is left out.
        assertEquals(Arrays.asList("Second of Ann", "First of Ann"), posts);

        // No dialog is answered before the delete here, and settle() lets the backend reply arrive
        // before the toast is read.
        shown(main, R.id.iv_delete).get(0).performClick();
        settle();
        assertEquals("Post deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("First of Ann"), textsOf(shown(main, R.id.tv_post)));
        // The deleted post must be gone from the backend's list too, not only from the screen.
        assertEquals(1, backendPosts(ann).size());
    }

    @Test
    public void textPostIsRefusedWhenEmptyAndOtherwiseListed() throws Exception {
        member("Ann", "ann@watts.com");
        MainActivity main = logIn("ann@watts.com");
        open(main, "Make a Post");
        // The button is pressed while the detail field is still empty.
        main.findViewById(R.id.bt_post).performClick();
        assertEquals("Write something to post!", ShadowToast.getTextOfLatestToast());

        type(main, R.id.et_detail, "My first post");
        main.findViewById(R.id.bt_post).performClick();
        settle();
        assertEquals("Posted successfully", ShadowToast.getTextOfLatestToast());
        open(main, "My Posts");
        assertEquals(Collections.singletonList("My first post"), textsOf(shown(main, R.id.tv_post)));
    }

    @Test
    public void imagePostUploadsThePictureFromTheGallery() throws Exception {
        String ann = member("Ann", "ann@watts.com");
        MainActivity main = logIn("ann@watts.com");
        open(main, "Make a Post");
        // Choosing the image type must hide the text field.
        main.findViewById(R.id.rb_image).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.et_detail).getVisibility());
        main.findViewById(R.id.bt_post).performClick();
        assertEquals("Select image first!", ShadowToast.getTextOfLatestToast());

        // The permission is granted first, so the gallery item goes straight to the chooser
        // instead of a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.iv_addPic).performClick();
        // Item 0 of the add-picture dialog is the gallery choice named in answerPermissionPrompt's
        // description.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver is primed so that reading the picked Uri returns the 8x8 PNG made
        // by png().
        shadowOf(main.getContentResolver()).registerInputStream(picked, png());
        // Delivers the picked Uri as the chooser's result, as a gallery app would.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        main.findViewById(R.id.bt_post).performClick();
        settle();
        assertEquals("Posted successfully", ShadowToast.getTextOfLatestToast());

        Map<String, String> post = backendPosts(ann).get(0);
        assertEquals("image", post.get("post_type"));
        // The post's detail holds the stored file name. Fetching that file under Settings.postsUrl
        // and reading one byte shows the upload is served and not empty.
        try (InputStream served = new URL(Settings.postsUrl + post.get("detail")).openStream()) {
            assertTrue(served.read() >= 0);
        }
        open(main, "News Feed");
        // An image post must show one picture and no text row in the feed.
        assertEquals(1, shown(main, R.id.iv_post).size());
        assertTrue(shown(main, R.id.tv_post).isEmpty());
    }

    @Test
    public void galleryOpensOnceReadingStorageIsGrantedAndNotWhenDenied() throws Exception {
        member("Ann", "ann@watts.com");
        MainActivity main = logIn("ann@watts.com");
        open(main, "Make a Post");
        main.findViewById(R.id.rb_image).performClick();
        // Denying the prompt must produce a toast and must not open the gallery.
        answerPermissionPrompt(main, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission was not granted!", ShadowToast.getTextOfLatestToast());
        assertFalse(galleryOpened(main));

        // The same steps are repeated, this time granting, and must open the chooser.
        answerPermissionPrompt(main, PackageManager.PERMISSION_GRANTED);
        assertTrue(galleryOpened(main));
    }

    /** Chooses "Choose From Gallery" without the permission, and answers the system's prompt that opens. */
    static void answerPermissionPrompt(MainActivity main, int answer) {
        main.findViewById(R.id.iv_addPic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The permission request shows up as an activity started for a result; its request code
        // must be the app's storage request code.
        ShadowActivity.IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, prompt.requestCode);
        // These extras fake the reply of the system permission screen: each requested permission
        // name, paired by position with one result.
        shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
    }

    static boolean galleryOpened(MainActivity main) {
        // Takes every pending activity started for a result and reports whether any of them was a
        // chooser. This empties the queue, so leftovers from earlier clicks are cleared as well.
        boolean chooser = false;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            chooser |= Intent.ACTION_CHOOSER.equals(started.intent.getAction());
        }
        return chooser;
    }

    static InputStream png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes an all-black 8x8 RGB image as PNG bytes; the checks only need a readable,
        // non-empty picture.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
