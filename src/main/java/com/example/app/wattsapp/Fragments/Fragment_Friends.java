/*
 * Shows the signed-in user's friends in a horizontal list. onCreateView reads the user's id from
 * the stored user JSON and starts friendsAsync. That task shows a progress dialog and clears the
 * shared list, runs getFriends on a worker thread to POST the request and fill the list from the
 * JSON reply, then binds the list to the view through Adapter_Friends. The list and the list view
 * are static fields, so the task and the newest view of this fragment share them, and each load
 * replaces what an earlier one stored there.
 */
package com.example.app.wattsapp.Fragments;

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

import com.example.app.wattsapp.Adapters.Adapter_Friends;
import com.valvovia.app.watts.Helper.HorizontalListView;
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
     * Id of the signed-in user, sent as userId; onCreateView sets it before it starts the task
     * that reads it.
     */
    String myId;
    /**
     * Holds the list view of the most recently inflated layout; onPostExecute binds to whatever
     * view this holds when the load ends.
     */
    public static HorizontalListView allFriends;
    public static ArrayList<FriendModel> allFriendsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_friends, container, false);

        // A user must already be stored as JSON under currentUserPref, because the id is read
        // straight off the parsed object with no fallback when nothing is stored.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        String json = sharedPreferences.getString("currentUserPref","");
        Gson gson = new Gson();
        UserModel currentUser = gson.fromJson(json, UserModel.class);
        myId = currentUser.getId();

        allFriends = (HorizontalListView) view.findViewById(R.id.lv_friends);
        // Started only after both myId and allFriends are set, since the task reads both.
        new friendsAsync().execute();
        return view;
    }
    /**
     * Runs on friendsAsync's worker thread and returns nothing; it reports only through
     * allFriendsList and through toasts posted to the UI thread.
     */
    public void getFriends(){
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Settings.baseUrl);
        try
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "getFriendsOfAUser"));
            nameValuePairs.add(new BasicNameValuePair("userId", myId));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse responses = client.execute(post);
            BufferedReader reader = new BufferedReader(new InputStreamReader(responses.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is read, so the reply must be a single-line JSON
            // object.
            final String resp = reader.readLine();
            Log.e("Get Friends Resp: ", String.valueOf(resp));

            final JSONTokener jt = new JSONTokener(resp);
            try {
                final JSONObject finalResult = new JSONObject(jt);

                // An "error" status shows the server's msg; a status that is neither "error" nor
                // "success" leaves the list empty and shows no message.
                if (finalResult.getString("status").equals("error")) {
                    // This method runs off the UI thread, so the toast has to be posted through
                    // runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(getActivity(),finalResult.getString("msg"),Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                Log.e("Exception 2", e.toString());
                            }
                        }
                    });

                } else if (finalResult.getString("status").equals("success")) {
                    JSONArray dataArray = finalResult.getJSONArray("data");
                    // A list of this load's own, so a load still running for an earlier view
                    // adds nothing to it.
                    ArrayList<FriendModel> friends = allFriendsList = new ArrayList<FriendModel>();
                    // Each entry needs all eleven string keys, and getString throws on a missing
                    // one. The catch below logs it, and the list keeps the entries added before
                    // it, e.g. 2 of 3 when the third lacks "age".
                    for (int i = 0; i < dataArray.length(); i++){
                        FriendModel user;
                        JSONObject objInfo = dataArray.getJSONObject(i);
                        user= new FriendModel(objInfo.getString("first_name"),objInfo.getString("last_name"),
                                objInfo.getString("image"), objInfo.getString("age"), objInfo.getString("location"),
                                objInfo.getString("gender"), objInfo.getString("about_me"), objInfo.getString("id"),
                                objInfo.getString("user_id"), objInfo.getString("friend_id"), objInfo.getString("request_status"));
                        friends.add(user);
                    }

                }
            }
            catch (Exception e){
                Log.e("Exception: ", e.toString());
            }

        }catch (ClientProtocolException e){
            Log.e("Get Frnds Exp: ", "ClientProtocolException: "+e.toString());
        }catch (IOException e){
            Log.e("GetFrnds Exp: ", "IOException: "+e.toString());
        } finally {
            // In the finally block, so the client's connections are released whether the request
            // succeeded or failed.
            client.getConnectionManager().shutdown();
        }
    }
    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread between them.
     */
    private class friendsAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected String doInBackground(String... params) {
            getFriends();
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // A view that was left or turned meanwhile has loaded its own list.
            if (resp.equals("resp") && isAdded()) {
                progressDialog.dismiss();

                // Reads the static list that onPreExecute reset and getFriends may have replaced,
                // so a failed load shows an empty list.
                Adapter_Friends adapter = new Adapter_Friends(allFriendsList, getActivity());
                allFriends.setAdapter(adapter);

            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "Getting Friends", "Please Wait...!");
            // Reset before the request, so a failed or error reply binds an empty list instead of
            // friends from an earlier load.
            allFriendsList = new ArrayList<FriendModel>();

        }
    }
}
