/*
 * Covers RepairFormActivity, a WebView page at the server's Flow/index path, and the access-token
 * cookie it sets. It checks the JavaScript bridge named native, which shows toasts and starts a
 * scan whose result goes back to the page. It also checks the progress bar driven by the chrome
 * client and the file chooser that offers camera or gallery, returning the picked URI, nothing on
 * cancel, or the camera's file.
 */
package com.ellaria.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ellaria.estate.activity.RepairFormActivity;
import com.ellaria.estate.base.AppBase;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.gzl.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import zxing.activity.CaptureActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RepairFormActivityTest extends MainTestBase {
    private static final String FLOW = AppConfig.REMOTE_HOST + "/Flow/index";

    @Test
    public void loadsFormWithTokenAndBridgesToNative() throws Exception {
        loginAndDownload("worker");
        RepairFormActivity activity = Robolectric.setupActivity(RepairFormActivity.class);
        WebView web = (WebView) activity.findViewById(R.id.webView1);
        assertEquals(FLOW, shadowOf(web).getLastLoadedUrl());
        // The login token is set as an access_token cookie for the form URL, so the page is signed
        // in.
        assertTrue(CookieManager.getInstance().getCookie(FLOW).contains("access_token=" + AppBase.WebClient.getToken()));
        assertEquals("报修维修", text(activity.getWindow().getDecorView(), R.id.tv_toolbar_title));

        // The bridge is reached by reflection, looking its methods up by name and argument types.
        Object bridge = shadowOf(web).getJavascriptInterface("native");
        bridge.getClass().getMethod("toastMessage", String.class).invoke(bridge, "已提交");
        assertEquals("已提交", toast());
        bridge.getClass().getMethod("scanBarcode").invoke(bridge);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(0, scan.requestCode);
        // The code holds a double quote, which must come out escaped inside the setBarcode string
        // literal or the JavaScript call would break.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "DEV-10\"1"));
        assertEquals("javascript:setBarcode(\"DEV-10\\\"1\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void progressShowsAndFileInputOffersCameraOrGallery() throws Exception {
        // No login here: progress and the file chooser need no token.
        RepairFormActivity activity = Robolectric.setupActivity(RepairFormActivity.class);
        WebView web = (WebView) activity.findViewById(R.id.webView1);
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressBar1);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Progress below 100 shows the bar with that value; 100 hides it.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        AtomicReference<Uri[]> picked = new AtomicReference<>();
        // Returning true means the activity will call back; it starts a chooser with request code
        // 2 whose first initial intent is the camera.
        assertTrue(chrome.onShowFileChooser(web, picked::set, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri gallery = Uri.parse("content://media/external/images/1");
        // A gallery pick comes back as the result's data URI.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(gallery));
        assertArrayEquals(new Uri[]{gallery}, picked.get());

        // a cancel hands the page no photo; a camera shot hands it the file the camera wrote
        chrome.onShowFileChooser(web, picked::set, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // Cancelling hands the callback null.
        assertNull(picked.get());
        chrome.onShowFileChooser(web, picked::set, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The camera intent names an output URI. The test writes a one-byte file with that URI's
        // last segment under the app's Pictures directory, and a result with no data then yields
        // that URI.
        Uri photo = ((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment()).toPath(), new byte[]{1});
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, picked.get());
    }
}
