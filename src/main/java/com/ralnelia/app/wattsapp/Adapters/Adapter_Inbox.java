/*
 * Shows the signed-in user's inbox as message_list_item rows, each with a delete icon, and loads
 * the inbox from the server. Confirming a delete starts deleteMessageAsync, whose postData sends
 * an updateMessageStatus request with status "delete" and sets success2 when the server accepts
 * it. On success gettingMessagesAsync runs getInbox, which replaces
 * Fragment_MyMessages.messageArrayList and fills it from the reply, then sets a new Adapter_Inbox
 * on Fragment_MyMessages.inboxListView. mContext is static so the static task and getInbox can
 * reach it; it holds the context of the most recently built adapter, and the toast paths cast it
 * to MainActivity.
 */
package com.ralnelia.app.wattsapp.Adapters;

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
import com.ralnelia.app.wattsapp.Fragments.Fragment_MyMessages;
import com.ralnelia.app.wattsapp.Helper.Settings;
import com.valvovia.app.watts.MainActivity;
import com.ralnelia.app.wattsapp.Models.MessageModel;
import com.valvovia.app.watts.Models.UserModel;
import com.ralnelia.app.wattsapp.R;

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
     * Same list handed to super, so the row count and the rows getView reads always match.
     */
    private List<MessageModel> dataSet;
    /**
     * Static, so each new adapter overwrites it and every instance, the static task and getInbox
     * all use the context of the adapter built last.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context mContext;
    String myId;
    /**
     * Cleared at the start of each postData and set only on a "success" reply, so a failed delete
     * never triggers a reload left over from an earlier success.
     */
    boolean success2 = false;

    public Adapter_Inbox(List<MessageModel> data, Context context) {
        super(context, R.layout.message_list_item, data);
        this.dataSet = data;
        mContext=context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Only the id of the stored UserModel is kept; it is sent as myId in the delete request
        // and passed to the inbox reload.
        myId = new Gson().fromJson(prefs.getString("currentUserPref",""),UserModel.class).getId();
    }

    /**
     * Caches the child views of one inflated row so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView from, subject, message, received;
        ImageView delete;
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageModel dataModel = dataSet.get(position);
        ViewHolder viewHolder; // view lookup cache stored in tag
        View vInflater;

        final View result;

        // Inflate and look up views only when no recycled row is offered; otherwise the holder is
        // recovered from the tag set here.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            vInflater = LayoutInflater.from(getContext()).inflate(R.layout.message_list_item, parent, false);

            viewHolder.from = (TextView) vInflater.findViewById(R.id.tv_fromValue);
            viewHolder.subject = (TextView) vInflater.findViewById(R.id.tv_subjectValue);
            viewHolder.message = (TextView) vInflater.findViewById(R.id.tv_messageValue);
            viewHolder.received = (TextView) vInflater.findViewById(R.id.tv_receivedValue);
            viewHolder.delete = (ImageView) vInflater.findViewById(R.id.iv_delete);
            result = vInflater;
            vInflater.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        // A new listener is attached on each bind so the click deletes the message this row now
        // shows, not the one from the row's previous binding.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alert = new AlertDialog.Builder(mContext).create();
                alert.setTitle("Delete Message");
                alert.setMessage("Are you sure to want to delete this message?");
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The two params reach postData as messageId and status, so the message is
                        // marked with status "delete" on the server.
                        new deleteMessageAsync().execute(dataModel.getId(), "delete");
                    }
                });
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        });
        // All four fields are set on each call because a recycled row still shows its previous
        // message.
        viewHolder.from.setText(String.valueOf(dataModel.getFrom()));
        viewHolder.subject.setText(String.valueOf(dataModel.getSubject()));
        viewHolder.message.setText(String.valueOf(dataModel.getMessage()));
        viewHolder.received.setText(String.valueOf(dataModel.getReceived()));
        return result;
    }

    /**
     * Runs postData with a message id and status, then reloads the inbox when success2 was set.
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
                // The reload needs a context for its progress dialog and for the new adapter, so
                // it starts only when mContext is set and the server accepted the delete.
                if (mContext != null) {
                    if(success2){
                        // myId is passed through to getInbox, which sends it as the myId form
                        // field.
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

    /**
     * Blocking network call, run from deleteMessageAsync.doInBackground; it sends the message's
     * new status and reports the result through a toast and success2.
     */
    public void postData(String messageId,String status) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);

        success2 = false;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "update"));
            nameValuePairs.add(new BasicNameValuePair("formName", "updateMessageStatus"));
            nameValuePairs.add(new BasicNameValuePair("myId", myId));
            nameValuePairs.add(new BasicNameValuePair("messageId", messageId));
            nameValuePairs.add(new BasicNameValuePair("status", status));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));
            String resp = br.readLine();
            // Logging separates a missing or blank first line from a real reply.
            if(resp == null || resp.equals("")){
                Log.e("delete Response: ", "null");
            } else {
                Log.e("delete Response: ", resp);
            }
            JSONTokener tokener = new JSONTokener(resp);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                // A "fail" status shows the server's msg, a "success" status shows a fixed text
                // and sets success2, and any other status does neither.
                if (finalResult.getString("status").equals("fail")) {
                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(mContext,"" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });
                }else if(finalResult.getString("status").equals("success")){
                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(mContext,"Message deleted!", Toast.LENGTH_SHORT).show();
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
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Static, so it depends only on the static mContext and the Fragment_MyMessages fields, not on
     * any adapter instance; params[0] is the user id for getInbox.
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
                    // A new adapter is built because getInbox replaced messageArrayList with a
                    // list no existing adapter holds.
                    Adapter_Inbox fa = new Adapter_Inbox(Fragment_MyMessages.messageArrayList, mContext);
                    Fragment_MyMessages.inboxListView.setAdapter(fa);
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
     * Blocking network call that rebuilds Fragment_MyMessages.messageArrayList from the server's
     * reply for the given user.
     */
    public static void getInbox(String userId) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);
        // The list is replaced before the request, so if the request, the parse or the status
        // check fails the inbox is shown empty rather than stale.
        Fragment_MyMessages.messageArrayList = new ArrayList<>();
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "myMessages"));
            nameValuePairs.add(new BasicNameValuePair("myId", userId));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));
            String resp = br.readLine();
            if(resp == null || resp.equals("")){
                Log.e("full Response: ", "null");
            } else {
                Log.e("full Response: ", resp);
            }
            JSONTokener tokener = new JSONTokener(resp);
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
                }else if(finalResult.getString("status").equals("success")){
                    // Each element of "response" becomes one MessageModel whose sender joins the
                    // two name fields, so "Ann" and "Lee" give "Ann Lee", and whose received time
                    // is record_date_time; a missing key throws and keeps only the messages added
                    // before it.
                    JSONArray ja = finalResult.getJSONArray("response");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        MessageModel message = new MessageModel(jo.getString("id"), jo.getString("first_name")+" "+jo.getString("last_name"),
                                jo.getString("subject"), jo.getString("message"), jo.getString("record_date_time"));
                        Fragment_MyMessages.messageArrayList.add(message);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("full Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("full Exp: ", "IOException: " + e.toString());
        } finally {
            // Shuts down this call's own client so its connections are released whether the
            // request succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
