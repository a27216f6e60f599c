/*
 * Shows a user's friends as rows with a picture and a name, bound from a list the caller supplies.
 * It reuses the friend request row layout and hides that layout's accept and reject buttons, so
 * the rows cannot be clicked to change anything.
 */
package com.valvovia.app.watts.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvovia.app.watts.Helper.Settings;
import com.valvovia.app.watts.Models.FriendModel;
import com.valvovia.app.watts.R;

import java.util.ArrayList;

public class AllFriendsAdapter extends RecyclerView.Adapter<AllFriendsAdapter.AdapterViewHolder> {

	private Context context;
	/**
	 * The caller's list itself, not a copy; the row count follows its size.
	 */
	private ArrayList<FriendModel> allFriendsList;
	private FriendModel friend;

	public AllFriendsAdapter(Context context, ArrayList<FriendModel> list){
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
	public AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Same row layout as the request list, which is why its buttons are hidden in
		// onBindViewHolder.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item, parent, false);
		return new AdapterViewHolder(itemView);
	}

	@SuppressLint("LongLogTag")
	@Override
	public void onBindViewHolder(AdapterViewHolder holder, int position) {
		friend = allFriendsList.get(position);
		try {
			// The URL is Settings.imagesUrl plus the friend's image name; errors are only logged
			// so the name is still shown.
			Glide.with(context).load(Settings.imagesUrl + friend.getImage()).
					skipMemoryCache(true).into(holder.userPic);
		} catch (Exception e) {
			Log.e("glide excep2", e.toString());
		}

		holder.userName.setText(friend.getFirstName() + " " + friend.getLastName());

		// The shared layout has accept and reject buttons, which do not apply to existing friends.
		holder.accept.setVisibility(View.GONE);
		holder.reject.setVisibility(View.GONE);
	}

	@Override
	public int getItemCount() {
		return allFriendsList.size();
	}

}
