/*
 * Loads the signed-in user's posts from the server and shows them in a list. onCreateView reads
 * the user id from the stored JSON preference, sets up the RecyclerView and then starts
 * postsAsync, so the id is in place before any request. The task's onPreExecute shows a progress
 * dialog and creates an empty list, doInBackground calls getPosts to fill it from the server's
 * JSON, and onPostExecute hands the list to an AllPostsAdapter if the fragment is still added. An
 * "error" reply is shown as a toast and leaves the list empty.
 */
package com.ralnelia.app.wattsapp.Fragments;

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

import com.google.gson.Gson;
import com.ralnelia.app.wattsapp.Adapters.AllPostsAdapter;
import com.ralnelia.app.wattsapp.Helper.Settings;
import com.ralnelia.app.wattsapp.Models.PostModel;
import com.valvovia.app.watts.Models.UserModel;
import com.ralnelia.app.wattsapp.R;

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

public class Fragment_AllPosts extends Fragment {

    /**
     * Static, so it is shared by every instance of this fragment and points at the view from the
     * latest onCreateView.
     */
    public static RecyclerView allPosts;

    /**
     * Created in onPreExecute, filled by getPosts on the worker thread, then handed to the adapter
     * in onPostExecute.
     */
    ArrayList<PostModel> allpostsList;

    String myId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_all_posts, container, false);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        Gson gson = new Gson();
        String json = settings.getString("currentUserPref", "");
        UserModel user = gson.fromJson(json, UserModel.class);
        myId = user.getId();


        allPosts = (RecyclerView) view.findViewById(R.id.rv_allPosts);
        allPosts.setLayoutManager(new LinearLayoutManager(getActivity()));


        // Started only after myId is set, because getPosts sends it as userId.
        new postsAsync().execute();

        return view;

    }

    /**
     * Runs on the task's worker thread and expects allpostsList to exist already; items are
     * appended in the order the server lists them.
     */
    public void getPosts() {


        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Settings.baseUrl);

        String res = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "getPostsOfAUser"));
            nameValuePairs.add(new BasicNameValuePair("userId", myId));


            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is read, so the reply must be a single-line JSON
            // object.
            String sResponse = reader.readLine();

            res = sResponse;

            Log.e("Get Posts Resp: ", String.valueOf(sResponse));


            JSONTokener jst = new JSONTokener(res);

            try {

                final JSONObject finalResult = new JSONObject(jst);

                // A status other than "error" or "success" adds nothing and shows nothing.
                if (finalResult.getString("status").equals("error")) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                Toast.makeText(getActivity(), "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();

                            } catch (Exception e) {
                                Log.e("Exception 2", e.toString());
                            }
                        }

                    });
                } else if (finalResult.getString("status").equals("success")) {

                    JSONArray data = finalResult.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {

                        JSONObject obj = (JSONObject) data.get(i);

                        // Every key is read with getString, so one missing field throws and the
                        // catch below ends the loop; with five posts and the third lacking
                        // "detail", the list keeps the first two.
                        PostModel item = new PostModel(obj.getString("post_id"), obj.getString("user_id"), obj.getString("post_type"), obj.getString("detail"), obj.getString("post_status"), obj.getString("record_date_time"));

                        allpostsList.add(item);
                    }

                }


            } catch (Exception err) {
                Log.e("Exception: ", err.toString());
            }
        } catch (ClientProtocolException e) {

            Log.e("Get Posts Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {

            Log.e("GetPosts Exp: ", "IOException: " + e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }


    private class postsAsync extends AsyncTask<String, String, String> {

        private String resp = "resp";
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {

            getPosts();
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {

            // A view that was left or turned meanwhile has loaded its own list.
            if (resp.equals("resp") && isAdded()) {
                progressDialog.dismiss();

                // After a failed request the list is still the empty one from onPreExecute, so the
                // adapter shows no rows.
                AllPostsAdapter adapter = new AllPostsAdapter(getActivity(), allpostsList);
                allPosts.setAdapter(adapter);

            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so getPosts finds a list to add to.
            progressDialog = ProgressDialog.show(getActivity(), "Getting Posts", "Please Wait...!");
            allpostsList = new ArrayList<>();
        }
    }

}
