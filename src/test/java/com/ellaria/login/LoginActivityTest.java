/*
 * Tests LoginActivity against the stub server: the update offer and APK install, editing the
 * server address, empty and wrong input, remembered credentials, database reset, and where a login
 * leads for one project, several projects or no network. signIn fills both fields and clicks login
 * through click, which first waits out the 300 ms window. next waits for the activity to finish
 * and returns the class name of the activity it started.
 */
package com.ellaria.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ellaria.base.ApplicationBase;
import com.ellaria.bean.EntityBase;
import com.ellaria.estate.activity.CompanyChooseActivity;
import com.ellaria.estate.activity.LoginActivity;
import com.ellaria.estate.activity.MainActivity;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.estate.bean.Task;
import com.ellaria.gzl.R;
import com.ellaria.utils.EncryptUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends LoginTestBase {
    private static LoginActivity open() {
        return Robolectric.setupActivity(LoginActivity.class);
    }

    private static void signIn(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.edt_login_user)).setText(user);
        ((EditText) activity.findViewById(R.id.edt_lgoin_password)).setText(password);
        click(activity, R.id.btn_login_login);
    }

    /** xUtils drops a second click on an @Event view within 300 ms. */
    private static void click(LoginActivity activity, int id) {
        // Waiting 350 ms keeps each click clear of the 300 ms window that follows the previous
        // one.
        long until = System.currentTimeMillis() + 350;
        waitFor(() -> System.currentTimeMillis() > until);
        activity.findViewById(id).performClick();
    }

    private static String next(LoginActivity activity) {
        waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void openingOffersANewerVersionAndInstallsIt() {
        // Raising the server's Version above the app's makes opening the screen offer an update
        // whose message mentions 1.1.
        server().row("version", 1).addProperty("Version", 2);
        LoginActivity activity = open();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("1.1"));
        while (shadowOf(activity).getNextStartedActivity() != null) ; // the permission request, when made
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The APK is downloaded before the install intent starts, so the test waits until
        // something has been started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.ellaria.fileProvider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file update.apk lies in the external files directory and is not empty.
        assertTrue(new File(activity.getExternalFilesDir(null), "update.apk").length() > 0);
    }

    @Test
    public void setupButtonEditsTheServerAddress() {
        LoginActivity activity = open();
        // The full URL is accepted, while the bare address is refused with a toast, so the stored
        // host remains the first one.
        for (String address : new String[]{"http://10.0.0.2:8080", "10.0.0.3"}) {
            click(activity, R.id.img_setup);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(address);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the dialog's work and its toast finish before the next
            // round opens the dialog again.
            ShadowLooper.idleMainLooper();
        }
        assertEquals("请输入正确的地址", toast());
        assertEquals("http://10.0.0.2:8080", AppConfig.getRemoteHost());
    }

    @Test
    public void emptyFieldsAndWrongPasswordKeepTheScreen() {
        LoginActivity activity = open();
        // An empty password is refused with msg_empty_logininfo; for worker, 654321 is rejected by
        // the server and 123456 logs in.
        signIn(activity, "worker", "");
        assertEquals(activity.getString(R.string.msg_empty_logininfo), toast());
        signIn(activity, "worker", "654321");
        waitFor(() -> "用户名或密码错误".equals(toast()));
        assertFalse(activity.isFinishing());
        // After the failed login the progress dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        signIn(activity, "worker", "123456");
        assertEquals(MainActivity.class.getName(), next(activity));
    }

    @Test
    public void rememberStoresTheAccountAndEncryptedPasswordForNextTime() {
        LoginActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.cb_login_remember)).setChecked(true);
        signIn(activity, "admin", "123456");
        next(activity);
        String stored = ApplicationBase.LocalData.getString("input.password", "");
        // The password is stored DES-encrypted with the account name as key, and decrypting it
        // gives back the typed 123456.
        assertNotEquals("123456", stored);
        assertEquals("123456", EncryptUtils.decryptDES(stored, "admin"));

        LoginActivity again = open();
        // A new screen reads the stored values back: remember stays checked and both fields are
        // filled in.
        assertTrue(((CheckBox) again.findViewById(R.id.cb_login_remember)).isChecked());
        assertEquals("admin", ((EditText) again.findViewById(R.id.edt_login_user)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.edt_lgoin_password)).getText().toString());
    }

    @Test
    public void resetDatabaseClearsDataButKeepsTheServerAddress() {
        login("worker");
        AppConfig.setSelectCompanyId(11);
        // The download must report what == 0, so the tables exist before the reset is tried.
        assertEquals(0, download(11).what);
        AppConfig.setRemoteHost("http://10.0.0.2:8080");
        LoginActivity activity = open();
        CheckBox reset = activity.findViewById(R.id.cb_resetdb);
        reset.setChecked(true);
        signIn(activity, "worker", "654321");
        // The reset takes effect on the click, before the server answers: the box is cleared, the
        // task table dropped and the company id reset to 0, but the remote host is kept.
        assertFalse(reset.isChecked());
        assertFalse(EntityBase.tableIsExist(Task.class));
        assertEquals(0, AppConfig.getSelectCompanyId());
        assertEquals("http://10.0.0.2:8080", AppConfig.getRemoteHost());
        waitFor(() -> "用户名或密码错误".equals(toast()));
    }

    @Test
    public void oneProjectDownloadsItsTasksAndOpensMain() throws Exception {
        LoginActivity activity = open();
        signIn(activity, "worker", "123456");
        assertEquals(MainActivity.class.getName(), next(activity));
        // The worker has a single project, 11, so login selects it by itself and downloads its
        // tasks.
        assertEquals(11, AppConfig.getSelectCompanyId());
        assertEquals("阳光花园", AppConfig.getSelectCompanyName());
        assertNotNull(ApplicationBase.DbContext.findById(Task.class, 1001));
    }

    @Test
    public void severalProjectsOpenTheProjectChoice() {
        LoginActivity activity = open();
        signIn(activity, "admin", "123456");
        assertEquals(CompanyChooseActivity.class.getName(), next(activity));
        // The admin has several projects, so none is selected and the choice screen opens.
        assertEquals(0, AppConfig.getSelectCompanyId());
    }

    @Test
    public void withoutNetworkItOpensMainAtOnce() {
        LoginActivity activity = open();
        // With no active network even the wrong password opens MainActivity at once.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn(activity, "worker", "654321");
        assertEquals(MainActivity.class.getName(), next(activity));
    }
}
