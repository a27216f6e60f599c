/*
 * Loads the friend requests of the current user and lists them in a RecyclerView. onCreateView
 * reads the user id from stored preferences, sets up the list view and starts friendRequestsAsync.
 * That task shows a progress dialog and resets the list, runs getFriends on a background thread,
 * then attaches an AllFriendRequestsAdapter over allFriendRequestsList. The RecyclerView and the
 * list are both static, so they refer to the latest view and the latest load across fragment
 * instances.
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
import com.valvovia.app.watts.Adapters.AllFriendRequestsAdapter;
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

public class Fragment_FriendRequests extends Fragment {

    /**
     * Static, so it holds the RecyclerView of the most recently created view.
     */
    public static RecyclerView allFriendRequests;
    /**
     * Static and replaced by each load, first in onPreExecute and again on a success reply; any
     * code outside reading it sees the latest load's list.
     */
    public static ArrayList<FriendModel> allFriendRequestsList;
    String myId;
    /**
     * Set to true by getFriends on any network or parse failure; onPostExecute then shows a
     * generic toast.
     */
    boolean loadFailed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friend_requests, container, false);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        Gson gson = new Gson();
        String json = settings.getString("currentUserPref", "");
        UserModel user = gson.fromJson(json, UserModel.class);
        // The preference must already hold the logged-in user as Gson JSON, because getId is
        // called on the result directly.
        myId = user.getId();

        allFriendRequests = (RecyclerView) view.findViewById(R.id.rv_friendRequests);
        allFriendRequests.setLayoutManager(new LinearLayoutManager(getActivity()));

        new friendRequestsAsync().execute();

        return view;
    }

    private class friendRequestsAsync extends AsyncTask<String, String, String> {

        private String resp = "resp";
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            getFriends();
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // isAdded skips the UI work when the fragment was detached while loading.
            if(resp.equals("resp") && isAdded()) {
                progressDialog.dismiss();
                if (loadFailed) Toast.makeText(getActivity(), "Some problem occurred!", Toast.LENGTH_SHORT).show();

                // Reads the static field at this moment: after a success reply it is the list
                // getFriends built, and otherwise the empty list from onPreExecute.
                AllFriendRequestsAdapter adapter = new AllFriendRequestsAdapter(getActivity(), allFriendRequestsList);
                allFriendRequests.setAdapter(adapter);

            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(),"Getting Friend Requests", "Please Wait...!");
            // Reset on the UI thread before the background work, so an error reply leaves an empty
            // list.
            allFriendRequestsList = new ArrayList<FriendModel>();
        }
    }

    /**
     * Runs on the background thread and posts action=get, formName=getFriendRequestsOfAUser and
     * userId. It expects a one-line JSON reply with status and then msg or data. Each data entry
     * needs all eleven keys. A missing key throws, ends the loop and sets loadFailed, and the
     * entries added before it stay in the list. For example, with 4 entries where the third lacks
     * "age", 2 requests are listed and the problem toast is shown.
     */
    public void getFriends(){
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Settings.baseUrl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "getFriendRequestsOfAUser"));
            nameValuePairs.add(new BasicNameValuePair("userId", myId));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpClient.execute(httpPost);

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is parsed, so the whole JSON reply must be on one
            // line.
            String resp = bufferedReader.readLine();
            Log.e("Get Frnd Req Resp: ", String.valueOf(resp));
            JSONTokener tokener = new JSONTokener(resp);
            final JSONObject finalResult;
            try {
                finalResult = new JSONObject(tokener);
                if (finalResult.getString("status").equals("error")){
                    // A toast has to be shown on the UI thread; a missing "msg" key is caught and
                    // logged inside the runnable.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(getActivity(), ""+finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                Log.e("Exception 2", e.toString());
                            }
                        }
                    });
                } else if(finalResult.getString("status").equals("success")){
                    JSONArray jsonArray = finalResult.getJSONArray("data");
                    // A list of this load's own, so a load still running for an earlier view
                    // adds nothing to it.
                    ArrayList<FriendModel> requests = allFriendRequestsList = new ArrayList<>();
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject json = (JSONObject)jsonArray.get(i);


                        FriendModel friend;
                        friend = new FriendModel(json.getString("first_name"),
                                json.getString("last_name"),
                                json.getString("image"),
                                json.getString("age"),
                                json.getString("location"),
                                json.getString("gender"),
                                json.getString("about_me"),
                                json.getString("id"),
                                json.getString("user_id"),
                                json.getString("friend_id"),
                                json.getString("request_status"));
                        requests.add(friend);
                    }

                }
            }catch (Exception e){
                Log.e("Exception: ", e.toString());
                loadFailed = true;
            }
        } catch (ClientProtocolException e) {
            Log.e("Get Frnd Req Exp: ", "ClientProtocolException: " + e.toString());
            loadFailed = true;
        } catch (IOException e) {
            Log.e("Get FrndReq Exp: ", "IOException: " + e.toString());
            loadFailed = true;
        } finally {
            // Runs in finally, so the connection is released whether the request succeeded or
            // threw.
            httpClient.getConnectionManager().shutdown();
        }
    }

}
