/*
 * Fetches the signed-in user's pending friend requests and shows them through
 * AllFriendRequestsAdapter. onCreateView reads the user id from the "currentUserPref" preference,
 * sets up the RecyclerView and starts friendRequestsAsync. The task's onPreExecute shows a
 * progress dialog and creates an empty list. Its doInBackground calls getFriends, which on
 * "success" fills a fresh list and stores it in allFriendRequestsList. Its onPostExecute then
 * builds the adapter from whatever that static field holds. If the server reports "error", its
 * message is toasted and the list from onPreExecute, still empty, is shown.
 */
package com.example.app.wattsapp.Fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.app.wattsapp.Adapters.AllFriendRequestsAdapter;
import com.example.app.wattsapp.Helper.Settings;
import com.example.app.wattsapp.Models.FriendModel;
import com.valvovia.app.watts.Models.UserModel;
import com.example.app.wattsapp.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Fragment_FriendRequests extends Fragment {
    /**
     * Static, so it refers to the list view made by the most recent onCreateView of any instance.
     */
    public static RecyclerView allFriendRequests;
    /**
     * Static and replaced by each load, once in onPreExecute and again on a successful reply. Code
     * outside this class reading it sees the most recent load's list.
     */
    public static ArrayList<FriendModel> allFriendRequestsList;
    String myId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_requests, container, false);

        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        Gson gson = new Gson();
        String json = appSharedPrefs.getString("currentUserPref", "");
        UserModel myDetails = gson.fromJson(json, UserModel.class);
        // Must be set before the task starts, because getFriends sends it as "userId".
        myId = myDetails.getId();

        allFriendRequests = (RecyclerView) view.findViewById(R.id.rv_friendRequests);
        // Rows are stacked vertically by a LinearLayoutManager.
        allFriendRequests.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Get Data Functionality
        new friendRequestsAsync().execute();
        return view;
    }

    // Networking
    private class friendRequestsAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected String doInBackground(String... params) {
            getFriends();
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // Skipped only for a view that was left or turned meanwhile, which has loaded its own
            // list. Otherwise the adapter is created every time, after getFriends has returned.
            if (resp.equals("resp") && isAdded()) {
                progressDialog.dismiss();
                AllFriendRequestsAdapter adapter = new AllFriendRequestsAdapter(getActivity(), allFriendRequestsList);
                allFriendRequests.setAdapter(adapter);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so allFriendRequestsList is never null
            // when onPostExecute reads it.
            progressDialog = ProgressDialog.show(getActivity(), "Getting Friend Requests", "Please Wait...!");
            allFriendRequestsList = new ArrayList<FriendModel>();
        }
    }

    /**
     * Blocks on network I/O, so it must run off the main thread, as doInBackground does.
     */
    public void getFriends() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Settings.baseUrl);
        try {
            List nameValuePairs = new ArrayList(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "getFriendRequestsOfAUser"));
            nameValuePairs.add(new BasicNameValuePair("userId", myId));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the reply is parsed, so the JSON must arrive on one line.
            String response_string = reader.readLine();
            Log.e("Get Frnd Req Resp: ", String.valueOf(response_string));

            JSONTokener tokener = new JSONTokener(response_string);
            try {
                final JSONObject finalResult = new JSONObject(tokener);

                // For "error" the message is toasted. For "success" the "data" array is read. Any
                // other status leaves the empty list from onPreExecute in place.
                if (finalResult.getString("status").equals("error")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(getActivity(), "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2", e.toString());
                            }
                        }
                    });
                } else if (finalResult.getString("status").equals("success")) {
                    JSONArray jsonArray = finalResult.getJSONArray("data");
                    // A list of this load's own, so a load still running for an earlier view
                    // adds nothing to it.
                    ArrayList<FriendModel> requests = allFriendRequestsList = new ArrayList<FriendModel>();

                    // Each element becomes a FriendModel from eleven string fields. A missing key
                    // throws and ends the loop, keeping earlier requests. For example, if the
                    // second element lacks "about_me", only the first request is shown.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json_data = (JSONObject) jsonArray.get(i);
                        // Add Data to List through Model
                        FriendModel frnd = new FriendModel(json_data.getString("first_name"),
                                json_data.getString("last_name"),
                                json_data.getString("image"),
                                json_data.getString("age"),
                                json_data.getString("location"),
                                json_data.getString("gender"),
                                json_data.getString("about_me"),
                                json_data.getString("id"),
                                json_data.getString("user_id"),
                                json_data.getString("friend_id"),
                                json_data.getString("request_status"));
                        requests.add(frnd);
                    }
                }
            } catch (Exception e) {
                // Covers malformed JSON, a missing "status" or "data" key, and elements that are
                // not objects.
                Log.e("Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("Get Frnd Req Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("Get FrndReq Exp: ", "IOException: " + e.toString());
        } finally {
            // In finally, so the client's connections are released whether the request worked or
            // failed.
            httpClient.getConnectionManager().shutdown();
        }
    }

}
