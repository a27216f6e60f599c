/*
 * Shows the user's friends as a read-only RecyclerView list. Each FriendModel's picture and full
 * name go into the same friend_list_item row that friend requests use, with the accept and reject
 * controls hidden.
 */
package com.ralnelia.app.wattsapp.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnelia.app.wattsapp.Helper.Settings;
import com.ralnelia.app.wattsapp.Models.FriendModel;
import com.ralnelia.app.wattsapp.R;

import java.util.ArrayList;

public class AllFriendsAdapter extends RecyclerView.Adapter<AllFriendsAdapter.AdapterViewHolder> {

    private ArrayList<FriendModel> allFriendsList;

    private Context context;
    /**
     * Overwritten on every bind, so it only holds the model bound most recently.
     */
    private FriendModel friend;

    public AllFriendsAdapter(Context context, ArrayList<FriendModel> allFriendsList) {
        this.context = context;
        this.allFriendsList = allFriendsList;
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item, parent, false);
        AdapterViewHolder viewHolder = new AdapterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdapterViewHolder holder, int position) {
        friend = allFriendsList.get(position);
        try {
            // The image path is Settings.imagesUrl plus the model's image value; load errors are
            // only logged, and the row still gets its name.
            Glide.with(context).load(Settings.imagesUrl + friend.getImage())
                    .skipMemoryCache(true).into(holder.userPic);
        } catch (Exception e) {
            Log.e("glide excep2", e.toString());
        }
        holder.userName.setText(friend.getFirstName() + " " + friend.getLastName());
        // Hidden on every bind because the shared layout includes these controls and this list
        // offers no actions on them.
        holder.accept.setVisibility(View.GONE);
        holder.reject.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return allFriendsList.size();
    }

    /**
     * Same view lookups as the holder in AllFriendRequestsAdapter, since both inflate
     * friend_list_item.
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
}
