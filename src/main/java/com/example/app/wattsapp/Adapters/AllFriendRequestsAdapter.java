/*
 * Shows pending friend requests in a RecyclerView, each row with a picture, a name and
 * accept/reject controls, and sends the user's choice to the server. A confirmed choice starts
 * acceptRejectFriendRequestAsync, which runs acceptRejectRequest on a worker thread and then
 * starts friendRequestsAsync to reload the list. That reload resets the static list in
 * Fragment_FriendRequests on the UI thread and fills it in getFriends from the server's JSON on a
 * worker thread. It then installs a fresh adapter on the fragment's static RecyclerView. The
 * context must be an Activity, because toasts are posted through runOnUiThread and progress
 * dialogs are built on it.
 */
package com.example.app.wattsapp.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.app.wattsapp.Fragments.Fragment_FriendRequests;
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
 * Adapter over a caller-owned list: the constructor keeps the given list itself, so later changes
 * to that list show once an adapter rebinds.
 */
public class AllFriendRequestsAdapter extends RecyclerView.Adapter<AllFriendRequestsAdapter.AdapterViewHolder> {

    private ArrayList<FriendModel> allFriendsList;
    private Context context;
    /**
     * Reassigned on every bind. The click handlers look the friend up again with
     * allFriendsList.get(position) instead of reading this field.
     */
    private FriendModel friend;

    public AllFriendRequestsAdapter(Context context, ArrayList<FriendModel> friendsList) {
        this.context = context;
        this.allFriendsList = friendsList;
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.friend_list_item, parent, false);
        AdapterViewHolder holder = new AdapterViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, final int position) {
        friend = allFriendsList.get(position);
        try {
            // The image URL is Settings.imagesUrl followed by the stored file name.
            // skipMemoryCache makes Glide fetch it again instead of reusing an in-memory copy. A
            // load failure is only logged, so the name still binds.
            Glide
                    .with(context)
                    .load(Settings.imagesUrl + friend.getImage())
                    .skipMemoryCache(true)
                    .into(holder.userPic);
        } catch (Exception e) {
            Log.e("glide excep2", e.toString());
        }

        holder.userName.setText(friend.getFirstName() + " " + friend.getLastName());

        // position is captured as final at bind time, and the dialog reads the friend at that
        // index when it is clicked.
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.setTitle("Send Friend Request");
                dialog.setMessage("Are you sure to accept this friend request from "
                        + allFriendsList.get(position).getFirstName()
                        + " "
                        + allFriendsList.get(position).getLastName()
                        + "?");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the request's id and the word "accept" as the two AsyncTask
                        // params; acceptRejectRequest turns the word into a form name.
                        new acceptRejectFriendRequestAsync().execute(allFriendsList.get(position).getId(), "accept");
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.setTitle("Send Friend Request");
                dialog.setMessage("Are you sure to reject this friend request from "
                                + allFriendsList.get(position).getFirstName()
                                + " "
                                + allFriendsList.get(position).getLastName()
                                + "?");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new acceptRejectFriendRequestAsync().execute(allFriendsList.get(position).getId(),
                                "reject");
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return allFriendsList.size();
    }

    public class AdapterViewHolder extends RecyclerView.ViewHolder {
        ImageView userPic;
        TextView userName;
        TextView accept;
        TextView reject;

        public AdapterViewHolder(View itemView) {
            super(itemView);

            userPic = (ImageView) itemView.findViewById(R.id.iv_userPic);
            userName = (TextView) itemView.findViewById(R.id.tv_userName);
            accept = (TextView) itemView.findViewById(R.id.tv_accept);
            reject = (TextView) itemView.findViewById(R.id.tv_reject);
        }
    }

    /**
     * Blocking form POST to Settings.baseUrl, called from doInBackground. It sends action=update,
     * a formName chosen from the action word, and the id. Example: ("42", "reject") sends
     * action=update, formName=rejectRequest, id=42. Any word other than "accept" or "reject" sends
     * no formName. Network and JSON errors are logged and swallowed, so the caller always goes on
     * to refresh.
     */
    public void acceptRejectRequest(String id, String action) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Settings.baseUrl);
        HttpResponse response = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "update"));
            if(action.equals("accept"))
                nameValuePairs.add(new BasicNameValuePair("formName", "acceptRequest"));
            else if(action.equals("reject"))
                nameValuePairs.add(new BasicNameValuePair("formName", "rejectRequest"));
            nameValuePairs.add(new BasicNameValuePair("id", id));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = httpClient.execute(httpPost);

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is read, so the reply must be one line of JSON
            // carrying "msg" and "status".
            String tag = reader.readLine();
            Log.e("accpt/rjct req Resp", String.valueOf(tag));
            JSONTokener tk = new JSONTokener(tag);
            try
            {
                final JSONObject finalResult = new JSONObject(tk);
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(context,
                                    ""
                                            + finalResult
                                            .getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.e("Exception 2 : ",
                                    e.toString());
                        }
                    }
                });
                if (finalResult.getString("status").equals("success")) {
                }
            }
            catch (Exception exp2)
            {
                Log.e("Exception: ", exp2.toString());
            }

        } catch (ClientProtocolException e) {
            Log.e("accpt/rjct req Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("accpt/rjct req Exp2: ", "IOException: " + e.toString());
        } finally {
            // Shutting down the connection manager releases the client's connections on every
            // path, errors included.
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * Wraps acceptRejectRequest in a progress dialog. The params are (request id, action word).
     */
    private class acceptRejectFriendRequestAsync extends AsyncTask<String, String, String> {

        private String resp = "resp";
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            acceptRejectRequest(params[0], params[1]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // resp is never changed from "resp", so after every request the dialog closes and the
            // list is reloaded from the server.
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                new friendRequestsAsync().execute();
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the network call starts; onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(context, "Working On It!", "Please Wait...!");

        }
    }

    /**
     * Blocking fetch of the current user's friend requests, called from
     * friendRequestsAsync.doInBackground. The user id comes from the "currentUserPref" preference,
     * which must hold a Gson-serialized UserModel. The server is asked with action=get,
     * formName=getFriendRequestsOfAUser and userId.
     */
    public void getFriends() {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Settings.baseUrl);
        HttpResponse response = null;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String userString = pref.getString("currentUserPref", "");
        Gson gson = new Gson();
        UserModel currentUser = gson.fromJson(userString, UserModel.class);
        String currentUserId = currentUser.getId();

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "getFriendRequestsOfAUser"));
            nameValuePairs.add(new BasicNameValuePair("userId", currentUserId));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = httpClient.execute(httpPost);

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String tag = reader.readLine();
            Log.e("Get Frnd Req Resp: ", String.valueOf(tag));
            JSONTokener tk = new JSONTokener(tag);
            try {
                final JSONObject finalResult = new JSONObject(tk);

                // An "error" status only toasts the server's msg, and the list stays as
                // onPreExecute reset it, empty.
                if (finalResult.getString("status").equals("error")) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context,
                                        ""
                                                + finalResult
                                                .getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2", e.toString());
                            }
                        }
                    });
                } else if (finalResult.getString("status").equals("success")) {

                    // Each element of "data" becomes one FriendModel. getString throws if any of
                    // the eleven keys is missing, which ends the loop and keeps only the rows
                    // parsed so far.
                    JSONArray array = finalResult.getJSONArray("data");
                    FriendModel friendModel;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject current_object = (JSONObject) array
                                .get(i);

                        friendModel = new FriendModel(current_object.getString("first_name"),
                                current_object.getString("last_name"),
                                current_object.getString("image"),
                                current_object.getString("age"),
                                current_object.getString("location"),
                                current_object.getString("gender"),
                                current_object.getString("about_me"),
                                current_object.getString("id"),
                                current_object.getString("user_id"),
                                current_object.getString("friend_id"),
                                current_object.getString("request_status"));

                        // Appends to the static list that onPreExecute just replaced. The list is
                        // filled here on the worker thread and is handed to an adapter only in
                        // onPostExecute.
                        Fragment_FriendRequests.allFriendRequestsList.add(friendModel);
                    }
                }
            }
            catch (Exception exp2) {
                Log.e("Exception: ", exp2.toString());
            }

        } catch (ClientProtocolException e) {
            Log.e("Get Frnd Req Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("Get FrndReq Exp: ", "IOException: " + e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Reloads the requests in three steps: reset the static list, fetch into it, then replace the
     * fragment's adapter.
     */
    public class friendRequestsAsync
            extends AsyncTask<String, String, String> {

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
                // A new adapter over the refilled list is set on the fragment's static
                // RecyclerView, so every row is bound again from the fresh data.
                AllFriendRequestsAdapter adapter = new AllFriendRequestsAdapter(context,
                        Fragment_FriendRequests.allFriendRequestsList);
                Fragment_FriendRequests.allFriendRequests.setAdapter(adapter);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "Getting Friend Requests",
                    "Please Wait...!");
            // Replacing the list before the fetch stops earlier requests from being shown twice
            // alongside the new ones.
            Fragment_FriendRequests.allFriendRequestsList = new ArrayList<FriendModel>();

        }
    }
}
