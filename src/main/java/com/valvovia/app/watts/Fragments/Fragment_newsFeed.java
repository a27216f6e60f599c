/*
 * Fragment showing posts from all users in a list: onCreateView reads the current user's id from
 * the profile JSON saved at login, then starts postsAsync. postsAsync creates a fresh list and
 * shows a progress dialog on the UI thread, getPosts fills the list from the backend on the worker
 * thread, and onPostExecute binds whatever was collected to the RecyclerView through
 * AllPostsAdapter2. Failures show up through the loadFailed flag or, for server error replies, as
 * a toast with the server's message.
 */
package com.valvovia.app.watts.Fragments;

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
import com.valvovia.app.watts.Adapters.AllPostsAdapter2;
import com.valvovia.app.watts.Helper.Settings;
import com.valvovia.app.watts.Models.PostModel2;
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

public class Fragment_newsFeed extends Fragment {

    ArrayList<PostModel2> allpostsList;
    public static RecyclerView allPosts;
    String myId;
    /**
     * Set to true by getPosts on any caught exception; onPostExecute then shows a generic error
     * toast.
     */
    boolean loadFailed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_news_feed, container, false);
        SharedPreferences currentUserPref= PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Precondition: a profile JSON must already be stored under currentUserPref in the default
        // preferences, as the login flow writes it, because getId is called on the parsed result.
        String jsonObj= currentUserPref.getString("currentUserPref","");
        myId= new Gson().fromJson(jsonObj, UserModel.class).getId();
        allPosts= (RecyclerView) view.findViewById(R.id.rv_allPosts);
        allPosts.setLayoutManager(new LinearLayoutManager(getActivity()));
        new Fragment_newsFeed.postsAsync().execute();
        return view;
    }

    /**
     * Blocking request, run from postsAsync.doInBackground. It posts action get, formName
     * getPostsOfAllUsers and the current userId to Settings.baseUrl and reads only the first line
     * of the reply as one JSON object.
     */
    public void getPosts(){
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "getPostsOfAllUsers"));
            nameValuePairs.add(new BasicNameValuePair("userId",myId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String resp = r.readLine();
            Log.e("Get Posts Resp: ", String.valueOf(resp));
            JSONTokener tokener = new JSONTokener(resp);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                // An error status does not set loadFailed, so the user sees only the server's msg,
                // posted to the UI thread because this method runs on the worker.
                if(finalResult.getString("status").equals("error")){
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(getActivity(), "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2" ,e.toString());
                            }
                        }
                    });
                }else if(finalResult.getString("status").equals("success")){
                    JSONArray array=finalResult.getJSONArray("data");
                    Log.e("posts found",String.valueOf(array.length()));
                    for (int x=0; x<array.length(); x++){
                        JSONObject jObj=(JSONObject) array.get(x);
                        // Only entries whose post_status is the string 1 are kept; for a data
                        // array with statuses 1, 0, 1 the list gets two posts, in server order. A
                        // missing key in any entry throws, stops the loop and sets loadFailed, but
                        // posts added before it stay in the list.
                        if(jObj.getString("post_status").equals("1")){
                            PostModel2 post= new PostModel2(
                                    jObj.getString("first_name") ,
                                    jObj.getString("last_name"),
                                    jObj.getString("image"),
                                    jObj.getString("post_id"),
                                    jObj.getString("user_id"),
                                    jObj.getString("post_type"),
                                    jObj.getString("detail"),
                                    jObj.getString("post_status"),
                                    jObj.getString("record_date_time"));
                            allpostsList.add(post);
                        }
                    }
                }
            }catch (Exception e){
                Log.e("Exception: " ,e.toString());
                loadFailed = true;
            }
        } catch (ClientProtocolException e) {
            Log.e("Get Posts Exp: " ,"ClientProtocolException: "+e.toString());
            loadFailed = true;
        } catch (IOException e) {
            Log.e("GetPosts Exp: " ,"IOException: "+e.toString());
            loadFailed = true;
        } finally {
            // Runs on every path, so connections are released even after a failure.
            httpclient.getConnectionManager().shutdown();
        }
    }

    private class postsAsync extends AsyncTask<String, String, String> {
        private String resp="resp";
        ProgressDialog progressDialog;
        @Override
        protected String doInBackground(String... params) {
            getPosts();
            return resp;
        }
        @Override
        protected void onPostExecute(String result) {
            // isAdded guards against the fragment having been detached while the request ran, when
            // getActivity no longer returns an activity.
            if(resp.equals("resp") && isAdded()){
                progressDialog.dismiss();
                if (loadFailed) Toast.makeText(getActivity(), "Some problem occurred!", Toast.LENGTH_SHORT).show();
                // The adapter is set even after a failure, so the posts collected before the error
                // are still shown, or an empty list if there were none.
                AllPostsAdapter2 adapter=new AllPostsAdapter2(getActivity(),allpostsList);
                allPosts.setAdapter(adapter);
            }
        }
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "Getting Posts" , "Please Wait...!");
            // Created here on the UI thread before doInBackground starts, so each run of getPosts
            // appends into a new list.
            allpostsList= new ArrayList<>();
        }
    }
}
