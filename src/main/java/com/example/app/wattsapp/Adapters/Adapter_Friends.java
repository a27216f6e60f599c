/*
 * Binds friend records to list rows that show a photo, name, age and profile text, and lets the
 * user remove a friend after confirming in a dialog. The constructor reads the signed-in user's id
 * once from the user JSON stored in default shared preferences. Both server calls send that id,
 * and it also decides which side of a friendship record is the other person. Confirming a removal
 * starts deleteFriendAsync, which posts a delete form off the UI thread. When the server reports
 * success, friendsAsync refetches the list into Fragment_Friends.allFriendsList and sets a new
 * adapter on Fragment_Friends.allFriends. Each reply is read as one JSON line, and server messages
 * are toasted on the UI thread, so the context must be an Activity.
 */
package com.example.app.wattsapp.Adapters;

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
import com.example.app.wattsapp.Fragments.Fragment_Friends;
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

/**
 * Each row is inflated from person_list_item, and the same list is handed to the ArrayAdapter
 * superclass for counting and item lookup.
 */
public class Adapter_Friends extends ArrayAdapter<FriendModel> {
    /**
     * This is the same list object passed to super, so getView reads rows by position from the
     * list the adapter counts.
     */
    private ArrayList<FriendModel> dataSet;
    /**
     * Used for Glide, dialogs, progress dialogs and toasts, and cast to Activity in deleteFriend,
     * so it must be an Activity context.
     */
    Context mContext;
    /**
     * Holds the signed-in user's id, read once in the constructor; it is sent with every request
     * and compared with both ids of a friendship record.
     */
    String myId;

    /**
     * deleteFriend sets this on the background thread and deleteFriendAsync.onPostExecute reads
     * it; AsyncTask runs doInBackground before onPostExecute, so the value is visible there.
     */
    boolean success = false;

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView name;
        TextView age;
        TextView aboutMe;
        TextView gender;
        TextView country;
        TextView location;
        ImageView pic;
        Button unFriend;
    }

    public Adapter_Friends(ArrayList<FriendModel> data, Context context) {
        super(context, R.layout.person_list_item, data);
        this.dataSet = data;
        this.mContext = context;

        // A user must already be stored under currentUserPref before this adapter is built,
        // because the id is read directly from the parsed object.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        Gson gson = new Gson();
        String json = sharedPreferences.getString("currentUserPref", "");
        UserModel obj = gson.fromJson(json, UserModel.class);

        myId = obj.getId();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final FriendModel dataModel = dataSet.get(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means there is no recycled row, so a new one is inflated with
        // attachToRoot false, because the ListView attaches the row itself.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.person_list_item, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.age = (TextView) convertView.findViewById(R.id.tv_ageValue);
            viewHolder.aboutMe = (TextView) convertView.findViewById(R.id.tv_aboutMeValue);
            viewHolder.gender = (TextView) convertView.findViewById(R.id.tv_genderValue);
            viewHolder.location = (TextView) convertView.findViewById(R.id.tv_locationValue);
            viewHolder.pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.unFriend = (Button) convertView.findViewById(R.id.bt_unFriend);

            result = convertView;

            convertView.setTag(viewHolder);

        } else {
            // A recycled row already carries its ViewHolder in its tag from the inflate branch.
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        try {

            // An empty image name clears any pending Glide load on this ImageView, so a request
            // started for the row's previous item cannot replace the placeholder.
            if (dataModel.getImage().equals("")) {
                Log.e("user pic", "not found");
                Glide.clear(viewHolder.pic);
                viewHolder.pic.setImageResource(R.drawable.ic_profile);
            } else {
                // The URL is Settings.imagesUrl followed by the image name, and both memory and
                // disk caching are skipped, so every bind fetches the picture again from the
                // server.
                Glide.with(mContext)
                        .load(Settings.imagesUrl + dataModel.getImage())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(viewHolder.pic);
            }

        } catch (Exception e){
            // Any failure while choosing or loading the picture, including a null image name
            // reaching equals, is only logged, and the row still gets its text below.
            Log.e("glide excep", e.toString());
        }

        viewHolder.name.setText(dataModel.getFirstName() + " " + dataModel.getLastName());
        // The age string gets a fixed suffix, so an age of "27" is shown as "27 Year".
        viewHolder.age.setText(dataModel.getAge() + " Year");
        viewHolder.aboutMe.setText(String.valueOf(dataModel.getAboutMe()));
        viewHolder.gender.setText(String.valueOf(dataModel.getGender()));
        viewHolder.location.setText(String.valueOf(dataModel.getLocation()));

        // The listener is set again on each bind, so a recycled button always acts on the
        // dataModel of its current position.
        viewHolder.unFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle("Unfriend");
                alertDialog.setMessage("Are you sure to want to remove this friend from friend list?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A friendship record holds two user ids, and the one that is not
                                // myId is sent for removal. For example, userId "5", friendId "9"
                                // and myId "5" send "9". If neither id matches, nothing is sent.
                                if (myId.equals(dataModel.getUserId())) {
                                    new deleteFriendAsync().execute(dataModel.getFriendId());

                                } else if (myId.equals(dataModel.getFriendId())){
                                    new deleteFriendAsync().execute(dataModel.getUserId());
                                }
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }

        });


        return result;
    }

    /**
     * This method blocks on network I/O and is called from deleteFriendAsync.doInBackground, so it
     * runs off the UI thread.
     */
    public void deleteFriend(String friendId) {
        HttpClient httpClient = new DefaultHttpClient();

        HttpPost httpPost = new HttpPost(Settings.baseUrl);

        try {
            // The 2 is only an initial capacity; the list grows to hold the four form fields.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("action", "delete"));
            nameValuePairs.add(new BasicNameValuePair("formName", "deleteFriend"));
            nameValuePairs.add(new BasicNameValuePair("myId", myId));
            nameValuePairs.add(new BasicNameValuePair("friendId", friendId));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpClient.execute(httpPost);

            // Only the first line of the reply is read, so the server must send its whole JSON
            // object on one line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String sResponse = reader.readLine();
            Log.e("Delete Friend Resp: ", String.valueOf(sResponse));

            JSONTokener tokener = new JSONTokener(sResponse);
            try {
                final JSONObject finalResult = new JSONObject(tokener);

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(mContext, ""+finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e){
                            Log.e("Exception 2 : ", e.toString());
                        }
                    }
                });

                // getString throws JSONException when status is missing; that is caught below, and
                // success then stays unchanged.
                if (finalResult.getString("status").equals("success")) {
                    success = true;
                }

            } catch (Exception e){
                Log.e("Exception: ", e.toString());
            }

        } catch (ClientProtocolException e) {
            Log.e("Delete Friend Exp: ", "ClientProtocolException: "+e.toString());
        } catch (IOException e) {
            Log.e("Delete Friend Exp2: ", "IOException: "+e.toString());
        } finally {
            // Runs in finally, so the client's connections are released whether the request
            // succeeded, failed or threw.
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * Results are appended to Fragment_Friends.allFriendsList, which friendsAsync.onPreExecute
     * replaces with an empty list beforehand; without that step a refresh would add to the old
     * entries.
     */
    public void getFriends() {
        HttpClient httpClient = new DefaultHttpClient();

        HttpPost httpPost = new HttpPost(Settings.baseUrl);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "getFriendsOfAUser"));
            nameValuePairs.add(new BasicNameValuePair("userId", myId));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpClient.execute(httpPost);

            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String sResponse = reader.readLine();
            Log.e("Get Friends Resp: ", String.valueOf(sResponse));

            JSONTokener tokener = new JSONTokener(sResponse);
            try {
                final JSONObject finalResult = new JSONObject(tokener);

                // An "error" status only shows the server's msg, and the shared list keeps
                // whatever it already held.
                if (finalResult.getString("status").equals("error")) {

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext, ""+finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e){
                                Log.e("Exception 2", e.toString());
                            }
                        }
                    });

                } else if (finalResult.getString("status").equals("success")) {
                    // Each element must have all eleven keys read below. A missing key throws,
                    // which ends the loop, and the friends added before that element stay in the
                    // list.
                    JSONArray jArray = finalResult.getJSONArray("data");

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject finalObj = (JSONObject) jArray.get(i);

                        FriendModel friendModel;
                        friendModel = new FriendModel(
                                finalObj.getString("first_name"),
                                finalObj.getString("last_name"),
                                finalObj.getString("image"),
                                finalObj.getString("age"),
                                finalObj.getString("location"),
                                finalObj.getString("gender"),
                                finalObj.getString("about_me"),
                                finalObj.getString("id"),
                                finalObj.getString("user_id"),
                                finalObj.getString("friend_id"),
                                finalObj.getString("request_status")
                        );

                        // The list is written on the background thread, and the UI thread reads it
                        // only after onPostExecute sets the new adapter.
                        Fragment_Friends.allFriendsList.add(friendModel);

                    } // end for loop
                }

            } catch (Exception e){
                Log.e("Exception: ", e.toString());
            }

        } catch (ClientProtocolException e) {
            Log.e("Get Frnds Exp: ", "ClientProtocolException: "+e.toString());
        } catch (IOException e) {
            Log.e("GetFrnds Exp: ", "IOException: "+e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * onPreExecute runs on the UI thread and resets the shared list, doInBackground then fills it,
     * and onPostExecute shows the result.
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
            if (resp.equals("resp")) {
                progressDialog.dismiss();

                // A new adapter is built because onPreExecute replaced the list object, and the
                // old adapter still points to the old list.
                Adapter_Friends adapter_inbox = new Adapter_Friends(Fragment_Friends.allFriendsList, mContext);
                Fragment_Friends.allFriends.setAdapter(adapter_inbox);

            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(mContext, "Getting Friends", "Please Wait...!");
            // This reset must happen before doInBackground, because getFriends only appends.
            Fragment_Friends.allFriendsList = new ArrayList<FriendModel>();
        }
    }

    /**
     * params[0] is the other person's id, chosen in getView's confirm handler.
     */
    private class deleteFriendAsync extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        private String resp = "resp";

        @Override
        protected String doInBackground(String... params) {
            deleteFriend(params[0]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();

                // The list is refetched only when the server answered "success"; otherwise the
                // list on screen stays as it is.
                if (success) {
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
