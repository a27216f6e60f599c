/*
 * Lists the user's friends in a RecyclerView, showing each friend's picture and full name in the
 * row layout the friend-request list also uses. The accept and reject views from that shared
 * layout are hidden on every bind, so these rows only display data and set no click handlers.
 */
package com.example.app.wattsapp.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.app.wattsapp.Helper.Settings;
import com.example.app.wattsapp.Models.FriendModel;
import com.example.app.wattsapp.R;

import java.util.ArrayList;

public class AllFriendsAdapter extends RecyclerView.Adapter<AllFriendsAdapter.AdapterViewHolder> {

    private ArrayList<FriendModel> allFriendsList;
    private Context context;
    private FriendModel friend;

    public AllFriendsAdapter(Context context, ArrayList<FriendModel> friendsList) {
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
            // Same image rule as the request list: Settings.imagesUrl plus the file name, memory
            // cache skipped, and failures only logged.
            Glide
                    .with(context)
                    .load(Settings.imagesUrl + friend.getImage())
                    .skipMemoryCache(true)
                    .into(holder.userPic);
        } catch (Exception e) {
            Log.e("glide excep2", e.toString());
        }

        holder.userName.setText(friend.getFirstName() + " " + friend.getLastName());

        // Hidden on each bind because the layout is shared with the request list, where these
        // views act as accept and reject buttons.
        holder.accept.setVisibility(View.GONE);
        holder.reject.setVisibility(View.GONE);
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
}
