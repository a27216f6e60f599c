/*
 * Logs in as a member, opens Contact Us from the options menu and fills its three fields. The
 * fields are found through MainActivity because the fragment's views sit in its container. A valid
 * form starts a chooser wrapping a mailto ACTION_SENDTO intent whose subject and body carry the
 * form; each invalid form only shows a toast.
 */
package com.valvovia.app.watts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 13: the contact form refuses what is missing and opens an email chooser. */
public class ContactUsTest extends AppTestBase {

    /**
     * There is no settle(), because the toasts and the chooser tested here come straight from the
     * click.
     */
    void send(MainActivity main, String name, String email, String comment) {
        type(main, R.id.et_name, name);
        type(main, R.id.et_email, email);
        type(main, R.id.et_comment, comment);
        main.findViewById(R.id.bt_send).performClick();
    }

    @Test
    public void validFormOpensTheEmailChooser() throws Exception {
        member("Ann", "ann@watts.com");
        MainActivity main = logIn("ann@watts.com");
        open(main, "Contact Us");
        send(main, "Ann", "ann@watts.com", "Lovely app");

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send email...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Name: Ann", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the email line, a blank line, then the comment.
        assertEquals("Email Address: ann@watts.com\n\nComment: Lovely app", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void missingFieldsAndABadEmailAreRefused() throws Exception {
        member("Ann", "ann@watts.com");
        MainActivity main = logIn("ann@watts.com");
        open(main, "Contact Us");
        // Each case holds name, email, comment and the expected toast, with exactly one field
        // missing or malformed.
        String[][] cases = {{"", "a@b.com", "Hi", "Enter name first!"}, {"Ann", "", "Hi", "Enter email first!"},
                {"Ann", "a@b.com", "", "Enter comment first!"}, {"Ann", "a@b", "Hi", "Email format is invalid!"}};
        for (String[] c : cases) {
            send(main, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the four invalid cases started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
