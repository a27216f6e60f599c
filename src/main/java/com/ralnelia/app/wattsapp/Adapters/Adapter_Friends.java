/*
 * Shows the signed-in user's friends as person_list_item rows and lets the user unfriend one. The
 * constructor reads the user's id from the UserModel JSON stored under "currentUserPref" in the
 * default shared preferences. Confirming an unfriend starts deleteFriendAsync, which runs
 * deleteFriend on a background thread; deleteFriend posts the form to Settings.baseUrl, posts the
 * server's msg as a toast and sets the shared success flag. When success is set, friendsAsync
 * replaces Fragment_Friends.allFriendsList, fills it through getFriends and installs a new adapter
 * on Fragment_Friends.allFriends. deleteFriend casts the context to Activity to post its toast, so
 * the adapter must be built with an Activity.
 */
package com.ralnelia.app.wattsapp.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.valvovia.app.watts.Fragments.Fragment_Friends;
import com.ralnelia.app.wattsapp.Helper.Settings;
import com.valvovia.app.watts.Models.FriendModel;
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

public class Adapter_Friends extends ArrayAdapter<FriendModel> {

    /**
     * Same list handed to super, so the row count ArrayAdapter reports and the rows getView reads
     * always match.
     */
    private ArrayList<FriendModel> dataSet;
    /**
     * Id of the signed-in user, set once in the constructor; it decides which side of a friendship
     * to delete and is sent as myId or userId in both requests.
     */
    String myId;
    Context mContext;
    /**
     * Written by deleteFriend on the worker thread and read in deleteFriendAsync.onPostExecute on
     * the UI thread; AsyncTask runs doInBackground before onPostExecute, so the read sees the
     * write.
     */
    boolean success = false;
    public Adapter_Friends(ArrayList<FriendModel> data, Context context) {
        super(context, R.layout.person_list_item, data);
        this.dataSet = data;
        this.mContext = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Only the id of the stored UserModel is kept, so a signed-in user must be saved in
        // preferences before this adapter is built.
        myId = new Gson().fromJson(prefs.getString("currentUserPref",""),UserModel.class).getId();
    }

    /**
     * Caches the child views of one inflated row so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView name, age, country, aboutMe, gender, location;
        ImageView pic;
        Button unFriend;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FriendModel dataModel = dataSet.get(position);
        ViewHolder viewHolder; // view lookup cache stored in tag
        View vInflater;

        final View result;

        // Inflate and look up views only when the list offers no recycled row; otherwise the
        // holder is recovered from the row's tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            vInflater = LayoutInflater.from(getContext()).inflate(R.layout.person_list_item, parent, false);

            viewHolder.name = (TextView) vInflater.findViewById(R.id.tv_name);
            viewHolder.age = (TextView) vInflater.findViewById(R.id.tv_ageValue);
            viewHolder.aboutMe = (TextView) vInflater.findViewById(R.id.tv_aboutMeValue);
            viewHolder.gender = (TextView) vInflater.findViewById(R.id.tv_genderValue);
            viewHolder.location = (TextView) vInflater.findViewById(R.id.tv_locationValue);
            viewHolder.pic = (ImageView) vInflater.findViewById(R.id.iv_pic);
            viewHolder.unFriend = (Button) vInflater.findViewById(R.id.bt_unFriend);

            result = vInflater;

            // The tag is what lets the else branch below get the holder back when this view is
            // recycled.
            vInflater.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        try {
            // An empty image name skips loading and shows the placeholder. Any exception from the
            // Glide call is caught and logged, so a failed load never breaks the row.
            if (dataModel.getImage().equals("")) {
                Log.e("user pic", "not found");
                Glide.clear(viewHolder.pic);
                viewHolder.pic.setImageResource(R.drawable.ic_profile);
            } else {
                Glide.with(mContext).load(Settings.imagesUrl + dataModel.getImage())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(viewHolder.pic);
            }
        } catch (Exception e) {
            Log.e("glide excep", e.toString());
        }
        // Every field is set on each call because a recycled row still shows the friend it was
        // last bound to.
        viewHolder.name.setText(dataModel.getFirstName() + " " + dataModel.getLastName());
        // The age string gets a fixed suffix, so an age of "25" shows as "25 Year".
        viewHolder.age.setText(dataModel.getAge()+" Year");
        viewHolder.aboutMe.setText(String.valueOf(dataModel.getAboutMe()));
        viewHolder.gender.setText(String.valueOf(dataModel.getGender()));
        viewHolder.location.setText(String.valueOf(dataModel.getLocation()));

        // A new listener is attached on each bind so the click acts on this row's dataModel,
        // replacing the one left from the row's previous binding.
        viewHolder.unFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alert = new AlertDialog.Builder(mContext).create();
                alert.setTitle("Unfriend");
                alert.setMessage("Are you sure to want to remove this friend from friend list?");
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A friendship record holds both user ids and the one to delete is
                        // whichever is not mine: with userId 7 and friendId 12, myId 7 deletes 12
                        // and myId 12 deletes 7; if neither matches, nothing is sent.
                        if(myId.equals(dataModel.getUserId())){
                            new Adapter_Friends.deleteFriendAsync().execute(dataModel.getFriendId());
                        }else if(myId.equals(dataModel.getFriendId())){
                            new Adapter_Friends.deleteFriendAsync().execute(dataModel.getUserId());
                        }
                    }
                });
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        });

        return result;
    }

    /**
     * Blocking network call, run from deleteFriendAsync.doInBackground with the other user's id;
     * it removes the friendship on the server and reports the result through a toast and the
     * success flag.
     */
    public void deleteFriend(String fId) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);
        try {
            // The 2 is only an initial capacity; the list grows to hold the four form fields.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "delete"));
            nameValuePairs.add(new BasicNameValuePair("formName", "deleteFriend"));
            nameValuePairs.add(new BasicNameValuePair("myId", myId));
            nameValuePairs.add(new BasicNameValuePair("friendId", fId));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is read, so the server's JSON reply must fit on one
            // line.
            String resp = br.readLine();
            Log.e("Delete Friend Resp: ", String.valueOf(resp));
            JSONTokener tokener = new JSONTokener(resp);
            try {
                final JSONObject finalResult = new JSONObject(tokener);

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(mContext,"" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.e("Exception 2 : ", e.toString());
                        }
                    }
                });
                // Only a status of "success" sets the flag; any other status or a parse failure
                // leaves it as it was.
                if(finalResult.getString("status").equals("success")){
                    success = true;
                }
            } catch (Exception e) {
                Log.e("Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("Delete Friend Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("Delete Friend Exp2: ", "IOException: " + e.toString());
        } finally {
            // Shuts down this call's own client so its connections are released whether the
            // request succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Blocking network call, run from friendsAsync.doInBackground; it appends each friend from the
     * reply's "data" array to Fragment_Friends.allFriendsList and does not clear it, relying on
     * friendsAsync.onPreExecute to have put a fresh list there first. A toast is shown only when
     * the status is "error".
     */
    public void getFriends() {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "getFriendsOfAUser"));
            nameValuePairs.add(new BasicNameValuePair("userId", myId));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));
            String resp = br.readLine();
            Log.e("Get Friends Resp: ", String.valueOf(resp));
            JSONTokener tokener = new JSONTokener(resp);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                if (finalResult.getString("status").equals("error")) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(mContext, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2", e.toString());
                            }
                        }
                    });
                }else if(finalResult.getString("status").equals("success")){
                    JSONArray ja = finalResult.getJSONArray("data");
                    for (int i = 0; i < ja.length(); i++) {
                        // Each element becomes one FriendModel with the JSON keys in constructor
                        // order; a missing key throws, is caught below, and leaves the friends
                        // already added in the list while dropping the rest.
                        JSONObject jo = (JSONObject) ja.get(i);
                        FriendModel friend = new FriendModel(jo.getString("first_name"),jo.getString("last_name"),
                                jo.getString("image"),jo.getString("age"),jo.getString("location"),jo.getString("gender"),
                                jo.getString("about_me"),jo.getString("id"),jo.getString("user_id"),jo.getString("friend_id"),
                                jo.getString("request_status"));
                        Fragment_Friends.allFriendsList.add(friend);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("Get Frnds Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("GetFrnds Exp: ", "IOException: " + e.toString());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Reload cycle: onPreExecute shows a progress dialog and puts a fresh list in place on the UI
     * thread, doInBackground fills it, and onPostExecute shows it.
     */
    private class friendsAsync extends AsyncTask<String, String, String> {
        private String resp = "resp";
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            getFriends();
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // resp keeps its initial value, so this branch runs on each completion.
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                // A new adapter is built instead of notifying this one, because onPreExecute
                // replaced allFriendsList with a list this adapter does not hold.
                Adapter_Friends fa = new Adapter_Friends(Fragment_Friends.allFriendsList,mContext);
                Fragment_Friends.allFriends.setAdapter(fa);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(mContext, "Getting Friends", "Please Wait...!");
            Fragment_Friends.allFriendsList = new ArrayList<>();
        }
    }

    /**
     * Takes the other user's id as params[0] and, once the server confirms the delete, starts
     * friendsAsync to reload the list.
     */
    private class deleteFriendAsync extends AsyncTask<String, String, String> {
        private String resp = "resp";
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            deleteFriend(params[0]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if(success){
                    // Reloading only after the success flag is set keeps the list unchanged when
                    // the server refused the delete or the request failed.
                    new friendsAsync().execute();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(mContext, "Working On It", "Please Wait...!");
        }
    }
}
