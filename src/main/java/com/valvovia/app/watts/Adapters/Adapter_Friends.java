/*
 * Binds friend records to list rows that show a picture, name, age, details and an unfriend
 * button. Pressing unfriend asks for confirmation, then deleteFriendAsync runs deleteFriend on a
 * background thread, which posts a form to Settings.baseUrl and sets the shared success flag when
 * the server reports success. That flag makes deleteFriendAsync start friendsAsync. friendsAsync
 * empties Fragment_Friends.allFriendsList, has getFriends refill it from the server's JSON, then
 * installs a new adapter on Fragment_Friends.allFriends. The current user's id is read once in the
 * constructor and sent with every request.
 */
package com.valvovia.app.watts.Adapters;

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

public class Adapter_Friends extends ArrayAdapter<FriendModel> {

    /**
     * Used for inflating dialogs, loading images and showing toasts; deleteFriend and getFriends
     * also cast it to Activity to reach runOnUiThread, so it has to be an Activity context.
     */
    Context mContext;
    /**
     * Set to true by deleteFriend when the server status is "success";
     * deleteFriendAsync.onPostExecute reads it to decide whether to reload the list.
     */
    boolean success = false;
    /**
     * The same list handed to the ArrayAdapter superclass, which is what getItem reads from.
     */
    private ArrayList<FriendModel> dataSet;
    /**
     * Id of the signed-in user, sent in every request and compared with both ids of a friendship
     * to find the other person.
     */
    String myId;

    public Adapter_Friends(ArrayList<FriendModel> data, Context context) {
        super(context, R.layout.person_list_item, data);
        this.dataSet = data;
        this.mContext = context;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        Gson gson = new Gson();
        // The adapter expects the current user stored as Gson JSON under "currentUserPref"; its id
        // is parsed here once per adapter.
        myId = gson.fromJson(pref.getString("currentUserPref", ""), UserModel.class).getId();

    }


    /**
     * Rows are recycled, so every call rebinds all fields, the picture and the button listener for
     * the item at this position.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
// Get the data item for this position
        final FriendModel dataModel = getItem(position);
// Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        // Only a newly inflated row looks up its child views; the lookups are cached in a
        // ViewHolder kept as the row's tag, and a reused row gets them back from the tag.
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
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        // A failure while loading the picture is only logged, so the text fields below are still
        // filled in.
        try {


            // With an empty image name Glide is not called, and pic goes back to the placeholder
            // in place of whatever this row view last showed.
            if (dataModel.getImage().equals("")) {
                Log.e("user pic", "not found");
                Glide.clear(viewHolder.pic);
                viewHolder.pic.setImageResource(R.drawable.ic_profile);
            } else {
                // Memory and disk caching are both turned off, so each bind downloads the image
                // again from Settings.imagesUrl plus the image name instead of showing a stored
                // copy.
                Glide.with(mContext)
                        .load(Settings.imagesUrl + dataModel.getImage())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(viewHolder.pic);
            }
        } catch (Exception e) {
            Log.e("glide excep", e.toString());
        }
        viewHolder.name.setText(dataModel.getFirstName() + " " + dataModel.getLastName());
        // The age string gets a fixed suffix, for example "25" is shown as "25 Year".
        viewHolder.age.setText(dataModel.getAge() + " Year");
        // String.valueOf shows a null field as the text "null" instead of throwing.
        viewHolder.aboutMe.setText(String.valueOf(dataModel.getAboutMe()));
        viewHolder.gender.setText(String.valueOf(dataModel.getGender()));
        viewHolder.location.setText(String.valueOf(dataModel.getLocation()));

        // The listener is replaced on each bind, so on a recycled row the button acts on the
        // friend the row now shows, not the one it showed before.
        viewHolder.unFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle("Unfriend");
                alertDialog.setMessage("Are you sure to want to remove this friend from friend list?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A friendship record holds both user_id and friend_id, and the
                                // side that is not the current user is sent for removal; for
                                // example with userId "7", friendId "12" and myId "12", "7" is
                                // sent. If neither id equals myId, no request is made.
                                if (myId.equals(dataModel.getUserId()))
                                    new deleteFriendAsync().execute(dataModel.getFriendId());
                                else if (myId.equals(dataModel.getFriendId()))
                                    new deleteFriendAsync().execute(dataModel.getUserId());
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


        // Return the completed view to render on screen
        return result;
    }

    /**
     * Runs on the background thread of deleteFriendAsync. It posts action, formName, myId and
     * friendId as a URL-encoded form and parses the first line of the reply as a JSON object. The
     * server's "msg" is toasted whatever the status, and success is set only when status equals
     * "success"; network and parse errors are logged and leave success unchanged.
     */
    public void deleteFriend(String friendId) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Settings.baseUrl);

        //making POST request.
        try {
            //Post Data
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
            nameValuePair.add(new BasicNameValuePair("action", "delete"));
            nameValuePair.add(new BasicNameValuePair("formName", "deleteFriend"));
            nameValuePair.add(new BasicNameValuePair("myId", myId));
            nameValuePair.add(new BasicNameValuePair("friendId", friendId));

            //Encoding POST data
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

            HttpResponse response = httpClient.execute(httpPost);
            // write response to log
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is read, so the reply has to be a single-line JSON
            // object.
            final String result = reader.readLine();
            Log.e("Delete Friend Resp: ", String.valueOf(result));
            JSONTokener tokener = new JSONTokener(result);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(mContext, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.e("Exception 2 : ", e.toString());
                        }
                    }
                });
                if (finalResult.getString("status").equals("success")) {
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
            // Releases the client's connections whether the request succeeded, failed to parse or
            // threw.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Runs on the background thread of friendsAsync and appends to
     * Fragment_Friends.allFriendsList, which friendsAsync.onPreExecute has just replaced with an
     * empty list. An "error" status toasts the server's message; a "success" status turns each
     * object of the "data" array into a FriendModel. If one element lacks a key, getString throws
     * and the catch below logs it, so the friends added before it stay in the list and the rest
     * are dropped.
     */
    public void getFriends() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Settings.baseUrl);

        //making POST request.
        try {
            //Post Data
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
            nameValuePair.add(new BasicNameValuePair("action", "get"));
            nameValuePair.add(new BasicNameValuePair("formName", "getFriendsOfAUser"));
            nameValuePair.add(new BasicNameValuePair("userId", myId));

            //Encoding POST data
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

            HttpResponse response = httpClient.execute(httpPost);
            // write response to log
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            final String result = reader.readLine();
            Log.e("Get Friends Resp: ", String.valueOf(result));
            JSONTokener tokener = new JSONTokener(result);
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
                } else if (finalResult.getString("status").equals("success")) {

                    JSONArray response2 = finalResult.getJSONArray("data");
                    for (int i = 0; i < response2.length(); i++) {
                        JSONObject c = (JSONObject) response2.get(i);
                        FriendModel model;
                        // JSON keys are passed by position: names, image, age, location, gender,
                        // about_me, then id, user_id, friend_id and request_status.
                        model = new FriendModel(
                                c.getString("first_name"),
                                c.getString("last_name"),
                                c.getString("image"),
                                c.getString("age"),
                                c.getString("location"),
                                c.getString("gender"),
                                c.getString("about_me"),
                                c.getString("id"),
                                c.getString("user_id"),
                                c.getString("friend_id"),
                                c.getString("request_status")
                        );
                        Fragment_Friends.allFriendsList.add(model);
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
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground calls deleteFriend
     * with the id chosen in the confirmation dialog, and onPostExecute closes the dialog and
     * chains a reload.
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
                if (success) {
                    // The list is reloaded only after the server has confirmed the deletion.
                    new friendsAsync().execute();
                }
            }
        }

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(mContext, "Working On It", "Please Wait...!");

        }
    }

    /**
     * Reloads the friend list in three steps that must run in order: reset the shared list on the
     * UI thread, fill it in the background through getFriends, then bind it.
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
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                // A new adapter is built because allFriendsList is now a different list object
                // from the one this adapter holds, so notifying this adapter would not show the
                // new entries.
                Adapter_Friends adapter = new Adapter_Friends(Fragment_Friends.allFriendsList, mContext);
                Fragment_Friends.allFriends.setAdapter(adapter);

            }
        }

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(mContext, "Getting Friends", "Please Wait...!");
            // The reset happens here, before doInBackground starts appending, so a reload does not
            // add the friends again after the previous entries.
            Fragment_Friends.allFriendsList = new ArrayList<>();
        }
    }

    // View lookup cache
    private static class ViewHolder {
        /**
         * These fields are filled once per inflated row in getView and reach later binds through
         * the row's tag.
         */
        TextView name;
        TextView age;
        TextView aboutMe;
        TextView gender;
        TextView country;
        TextView location;
        ImageView pic;
        Button unFriend;
    }
}
