/*
 * Lets the signed-in user write a message to one of their friends and browse their inbox, sent and
 * trash messages, all exchanged with one server URL through form-encoded POST requests.
 * onCreateView reads the current user id from default shared preferences, starts a background
 * fetch of the friend list that fills the recipient spinner, and wires four menu labels that show
 * one of four panels; the three list panels each start their own fetch. Each fetch runs a static
 * network method on a background thread that replaces a static list, then the task's onPostExecute
 * binds that list to a static ListView through an adapter. The static context, lists and list
 * views link the fragment instance to the static tasks, so onAttach and onCreateView must both run
 * before any task starts.
 */
package com.example.app.wattsapp.Fragments;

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

import com.example.app.wattsapp.Adapters.Adapter_Inbox;
import com.example.app.wattsapp.Adapters.Adapter_Trash;
import com.example.app.wattsapp.Adapters.Adapter_sent;
import com.example.app.wattsapp.Helper.Settings;
import com.valvovia.app.watts.MainActivity;
import com.example.app.wattsapp.Models.FriendModel;
import com.example.app.wattsapp.Models.MessageModel;
import com.valvovia.app.watts.Models.UserModel;
import com.example.app.wattsapp.R;
import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;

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
    /**
     * Set in onAttach and read by the static tasks and static network methods to show dialogs and
     * toasts and to reach the UI thread; getInbox, getSent, getTrash and postData cast it to
     * MainActivity, so the hosting activity must be one.
     */
    static Context context;
    RelativeLayout createNew, inbox, sent, trash;
    TextView menuCreateNew, menuInbox, menuSent, menuTrash;
    EditText subject, message;
    MaterialSpinner to;
    /**
     * Replaced by postData on a background thread; read by gettingFriendsAsync to build the
     * spinner names and by the spinner listener to map a chosen name back to a user id.
     */
    public static ArrayList<FriendModel> fullFriendsList;
    /**
     * Stays empty until a spinner item matching a friend record is chosen; the send handler treats
     * empty as "no recipient".
     */
    String receiverId = "";
    String senderId;
    String myId, subjectText, messageText;
    String ip = "";
    /**
     * Static so the static task classes can set adapters without a fragment reference; each call
     * to onCreateView points these at the newly inflated views.
     */
    static public ListView inboxListView;
    static public ListView sentListView;
    static public ListView trashListView;
    /**
     * Each list gets a new instance at the start of its fetch method, so an adapter receives only
     * rows from the latest fetch, and a failed fetch leaves an empty list.
     */
    static public ArrayList<MessageModel> messageArrayList;
    static public ArrayList<MessageModel> sentMessagesArrayList;
    static public ArrayList<MessageModel> trashMessagesArrayList;
    Button send;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here, before onCreateView runs, because gettingFriendsAsync's onPreExecute shows
        // its progress dialog on this static context.
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_messages, container, false);
        to = (MaterialSpinner) v.findViewById(R.id.sp_to);
        createNew = (RelativeLayout) v.findViewById(R.id.rl_createNew);
        inbox = (RelativeLayout) v.findViewById(R.id.rl_inbox);
        sent = (RelativeLayout) v.findViewById(R.id.rl_sent);
        trash = (RelativeLayout) v.findViewById(R.id.rl_trash);
        subject = (EditText) v.findViewById(R.id.et_subject);
        message = (EditText) v.findViewById(R.id.et_message);
        send = (Button) v.findViewById(R.id.bt_send);
        inboxListView = (ListView) v.findViewById(R.id.lv_inbox);
        sentListView = (ListView) v.findViewById(R.id.lv_sent);
        trashListView = (ListView) v.findViewById(R.id.lv_trash);
        menuCreateNew = (TextView) v.findViewById(R.id.tv_createNew);
        menuInbox = (TextView) v.findViewById(R.id.tv_inbox);
        menuSent = (TextView) v.findViewById(R.id.tv_sentMails);
        menuTrash = (TextView) v.findViewById(R.id.tv_trash);

        //SharedPreferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The current user is kept as a Gson-serialized UserModel under "currentUserPref" and must
        // be present; its id is the sender id for every request made from this screen.
        String userModelString = prefs.getString("currentUserPref", "");
        UserModel currentUser = new Gson().fromJson(userModelString, UserModel.class);
        myId = currentUser.getId();
        // The friend list is fetched at once so the spinner is filled by the time the user opens
        // the create panel; the three message lists are fetched only when their menu item is
        // clicked.
        new gettingFriendsAsync().execute(myId);

        // Each of the four menu listeners makes exactly one panel visible and hides the other
        // three; this one starts no fetch and relies on the friends loaded at creation.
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
                // A new task is started on every click, so the inbox shows the server's state as
                // of the latest click rather than a cached copy.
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
        to.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The spinner holds only "first last" strings, so the chosen item is matched
                // against every friend built the same way; if two friends share a full name the
                // last match wins. A friend record holds both sides of the pair, so the receiver
                // is whichever side is not myId: with myId "5", user_id "5" and friend_id "9",
                // receiverId becomes "9". If neither side equals myId, receiverId keeps its
                // previous value.
                for (int i = 0; i < fullFriendsList.size(); i++) {
                    if (item.equals(fullFriendsList.get(i).getFirstName() + " " + fullFriendsList.get(i).getLastName())) {
                        if (myId.equals(fullFriendsList.get(i).getUserId())) {
                            receiverId = fullFriendsList.get(i).getFriendId();
                        } else if (myId.equals(fullFriendsList.get(i).getFriendId())) {
                            receiverId = fullFriendsList.get(i).getUserId();
                        }
                    }
                }
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order recipient, subject, message; the first empty one shows a
                // toast and nothing is sent. Only exactly empty text is refused, so whitespace
                // passes.
                subjectText = subject.getText().toString();
                messageText = message.getText().toString();
                if (receiverId.equals("")) {
                    Toast.makeText(getActivity(), "Select a friend first to send message!", Toast.LENGTH_SHORT).show();
                } else if (subjectText.equals("")) {
                    Toast.makeText(getActivity(), "Enter subject first!", Toast.LENGTH_SHORT).show();
                } else if (messageText.equals("")) {
                    Toast.makeText(getActivity(), "Enter message first!", Toast.LENGTH_SHORT).show();
                } else {
                    // Arguments go in the order newMessage expects: receiver id, subject, body.
                    new newMessageAsync().execute(receiverId, subjectText, messageText);
                }
            }
        });
        return v;
    }

    /**
     * Inner (non-static) so onPostExecute can fill the fragment's spinner field `to`.
     */
    public class gettingFriendsAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected String doInBackground(String... params) {
            // postData replaces the static fullFriendsList; the returned string is the task's own
            // marker, not anything from the server.
            postData(params[0]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // resp is never reassigned after its initializer, so this branch runs every time the
            // task finishes and the dialog is dismissed.
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if (context != null) {
                    // Names are built in the same order and the same "first last" format that the
                    // spinner listener matches against.
                    ArrayList<String> names = new ArrayList<>();
                    for (int i = 0; i < fullFriendsList.size(); i++) {
                        names.add(fullFriendsList.get(i).getFirstName() + " " + fullFriendsList.get(i).getLastName());
                    }
                    to.setItems(names);
                } else {
                    Toast.makeText(context, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog uses the static context from onAttach and stays up until onPostExecute
            // dismisses it.
            progressDialog = ProgressDialog.show(context, "Getting Friends",
                    "Please Wait...!");
        }
    }

    /**
     * Shows a progress dialog while newMessage posts the message; the server's reply text is shown
     * by newMessage itself through runOnUiThread, not here.
     */
    private class newMessageAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected String doInBackground(String... params) {
            // params[0..2] are the receiver id, subject and body in the order passed by the send
            // button's listener.
            newMessage(params[0], params[1], params[2]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if (context == null) {
                    Toast.makeText(context, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Unlike the other tasks, this dialog is shown on getActivity() rather than the static
            // context.
            progressDialog = ProgressDialog.show(getActivity(), "Sending Message",
                    "Please Wait...!");
        }
    }

    /**
     * Runs on the background thread and posts action=insert, formName=sendMessage, from=myId, to,
     * subject and message as a URL-encoded form to Settings.baseUrl. Only the first line of the
     * reply is parsed as a JSON object, and its "msg" field is shown as a toast whatever the
     * status. The parameters shadow the fields `to`, `subject` and `message`, so inside this
     * method those names are the strings, not the views.
     */
    public void newMessage(String to, String subject, String message) {
        HttpClient httpClient = new DefaultHttpClient();
        String url = Settings.baseUrl;
        HttpPost httpPost = new HttpPost(url);
        // Log.e is used for ordinary tracing throughout this class, not only for errors.
        Log.e("send message to", to);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "insert"));
            nameValuePairs.add(new BasicNameValuePair("formName", "sendMessage"));
            nameValuePairs.add(new BasicNameValuePair("from", myId));
            nameValuePairs.add(new BasicNameValuePair("to", to));
            nameValuePairs.add(new BasicNameValuePair("subject", subject));
            nameValuePairs.add(new BasicNameValuePair("message", message));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse resp = httpClient.execute(httpPost);
            BufferedReader rd = new BufferedReader(new InputStreamReader(resp.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is read, so the server's JSON object must fit on one
            // line.
            String response = rd.readLine();
            if (response == null || response.equals("")) {
                Log.e("sendMsg Response: ", "null");
            } else {
                Log.e("sendMsg Response: ", response);
            }
            JSONTokener tokener = new JSONTokener(response);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                // doInBackground is not on the UI thread, so the toast is posted to the activity's
                // UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // getString throws JSONException when "msg" is absent; that is caught
                            // and logged inside the runnable, so no toast appears.
                            Toast.makeText(getActivity(), "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.e("Exception 2 : ", e.toString());
                        }
                    }
                });
                if (finalResult.getString("status").equals("fail")) {

                } else if (finalResult.getString("status").equals("success")) {

                }

            } catch (Exception e) {
                // Malformed JSON or a missing "status" key ends up here and is only logged; the
                // user sees no message.
                Log.e("sendMsg Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("sendMsg Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("sendMsg Exp: ", "IOException: " + e.toString());
        } finally {
            // Every call creates its own client, and shutting its connection manager in finally
            // releases it whether the request returned or threw.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Static background fetch of the inbox: posts action=get, formName=myMessages and myId. On
     * status "error" it toasts the server's "msg"; on "success" it turns each element of the
     * "response" array into a MessageModel; any other status leaves the list empty.
     */
    public static void getInbox(String myID) {
        HttpClient httpClient = new DefaultHttpClient();
        String url = Settings.baseUrl;
        HttpPost httpPost = new HttpPost(url);
        // Replaced before the request, so a network or parse failure leaves the adapter an empty
        // list instead of old rows.
        messageArrayList = new ArrayList<MessageModel>();
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "myMessages"));
            nameValuePairs.add(new BasicNameValuePair("myId", myID));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse resp = httpClient.execute(httpPost);
            BufferedReader rd = new BufferedReader(new InputStreamReader(resp.getEntity().getContent(), "UTF-8"));
            String response = rd.readLine();
            if (response == null || response.equals("")) {
                Log.e("full Response: ", "null");
            } else {
                Log.e("full Response: ", response);
            }
            JSONTokener tokener = new JSONTokener(response);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                if (finalResult.getString("status").equals("error")) {
                    ((MainActivity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });

                } else if (finalResult.getString("status").equals("success")) {
                    JSONArray responseArray = finalResult.getJSONArray("response");
                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject jsonObject = responseArray.getJSONObject(i);
                        // The two name fields are joined with one space, so "Ann" and "Lee" become
                        // "Ann Lee". If any key is missing in an element, getString throws, the
                        // loop stops, and only the rows added so far stay in the list.
                        MessageModel mm = new MessageModel(jsonObject.getString("id"), jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"), jsonObject.getString("subject"), jsonObject.getString("message"), jsonObject.getString("record_date_time"));
                        messageArrayList.add(mm);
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
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Same steps as getInbox, with formName mySentMessages and the results going to
     * sentMessagesArrayList.
     */
    public static void getSent(String myID) {
        HttpClient httpClient = new DefaultHttpClient();
        String url = Settings.baseUrl;
        HttpPost httpPost = new HttpPost(url);
        // Replaced before the request, so a failed fetch binds an empty list.
        sentMessagesArrayList = new ArrayList<MessageModel>();
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "mySentMessages"));
            nameValuePairs.add(new BasicNameValuePair("myId", myID));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse resp = httpClient.execute(httpPost);
            BufferedReader rd = new BufferedReader(new InputStreamReader(resp.getEntity().getContent(), "UTF-8"));
            String response = rd.readLine();
            if (response == null || response.equals("")) {
                Log.e("sent Response: ", "null");
            } else {
                Log.e("sent Response: ", response);
            }
            JSONTokener tokener = new JSONTokener(response);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                if (finalResult.getString("status").equals("error")) {
                    ((MainActivity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });
                } else if (finalResult.getString("status").equals("success")) {
                    JSONArray responseArray = finalResult.getJSONArray("response");
                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject jsonObject = responseArray.getJSONObject(i);
                        // Rows use the same five keys as the inbox, so the sent list can use the
                        // same MessageModel constructor.
                        MessageModel mm = new MessageModel(jsonObject.getString("id"), jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"), jsonObject.getString("subject"), jsonObject.getString("message"), jsonObject.getString("record_date_time"));
                        sentMessagesArrayList.add(mm);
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

    /**
     * Same steps as getInbox, with formName myTrashMessages and the results going to
     * trashMessagesArrayList.
     */
    public static void getTrash(String myID) {
        HttpClient httpClient = new DefaultHttpClient();
        String url = Settings.baseUrl;
        HttpPost httpPost = new HttpPost(url);
        trashMessagesArrayList = new ArrayList<MessageModel>();
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "myTrashMessages"));
            nameValuePairs.add(new BasicNameValuePair("myId", myID));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse resp = httpClient.execute(httpPost);
            BufferedReader rd = new BufferedReader(new InputStreamReader(resp.getEntity().getContent(), "UTF-8"));
            String response = rd.readLine();
            if (response == null || response.equals("")) {
                Log.e("trash Response: ", "null");
            } else {
                Log.e("trash Response: ", response);
            }
            JSONTokener tokener = new JSONTokener(response);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                if (finalResult.getString("status").equals("error")) {
                    ((MainActivity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });

                } else if (finalResult.getString("status").equals("success")) {
                    JSONArray responseArray = finalResult.getJSONArray("response");
                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject jsonObject = responseArray.getJSONObject(i);
                        MessageModel mm = new MessageModel(jsonObject.getString("id"), jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"), jsonObject.getString("subject"), jsonObject.getString("message"), jsonObject.getString("record_date_time"));
                        trashMessagesArrayList.add(mm);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception: ", e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("trash Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("trash Exp: ", "IOException: " + e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Fetches the user's friends: posts formName getFriendsOfAUser with the id under the key
     * userId rather than myId. On "success" the rows are read from the "data" array, not
     * "response" as in the message fetches, and each becomes a FriendModel.
     */
    public static void postData(String myID) {
        HttpClient httpClient = new DefaultHttpClient();
        String url = Settings.baseUrl;
        HttpPost httpPost = new HttpPost(url);
        fullFriendsList = new ArrayList<FriendModel>();
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "get"));
            nameValuePairs.add(new BasicNameValuePair("formName", "getFriendsOfAUser"));
            nameValuePairs.add(new BasicNameValuePair("userId", myID));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse resp = httpClient.execute(httpPost);
            BufferedReader rd = new BufferedReader(new InputStreamReader(resp.getEntity().getContent(), "UTF-8"));
            String response = rd.readLine();
            if (response == null || response.equals("")) {
                Log.e("full Response: ", "null");
            } else {
                Log.e("full Response: ", response);
            }
            // The list is assigned a new empty instance again here, after the reply has been read
            // and before it is parsed.
            fullFriendsList = new ArrayList<FriendModel>();
            JSONTokener tokener = new JSONTokener(response);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                if (finalResult.getString("status").equals("error")) {
                    ((MainActivity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            }
                        }
                    });

                } else if (finalResult.getString("status").equals("success")) {
                    JSONArray responseArray = finalResult.getJSONArray("data");
                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject jsonObject = responseArray.getJSONObject(i);
                        // Eleven string fields go to the constructor in this order: first_name,
                        // last_name, image, age, location, gender, about_me, id, user_id,
                        // friend_id, request_status. user_id and friend_id are the two sides the
                        // spinner listener compares with myId.
                        FriendModel fm = new FriendModel(jsonObject.getString("first_name"), jsonObject.getString("last_name"), jsonObject.getString("image"), jsonObject.getString("age"), jsonObject.getString("location"), jsonObject.getString("gender"), jsonObject.getString("about_me"), jsonObject.getString("id"), jsonObject.getString("user_id"), jsonObject.getString("friend_id"), jsonObject.getString("request_status"));
                        fullFriendsList.add(fm);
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
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Static nested task, so it reaches fragment state only through the static fields; it can run
     * only after onAttach has set context and onCreateView has set inboxListView.
     */
    public static class gettingMessagesAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected String doInBackground(String... params) {
            // The static list is refilled as a side effect; the return value only marks that the
            // call finished.
            Fragment_MyMessages.getInbox(params[0]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                // The dialog is dismissed before binding, whether the fetch succeeded or not.
                progressDialog.dismiss();
                if (context != null) {
                    // A new adapter is built on the UI thread after the background call returns,
                    // so it wraps the fully filled list from this fetch.
                    Adapter_Inbox adapter = new Adapter_Inbox(messageArrayList, context);
                    Fragment_MyMessages.inboxListView.setAdapter(adapter);
                } else {
                    Toast.makeText(context, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, "Fetching Messages",
                    "Please Wait...!");
        }
    }

    /**
     * Works like gettingMessagesAsync but fills the sent list view from sentMessagesArrayList via
     * getSent.
     */
    public static class gettingSentMessagesAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected String doInBackground(String... params) {
            // getSent replaces sentMessagesArrayList before onPostExecute reads it.
            Fragment_MyMessages.getSent(params[0]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if (context != null) {
                    // A new adapter is created on each fetch, replacing any earlier one on the
                    // sent list view.
                    Adapter_sent adapter = new Adapter_sent(sentMessagesArrayList, context);
                    Fragment_MyMessages.sentListView.setAdapter(adapter);
                } else {
                    Toast.makeText(context, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog uses the static context, so it needs onAttach to have run.
            progressDialog = ProgressDialog.show(context, "Fetching Messages",
                    "Please Wait...!");
        }
    }

    /**
     * Works like gettingMessagesAsync but fills the trash list view from trashMessagesArrayList
     * via getTrash.
     */
    public static class gettingTrashMessagesAsync extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        private String resp = "resp";

        @Override
        protected String doInBackground(String... params) {
            // getTrash replaces trashMessagesArrayList before onPostExecute reads it.
            Fragment_MyMessages.getTrash(params[0]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (resp.equals("resp")) {
                progressDialog.dismiss();
                if (context != null) {
                    // Fragment_MyMessages.context is the same static field that the check above
                    // reads as context.
                    Adapter_Trash adapter = new Adapter_Trash(trashMessagesArrayList, Fragment_MyMessages.context);
                    Fragment_MyMessages.trashListView.setAdapter(adapter);
                } else {
                    Toast.makeText(context, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Shares the same "Fetching Messages" title as the inbox and sent tasks.
            progressDialog = ProgressDialog.show(context, "Fetching Messages",
                    "Please Wait...!");
        }
    }
}
