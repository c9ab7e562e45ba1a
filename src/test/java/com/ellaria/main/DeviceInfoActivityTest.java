/*
 * Opens DeviceInfoActivity with a devCode extra after a worker download. It checks the device
 * fields shown, the power button's round trip through the stub server, and the toast-and-finish
 * path for an unknown code.
 */
package com.ellaria.main;

import android.content.Intent;
import android.view.View;

import com.ellaria.base.ApplicationBase;
import com.ellaria.estate.activity.DeviceInfoActivity;
import com.ellaria.estate.bean.Device;
import com.ellaria.gzl.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DeviceInfoActivityTest extends MainTestBase {
    /**
     * The code goes under the devCode extra, the same key MainActivity uses when it opens a
     * scanned device.
     */
    private static DeviceInfoActivity open(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class).putExtra("devCode", code);
        return Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
    }

    @Test
    public void showsDeviceAndSetsPowerThroughServer() throws Exception {
        loginAndDownload("worker");
        DeviceInfoActivity activity = open("DEV-102");
        View root = activity.getWindow().getDecorView();
        assertEquals("消防水泵", text(root, R.id.tv_dev_name));
        assertEquals("DEV-102", text(root, R.id.tv_dev_code));
        assertEquals("地下泵房", text(root, R.id.tv_dev_place));
        assertEquals("电源开", text(root, R.id.tv_dev_state));

        // Label, server row and local row change only after the server answers, so the test waits
        // for the success toast before checking them.
        activity.findViewById(R.id.btn_dev_power).performClick();
        waitFor(() -> "设备状态已更新".equals(toast()));
        assertEquals("电源关", text(root, R.id.tv_dev_state));
        assertEquals(1, server().row("device", 102).get("state").getAsInt());
        assertEquals(1, ApplicationBase.DbContext.findById(Device.class, 102).getState());

        // With the server row removed the next toggle fails, and both the label and the local
        // state stay at 1.
        server().rows("device").remove(server().row("device", 102));
        Thread.sleep(400); // xUtils' @Event drops a second click within 300 ms
        activity.findViewById(R.id.btn_dev_power).performClick();
        waitFor(() -> "设备不存在".equals(toast()));
        assertEquals("电源关", text(root, R.id.tv_dev_state));
        assertEquals(1, ApplicationBase.DbContext.findById(Device.class, 102).getState());
    }

    @Test
    public void unknownCodeSaysSoAndCloses() {
        loginAndDownload("worker");
        DeviceInfoActivity activity = open("NO-SUCH");
        assertEquals("找不到编号：NO-SUCH 对应的设备", toast());
        assertTrue(activity.isFinishing());
    }
}
