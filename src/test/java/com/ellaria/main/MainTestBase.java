/*
 * Shared helpers for main-screen tests. The download also sets the project name the home header
 * shows, and startMain waits until the Home fragment exists. text and toast read a TextView's text
 * and the latest toast.
 */
package com.ellaria.main;

import android.view.View;
import android.widget.TextView;

import com.ellaria.AppTestBase;
import com.ellaria.estate.activity.MainActivity;
import com.ellaria.estate.base.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logs in and downloads project 11 (阳光花园) through the app's own WebApi. */
abstract class MainTestBase extends AppTestBase {
    static void loginAndDownload(String account) {
        loginAndDownload(account, 11);
        // Set after the download so the home header shows this name for project 11.
        AppConfig.setSelectCompanyName("阳光花园");
    }

    static MainActivity startMain(String account) {
        loginAndDownload(account);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Home") != null);
        return activity;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
