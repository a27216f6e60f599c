/*
 * Lists pending friend requests in a RecyclerView, each row showing the sender's picture and name
 * with accept and reject controls. A tap opens a confirmation dialog, and confirming starts
 * acceptRejectFriendRequestAsync, which posts the choice to Settings.baseUrl on a worker thread
 * and shows the server's msg as a toast. When that task finishes, it starts friendRequestsAsync.
 * That task replaces the static Fragment_FriendRequests.allFriendRequestsList with an empty list,
 * lets getFriends refill it from the server, and then sets a fresh adapter over it on
 * Fragment_FriendRequests.allFriendRequests. The context must be an Activity, because both network
 * methods cast it to post toasts to the UI thread.
 */
package com.ralnelia.app.wattsapp.Adapters;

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
import com.google.gson.Gson;
import com.ralnelia.app.wattsapp.Fragments.Fragment_FriendRequests;
import com.ralnelia.app.wattsapp.Helper.Settings;
import com.ralnelia.app.wattsapp.Models.FriendModel;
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

public class AllFriendRequestsAdapter extends RecyclerView.Adapter<AllFriendRequestsAdapter.AdapterViewHolder> {

    /**
     * Backing list for the rows, held by reference; getItemCount and the click handlers read it
     * directly, so its contents at click time decide which request is sent.
     */
    private ArrayList<FriendModel> allFriendsList;

    /**
     * Used for Glide, the confirmation and progress dialogs, and cast to Activity in both network
     * methods to reach runOnUiThread.
     */
    private Context context;
    /**
     * Reassigned on every bind, so it only holds the most recently bound model; the click handlers
     * look up their model from the list by position instead.
     */
    private FriendModel friend;

    public AllFriendRequestsAdapter(Context context, ArrayList<FriendModel> allFriendsList) {
        this.context = context;
        this.allFriendsList = allFriendsList;
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item, parent, false);
        AdapterViewHolder viewHolder = new AdapterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdapterViewHolder holder, final int position) {
        friend = allFriendsList.get(position);
        try {
            // The image path is the model's image value appended to Settings.imagesUrl, and
            // skipMemoryCache makes Glide bypass its in-memory cache for this load; any exception
            // is only logged, so the name below is still set.
            Glide.with(context).load(Settings.imagesUrl + friend.getImage())
                    .skipMemoryCache(true).into(holder.userPic);
        } catch (Exception e) {
            Log.e("glide excep2", e.toString());
        }
        holder.userName.setText(friend.getFirstName() + " " + friend.getLastName());
        // The listener keeps the position given at bind time and reads the model at that index
        // when tapped; for example, position 2 sends the id of allFriendsList.get(2).
        holder.accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("Send Friend Request");
                alertDialog.setMessage("Are you sure to accept this friend request from " + allFriendsList.get(position).getFirstName() + " " + allFriendsList.get(position).getLastName() + "?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming hands the task the request id and the literal "accept";
                        // acceptRejectRequest matches that literal to pick the form name.
                        new acceptRejectFriendRequestAsync().execute(allFriendsList.get(position).getId(), "accept");
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // CANCEL only closes the dialog, so no request is sent.
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        holder.reject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("Send Friend Request");
                alertDialog.setMessage("Are you sure to reject this friend request from " + allFriendsList.get(position).getFirstName() + " " + allFriendsList.get(position).getLastName() + "?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same flow as accept but with "reject", which acceptRejectRequest maps to
                        // the rejectRequest form.
                        new acceptRejectFriendRequestAsync().execute(allFriendsList.get(position).getId(), "reject");
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return allFriendsList.size();
    }

    /**
     * Holds the four views of friend_list_item; AllFriendsAdapter inflates the same layout.
     */
    public class AdapterViewHolder extends RecyclerView.ViewHolder {
        TextView userName, accept, reject;
        ImageView userPic;

        public AdapterViewHolder(View view) {
            super(view);
            userPic = (ImageView) view.findViewById(R.id.iv_userPic);
            userName = (TextView) view.findViewById(R.id.tv_userName);
            accept = (TextView) view.findViewById(R.id.tv_accept);
            reject = (TextView) view.findViewById(R.id.tv_reject);
        }
    }

    /**
     * Reloads the request list: onPreExecute shows a progress dialog and empties the shared list,
     * doInBackground fills it through getFriends, and onPostExecute shows the result in a new
     * adapter.
     */
    public class friendRequestsAsync extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected String doInBackground(String... arg0) {
            // getFriends runs on the worker thread and appends into the static list created in
            // onPreExecute; that list is only handed to an adapter in onPostExecute.
            getFriends();
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                // Closes the dialog opened in onPreExecute; onPostExecute runs on the UI thread.
                progressDialog.dismiss();

                // A new adapter over the refreshed static list replaces the one on the fragment's
                // RecyclerView, so the rows redraw from the server's current data.
                AllFriendRequestsAdapter adapter = new AllFriendRequestsAdapter(context, Fragment_FriendRequests.allFriendRequestsList);
                Fragment_FriendRequests.allFriendRequests.setAdapter(adapter);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "Getting Friend Requests", "Please Wait...!");
            // A fresh list is needed because getFriends only appends; without it, accepting one of
            // three requests and then reloading the remaining two would leave five entries.
            Fragment_FriendRequests.allFriendRequestsList = new ArrayList<FriendModel>();
        }
    }

    /**
     * Takes two strings, the request id and the operation "accept" or "reject", and passes both
     * unchanged to acceptRejectRequest.
     */
    private class acceptRejectFriendRequestAsync extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected String doInBackground(String... arg0) {
            acceptRejectRequest(arg0[0], arg0[1]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                // The reload starts only after this task's background call has returned, so the
                // server has handled the accept or reject before the list is fetched again.
                new friendRequestsAsync().execute();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "Working On It!", "Please Wait...!");
        }
    }

    /**
     * Posts a form with action "update", a formName chosen from the operation, and the request id.
     * It then parses the first response line as a JSON object and toasts its msg on the UI thread.
     * An operation other than "accept" or "reject" sends no formName. Network and parse errors are
     * only logged, so the calling task still completes and triggers the reload.
     */
    public void acceptRejectRequest(String friendRequestId, String operation) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPostObj = new HttpPost(Settings.baseUrl);
        try {

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "update"));

            if (operation.equals("accept")) {
                nameValuePairs.add(new BasicNameValuePair("formName", "acceptRequest"));
            } else if (operation.equals("reject")) {
                nameValuePairs.add(new BasicNameValuePair("formName", "rejectRequest"));
            }

            nameValuePairs.add(new BasicNameValuePair("id", friendRequestId));

            httpPostObj.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Execute HTTP Post Request
            HttpResponse response = httpClient.execute(httpPostObj);

            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

            // Only the first line is read, so the server's JSON must fit on one line;
            // String.valueOf keeps the log call from failing when readLine returns null.
            String line = rd.readLine();
            Log.e("accpt/rjct req Resp", String.valueOf(line));
            JSONTokener jsonTok = new JSONTokener(line);
            try {
                final JSONObject finalResult = new JSONObject(jsonTok);
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // getString throws if msg is absent; the exception is caught here so
                            // it does not escape on the UI thread.
                            Toast.makeText(context, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.e("Exception 2 : ", e.toString());
                        }
                    }
                });

                if (finalResult.getString("status").equals("success")) {


                }

            } catch (Exception Ex) {
                Log.e("Exception: ", Ex.toString());
            }

        } catch (ClientProtocolException e) {
            Log.e("accpt/rjct req Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("accpt/rjct req Exp2: ", "IOException: " + e.toString());
        } finally {
            // Runs on every path, including after a logged exception, so each call releases the
            // connections of its own DefaultHttpClient.
            httpClient.getConnectionManager().shutdown();
        }
    }


    /**
     * Fetches the current user's pending requests. It reads the stored user, posts action "get"
     * with formName getFriendRequestsOfAUser and the user id, and appends one FriendModel per
     * element of the response's data array to Fragment_FriendRequests.allFriendRequestsList. It
     * must run off the UI thread and after that list has been created, which friendRequestsAsync
     * arranges.
     */
    public void getFriends() {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPostObj = new HttpPost(Settings.baseUrl);

        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
        Gson gson = new Gson();
        // The logged-in user is kept as Gson JSON under currentUserPref in the default shared
        // preferences; only its id is sent.
        String json = appSharedPrefs.getString("currentUserPref", "");
        UserModel currentUser = gson.fromJson(json, UserModel.class);
        String userId = currentUser.getId();

        try {

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "getFriendRequestsOfAUser"));
            nameValuePairs.add(new BasicNameValuePair("userId", userId));


            httpPostObj.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpClient.execute(httpPostObj);

            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

            String line = rd.readLine();
            Log.e("Get Frnd Req Resp: ", String.valueOf(line));
            JSONTokener jsonTok = new JSONTokener(line);
            try {
                final JSONObject finalResult = new JSONObject(jsonTok);
                // Status "error" only toasts msg and status "success" parses data; any other
                // status adds nothing and shows nothing.
                if (finalResult.getString("status").equals("error")) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2", e.toString());
                            }
                        }
                    });
                } else if (finalResult.getString("status").equals("success")) {
                    JSONArray jsonAray = finalResult.getJSONArray("data");
                    for (int i = 0; i < jsonAray.length(); i++) {
                        JSONObject jsonObj = (JSONObject) jsonAray.get(i);
                        FriendModel friend;

                        // Each field comes from a fixed JSON key, and getString throws if a key is
                        // missing; that ends the loop at that element, the exception is logged
                        // below, and models added before it stay in the list.
                        friend = new FriendModel(jsonObj.getString("first_name"), jsonObj.getString("last_name"), jsonObj.getString("image"), jsonObj.getString("age")
                                , jsonObj.getString("location"), jsonObj.getString("gender"), jsonObj.getString("about_me"), jsonObj.getString("id"),
                                jsonObj.getString("user_id"), jsonObj.getString("friend_id"), jsonObj.getString("request_status"));
                        // Appends to the shared static list rather than a local one, because
                        // friendRequestsAsync's onPostExecute reads that list to build the
                        // adapter.
                        Fragment_FriendRequests.allFriendRequestsList.add(friend);

                    }
                }

            } catch (Exception Ex) {
                Log.e("Exception: ", Ex.toString());
            }

        } catch (ClientProtocolException e) {
            Log.e("Get Frnd Req Exp: ", "ClientProtocolException: " + e.toString());

        } catch (IOException e) {
            Log.e("Get FrndReq Exp: ", "IOException: " + e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

}
