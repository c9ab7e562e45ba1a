package com.ellaria.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ellaria.AppTestBase;
import com.ellaria.estate.activity.MainActivity;
import com.ellaria.estate.base.AppBase;
import com.ellaria.estate.base.AppConfig;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Logs in and downloads project 11 (阳光花园) through the app's own WebApi. */
abstract class MainTestBase extends AppTestBase {
    static void loginAndDownload(String account) {
        final AtomicInteger done = new AtomicInteger(-1);
        AppBase.WebClient.login(account, "123456", (tag, result) -> done.set(tag));
        waitFor(() -> done.get() >= 0);
        assertEquals(0, done.get());
        AppConfig.setSelectCompanyId(11);
        AppConfig.setSelectCompanyName("阳光花园");
        done.set(-1);
        AppBase.WebClient.getTodayTask(11, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != Integer.MAX_VALUE)
                    done.set(msg.what);
            }
        });
        waitFor(() -> done.get() >= 0);
        assertEquals(0, done.get());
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
