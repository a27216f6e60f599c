/*
 * Login screen that validates the entered email and password, posts them to the backend in a
 * background task and, on a success reply, stores the returned profile and a login session before
 * opening MainActivity. postData runs on the AsyncTask worker thread and hands its outcome to
 * onPostExecute through the fields success, jsonObj, emailFinal and passwordFinal, which AsyncTask
 * makes visible on the UI thread once doInBackground returns. Server error messages are toasted
 * from the worker through runOnUiThread, and a user already marked logged in skips the form.
 */
package com.ralnelia.app.wattsapp;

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
import com.ralnelia.app.wattsapp.Helper.Settings;
import com.ralnelia.app.wattsapp.Helper.UserSessionManager;
import com.valvovia.app.watts.MainActivity;
import com.valvovia.app.watts.SignUp;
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

    Button login;
    EditText email,password;
    TextView signUp,forgot;
    UserSessionManager session;
    SharedPreferences currentUserPref;
    /**
     * Filled by postData only on a success reply; onPostExecute passes them to the session
     * manager.
     */
    String emailFinal,passwordFinal;
    /**
     * Gson JSON of the UserModel built from the reply; saved under currentUserPref, the key the
     * news feed fragment reads to find the user id.
     */
    String jsonObj="";
    /**
     * Set by postData when the server answers with status success; onPostExecute uses it to decide
     * whether to move on to MainActivity.
     */
    boolean success=false;
    private InterstitialAd interstitial;

    @Override
    protected void onResume() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitital));
        AdView mAdView = (AdView) findViewById(R.id.game_ads);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
        });
        super.onResume();

    }

    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
            return;
        } else {
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        login=(Button)findViewById(R.id.bt_login);
        signUp=(TextView) findViewById(R.id.tv_signUp2);
        forgot=(TextView) findViewById(R.id.tv_forgot);
        email=(EditText)findViewById(R.id.et_userName);
        password=(EditText) findViewById(R.id.et_password);
        session= new UserSessionManager(getApplicationContext());
        currentUserPref= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Skips the form when a login session already exists; CLEAR_TOP with NEW_TASK and finish
        // remove this screen from the back stack.
        if(session.isUserLoggedIn()){
            try {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }catch (Exception e){
                Log.e("Login ex: " ,e.toString());
            }
        }
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailLocal = email.getText().toString();
                String passwordLocal = password.getText().toString();
                // The checks run in this order, so an offline user with a badly formatted email
                // sees the connection message rather than the format one. Input that passes all of
                // them reaches LoginAsync with email first and password second, matching the
                // params indexes in doInBackground.
                if (emailLocal.equals("")) {
                    Toast.makeText(LoginActivity.this, "Enter username first!", Toast.LENGTH_SHORT).show();
                } else if (passwordLocal.equals("")) {
                    Toast.makeText(LoginActivity.this, "Enter password first!", Toast.LENGTH_SHORT).show();
                } else if(checkConnection(LoginActivity.this)) {
                    if (isEmailValid(emailLocal)) {
                        new LoginAsync().execute(emailLocal, passwordLocal);
                    } else {
                        Toast.makeText(LoginActivity.this, "Email format is invalid!", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(LoginActivity.this, "Check internet connection and try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,SignUp.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Blocking network call, so it must run off the UI thread; here only LoginAsync calls it. It
     * sends the form fields action, formName, email and password to Settings.baseUrl and reads
     * only the first line of the reply, so the server must return its JSON on one line.
     */
    public void postData(String email,String password) {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(Settings.baseUrl);
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("action", "check"));
            nameValuePairs.add(new BasicNameValuePair("formName", "login"));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String resp = r.readLine();
            if(resp != null && !resp.equals("")) {
                Log.e("Login Response: ", resp);
            }else {
                Log.e("Login Response: ", "null");
            }
            // Parse errors, a missing status or missing profile keys fall into the inner catch
            // without setting success, so onPostExecute keeps the user on this screen.
            JSONTokener tokener = new JSONTokener(resp);
            try {
                final JSONObject finalResult = new JSONObject(tokener);
                if(finalResult.getString("status").equals("error")){
                    // This method runs on the worker thread, so the server's msg text is posted to
                    // the UI thread before a Toast is shown.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(LoginActivity.this, "" + finalResult.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("Exception 2 : " ,e.toString());
                            }
                        }
                    });
                }else if(finalResult.getString("status").equals("success")){
                    JSONObject jObj=finalResult.getJSONObject("userDetails");
                    // Every profile key must be present in userDetails; getString throws on a
                    // missing one, which skips the assignments below so success is not set.
                    UserModel user=new UserModel(jObj.getString("user_id") ,jObj.getString("email") ,jObj.getString("first_name") ,
                            jObj.getString("last_name") , jObj.getString("location"),jObj.getString("age"), jObj.getString("gender"),
                            jObj.getString("image") ,jObj.getString("about_me") );
                    jsonObj=new Gson().toJson(user);
                    emailFinal=email;
                    passwordFinal=password;
                    success=true;
                }
            }catch (Exception e){
                Log.e("Exception: " ,e.toString());
            }
        } catch (ClientProtocolException e) {
            Log.e("Login Exp: " ,"ClientProtocolException: "+e.toString());
        } catch (IOException e) {
            Log.e("Login Exp: " ,"IOException: "+e.toString());
        } finally {
            // Runs on every path, including after caught exceptions, so the client's connections
            // are released each time.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Shows a progress dialog before the request, runs postData in the background and, on success,
     * saves the profile and session before moving to MainActivity.
     */
    private class LoginAsync extends AsyncTask<String, String, String> {
        private String resp="resp";
        ProgressDialog progressDialog;
        @Override
        protected String doInBackground(String... params) {
            postData(params[0],params[1]);
            return resp;
        }
        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed whatever the outcome; on failure the user stays on the form,
            // having seen a toast only if the server returned an error status, since network and
            // parse failures are only logged.
            if(resp.equals("resp")){
                progressDialog.dismiss();
                if(success) {
                    SharedPreferences.Editor editor= currentUserPref.edit();
                    // Written to the default SharedPreferences, not the session preferences; the
                    // news feed fragment deserialises this value to get the user id.
                    editor.putString("currentUserPref",jsonObj);
                    editor.apply();
                    session.createUserLoginSession(emailFinal,passwordFinal);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // finish stops Back from returning to the login form after a successful login.
                    finish();
                }
            }
        }
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(LoginActivity.this, "Login" , "Please Wait...!");
        }
    }

    /**
     * Returns true only when an active network exists and its type is Wi-Fi or mobile; no active
     * network, or another type such as Ethernet, gives false. It does not test whether the network
     * can actually reach the server.
     */
    public static boolean checkConnection(Context context) {
        boolean isConnected = false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                isConnected = true;
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                isConnected = true;
        }
        return isConnected;
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
}
