/*
 * Initialises xUtils when the process starts and publishes the application context, the private
 * preferences file, the xUtils database and the image manager as static fields that the rest of
 * the code reads directly. These statics stay null until onCreate has run, so the static helpers
 * below depend on it. The preferences and database names come from AppConfig.
 */
package com.ellaria.base;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellaria.estate.base.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ImageManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Application core: sets up xUtils and the statics the app reads (context, local data, database,
 * image manager).
 */
public class ApplicationBase extends Application {
    public static android.content.Context Context;
    public static SharedPreferences LocalData;
    public static DbManager DbContext;
    public static ImageManager XBitmap;
    private static final List<Activity> mActivities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils must be initialised before x.getDb and x.image are called below.
        x.Ext.init(this);
        Context = this;
        LocalData = getSharedPreferences(AppConfig.LOCAL_DATA, MODE_PRIVATE);
        DbContext = x.getDb(new DbManager.DaoConfig().setDbName(AppConfig.DB_NAME));
        XBitmap = x.image();
    }

    public static void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public static boolean checkNetworkAvailable() {
        // Reads the static context, so calling this before onCreate throws a NullPointerException.
        ConnectivityManager manager = (ConnectivityManager) Context.getSystemService(CONNECTIVITY_SERVICE);
        // No manager, no active network, or a network that exists but is not connected all count
        // as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 删除数据库的全部表，得到一个空库
     */
    public static void reCreateDatabase(android.content.Context context) {
        try {
            DbContext.dropDb();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void resetEnvironment() {
        // commit writes synchronously and returns only after the preferences file has been
        // updated.
        LocalData.edit().clear().commit();
    }
}
