/*
 * Loads posts into rows of post_list_item2 and lets the user send a friend request to a post's
 * author. A row is filled only when the post's status is "1": it shows either text or an image,
 * then the author's name, picture and date. Tapping the author's picture opens a confirm dialog.
 * YES starts sendFriendRequestAsync, which shows a progress dialog, runs sendRequest off the main
 * thread and dismisses the dialog afterwards. sendRequest posts a form to Settings.baseUrl and
 * toasts the server's "msg" on the UI thread. The context is used for Glide, dialogs, preferences
 * and runOnUiThread, and is cast to Activity there, so it must be an Activity.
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
import com.example.app.wattsapp.Helper.Settings;
import com.example.app.wattsapp.Models.PostModel2;
import com.valvovia.app.watts.Models.UserModel;
import com.example.app.wattsapp.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AllPostsAdapter2 extends RecyclerView.Adapter<AllPostsAdapter2.AdapterViewHolder> {
    /**
     * Rows are indexed straight into this list by adapter position, so getItemCount and the click
     * handlers depend on it not changing while shown.
     */
    private ArrayList<PostModel2> allPostsList;
    private Context context;
    /**
     * Overwritten on every bind, so it holds whichever row was bound last; the click handlers read
     * allPostsList.get(position) instead of this field for that reason.
     */
    private PostModel2 post;
    /**
     * Set from the stored user on each sendRequest call and sent as "userId".
     */
    String myId;

    public AllPostsAdapter2(Context context, ArrayList<PostModel2> allPostsList) {
        this.context = context;
        this.allPostsList = allPostsList;
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The row is inflated against the parent for its layout params, but attachToRoot is false
        // because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.post_list_item2, viewGroup, false);
        return new AdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder adapterViewHolder, final int position) {
        post = allPostsList.get(position);

        String postsType = post.getPostType();

        // This method changes nothing in the holder for rows whose status is not "1".
        if (post.getPostStatus().equals("1")) {
            // For type "text" the text view is shown and the image hidden, for "image" the
            // reverse; any other type leaves both views' visibility as it was.
            if (postsType.equals("text")) {
                adapterViewHolder.postText.setVisibility(View.VISIBLE);
                adapterViewHolder.postImage.setVisibility(View.GONE);

                adapterViewHolder.postText.setText(post.getDetail());
            } else if (postsType.equals("image")) {
                adapterViewHolder.postText.setVisibility(View.GONE);
                adapterViewHolder.postImage.setVisibility(View.VISIBLE);

                try {
                    // The post's detail is appended to Settings.postsUrl as the image path.
                    // skipMemoryCache(true) makes Glide skip its in-memory cache for this load.
                    Glide.with(context).load(Settings.postsUrl + post.getDetail()).skipMemoryCache(true).into(adapterViewHolder.postImage);
                } catch (Exception e) {
                    Log.e("glide excep",e.toString());
                }
            }

            adapterViewHolder.userName.setText(post.getFirstName() + " " + post.getLastName());
            try{
                // The author's picture comes from Settings.imagesUrl plus the post's image field.
                Glide.with(context).load(Settings.imagesUrl+post.getImage()).skipMemoryCache(true).into(adapterViewHolder.userPic);
            }catch(Exception e){
                Log.e("glide excep2",e.toString());
            }

            adapterViewHolder.dateTime.setText(post.getRecordDateTime());

            // A new listener replaces the old one on each bind, so a recycled holder always acts
            // for the position it was last bound to.
            adapterViewHolder.userPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle("Send Friend Request");
                    // The name is read from the list when the click happens, using the position
                    // captured at bind time.
                    alertDialog.setMessage("Are you sure to send friend request to "+allPostsList.get(position).getFirstName()+" "+allPostsList.get(position).getLastName()+"?");

                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.e("user id to send request",allPostsList.get(position).getUserId());
                                    // The author's user id becomes params[0] of the task.
                                    new sendFriendRequestAsync().execute(allPostsList.get(position).getUserId());
                                }
                            });

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts every post, including those whose status keeps their row unfilled.
        return allPostsList.size();
    }

    /**
     * Looks the child views up once per holder, so binds don't search the layout again.
     */
    public class AdapterViewHolder extends RecyclerView.ViewHolder {
        // Views
        TextView userName, dateTime, postText;
        ImageView userPic, postImage;

        public AdapterViewHolder(View itemView) {
            super(itemView);
            userPic = (ImageView) itemView.findViewById(R.id.iv_userPic);
            userName = (TextView) itemView.findViewById(R.id.tv_userName);
            postImage = (ImageView) itemView.findViewById(R.id.iv_post);
            dateTime = (TextView) itemView.findViewById(R.id.tv_dateAndTime);
            postText = (TextView) itemView.findViewById(R.id.tv_post);
        }
    }

    // Networking
    private class sendFriendRequestAsync extends AsyncTask<String, String, String> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        ProgressDialog progressDialog;
        /**
         * Nothing changes resp, so doInBackground always returns "resp" and onPostExecute always
         * dismisses the dialog.
         */
        private String resp = "resp";

        @Override
        protected String doInBackground(String... params) {
            // A blocking network call, so it runs here on the background thread.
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
            // Shown before doInBackground starts, so the user sees progress for the whole request.
            progressDialog = ProgressDialog.show(context, "Sending Friend Request", "Please Wait...!");
        }
    }

    /**
     * Blocks on network I/O, so it must be called off the main thread, as doInBackground does. It
     * reads the signed-in user from the "currentUserPref" JSON preference each time.
     */
    public void sendRequest(String userIdToSend) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = appSharedPrefs.getString("currentUserPref", "");
        UserModel myDetails = gson.fromJson(json, UserModel.class);
        myId = myDetails.getId();

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Settings.baseUrl);

        try {
            // The capacity of 2 is only a starting size; four pairs are added.
            List nameValuePairs = new ArrayList(2);
            nameValuePairs.add(new BasicNameValuePair("action", "insert"));
            nameValuePairs.add(new BasicNameValuePair("formName", "sendFriendRequest"));
            nameValuePairs.add(new BasicNameValuePair("friendId", userIdToSend));
            nameValuePairs.add(new BasicNameValuePair("userId", myId));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is read, so the reply must be one line of JSON.
            String response_string = reader.readLine();
            Log.e("send request Resp: ", String.valueOf(response_string));
            JSONTokener tokener = new JSONTokener(response_string);
            try {
                final JSONObject finalResult = new JSONObject(tokener);

                ((Activity) context).runOnUiThread(new Runnable() {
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
            } catch (Exception e) {
                // Catches a reply that is not valid JSON. A missing "msg" key is caught inside the
                // Runnable instead.
                Log.e("Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("send request Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("send request Exp2: ", "IOException: " + e.toString());
        } finally {
            // Runs on every path, including the error paths, so the client's connections are
            // always released.
            httpClient.getConnectionManager().shutdown();
        }
    }

}
