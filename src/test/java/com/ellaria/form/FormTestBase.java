package com.ellaria.form;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ellaria.AppTestBase;
import com.ellaria.estate.activity.TaskDetailListActivity;
import com.ellaria.estate.base.AppBase;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.estate.widget.TaskDetailViewHolder;
import com.ellaria.gzl.R;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Logs in and downloads project 11 through the app's own WebApi; a tall screen shows every row. */
@Config(qualifiers = "w400dp-h1600dp")
abstract class FormTestBase extends AppTestBase {
    static void download(String account) {
        int[] done = {-1, -1};
        AppBase.WebClient.login(account, "123456", (tag, user) -> done[0] = tag);
        waitFor(() -> done[0] >= 0);
        AppConfig.setSelectCompanyId(11);
        AppConfig.setSelectPlanTaskGroups("1001,1002");
        AppBase.WebClient.getTodayTask(11, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != Integer.MAX_VALUE) done[1] = msg.what;
            }
        });
        waitFor(() -> done[1] >= 0);
        assertEquals(0, done[1]);
    }

    static TaskDetailListActivity open(int taskId) {
        Intent intent = new Intent().putExtra("task_id", taskId).putExtra("name", "设备");
        TaskDetailListActivity a = Robolectric.buildActivity(TaskDetailListActivity.class, intent).setup().get();
        waitFor(() -> row(a, 0) != null);
        return a;
    }

    static void type(TaskDetailViewHolder h, int id, String value) {
        ((EditText) h.itemView.findViewById(id)).setText(value);
    }

    static JsonObject server(String table, int id) {
        return server().row(table, id);
    }

    static TaskDetailViewHolder row(TaskDetailListActivity a, int position) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_taskdetail_list);
        return (TaskDetailViewHolder) rv.findViewHolderForAdapterPosition(position);
    }
}
