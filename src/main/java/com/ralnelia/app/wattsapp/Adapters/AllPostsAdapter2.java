/*
 * Fills a RecyclerView with posts and lets the user send a friend request to a post's author.
 * onBindViewHolder fills in the text or image, author name, picture and time for posts whose
 * status is "1", and wires the picture to a confirm dialog. Choosing YES starts
 * sendFriendRequestAsync, which shows a progress dialog, calls sendRequest on a worker thread and
 * dismisses the dialog afterwards. sendRequest reads the signed-in user's id from the stored JSON
 * preference, posts a form to Settings.baseUrl and toasts the server's "msg" on the UI thread, so
 * the context must be an Activity.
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
import com.ralnelia.app.wattsapp.Helper.Settings;
import com.ralnelia.app.wattsapp.Models.PostModel2;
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
import org.json.JSONObject;
import org.json.JSONTokener;

public class AllPostsAdapter2 extends RecyclerView.Adapter<AllPostsAdapter2.AdapterViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied; getItemCount and the click handlers read it, so changes the
     * caller makes to this list show up on the next bind or tap.
     */
    private ArrayList<PostModel2> allPostsList;
    /**
     * Set to the item being bound on each onBindViewHolder call, so after binding it holds only
     * the last-bound row; the click handlers therefore look items up in allPostsList by position
     * instead.
     */
    private PostModel2 post;
    /**
     * Filled by sendRequest on the worker thread from the stored user JSON and sent as the
     * requester's id.
     */
    String myId;

    public AllPostsAdapter2(Context context, ArrayList<PostModel2> allPostsList) {
        this.context = context;
        this.allPostsList = allPostsList;
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing parent with false gives the row the parent's layout params without attaching it;
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_list_item2, parent, false);
        AdapterViewHolder vh = new AdapterViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, final int position) {
        // position is final so the listeners below can capture it; they index the list with it
        // when tapped, not when bound.
        post = allPostsList.get(position);

        String type = post.getPostType();

        // Every update below, including the click listener, runs only when the status is "1"; for
        // any other status this method changes nothing on the holder.
        if (post.getPostStatus().equals("1")) {
            // A type other than "text" or "image" leaves both views' visibility as the holder last
            // had it.
            if (type.equals("text")) {

                holder.postText.setVisibility(View.VISIBLE);
                holder.postImage.setVisibility(View.GONE);
                holder.postText.setText(post.getDetail());

            } else if (type.equals("image")) {

                holder.postText.setVisibility(View.GONE);
                holder.postImage.setVisibility(View.VISIBLE);

                try {

                    // The address is Settings.postsUrl with the post's detail appended, so for an
                    // image post detail is a path under that base; skipMemoryCache keeps Glide
                    // from serving the image from its memory cache.
                    Glide.with(context).load(Settings.postsUrl + post.getDetail()).
                            skipMemoryCache(true)
                            .into(holder.postImage);
                }

                catch (Exception e) {
                    Log.e("glide excep", e.toString());
                }
            }


            holder.userName.setText(post.getFirstName() + " " + post.getLastName());

            try {

                // The author picture comes from Settings.imagesUrl plus the post's image field,
                // loaded the same way as post images.
                Glide.with(context).load(Settings.imagesUrl + post.getImage()).
                        skipMemoryCache(true).
                        into(holder.userPic);
            }

            catch (Exception e)
            {
                Log.e("glide excep2", e.toString());
            }


            holder.dateTime.setText(post.getRecordDateTime());

            // Setting a listener on each bind replaces the one left from the row this recycled
            // holder showed before.
            holder.userPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle("Send Friend Request");
                    // Names are read from allPostsList at tap time rather than from post, which by
                    // then holds whichever row was bound last.
                    alertDialog.setMessage("Are you sure to send friend request to " + allPostsList.get(position).getFirstName() + " " + allPostsList.get(position).getLastName() + "?");

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Log.e("user id to send request", allPostsList.get(position).getUserId());
                            // A fresh task per tap, since an AsyncTask instance can run only once;
                            // the author's user id becomes params[0].
                            new sendFriendRequestAsync().execute(allPostsList.get(position).getUserId());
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

        } // status 1 if end


    }// bindview end

    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground runs sendRequest on a
     * worker thread, and onPostExecute dismisses the dialog back on the UI thread.
     */
    private class sendFriendRequestAsync extends AsyncTask<String, String, String> {

        /**
         * resp is never reassigned, so whenever onPostExecute runs the check passes and the dialog
         * is dismissed, whatever the server answered.
         */
        private String resp = "resp";
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {

            sendRequest(params[0]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {

            if (resp.equals("resp")) {
                progressDialog.dismiss();

            }
        }

        @Override
        protected void onPreExecute() {
            // ProgressDialog needs a context that can host a window, so context is expected to be
            // an Activity here, as it is in sendRequest.
            progressDialog = ProgressDialog.show(context, "Sending Friend Request", "Please Wait...!");
        }
    }

    @Override
    public int getItemCount() {

        return allPostsList.size();
    }

    /**
     * Looks up the five row views once per inflated row so later binds reuse them.
     */
    public class AdapterViewHolder extends RecyclerView.ViewHolder {

        ImageView userPic, postImage;
        TextView userName, dateTime, postText;

        public AdapterViewHolder(View itemView) {
            super(itemView);

            userPic = (ImageView) itemView.findViewById(R.id.iv_userPic);
            userName = (TextView) itemView.findViewById(R.id.tv_userName);
            postImage = (ImageView) itemView.findViewById(R.id.iv_post);
            dateTime = (TextView) itemView.findViewById(R.id.tv_dateAndTime);
            postText = (TextView) itemView.findViewById(R.id.tv_post);


        }
    }


    /**
     * Runs on the task's worker thread and blocks until the server answers; network and parse
     * errors are logged, not thrown.
     */
    public void sendRequest(String friendId) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = settings.getString("currentUserPref", "");
        UserModel user = gson.fromJson(json, UserModel.class);
        myId = user.getId();


        // A new client per call; the finally block shuts its connection manager down on every path
        // out of the try.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Settings.baseUrl);

        String res = "";

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // action and formName select the server operation; friendId is the tapped author and
            // userId the signed-in user.
            nameValuePairs.add(new BasicNameValuePair("action", "insert"));
            nameValuePairs.add(new BasicNameValuePair("formName", "sendFriendRequest"));
            nameValuePairs.add(new BasicNameValuePair("friendId", friendId));
            nameValuePairs.add(new BasicNameValuePair("userId", myId));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is read, so the reply must be a single-line JSON
            // object.
            String sResponse = reader.readLine();

            res = sResponse;

            Log.e("send request Resp: ", String.valueOf(sResponse));


            JSONTokener jst = new JSONTokener(res);

            try {

                // A reply that isn't a JSON object throws here and ends in the inner catch with
                // only a log entry.
                final JSONObject finalResult = new JSONObject(jst);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            Toast.makeText(context, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            Log.e("Exception 2 : ", e.toString());
                        }
                    }

                });

                if (finalResult.getString("status").equals("success")) {

                }


            } catch (Exception err) {
                Log.e("Exception: ", err.toString());
            }
        } catch (ClientProtocolException e) {

            Log.e("send request Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {

            Log.e("send request Exp2: ", "IOException: " + e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

}
