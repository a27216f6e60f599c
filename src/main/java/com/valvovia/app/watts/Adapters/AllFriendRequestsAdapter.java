/*
 * Shows pending friend requests as rows with a picture, a name and accept and reject buttons, each
 * asking for confirmation in a dialog. Confirming starts acceptRejectFriendRequestAsync, which
 * sends the choice to the server through acceptRejectRequest on a background thread. It then
 * starts friendRequestsAsync, which replaces the fragment's static request list, refills it from
 * the server through getFriends and puts a new adapter on the fragment's static RecyclerView.
 * Server messages are shown as toasts through runOnUiThread after casting context to Activity, so
 * the adapter must be built with an Activity.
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
import com.valvovia.app.watts.Fragments.Fragment_FriendRequests;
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

public class AllFriendRequestsAdapter extends RecyclerView.Adapter<AllFriendRequestsAdapter.AdapterViewHolder> {

	/**
	 * Used for Glide, dialogs, preferences and the Activity cast in the network methods, so it
	 * must be an Activity context.
	 */
	private Context context;
	/**
	 * Holds the caller's list itself, as the constructor assigns it without copying; click
	 * handlers read rows from it by position.
	 */
	private ArrayList<FriendModel> allFriendsList;
	/**
	 * Overwritten on every bind, so it only reflects the most recently bound row; the click
	 * handlers look rows up in the list instead.
	 */
	private FriendModel friend;

	public AllFriendRequestsAdapter(Context context, ArrayList<FriendModel> list) {
		this.context = context;
		allFriendsList = list;
	}

	public class AdapterViewHolder extends RecyclerView.ViewHolder {
		ImageView userPic;
		TextView userName, accept, reject;

		public AdapterViewHolder(View view) {
			super(view);
			userPic = (ImageView) view.findViewById(R.id.iv_userPic);
			userName = (TextView) view.findViewById(R.id.tv_userName);
			accept = (TextView) view.findViewById(R.id.tv_accept);
			reject = (TextView) view.findViewById(R.id.tv_reject);
		}
	}

	@Override
	public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		// attachToRoot is false because RecyclerView adds the row view to the parent itself.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item, parent, false);
		return new AdapterViewHolder(itemView);
	}

	@SuppressLint("LongLogTag")
	@Override
	public void onBindViewHolder(AdapterViewHolder holder, final int position) {
		friend = allFriendsList.get(position);
		try {
			// The URL is Settings.imagesUrl with the row's image name appended; skipping the
			// memory cache makes Glide load again instead of reusing an in-memory copy, and any
			// exception is only logged so the name below is still set.
			Glide.with(context).load(Settings.imagesUrl + friend.getImage()).
					skipMemoryCache(true).into(holder.userPic);
		} catch (Exception e) {
			Log.e("glide excep2", e.toString());
		}

		// For example, first name "Ann" and last name "Lee" show as "Ann Lee".
		holder.userName.setText(friend.getFirstName() + " " + friend.getLastName());

		holder.accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle("Send Friend Request");
				alertDialog.setMessage("Are you sure to accept this friend request from " +
						allFriendsList.get(position).getFirstName() + " " + allFriendsList.get(position).getLastName() + "?");
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The id and "accept" become params[0] and params[1] of the task, in that
						// order.
						new acceptRejectFriendRequestAsync().execute(allFriendsList.get(position).getId(),"accept");
					}
				});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
				alertDialog.show();
			}
		});

		// Same confirmation flow as accept, but the task receives "reject", which selects the
		// rejectRequest form.
		holder.reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle("Send Friend Request");
				alertDialog.setMessage("Are you sure to reject this friend request from " +
						allFriendsList.get(position).getFirstName() + " " + allFriendsList.get(position).getLastName() + "?");
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new acceptRejectFriendRequestAsync().execute(allFriendsList.get(position).getId(),"reject");
					}
				});
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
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
		// An empty list shows no rows.
		return allFriendsList.size();
	}

	@SuppressLint("LongLogTag")
	public class friendRequestsAsync extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			getFriends();

			// resp is never reassigned, so onPostExecute always dismisses the dialog and rebuilds
			// the adapter, with an empty list if getFriends added nothing.
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			if (resp.equals("resp")) {

				progressDialog.dismiss();

				AllFriendRequestsAdapter adapter = new AllFriendRequestsAdapter(context,
						Fragment_FriendRequests.allFriendRequestsList);
				// The new adapter wraps the list just filled, so the RecyclerView shows the
				// reloaded requests.
				Fragment_FriendRequests.allFriendRequests.setAdapter(adapter);

			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context, "Getting Friend Requests", "Please Wait...!");

			// getFriends adds its results to this new list during doInBackground.
			Fragment_FriendRequests.allFriendRequestsList = new ArrayList<>();
		}

		private String resp = "resp";
	}

	@SuppressLint("LongLogTag")
	public void acceptRejectRequest(String requestId, String action) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Settings.baseUrl);

		try {
			// The capacity of 2 is only an initial size; up to three pairs are added.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("action", "update"));
			if (action.equals("accept")){
				nameValuePairs.add(new BasicNameValuePair("formName", "acceptRequest"));
			}
			else if (action.equals("reject")){
				nameValuePairs.add(new BasicNameValuePair("formName", "rejectRequest"));
			}
			nameValuePairs.add(new BasicNameValuePair("id", requestId));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpClient.execute(httpPost);

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String newResult = reader.readLine();

			Log.e("accpt/rjct req Resp", String.valueOf(newResult));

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

				// Throws (and is logged below) when the response has no status
				finalResult.getString("status");

			} catch (Exception e) {
				Log.e("Exception: ", e.toString());
			}

		} catch (ClientProtocolException e) {
			Log.e("accpt/rjct req Exp: ", "ClientProtocolException: " + e.toString());
		} catch (IOException e) {
			Log.e("accpt/rjct req Exp2: ", "IOException: " + e.toString());
		} finally {
			// Runs whether the request succeeded or failed, so the connection manager is always
			// shut down.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Takes the request id and the action, calls acceptRejectRequest in the background, then
	 * dismisses the progress dialog and reloads the request list.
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
			if (resp.equals("resp")) {
				progressDialog.dismiss();
				// Runs after the server has answered, so the reloaded list reflects the accept or
				// reject.
				new friendRequestsAsync().execute();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context, "Working On It!", "Please Wait...!");
		}
	}

	@SuppressLint("LongLogTag")
	public void getFriends() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Settings.baseUrl);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		Gson gson = new Gson();
		String json = sp.getString("currentUserPref", "");
		UserModel currentUserPref = gson.fromJson(json, UserModel.class);
		String userId = currentUserPref.getId();

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<>(2);
			nameValuePairs.add(new BasicNameValuePair("action", "get"));
			nameValuePairs.add(new BasicNameValuePair("formName", "getFriendRequestsOfAUser"));
			nameValuePairs.add(new BasicNameValuePair("userId", userId));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpClient.execute(httpPost);

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String newResult = reader.readLine();

			Log.e("Get Frnd Req Resp: ", String.valueOf(newResult));

			JSONTokener tokener = new JSONTokener(newResult);
			try {
				final JSONObject finalResult = new JSONObject(tokener);

				// Any status other than error or success leaves the list unchanged and shows
				// nothing.
				if (finalResult.getString("status").equals("error")) {

					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Toast.makeText(context, finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								Log.e("Exception 2", e.toString());
							}
						}
					});

				} else if (finalResult.getString("status").equals("success")) {
					JSONArray dataArray = finalResult.getJSONArray("data");
					for (int i = 0; i < dataArray.length(); i++) {
						// Each element must have all eleven keys read below; a missing key throws,
						// which is logged below, and elements already added stay in the list.
						JSONObject dataObject = (JSONObject) dataArray.get(i);
						FriendModel friendRequest = new FriendModel(dataObject.getString("first_name"),
								dataObject.getString("last_name"),
								dataObject.getString("image"),
								dataObject.getString("age"),
								dataObject.getString("location"),
								dataObject.getString("gender"),
								dataObject.getString("about_me"),
								dataObject.getString("id"),
								dataObject.getString("user_id"),
								dataObject.getString("friend_id"),
								dataObject.getString("request_status"));
						// The list appended to is the one friendRequestsAsync installed in
						// onPreExecute.
						Fragment_FriendRequests.allFriendRequestsList.add(friendRequest);
					}
				}
			} catch (Exception e) {
				Log.e("Exception: ", e.toString());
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
