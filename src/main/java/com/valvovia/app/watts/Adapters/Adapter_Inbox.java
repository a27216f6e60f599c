/*
 * Shows inbox messages in list rows, each with a delete icon. Confirming a delete starts
 * deleteMessageAsync, which calls postData to post an updateMessageStatus form; on a confirmed
 * success the success2 flag makes it start gettingMessagesAsync with myId. That task calls the
 * static getInbox, which rebuilds Fragment_MyMessages.messageArrayList from the server's JSON,
 * then installs a new adapter on Fragment_MyMessages.inboxListView. mContext is static and
 * overwritten by each new adapter, so the static method and task use the context of the most
 * recently built adapter, cast to MainActivity to post toasts.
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

public class Adapter_Inbox extends ArrayAdapter<MessageModel> {

    /**
     * Static so that getInbox and gettingMessagesAsync, which have no adapter instance, can reach
     * a context. It is cast to MainActivity for runOnUiThread, so it has to be that activity.
     */
    public static Context mContext;
    /**
     * Cleared at the start of each postData call and set only on a "success" reply;
     * deleteMessageAsync.onPostExecute reads it to decide whether to refetch the inbox.
     */
    boolean success2 = false;
    private List<MessageModel> dataSet;
    String myId;

    public Adapter_Inbox(List<MessageModel> data, Context context) {
        super(context, R.layout.message_list_item, data);
        this.dataSet = data;
        mContext = context;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        Gson gson = new Gson();
        // Expects the current user stored as Gson JSON under "currentUserPref"; the id is parsed
        // once here and sent by postData and by the refetch after a delete.
        myId = gson.fromJson(pref.getString("currentUserPref", ""), UserModel.class).getId();
    }


    /**
     * Reuses recycled rows through the ViewHolder tag and rebinds the texts and the delete
     * listener on each call.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
// Get the data item for this position
        final MessageModel dataModel = getItem(position);
// Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag
        final View result;
        // A new row is inflated and its child lookups cached once; a recycled row takes them from
        // its tag.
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

        // Replacing the listener on each bind keeps a recycled row's delete icon tied to the
        // message it now shows.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.setTitle("Delete Message");
                alertDialog.setMessage("Are you sure to want to delete this message?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The message id and the status "delete" arrive in doInBackground
                                // as params[0] and params[1].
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
        // String.valueOf shows a null field as the text "null".
        viewHolder.from.setText(String.valueOf(dataModel.getFrom()));
        viewHolder.subject.setText(String.valueOf(dataModel.getSubject()));
        viewHolder.message.setText(String.valueOf(dataModel.getMessage()));
        viewHolder.received.setText(String.valueOf(dataModel.getReceived()));

        // Return the completed view to render on screen
        return result;
    }

    /**
     * Runs on deleteMessageAsync's background thread. It posts action, formName, myId, messageId
     * and status as a URL-encoded form and parses the first line of the reply as JSON. A "fail"
     * status toasts the server's "msg", while "success" toasts a fixed text and sets success2; any
     * other status shows nothing and leaves success2 false.
     */
    public void postData(String messageId, String status) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Settings.baseUrl);
        success2 = false;

        //making POST request.
        try {
            //Post Data
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
            nameValuePair.add(new BasicNameValuePair("action", "update"));
            nameValuePair.add(new BasicNameValuePair("formName", "updateMessageStatus"));
            nameValuePair.add(new BasicNameValuePair("myId", myId));
            nameValuePair.add(new BasicNameValuePair("messageId", messageId));
            nameValuePair.add(new BasicNameValuePair("status", status));

            //Encoding POST data
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

            HttpResponse response = httpClient.execute(httpPost);
            // write response to log
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String result = reader.readLine();
            // Guards only the log call, which writes "null" for an absent or empty first line.
            if (result == null || result.equals("")) {
                Log.e("delete Response: ", "null");
            } else {
                Log.e("delete Response: ", result);
            }
            JSONTokener tokener = new JSONTokener(result);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                if (finalResult.getString("status").equals("fail")) {
                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(mContext, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });
                } else if (finalResult.getString("status").equals("success")) {
                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(mContext, "Message deleted!", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });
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
            // Releases the client's connections on every path, including after an exception.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Static, so it can run without an adapter; it uses the static mContext for toasts. The shared
     * list is replaced before the request, so a failed or "fail" request leaves an empty list
     * instead of the previous messages.
     */
    public static void getInbox(String uId) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Settings.baseUrl);
        Fragment_MyMessages.messageArrayList = new ArrayList<>();

        //making POST request.
        try {
            //Post Data
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
            nameValuePair.add(new BasicNameValuePair("action", "get"));
            nameValuePair.add(new BasicNameValuePair("formName", "myMessages"));
            nameValuePair.add(new BasicNameValuePair("myId", uId));

            //Encoding POST data
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));

            HttpResponse response = httpClient.execute(httpPost);
            // write response to log
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String result = reader.readLine();
            if (result == null || result.equals("")) {
                Log.e("full Response: ", "null");
            } else {
                Log.e("full Response: ", result);
            }
            JSONTokener tokener = new JSONTokener(result);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                // For a "fail" reply nothing is added and the server's message is toasted on the
                // UI thread.
                if (finalResult.getString("status").equals("fail")) {
                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(mContext, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });
                } else if (finalResult.getString("status").equals("success")) {


                    JSONArray jsonArray = finalResult.getJSONArray("response");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MessageModel model;
                        JSONObject c = jsonArray.getJSONObject(i);
                        // The sender text joins the two name fields with a space, for example
                        // "Ana" and "Lee" give "Ana Lee", and record_date_time becomes the
                        // received text.
                        model = new MessageModel(
                                c.getString("id"),
                                c.getString("first_name") + " " + c.getString("last_name"),
                                c.getString("subject"),
                                c.getString("message"),
                                c.getString("record_date_time")
                        );
                        Fragment_MyMessages.messageArrayList.add(model);
                    }

                }
            } catch (Exception e) {
                // A missing key in any element ends the loop here, keeping the messages already
                // added.
                Log.e("Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("full Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("full Exp: ", "IOException: " + e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Static so it can be started from outside an adapter with a user id as params[0]. Its
     * progress dialog uses the static mContext, which the constructor sets.
     */
    public static class gettingMessagesAsync extends AsyncTask<String, String, String> {
        private String resp = "resp";
        ProgressDialog progressDialog;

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
                    // A new adapter is needed because getInbox put a new list object into
                    // messageArrayList.
                    Adapter_Inbox adapter = new Adapter_Inbox(Fragment_MyMessages.messageArrayList, mContext);
                    Fragment_MyMessages.inboxListView.setAdapter(adapter);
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
     * An inner class so it can call postData and read success2 and myId of the adapter whose row
     * was tapped.
     */
    public class deleteMessageAsync extends AsyncTask<String, String, String> {
        private String resp = "resp";
        ProgressDialog progressDialog;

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
                        // Refetches this user's inbox only after the server confirmed the
                        // deletion.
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

    // View lookup cache
    private static class ViewHolder {
        /**
         * Filled once per inflated row and kept as its tag for later binds.
         */
        TextView from;
        TextView subject;
        TextView message;
        TextView received;
        ImageView delete;
    }
}
