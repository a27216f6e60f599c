/*
 * Shows trashed messages in read-only list rows with sender, subject, body and received time. It
 * makes no network calls and its rows have no click handlers. The constructor keeps the context in
 * a static field and reads the current user's id from stored preferences.
 */
package com.valvovia.app.watts.Adapters;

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
import com.valvovia.app.watts.Models.MessageModel;
import com.valvovia.app.watts.Models.UserModel;
import com.valvovia.app.watts.R;

import java.util.List;

public class Adapter_Trash extends ArrayAdapter<MessageModel> {

    /**
     * Static, so each newly built trash adapter overwrites it.
     */
    public static Context mContext;
    boolean success2 = false;
    private List<MessageModel> dataSet;
    String myId;

    public Adapter_Trash(List<MessageModel> data, Context context) {
        super(context, R.layout.trash_list_item, data);
        this.dataSet = data;
        mContext = context;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        Gson gson = new Gson();
        // Expects the current user stored as Gson JSON under "currentUserPref" and parses it when
        // the adapter is built.
        myId = gson.fromJson(pref.getString("currentUserPref", ""), UserModel.class).getId();
    }


    /**
     * Inflates trash_list_item only for a new row and caches its four text views in a ViewHolder
     * tag; each call then rebinds the texts for this position.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
// Get the data item for this position
        final MessageModel dataModel = getItem(position);
// Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.trash_list_item, parent, false);
            viewHolder.from = (TextView) convertView.findViewById(R.id.tv_fromValue);
            viewHolder.subject = (TextView) convertView.findViewById(R.id.tv_subjectValue);
            viewHolder.message = (TextView) convertView.findViewById(R.id.tv_messageValue);
            viewHolder.received = (TextView) convertView.findViewById(R.id.tv_receivedValue);
            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        // String.valueOf shows a null field as the text "null" instead of throwing.
        viewHolder.from.setText(String.valueOf(dataModel.getFrom()));
        viewHolder.subject.setText(String.valueOf(dataModel.getSubject()));
        viewHolder.message.setText(String.valueOf(dataModel.getMessage()));
        viewHolder.received.setText(String.valueOf(dataModel.getReceived()));

        // Return the completed view to render on screen
        return result;
    }

    // View lookup cache
    private static class ViewHolder {
        /**
         * Filled once per inflated row and kept as its tag.
         */
        TextView from;
        TextView subject;
        TextView message;
        TextView received;
    }
}
