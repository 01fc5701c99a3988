// A small stand-in for the ActiveAndroid library: an Application that opens the app's SQLite
// database in onCreate. The file name comes from the manifest meta-data AA_DB_NAME.
package com.activeandroid.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;

public class Application extends android.app.Application {

    private static final String DEFAULT_DB_NAME = "Application.db";

    @Override
    public void onCreate() {
        super.onCreate();
        String name = null;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                name = info.metaData.getString("AA_DB_NAME");
            }
        } catch (PackageManager.NameNotFoundException e) {
            name = null;
        }
        // AA_DB_VERSION is not read and no migrations run, unlike ActiveAndroid.
        SQLiteDatabase db = openOrCreateDatabase(name != null ? name : DEFAULT_DB_NAME, MODE_PRIVATE, null);
        Model.setDatabase(db);
    }
}
