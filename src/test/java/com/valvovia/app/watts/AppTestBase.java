package com.valvovia.app.watts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valvovia.app.watts.Helper.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import api.ApiServer;

/**
 * Starts the backend stand-in on a free port of this machine for each test, points the app at it,
 * and runs the app's AsyncTasks on one background thread that settle() waits for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String PASSWORD = "secret1";

    ApiServer api;
    ActivityController<MainActivity> mainScreen;
    private final List<Future<?>> tasks = new ArrayList<>();
    private ExecutorService background;

    @Before
    public void startBackend() throws Exception {
        api = new ApiServer(0);
        api.start();
        Settings.baseUrl = api.url("api.php");
        Settings.imagesUrl = api.url("uploads/profilePics/");
        Settings.postsUrl = api.url("uploads/userImagePosts/");
        background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            synchronized (tasks) {
                tasks.add(background.submit(command));
            }
        });
    }

    @After
    public void stopBackend() {
        api.stop();
        background.shutdownNow();
    }

    /** Runs the main looper and waits for the background tasks until both are idle, 20 s at most. */
    void settle() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Future<?> running = null;
            synchronized (tasks) {
                for (Future<?> task : tasks) {
                    if (!task.isDone()) running = task;
                }
            }
            if (running == null && shadowOf(Looper.getMainLooper()).isIdle()) return;
            if (running != null) running.get(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }
        fail("the app's background work did not finish");
    }

    /** A backend call as the app makes it; fields alternate names and values. */
    Map<String, Object> call(String... fields) {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) form.put(fields[i], fields[i + 1]);
        return api.answer(form, new HashMap<>());
    }

    /** The rows a backend "get" form lists for a member. */
    @SuppressWarnings("unchecked")
    List<Map<String, String>> rows(String formName, String listKey, String userId) {
        return (List<Map<String, String>>) call("action", "get", "formName", formName, "userId", userId).get(listKey);
    }

    /** Presses YES on the confirmation the app shows last, and waits for what it starts. */
    void confirm() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Signs a member up on the backend and returns the new member's id. */
    @SuppressWarnings("unchecked")
    String member(String firstName, String email) {
        call("action", "insert", "formName", "signUp", "first_name", firstName, "last_name", "Watts",
                "email", email, "password", PASSWORD, "location", firstName + "ville", "age", "30",
                "gender", "Female", "about_me", "I am " + firstName);
        Map<String, Object> reply = call("action", "check", "formName", "login", "email", email, "password", PASSWORD);
        return ((Map<String, String>) reply.get("userDetails")).get("user_id");
    }

    /** asker asks friend; accepted makes them friends. */
    void friendRequest(String askerId, String friendId, boolean accepted) {
        call("action", "insert", "formName", "sendFriendRequest", "userId", askerId, "friendId", friendId);
        if (!accepted) return;
        for (Map<String, String> row : rows("getFriendRequestsOfAUser", "data", friendId)) {
            if (row.get("user_id").equals(askerId)) call("action", "update", "formName", "acceptRequest", "id", row.get("id"));
        }
    }

    LoginActivity loginScreen(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_userName, email);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.bt_login).performClick();
        settle();
        return login;
    }

    /** Logs in through the login screen and starts the main screen it opens. */
    MainActivity logIn(String email) throws Exception {
        return logIn(email, PASSWORD);
    }

    MainActivity logIn(String email, String password) throws Exception {
        Intent next = shadowOf(loginScreen(email, password)).getNextStartedActivity();
        assertNotNull("login opened nothing", next);
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        return mainScreen.get();
    }

    /** Chooses the options menu entry with this title, as a user does, and waits for the screen. */
    Fragment open(MainActivity main, String title) throws Exception {
        choose(main, title);
        settle();
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    static void choose(MainActivity main, String title) {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                main.onOptionsItemSelected(item);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Keeps the app's background work waiting until the returned latch is counted down. */
    CountDownLatch holdBackground() {
        CountDownLatch gate = new CountDownLatch(1);
        background.submit(() -> gate.await(20, TimeUnit.SECONDS));
        return gate;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lays the screen out and returns the texts of every shown TextView, in order. */
    static List<String> texts(Activity activity) {
        List<String> found = new ArrayList<>();
        collect(layOut(activity), found);
        return found;
    }

    /** Measures and lays out the screen, so that list views make their rows. */
    private static View layOut(Activity activity) {
        View root = activity.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        return root;
    }

    private static void collect(View view, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && !(view instanceof EditText)) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** Every shown view with this id, in screen order. */
    static List<View> shown(Activity activity, int id) {
        List<View> views = new ArrayList<>();
        find(layOut(activity), id, views);
        return views;
    }

    static List<String> textsOf(List<View> views) {
        List<String> texts = new ArrayList<>();
        for (View view : views) texts.add(((TextView) view).getText().toString());
        return texts;
    }

    private static void find(View view, int id, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == id) views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), id, views);
        }
    }
}
