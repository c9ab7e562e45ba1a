/*
 * Shows one device, found in the local database by the code passed in the devCode extra, and
 * toggles its power state through the web API. If the lookup finds nothing, the activity closes at
 * once. After the server confirms an update, the new state is written to the in-memory device and
 * to its state column, and the labels are refreshed. The server's result is toasted whether or not
 * the update succeeded.
 */
package com.ellaria.estate.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaria.base.ActivityBase;
import com.ellaria.base.ApplicationBase;
import com.ellaria.base.ApplicationListener;
import com.ellaria.base.WebApiBase;
import com.ellaria.bean.EntityBase;
import com.ellaria.estate.base.AppBase;
import com.ellaria.estate.bean.Device;
import com.ellaria.gzl.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 设备档案：按编号显示设备，并可设置电源状态
@ContentView(R.layout.activity_device_info)
public class DeviceInfoActivity extends ActivityBase {
    @ViewInject(R.id.tv_dev_name)
    private TextView mNameTextView;
    @ViewInject(R.id.tv_dev_code)
    private TextView mCodeTextView;
    @ViewInject(R.id.tv_dev_place)
    private TextView mPlaceTextView;
    @ViewInject(R.id.tv_dev_comments)
    private TextView mCommentsTextView;
    @ViewInject(R.id.tv_dev_state)
    private TextView mStateTextView;
    @ViewInject(R.id.btn_dev_power)
    private Button mPowerButton;
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated views and also the power-button click handler marked with @Event.
        x.view().inject(this);
        initialActionbar("设备档案", View.VISIBLE);

        String devCode = getIntent().getStringExtra("devCode");
        // Any lookup error leaves mDevice null and falls into the not-found branch below.
        try {
            mDevice = ApplicationBase.DbContext.selector(Device.class).where("code", "=", devCode).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDevice == null) {
            Toast.makeText(this, "找不到编号：" + devCode + " 对应的设备", Toast.LENGTH_LONG).show();
            finish();
            // Returning here keeps the code below from touching a null device after finish.
            return;
        }
        mNameTextView.setText(mDevice.getName());
        mCodeTextView.setText(mDevice.getCode());
        mPlaceTextView.setText(mDevice.getPlace());
        mCommentsTextView.setText(mDevice.getComments());
        showState();
    }

    private void showState() {
        // State 0 means power on and any other value means off, so 1 reads as off.
        boolean on = mDevice.getState() == 0;
        mStateTextView.setText(on ? "电源开" : "电源关");
        mPowerButton.setText(on ? "关闭电源" : "打开电源");
    }

    @Event(R.id.btn_dev_power)
    private void onPowerClick(View view) {
        // Flips the state: 0 becomes 1, and any non-zero state becomes 0 (on).
        final int state = mDevice.getState() == 0 ? 1 : 0;
        AppBase.WebClient.updateDevicePowerState(mDevice.getId(), state, new ApplicationListener.OnPostExecutedListener() {
            @Override
            public void postExecuted(int tag, Object result) {
                // The local record changes only after the server reports success, so a failed call
                // leaves the screen and the database as they were.
                if (tag == WebApiBase.API_SUCCESS_CODE) {
                    mDevice.setState(state);
                    // Only the state column name is passed to the database update.
                    EntityBase.updateInstance(mDevice, "state");
                    showState();
                }
                Toast.makeText(DeviceInfoActivity.this, result.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
