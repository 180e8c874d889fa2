package com.melvenex;

import android.app.Application;

import com.melvenex.database.DatabaseHelper;

/**
 * The application object. It opens the app's one DatabaseHelper when the process starts; every
 * screen, adapter and task reaches it through the static getDBHelperObj().
 */
public class ApplicationController extends Application {

    private static DatabaseHelper dbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new DatabaseHelper(getApplicationContext());
    }

    public static DatabaseHelper getDBHelperObj() {
        return dbHelper;
    }
}
