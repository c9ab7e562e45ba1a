/*
 * Runs the inspection flow of the worker account on project 11. It covers the plan list split into
 * unstarted, running and finished tabs, the area and task lists it leads to, scanning, and the
 * status changes that reach the stub server. Each test downloads in @Before; plans builds
 * VirtualPlanListActivity for a flag and tab and keeps it in mPlans, so openPlan and receiveResult
 * act on the latest list. rows lays a RecyclerView out at a fixed 480 by 2000 so its holders
 * exist, and row and text read a holder's title and content. scan drives CaptureActivity itself
 * and hands its result back to the calling activity.
 */
package com.ellaria.plans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaria.AppTestBase;
import com.ellaria.base.ApplicationBase;
import com.ellaria.bean.EntityBase;
import com.ellaria.estate.activity.AreaListActivity;
import com.ellaria.estate.activity.TaskDetailListActivity;
import com.ellaria.estate.activity.TaskListActivity;
import com.ellaria.estate.activity.VirtualPlanListActivity;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.estate.bean.Device;
import com.ellaria.estate.bean.Task;
import com.ellaria.estate.widget.TaskListItemViewHolder;
import com.ellaria.gzl.R;
import com.ellaria.widget.TitleContentViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zxing.activity.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plans, areas and tasks of "worker" (project 11), downloaded from the stub server. */
public class PlansTest extends AppTestBase {
    /**
     * The plan list from the last plans call; openPlan and the reload test read its started
     * intents and deliver results to it.
     */
    private VirtualPlanListActivity mPlans;

    @Before
    public void download() {
        loginAndDownload("worker", 11);
    }

    private RecyclerView plans(int flag, int tab) {
        // The flag is stored before the activity is built, so the list is built for that kind of
        // work.
        AppConfig.setSelectFlag(flag);
        mPlans = Robolectric.buildActivity(VirtualPlanListActivity.class).setup().get();
        mPlans.findViewById(tab).performClick();
        // The tab switch posts work to the main looper; idling runs it before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return rows(mPlans, R.id.rv_tasklist);
    }

    /** Taps a plan row and returns what it started. */
    private Intent openPlan(int flag, int tab, int row) {
        row(plans(flag, tab), row).itemView.performClick();
        return shadowOf(mPlans).getNextStartedActivity();
    }

    /**
     * Checks that the intent targets the expected class before building that activity from it, so
     * a wrong target fails here.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView rows(Activity activity, int id) {
        RecyclerView rv = (RecyclerView) activity.findViewById(id);
        // An unmeasured RecyclerView binds no holders and findViewHolderForAdapterPosition returns
        // null. A fixed 2000 px height leaves room for every row these lists hold.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    /**
     * Returns null for a position that is not laid out.
     */
    private static TitleContentViewHolder row(RecyclerView rv, int position) {
        return (TitleContentViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    private static String text(RecyclerView rv, int position) {
        TitleContentViewHolder h = row(rv, position);
        // Joins title and content with "|" so one string check covers both, e.g. "1号楼|数量：1个".
        return h.TitleTextView.getText() + "|" + h.ContentTextView.getText();
    }

    /** Taps the scan button, types the code into the scanner and hands its result back. */
    private static void scan(Activity activity, int button, String code) throws InterruptedException {
        Thread.sleep(350); // xUtils drops a click that comes within 300 ms of the last one
        activity.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        CaptureActivity capture = start(CaptureActivity.class, intent);
        // The capture screen's content root holds a text field at index 0 and a button at index 1;
        // typing the code and pressing the button sets the capture's result.
        ViewGroup layout = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(code);
        layout.getChildAt(1).performClick();
        // The capture's result code and intent go back to the caller as the result of the scan
        // intent.
        shadowOf(activity).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    private static int state(String table, int id) {
        // Task rows keep their progress under status, the other tables under state.
        return server().row(table, id).get("task".equals(table) ? "status" : "state").getAsInt();
    }

    @Test
    public void planListShowsEachStatusInItsTab() {
        RecyclerView rv = plans(0, R.id.rb_plan_unstart);
        assertEquals("任务计划", ((TextView) mPlans.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // Flag 0 has two unstarted plans and none running.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(text(rv, 0).startsWith("日检：") && text(rv, 0).endsWith("|任务状态：未开始"));
        mPlans.findViewById(R.id.rb_plan_doing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(mPlans, R.id.rv_tasklist).getAdapter().getItemCount());

        rv = plans(1, R.id.rb_plan_doing);
        assertEquals(1, rv.getAdapter().getItemCount());
        // Running and finished rows add a start time after the status line.
        assertTrue(text(rv, 0), text(rv, 0).startsWith("周检：") && text(rv, 0).contains("|任务状态：进行中\n开始时间："));
        rv = plans(3, R.id.rb_plan_finished);
        assertTrue(text(rv, 0).contains("|任务状态：已完成\n开始时间："));
    }

    @Test
    public void planNotYetDueSaysSoAndOpensNothing() {
        RecyclerView rv = plans(0, R.id.rb_plan_unstart);
        TitleContentViewHolder tomorrow = row(rv, 1);
        // A plan not yet due is drawn in the dim 0x80808FF0 instead of opaque black, and tapping
        // it gives only a toast.
        assertEquals(0x80808FF0, tomorrow.TitleTextView.getCurrentTextColor());
        assertEquals(0xFF000000, row(rv, 0).TitleTextView.getCurrentTextColor());
        tomorrow.itemView.performClick();
        assertEquals("任务时间未开始！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mPlans).getNextStartedActivity());
    }

    @Test
    public void planTapOpensAreasOrTasksByFlag() {
        assertEquals(AreaListActivity.class.getName(), openPlan(0, R.id.rb_plan_unstart, 0).getComponent().getClassName());
        // A flag 0 plan opens its areas and a flag 1 plan its tasks; each stores its task ids as a
        // comma list.
        assertEquals("1001,1002", AppConfig.getSelectPlanTaskGroups());
        assertEquals(TaskListActivity.class.getName(), openPlan(1, R.id.rb_plan_doing, 0).getComponent().getClassName());
        assertEquals("1003,1004", AppConfig.getSelectPlanTaskGroups());
    }

    @Test
    public void planListReloadsOnReturnWithTheNewStatus() {
        Intent intent = openPlan(0, R.id.rb_plan_unstart, 0);
        AreaListActivity areas = start(AreaListActivity.class, intent);
        ((TaskListItemViewHolder) row(rows(areas, R.id.rv_arealist), 0)).stateImageView.performClick();
        waitFor(() -> EntityBase.findInstance(Task.class, 1001).getStatus() == 2);
        // The result from the area list makes the plan list reload, so one plan is left unstarted
        // and the other shows under running.
        shadowOf(mPlans).receiveResult(intent, Activity.RESULT_CANCELED, null);
        RecyclerView rv = rows(mPlans, R.id.rv_tasklist);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(text(rv, 0), text(rv, 0).contains("任务状态：未开始"));
        mPlans.findViewById(R.id.rb_plan_doing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(rows(mPlans, R.id.rv_tasklist), 0).contains("任务状态：进行中"));
    }

    @Test
    public void areaListShowsCountsAndOkMark() {
        AreaListActivity areas = start(AreaListActivity.class, openPlan(0, R.id.rb_plan_unstart, 0));
        RecyclerView rv = rows(areas, R.id.rv_arealist);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("1号楼|数量：1个", text(rv, 0));
        assertEquals("设备房|数量：1个", text(rv, 1));
        // The arrow shows only when an area's tasks are done: hidden for the unstarted plan, shown
        // for the finished one.
        assertEquals(View.GONE, row(rv, 0).ArrowImageView.getVisibility());

        areas = start(AreaListActivity.class, openPlan(3, R.id.rb_plan_finished, 0));
        rv = rows(areas, R.id.rv_arealist);
        assertEquals("大堂|数量：1个", text(rv, 0));
        assertEquals(View.VISIBLE, row(rv, 0).ArrowImageView.getVisibility());
    }

    @Test
    public void areaStateButtonMarksItsTasksAndReportsThem() {
        AreaListActivity areas = start(AreaListActivity.class, openPlan(0, R.id.rb_plan_unstart, 0));
        ((TaskListItemViewHolder) row(rows(areas, R.id.rv_arealist), 0)).stateImageView.performClick();
        // The toast and local status 1 come at once; status 2 follows later, and by then the
        // server holds 2 for task 1001 while task 1002 of the other area stays 0.
        assertEquals("设备运行中", ShadowToast.getTextOfLatestToast());
        assertEquals(1, EntityBase.findInstance(Task.class, 1001).getStatus());
        assertEquals(View.VISIBLE, row(rows(areas, R.id.rv_arealist), 0).ArrowImageView.getVisibility());
        waitFor(() -> EntityBase.findInstance(Task.class, 1001).getStatus() == 2);
        assertEquals(2, state("task", 1001));
        assertEquals(0, state("task", 1002));
        assertEquals(0, EntityBase.findInstance(Task.class, 1002).getStatus());
    }

    @Test
    public void areaScanOpensKnownTagAndRejectsUnknown() throws Exception {
        AreaListActivity areas = start(AreaListActivity.class, openPlan(0, R.id.rb_plan_unstart, 0));
        // Lower-case area-202 here and AREA-202 in a later test both reach area 202, so area codes
        // match without regard to case.
        scan(areas, R.id.btn_qrcode_scan, "area-202");
        Intent tasks = shadowOf(areas).getNextStartedActivity();
        assertEquals(TaskListActivity.class.getName(), tasks.getComponent().getClassName());
        assertEquals(202, tasks.getIntExtra("areaId", 0));
        scan(areas, R.id.btn_qrcode_scan, "AREA-999");
        assertEquals("找不到编号：AREA-999 对应的区域", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(areas).getNextStartedActivity());
    }

    @Test
    public void taskListShowsDevicesStatesAndDoneState() throws Exception {
        TaskListActivity tasks = start(TaskListActivity.class, openPlan(1, R.id.rb_plan_doing, 0));
        RecyclerView rv = rows(tasks, R.id.rv_ispectionlist);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Each row reads device name, then task id, device code and done state.
        assertEquals("消防水泵|序号：1003\n编号：DEV-102\n完成状态：未开始", text(rv, 0));
        assertEquals("1号配电柜|序号：1004\n编号：DEV-103\n完成状态：已完成", text(rv, 1));
        TaskListItemViewHolder pump = (TaskListItemViewHolder) row(rv, 0);
        assertEquals(View.VISIBLE, pump.stateImageView.getVisibility());
        // An unfinished own task shows its state icon (state_ok) and no arrow; a done task shows
        // the arrow and a 0xFF0088CC title.
        assertEquals(R.drawable.state_ok, shadowOf(pump.stateImageView.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, pump.ArrowImageView.getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1).ArrowImageView.getVisibility());
        assertEquals(0xFF0088CC, row(rv, 1).TitleTextView.getCurrentTextColor());
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.layout_qrcode_scan).getVisibility());

        // a first device with no type shows no scan bar
        ApplicationBase.DbContext.execNonQuery("update device set dev_type=null where id=102");
        // The plan is opened again so a freshly built list reads the changed device row.
        tasks = start(TaskListActivity.class, openPlan(1, R.id.rb_plan_doing, 0));
        assertEquals(View.GONE, tasks.findViewById(R.id.layout_qrcode_scan).getVisibility());
    }

    @Test
    public void taskTapOpensFormReadOnlyForOthersAndAsksScanWhenRequired() throws Exception {
        TaskListActivity tasks = start(TaskListActivity.class, openPlan(1, R.id.rb_plan_doing, 0));
        RecyclerView rv = rows(tasks, R.id.rv_ispectionlist);
        row(rv, 0).itemView.performClick();
        // With scanning required, tapping an unstarted task only asks for a scan, while another
        // person's done task opens read-only with self_job false.
        assertEquals("项目启用扫码，请点击下方按钮扫描设备二维码！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tasks).getNextStartedActivity());
        row(rv, 1).itemView.performClick();
        assertEquals("非本人检查或维保项目，只可查看，所有更改不会保存！", ShadowToast.getTextOfLatestToast());
        Intent form = shadowOf(tasks).getNextStartedActivity();
        assertEquals(TaskDetailListActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(1004, form.getIntExtra("task_id", 0));
        assertFalse(form.getBooleanExtra("self_job", true));

        // Arriving through an area scan hides the scan bar and lets a tap open the form at once
        // with self_job true.
        AreaListActivity areas = start(AreaListActivity.class, openPlan(0, R.id.rb_plan_unstart, 0));
        scan(areas, R.id.btn_qrcode_scan, "AREA-202");
        tasks = start(TaskListActivity.class, shadowOf(areas).getNextStartedActivity());
        rv = rows(tasks, R.id.rv_ispectionlist);
        assertEquals(View.GONE, tasks.findViewById(R.id.layout_qrcode_scan).getVisibility());
        row(rv, 0).itemView.performClick();
        form = shadowOf(tasks).getNextStartedActivity();
        assertEquals(1002, form.getIntExtra("task_id", 0));
        assertEquals("1号配电柜", form.getStringExtra("name"));
        assertTrue(form.getBooleanExtra("self_job", false));
        // Result code 1003 from the form marks the task done in the list.
        shadowOf(tasks).receiveResult(form, 1003, null);
        assertTrue(text(rows(tasks, R.id.rv_ispectionlist), 0).endsWith("完成状态：已完成"));
    }

    @Test
    public void taskStateDialogSavesAndReportsTheState() {
        TaskListActivity tasks = start(TaskListActivity.class, openPlan(1, R.id.rb_plan_doing, 0));
        ((TaskListItemViewHolder) row(rows(tasks, R.id.rv_ispectionlist), 0)).stateImageView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("选择状态", shadowOf(dialog).getTitle().toString());
        // Item 1 is saved as current_state 1 on task 1003 and state 1 on device 102, and the icon
        // turns to state_fault.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Task saved = EntityBase.findInstance(Task.class, 1003);
        assertEquals(1, saved.getCurrent_state());
        assertEquals(11, saved.getProjectId());
        assertEquals(1, EntityBase.findInstance(Device.class, 102).getState());
        TaskListItemViewHolder pump = (TaskListItemViewHolder) row(rows(tasks, R.id.rv_ispectionlist), 0);
        assertEquals(R.drawable.state_fault, shadowOf(pump.stateImageView.getDrawable()).getCreatedFromResId());
        assertTrue(pump.ContentTextView.getText().toString().endsWith("完成状态：已完成"));
        // The server has the new values only after the upload finishes, so the test waits for
        // local status 2 first.
        waitFor(() -> EntityBase.findInstance(Task.class, 1003).getStatus() == 2);
        assertEquals(1, server().row("task", 1003).get("current_state").getAsInt());
        assertEquals(2, state("task", 1003));
        assertEquals(1, state("device", 102));
    }

    @Test
    public void taskScanOpensFormOfKnownCodeAndRejectsUnknown() throws Exception {
        TaskListActivity tasks = start(TaskListActivity.class, openPlan(1, R.id.rb_plan_doing, 0));
        scan(tasks, R.id.layout_qrcode_scan, "DEV-102");
        Intent form = shadowOf(tasks).getNextStartedActivity();
        assertEquals(TaskDetailListActivity.class.getName(), form.getComponent().getClassName());
        // DEV-102 maps to task 1003, the pump's task in this plan.
        assertEquals(1003, form.getIntExtra("task_id", 0));
        assertEquals("消防水泵", form.getStringExtra("name"));
        scan(tasks, R.id.layout_qrcode_scan, "DEV-999");
        assertEquals("找不到编号：DEV-999 对应的巡查点资料", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tasks).getNextStartedActivity());
    }

    @Test
    public void emptyTaskListSaysSoAndFinishes() {
        // What TapGuideActivity opens before any plan is chosen.
        TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        // With no plan chosen the list is empty, so the screen toasts and finishes.
        assertEquals("找不到该区域需要检查的点", ShadowToast.getTextOfLatestToast());
        assertTrue(tasks.isFinishing());
    }
}
