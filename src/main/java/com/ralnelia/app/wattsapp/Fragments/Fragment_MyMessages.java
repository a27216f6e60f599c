/*
 * Drives a messaging screen with four panels (compose, inbox, sent and trash); tapping a menu item
 * shows one panel, hides the rest, and starts a background task that loads that panel's list. Each
 * loader task calls a static helper on its worker thread. The helper posts form fields to
 * Settings.baseUrl, parses the one-line JSON reply into a static list, and the task's
 * onPostExecute binds that list to the matching ListView through a fresh adapter. The friend list
 * loaded when the view is created fills the recipient spinner, and the chosen friend's id is kept
 * in receiverId for the send task. Data crosses threads through static fields, and the static
 * context set in onAttach must exist before any task's progress dialog is shown.
 */
package com.ralnelia.app.wattsapp.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.ralnelia.app.wattsapp.Adapters.Adapter_Inbox;
import com.ralnelia.app.wattsapp.Adapters.Adapter_Trash;
import com.ralnelia.app.wattsapp.Adapters.Adapter_sent;
import com.ralnelia.app.wattsapp.Helper.Settings;
import com.valvovia.app.watts.MainActivity;
import com.ralnelia.app.wattsapp.Models.FriendModel;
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

public class Fragment_MyMessages extends Fragment {
    RelativeLayout createNew,inbox,sent,trash;
    Button send;
    EditText  subject,message;
    TextView  menuCreateNew,menuInbox,menuSent,menuTrash;
    /**
     * Static so the static loader tasks can reach the list views; each onCreateView call reassigns
     * all three.
     */
    public static ListView inboxListView;
    public static ListView sentListView;
    public static ListView trashListView;
    MaterialSpinner to;
    String senderId;
    String  myId;
    String subjectText,messageText;
    /**
     * Inbox rows, replaced by a fresh list at the start of every getInbox call and read by
     * gettingMessagesAsync once the request has finished.
     */
    public static ArrayList<MessageModel> messageArrayList;
    /**
     * Friend records from postData; each record holds both ends of a friendship (user id and
     * friend id), and the spinner listener uses them to find the other party.
     */
    public static ArrayList<FriendModel> fullFriendsList;
    public static ArrayList<MessageModel> sentMessagesArrayList;
    public static  ArrayList<MessageModel> trashMessagesArrayList;
    /**
     * Stays empty until a spinner item maps to a friend; the send button refuses to send while it
     * is still empty.
     */
    String receiverId = "";
    String ip = "";
    /**
     * Static copy of the attached activity, shared by the static tasks and helpers; the helpers
     * cast it to MainActivity to post toasts on the UI thread.
     */
    static Context context;
    /**
     * Written by newMessage on the worker thread and read in newMessageAsync.onPostExecute;
     * newMessageAsync clears it before each send.
     */
    boolean sendFailed;
    /**
     * Same pattern for the inbox: cleared at the start of getInbox and set on any request or parse
     * exception.
     */
    static boolean inboxFailed;
    @Override
    public void onAttach(Activity activity) {
        // Storing the activity here sets context before onCreateView starts gettingFriendsAsync,
        // whose progress dialog needs it.
        super.onAttach(activity);              //onAttach called before oncreate
        context=activity;
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_my_messages, container, false);
        to = (MaterialSpinner) view.findViewById(R.id.sp_to);
        createNew=(RelativeLayout) view.findViewById(R.id.rl_createNew);
        inbox=(RelativeLayout) view.findViewById(R.id.rl_inbox);
        sent=(RelativeLayout) view.findViewById(R.id.rl_sent);
        trash=(RelativeLayout) view.findViewById(R.id.rl_trash);
        subject=(EditText) view.findViewById(R.id.et_subject);
        message=(EditText) view.findViewById(R.id.et_message);
        send=(Button) view.findViewById(R.id.bt_send);
        inboxListView=(ListView) view.findViewById(R.id.lv_inbox);
        sentListView=(ListView) view.findViewById(R.id.lv_sent);
        trashListView=(ListView) view.findViewById(R.id.lv_trash);

        menuCreateNew=(TextView) view.findViewById(R.id.tv_createNew);
        menuInbox=(TextView) view.findViewById(R.id.tv_inbox);
        menuSent=(TextView) view.findViewById(R.id.tv_sentMails);
        menuTrash=(TextView) view.findViewById(R.id.tv_trash);


        // The logged-in user is stored as JSON under currentUserPref and rebuilt with Gson; only
        // its id is kept, and every request below is keyed on that id.
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        UserModel u = new Gson().fromJson(sp.getString("currentUserPref", ""), UserModel.class);
        myId=u.getId();

        // Friends load right away so the recipient spinner is filled before the compose panel is
        // used.
        new gettingFriendsAsync().execute(myId);

        // Each menu item makes one of the four panels visible and hides the other three; the
        // inbox, sent and trash items also refetch their list on every tap.
        menuCreateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inbox.setVisibility(View.GONE);
                sent.setVisibility(View.GONE);
                trash.setVisibility(View.GONE);
                createNew.setVisibility(View.VISIBLE);
            }
        });

        menuInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inbox.setVisibility(View.VISIBLE);
                createNew.setVisibility(View.GONE);
                sent.setVisibility(View.GONE);
                trash.setVisibility(View.GONE);
                new gettingMessagesAsync().execute(myId);
            }
        });
        menuSent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inbox.setVisibility(View.GONE);
                createNew.setVisibility(View.GONE);
                sent.setVisibility(View.VISIBLE);
                trash.setVisibility(View.GONE);
                new gettingSentMessagesAsync().execute(myId);
            }
        });
        menuTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inbox.setVisibility(View.GONE);
                createNew.setVisibility(View.GONE);
                sent.setVisibility(View.GONE);
                trash.setVisibility(View.VISIBLE);
                new gettingTrashMessagesAsync().execute(myId);
            }
        });



        // Maps the selected display name back to a friend record and takes the id of whichever
        // side is not the current user. Example: myId "7" and a record with user_id "7", friend_id
        // "12" gives receiverId "12"; a record with user_id "12", friend_id "7" also gives "12".
        // The loop does not stop at a match, so if two friends share a display name the last one
        // wins. If no record matches, receiverId keeps its earlier value.
        to.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                for (int j=0;j<fullFriendsList.size();j++)
                {
                    if(item.equals(fullFriendsList.get(j).getFirstName()+" "+fullFriendsList.get(j).getLastName()))
                    {
                        if(myId.equals(fullFriendsList.get(j).getUserId())) //check for sender
                        {
                            receiverId=fullFriendsList.get(j).getFriendId();
                        }
                        else if(myId.equals(fullFriendsList.get(j).getFriendId())) ///check for receiver
                        {
                            receiverId=fullFriendsList.get(j).getUserId();
                        }

                    }
                }
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks below run in the order recipient, subject, message, and only the
                // first failure is reported; text made only of spaces passes because it is not
                // trimmed.
                subjectText = subject.getText().toString();
                messageText= message.getText().toString();
                //validations here
                if(receiverId.equals(""))
                {
                    Toast.makeText(getActivity(), "Select a friend first to send message!", Toast.LENGTH_SHORT).show();
                }
                else if(subjectText.equals(""))
                {
                    Toast.makeText(getActivity(), "Enter subject first!", Toast.LENGTH_SHORT).show();
                }
                else if(messageText.equals(""))
                {
                    Toast.makeText(getActivity(), "Enter message first!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Arguments are positional: newMessageAsync.doInBackground reads them as index
                    // 0, 1 and 2 in this same order.
                    new newMessageAsync().execute(receiverId, subjectText, messageText);
                }

            }
        });

        return view;

    }


    /**
     * Inner rather than static because onPostExecute writes to the instance spinner field.
     */
    public class gettingFriendsAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        /**
         * resp is never reassigned, so the check in onPostExecute always passes and the dialog is
         * dismissed whenever the task ends.
         */
        private String resp = "resp";

        @Override
        protected String doInBackground(String... userInfo) {
            // postData fills the static fullFriendsList as a side effect; the value returned here
            // is only the constant resp.
            postData(userInfo[0]);
            return resp;
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context,
                    "Getting Friends", "Please Wait...!");
        }

        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if(context !=null)
                {
                    ArrayList<String> arrayNames=new ArrayList<>();
                    // Display names are first name, a space, then last name; the spinner listener
                    // matches on exactly this format, so both places must change together.
                    for(int i=0;i<fullFriendsList.size();i++)
                    {
                        String frdName= fullFriendsList.get(i).getFirstName()+ " "+fullFriendsList.get(i).getLastName();
                        arrayNames.add(frdName);
                    }
                   to.setItems(arrayNames);
                }
                else
                {
                    Toast.makeText(context, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Static nested class, so it can be started without a fragment instance; it reaches its data
     * and list view only through the static fields.
     */
    public static class gettingTrashMessagesAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected String doInBackground(String... userInfo) {
            // getTrash always starts from a new empty list, so a failed request leaves the trash
            // panel with no rows.
            getTrash(userInfo[0]);
            return resp;
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context,
                    "Fetching Messages", "Please Wait...!");
        }

        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if (context != null) {

                    // A new adapter is built on every load instead of updating the previous one.
                    Adapter_Trash adapter_trash = new Adapter_Trash(trashMessagesArrayList, context);
                    trashListView.setAdapter(adapter_trash);
                } else {
                    Toast.makeText(context, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    public static class gettingSentMessagesAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected String doInBackground(String... userInfo) {
            // Fills sentMessagesArrayList, which getSent also replaces before its request.
            getSent(userInfo[0]);
            return resp;
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context,
                    "Fetching Messages", "Please Wait...!");
        }

        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if (context != null) {

                    // The adapter receives the list that getSent has just rebuilt.
                    Adapter_sent adapter_sent= new Adapter_sent(sentMessagesArrayList, context);
                    sentListView.setAdapter(adapter_sent);
                } else {
                    Toast.makeText(context, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    public static class gettingMessagesAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected String doInBackground(String... userInfo) {
            // getInbox resets inboxFailed and messageArrayList before its request, so both reflect
            // this fetch only.
            getInbox(userInfo[0]);
            return resp;
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context,
                    "Fetching Messages", "Please Wait...!");
        }

        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if (context != null) {
                    // The failure toast is shown, but the adapter is still set over the empty or
                    // partly filled list.
                    if (inboxFailed) Toast.makeText(context, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                    Adapter_Inbox adapter_inbox = new Adapter_Inbox(messageArrayList, context);
                    inboxListView.setAdapter(adapter_inbox);
                } else {
                    Toast.makeText(context, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Non-static because newMessage reads the instance field myId and calls getActivity().
     */
    private class newMessageAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected String doInBackground(String... userInfo) {
            newMessage(userInfo[0],userInfo[1],userInfo[2]);
            return resp;
        }

        protected void onPreExecute() {
            // Cleared on the UI thread before the worker starts, so a failure from an earlier send
            // is not reported again.
            sendFailed = false;
            progressDialog = ProgressDialog.show(getActivity(),
                    "Sending Message", "Please Wait...!");
        }

        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                // A successful send shows no toast here; the server's msg text is shown from
                // inside newMessage.
                if (context == null || sendFailed)
                {
                    Toast.makeText(context, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }

                  }
    }
    /**
     * Posts the message as form fields and shows the server's msg text as a toast. Any exception
     * while sending or parsing sets sendFailed for newMessageAsync to report. It blocks on the
     * network, so it must run off the UI thread, as newMessageAsync.doInBackground does.
     */
    public void newMessage(String receiverId,String subject,String messageText) {

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);
        Log.e("send message to",receiverId);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("action","insert"));
            nameValuePairs.add(new BasicNameValuePair("formName","sendMessage"));
            // The sender is the instance field myId, not a parameter, so this needs the fragment's
            // onCreateView to have run.
            nameValuePairs.add(new BasicNameValuePair("from",myId));
            nameValuePairs.add(new BasicNameValuePair("to",receiverId));
            nameValuePairs.add(new BasicNameValuePair("subject",subject));
            nameValuePairs.add(new BasicNameValuePair("message",messageText));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
            // Only the first line of the body is read, so the server reply must be single-line
            // JSON.
            String line = bufferedReader.readLine();
            if(line == null || line.equals(""))
            {
                Log.e("sendMsg Response: ", "null");
            }
            else
            {
                Log.e("sendMsg Response: ", line);

            }
            JSONTokener tokener = new JSONTokener(line);
            try {

                final JSONObject finalResult = new JSONObject(tokener);
                // Toasts must be shown on the UI thread, so the text is handed to runOnUiThread.
                // If msg is missing, getString throws inside the Runnable, and that exception is
                // caught and logged there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override // the following code runs in UI thread
                    public void run() {
                        try {
                            Toast.makeText(getActivity(), "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception e)
                        {
                            Log.e("Exception 2 : ", e.toString());
                        }
                    }
                });
                if(finalResult.getString("status").equals("fail")) {
                }
                else if(finalResult.getString("status").equals("success")) {
                }

            } catch (Exception e) {
                Log.e("sendMsg Exception: ", e.toString());
                sendFailed = true;
            }

        } catch (ClientProtocolException e) {
            Log.e("sendMsg Exp: ", "ClientProtocolException: "+e.toString());
            sendFailed = true;
        } catch (IOException e) {
            Log.e("sendMsg Exp: ", "IOException: "+e.toString());
            sendFailed = true;
        } finally {
            // Runs on every path, success or failure, releasing this call's client connections;
            // each call builds its own client.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Fetches messages addressed to myId with formName myMessages. It runs on the
     * gettingMessagesAsync worker thread and leaves its results in messageArrayList and
     * inboxFailed for onPostExecute.
     */
    public static void getInbox(String myId)
    {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);
        // Replaced before the request, so a failed fetch never shows rows from an earlier one.
        messageArrayList=new ArrayList<>();
        inboxFailed = false;

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action","get"));
            nameValuePairs.add(new BasicNameValuePair("formName","myMessages"));
            nameValuePairs.add(new BasicNameValuePair("myId",myId));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
            String line = bufferedReader.readLine();
            if(line == null || line.equals(""))
            {
                Log.e("full Response: ", "null");
            }
            else
            {
                Log.e("full Response: ", line);

            }
            JSONTokener tokener = new JSONTokener(line);
            try {

                final JSONObject finalResult = new JSONObject(tokener);
                // Status error shows the server's msg through the activity's UI thread, which
                // needs context to be a MainActivity. Status success parses the response array.
                // Any other status leaves the list empty and does not set inboxFailed.
                if(finalResult.getString("status").equals("error")) {
                    ((MainActivity)context).runOnUiThread(new Runnable() {
                        @Override // the following code runs in UI thread
                        public void run() {
                            try {
                                Toast.makeText(context, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e)
                            {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });

                }
                else if(finalResult.getString("status").equals("success")) {

                    // Each element becomes a MessageModel of id, full name, subject, message and
                    // record_date_time; for example first_name "First" and last_name "Last" give
                    // the name "First Last". A missing key throws, jumps to the catch below, and
                    // keeps the rows already added.
                    JSONArray arr = finalResult.getJSONArray("response");
                    for (int i=0; i < arr.length(); i++)
                    {
                        JSONObject json = arr.getJSONObject(i);
                        MessageModel  model= new MessageModel(json.getString("id"),
                                json.getString("first_name")+" "+json.getString("last_name"),
                                json.getString("subject"),
                                json.getString("message"),
                                json.getString("record_date_time"));
                        messageArrayList.add(model);
                    }
                }

            } catch (Exception e) {
                Log.e("Exception: ", e.toString());
                // Parse failures land here as well as network failures, so the toast in
                // onPostExecute covers both.
                inboxFailed = true;
            }

        } catch (ClientProtocolException e) {
            Log.e("full Exp: ", "ClientProtocolException: "+e.toString());
            inboxFailed = true;
        } catch (IOException e) {
            Log.e("full Exp: ", "IOException: "+e.toString());
            inboxFailed = true;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }
    /**
     * Same request and parsing as getInbox, with formName mySentMessages filling
     * sentMessagesArrayList. Failures are only logged and no flag is set, so
     * gettingSentMessagesAsync shows whatever rows were parsed without any failure toast.
     */
    public static void getSent(String myId)
    {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);
        sentMessagesArrayList=new ArrayList<>();

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action","get"));
            nameValuePairs.add(new BasicNameValuePair("formName","mySentMessages"));
            nameValuePairs.add(new BasicNameValuePair("myId",myId));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
            String line = bufferedReader.readLine();
            if(line == null || line.equals(""))
            {
                Log.e("sent Response: ", "null");
            }
            else
            {
                Log.e("sent Response: ", line);

            }
            JSONTokener tokener = new JSONTokener(line);
            try {

                final JSONObject finalResult = new JSONObject(tokener);
                // An error status shows the server text; the list stays empty for the adapter.
                if(finalResult.getString("status").equals("error")) {
                    ((MainActivity)context).runOnUiThread(new Runnable() {
                        @Override // the following code runs in UI thread
                        public void run() {
                            try {
                                Toast.makeText(context, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e)
                            {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });

                }
                else if(finalResult.getString("status").equals("success")) {

                    JSONArray arr = finalResult.getJSONArray("response");
                    for (int i=0; i < arr.length(); i++)
                    {
                        JSONObject json = arr.getJSONObject(i);
                        MessageModel  model= new MessageModel(json.getString("id"),
                                json.getString("first_name")+" "+json.getString("last_name"),
                                json.getString("subject"),
                                json.getString("message"),
                                json.getString("record_date_time"));
                        sentMessagesArrayList.add(model);
                    }
                }

            } catch (Exception e) {
                // Only logged; rows parsed before the failing element remain in the list.
                Log.e("Exception: ", e.toString());
            }

        } catch (ClientProtocolException e) {
            Log.e("sent Exp: ", "ClientProtocolException: "+e.toString());

        } catch (IOException e) {
            Log.e("sent Exp: ", "IOException: "+e.toString());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Same request and parsing as getSent, with formName myTrashMessages filling
     * trashMessagesArrayList. Failures are logged only, and gettingTrashMessagesAsync binds the
     * list as it stands.
     */
    public static void getTrash(String myId)
    {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);
        trashMessagesArrayList=new ArrayList<>();

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action","get"));
            nameValuePairs.add(new BasicNameValuePair("formName","myTrashMessages"));
            nameValuePairs.add(new BasicNameValuePair("myId",myId));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
            String line = bufferedReader.readLine();
            if(line == null || line.equals(""))
            {
                Log.e("trash Response: ", "null");
            }
            else
            {
                Log.e("trash Response: ", line);

            }
            JSONTokener tokener = new JSONTokener(line);
            try {

                final JSONObject finalResult = new JSONObject(tokener);
                // An error status shows the server text through the activity cast of context; the
                // list stays empty for the adapter.
                if(finalResult.getString("status").equals("error")) {
                    ((MainActivity)context).runOnUiThread(new Runnable() {
                        @Override // the following code runs in UI thread
                        public void run() {
                            try {
                                Toast.makeText(context, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e)
                            {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });

                }
                else if(finalResult.getString("status").equals("success")) {

                    JSONArray arr = finalResult.getJSONArray("response");
                    for (int i=0; i < arr.length(); i++)
                    {
                        JSONObject json = arr.getJSONObject(i);
                        MessageModel  model= new MessageModel(json.getString("id"),
                                json.getString("first_name")+" "+json.getString("last_name"),
                                json.getString("subject"),
                                json.getString("message"),
                                json.getString("record_date_time"));
                        trashMessagesArrayList.add(model);
                    }
                }

            } catch (Exception e) {
                Log.e("Exception: ", e.toString());
            }

        } catch (ClientProtocolException e) {
            Log.e("trash Exp: ", "ClientProtocolException: "+e.toString());

        } catch (IOException e) {
            Log.e("trash Exp: ", "IOException: "+e.toString());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Loads the user's friends with formName getFriendsOfAUser and a userId field, reading the
     * array from data rather than response. It runs on the gettingFriendsAsync worker thread, and
     * its result is the static fullFriendsList.
     */
    public static void postData(String userId)
    {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);
        fullFriendsList=new ArrayList<>();

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action","get"));
            nameValuePairs.add(new BasicNameValuePair("formName","getFriendsOfAUser"));
            nameValuePairs.add(new BasicNameValuePair("userId",userId));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(httppost);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
            String line = bufferedReader.readLine();
            if(line == null || line.equals(""))
            {
                Log.e("full Response: ", "null");
            }
            else
            {
                Log.e("full Response: ", line);

            }
            // The list is replaced again just before parsing, so it starts empty whatever happened
            // before.
            fullFriendsList = new ArrayList<FriendModel>();
            JSONTokener tokener = new JSONTokener(line);
            try {

                final JSONObject finalResult = new JSONObject(tokener);
                // Error shows the server text; any status other than success leaves the friend
                // list empty, and the spinner then has no items.
                if(finalResult.getString("status").equals("error")) {
                    ((MainActivity)context).runOnUiThread(new Runnable() {
                        @Override // the following code runs in UI thread
                        public void run() {
                            try {
                                Toast.makeText(context, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e)
                            {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });

                }
                else if(finalResult.getString("status").equals("success")) {


                    // Each record carries profile fields plus id, user_id, friend_id and
                    // request_status; user_id and friend_id are the two ends the spinner listener
                    // compares with myId to pick the receiver.
                    JSONArray arr = finalResult.getJSONArray("data");
                    for (int i=0; i < arr.length(); i++)
                    {
                        JSONObject json = arr.getJSONObject(i);
                        FriendModel model= new FriendModel(json.getString("first_name"),
                                json.getString("last_name"),
                                json.getString("image"),
                                json.getString("age"),
                                json.getString("location"),
                                json.getString("gender"),
                                json.getString("about_me"),
                                json.getString("id"),
                                json.getString("user_id"),
                                json.getString("friend_id"),
                                json.getString("request_status"));
                        fullFriendsList.add(model);
                    }
                }

            } catch (Exception e) {
                // Only logged; the spinner then lists the friends added before the failing
                // element.
                Log.e("Exception: ", e.toString());
            }

        } catch (ClientProtocolException e) {
            Log.e("full Exp: ", "ClientProtocolException: "+e.toString());

        } catch (IOException e) {
            Log.e("full Exp: ", "IOException: "+e.toString());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

}
