/*
 * Shows the user's posts in a RecyclerView, each as text or an image with its date, plus a delete
 * button. Tapping delete starts deletePostAsync, which shows a progress dialog and runs deletePost
 * on a worker thread to send the delete request. It then sets a new adapter over the same list on
 * Fragment_AllPosts's static RecyclerView. On a success reply, deletePost removes the post from
 * that list on the UI thread, so the new adapter no longer shows it. The context must be an
 * Activity for the toasts and list updates posted through runOnUiThread.
 */
package com.example.app.wattsapp.Adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.app.wattsapp.Fragments.Fragment_AllPosts;
import com.example.app.wattsapp.Helper.Settings;
import com.example.app.wattsapp.Models.PostModel;
import com.example.app.wattsapp.R;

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

public class AllPostsAdapter extends RecyclerView.Adapter<AllPostsAdapter.AdapterViewHolder> {

    /**
     * Held as given, not copied. deletePost removes items from this same list, and the new adapter
     * set after a delete reads it too.
     */
    private ArrayList<PostModel> allPostsList;
    private Context context;
    private PostModel post;

    public AllPostsAdapter(Context context, ArrayList<PostModel> allPostsList) {
        this.context = context;
        this.allPostsList = allPostsList;
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.post_list_item, parent, false);
        AdapterViewHolder holder = new AdapterViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder holder, final int position) {
        post = allPostsList.get(position);

        String postType = post.getPostType();
        // Only posts with status "1" get their content and date bound. For "text", the detail
        // field is the text itself. For "image", it is a file name appended to Settings.postsUrl.
        // Any other type leaves the views' visibility unchanged.
        if (post.getPostStatus().equals("1")) {
            if (postType.equals("text")) {
                holder.postText.setVisibility(View.VISIBLE);
                holder.postImage.setVisibility(View.GONE);

                holder.postText.setText(post.getDetail());
            } else if (postType.equals("image")) {
                holder.postText.setVisibility(View.GONE);
                holder.postImage.setVisibility(View.VISIBLE);

                try {
                    Glide
                            .with(context)
                            .load(Settings.postsUrl + post.getDetail())
                            .skipMemoryCache(true)
                            .into(holder.postImage);
                } catch (Exception e) {
                    Log.e("glide excep", e.toString());
                }
            }
            holder.dateTime.setText(post.getRecordDateTime());
        }

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("post id to delete", allPostsList.get(position).getPostId());
                // The post id is read again from the list at click time, using the position
                // captured at bind.
                new deletePostAsync().execute(allPostsList.get(position).getPostId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return allPostsList.size();
    }

    public class AdapterViewHolder extends RecyclerView.ViewHolder {
        ImageView postImage;
        TextView dateTime;
        TextView postText;
        ImageView delete;

        public AdapterViewHolder(View itemView) {
            super(itemView);
            postImage = (ImageView) itemView.findViewById(R.id.iv_post);
            dateTime = (TextView) itemView.findViewById(R.id.tv_dateAndTime);
            postText = (TextView) itemView.findViewById(R.id.tv_post);
            delete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Blocking call made from deletePostAsync.doInBackground. It posts action=delete,
     * formName=deleteAPostOfAUser and postId to Settings.baseUrl and reads a one-line JSON reply.
     * The server's msg is always toasted, and the local list changes only when status is
     * "success". Network and parse errors are logged and swallowed.
     */
    public void deletePost(String postId) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Settings.baseUrl);
        HttpResponse response = null;

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("action", "delete"));
            nameValuePairs.add(new BasicNameValuePair("formName", "deleteAPostOfAUser"));
            nameValuePairs.add(new BasicNameValuePair("postId", postId));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            response = httpClient.execute(httpPost);

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String tag = reader.readLine();
            Log.e("Delete PostModel Resp: ", String.valueOf(tag));
            JSONTokener tk = new JSONTokener(tag);
            try {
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

                    // Removed on the UI thread, which reads this list for the rows shown.
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Matches by post id. Before removal, the model's status is set to
                            // "0", a value onBindViewHolder does not display.
                            for (int i = 0; i < allPostsList.size(); i++) {
                                if (allPostsList.get(i).getPostId().equals(postId)) {
                                    allPostsList.get(i).setPostStatus("0");
                                    allPostsList.remove(allPostsList.get(i));
                                }
                            }
                        }
                    });
                }

            } catch (Exception exp2) {
                Log.e("Exception: ", exp2.toString());
            }

        } catch (ClientProtocolException e) {
            Log.e("Delete PostModel Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("Delete PostModel Exp2: ", "IOException: " + e.toString());
        } finally {
            // Releases the client's connections on every path, errors included.
            httpClient.getConnectionManager().shutdown();
        }
    }

    private class deletePostAsync extends AsyncTask<String, String, String> {

        private String resp = "resp";
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            deletePost(params[0]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // resp stays "resp", so the list is redrawn whether or not the delete succeeded. The
            // removal runnable was queued on the UI thread during doInBackground, so it runs
            // before this callback.
            if (resp.equals("resp")) {
                progressDialog.dismiss();

                // A new adapter over the same, already trimmed list makes the RecyclerView bind
                // every row again.
                AllPostsAdapter adapter = new AllPostsAdapter(context,
                        allPostsList);
                Fragment_AllPosts.allPosts.setAdapter(adapter);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "Deleting Posts", "Please Wait...!");
        }
    }
}
