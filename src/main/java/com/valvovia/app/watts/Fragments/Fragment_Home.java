/*
 * Shows every other user of the app in a horizontal list. onAttach keeps the activity as context.
 * onCreateView finds the list view, reads myId from the user JSON stored under currentUserPref,
 * clears users and starts usersAsync. Its background step, postData, posts a viewAllUsers form to
 * Settings.baseUrl without a user id, so the whole user list comes back and the current user is
 * filtered out on the device. onPostExecute then binds an Adapter_Users over users. listView and
 * users are static and shared by all instances, and loadFailed carries failures from the
 * background thread to onPostExecute.
 */
package com.valvovia.app.watts.Fragments;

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

import com.google.gson.Gson;
import com.valvovia.app.watts.Adapters.Adapter_Users;
import com.valvovia.app.watts.Helper.HorizontalListView;
import com.valvovia.app.watts.Helper.Settings;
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

public class Fragment_Home extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView. onPostExecute uses it for the failure toast
     * and the adapter instead of calling getActivity.
     */
    Context context = null;
    /**
     * Static, so it points at the view of whichever instance last ran onCreateView.
     */
    public static HorizontalListView listView;
    String myId;
    /**
     * Set by postData on the background thread and read in onPostExecute to decide on the failure
     * toast.
     */
    boolean loadFailed;
    /**
     * Holds only users other than the current one, for the adapter.
     */
    public static ArrayList<UserModel> users;

    public Fragment_Home() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is a Context, and keeping it here lets the task's UI step build the adapter
        // from it.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        listView = (HorizontalListView) view.findViewById(R.id.lv_home);

        //Getting the current user id
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        String userPref = sp.getString("currentUserPref", "");
        UserModel currentUserModel = (new Gson()).fromJson(userPref, UserModel.class);
        // A user must have been saved under currentUserPref before this view is created, since
        // myId is taken from it.
        myId = currentUserModel.getId();

        // Reset before each load, so that a failed load shows no users from an earlier one.
        users = new ArrayList<>();

        // Each new view starts its own load, so returning to the screen fetches the users again.
        new usersAsync().execute();

        return view;
    }

    /**
     * Runs on the background thread. It fetches all users and keeps every one except myId in
     * a new users list. A "fail" status shows the server msg as a toast, and other failures are
     * logged and set loadFailed.
     */
    public void postData() {
        // A fresh client per call, shut down in the finally block on every path.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Settings.baseUrl);
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.add(new BasicNameValuePair("action", "view"));
            // No userId field is sent, so the reply lists all users, including the current one.
            params.add(new BasicNameValuePair("formName", "viewAllUsers"));

            post.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse response = client.execute(post);

            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is read, so the reply must be single-line JSON.
            String resp = rd.readLine();

            if (resp == null || resp.equals("")) {
                Log.e("Users Response: ", "null");
            } else {
                Log.e("Users Response: ", resp);
            }

            JSONTokener jsonTokener = new JSONTokener(resp);

            try {
                final JSONObject finalResult = new JSONObject(jsonTokener);

                // Unlike the friends request, this reply reports errors with status "fail". Any
                // status other than "fail" or "success" leaves users empty and shows no toast.
                if (finalResult.getString("status").equals("fail")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(getActivity(), "" + finalResult.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                Log.e("Exception post_list_item2 : ", ex.toString());
                            }
                        }
                    });
                } else if (finalResult.getString("status").equals("success")) {

                    // The array is read from "users" here, not from "data".
                    JSONArray usersArray = finalResult.getJSONArray("users");
                    UserModel userModel;
                    // A list of this load's own, so a load still running for an earlier view
                    // adds nothing to it.
                    ArrayList<UserModel> others = users = new ArrayList<>();

                    for (int i = 0; i < usersArray.length(); i++) {   //looping through all the children objects in the array
                        // getJSONObject throws if an element is not an object. That exception is
                        // caught below, so users keeps those added before it and loadFailed is
                        // set.
                        JSONObject eachUser = usersArray.getJSONObject(i);

                        userModel = new UserModel(
                                eachUser.getString("user_id"),
                                eachUser.getString("email"),
                                eachUser.getString("first_name"),
                                eachUser.getString("last_name"),
                                eachUser.getString("location"),
                                eachUser.getString("age"),
                                eachUser.getString("gender"),
                                eachUser.getString("image"),
                                eachUser.getString("about_me"));

                        // Drops the entry whose getId equals myId. For example, if three users
                        // come back and one of them is the current user, others ends with two.
                        if (!userModel.getId().equals(myId)) {
                            others.add(userModel);
                        }
                    }
                }
            } catch (Exception e) {
                // Catches JSON and runtime errors from parsing and marks the load as failed.
                Log.e("Exception: ", e.toString());
                loadFailed = true;
            }
        } catch (ClientProtocolException e1) {
            Log.e("Users Exp: ", "ClientProtocolException: " + e1.toString());
            loadFailed = true;
        } catch (IOException e2) {
            Log.e("Users Exp: ", "IOException: " + e2.toString());
            loadFailed = true;
        } finally {
            // Runs on success and on every caught failure, releasing the client's connections.
            client.getConnectionManager().shutdown();
        }
    }

    //Loads all users in the background; params, progress and result are strings
    private class usersAsync extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        /**
         * Never reassigned, so the check in onPostExecute comes down to isAdded.
         */
        private String resp = "resp";

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(),
                    "Fetching Data",
                    "Please Wait...!");
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, since network calls are not allowed on the main thread.
            postData();

            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // When the fragment has been detached meanwhile, nothing is dismissed or bound.
            if (resp.equals("resp") && isAdded()) {
                progressDialog.dismiss();

                if (context != null) {
                    if (loadFailed) Toast.makeText(context, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                    // Reads the static users, so it binds the list assigned most recently by any
                    // instance.
                    Adapter_Users usersAdapter = new Adapter_Users(users, context);
                    listView.setAdapter(usersAdapter);
                }else {
                    Toast.makeText(context, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

}
