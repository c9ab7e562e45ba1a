/*
 * Builds the home screen: entry views sized to a quarter of the usable width, a banner slideshow
 * loaded from the server, the selected company name, and an upload progress bar refreshed every
 * five seconds. Entries the user lacks permission for are hidden. Plan entries store a type flag
 * in AppConfig before opening the shared plan list. The device-document entry starts a scan whose
 * result goes to the hosting activity.
 */
package com.ellaria.estate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellaria.bean.LoginUser;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.estate.bean.Task;
import com.ellaria.gzl.R;
import com.ellaria.widget.SlideShowView;

import java.util.ArrayList;
import java.util.List;

import zxing.activity.CaptureActivity;

public class MainFragment extends Fragment implements View.OnClickListener {

	private Handler mHandler = new Handler();
	/**
	 * At 100 the bar is hidden; any other value shows it with that value. It reschedules itself
	 * even when the view is gone, until onDestroy removes it.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			View mainView = getView();
			if(null != mainView) {
				ProgressBar pgbUpload = (ProgressBar)mainView.findViewById(R.id.pgb_upload);
				int uploadProgress = Task.getUploadProgress();
				if(uploadProgress == 100) {
					pgbUpload.setVisibility(View.GONE);
				}
				else {
					pgbUpload.setVisibility(View.VISIBLE);
					pgbUpload.setProgress(uploadProgress);
				}
			}

			mHandler.postDelayed(mRunnable, 5000);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_main, container, false);
		ViewGroup mainLayout = (ViewGroup) mainView.findViewById(R.id.main_container);
		Display disp = getActivity().getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		disp.getMetrics(dm);
		// The quarter is taken inside the container's padding: 1080 px with 20 px on each side
		// gives (1080 - 40) / 4 = 260 px.
		int widthScreen1_4 = (dm.widthPixels - mainLayout.getPaddingLeft() - mainLayout.getPaddingRight()) / 4;
		final int childcount = mainLayout.getChildCount();

		for(int i=0; i < childcount; i++) {
			View childView = mainLayout.getChildAt(i);
			Object tag = childView.getTag();
			// Only direct children tagged column are resized, padded 40 px top and bottom, and
			// wired to onClick; other children get no click handling from here.
			if(tag != null && tag.equals("column")) {
				ViewGroup.LayoutParams lp = childView
						.getLayoutParams();
				lp.width = widthScreen1_4;
				childView.setPadding(0, 40, 0, 40);
				childView.setLayoutParams(lp);
				childView.setOnClickListener(this);
			}
		}

		SlideShowView slideShowView = (SlideShowView) mainView.findViewById(R.id.slideshowView);
		List<String> imageUrls = new ArrayList<String>();
		imageUrls.add(AppConfig.REMOTE_HOST + "/Application/Estate/Public/image/banner.jpg");
		imageUrls.add(AppConfig.REMOTE_HOST + "/Application/Estate/Public/image/banner1.jpg");
        slideShowView.setImageUrls(imageUrls);
		
		TextView companyName = (TextView)mainView.findViewById(R.id.tv_companyname);
		// Shows the company name that AppConfig stored when the company was chosen at login.
		companyName.setText("当前项目：" + AppConfig.getSelectCompanyName());

		// The first refresh runs at once, later ones every 5000 ms.
		mHandler.post(mRunnable);

		//隐藏系统概述入口
		mainView.findViewById(R.id.ll_main_systeminfo).setVisibility(View.GONE);
		checkUserPermissions(mainView);

		return mainView;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}
	
	/**
	 * Hides the entry for each missing permission. Lacking either CheckPoint or MaintainPoint also
	 * hides the device-document and system-info entries; the system-info entry is already hidden
	 * before this runs.
	 */
	private void checkUserPermissions(View mainView) {
		if(!LoginUser.getInstance().checkPermission("CheckPoint")) {
			mainView.findViewById(R.id.ll_main_check).setVisibility(View.GONE);
			mainView.findViewById(R.id.ll_main_systeminfo).setVisibility(View.GONE);
			mainView.findViewById(R.id.ll_main_devdocument).setVisibility(View.GONE);
		}
		
		if(!LoginUser.getInstance().checkPermission("MaintainPoint")) {
			mainView.findViewById(R.id.ll_main_mainten).setVisibility(View.GONE);
			mainView.findViewById(R.id.ll_main_systeminfo).setVisibility(View.GONE);
			mainView.findViewById(R.id.ll_main_devdocument).setVisibility(View.GONE);
		}
		
		if(!LoginUser.getInstance().checkPermission("CleaningPoint")) {
			mainView.findViewById(R.id.ll_main_cleaning).setVisibility(View.GONE);
		}
		
		if(!LoginUser.getInstance().checkPermission("GuardPoint")) {
			mainView.findViewById(R.id.ll_main_guard).setVisibility(View.GONE);
		}
		
		if(!LoginUser.getInstance().checkPermission("VisitorPoint")) {
			mainView.findViewById(R.id.ll_main_vistor).setVisibility(View.GONE);
		}
		
	}

	/**
	 * The five plan entries differ only by the flag set before VirtualPlanListActivity starts. The
	 * scan goes through the activity's startActivityForResult, so MainActivity.onActivityResult
	 * gets its result, not this fragment.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_main_check:
			{
				AppConfig.setSelectFlag(AppConfig.DEV_TYPE_CHECK);
				Intent intent = new Intent(getContext(), VirtualPlanListActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.ll_main_mainten:
			{
				AppConfig.setSelectFlag(AppConfig.DEV_TYPE_MAINTAIN);
				Intent intent = new Intent(getContext(), VirtualPlanListActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.ll_main_guard:
			{
				AppConfig.setSelectFlag(AppConfig.DEV_TYPE_GUARD);
				Intent intent = new Intent(getContext(), VirtualPlanListActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.ll_main_cleaning:
			{
				AppConfig.setSelectFlag(AppConfig.DEV_TYPE_CLEANING);
				Intent intent = new Intent(getContext(), VirtualPlanListActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.ll_main_vistor:
			{
				AppConfig.setSelectFlag(AppConfig.DEV_TYPE_VISITOR);
				Intent intent = new Intent(getContext(), VirtualPlanListActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.ll_main_repair:
			{
				Intent intent = new Intent(getContext(), RepairFormActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.ll_main_systeminfo:
			{
				Intent intent = new Intent(getContext(), SystemSummaryActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.ll_main_devdocument:
			{
				Intent intent = new Intent(getContext(), CaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivityForResult(intent,
						AppConfig.SCANNING_REQUEST_CODE);
			}
			break;

		}
	}
}
