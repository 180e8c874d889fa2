/*
 * Wraps two SharedPreferences stores: the app's default preferences for general values such as the
 * registration ID, and a private "saved_user" file holding the login session. Callers pick the
 * store by method family: setPrefrences and getPrefrence for the first, setSavedUser and
 * getSavedUser for the second. logoutUser ties the session to the database by clearing every table
 * before resetting the login flag and returning to MainActivity.
 */
package com.melvenex.sessionManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvenex.ApplicationController;
import com.melvenex.bullionPart.MainActivity;
import com.melvenex.database.DatabaseHelper;

public class SessionManager {
    private SharedPreferences pref, saved_user;
    /**
     * Shared by the single-value setters and reassigned on every call; each setter applies its own
     * edit, so nothing stays pending in it.
     */
    private SharedPreferences.Editor editor;
    private Context context;
    private DatabaseHelper db;

    public SessionManager(Context context) {
        this.context = context;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        db = ApplicationController.getDBHelperObj();
        saved_user = context.getSharedPreferences("saved_user", Context.MODE_PRIVATE);
    }

    public void createLoginSession(String user_id, String name, String password) {
        SharedPreferences.Editor editor__ = saved_user.edit();
        editor__.putBoolean(SessionManagerKey.KEY_IS_LOGIN, true);
        editor__.putString(SessionManagerKey.KEY_USER_ID, user_id);
        editor__.putString(SessionManagerKey.KEY_USERNAME, name);
        editor__.putString(SessionManagerKey.KEY_PASSWORD, password);
        // All four values go in one apply, so they are committed together; apply returns at once
        // and writes to disk in the background.
        editor__.apply();
    }

    public void setSavedUser(String key, String value) {
        editor = saved_user.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void setSavedUser(String key, boolean value) {
        editor = saved_user.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public String getSavedUser(String key) {
        // A missing key reads as the empty string, not null.
        return saved_user.getString(key, "");
    }

    public boolean getSavedUser(String key, boolean defaultValue) {
        return saved_user.getBoolean(key, defaultValue);
    }

    public void setPrefrences(String key, String value) {
        editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void setPrefrences(String key, boolean value) {
        editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public String getPrefrence(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    public boolean getPrefrence(String key, boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    /*
     * To Clear Data If User Logout
     */
    public void logoutUser(boolean fromApp, String message) {

        db.clearAllTable();     // all data of DB

        setSavedUser(SessionManagerKey.KEY_IS_LOGIN, false);
        // Without remember-me, the whole saved_user file is cleared, including user ID, name and
        // password. With remember-me, only the login flag is set to false and the stored
        // credentials remain.
        if (!saved_user.getBoolean(SessionManagerKey.KEY_IS_REMEMBER_ME, false)) {

            SharedPreferences.Editor saved_user__ = this.saved_user.edit();
            saved_user__.clear();
            saved_user__.apply();
        }

        // Starting MainActivity
        Intent i = new Intent(context, MainActivity.class);
        // Closing all the Activities from stack
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (fromApp) {
            i.putExtra("LogoutUserFromApp", true);
            i.putExtra("LogoutUserMSG", message);
        }
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a service;
        // with CLEAR_TOP, an existing MainActivity in the task comes forward and the screens above
        // it are finished.
        context.startActivity(i);
    }

    /**
     * Quick check for login
     **/
    // Get Login State

    public boolean isLoggedIn() {
        // Defaults to false, so a cleared or never-written store counts as logged out.
        return saved_user.getBoolean(SessionManagerKey.KEY_IS_LOGIN, false);
    }
}
