/*
 * Binds message records to rows of the trash_list_item layout, showing sender, subject, body and
 * receive time, with no click handling. The constructor stores the context in a static field and
 * reads the signed-in user's id from the stored user JSON.
 */
package com.example.app.wattsapp.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.app.wattsapp.Models.MessageModel;
import com.valvovia.app.watts.Models.UserModel;
import com.example.app.wattsapp.R;
import com.google.gson.Gson;

import java.util.List;

/**
 * Rows come from the list passed in, which is also handed to the ArrayAdapter superclass.
 */
public class Adapter_Trash extends ArrayAdapter<MessageModel> {
    private List<MessageModel> dataSet;
    /**
     * Static, so every new adapter overwrites it. It is a separate field from
     * Adapter_Inbox.mContext.
     */
    public static Context mContext;
    String myId;

    boolean success2 = false;

    /**
     * Caches a row's four text views in its tag for recycling.
     */
    private static class ViewHolder {
        TextView from;
        TextView subject;
        TextView message;
        TextView received;
    }

    // needs context from activity and List from backend
    public Adapter_Trash(List<MessageModel> data, Context context) {
        super(context, R.layout.trash_list_item, data);
        this.dataSet = data;
        mContext = context;

        // A user must already be stored under currentUserPref before this adapter is built.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        Gson gson = new Gson();
        String json = sharedPreferences.getString("currentUserPref", "");
        UserModel obj = gson.fromJson(json, UserModel.class);

        myId = obj.getId();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final MessageModel dataModel = dataSet.get(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means a new row is inflated; otherwise the recycled row's tag
        // supplies its ViewHolder.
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

        // String.valueOf turns a null field into the text "null" instead of throwing.
        viewHolder.from.setText(String.valueOf(dataModel.getFrom()));
        viewHolder.subject.setText(String.valueOf(dataModel.getSubject()));
        viewHolder.message.setText(String.valueOf(dataModel.getMessage()));
        viewHolder.received.setText(String.valueOf(dataModel.getReceived()));

        return result;
    }

}
