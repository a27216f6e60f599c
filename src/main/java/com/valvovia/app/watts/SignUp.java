/*
 * Collects eight profile fields and checks, in order, that none is empty, that the email passes
 * LoginActivity's check and that there is a connection. Only then does it post the fields on an
 * AsyncTask as a URL-encoded form to Settings.baseUrl. The JSON reply sets the shared success flag
 * on the background thread, and its msg is toasted on the UI thread. onPostExecute dismisses the
 * progress dialog and finishes the activity only when success was set.
 */
package com.valvovia.app.watts;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvovia.app.watts.Helper.Settings;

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
import org.json.JSONObject;
import org.json.JSONTokener;

public class SignUp extends AppCompatActivity {
    EditText firstName, lastName, email, password, location, age, gender, aboutMe;
    Button signUp;
    /**
     * Written by postData from the reply's status; it stays as it was if the request or the
     * parsing fails, so the screen stays open.
     */
    boolean success = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        firstName = (EditText)findViewById(R.id.et_firstName);
        lastName = (EditText)findViewById(R.id.et_lastName);
        email = (EditText)findViewById(R.id.et_email);
        password = (EditText)findViewById(R.id.et_password);
        location = (EditText)findViewById(R.id.et_location);
        age = (EditText)findViewById(R.id.et_age);
        gender = (EditText)findViewById(R.id.et_gender);
        aboutMe = (EditText)findViewById(R.id.et_aboutMe);
        signUp = (Button)findViewById(R.id.bt_signUp);

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three arrays are parallel: index i names the same input in each, and this
                // order must match the keys array in postData.
                EditText[] fields = {firstName, lastName, email, password, location, age, gender, aboutMe};
                String[] names = {"first name", "last name", "email", "password", "location", "age", "gender", "about me"};
                String[] values = new String[fields.length];
                for(int i = 0; i < fields.length; i++){
                    values[i] = fields[i].getText().toString();
                    // The first empty field wins; e.g. an empty location gives "Enter location
                    // first!" and nothing is sent. Only the empty string counts, so spaces pass.
                    if(values[i].equals("")){
                        Toast.makeText(SignUp.this, "Enter " + names[i] + " first!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // values[2] is the email, by the order of fields above.
                if(!LoginActivity.isEmailValid(values[2]))
                    Toast.makeText(SignUp.this, "Email format is invalid!", Toast.LENGTH_SHORT).show();
                else if(!LoginActivity.checkConnection(SignUp.this))
                    Toast.makeText(SignUp.this, "Check internet connection and try again!", Toast.LENGTH_SHORT).show();
                else
                    new SignUpAsync().execute(values);
            }
        });
    }

    private class SignUpAsync extends AsyncTask<String, String, String> {
        private String resp = "resp";
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... args) {
            // postData blocks on the network here, off the UI thread; it posts its toast back
            // through runOnUiThread.
            postData(args);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if(resp.equals("resp")){
                progressDialog.dismiss();
                // success was written during doInBackground, which completes before onPostExecute
                // runs on the UI thread.
                if(success){
                    finish();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown before the background work starts and closed in onPostExecute.
            progressDialog = ProgressDialog.show(SignUp.this, "Sign Up", "Please Wait...!");
        }
    }

    // values: first name, last name, email, password, location, age, gender, about me
    public void postData(String[] values){
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);
        // The server's form keys, in the same order as the values built in onClick.
        String[] keys = {"first_name", "last_name", "email", "password", "location", "age", "gender", "about_me"};
        try {
            // Two fixed pairs plus eight fields make ten, hence the capacity of 10.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
            // action and formName choose the server operation; together these two mean a sign-up
            // insert.
            nameValuePairs.add(new BasicNameValuePair("action", "insert"));
            nameValuePairs.add(new BasicNameValuePair("formName", "signUp"));
            for(int i = 0; i < keys.length; i++){
                nameValuePairs.add(new BasicNameValuePair(keys[i], values[i]));
            }
            // UTF-8 encoding keeps non-ASCII names and text intact in the form body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader((response.getEntity().getContent()), "UTF-8"));

            // Only the first line of the body is read, so the reply must be a single line of JSON.
            String responseString = bufferedReader.readLine();
            Log.e("SignUp Response: ", String.valueOf(responseString));

            try {
                // A null or non-JSON line throws here and is caught below, leaving success
                // unchanged.
                final JSONObject finalResult = new JSONObject(new JSONTokener(responseString));
                // Any status other than "success" sets false; a missing status key throws before
                // success is assigned.
                success = finalResult.getString("status").equals("success");
                // The toast must be made on the UI thread, not on this background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(SignUp.this, finalResult.getString("msg") + "", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.e("Exception 2 : ", e.toString());
                        }
                    }});
            }catch (Exception e){ Log.e("Exception: ", e.toString());}
        } catch (ClientProtocolException e) {
            Log.e("SignUp Exp: ", "ClientProtocolException: " + e.toString());
        } catch (IOException e) {
            Log.e("SignUp Exp: ", "IOException: " + e.toString());
        } finally {
            // Releases the client's connections whether the call succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
