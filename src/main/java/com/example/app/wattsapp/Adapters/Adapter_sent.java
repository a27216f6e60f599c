/*
 * Shows the current user's sent messages as rows of sent_message_list_item and lets each row
 * delete its message through a server call. The user id is read once from the "currentUserPref"
 * JSON in the default shared preferences. Tapping a row's delete icon asks for confirmation.
 * deleteMessageAsync then shows a progress dialog and runs postData off the UI thread, and on a
 * reported success it starts gettingSentMessagesAsync. That task calls getSent to refill
 * Fragment_MyMessages.sentMessagesArrayList from the server, then puts a new adapter over that
 * list onto Fragment_MyMessages.sentListView. The static context links these steps and must be a
 * MainActivity, since replies are shown through its runOnUiThread.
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

public class Adapter_sent extends ArrayAdapter<MessageModel> {
    /**
     * Static so that getSent and the static task can reach it; each new adapter overwrites it, so
     * the most recently created adapter's context is the one used for dialogs, toasts and the
     * UI-thread cast.
     */
    public static Context mContext;
    private List<MessageModel> dataSet;
    /**
     * Id of the signed-in user, sent with every delete request and used to reload the list after
     * one.
     */
    String myId;
    /**
     * Set by postData on the background thread and read in deleteMessageAsync.onPostExecute, which
     * AsyncTask runs on the UI thread only after doInBackground has returned.
     */
    boolean success2 = false;

    public Adapter_sent(List<MessageModel> data, Context context) {
        super(context, R.layout.sent_message_list_item, data);
        this.dataSet = data;
        Adapter_sent.mContext = context;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Gson rebuilds the stored user from the JSON string saved under "currentUserPref".
        UserModel currentUser = new Gson().fromJson(sp.getString("currentUserPref", ""), UserModel.class);
        myId = currentUser.getId();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final MessageModel dataModel = dataSet.get(position);


        final ViewHolder viewHolder; // view lookup cache stored in tag


        final View result;


        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sent_message_list_item, parent, false);


            viewHolder.to = (TextView) convertView.findViewById(R.id.tv_toValue);
            viewHolder.subject = (TextView) convertView.findViewById(R.id.tv_subjectValue);
            viewHolder.message = (TextView) convertView.findViewById(R.id.tv_messageValue);
            viewHolder.sent = (TextView) convertView.findViewById(R.id.tv_sentValue);
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.iv_delete);


            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }


        // The listener is set on every bind, not only when the row is inflated, because a reused
        // row must delete the message now at this position, which the anonymous class captures as
        // dataModel.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog ad = new AlertDialog
                        .Builder(mContext)
                        .create();
                ad.setTitle("Delete Message");
                ad.setMessage("Are you sure to to want to delete this message?");

                ad.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs the delete in the background with the message id and the
                                // status value "delete".
                                new deleteMessageAsync().execute(dataModel.getId(), "delete");
                            }
                        });

                ad.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                ad.show();
            }
        });


        viewHolder.to.setText(String.valueOf(dataModel.getFrom()));
        viewHolder.subject.setText(String.valueOf(dataModel.getSubject()));
        viewHolder.message.setText(String.valueOf(dataModel.getMessage()));
        viewHolder.sent.setText(String.valueOf(dataModel.getReceived()));


        return result;

    }

    public void postData(String messageId, String status) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);
        // Reset before each request so that a success from an earlier delete does not count for
        // this one.
        success2 = false;
        try {


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "update"));
            nameValuePairs.add(new BasicNameValuePair("formName", "updateMessageStatus"));
            nameValuePairs.add(new BasicNameValuePair("myId", myId));
            nameValuePairs.add(new BasicNameValuePair("messageId", messageId));
            nameValuePairs.add(new BasicNameValuePair("status", status));
            // The fields are URL-encoded into the POST body; the server picks the operation from
            // action and formName.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the reply is read, so the JSON must arrive on a single line.
            String resp = reader.readLine();

            if (resp == null || resp.equals("")) {
                Log.e("delete Response: ", "null");
            } else {
                Log.e("delete Response: ", resp);
            }
            JSONTokener tokener = new JSONTokener(resp);


            // An unparsable reply, or one without a "status" key, throws inside this try and is
            // only logged, leaving success2 false.
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                if (finalResult.getString("status").equals("fail")) {

                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext, ("" + finalResult.getString("msg")), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });
                } else if (finalResult.getString("status").equals("success")) {

                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext, ("Message deleted!"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });

                    // A status other than "fail" or "success" leaves success2 false and shows
                    // nothing.
                    success2 = true;
                }

            } catch (Exception e) {
                Log.e("delete Exception: ", e.toString());
            }
        } catch (ClientProtocolException e1) {
            Log.e("delete Exp: ", "ClientProtocolException: " + e1.toString());
        } catch (IOException e2) {
            Log.e("delete Exp: ", "IOException: " + e2.toString());
        } finally {
            // Each call makes its own DefaultHttpClient, so shutting down its connection manager
            // here frees its connections whether the request succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Static so the static task can call it; the myId sent below is this parameter, not the
     * instance field.
     */
    public static void getSent(String myId) {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);

        // The shared list is replaced before the request, so after a failure it is left empty, or
        // only partly filled if parsing stops partway through the array.
        Fragment_MyMessages.sentMessagesArrayList = new ArrayList<>();

        try {


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "mySentMessages"));
            nameValuePairs.add(new BasicNameValuePair("myId", myId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String resp = reader.readLine();

            if (resp == null || resp.equals("")) {
                Log.e("sent Response: ", "null");
            } else {
                Log.e("sent Response: ", resp);
            }
            JSONTokener tokener = new JSONTokener(resp);

            try {
                final JSONObject finalResult = new JSONObject(tokener);
                if (finalResult.getString("status").equals("fail")) {

                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(mContext, ("" + finalResult.getString("msg")), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });
                } else if (finalResult.getString("status").equals("success")) {
                    // Each element of "response" becomes one MessageModel; first_name "Ann" and
                    // last_name "Lee" are joined as "Ann Lee".
                    JSONArray jsonArray = finalResult.getJSONArray("response");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        MessageModel temp = new MessageModel(obj.getString("id")
                                , obj.getString("first_name") + " " + obj.getString("last_name")
                                , obj.getString("subject")
                                , obj.getString("message")
                                , obj.getString("record_date_time"));
                        Fragment_MyMessages.sentMessagesArrayList.add(temp);
                    }
                }


            } catch (Exception e) {
                Log.e("Exception: ", e.toString());
            }
        } catch (ClientProtocolException e1) {
            Log.e("sent Exp: ", "ClientProtocolException: " + e1.toString());
        } catch (IOException e2) {
            Log.e("sent Exp: ", "IOException: " + e2.toString());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Static nested task, so it can be started without an adapter instance; its only input is the
     * user id in params[0].
     */
    public static class gettingSentMessagesAsync extends AsyncTask<String, String, String> {
        private String resp = "resp";
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            Adapter_sent.getSent(params[0]);
            // resp keeps its initial value "resp", so onPostExecute always takes its main branch.
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {

            if (resp.equals("resp")) {
                if (mContext != null) {
                    // A fresh adapter is built over the refilled list; its constructor reads the
                    // user id from preferences again and resets the static context.
                    Adapter_sent adapter_sent = new Adapter_sent(Fragment_MyMessages.sentMessagesArrayList, mContext);
                    Fragment_MyMessages.sentListView.setAdapter(adapter_sent);
                } else {
                    Toast.makeText(mContext, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Inner, non-static class so that doInBackground can call postData and onPostExecute can read
     * success2 and myId of the adapter that started it.
     */
    public class deleteMessageAsync extends AsyncTask<String, String, String> {
        private String resp = "resp";
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the message id and params[1] the status, as passed from the
            // confirmation dialog.
            postData(params[0], params[1]);

            return resp;
        }

        @Override
        protected void onPostExecute(String result) {

            if (resp.equals("resp")) {
                // The dialog created in onPreExecute is dismissed whatever the outcome.
                progressDialog.dismiss();
                if (mContext != null) {
                    // The list is reloaded from the server only after a confirmed delete;
                    // otherwise the rows stay as they are.
                    if (success2) {
                        new Adapter_sent.gettingSentMessagesAsync().execute(myId);
                    }
                } else {
                    Toast.makeText(mContext, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the progress dialog is
            // showing while the request runs.
            progressDialog = ProgressDialog.show(mContext, "Rating", "Please Wait...!");
        }
    }

    // View lookup cache
    private static class ViewHolder {
        TextView to;
        TextView subject;
        TextView message;
        TextView sent;
        ImageView delete;
    }

}
