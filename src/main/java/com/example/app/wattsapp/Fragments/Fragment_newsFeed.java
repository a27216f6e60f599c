/*
 * Shows a list of every user's posts. When its view is built, it reads the current user from the
 * default preferences and starts a background task that posts a form request to the server. The
 * task creates the list and shows a progress dialog on the UI thread, getPosts fills the list off
 * that thread from the JSON reply, and onPostExecute hands the list to a new adapter on the shared
 * RecyclerView. Only entries whose post_status is "1" are kept. An error reply shows as a toast,
 * while network or parse failures are only logged and leave the list empty or partly filled.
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

import com.example.app.wattsapp.Adapters.AllPostsAdapter2;
import com.example.app.wattsapp.Helper.Settings;
import com.example.app.wattsapp.Models.PostModel2;
import com.valvovia.app.watts.Models.UserModel;
import com.example.app.wattsapp.R;
import com.google.gson.Gson;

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

public class Fragment_newsFeed extends Fragment {
    /**
     * The current user's id, taken from the stored profile and sent as userId with the request.
     */
    String myId;
    /**
     * Static, so each new view replaces the reference that the task later attaches its adapter to.
     */
    public static RecyclerView allPosts;
    /**
     * Replaced by a fresh list before each fetch, filled by getPosts in the background, then given
     * to the adapter once the task ends.
     */
    ArrayList<PostModel2> allpostsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_feed,container, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        Gson gson = new Gson();
        // A user must already be saved under currentUserPref, as the login screen writes it,
        // before this view is created; the id below comes from that record.
        UserModel user = gson.fromJson(prefs.getString("currentUserPref", ""), UserModel.class);

        myId = user.getId();
        allPosts = (RecyclerView) view.findViewById(R.id.rv_allPosts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        allPosts.setLayoutManager(layoutManager);

        // The fetch starts each time the view is created, so returning to this fragment reloads
        // the feed.
        postsAsync aa = new postsAsync();
        aa.execute();

        return view;
    }


    private class postsAsync extends AsyncTask<String, String, String> {
        private String resp = "resp";
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... args) {
            getPosts();
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // A view that was left or turned meanwhile has loaded its own list.
            if (resp.equals("resp") && isAdded()) {
                progressDialog.dismiss();
                AllPostsAdapter2 rcAdapter = new AllPostsAdapter2(getActivity(), allpostsList);
                allPosts.setAdapter(rcAdapter);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "Getting Posts", "Please Wait...!");
            // The list is created here, on the UI thread before doInBackground runs, so getPosts
            // never adds to a list left over from an earlier load.
            allpostsList = new ArrayList<PostModel2>();
        }
    }

    public void getPosts() {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "getPostsOfAllUsers"));
            nameValuePairs.add(new BasicNameValuePair("userId", myId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader((response.getEntity().getContent()), "UTF-8"));

            // Only the first line of the body is read, so the whole JSON reply must sit on one
            // line.
            String responseString = bufferedReader.readLine();
            Log.e("Get Posts Resp: ", String.valueOf(responseString));

            JSONTokener tokener = new JSONTokener(responseString);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                // A missing status key throws and lands in the catch below; a status other than
                // error or success leaves the list empty.
                if (finalResult.getString("status").equals("error")) {
                    // Toasts must be shown on the UI thread, so the message is posted there from
                    // the background fetch.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(getActivity(), finalResult.getString("msg") + "", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2", e.toString());
                            }
                        }
                    });
                } else if (finalResult.getString("status").equals("success")) {
                    JSONArray jsonTableArray = finalResult.getJSONArray("data");
                    Log.e("posts found", String.valueOf(jsonTableArray.length()));

                    for (int i = 0; i < jsonTableArray.length(); i++) {
                        // An element that is not a JSON object throws here; the catch below then
                        // skips the remaining entries and keeps the posts already added.
                        JSONObject obj = (JSONObject) jsonTableArray.get(i);
                        String postStatus = obj.getString("post_status");
                        // Only entries with status "1" are kept: statuses "1", "0", "1" give two
                        // posts, in server order.
                        if (postStatus.equals("1")) {
                            // Arguments follow PostModel2's constructor order; a missing key
                            // throws and stops the loop in the same way.
                            PostModel2 postModel = new PostModel2(obj.getString("first_name"), obj.getString("last_name"), obj.getString("image"),
                                    obj.getString("post_id"), obj.getString("user_id"), obj.getString("post_type"), obj.getString("detail")
                                    , obj.getString("post_status"), obj.getString("record_date_time"));
                            allpostsList.add(postModel);
                        }
                    }

                }


            } catch (Exception e) {
                Log.e("Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("Get Posts Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("GetPosts Exp: ", "IOException: " + e.toString());
        } finally {
            // Runs on success and after each caught failure, releasing the client's connections.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
