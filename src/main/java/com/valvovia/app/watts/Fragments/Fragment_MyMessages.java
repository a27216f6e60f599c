/*
 * A message screen with four panels: compose, inbox, sent and trash. Tapping a menu label shows
 * one panel and hides the other three. Each network step runs in an AsyncTask. Its background
 * method posts a form to Settings.baseUrl, parses a one-line JSON reply into a static list, and
 * onPostExecute binds that list to a ListView or to the recipient spinner. State is shared through
 * static fields: context is set in onAttach, and the lists are written on the background thread
 * and read back on the UI thread. So onAttach must run before any task starts, and the friend list
 * must load before a spinner choice can set receiverId.
 */
package com.valvovia.app.watts.Fragments;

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
import com.valvovia.app.watts.Adapters.Adapter_Inbox;
import com.valvovia.app.watts.Adapters.Adapter_Trash;
import com.valvovia.app.watts.Adapters.Adapter_sent;
import com.valvovia.app.watts.Helper.Settings;
import com.valvovia.app.watts.MainActivity;
import com.valvovia.app.watts.Models.FriendModel;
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

/**
 * A Fragment that shows four panels in one layout and switches between them with text labels
 * instead of separate screens.
 */
public class Fragment_MyMessages extends Fragment {
    /**
     * Text labels that act as tabs; each one's click listener picks which RelativeLayout panel is
     * visible.
     */
    TextView menuCreateNew, menuInbox, menuSent, menuTrash;

    /**
     * Panel containers; after any menu tap exactly one of them is VISIBLE and the rest are GONE.
     */
    RelativeLayout createNew, inbox, sent, trash;
    // for create new
    MaterialSpinner to;
    EditText subject, message;
    Button send;
    /**
     * receiverId starts as "" so the send button's first check rejects a send until a spinner
     * choice matches a friend; myId is filled from stored preferences in onCreateView and sent
     * with every request.
     */
    String myId, receiverId = "", senderId, subjectText, messageText, ip = "";
    /**
     * Replaced by postData on each friend fetch and read on the UI thread by the spinner listener
     * to turn a chosen display name back into a user id.
     */
    public static ArrayList<FriendModel> fullFriendsList;
    // for inbox
    public static ArrayList<MessageModel> messageArrayList;
    /**
     * Static so that the static fetch methods and the static task classes can fill and bind them
     * without a fragment instance.
     */
    public static ListView inboxListView;
    // for sent mails
    public static ArrayList<MessageModel> sentMessagesArrayList;
    public static ListView sentListView;
    // for trash messages
    public static ArrayList<MessageModel> trashMessagesArrayList;
    public static ListView trashListView;

    /**
     * Static copy of the host activity; the static tasks use it for progress dialogs, toasts and
     * adapters, and the fetch methods cast it to MainActivity to post work to the UI thread.
     */
    static Context context;

    public Fragment_MyMessages() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onAttach runs before onCreateView, so context is set before the
        // friend task's onPreExecute opens its dialog.
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_messages, container, false);

        to = (MaterialSpinner)view.findViewById(R.id.sp_to);
        createNew = (RelativeLayout) view.findViewById(R.id.rl_createNew);
        inbox = (RelativeLayout) view.findViewById(R.id.rl_inbox);
        sent = (RelativeLayout) view.findViewById(R.id.rl_sent);
        trash = (RelativeLayout) view.findViewById(R.id.rl_trash);

        subject = (EditText)view.findViewById(R.id.et_subject);
        message = (EditText)view.findViewById(R.id.et_message);
        send = (Button)view.findViewById(R.id.bt_send);

        inboxListView = (ListView)view.findViewById(R.id.lv_inbox);
        sentListView = (ListView)view.findViewById(R.id.lv_sent);
        trashListView = (ListView)view.findViewById(R.id.lv_trash);

        menuCreateNew = (TextView)view.findViewById(R.id.tv_createNew);
        menuInbox = (TextView)view.findViewById(R.id.tv_inbox);
        menuSent = (TextView)view.findViewById(R.id.tv_sentMails);
        menuTrash = (TextView)view.findViewById(R.id.tv_trash);


        // The current user is read from default SharedPreferences, where it is stored as JSON
        // under "currentUserPref"; this fragment requires that key to hold a serialized UserModel,
        // because every request needs its id.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        Gson gson = new Gson();
        String response = pref.getString("currentUserPref", "");
        UserModel user = gson.fromJson(response, UserModel.class);
        myId = user.getId();



        // Friends are fetched as soon as the view is built, so the recipient spinner has names
        // before the user opens the compose panel.
        new gettingFriendsAsync().execute(myId);

        menuCreateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inbox.setVisibility(View.GONE);
                sent.setVisibility(View.GONE);
                trash.setVisibility(View.GONE);
                createNew.setVisibility(View.VISIBLE);
            }
        });

        // Inbox, sent and trash start a new fetch on every tap, so each visit reloads the list
        // from the server rather than showing a cached copy.
        menuInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inbox.setVisibility(View.VISIBLE);
                createNew.setVisibility(View.GONE);
                sent.setVisibility(View.GONE);
                trash.setVisibility(View.GONE);
                new gettingMessagesAsync().execute(myId);
            }
        });

        menuSent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inbox.setVisibility(View.GONE);
                createNew.setVisibility(View.GONE);
                sent.setVisibility(View.VISIBLE);
                trash.setVisibility(View.GONE);
                new gettingSentMessagesAsync().execute(myId);
            }
        });
        menuTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inbox.setVisibility(View.GONE);
                createNew.setVisibility(View.GONE);
                sent.setVisibility(View.GONE);
                trash.setVisibility(View.VISIBLE);
                new gettingTrashMessagesAsync().execute(myId);
            }
        });

        // The spinner only returns a display name, so the loop compares it with "first last" for
        // each friendship record. Each record holds both userId and friendId, and receiverId takes
        // whichever side is not myId. Example: with myId "7", a record with userId "7" and
        // friendId "12" gives "12"; a record with userId "12" and friendId "7" also gives "12".
        // The loop does not break, so if two friends share a full name the last match wins.
        to.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>(){
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, int i, long l, String s) {

                for(int j = 0; j < fullFriendsList.size(); j++){
                    if(s.equals(fullFriendsList.get(j).getFirstName()+" "+fullFriendsList.get(j).getLastName())){
                        if(myId.equals(fullFriendsList.get(j).getUserId())){
                            receiverId = fullFriendsList.get(j).getFriendId();
                        }
                        else if(myId.equals(fullFriendsList.get(j).getFriendId())){
                            receiverId = fullFriendsList.get(j).getUserId();
                        }
                    }
                }
            }
        });
        // Checks run in order (recipient, subject, message), and only the first empty one shows a
        // toast. Text is not trimmed, so a subject made only of spaces passes.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subjectText = subject.getText().toString();
                messageText = message.getText().toString();

                if(receiverId.equals("")){
                    Toast.makeText(getActivity(), "Select a friend first to send message!", Toast.LENGTH_SHORT).show();
                }
                else if(subjectText.equals("")){
                    Toast.makeText(getActivity(), "Enter subject first!", Toast.LENGTH_SHORT).show();
                }
                else if(messageText.equals("")){
                    Toast.makeText(getActivity(), "Enter message first!", Toast.LENGTH_SHORT).show();
                }
                else{
                    // The argument order must match newMessage(to, subject, message), which
                    // doInBackground reads as params[0..2].
                    new newMessageAsync().execute(receiverId, subjectText, messageText);
                }

            }
        });


        return view;
    }


    /**
     * Runs on the AsyncTask's background thread. It posts a form with action "insert", formName
     * "sendMessage" and the from, to, subject and message fields. It then reads one line of the
     * reply as a JSON object with "msg" and "status". Every exception is caught and logged, so the
     * task always reaches onPostExecute.
     */
    public void newMessage(String to, String subject, String message){
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Settings.baseUrl);
        Log.e("send message to", to);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "insert"));
            nameValuePairs.add(new BasicNameValuePair("formName", "sendMessage"));
            nameValuePairs.add(new BasicNameValuePair("from", myId));
            nameValuePairs.add(new BasicNameValuePair("to", to));
            nameValuePairs.add(new BasicNameValuePair("subject", subject));
            nameValuePairs.add(new BasicNameValuePair("message", message));


            // UrlEncodedFormEntity encodes the pairs as an application/x-www-form-urlencoded body;
            // the initial list capacity of 2 only sizes the list, which grows to hold all six
            // fields.
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = client.execute(post);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is read, so the server reply must fit the whole JSON
            // object on one line.
            String line = reader.readLine();
            if (line == null || line.equals("")) {
                Log.e("sendMsg Response: ", "null");
            } else {
                Log.e("sendMsg Response: ", line);
            }
            JSONTokener tokener = new JSONTokener(line);
            try {
                // An empty line or non-JSON text makes this constructor throw, which the
                // surrounding catch logs; no toast is shown in that case.
                final JSONObject finalResult = new JSONObject(tokener);
                // Toasts must be shown on the main thread, so the server's "msg" is posted through
                // runOnUiThread from this background method.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(getActivity(), finalResult.getString("msg") + "", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.e("Exception 2 : ", e.toString());
                        }
                    }
                });
                if(finalResult.getString("status").equals("fail")){
                }
                else if(finalResult.getString("status").equals("success")){
                }

            }catch (Exception e){
                Log.e("sendMsg Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("sendMsg Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("sendMsg Exp: ", "IOException: " + e.toString());
        } finally {
            // Runs whether the request worked or threw, releasing the connections of this per-call
            // client.
            client.getConnectionManager().shutdown();
        }
    }




    /**
     * A non-static inner class, because newMessage is an instance method that uses myId and
     * getActivity().
     */
    private class newMessageAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        /**
         * resp is never reassigned, so the check in onPostExecute always passes and the dialog is
         * always dismissed.
         */
        private String resp = "resp";
        @Override
        protected String doInBackground(String... params) {
            newMessage(params[0], params[1], params[2]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                // Dismisses the dialog opened in onPreExecute; the compose fields and receiverId
                // keep their values after a send.
                progressDialog.dismiss();
                if(context!=null) {

                }
                else{
                    Toast.makeText(context,"Some problem occurred!",Toast.LENGTH_SHORT).show();
                }
            }
        }
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is showing
            // during the whole request.
            progressDialog = ProgressDialog.show(getActivity(), "Sending Message", "Please Wait...!");
        }
    }




    // for inbox
    public static void getInbox(String myId){
        // Same request and parse pattern as newMessage, but static, and it fills messageArrayList
        // with formName "myMessages". The list is replaced before the request, so a failed fetch
        // leaves an empty list rather than the previous inbox.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Settings.baseUrl);
        messageArrayList  = new ArrayList<>();
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "myMessages"));
            nameValuePairs.add(new BasicNameValuePair("myId", myId));



            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = client.execute(post);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String line = reader.readLine();
            if (line == null || line.equals("")) {
                Log.e("full Response: ", "null");
            } else {
                Log.e("full Response: ", line);
            }
            JSONTokener tokener = new JSONTokener(line);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                // A status of "error" shows the server's message. context must be a MainActivity
                // for this cast, and any status other than "error" or "success" leaves the list
                // empty without a toast.
                if(finalResult.getString("status").equals("error")){
                    ((MainActivity)context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, finalResult.getString("msg") + "", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });


                }
                else if(finalResult.getString("status").equals("success")){
                    // The messages are under "response". Each one becomes a MessageModel whose
                    // name field joins first and last name; for example first_name "Ana" and
                    // last_name "Lee" give "Ana Lee". A missing key makes getString throw, which
                    // ends the loop and leaves only the entries added before it.
                    JSONArray response1 = finalResult.getJSONArray("response");

                    for (int i = 0; i < response1.length(); i++) {
                        JSONObject jo = response1.getJSONObject(i);
                        MessageModel model = new MessageModel(jo.getString("id"), jo.getString("first_name") + " " + jo.getString("last_name"), jo.getString("subject"), jo.getString("message"), jo.getString("record_date_time"));
                        messageArrayList.add(model);
                    }
                }

            }catch (Exception e){
                Log.e("Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("full Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("full Exp: ", "IOException: " + e.toString());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Static nested task that depends on the static context and inboxListView, so it works only
     * after onAttach and onCreateView have set them.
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
                if(context!=null) {
                    // A new adapter is built on every fetch, so the list view always shows the
                    // list that getInbox just replaced.
                    Adapter_Inbox adapter = new Adapter_Inbox(messageArrayList, context);
                    inboxListView.setAdapter(adapter);
                }
                else{
                    Toast.makeText(context,"Some problem occurred!",Toast.LENGTH_SHORT).show();
                }
            }
        }
        @Override
        protected void onPreExecute() {
            // Uses the static context rather than getActivity() because a static nested class has
            // no fragment instance.
            progressDialog = ProgressDialog.show(context, "Fetching Messages", "Please Wait...!");
        }
    }


    // for sent mails
    public static void getSent(String myId){
        // Same as getInbox but with formName "mySentMessages", filling sentMessagesArrayList from
        // the same JSON keys.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Settings.baseUrl);
        sentMessagesArrayList  = new ArrayList<>();
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "mySentMessages"));
            nameValuePairs.add(new BasicNameValuePair("myId", myId));



            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = client.execute(post);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String line = reader.readLine();
            if (line == null || line.equals("")) {
                Log.e("sent Response: ", "null");
            } else {
                Log.e("sent Response: ", line);
            }
            JSONTokener tokener = new JSONTokener(line);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                if(finalResult.getString("status").equals("error")){
                    ((MainActivity)context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, finalResult.getString("msg") + "", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });


                }
                else if(finalResult.getString("status").equals("success")){
                    // Entries use the same first_name and last_name keys as the inbox, so the name
                    // shown comes from whatever person the server puts in each sent record.
                    JSONArray response1 = finalResult.getJSONArray("response");

                    for (int i = 0; i < response1.length(); i++) {
                        JSONObject jo = response1.getJSONObject(i);
                        MessageModel model = new MessageModel(jo.getString("id"), jo.getString("first_name") + " " + jo.getString("last_name"), jo.getString("subject"), jo.getString("message"), jo.getString("record_date_time"));
                        sentMessagesArrayList.add(model);
                    }
                }

            }catch (Exception e){
                Log.e("Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("sent Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("sent Exp: ", "IOException: " + e.toString());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Sent-panel counterpart of gettingMessagesAsync: the dialog is opened before the request and
     * the adapter is bound to sentListView after it.
     */
    public static class gettingSentMessagesAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";
        @Override
        protected String doInBackground(String... params) {
            getSent(params[0]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if(context!=null) {
                    // Binding here on the UI thread is what makes the list filled on the
                    // background thread visible.
                    Adapter_sent adapter = new Adapter_sent(sentMessagesArrayList, context);
                    sentListView.setAdapter(adapter);
                }
                else{
                    Toast.makeText(context,"Some problem occurred!",Toast.LENGTH_SHORT).show();
                }
            }
        }
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "Fetching Messages", "Please Wait...!");
        }
    }


    // for trash messages
    public static void getTrash(String myId){
        // Same as getInbox but with formName "myTrashMessages", filling trashMessagesArrayList.
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Settings.baseUrl);
        trashMessagesArrayList  = new ArrayList<>();
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "myTrashMessages"));
            nameValuePairs.add(new BasicNameValuePair("myId", myId));



            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = client.execute(post);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String line = reader.readLine();
            if (line == null || line.equals("")) {
                Log.e("trash Response: ", "null");
            } else {
                Log.e("trash Response: ", line);
            }
            JSONTokener tokener = new JSONTokener(line);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                if(finalResult.getString("status").equals("error")){
                    ((MainActivity)context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, finalResult.getString("msg") + "", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });


                }
                else if(finalResult.getString("status").equals("success")){
                    JSONArray response1 = finalResult.getJSONArray("response");

                    for (int i = 0; i < response1.length(); i++) {
                        JSONObject jo = response1.getJSONObject(i);
                        MessageModel model = new MessageModel(jo.getString("id"), jo.getString("first_name") + " " + jo.getString("last_name"), jo.getString("subject"), jo.getString("message"), jo.getString("record_date_time"));
                        trashMessagesArrayList.add(model);
                    }
                }

            }catch (Exception e){
                Log.e("Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("trash Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("trash Exp: ", "IOException: " + e.toString());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Trash-panel counterpart of gettingMessagesAsync, binding Adapter_Trash to trashListView.
     */
    public static class gettingTrashMessagesAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";
        @Override
        protected String doInBackground(String... params) {
            getTrash(params[0]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if(context!=null) {
                    // The adapter is given the list object that getTrash created on this fetch.
                    Adapter_Trash adapter = new Adapter_Trash(trashMessagesArrayList, context);
                    trashListView.setAdapter(adapter);
                }
                else{
                    Toast.makeText(context,"Some problem occurred!",Toast.LENGTH_SHORT).show();
                }
            }
        }
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "Fetching Messages", "Please Wait...!");
        }
    }


    /**
     * Fetches the user's friendship records with formName "getFriendsOfAUser". The reply keeps its
     * array under "data" rather than "response", and each entry becomes a FriendModel holding both
     * sides of the friendship (user_id and friend_id) plus the friend's profile fields.
     */
    public static void postData(String userId) {
        // Create a new HttpClient and Post Header
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(Settings.baseUrl);
        fullFriendsList = new ArrayList<>();
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "getFriendsOfAUser"));
            nameValuePairs.add(new BasicNameValuePair("userId", userId));

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = client.execute(post);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String line = reader.readLine();
            if (line == null || line.equals("")) {
                Log.e("full Response: ", "null");
            } else {
                Log.e("full Response: ", line);
            }
            // The list is created again after the reply is read, so it is empty before parsing
            // starts whether or not the request path reached this point cleanly.
            fullFriendsList = new ArrayList<>();
            JSONTokener tokener = new JSONTokener(line);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                if(finalResult.getString("status").equals("error")){
                    ((MainActivity)context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, finalResult.getString("msg") + "", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });


                }
                else if(finalResult.getString("status").equals("success")){
                    JSONArray data = finalResult.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jo = data.getJSONObject(i);
                        // The FriendModel argument order (names, image, age, location, gender,
                        // about_me, then id, user_id, friend_id, request_status) must match the
                        // model's constructor; the spinner listener relies on getUserId and
                        // getFriendId coming from user_id and friend_id.
                        FriendModel model = new FriendModel(jo.getString("first_name"), jo.getString("last_name"), jo.getString("image"), jo.getString("age"), jo.getString("location"), jo.getString("gender"), jo.getString("about_me"), jo.getString("id"), jo.getString("user_id"), jo.getString("friend_id"), jo.getString("request_status"));
                        fullFriendsList.add(model);
                    }
                }

            }catch (Exception e){
                Log.e("Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("full Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("full Exp: ", "IOException: " + e.toString());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * A non-static inner class, unlike the fetch tasks, because onPostExecute writes to the
     * instance field to.
     */
    public class gettingFriendsAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";
        @Override
        protected String doInBackground(String... params) {
            postData(params[0]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if(context!=null) {
                    ArrayList<String> names = new ArrayList<>();
                    // Names are built as "first last" with one space, the same format the spinner
                    // listener compares against; changing one without the other breaks recipient
                    // matching.
                    for(int i = 0; i < fullFriendsList.size(); i++){
                        names.add(fullFriendsList.get(i).getFirstName()+" "+fullFriendsList.get(i).getLastName());
                    }
                    // Replaces the spinner's items in fullFriendsList order, so an empty friend
                    // list leaves nothing to select and receiverId stays "".
                    to.setItems(names);
                }
                else{
                    Toast.makeText(context,"Some problem occurred!",Toast.LENGTH_SHORT).show();
                }
            }
        }
        @Override
        protected void onPreExecute() {
            // Opens before the background fetch starts and is dismissed in onPostExecute.
            progressDialog = ProgressDialog.show(context, "Getting Friends", "Please Wait...!");
        }
    }
}
