package com.ellaria.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellaria.AppTestBase;
import com.ellaria.estate.base.AppBase;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Signs in and downloads through the app's own WebApi; the server offers no newer version unless a test says so. */
abstract class LoginTestBase extends AppTestBase {
    @Before
    public void noNewerVersion() {
        server().row("version", 1).addProperty("Version", 1);
    }

    static void login(String account) {
        AtomicInteger done = new AtomicInteger(-1);
        AppBase.WebClient.login(account, "123456", (tag, result) -> done.set(tag));
        waitFor(() -> done.get() >= 0);
        assertEquals(0, done.get());
    }

    /** The day's download of a project: its last message other than progress. */
    static Message download(int projectId) {
        Message[] last = new Message[1];
        AppBase.WebClient.getTodayTask(projectId, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != Integer.MAX_VALUE)
                    last[0] = Message.obtain(msg);
            }
        });
        waitFor(() -> last[0] != null);
        return last[0];
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
