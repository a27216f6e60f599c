/*
 * Shows messages as read-only trash_list_item rows with sender, subject, text and received time,
 * with no click handling on the rows. The constructor stores the context in the static mContext
 * and reads the signed-in user's id from the UserModel JSON under "currentUserPref", so a user
 * must be saved in preferences before it is built.
 */
package com.ralnelia.app.wattsapp.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnelia.app.wattsapp.Models.MessageModel;
import com.valvovia.app.watts.Models.UserModel;
import com.ralnelia.app.wattsapp.R;

import java.util.List;

public class Adapter_Trash extends ArrayAdapter<MessageModel> {

    private List<MessageModel> dataSet;
    /**
     * Static, so each new adapter overwrites it and all instances share the context of the one
     * built last.
     */
    public static Context mContext;
    String myId;
    boolean success2 = false;

    public Adapter_Trash(List<MessageModel> data, Context context) {
        super(context, R.layout.trash_list_item, data);
        this.dataSet = data;
        mContext=context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        myId = new Gson().fromJson(prefs.getString("currentUserPref",""),UserModel.class).getId();
    }

    /**
     * Caches the four text views of one row so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView from, subject, message, received;

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageModel dataModel = dataSet.get(position);
        ViewHolder viewHolder; // view lookup cache stored in tag
        View vInflater;

        final View result;

        // Inflate only when no recycled row is offered; otherwise the holder comes back from the
        // tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            vInflater = LayoutInflater.from(getContext()).inflate(R.layout.trash_list_item, parent, false);

            viewHolder.from = (TextView) vInflater.findViewById(R.id.tv_fromValue);
            viewHolder.subject = (TextView) vInflater.findViewById(R.id.tv_subjectValue);
            viewHolder.message = (TextView) vInflater.findViewById(R.id.tv_messageValue);
            viewHolder.received = (TextView) vInflater.findViewById(R.id.tv_receivedValue);
            result = vInflater;
            vInflater.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // All four fields are set on each call because a recycled row still shows its previous
        // message.
        viewHolder.from.setText(String.valueOf(dataModel.getFrom()));
        viewHolder.subject.setText(String.valueOf(dataModel.getSubject()));
        viewHolder.message.setText(String.valueOf(dataModel.getMessage()));
        viewHolder.received.setText(String.valueOf(dataModel.getReceived()));
        return result;
    }

}
