/*
 * Starts MainActivity through startMain and checks several parts of it. They are the tab
 * container, the two services it starts in order, and the tab underline that is half the screen
 * wide and moves by that half. The last two are the press-back-twice exit rule and the scan
 * shortcut that opens a device record.
 */
package com.ellaria.main;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.ellaria.estate.activity.DeviceInfoActivity;
import com.ellaria.estate.activity.MainActivity;
import com.ellaria.estate.activity.MeFragment;
import com.ellaria.estate.service.CheckNewService;
import com.ellaria.estate.service.UploadService;
import com.ellaria.gzl.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import zxing.activity.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends MainTestBase {
    @Test
    public void opensOnHomeTabsMoveTheLineAndServicesStart() {
        MainActivity activity = startMain("worker");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.id_container).isVisible());
        // UploadService starts before CheckNewService, and getNextStartedService pops them in that
        // order.
        assertEquals(UploadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(CheckNewService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // With two tabs the underline is half the width, e.g. 240 px of 480, and its left margin
        // is 240 on the Me tab and 0 on Home.
        int half = activity.getResources().getDisplayMetrics().widthPixels / 2;
        LinearLayout.LayoutParams line = (LinearLayout.LayoutParams) activity.findViewById(R.id.iv_tabline).getLayoutParams();
        assertEquals(half, line.width);
        activity.findViewById(R.id.ll_me).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.id_container) instanceof MeFragment);
        assertEquals(half, line.leftMargin);
        activity.findViewById(R.id.ll_home).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Home").isVisible());
        assertEquals(0, line.leftMargin);
    }

    @Test
    public void backTwiceClosesAndScanOpensTheDeviceRecord() {
        MainActivity activity = startMain("worker");
        // The first back press arms the exit. Six seconds of looper time let that window run out,
        // so the second press counts as a first press again: a toast, no finish.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", toast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.ll_main_devdocument).performClick();
        // The scan shortcut starts CaptureActivity for result with request code 1001; the returned
        // text becomes the devCode of the DeviceInfoActivity it opens.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1001, scan.requestCode);
        shadowOf(activity).receiveResult(scan.intent, MainActivity.RESULT_OK, new Intent().putExtra("result", "DEV-102"));
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("DEV-102", record.getStringExtra("devCode"));

        // No looper time passes after the previous back press, so this one falls inside the exit
        // window and finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
