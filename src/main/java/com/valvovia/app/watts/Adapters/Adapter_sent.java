/*
 * Lists the current user's sent messages, each row with a delete icon that asks for confirmation.
 * Choosing YES runs deleteMessageAsync, whose background step calls postData to send an
 * updateMessageStatus request with status "delete" and set success2 from the reply. When success2
 * is true, onPostExecute starts gettingSentMessagesAsync, which calls getSent to rebuild
 * Fragment_MyMessages.sentMessagesArrayList from the server. It then puts a new adapter over that
 * list on Fragment_MyMessages.sentListView. The static mContext links these steps and is cast to
 * MainActivity to post toasts from background threads, so the context passed in must be a
 * MainActivity.
 */
package com.valvovia.app.watts.Adapters;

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

import com.google.gson.Gson;
import com.valvovia.app.watts.Fragments.Fragment_MyMessages;
import com.valvovia.app.watts.Helper.Settings;
import com.valvovia.app.watts.MainActivity;
import com.valvovia.app.watts.Models.MessageModel;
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

public class Adapter_sent extends ArrayAdapter<MessageModel> {
    private List<MessageModel> dataSet;
    /**
     * Static so the static getSent and gettingSentMessagesAsync can reach it; each constructor
     * call overwrites it, so it holds the context of the most recently created adapter.
     */
    public static Context mContext;
    /**
     * Id of the signed-in user, sent as myId in every request this adapter makes.
     */
    String myId;
    /**
     * Written by postData on the background thread and read in onPostExecute, which AsyncTask runs
     * after doInBackground has returned.
     */
    boolean success2 = false;

    private static class ViewHolder {
        TextView to;
        TextView subject;
        TextView message;
        TextView sent;
        ImageView delete;
    }

    public Adapter_sent(List<MessageModel> data, Context context) {
        super(context, R.layout.sent_message_list_item, data);
        this.dataSet = data;
        this.mContext = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Requires currentUserPref to hold a serialized UserModel; for the empty default Gson
        // returns null and getId throws.
        myId = new Gson().fromJson(preferences.getString("currentUserPref", ""), UserModel.class).getId();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final MessageModel dataModel = dataSet.get(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.sent_message_list_item, parent, false);
            viewHolder.to = convertView.findViewById(R.id.tv_toValue);
            viewHolder.subject = convertView.findViewById(R.id.tv_subjectValue);
            viewHolder.message = convertView.findViewById(R.id.tv_messageValue);
            viewHolder.sent = convertView.findViewById(R.id.tv_sentValue);
            viewHolder.delete = convertView.findViewById(R.id.iv_delete);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        // The listener is set again on every bind so the captured dataModel matches the row now
        // shown, even when the view is recycled.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle("Delete Message");
                alertDialog.setMessage("Are you sure to to want to delete this message?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The message id and status become params[0] and params[1] of
                                // doInBackground, which passes them to postData.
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

        // The "to" column shows getFrom, which getSent fills with the first and last name from
        // each server record.
        viewHolder.to.setText(String.valueOf(dataModel.getFrom()));
        viewHolder.subject.setText(String.valueOf(dataModel.getSubject()));
        viewHolder.message.setText(String.valueOf(dataModel.getMessage()));
        // getReceived holds the record_date_time value that getSent read from the server.
        viewHolder.sent.setText(String.valueOf(dataModel.getReceived()));
        // Return the completed view to render on screen
        return result;
    }

    /**
     * Runs on the deleteMessageAsync worker thread. It posts five form fields to Settings.baseUrl
     * and parses the first response line as JSON. A "fail" status toasts the server's msg text,
     * and "success" toasts a confirmation and sets success2. Toasts are posted through
     * runOnUiThread because this thread cannot touch the UI.
     */
    public void postData(String messageId, String status) {
        // Create a new HttpClient and Post Header
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Settings.baseUrl);
        // Reset first, so any failure or unexpected status leaves it false and stops the list
        // reload.
        success2 = false;
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "update"));
            nameValuePairs.add(new BasicNameValuePair("formName", "updateMessageStatus"));
            nameValuePairs.add(new BasicNameValuePair("myId", myId));
            nameValuePairs.add(new BasicNameValuePair("messageId", messageId));
            nameValuePairs.add(new BasicNameValuePair("status", status));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Execute HTTP Post Request
            HttpResponse response = httpClient.execute(httpPost);

            // Only the first line is read, so the whole JSON reply must be on one line.
            String resp = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8")).readLine();
            if (resp == null || resp.equals("")) {
                Log.e("delete Response: ", "null");
            } else {
                Log.e("delete Response: ", resp);
            }
            // Malformed JSON or a missing status or msg key is caught by the inner handler and
            // only logged, leaving success2 false.
            JSONTokener tokener = new JSONTokener(resp);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                if (finalResult.getString("status").equals("fail")) {
                    ((MainActivity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });
                } else if (finalResult.getString("status").equals("success")) {
                    ((MainActivity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext, "Message deleted!", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });
                    // Set only on the success path; onPostExecute checks it to decide whether to
                    // reload the list.
                    success2 = true;

                }
            } catch (Exception e) {
                Log.e("delete Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("delete Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("delete Exp: ", "IOException: " + e.toString());
        } finally {
            // Runs on every path, including exceptions, so the client's connections are always
            // released.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Non-static so it can call this adapter's postData and read its myId and success2.
     */
    public class deleteMessageAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the request starts and dismissed in onPostExecute.
            progressDialog = ProgressDialog.show(mContext, "Rating", "Please Wait...!");
        }

        @Override
        protected String doInBackground(String... params) {
            postData(params[0], params[1]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // resp keeps its initial value "resp" in this class, so this branch runs after every
            // task and the dialog is dismissed.
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if (mContext != null) {
                    // The list is reloaded only after the server confirmed the change, using this
                    // adapter's myId.
                    if (success2) {
                        new gettingSentMessagesAsync().execute(myId);
                    }
                } else {
                    Toast.makeText(mContext, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Static so it can run without an adapter instance; its inputs and outputs go through the
     * static fields of Fragment_MyMessages and mContext.
     */
    public static class gettingSentMessagesAsync extends AsyncTask<String, String, String> {
        private String resp = "resp";
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Replaces Fragment_MyMessages.sentMessagesArrayList on this worker thread before
            // onPostExecute reads it.
            getSent(params[0]);
            return resp;
        }
        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                if (mContext != null) {
                    // A fresh adapter is built over the new list and swapped into the ListView on
                    // the UI thread; its constructor also resets mContext and reads myId again.
                    Adapter_sent sentAdapter= new Adapter_sent(Fragment_MyMessages.sentMessagesArrayList,mContext);
                    Fragment_MyMessages.sentListView.setAdapter(sentAdapter);
                } else {
                    Toast.makeText(mContext, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Runs on a worker thread. It posts a mySentMessages request and turns each element of the
     * "response" array into a MessageModel in Fragment_MyMessages.sentMessagesArrayList. A "fail"
     * status toasts the server's msg on the UI thread instead.
     */
    public static void getSent(String myId) {
        // Create a new HttpClient and Post Header
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Settings.baseUrl);
        // The list is replaced before the request, so a network or parse failure leaves it empty,
        // or holding only the records read before the error.
        Fragment_MyMessages.sentMessagesArrayList = new ArrayList<>();

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "mySentMessages"));
            nameValuePairs.add(new BasicNameValuePair("myId", myId));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Execute HTTP Post Request
            HttpResponse response = httpClient.execute(httpPost);

            // As in postData, only the first line of the reply is parsed.
            String resp = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8")).readLine();
            if (resp == null || resp.equals("")) {
                Log.e("sent Response: ", "null");
            } else {
                Log.e("sent Response: ", resp);
            }

            JSONTokener tokener = new JSONTokener(resp);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                if (finalResult.getString("status").equals("fail")) {
                    ((MainActivity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });

                } else if (finalResult.getString("status").equals("success")) {
                    // Each element needs id, first_name, last_name, subject, message and
                    // record_date_time; getString throws on a missing key, which ends the loop.
                    // With three records where the third lacks subject, only the first two are
                    // added.
                    JSONArray jsonArray = finalResult.getJSONArray("response");

                    for (int a = 0; a < jsonArray.length(); a++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(a);

                        String id = jsonObj.getString("id");
                        // The sender shown in the row is built as first_name, a space, then
                        // last_name.
                        String from = jsonObj.getString("first_name")+" "+jsonObj.getString("last_name");
                        String subject = jsonObj.getString("subject");
                        String message = jsonObj.getString("message");
                        String sent = jsonObj.getString("record_date_time");

                        MessageModel sentMessage = new MessageModel(id, from, subject, message, sent);
                        Fragment_MyMessages.sentMessagesArrayList.add(sentMessage);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("sent Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("sent Exp: ", "IOException: " + e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
