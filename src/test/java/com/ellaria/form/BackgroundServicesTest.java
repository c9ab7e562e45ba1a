/*
 * Checks the app's two background services against the stub server. UploadService should send
 * started tasks and unsent detail rows and then stop cleanly when destroyed. CheckNewService
 * should raise a notification for a new repair record exactly once. Each test downloads the
 * worker's data, starts a service through a ServiceController, and polls with waitFor until the
 * service's own thread has changed the local database or the server rows. assertStopsOnDestroy
 * reaches the service's thread by reflection and checks that it ends without an uncaught
 * exception.
 */
package com.ellaria.form;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellaria.base.ApplicationBase;
import com.ellaria.bean.EntityBase;
import com.ellaria.estate.activity.RepairFormActivity;
import com.ellaria.estate.activity.TaskDetailListActivity;
import com.ellaria.estate.bean.Task;
import com.ellaria.estate.bean.TaskDetail;
import com.ellaria.estate.service.CheckNewService;
import com.ellaria.estate.service.UploadService;
import com.ellaria.gzl.R;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundServicesTest extends FormTestBase {
    @Test
    public void uploadServiceRoundSendsStartedTasksAndUnsentRows() throws Exception {
        download("worker");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the upload button fails with the network toast, so task 1002
        // stays at status 1 and row 5003 at state 1 while the server never gets its value.
        shadowOf(cm).setActiveNetworkInfo(null);
        TaskDetailListActivity a = open(1002);
        type(row(a, 0), R.id.edt_task_value, "1300");
        a.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> "网络连接错误：".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, EntityBase.findInstance(Task.class, 1002).getStatus());
        assertEquals(1, EntityBase.findInstance(TaskDetail.class, 5003).getState());
        assertFalse(server("task_detail", 5003).has("value"));

        // The saved NetworkInfo is put back so the service's round can reach the server.
        shadowOf(cm).setActiveNetworkInfo(online);
        // The round also sends row 5004, which was never typed into, and moves both rows and the
        // task to 2.
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
        // The service works on its own thread, so the test polls until task 1002 and row 5004 both
        // read 2 locally before checking the server.
        waitFor(() -> EntityBase.findInstance(Task.class, 1002).getStatus() == 2
                && EntityBase.findInstance(TaskDetail.class, 5004).getState() == 2);
        assertEquals(2, server("task", 1002).get("status").getAsInt());
        assertEquals("1300", server("task_detail", 5003).get("value").getAsString());
        assertEquals(2, server("task_detail", 5004).get("state").getAsInt());
        Thread.sleep(300); // let the round reach its one-minute pause, which destroy interrupts
        service.destroy();
    }

    @Test
    public void uploadServiceStopsWhenDestroyedBetweenTasks() throws Exception {
        download("worker");
        // Marking every task as started (start_time 1, status 1) gives the round several tasks, so
        // destroy can arrive between two of them.
        ApplicationBase.DbContext.execNonQuery("update task set start_time=1,status=1");
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
        // Waiting only until the first task is sent leaves the round still in progress when
        // destroy comes.
        waitFor(() -> EntityBase.findAllInstances(Task.class).stream().anyMatch(t -> t.getStatus() == 2));
        assertStopsOnDestroy(service); // lands in the pause between two tasks of the round
    }

    /** Destroys the service and checks that its polling thread ends, and doesn't crash. */
    private static void assertStopsOnDestroy(ServiceController<?> service) throws Exception {
        // The thread is read from the private field mThread of the concrete service class;
        // getDeclaredField throws if no such field exists.
        Field field = service.get().getClass().getDeclaredField("mThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(service.get());
        Throwable[] crash = new Throwable[1];
        // An exception escaping the thread's run is stored in crash[0] instead of reaching the
        // default handler, so the null check below fails on it.
        thread.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        service.destroy();
        // join waits at most 2 seconds; a thread still running after that fails the isAlive check.
        thread.join(2000);
        assertFalse(thread.isAlive());
        assertNull(crash[0]);
    }

    @Test
    public void checkNewServiceNotifiesNewRepairTaskOnce() throws Exception {
        download("worker");
        JsonObject repair = new JsonObject();
        repair.addProperty("id", 7);
        repair.addProperty("title", "3号楼漏水");
        repair.addProperty("project_id", 11);
        // The server gains repair record 7 in project 11, the project that download chose.
        server().put("repair", repair);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notes = shadowOf(nm);

        ServiceController<CheckNewService> first = Robolectric.buildService(CheckNewService.class).create().startCommand(0, 1);
        waitFor(() -> notes.size() == 1);
        // The highest repair id seen is kept in LocalData under last_repair_id, and the second run
        // below depends on it.
        assertEquals(7, ApplicationBase.LocalData.getInt("last_repair_id", 0));
        Notification n = notes.getAllNotifications().get(0);
        assertEquals("您有一个新的维修任务3号楼漏水", shadowOf(n).getContentText().toString());
        // The notification's tap target is RepairFormActivity.
        assertEquals(RepairFormActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Android 8+ drops a notification without a channel when the app targets 26 or later
        assertTrue(n.getChannelId() != null || RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < 26);
        assertStopsOnDestroy(first); // in its two-minute pause

        // Cancelling all notifications first means any notification from the second run would show
        // up in notes.size().
        nm.cancelAll();
        ServiceController<CheckNewService> second = Robolectric.buildService(CheckNewService.class).create().startCommand(0, 1);
        // For about 1.5 seconds the main looper is idled every 20 ms so a notification the second
        // run posts would be delivered; last_repair_id is already 7, so none may appear.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(0, notes.size());
        second.destroy();
    }
}
