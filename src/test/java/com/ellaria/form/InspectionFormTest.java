/*
 * Exercises the inspection form in TaskDetailListActivity on the downloaded tasks 1001 to 1003,
 * and on task 1011 for the admin account. It checks which holder class each row kind gets, how
 * values outside a row's limits turn the caption red and show the photo area, the camera round
 * trip and photo reduction, fetching a photo held only on the server, and rebinding holders to
 * other rows. It also covers the save and upload path, checked against the local database, the
 * activity result and the stub server rows. Each test opens a task, types into or clicks the row
 * views, then asserts on the holders, toasts and stored rows.
 */
package com.ellaria.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaria.base.ApplicationBase;
import com.ellaria.bean.EntityBase;
import com.ellaria.estate.activity.TaskDetailListActivity;
import com.ellaria.estate.bean.DevTypeItem;
import com.ellaria.estate.bean.Device;
import com.ellaria.estate.bean.Task;
import com.ellaria.estate.bean.TaskDetail;
import com.ellaria.estate.bean.VirtualPlan;
import com.ellaria.estate.widget.*;
import com.ellaria.gzl.R;
import com.ellaria.utils.SysUtils;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.db.table.DbModel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class InspectionFormTest extends FormTestBase {
    private static String text(TaskDetailViewHolder h, int id) {
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    /** Clicks the row's camera button, lets "the camera" write a 2000x1500 JPEG and returns the row's photo path. */
    private static String takePhoto(TaskDetailListActivity a, int position) throws Exception {
        row(a, position).CameraButton.performClick();
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        // The camera is asked for through ACTION_IMAGE_CAPTURE with request code 1002, and the
        // output URI goes through the app's FileProvider authority.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(1002, shot.requestCode);
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ellaria.fileProvider", out.getAuthority());
        // The target path is kept in LocalData under camera_image_path, and the URI must point at
        // that same file name.
        File photo = new File(ApplicationBase.LocalData.getString("camera_image_path", ""));
        assertTrue(photo.getName(), out.getPath().endsWith("/" + photo.getName()));
        // ImageIO writes the full 2000x1500 picture that the camera app would leave in that file.
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // Handling the result removes the original, so only the reduced copy remains, and the
        // image view holds its path as the tag.
        assertFalse(photo.exists());
        return (String) row(a, position).itemView.findViewById(R.id.iv_task_image1).getTag();
    }

    @Test
    public void openingStartsTaskAndListsRowsByKind() {
        download("worker");
        TaskDetailListActivity a = open(1001);
        // Opening a task stamps its start time in the local row.
        assertTrue(EntityBase.findInstance(Task.class, 1001).getStartTime() > 0);
        TaskDetail_StateViewHolder state = (TaskDetail_StateViewHolder) row(a, 0);
        assertEquals("1:检查项目：", state.TitleCaptionView.getText().toString());
        assertEquals("灭火器外观", state.TitleTextView.getTextView().getText().toString());
        assertEquals("损坏", state.AbNormalTextView.getText().toString());
        // A state row starts with Normal checked, and its abnormal label reads 损坏.
        assertTrue(state.NormalButton.isChecked());
        assertEquals(TaskDetail_NumberRangeViewHolder.class, row(a, 1).getClass());
        assertEquals("MPa", text(row(a, 1), R.id.tv_task_unit));

        // Task 1002 holds a record row first and a three-phase row second.
        a = open(1002);
        TaskDetail record = EntityBase.findInstance(TaskDetail.class, 5003);
        assertEquals(TaskDetail_RecordViewHolder.class, row(a, 0).getClass());
        assertEquals("1200.5", text(row(a, 0), R.id.tv_task_lastvalue));
        // The record row shows the last value, 1200.5, and the time of the item's last update in
        // MM/dd HH:mm format.
        assertEquals(SysUtils.timeStamp2DateTime(record.getItemUpdateTime(), "MM/dd HH:mm"), text(row(a, 0), R.id.tv_task_unit1));
        TaskDetail_AVGViewHolder avg = (TaskDetail_AVGViewHolder) row(a, 1);
        assertEquals("C相：", avg.TextViews[2].getText().toString());
        // Three value rows are shown for this item (index 2 is the third and is visible), while
        // layout_task_row_3 stays hidden.
        assertEquals(View.VISIBLE, avg.ViewRows[2].getVisibility());
        assertEquals(View.GONE, avg.itemView.findViewById(R.id.layout_task_row_3).getVisibility());

        a = open(1003);
        assertEquals("出口压力", text(row(a, 0), R.id.tv_task_caption2));
        // Task 1003 holds a comparison row first, with the second caption 出口压力, and a record row
        // second.
        assertEquals(TaskDetail_ComparisonViewHolder.class, row(a, 0).getClass());
        assertEquals(TaskDetail_RecordViewHolder.class, row(a, 1).getClass());
    }

    @Test
    public void outOfRangeValuesColourRowAsFaultAndShowPhotoArea() {
        download("worker");
        TaskDetailListActivity a = open(1003);
        TaskDetail_ComparisonViewHolder cmp = (TaskDetail_ComparisonViewHolder) row(a, 0);
        assertEquals(View.GONE, cmp.captureLayout.getVisibility());
        // With 1.0 and 1.5 the pair counts as a fault (red caption and title, photo area shown);
        // changing the second value to 1.3 clears it again.
        type(cmp, R.id.edt_task_value1, "1.0");
        type(cmp, R.id.edt_task_value2, "1.5");
        assertEquals(Color.RED, cmp.TitleCaptionView.getCurrentTextColor());
        assertEquals(Color.RED, cmp.TitleTextView.getTextView().getCurrentTextColor());
        assertEquals(View.VISIBLE, cmp.captureLayout.getVisibility());
        type(cmp, R.id.edt_task_value2, "1.3");
        assertEquals(Color.BLACK, cmp.TitleCaptionView.getCurrentTextColor());
        assertEquals(View.GONE, cmp.captureLayout.getVisibility());

        a = open(1001);
        TaskDetail_StateViewHolder state = (TaskDetail_StateViewHolder) row(a, 0);
        // Clicking Normal on this row marks it as a fault, which shows the photo area and counts
        // as a change.
        state.NormalButton.performClick();
        assertEquals(Color.RED, state.TitleCaptionView.getCurrentTextColor());
        assertEquals(View.VISIBLE, state.captureLayout.getVisibility());
        assertTrue(state.isDataChanged());
        // For this item 1.4 keeps the caption black and 1.45 turns it red, so the limit lies
        // between the two.
        type(row(a, 1), R.id.edt_task_value, "1.4");
        assertEquals(Color.BLACK, row(a, 1).TitleCaptionView.getCurrentTextColor());
        type(row(a, 1), R.id.edt_task_value, "1.45");
        assertEquals(Color.RED, row(a, 1).TitleCaptionView.getCurrentTextColor());

        a = open(1002);
        TaskDetail_AVGViewHolder avg = (TaskDetail_AVGViewHolder) row(a, 1);
        // Phases 10, 10 and 10.5 pass, while 10, 10 and 13 make the row a fault and show its photo
        // area.
        avg.ValueViews[0].setText("10");
        avg.ValueViews[1].setText("10");
        avg.ValueViews[2].setText("10.5");
        assertEquals(Color.BLACK, avg.TitleCaptionView.getCurrentTextColor());
        avg.ValueViews[2].setText("13");
        assertEquals(Color.RED, avg.TitleCaptionView.getCurrentTextColor());
        assertEquals(View.VISIBLE, avg.captureLayout.getVisibility());
    }

    @Test
    public void photoStoredOnServerIsFetchedWhenMissingLocally() throws Exception {
        // For the admin account, row 1 of task 1011 has a photo that exists only on the server; it
        // is fetched in the background and set as the tag once it arrives, 64 pixels wide.
        download("admin");
        TaskDetailListActivity a = open(1011);
        ImageView image = (ImageView) row(a, 1).itemView.findViewById(R.id.iv_task_image1);
        waitFor(() -> image.getTag() != null);
        assertNotNull(image.getDrawable());
        File photo = new File((String) image.getTag());
        assertEquals(64, ImageIO.read(photo).getWidth());

        // Fetched again, but the holder is rebound to another row before the photo arrives.
        assertTrue(photo.delete());
        // Binding the holder to 5013 and then 5012 starts a new fetch for the deleted file, and
        // the photo that arrives must not be shown in a holder now bound elsewhere.
        row(a, 1).setValues(EntityBase.findInstance(TaskDetail.class, 5013).toDbModel(null));
        row(a, 1).setValues(EntityBase.findInstance(TaskDetail.class, 5012).toDbModel(null));
        waitFor(photo::exists);
        // The pause and the looper idle let any callback the fetch posted to the main thread run
        // before the tag is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(image.getTag());
    }

    @Test
    public void cameraResultBecomesRowPhoto() throws Exception {
        download("worker");
        TaskDetailListActivity a = open(1001);
        String path = takePhoto(a, 1);
        // The kept copy is a .thumb.jpg at 1000x750, half of the 2000x1500 original in each side,
        // and adding it counts as a change.
        assertTrue(path, path.endsWith(".thumb.jpg"));
        ImageView image = (ImageView) row(a, 1).itemView.findViewById(R.id.iv_task_image1);
        assertNotNull(image.getDrawable());
        BufferedImage kept = ImageIO.read(new File(path));
        assertEquals(1000, kept.getWidth());
        assertEquals(750, kept.getHeight());
        assertTrue(row(a, 1).isDataChanged());

        // Tapping the photo opens a viewer through a FileProvider URI that grants read permission.
        image.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals("com.ellaria.fileProvider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The holder bound to a row without photos reports none.
        row(a, 1).setValues(EntityBase.findInstance(TaskDetail.class, 5011).toDbModel(DevTypeItem.getDevTypeItem(2)));
        assertNull(image.getTag());
        assertEquals("", row(a, 1).getValues().getString("image_1"));
    }

    @Test
    public void detailWithoutCheckItemOrDeviceOpensAndUploads() throws Exception {
        download("worker");
        // Pointing rows 5001 and 5002 at type item 99 leaves them without a check item, so row 0
        // still gets a state holder but an empty title.
        for (int id = 5001; id <= 5002; id++) {
            TaskDetail detail = EntityBase.findInstance(TaskDetail.class, id);
            detail.setTypeItemId(99);
            EntityBase.updateInstance(detail, "type_item_id");
        }
        TaskDetailListActivity a = open(1001);
        assertEquals(TaskDetail_StateViewHolder.class, row(a, 0).getClass());
        assertEquals("", row(a, 0).TitleTextView.getTextView().getText().toString());

        // With device 101 deleted as well, upload must still finish the activity and later mark
        // task 1001 as sent.
        ApplicationBase.DbContext.deleteById(Device.class, 101);
        a.findViewById(R.id.btn_upload).performClick();
        assertTrue(a.isFinishing());
        waitFor(() -> EntityBase.findInstance(Task.class, 1001).getStatus() == 2);
    }

    @Test
    public void reboundAvgRowShowsOnlyTheNewItemsRows() {
        download("worker");
        TaskDetailListActivity a = open(1002);
        TaskDetail_AVGViewHolder avg = (TaskDetail_AVGViewHolder) row(a, 1);
        // The six-phase item gets six group names, so all six value rows can show.
        DbModel six = EntityBase.findInstance(TaskDetail.class, 5004).toDbModel(DevTypeItem.getDevTypeItem(6));
        six.add("kind_group_text", "A;B;C;D;E;F");
        avg.setValues(six);
        avg.ValueViews[4].setText("30");
        // Rebinding to the same row empties the value typed into the fifth field.
        avg.setValues(six);
        assertEquals("", avg.ValueViews[4].getText().toString());
        // Bound without kind_group_text, the same item hides its fifth value row.
        avg.setValues(EntityBase.findInstance(TaskDetail.class, 5004).toDbModel(DevTypeItem.getDevTypeItem(6)));
        assertEquals(View.GONE, avg.ViewRows[4].getVisibility());
    }

    @Test
    public void itemThatNeedsPhotoBlocksUpload() {
        download("worker");
        TaskDetailListActivity a = open(1001);
        // Row 1 of task 1001 needs a photo, so upload is refused with a toast naming the item, and
        // neither the task status nor the server row changes.
        a.findViewById(R.id.btn_upload).performClick();
        assertEquals("压力表读数---该检查项必须拍照", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(0, EntityBase.findInstance(Task.class, 1001).getStatus());
        assertFalse(server("task_detail", 5001).has("fault"));
    }

    @Test
    public void uploadSavesRowsAndSendsThemWithPhotos() throws Exception {
        download("worker");
        TaskDetailListActivity a = open(1001);
        ((TaskDetail_StateViewHolder) row(a, 0)).NormalButton.performClick();
        type(row(a, 1), R.id.edt_task_value, "1.2");
        type(row(a, 1), R.id.edt_task_content, "表针正常");
        takePhoto(a, 1);
        a.findViewById(R.id.btn_upload).performClick();
        assertTrue(a.isFinishing());
        // Saving finishes the activity with result code 1003 and the number of fault rows.
        assertEquals(1003, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("faults", 0));
        TaskDetail saved = EntityBase.findInstance(TaskDetail.class, 5002);
        assertEquals("1.2", saved.getLastValue());
        assertTrue(saved.getItemUpdateTime() > 0);
        // The plan row's id is the hash of the group list "1001,1002" together with "2"; saving
        // sets its status to 1.
        VirtualPlan plan = EntityBase.findInstance(VirtualPlan.class, SysUtils.getStringsHashCode("1001,1002", "2"));
        assertEquals(1, plan.getStatus());

        // Sending continues after the activity finishes, so the test waits for the success toast
        // before checking the server.
        waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, EntityBase.findInstance(Task.class, 1001).getStatus());
        assertEquals(2, EntityBase.findInstance(TaskDetail.class, 5002).getState());
        assertEquals(1, server("task_detail", 5001).get("fault").getAsInt());
        JsonObject sent = server("task_detail", 5002);
        assertEquals("1.2", sent.get("value").getAsString());
        assertEquals("表针正常", sent.get("content").getAsString());
        assertEquals(2, sent.get("state").getAsInt());
        assertEquals(2, server("task", 1001).get("status").getAsInt());
        // The server keeps image_1 as a URL, and the picture read from it is the 1000-pixel
        // reduced copy.
        BufferedImage photo = ImageIO.read(new URL(sent.get("image_1").getAsString()));
        assertEquals(1000, photo.getWidth());
    }

    @Test
    public void backWithChangesAsksToSave() {
        download("worker");
        TaskDetailListActivity a = open(1002);
        // With nothing changed, back finishes at once without asking.
        a.findViewById(R.id.iv_toolbar_back).performClick();
        assertTrue(a.isFinishing());

        a = open(1002);
        type(row(a, 0), R.id.edt_task_value, "1300");
        ((TaskDetail_AVGViewHolder) row(a, 1)).ValueViews[2].setText("11");
        a.findViewById(R.id.iv_toolbar_back).performClick();
        assertFalse(a.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("数据有修改，是否保存？", shadowOf(dialog).getMessage().toString());
        // Confirming saves and sends the rows: value_3 arrives as 11, the untouched value_1
        // arrives as 0, and last_value follows the typed 1300.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        waitFor(() -> server("task_detail", 5003).has("value")
                && "1300".equals(server("task_detail", 5003).get("value").getAsString()));
        assertEquals("1300", server("task_detail", 5003).get("last_value").getAsString());
        assertEquals("11", server("task_detail", 5004).get("value_3").getAsString());
        assertEquals("0", server("task_detail", 5004).get("value_1").getAsString());
    }
}
