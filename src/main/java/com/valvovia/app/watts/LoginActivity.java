/*
 * Lets a user log in with email and password. The button checks the fields, the network state and
 * the email format on the UI thread, then a background task posts the credentials to the server
 * and parses the JSON reply. The task and postData share state through fields: postData sets
 * jsonObj, emailFinal, passwordFinal and success, or sets loginFailed, and onPostExecute reads
 * them once the request ends, either storing the profile and opening the main screen or reporting
 * a failure. A user already reported as logged in skips the form, and each resume reloads the
 * banner and interstitial ads.
 */
package com.valvovia.app.watts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.valvovia.app.watts.Helper.Settings;
import com.valvovia.app.watts.Helper.UserSessionManager;
import com.valvovia.app.watts.Models.UserModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class LoginActivity extends AppCompatActivity {
    EditText email, password;
    Button login;
    TextView signUp, forgot;
    /**
     * Copies of the submitted credentials, set by postData only after a success reply and later
     * passed to the session manager.
     */
    String emailFinal, passwordFinal ;
    UserSessionManager session;
    SharedPreferences currentUserPref;
    /**
     * Gson JSON of the parsed user, saved under currentUserPref, the same key the news feed reads
     * its user from.
     */
    String jsonObj = "";
    /**
     * Set to true by postData on a success reply and read in onPostExecute to choose the success
     * path.
     */
    boolean success = false;
    /**
     * Cleared in onPreExecute and set on any network or parse exception; a server error reply sets
     * neither flag.
     */
    boolean loginFailed;

    private InterstitialAd interstitial;

    @Override
    protected void onResume() {

        // Rebuilt on every resume, as on the intro screen, so displayInterstitial acts on the
        // newest ad.
        interstitial = new InterstitialAd(LoginActivity.this);

        // Insert the Ad Unit ID

        interstitial.setAdUnitId(getString(R.string.interstitital));

        //Locate the bannerAd View in the xml

        AdView adView = (AdView) findViewById(R.id.game_ads);

        //Initiate a generic request to load it with an ad

        AdRequest adRequest = new AdRequest.Builder().build();

        // Needs game_ads in activity_login; the one request serves both the banner and the
        // interstitial.
        adView.loadAd(adRequest);

        // Begin loading your interstitial.

        interstitial.loadAd(adRequest);

        // Set Ad Listener to use the callbacks below
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
        });

        super.onResume();

    }

    /**
     * Shows the ad only once it has loaded; otherwise it returns without waiting.
     */
    public void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show nothing.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        login = (Button)findViewById(R.id.bt_login);
        signUp = (TextView)findViewById(R.id.tv_signUp2);
        forgot = (TextView)findViewById(R.id.tv_forgot);

        email = (EditText)findViewById(R.id.et_userName);
        password = (EditText)findViewById(R.id.et_password);

        session = new UserSessionManager(getApplicationContext());
        currentUserPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A stored login skips the form, and finish keeps back from returning here; a failed start
        // is only logged.
        if(session.isUserLoggedIn()){
            try {
                Intent in = new Intent(getApplicationContext(), MainActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                finish();
            }catch (Exception e){
                Log.e("Login ex: ", e.toString());
            }
        }

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailText = email.getText().toString();
                String passwordText = password.getText().toString();
                // Checks run in order and only the first failure is reported: with both fields
                // empty, only the username message appears, and the network check comes before the
                // format check.
                if(emailText.equals("")) Toast.makeText(LoginActivity.this, "Enter username first!", Toast.LENGTH_SHORT).show();
                else if(passwordText.equals("")) Toast.makeText(LoginActivity.this, "Enter password first!", Toast.LENGTH_SHORT).show();
                else{
                    if(checkConnection(LoginActivity.this)){
                        if(isEmailValid(emailText)){
                            LoginAsync ll = new LoginAsync();
                            // These arrive in doInBackground as args[0] and args[1].
                            ll.execute(emailText, passwordText );
                        }
                        else
                            Toast.makeText(LoginActivity.this, "Email format is invalid!", Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(LoginActivity.this, "Check internet connection and try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(LoginActivity.this, SignUp.class);
                startActivity(in);
            }
        });
    }


    private class LoginAsync extends AsyncTask<String, String, String> {
        private String resp = "resp";
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... args) {
            // Runs the blocking request off the UI thread; onPostExecute runs after it returns, so
            // the fields postData writes are already set by then.
            postData(args[0], args[1]);
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // resp is never reassigned, so this branch runs after every request.
            if(resp.equals("resp")){
                progressDialog.dismiss();
                // Outcomes: a success reply saves the profile and moves on, an exception shows the
                // generic toast, and an error reply has already had its msg toasted from postData,
                // so only the dialog closes.
                if(success){
                    SharedPreferences.Editor currentUserPrefEdit = currentUserPref.edit();
                    // The profile is saved before the main screen starts, so that screen and its
                    // fragments can read it.
                    currentUserPrefEdit.putString("currentUserPref", jsonObj);
                    currentUserPrefEdit.apply();

                    session.createUserLoginSession(emailFinal, passwordFinal);
                    Intent in = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(in);
                    // finish removes the login screen, so pressing back from the main screen does
                    // not return to it.
                    finish();
                } else if (loginFailed) {
                    Toast.makeText(LoginActivity.this, "Some problem occurred!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Clearing the flag here stops an earlier failure from producing a toast after this
            // attempt.
            loginFailed = false;
            progressDialog = ProgressDialog.show(LoginActivity.this, "Login", "Please Wait...!");
        }
    }

    /**
     * Sends action=check, formName=login and the two credentials as a URL-encoded POST, then reads
     * the one-line JSON reply and records the outcome in the shared fields. It blocks, so it must
     * not run on the UI thread.
     */
    public void postData(String email, String password){
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "check"));
            nameValuePairs.add(new BasicNameValuePair("formName", "login"));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader((response.getEntity().getContent()), "UTF-8"));

            String responseString = bufferedReader.readLine();
            // Only chooses what to log; parsing goes ahead either way.
            if(responseString == null || responseString.equals(""))
                Log.e("Login Response: ", "null");
            else Log.e("Login Response: ", responseString);

            JSONTokener tokener = new JSONTokener(responseString);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                if(finalResult.getString("status").equals("error")){
                    // The toast has to be posted to the UI thread because this code runs in the
                    // background task.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(LoginActivity.this, finalResult.getString("msg") + "", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : ", e.toString());
                            } }});
                }
                else if(finalResult.getString("status").equals("success")){
                    // A missing userDetails key throws a JSONException, caught below, so success
                    // stays false and loginFailed is set.
                    JSONObject jsonObject = finalResult.getJSONObject("userDetails");
                    UserModel user1 = new UserModel(jsonObject.getString("user_id"), jsonObject.getString("email")
                            , jsonObject.getString("first_name"), jsonObject.getString("last_name"), jsonObject.getString("location")
                            , jsonObject.getString("age"), jsonObject.getString("gender"), jsonObject.getString("image"), jsonObject.getString("about_me"));
                    jsonObj = new Gson().toJson(user1);
                    emailFinal = email;
                    passwordFinal = password;
                    success = true;
                }
            }catch (Exception e){ Log.e("Exception: ", e.toString()); loginFailed = true;}
        } catch (ClientProtocolException e) {
            Log.e("Login Exp: ", "ClientProtocolException: " + e.toString());
            loginFailed = true;
        } catch (IOException e) {
            Log.e("Login Exp: ", "IOException: " + e.toString());
            loginFailed = true;
        } finally {
            // Releases connections after success and after each caught failure.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * True only when an active network exists and is Wi-Fi or mobile data; no network, or another
     * type such as Ethernet, gives false. Whether the server can actually be reached is not
     * tested.
     */
    public static boolean checkConnection(Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();

        if (activeNetworkInfo != null) { // connected to the internet
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true; // connected to wifi
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true; // connected to mobile data
            }
        }
        return false;
    }

    public static boolean isEmailValid(String email){
        boolean isValid = false;
        // Pattern for email id validation
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if(matcher.matches())
            isValid = true;
        return isValid;
    }
}
