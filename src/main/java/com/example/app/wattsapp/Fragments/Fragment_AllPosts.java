/*
 * Fetches the signed-in user's posts from the server and shows them in a RecyclerView through
 * AllPostsAdapter. onCreateView reads the user id from the "currentUserPref" preference and starts
 * postsAsync. The task's onPreExecute shows a progress dialog and creates an empty allpostsList.
 * Its doInBackground calls getPosts to fill that list, and its onPostExecute wraps the list in a
 * new adapter. If the server reports "error", its message is toasted and the list stays empty.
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

import com.example.app.wattsapp.Adapters.AllPostsAdapter;
import com.example.app.wattsapp.Helper.Settings;
import com.example.app.wattsapp.Models.PostModel;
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

public class Fragment_AllPosts extends Fragment {
    /**
     * Static, so it always points at the list view made by the most recent onCreateView of any
     * instance.
     */
    public static RecyclerView allPosts;
    /**
     * Replaced in onPreExecute before each load and filled by getPosts on the background thread.
     * onPostExecute reads it only after doInBackground has returned.
     */
    ArrayList<PostModel> allpostsList;
    /**
     * Must be set before the task starts, because getPosts sends it as "userId".
     */
    String myId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_posts, container, false);
        // Preferences are read through the application context, which outlives this fragment's
        // activity.
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        Gson gson = new Gson();
        String json = appSharedPrefs.getString("currentUserPref", "");

        UserModel myDetails = gson.fromJson(json, UserModel.class);
        myId = myDetails.getId();

        allPosts = (RecyclerView) view.findViewById(R.id.rv_allPosts);
        // Rows are stacked vertically by a LinearLayoutManager.
        allPosts.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Get Data Functionality
        new postsAsync().execute();

        return view;
    }

    // Networking
    private class postsAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected String doInBackground(String... params) {
            getPosts();
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // Skipped only for a view that was left or turned meanwhile, which has loaded its own
            // list. Otherwise the adapter is built after getPosts has finished filling allpostsList.
            if (resp.equals("resp") && isAdded()) {
                progressDialog.dismiss();
                AllPostsAdapter adapter = new AllPostsAdapter(getActivity(), allpostsList);
                allPosts.setAdapter(adapter);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so getPosts always adds to a fresh,
            // non-null list.
            progressDialog = ProgressDialog.show(getActivity(), "Getting Posts", "Please Wait...!");
            allpostsList =new ArrayList<PostModel>();

        }
    }


    /**
     * Blocks on network I/O and is called from doInBackground. It adds to allpostsList in place,
     * so that list must already exist.
     */
    public void getPosts() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Settings.baseUrl);

        try {
            List nameValuePairs = new ArrayList(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "getPostsOfAUser"));
            nameValuePairs.add(new BasicNameValuePair("userId", myId));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the reply is parsed, so the server must send its JSON on one
            // line.
            String response_string = reader.readLine();
            Log.e("Get Posts Resp: ", String.valueOf(response_string));

            JSONTokener tokener = new JSONTokener(response_string);
            try {
                final JSONObject finalResult = new JSONObject(tokener);

                // For "error" the message is toasted. For "success" the "data" array is read. Any
                // other status leaves the list empty.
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

                    // Each array element becomes a PostModel built from six string fields.
                    // getString throws on a missing key, which ends the loop and keeps the items
                    // already added. For example, if the third element lacks "detail", the list
                    // holds only the first two posts.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json_data = (JSONObject) jsonArray.get(i);
                        // Add Data to List through Model
                        PostModel postModel = new PostModel(
                                json_data.getString("post_id"),
                                json_data.getString("user_id"),
                                json_data.getString("post_type"),
                                json_data.getString("detail"),
                                json_data.getString("post_status"),
                                json_data.getString("record_date_time")

                        );
                        allpostsList.add(postModel);
                    }
                }
            } catch (Exception e) {
                // Covers malformed JSON, a missing "status" or "data" key, and elements that are
                // not objects.
                Log.e("Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("Get Posts Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("GetPosts Exp: ", "IOException: " + e.toString());
        } finally {
            // In finally, so the client's connections are released whether the request worked or
            // failed.
            httpClient.getConnectionManager().shutdown();
        }
    }

}
