/*
 * Runs messaging end to end. Friendships and two messages are created through backend calls. Ann
 * then logs in, picks a recipient from the friend spinner, is refused for each missing field in
 * turn, and sends a message. Finally she walks the inbox, sent and trash tabs, deleting the top
 * message in the first two. The helpers fill the compose fields, read the subject column of the
 * shown rows, and delete the top row through its confirm dialog.
 */
package com.valvovia.app.watts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 12: composing to a friend, inbox, sent, and deleting to trash. */
public class MessagesTest extends AppTestBase {

    void sendTo(MainActivity main, String subject, String message) {
        type(main, R.id.et_subject, subject);
        type(main, R.id.et_message, message);
        main.findViewById(R.id.bt_send).performClick();
    }

    List<String> subjects(MainActivity main) {
        return textsOf(shown(main, R.id.tv_subjectValue));
    }

    void deleteFirst(MainActivity main) throws Exception {
        // Taps the delete icon of the top row, then answers the dialog it opens.
        shown(main, R.id.iv_delete).get(0).performClick();
        confirm();
        assertEquals("Message deleted!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void composeToAFriendThenInboxSentAndTrash() throws Exception {
        String ann = member("Ann", "ann@watts.com");
        String bob = member("Bob", "bob@watts.com");
        String cat = member("Cat", "cat@watts.com");
        // Ann asks Bob, but Cat asks Ann, so the spinner must list friends from either side of a
        // request.
        friendRequest(ann, bob, true);
        friendRequest(cat, ann, true);
        // Both messages go straight to Ann through the backend, Tea? before Cake?, so Cake? is the
        // newer one.
        call("action", "insert", "formName", "sendMessage", "from", bob, "to", ann, "subject", "Tea?", "message", "At four");
        call("action", "insert", "formName", "sendMessage", "from", bob, "to", ann, "subject", "Cake?", "message", "Lemon");

        MainActivity main = logIn("ann@watts.com");
        open(main, "My Messages");
        MaterialSpinner to = main.findViewById(R.id.sp_to);
        assertEquals(Arrays.asList("Bob Watts", "Cat Watts"), to.getItems());

        // Subject and message are filled, but no recipient is picked yet, so the send must be
        // refused.
        sendTo(main, "Hello", "Hi Cat");
        assertEquals("Select a friend first to send message!", ShadowToast.getTextOfLatestToast());
        to.expand();
        ListView choices = to.getListView();
        // Selects through the expanded list view, as a tap would, instead of setting the spinner's
        // index directly.
        choices.performItemClick(null, 0, choices.getItemIdAtPosition(0));
        assertEquals("Cat Watts", to.getText().toString());
        sendTo(main, "", "Hi Cat");
        assertEquals("Enter subject first!", ShadowToast.getTextOfLatestToast());
        sendTo(main, "Hello", "");
        assertEquals("Enter message first!", ShadowToast.getTextOfLatestToast());
        sendTo(main, "Hello", "Hi Cat");
        // The send goes to the backend, so settle() runs before its toast is read.
        settle();
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.tv_inbox).performClick();
        settle();
        // Newest first: Cake? was sent after Tea?, so it heads the inbox.
        assertEquals(Arrays.asList("Cake?", "Tea?"), subjects(main));
        assertTrue(texts(main).containsAll(Arrays.asList("Bob Watts", "At four", "Lemon")));
        // Deleting the top row removes Cake? from the inbox; the trash check at the end expects to
        // find it there.
        deleteFirst(main);
        assertEquals(Collections.singletonList("Tea?"), subjects(main));

        main.findViewById(R.id.tv_sentMails).performClick();
        settle();
        assertEquals(Collections.singletonList("Hello"), subjects(main));
        assertTrue(texts(main).containsAll(Arrays.asList("Cat Watts", "Hi Cat")));
        deleteFirst(main);
        assertTrue(subjects(main).isEmpty());

        main.findViewById(R.id.tv_trash).performClick();
        settle();
        // Trash holds both messages Ann deleted: Hello from the sent box and Cake? from the inbox.
        // Hello comes first because it was created later.
        assertEquals(Arrays.asList("Hello", "Cake?"), subjects(main));
    }
}
