/*
 * Helpers shared by the form tests. download selects task groups 1001 and 1002, then logs in and
 * downloads project 11. open starts the task detail list for one task and waits for its first row.
 * row, type and server look up list holders, type into them and read rows from the stub server.
 */
package com.ellaria.form;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ellaria.AppTestBase;
import com.ellaria.estate.activity.TaskDetailListActivity;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.estate.widget.TaskDetailViewHolder;
import com.ellaria.gzl.R;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Logs in and downloads project 11 through the app's own WebApi; a tall screen shows every row. */
@Config(qualifiers = "w400dp-h1600dp")
abstract class FormTestBase extends AppTestBase {
    static void download(String account) {
        // The groups are stored before the download, so the download and the plan saved later both
        // see "1001,1002".
        AppConfig.setSelectPlanTaskGroups("1001,1002");
        loginAndDownload(account, 11);
    }

    static TaskDetailListActivity open(int taskId) {
        Intent intent = new Intent().putExtra("task_id", taskId).putExtra("name", "设备");
        TaskDetailListActivity a = Robolectric.buildActivity(TaskDetailListActivity.class, intent).setup().get();
        // Rows are bound only once the list has loaded, so callers always get an activity whose
        // position 0 holder exists.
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
        // findViewHolderForAdapterPosition returns null for a position that is not laid out; the
        // tall screen qualifier lays out every row at once.
        return (TaskDetailViewHolder) rv.findViewHolderForAdapterPosition(position);
    }
}
