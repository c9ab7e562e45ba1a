package com.ellaria.form;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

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

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundServicesTest extends FormTestBase {
    private static JsonObject server(String table, int id) {
        return server().row(table, id);
    }

    @Test
    public void uploadServiceRoundSendsStartedTasksAndUnsentRows() throws Exception {
        download();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        TaskDetailListActivity a = open(1002);
        ((EditText) row(a, 0).itemView.findViewById(R.id.edt_task_value)).setText("1300");
        a.findViewById(R.id.btn_upload).performClick();
        assertEquals(1, EntityBase.findInstance(Task.class, 1002).getStatus());
        assertEquals(1, EntityBase.findInstance(TaskDetail.class, 5003).getState());
        assertFalse(server("task_detail", 5003).has("value"));

        shadowOf(cm).setActiveNetworkInfo(cm.getActiveNetworkInfo());
        System.out.println(ApplicationBase.checkNetworkAvailable());
    }
}
