/*
 * Opens the Me tab of a worker's MainActivity and drives its dialogs: password change, suggestion,
 * update check and exit. Each ends in a toast or dialog state, checked against the stub server
 * rows where data is sent. openMe keeps the activity in a field for later checks on started
 * intents and finishing. open returns the latest AlertDialog after a tap, and confirmAndWait
 * presses OK and waits for the expected toast.
 */
package com.ellaria.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.ellaria.estate.activity.AboutUsActivity;
import com.ellaria.estate.activity.MainActivity;
import com.ellaria.gzl.R;
import com.ellaria.utils.SysUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeFragmentTest extends MainTestBase {
    private MainActivity activity;

    /**
     * The tab switch posts fragment work, so the looper is idled before the Me fragment is looked
     * up by tag.
     */
    private View openMe() {
        activity = startMain("worker");
        activity.findViewById(R.id.ll_me).performClick();
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag("Me").getView();
    }

    private AlertDialog open(View me, int id) {
        me.findViewById(id).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void fill(AlertDialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    /**
     * Some answers come only after a server round trip, so the toast is awaited rather than read
     * at once.
     */
    private static void confirmAndWait(AlertDialog dialog, String answer) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> answer.equals(toast()));
    }

    @Test
    public void showsUserAndChangesPassword() {
        View me = openMe();
        assertEquals("张工", text(me, R.id.tv_user_name));
        assertEquals("（Ver：" + SysUtils.getVersionName(activity) + "）", text(me, R.id.tv_version));

        // One dialog takes three tries: a mismatched confirmation, a wrong old password, then the
        // right one. It stays open after each error and closes on success.
        AlertDialog dialog = open(me, R.id.layout_changepwd);
        fill(dialog, R.id.edt_lgoin_password, "123456");
        fill(dialog, R.id.edt_new_password, "654321");
        fill(dialog, R.id.edt_new_password1, "65432");
        confirmAndWait(dialog, "确认密码不符！");
        fill(dialog, R.id.edt_lgoin_password, "000000");
        fill(dialog, R.id.edt_new_password1, "654321");
        confirmAndWait(dialog, "原密码错误");
        assertTrue(dialog.isShowing());
        fill(dialog, R.id.edt_lgoin_password, "123456");
        confirmAndWait(dialog, "密码修改成功");
        assertFalse(dialog.isShowing());
        // The new password reaches the stub's row for user 2, the worker.
        assertEquals("654321", server().row("user", 2).get("password").getAsString());
    }

    @Test
    public void suggestionNeedsTitleThenIsSent() {
        AlertDialog dialog = open(openMe(), R.id.layout_suggest);
        fill(dialog, R.id.edt_suggest_content, "楼道灯不亮");
        // A blank title is refused before the suggestion is sent.
        confirmAndWait(dialog, "标题不能空白！");
        fill(dialog, R.id.edt_suggest_title, "照明");
        confirmAndWait(dialog, "感谢您的意见");
        assertFalse(dialog.isShowing());
        assertEquals("照明", server().rows("suggest").get(0).get("title").getAsString());
    }

    @Test
    public void checkUpdateOffersNewerVersionOrSaysLatest() {
        // No version row is set before this first check, so the server offers a version whose text
        // contains 1.1 and a dialog appears; after Version is set to 1 the check reports the
        // latest.
        View me = openMe();
        me.findViewById(R.id.layout_checkupdate).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.1"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        server().row("version", 1).addProperty("Version", 1);
        // Resetting clears the previous dialog, so the null check proves that no new dialog
        // opened.
        ShadowAlertDialog.reset();
        me.findViewById(R.id.layout_checkupdate).performClick();
        waitFor(() -> "版本已经是最新！".equals(toast()));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aboutUsOpensAndExitAsksFirst() {
        View me = openMe();
        me.findViewById(R.id.layout_aboutus).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AlertDialog dialog = open(me, R.id.btn_close_app);
        assertEquals("确认退出？", shadowOf(dialog).getMessage().toString());
        // Cancel leaves the activity running; a second dialog's OK finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        open(me, R.id.btn_close_app).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
