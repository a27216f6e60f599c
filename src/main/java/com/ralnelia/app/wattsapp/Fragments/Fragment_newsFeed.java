/*
 * Loads the post feed of all users from the server and shows it in a RecyclerView. onCreateView
 * reads the current user's id from the Gson-serialised user stored under "currentUserPref" in the
 * default shared preferences, sets up the list and starts postsAsync. That task resets
 * allpostsList and shows a progress dialog on the UI thread, runs getPosts on a background thread
 * to fill the list and set loadFailed, then dismisses the dialog and binds the list to an
 * AllPostsAdapter2. The task and getPosts share myId, allpostsList and loadFailed as fields, so
 * myId must be set before the task starts and the list must exist before getPosts adds to it.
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
import com.ralnelia.app.wattsapp.Adapters.AllPostsAdapter2;
import com.ralnelia.app.wattsapp.Helper.Settings;
import com.ralnelia.app.wattsapp.Models.PostModel2;
import com.valvovia.app.watts.Models.UserModel;
import com.ralnelia.app.wattsapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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
    String myId;
    /**
     * Created fresh in onPreExecute, filled on the background thread by getPosts, and handed to
     * the adapter in onPostExecute.
     */
    ArrayList<PostModel2> allpostsList;
    /**
     * Set true by getPosts on a protocol, IO or parse failure; checked after the load to decide
     * whether to show the error toast.
     */
    boolean loadFailed;
    /**
     * Static, so it refers to the RecyclerView of whichever fragment instance last ran
     * onCreateView.
     */
    public static RecyclerView allPosts;

    public Fragment_newsFeed() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view= inflater.inflate(R.layout.fragment_news_feed, container, false);
        //set myId
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences( getActivity().getApplicationContext());
        Gson gson= new Gson();
        String json = preferences.getString("currentUserPref", "");
        UserModel modelMy = gson.fromJson(json,UserModel.class);
        myId= modelMy.getId();

        allPosts= (RecyclerView) view.findViewById(R.id.rv_allPosts);
        allPosts.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Started after the layout manager is set, so the adapter assigned in onPostExecute lands
        // on a configured RecyclerView.
        new postsAsync().execute();

        return view;
    }
    private class postsAsync extends AsyncTask<String,String,String> {
        ProgressDialog progressDialog;
        private String resp="resp";
        @Override
        protected String doInBackground(String... params) {
            getPosts();

            return resp;
        }
        @Override
        protected void onPostExecute(String result) {
            // A view that was left or turned meanwhile has loaded its own list.
            if (resp.equals("resp") && isAdded()){
                progressDialog.dismiss();
                if (loadFailed) Toast.makeText(getActivity(), "Some problem occurred!", Toast.LENGTH_SHORT).show();
                // The adapter is set even after a failure, showing whatever entries were parsed
                // before it, possibly none.
                AllPostsAdapter2 postAdapter= new AllPostsAdapter2( getActivity(),allpostsList);
                allPosts.setAdapter(postAdapter);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog= ProgressDialog.show( getActivity(), "Getting Posts","Please Wait...!");
            // A new list for each run, so a reload never appends to the previous result.
            allpostsList= new ArrayList<PostModel2>();

        }
    }
    public void getPosts(){

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);
        try {
            // 2 is only an initial capacity; the list grows to hold the three form fields.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "getPostsOfAllUsers"));
            nameValuePairs.add(new BasicNameValuePair("userId", myId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse httpResp = httpclient.execute(httppost);
            InputStream inputStream = httpResp.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            // Only the first line of the body is read, so the whole JSON reply must arrive on one
            // line.
            String line = bufferedReader.readLine();
            Log.e("Get Posts Resp: ", String.valueOf(line));

            JSONTokener tokener = new JSONTokener(line);
            try {
                final JSONObject finalResult = new JSONObject(tokener);

                // This runs on the background thread, so the toast is posted to the UI thread; a
                // status other than "error" or "success" adds nothing and leaves loadFailed
                // unchanged, giving an empty list with no toast.
                if (finalResult.getString("status").equals("error")){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(getActivity(), ""+finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                Log.e("Exception 2",e.toString());
                            }
                        }
                    });
                }
                else if (finalResult.getString("status").equals("success")){
                    JSONArray jsonArray = finalResult.getJSONArray("data");
                    Log.e("posts found", String.valueOf(jsonArray.length()));
                    int count=0;
                    while (count<jsonArray.length()){
                        JSONObject jsonobject = (JSONObject) jsonArray.get(count);
                        // Only entries whose post_status is the string "1" are kept; for example,
                        // a data array with statuses "1", "0", "1" yields two posts.
                        if (jsonobject.getString("post_status").equals("1"))
                        {
                            // The nine JSON values are passed in PostModel2's constructor order;
                            // all are Strings, so a swapped pair would compile unnoticed.
                            PostModel2 model= new PostModel2(jsonobject.getString("first_name"),jsonobject.getString("last_name"),
                                    jsonobject.getString("image"),jsonobject.getString("post_id"),jsonobject.getString("user_id"),
                                    jsonobject.getString("post_type"),jsonobject.getString("detail"),jsonobject.getString("post_status"),
                                    jsonobject.getString("record_date_time"));

                            allpostsList.add(model);
                        }
                        count++;
                    }

                }
            }catch (Exception e){
                // A missing key or malformed JSON lands here; entries added before the failure
                // stay in the list and the remaining ones are skipped.
                Log.e("Exception: ",e.toString());
                loadFailed = true;
            }

        }
            catch (ClientProtocolException e) {
            Log.e("Get Posts Exp: ", "ClientProtocolException: "+e.toString());
            loadFailed = true;
        }
            catch (IOException e) {
            Log.e("GetPosts Exp: ", "IOException: "+e.toString());
            loadFailed = true;
        } finally {
            // Runs whether the request succeeded or threw, releasing the client's connections each
            // time.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
