/*
 * Hosts two bottom tabs, swapping the home and profile fragments into one container and sliding a
 * half-width indicator under the selected tab. On create it saves the system Wi-Fi sleep policy,
 * sets it to never sleep and starts the upload and check-new services. The first back press
 * restores that policy, and a second press within five seconds exits. It also receives the scan
 * result started from the home fragment and opens the device page for the scanned code.
 */
package com.ellaria.estate.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaria.estate.base.AppConfig;
import com.ellaria.estate.service.CheckNewService;
import com.ellaria.estate.service.UploadService;
import com.ellaria.gzl.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	@ViewInject(R.id.iv_tabline)
	private ImageView mTabLine;
	@ViewInject(R.id.id_container)
	private FrameLayout mFrameLayout;
	@ViewInject(R.id.ll_home)
	private LinearLayout mHomeLinearLayout;
	@ViewInject(R.id.ll_me)
	private LinearLayout mMeLinearLayout;

	@ViewInject(R.id.iv_home)
	private ImageView mHomeImageView;
	@ViewInject(R.id.iv_me)
	private ImageView mMeImageView;

	@ViewInject(R.id.tv_home)
	private TextView mHomeTextView;
	@ViewInject(R.id.tv_me)
	private TextView mMeTextView;
	private int widthScreen1_2;
	private int mLastSelected = 0;
	/**
	 * Created once and reused on every switch; index 0 is home and 1 is profile, matching the row
	 * given to setTabLine.
	 */
	private Fragment[] Fragments = { new MainFragment(), new MeFragment() };

	private boolean mIsExit;
	private int mWifiSleepValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取系统当前的休眠策略
		mWifiSleepValue = Settings.System.getInt(getContentResolver(), 
				Settings.System.WIFI_SLEEP_POLICY, 
				Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
		// 将当前的休眠策略设置为从不休眠
		Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
				
		// The window feature must be requested before setContentView adds content, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除title bar
		setContentView(R.layout.activity_main);
		x.view().inject(this);
		initView();

		Intent upIntent = new Intent(this, UploadService.class);
		upIntent.setAction("com.ellaria.estate.service.UploadService");
		startService(upIntent);

		Intent checkIntent = new Intent(this, CheckNewService.class);
		checkIntent.setAction("com.ellaria.estate.service.CheckNewService");
		startService(checkIntent);
	}

	private void initView() {
		Display disp = this.getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		disp.getMetrics(dm);
		// Half the screen width, e.g. 540 px on a 1080 px display, is both the indicator width and
		// its step between tabs.
		widthScreen1_2 = dm.widthPixels / 2;
		ViewGroup.LayoutParams lp = mTabLine.getLayoutParams();
		lp.width = widthScreen1_2;
		mTabLine.setLayoutParams(lp);

		setFragment(Fragments[0], "Home");
		// Marks home as selected so the first tab click resets home's highlight in
		// setDefaultState.
		mLastSelected = R.id.ll_home;

		mHomeLinearLayout.setOnClickListener(this);
		mMeLinearLayout.setOnClickListener(this);
	}

	private void setFragment(Fragment fg, String name) {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.push_left_in,R.anim.push_left_out);
		transaction.replace(R.id.id_container, fg, name);
		transaction.commit();
	}

	/**
	 * Unhighlights the previous tab before highlighting the clicked one. Clicking the current tab
	 * repeats the replace. mLastSelected holds a view id, not an index.
	 */
	@Override
	public void onClick(View v) {
		setDefaultState();
		switch (v.getId()) {
		case R.id.ll_home:
			setFragment(Fragments[0], "Home");
			mHomeImageView.setImageResource(com.ellaria.R.drawable.home_press);
			mHomeTextView.setTextColor(Color.parseColor("#46c40f"));
			setTabLine(0);
			break;
		case R.id.ll_me:
			setFragment(Fragments[1], "Me");
			mMeImageView.setImageResource(com.ellaria.R.drawable.me_press);
			mMeTextView.setTextColor(Color.parseColor("#46c40f"));
			setTabLine(1);
			break;
		}
		mLastSelected = v.getId();
	}

	private void setDefaultState() {
		switch (mLastSelected) {
		case R.id.ll_home:
			mHomeImageView.setImageResource(com.ellaria.R.drawable.home);
			mHomeTextView.setTextColor(Color.parseColor("#A6A6A6"));
			break;
		case R.id.ll_me:
			mMeImageView.setImageResource(com.ellaria.R.drawable.me);
			mMeTextView.setTextColor(Color.parseColor("#A6A6A6"));
			break;
		}
	}

	private void setTabLine(int row) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine
				.getLayoutParams();
		// Row 1 on a 1080 px screen gives a 540 px margin; the cast needs the indicator's parent
		// to be a LinearLayout.
		lp.leftMargin = widthScreen1_2 * row;
		mTabLine.setLayoutParams(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: the first press restores the Wi-Fi policy and arms mIsExit for
		// 5000 ms, and only a press while armed finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsExit) {
				finish();
			} else {
				// 将wifi的休眠策略还原为系统设置
				Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, mWifiSleepValue);
				Toast.makeText(MainActivity.this, "再按一次退出",Toast.LENGTH_SHORT).show();

				mIsExit = true;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mIsExit = false;
					}
				}, 5 * 1000);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Scan results land here because MainFragment starts CaptureActivity through this
		// activity. A non-empty code opens DeviceInfoActivity. An empty code only shows a toast.
		// Cancelled scans and other request codes are ignored.
		switch (requestCode) {
			case AppConfig.SCANNING_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String devCode = bundle.getString("result");

					if (!TextUtils.isEmpty(devCode)) {
						Intent intent = new Intent(MainActivity.this, DeviceInfoActivity.class);
						intent.putExtra("devCode", devCode);
						startActivityForResult(intent, AppConfig.AREA_ACTIVITY_REQUEST_CODE);
					} else {
						Toast.makeText(MainActivity.this, "找不到编号：" + devCode + " 对应的设备", Toast.LENGTH_LONG).show();
					}

				}
				break;
			}
	}
}
