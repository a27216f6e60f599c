/*
 * Lists a user's posts, each showing text or an image with its time and a delete icon. Tapping
 * delete starts deletePostAsync, which calls deletePost on a background thread to send the delete
 * to the server and toast its message. On success the post is removed from the list shared with
 * the caller, on the UI thread. onPostExecute then places a new adapter over that same list on the
 * static Fragment_AllPosts.allPosts RecyclerView. context must be an Activity because deletePost
 * casts it to reach runOnUiThread.
 */
package com.valvovia.app.watts.Adapters;

import android.annotation.SuppressLint;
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
import com.valvovia.app.watts.Fragments.Fragment_AllPosts;
import com.valvovia.app.watts.Helper.Settings;
import com.valvovia.app.watts.Models.PostModel;
import com.valvovia.app.watts.R;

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

public class AllPostsAdapter extends RecyclerView.Adapter<AllPostsAdapter.AdapterViewHolder> {

	private Context context;
	/**
	 * The caller's list itself; deletePost removes deleted posts from it, so the caller sees the
	 * removal too.
	 */
	private ArrayList<PostModel> allPostsList;
	/**
	 * Overwritten on each bind; click handlers read rows from the list by position instead.
	 */
	private PostModel post;

	public AllPostsAdapter(Context context, ArrayList<PostModel> list) {
		this.context = context;
		allPostsList = list;
	}

	public class AdapterViewHolder extends RecyclerView.ViewHolder {
		ImageView postImage, delete;
		TextView dateTime, postText;

		public AdapterViewHolder(View view) {
			super(view);
			postImage = (ImageView) view.findViewById(R.id.iv_post);
			dateTime = (TextView) view.findViewById(R.id.tv_dateAndTime);
			postText = (TextView) view.findViewById(R.id.tv_post);
			delete = (ImageView) view.findViewById(R.id.iv_delete);
		}
	}

	@Override
	public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_list_item, parent, false);
		return new AdapterViewHolder(itemView);
	}

	@SuppressLint("LongLogTag")
	@Override
	public void onBindViewHolder(AdapterViewHolder holder, final int position) {
		post = allPostsList.get(position);
		String postType = post.getPostType();
		String postStatus = post.getPostStatus();
		// Only posts with status "1" get their text, image and time set; for any other status
		// these views keep whatever they showed before.
		if (postStatus.equals("1")) {
			// For text posts the detail is the text itself; for image posts it is a file name
			// appended to Settings.postsUrl. For any other type neither view's visibility is
			// changed.
			if (postType.equals("text")) {
				holder.postText.setVisibility(View.VISIBLE);
				holder.postImage.setVisibility(View.GONE);
				holder.postText.setText(post.getDetail());
			} else if (postType.equals("image")) {
				holder.postText.setVisibility(View.GONE);
				holder.postImage.setVisibility(View.VISIBLE);
				try {
					Glide.with(context).load(Settings.postsUrl + post.getDetail()).skipMemoryCache(true).into(holder.postImage);
				} catch (Exception e) {
					Log.e("glide excep", e.toString());
				}
			}

			holder.dateTime.setText(post.getRecordDateTime());
		}

		// The handler is set for every row whatever its status, and sends that row's post id as
		// params[0].
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("post id to delete", allPostsList.get(position).getPostId());
				new deletePostAsync().execute(allPostsList.get(position).getPostId());
			}
		});
	}

	@Override
	public int getItemCount() {
		return allPostsList.size();
	}

	/**
	 * Calls deletePost with the post id in the background, then dismisses the progress dialog and
	 * rebuilds the adapter over the updated list.
	 */
	private class deletePostAsync extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			deletePost(params[0]);

			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			// resp is never reassigned, so this branch always runs, even when the delete failed.
			if (resp.equals("resp")) {

				progressDialog.dismiss();

				// deletePost posts its removal Runnable before doInBackground returns, so the
				// removal is queued on the UI thread ahead of this callback and the new adapter
				// sees the shortened list.
				AllPostsAdapter adapter = new AllPostsAdapter(context, allPostsList);
				Fragment_AllPosts.allPosts.setAdapter(adapter);

			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context, "Deleting Posts", "Please Wait...!");
		}

		private String resp = "resp";

	}

	@SuppressLint("LongLogTag")
	public void deletePost(final String postId) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Settings.baseUrl);

		try {
			// A raw List, so the pairs are added without type checks.
			List nameValuePairs = new ArrayList<>(2);
			nameValuePairs.add(new BasicNameValuePair("action", "delete"));
			nameValuePairs.add(new BasicNameValuePair("formName", "deleteAPostOfAUser"));
			nameValuePairs.add(new BasicNameValuePair("postId", postId));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpClient.execute(httpPost);

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String newResult = reader.readLine();

			Log.e("Delete PostModel Resp: ", String.valueOf(newResult));

			JSONTokener tokener = new JSONTokener(newResult);
			try {
				final JSONObject finalResult = new JSONObject(tokener);

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Toast.makeText(context, finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Log.e("Exception 2 : ", e.toString());
						}
					}
				});

				// A reply without status throws here and is logged below; any status other than
				// success leaves the list as it is.
				String status = finalResult.getString("status");
				if (status.equals("success")) {

					// Matching posts are marked status "0" and removed from the list this adapter
					// shares with its creator.
					// Removed on the UI thread, which reads this list for the rows shown.
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < allPostsList.size(); i++) {
								// Posts are matched by id, so every entry with the deleted id is
								// marked "0" and removed.
								if (allPostsList.get(i).getPostId().equals(postId)) {
									allPostsList.get(i).setPostStatus("0");
									allPostsList.remove(allPostsList.get(i));
								}
							}
						}
					});

				}

			} catch (Exception e) {
				Log.e("Exception: ", e.toString());
			}

		} catch (ClientProtocolException e) {
			Log.e("Delete PostModel Exp: ", "ClientProtocolException: " + e.toString());
		} catch (IOException e) {
			Log.e("Delete PostModel Exp2: ", "IOException: " + e.toString());
		} finally {
			// Shuts down the connection manager on success and on every caught failure.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
