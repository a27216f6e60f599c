/*
 * Shows every user except the signed-in one in a horizontal list. onAttach keeps the host activity
 * as the adapter's context. onCreateView reads the signed-in user's id, clears the shared users
 * list and starts usersAsync. That task shows a progress dialog, runs postData on a worker thread
 * to fetch all users and keep those whose id differs from the signed-in user's, then binds the
 * list through Adapter_Users. The list and the list view are static, so the running task and the
 * newest view of the fragment share them.
 */
package com.example.app.wattsapp.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.app.wattsapp.Adapters.Adapter_Users;
import com.valvovia.app.watts.Helper.HorizontalListView;
import com.example.app.wattsapp.Helper.Settings;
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

public class Fragment_Home extends Fragment {
    /**
     * Id of the signed-in user; it is used only to drop that user from the fetched list.
     */
    String myId;
    public static HorizontalListView listView;
    public static ArrayList<UserModel> users;
    /**
     * The host activity, stored by onAttach and null until then; the adapter is built only when it
     * is set.
     */
    Context context = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that onPostExecute can build the adapter without calling getActivity.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        listView = (HorizontalListView) view.findViewById(R.id.lv_home);

        // A user must already be stored as JSON under currentUserPref, because the id is read from
        // the parsed object with no fallback.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        String json = sharedPreferences.getString("currentUserPref","");
        Gson gson = new Gson();
        UserModel currentUser = gson.fromJson(json, UserModel.class);
        myId = currentUser.getId();

        // Cleared before the task starts, so a failed request binds an empty list.
        users = new ArrayList<UserModel>();
        new usersAsync().execute();
        return view;
    }
    /**
     * Runs on usersAsync's worker thread; its only outputs are the static users list and toasts
     * posted to the UI thread.
     */
    public void postData(){
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Settings.baseUrl);
        try
        {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // The request carries no user id, so the server returns all users and the filter below
            // removes the signed-in one.
            nameValuePairs.add(new BasicNameValuePair("action", "view"));
            nameValuePairs.add(new BasicNameValuePair("formName", "viewAllUsers"));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse responses = client.execute(post);
            BufferedReader reader = new BufferedReader(new InputStreamReader(responses.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is read, so the reply must be one line of JSON.
            final String resp = reader.readLine();
            if (resp == null || resp.equals("")) {
                Log.e("Users Response: ", "null");
            }
            else
                Log.e("Users Response: ", resp);

            final JSONTokener jt = new JSONTokener(resp);
            try {
                final JSONObject finalResult = new JSONObject(jt);

                // A "fail" status shows the server's msg; any status other than "fail" or
                // "success" leaves the list empty and shows nothing.
                if (finalResult.getString("status").equals("fail")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(getActivity(),finalResult.getString("msg"),Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                Log.e("Exception post_list_item2 : ", e.toString());
                            }
                        }
                    });

                } else if (finalResult.getString("status").equals("success")) {
                    // Users arrive under the "users" key as an array of objects.
                    JSONArray dataArray = finalResult.getJSONArray("users");
                    // A list of this load's own, so a load still running for an earlier view
                    // adds nothing to it.
                    ArrayList<UserModel> others = users = new ArrayList<UserModel>();
                    for (int i = 0; i < dataArray.length(); i++){
                        JSONObject objInfo = dataArray.getJSONObject(i);
                        // Every entry needs all nine keys, and a missing one throws. The catch
                        // below then leaves users holding only the entries added before it.
                        UserModel user  = new UserModel(objInfo.getString("user_id"),objInfo.getString("email"),
                                objInfo.getString("first_name"), objInfo.getString("last_name"), objInfo.getString("location"),
                        objInfo.getString("age"), objInfo.getString("gender"), objInfo.getString("image"), objInfo.getString("about_me"));
                        // Compares against the id stored in preferences: with 4 users returned,
                        // one of them the signed-in user, 3 are listed.
                        if (!user.getId().equals(myId))
                            others.add(user);
                    }
                }
            }
            catch (Exception e){
                Log.e("Exception: ", e.toString());
            }

        }catch (ClientProtocolException e){
            Log.e("Users Exp: ", "ClientProtocolException: "+e.toString());
        }catch (IOException e){
            Log.e("Users Exp: ", "IOException: "+e.toString());
        } finally {
            // In the finally block, so the client's connections are released on success and on
            // failure.
            client.getConnectionManager().shutdown();
        }
    }
    private class usersAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected String doInBackground(String... params) {
            postData();
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // A view that was left or turned meanwhile has loaded its own list.
            if (resp.equals("resp") && isAdded()) {
                progressDialog.dismiss();

                // context is set by onAttach, which runs before onCreateView starts this task.
                if (context != null) {
                    // Binds the static users list as it stands when the request ends.
                    Adapter_Users adapter_list = new Adapter_Users(users, context);
                    listView.setAdapter(adapter_list);
                }
                else
                    Toast.makeText(context, "Some problem occurred!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground begins; onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait...!");
        }
    }
}
