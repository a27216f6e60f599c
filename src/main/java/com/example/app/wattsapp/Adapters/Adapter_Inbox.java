/*
 * Binds inbox messages to list rows that show sender, subject, body and receive time, each with a
 * delete icon. The static getInbox method replaces Fragment_MyMessages.messageArrayList and fills
 * it from the server. gettingMessagesAsync runs getInbox in the background and then sets a new
 * adapter on Fragment_MyMessages.inboxListView. Deleting a message goes through a confirm dialog,
 * then deleteMessageAsync, then postData with status "delete". When postData sets success2,
 * deleteMessageAsync starts gettingMessagesAsync with this adapter's myId. The context is a static
 * field shared by the static and instance code. Each constructor overwrites it, and it is cast to
 * MainActivity whenever a toast is posted from the background thread.
 */
package com.example.app.wattsapp.Adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.wattsapp.Fragments.Fragment_MyMessages;
import com.example.app.wattsapp.Helper.Settings;
import com.valvovia.app.watts.MainActivity;
import com.example.app.wattsapp.Models.MessageModel;
import com.valvovia.app.watts.Models.UserModel;
import com.example.app.wattsapp.R;
import com.google.gson.Gson;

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

/**
 * Each row is inflated from message_list_item, and the list passed in is also handed to the
 * ArrayAdapter superclass.
 */
public class Adapter_Inbox extends ArrayAdapter<MessageModel>{
    private List<MessageModel> dataSet;
    /**
     * This field is static, so the most recently built adapter decides the context used by
     * getInbox and gettingMessagesAsync. An adapter must be constructed before
     * gettingMessagesAsync runs, because its onPreExecute shows a dialog on this context.
     */
    public static Context mContext;
    String myId;

    /**
     * postData resets this to false, sets it to true on a "success" reply, and
     * deleteMessageAsync.onPostExecute reads it.
     */
    boolean success2 = false;

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the view lookups.
     */
    private static class ViewHolder {
        TextView from;
        TextView subject;
        TextView message;
        TextView received;
        ImageView delete; // set click listener here
    }

    // needs context from activity and List from backend
    public Adapter_Inbox(List<MessageModel> data, Context context) {
        super(context, R.layout.message_list_item, data);
        this.dataSet = data;
        mContext = context;

        // A user must already be stored under currentUserPref; its id is used as myId in postData
        // and in the refresh after a delete.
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

        // A null convertView means a new row must be inflated; otherwise the recycled row's tag
        // holds its ViewHolder.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.message_list_item, parent, false);
            viewHolder.from = (TextView) convertView.findViewById(R.id.tv_fromValue);
            viewHolder.subject = (TextView) convertView.findViewById(R.id.tv_subjectValue);
            viewHolder.message = (TextView) convertView.findViewById(R.id.tv_messageValue);
            viewHolder.received = (TextView) convertView.findViewById(R.id.tv_receivedValue);
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.iv_delete);

            result = convertView;

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // The listener is set again on each bind, so a recycled row's delete icon acts on the
        // message now shown.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle("Delete Message");
                alertDialog.setMessage("Are you sure to want to delete this message?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Passes the message id and the status string that postData sends
                                // to the server.
                                new deleteMessageAsync().execute(dataModel.getId(), "delete");
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });

        viewHolder.from.setText(String.valueOf(dataModel.getFrom()));
        viewHolder.subject.setText(String.valueOf(dataModel.getSubject()));
        viewHolder.message.setText(String.valueOf(dataModel.getMessage()));
        viewHolder.received.setText(String.valueOf(dataModel.getReceived()));

        return result;
    }

    /**
     * Posts an updateMessageStatus form with the given status. deleteMessageAsync calls it with
     * "delete", and it blocks, so it runs in doInBackground.
     */
    public void postData(String messageId, String status) {
        // Create a new HttpClient and Post Header
        HttpClient httpClient = new DefaultHttpClient();

        HttpPost httpPost = new HttpPost(Settings.baseUrl);

        // Resetting first means a success from an earlier call cannot trigger a refresh after this
        // call fails.
        success2 = false;

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("action", "update"));
            nameValuePairs.add(new BasicNameValuePair("formName", "updateMessageStatus"));
            nameValuePairs.add(new BasicNameValuePair("myId", myId));
            nameValuePairs.add(new BasicNameValuePair("messageId", messageId));
            nameValuePairs.add(new BasicNameValuePair("status", status));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpClient.execute(httpPost);

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));
            String sResponse = reader.readLine(); // first line of the response
            // A null or empty first line is logged as "null".
            if (sResponse == null || sResponse.equals("")) {
                Log.e("delete Response: ", "null");
            } else {
                Log.e("delete Response: ", sResponse);
            }
            JSONTokener tokener = new JSONTokener(sResponse);
            try {
                final JSONObject finalResult = new JSONObject(tokener);

                // This endpoint reports failure as "fail", and the server's msg is toasted.
                if (finalResult.getString("status").equals("fail")) {

                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext, ""+finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e){
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });

                } else if (finalResult.getString("status").equals("success")) {

                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext, "Message deleted!", Toast.LENGTH_SHORT).show();
                            } catch (Exception e){
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });

                    // Set after the toast is posted; deleteMessageAsync.onPostExecute reads it on
                    // the UI thread after this method returns.
                    success2 = true;

                }

            } catch (Exception e){
                Log.e("delete Exception: ", e.toString());
            }

        } catch (ClientProtocolException e) {
            Log.e("delete Exp: ", "ClientProtocolException: "+e.toString());
        } catch (IOException e) {
            Log.e("delete Exp: ", "IOException: "+e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

    }


    /**
     * This method is static and takes the user id as a parameter. It still needs the static
     * mContext to be a MainActivity for its failure toast.
     */
    public static void getInbox(String myId) {

        HttpClient httpClient = new DefaultHttpClient();

        HttpPost httpPost = new HttpPost(Settings.baseUrl);

        // The list is replaced before the request, so a failed or non-success reply leaves an
        // empty list rather than the previous messages.
        Fragment_MyMessages.messageArrayList = new ArrayList<MessageModel>();

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "myMessages"));
            nameValuePairs.add(new BasicNameValuePair("myId", myId));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpClient.execute(httpPost);

            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String sResponse = reader.readLine();
            if (sResponse == null || sResponse.equals("")) {
                Log.e("full Response: ", "null");
            } else {
                Log.e("full Response: ", sResponse);
            }
            JSONTokener tokener = new JSONTokener(sResponse);
            try {
                final JSONObject finalResult = new JSONObject(tokener);

                // A "fail" reply toasts the server's msg, and the list stays empty.
                if (finalResult.getString("status").equals("fail")) {

                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext, ""+finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e){
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });
                } else if (finalResult.getString("status").equals("success")) {

                    // Messages are read from the "response" array, and each element must hold
                    // every key read below. A missing key ends the loop and keeps the messages
                    // added so far.
                    JSONArray jArray = finalResult.getJSONArray("response");

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject finalObj = jArray.getJSONObject(i);

                        MessageModel model;
                        // The sender is built from first_name and last_name, so "Ann" and "Lee"
                        // give "Ann Lee". record_date_time becomes the received text.
                        model = new MessageModel(
                                finalObj.getString("id"),
                                finalObj.getString("first_name") + " " + finalObj.getString("last_name"),
                                finalObj.getString("subject"),
                                finalObj.getString("message"),
                                finalObj.getString("record_date_time")
                        );

                        Fragment_MyMessages.messageArrayList.add(model);

                    } // end for loop
                }

            } catch (Exception e){
                Log.e("Exception: ", e.toString());
            }

        } catch (ClientProtocolException e) {
            Log.e("full Exp: ", "ClientProtocolException: "+e.toString());
        } catch (IOException e) {
            Log.e("full Exp: ", "IOException: "+e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * Static, so it can be started without an adapter instance, with the user id as params[0]. It
     * uses the static mContext for its dialog and the new adapter.
     */
    public static class gettingMessagesAsync extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        private String resp = "resp";

        @Override
        protected String doInBackground(String... params) {
            getInbox(params[0]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if (mContext != null) {
                    // A new adapter is needed because getInbox replaced the list object the old
                    // adapter held.
                    Adapter_Inbox adapter_inbox = new Adapter_Inbox(Fragment_MyMessages.messageArrayList, mContext);
                    Fragment_MyMessages.inboxListView.setAdapter(adapter_inbox);
                } else {
                    Toast.makeText(mContext, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(mContext, "Fetching Messages", "Please Wait...!");
        }
    }

    /**
     * An inner class, because it needs this adapter's myId and success2 after postData returns.
     */
    public class deleteMessageAsync extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        private String resp = "resp";

        @Override
        protected String doInBackground(String... params) {
            postData(params[0], params[1]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if (mContext != null) {
                    if (success2) {
                        // Only a successful delete triggers a refetch, which rebuilds the list and
                        // the adapter.
                        new gettingMessagesAsync().execute(myId);
                    }
                } else {
                    Toast.makeText(mContext, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(mContext, "Deleting Message", "Please Wait...!");
        }
    }


}
