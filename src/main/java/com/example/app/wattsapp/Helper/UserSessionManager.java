package com.example.app.wattsapp.Helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valvovia.app.watts.LoginActivity;

import java.util.HashMap;

public class UserSessionManager {

    // Shared Preferences reference
    SharedPreferences pref;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared LoginPreferences file name
    private static final String PREFER_NAME = "AndroidExamplePref";

    // All Shared LoginPreferences Keys

    private static final String IS_USER_LOGIN = "IsUserLoggedIn";

    // User email (make variable public to access from outside)
    public static final String KEY_EMAIL = "email";
    // password public key
    public static final String KEY_PASSWORD = "password";

    // Constructor

    public UserSessionManager(Context context){

        this._context = context;

        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);

        editor = pref.edit();
    }



    /**
     * Create login session
     * */

    int PRIVATE_MODE = 0;
    public void createUserLoginSession(String email,String password){

        // Storing login value as TRUE
        editor.putBoolean(IS_USER_LOGIN, true);
        // Storing email in pref
        editor.putString(KEY_EMAIL, email);
        // The password is not kept: drop one that an earlier version stored
        editor.remove(KEY_PASSWORD);

        // commit changes
        editor.apply();
    }



    /**
     * Check login method wil check user login status
     * If false it will redirect user to login page
     * Else won't do anything
     * */

    public boolean checkLogin(){

        // Check login status
        if(!this.isUserLoggedIn()){

            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, LoginActivity.class);

            // Closing all the Activities from stack
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Login Activity
            _context.startActivity(i);

            return true;
        }
        return false;
    }

    /**
     * Get stored session data
     * */

    public HashMap<String, String> getUserDetails(){

        //Use hashmap to store user credentials
        HashMap<String, String> user = new HashMap<String, String>();

        // user email id
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));

        // user password
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));
        // return user
        return user;
    }

    /**
     * Clear session details
     * */

    public void logoutUser(){

        // Clearing all user data from Shared LoginPreferences
        editor.clear();
        editor.commit();

        // After logout redirect user to Loing Activity
        Intent i = new Intent(_context, LoginActivity.class);

        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        _context.startActivity(i);

    }

    public void clearUser(){
        // Clearing all user data from Shared LoginPreferences
        editor.clear();
        editor.commit();
    }


    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isUserLoggedIn(){

        return pref.getBoolean(IS_USER_LOGIN, false);
    }
}
