/*
 * Hosts the logged-in app. On create it asks the session manager to check the login and closes
 * itself if checkLogin returns true; otherwise it shows Home, unless it is being restored. The
 * options menu is built from SCREENS, with each item's id equal to its index, so
 * onOptionsItemSelected passes that id straight to showScreen. showScreen replaces the fragment in
 * R.id.container and sets the title from the same array. Permission answers are forwarded to
 * whichever fragment is currently in the container.
 */
package com.valvovia.app.watts;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.valvovia.app.watts.Fragments.Fragment_AllPosts;
import com.valvovia.app.watts.Fragments.Fragment_ContactUs;
import com.valvovia.app.watts.Fragments.Fragment_FriendRequests;
import com.valvovia.app.watts.Fragments.Fragment_Friends;
import com.valvovia.app.watts.Fragments.Fragment_Home;
import com.valvovia.app.watts.Fragments.Fragment_MakeAPost;
import com.valvovia.app.watts.Fragments.Fragment_MyMessages;
import com.valvovia.app.watts.Fragments.Fragment_newsFeed;
import com.valvovia.app.watts.Helper.UserSessionManager;

/**
 * The logged-in app: shows one of the eight screens in its container, Home first, and switches
 * between them from the options menu, whose last entry logs out.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The order is shared with showScreen's switch, which maps each index to a fragment and takes
     * the title from here, so the two must change together.
     */
    static final String[] SCREENS = {"Home", "News Feed", "My Posts", "Make a Post", "Friends",
            "Friend Requests", "My Messages", "Contact Us"};
    /**
     * Logout takes the first id past the screens (8 with eight screens), so it can never clash
     * with a screen index.
     */
    static final int LOGOUT = SCREENS.length;

    UserSessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        session = new UserSessionManager(getApplicationContext());
        // The return stops the rest of onCreate from running on an activity that is already
        // finishing.
        if (session.checkLogin()) {
            finish();
            return;
        }
        // Runs only on first creation; after recreation the fragment manager restores the shown
        // fragment, and calling showScreen(0) would replace it with Home.
        if (savedInstanceState == null) {
            showScreen(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < SCREENS.length; i++) {
            menu.add(Menu.NONE, i, i, SCREENS[i]);
        }
        menu.add(Menu.NONE, LOGOUT, LOGOUT, "Logout");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == LOGOUT) {
            session.logoutUser();
            finish();
            return true;
        }
        // Ids below SCREENS.length are screen indexes, e.g. id 4 opens Friends; any other id goes
        // to the superclass.
        if (item.getItemId() < SCREENS.length) {
            showScreen(item.getItemId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Utility asks for permissions through this activity; the screen shown handles the answer.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getFragmentManager().findFragmentById(R.id.container)
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showScreen(int index) {
        Fragment fragment;
        switch (index) {
            case 1: fragment = new Fragment_newsFeed(); break;
            case 2: fragment = new Fragment_AllPosts(); break;
            case 3: fragment = new Fragment_MakeAPost(); break;
            case 4: fragment = new Fragment_Friends(); break;
            case 5: fragment = new Fragment_FriendRequests(); break;
            case 6: fragment = new Fragment_MyMessages(); break;
            case 7: fragment = new Fragment_ContactUs(); break;
            // Index 0 and any unmatched index both fall through to Home, but the setTitle call
            // below still indexes SCREENS, so only 0 to 7 are valid.
            default: fragment = new Fragment_Home(); break;
        }
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        setTitle(SCREENS[index]);
    }
}
