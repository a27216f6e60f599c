/*
 * Shows the current user's friends in a horizontal list fetched from the server. onCreateView
 * reads the user saved as JSON under currentUserPref in the default shared preferences, keeps its
 * id in myId, finds the list view and starts friendsAsync. That task shows a progress dialog and
 * gives allFriendsList a fresh empty list on the UI thread, then runs getFriends on a background
 * thread to post a form to Settings.baseUrl and fill a new list from the reply. Back on the UI
 * thread it dismisses the dialog and binds an Adapter_Friends, but only while the fragment is
 * still added. allFriends and allFriendsList are static, so every instance of this fragment shares
 * them.
 */
package com.valvovia.app.watts.Fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valvovia.app.watts.Adapters.Adapter_Friends;
import com.valvovia.app.watts.Helper.HorizontalListView;
import com.valvovia.app.watts.Helper.Settings;
import com.valvovia.app.watts.Models.FriendModel;
import com.valvovia.app.watts.Models.UserModel;
import com.valvovia.app.watts.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Fragment_Friends extends Fragment {

    /**
     * Static, so it holds the list view of whichever instance last ran onCreateView, and
     * onPostExecute sets the adapter on that view.
     */
    public static HorizontalListView allFriends;
    /**
     * Replaced twice per load: with an empty list in onPreExecute and with a new list on a
     * "success" reply. onPostExecute binds whatever list was assigned last.
     */
    public static ArrayList<FriendModel> allFriendsList;
    /**
     * Sent as userId, so the server returns this user's friends.
     */
    String myId;
    /**
     * Written by getFriends on the background thread and read in onPostExecute to decide whether
     * to show the failure toast.
     */
    boolean loadFailed;

    public Fragment_Friends() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friends, container, false);

        //Getting the current user id
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // A user must have been saved under this key before this view is created, since myId is
        // taken from it.
        String userPref = sp.getString("currentUserPref", "");
        UserModel currentUserModel = (new Gson()).fromJson(userPref, UserModel.class);
        myId = currentUserModel.getId();

        // Assigned before the task starts, so the view is in place when onPostExecute sets its
        // adapter.
        allFriends = (HorizontalListView) view.findViewById(R.id.lv_friends);

        // Each call to onCreateView starts a new load, so leaving and returning to the screen
        // fetches the list again.
        new friendsAsync().execute();

        return view;
    }

    /**
     * Runs on the background thread from doInBackground. It appends each returned friend to
     * a new allFriendsList and shows a server "error" as a toast. Network and parse failures are
     * logged and set loadFailed.
     */
    public void getFriends() {
        // A new client per call; the finally block shuts its connection manager down whether the
        // request succeeds or fails.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Settings.baseUrl);
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.add(new BasicNameValuePair("action", "get"));
            params.add(new BasicNameValuePair("formName", "getFriendsOfAUser"));
            params.add(new BasicNameValuePair("userId", myId));

            post.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse response = client.execute(post);

            // Only the first line of the body is read, so the reply must be single-line JSON.
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String resp = rd.readLine();

            Log.e("Get Friends Resp: ", String.valueOf(resp));

            JSONTokener jsonTokener = new JSONTokener(resp);

            try {
                final JSONObject finalResult = new JSONObject(jsonTokener);

                // A missing "status" key throws and is caught below as a failure. A status other
                // than "error" or "success" leaves the list empty and shows no toast.
                if (finalResult.getString("status").equals("error")) {
                    // Toasts must be shown on the UI thread, while this method runs on the
                    // background thread.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(getActivity(), "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                Log.e("Exception 2", ex.toString());
                            }
                        }
                    });
                } else if (finalResult.getString("status").equals("success")) {

                    JSONArray usersArray = finalResult.getJSONArray("data");
                    FriendModel friendModel;
                    // A list of this load's own, so a load still running for an earlier view
                    // adds nothing to it.
                    ArrayList<FriendModel> friends = allFriendsList = new ArrayList<>();

                    // Each element must be an object holding all eleven string keys. If one lacks
                    // a key, the JSON exception stops the loop, so the friends added before it
                    // stay in the list and are shown after the failure toast. For example, with
                    // three entries and a bad second one, one friend is shown.
                    for (int i = 0; i < usersArray.length(); i++) {
                        JSONObject object = (JSONObject) usersArray.get(i);

                        friendModel = new FriendModel(object.getString("first_name"),
                                object.getString("last_name"),object.getString("image"),
                                object.getString("age"),object.getString("location"),object.getString("gender"),
                                object.getString("about_me"),object.getString("id"),object.getString("user_id"),
                                object.getString("friend_id"),object.getString("request_status"));
                        friends.add(friendModel);
                    }

                }

            } catch (Exception e) {
                // Catches both JSON errors and runtime errors, such as a failed cast, and marks
                // the load as failed.
                Log.e("Exception: ", e.toString());
                loadFailed = true;
            }
        } catch (ClientProtocolException e1) {
            Log.e("Get Frnds Exp: ", "ClientProtocolException: " + e1.toString());
            loadFailed = true;
        } catch (IOException e2) {
            Log.e("GetFrnds Exp: ", "IOException: " + e2.toString());
            loadFailed = true;
        } finally {
            // Runs on every path, including the caught failures, so no connection is left open.
            client.getConnectionManager().shutdown();
        }
    }

    //Loads the friends list in the background; params, progress and result are strings
    private class friendsAsync extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        /**
         * Never reassigned, so the equality test in onPostExecute always passes and isAdded alone
         * decides.
         */
        private String resp = "resp";

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(),
                    "Getting Friends",
                    "Please Wait...!");
            // Runs on the UI thread before doInBackground. A load that fails or returns no
            // "success" then binds an empty list rather than an earlier one.
            allFriendsList = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... params) {
            // Network calls must stay off the main thread, and doInBackground runs on a worker
            // thread.
            getFriends();

            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // A view that was left or turned meanwhile has loaded its own list.
            if (resp.equals("resp") && isAdded()) {
                progressDialog.dismiss();

                // Runs even when the request failed, in which case the adapter gets an empty or
                // partial list after the toast.
                if (loadFailed) Toast.makeText(getActivity(), "Some problem occurred!", Toast.LENGTH_SHORT).show();
                // Reads the static field rather than a list owned by this task, so it binds the
                // latest list assigned by any load.
                Adapter_Friends friendsAdapter = new Adapter_Friends(allFriendsList, getActivity());
                allFriends.setAdapter(friendsAdapter);
            }
        }
    }
}
