package com.ellaria;


import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.ellaria.estate.base.AppBase;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.stub.StubServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.DbManager;
import org.xutils.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs each test on a fresh copy of the stub server's data, and clears the static state that
 * xUtils and FileProvider keep across Robolectric's per-test Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static StubServer server;

    protected static StubServer server() {
        return server;
    }

    @Before
    public void startServer() throws InterruptedException {
        // Another test run on this machine may hold the port for a while: wait for it.
        for (int tries = 0; server == null; tries++) {
            try {
                server = StubServer.start(18080);
            } catch (RuntimeException e) {
                if (tries > 600)
                    throw e;
                Thread.sleep(1000);
            }
        }
        server.reset();
    }

    @After
    public void resetXutils() throws Exception {
        Field daoMap = Class.forName("org.xutils.db.DbManagerImpl").getDeclaredField("DAO_MAP");
        daoMap.setAccessible(true);
        Map<?, ?> managers = (Map<?, ?>) daoMap.get(null);
        for (Object manager : managers.values().toArray())
            ((DbManager) manager).close();
        managers.clear();
        Field diskCaches = Class.forName("org.xutils.cache.LruDiskCache").getDeclaredField("DISK_CACHE_MAP");
        diskCaches.setAccessible(true);
        ((Map<?, ?>) diskCaches.get(null)).clear();
        Field lastClick = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        // FileProvider keeps its roots, which Robolectric makes anew for each test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
    }

    /**
     * Signs in through the app's own WebApi.
     */
    protected static void login(String account) {
        AtomicInteger done = new AtomicInteger(-1);
        AppBase.WebClient.login(account, "123456", (tag, result) -> done.set(tag));
        waitFor(() -> done.get() >= 0);
        assertEquals(0, done.get());
    }

    /**
     * The day's download of a project through the app's own WebApi: its last message other than
     * progress.
     */
    protected static Message download(int projectId) {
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

    /**
     * Signs in, selects the project as the project choice does, and downloads its day.
     */
    protected static void loginAndDownload(String account, int projectId) {
        login(account);
        AppConfig.setSelectCompanyId(projectId);
        assertEquals(0, download(projectId).what);
    }

    /**
     * Runs the main looper until the condition holds, while xUtils' threads talk to the server.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }
}
