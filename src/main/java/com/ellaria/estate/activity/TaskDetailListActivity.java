/*
 * Edits the inspection items of one task, given by the "task_id" extra. It loads the items, marks
 * the task started and lists them in a RecyclerView through TaskDetailAdapter. On upload, or on
 * back with changes, saveNUploadData validates the required photos, writes each item to the local
 * database with the columns its item kind needs, refreshes the task and plan state and sends the
 * changed items to the server. Camera results become thumbnails and are pushed into the matching
 * row. The caller receives the fault count through setActivityResult.
 */
package com.ellaria.estate.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellaria.base.ActivityBase;
import com.ellaria.base.ApplicationBase;
import com.ellaria.base.MessageHandler;
import com.ellaria.bean.EntityBase;
import com.ellaria.estate.adapter.TaskDetailAdapter;
import com.ellaria.estate.base.AppBase;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.estate.bean.DevTypeItem;
import com.ellaria.estate.bean.Task;
import com.ellaria.estate.bean.TaskDetail;
import com.ellaria.estate.bean.VirtualPlan;
import com.ellaria.estate.widget.TaskDetailViewHolder;
import com.ellaria.gzl.R;
import com.ellaria.utils.CameraUtils;
import com.ellaria.utils.SysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_task_detail_list)
public class TaskDetailListActivity extends ActivityBase {
	private List<TaskDetail> mTaskDetails;
	private TaskDetailAdapter mAdapter;
	@ViewInject(R.id.rv_taskdetail_list)
	private RecyclerView mRecyclerView;
    @ViewInject(R.id.btn_upload)
    private ImageView mBtnUpload;
    
    /**
     * From the "self_job" extra, true by default. When false, upload is disabled and back never
     * asks to save.
     */
    private boolean mIsSelfJob;
    
    /**
     * Receives the server's response to uploadTask.
     */
    private MessageHandler mMessageHandler = new MessageHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);

		int task_id = getIntent().getIntExtra("task_id", 0);
		// With no task_id, no list or adapter is created.
		if (task_id != 0) {
			mTaskDetails = TaskDetail.getList(task_id);
			if (mTaskDetails != null && mTaskDetails.size() > 0) {
				// The task is marked started only when it has at least one item. With none, the
				// activity shows a toast and finishes.
				Task.startTask(task_id);
				LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
				mRecyclerView.setLayoutManager(layoutManager);
				// Stable ids let findViewHolderForItemId locate a row by its item id after a
				// camera result.
				mRecyclerView.setItemViewCacheSize(0);
				mAdapter = new TaskDetailAdapter(this, mTaskDetails);  
				mAdapter.setHasStableIds(true);
				mRecyclerView.setAdapter(mAdapter);
				
		        // Scrolling to the last row and then back to the first.
		        mRecyclerView.smoothScrollToPosition(mTaskDetails.size()-1);
		        mRecyclerView.smoothScrollToPosition(0);
			} else {
				Toast.makeText(this, "没有对应的巡检项！", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		mIsSelfJob = getIntent().getBooleanExtra("self_job", true);
		mBtnUpload.setEnabled(mIsSelfJob);
		String  name = getIntent().getStringExtra("name");
		initialActionbar(name, View.VISIBLE);
	}

	/**
	 * Returns false and stops as soon as an item needs a photo it lacks. Items saved earlier in
	 * the loop stay written, and nothing is uploaded. Otherwise it returns true, even when nothing
	 * changed.
	 */
	private boolean saveNUploadData() {
		if (mTaskDetails != null && mTaskDetails.size() > 0) {
			List<TaskDetail> changedEquipments = new ArrayList<>();
			// Pulls pending input from the visible rows into the items before they are read.
			mAdapter.updateActiveHolders();
			DevTypeItem devTypeItem;
			for (TaskDetail taskDetail : mTaskDetails) {
				//保存对象
				int id = taskDetail.getId();
				if (!checkDetail(taskDetail))	//检查是否需要拍照
					return false;
				// A changed item is marked state 1 and saved with the columns for its kind. If its
				// type item is missing, only the in-memory state changes, but it is still
				// uploaded.
				if (mAdapter.getIsChanged(id)) {
					//更新本地数据库
					devTypeItem = DevTypeItem.getDevTypeItem(taskDetail.getTypeItemId());
					taskDetail.setState((short) 1);
					if (devTypeItem != null) {
						// 按检查项类型保存对应的字段
						int kind = devTypeItem.getKind();
						switch (kind) {
						case TaskDetailAdapter.TASK_KIND_STATE:
							EntityBase.updateInstance(taskDetail, new String[] { "state", "fault", "image_1", "image_2", "image_3", "image_4", "content"  });
							break;
						case TaskDetailAdapter.TASK_KIND_VALUE:
						case TaskDetailAdapter.TASK_KIND_MEASURE:
						case TaskDetailAdapter.TASK_KIND_RECORD:
							// Value-type items copy the current value into last_value and stamp
							// the update time before saving.
							taskDetail.setLastValue(taskDetail.getValue());
							taskDetail.setItemUpdateTime(SysUtils.getCurrentTimeStamp());
							EntityBase.updateInstance(taskDetail, new String[] { "state", "fault", "value", "value_1", "image_1", "image_2", "image_3", "image_4", "content", "last_value", "item_update_time"  });
							break;
						case TaskDetailAdapter.TASK_KIND_COMPARISON:
							EntityBase.updateInstance(taskDetail, new String[] { "state", "fault", "value_1", "value_2", "image_1", "image_2", "image_3", "image_4", "content"  });
							break;
						case TaskDetailAdapter.TASK_KIND_AVG:
							EntityBase.updateInstance(taskDetail, new String[] { "state", "fault", "value", "value_1", "value_2", "value_3", "value_4", "value_5", "value_6", "image_1", "image_2", "image_3", "image_4", "content"  });
							break;
						}
					}
					changedEquipments.add(taskDetail);
					continue;
				}
				// Unchanged items in state 2 are skipped. Every other unchanged item is checked
				// again, marked 1 and uploaded with only its state saved.
				if (taskDetail.getState() == 2)
					continue;
				//更新本地数据库
				if (!checkDetail(taskDetail))	//检查是否需要拍照
					return false;
				taskDetail.setState((short) 1);
				EntityBase.updateInstance(taskDetail, new String[] { "state" });
				changedEquipments.add(taskDetail);
			}
			if (changedEquipments.size() > 0) {
				//upload to server
				int taskId = changedEquipments.get(0).getTaskId();
				Task task = Task.updateTaskData(taskId);//更新巡检状态
				
				VirtualPlan.updatePlanStatus();
				AppBase.WebClient.uploadTask(changedEquipments, task, mMessageHandler);				
				// Clears the change flags so a later back press does not ask to save again.
				mAdapter.resetChanged();
			}
		}
		return true;
	}
	
	/**
	 * A photo is required when the type item's is_snap is above 0 or the item's force-snap equals
	 * 1. Only image_1 has to be set in that case.
	 */
	private boolean checkDetail(TaskDetail taskDetail) {
        boolean result = false;
        DevTypeItem devTypeItem = DevTypeItem.getDevTypeItem(taskDetail.getTypeItemId());
        if ((devTypeItem != null && devTypeItem.getIs_snap() > 0) || (taskDetail.getForceSnap() == 1)) {
	        if (!TextUtils.isEmpty(taskDetail.getImage_1())) 
	        	result = true;
	        else {
                // Names the item in the toast, or shows an empty name if its type item is missing.
                Toast.makeText(this, (devTypeItem != null ? devTypeItem.getName() : "") + "---该检查项必须拍照", Toast.LENGTH_SHORT).show();
	        }
        } else 
    		result = true;
	    return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case AppConfig.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE://camera finished
			if (resultCode == RESULT_OK) {
				String imagePath = ApplicationBase.LocalData.getString("camera_image_path", "");
				// The extension runs from the last dot. For example, "/x/a.jpg" gives ".jpg", and
				// the thumbnail path becomes "/x/a.thumb.jpg".
				String extName = imagePath.substring(imagePath.lastIndexOf("."));
				String thumbPath = imagePath.replace(extName, ".thumb" + extName);
				Bitmap bmp = CameraUtils.saveImageThumb(imagePath, thumbPath, 64);
				if (bmp != null) {
					//更新缩略图
					int itemId = ApplicationBase.LocalData.getInt("camera_image_id", 0);
					TaskDetailViewHolder viewHolder = (TaskDetailViewHolder) mRecyclerView.findViewHolderForItemId(itemId);
					if (viewHolder != null) {
						viewHolder.setCameraResult(thumbPath);
					}
					//删除原始图像
					File file = new File(imagePath);
					// The full-size photo is deleted only after a thumbnail was created.
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				}
			} else if (resultCode != RESULT_CANCELED) {
				// Any other result code except cancel is shown as a number.
				Toast.makeText(this, String.valueOf(resultCode), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
    @Event(R.id.btn_upload)
    private void onUploadClick(View view) {
    	if (saveNUploadData()) {
    		setActivityResult();
    		finish();
    	}
    }
    
	@Override
	protected void onBackButtonClick(View v) {
		//直接退出，点击保存，或取消
		if (mIsSelfJob && mAdapter.getChangedCount() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("数据有修改，是否保存？");
			builder.setTitle("提示");
			builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
			    	// If validation fails, the activity and the dialog's page stay open so the
			    	// missing photo can be taken.
			    	if (saveNUploadData()) {
			    		setActivityResult();
			    		finish();
			    	}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.create().show();
		} else {
			finish();
		}
			
	}
	
	private void setActivityResult() {
		Intent intent = new Intent();
		intent.putExtra("faults", mAdapter.getFaultCount());
		// TASKDETAIL_ACTIVITY_REQUEST_CODE is passed as the result code, with the adapter's fault
		// count in the "faults" extra.
		setResult(AppConfig.TASKDETAIL_ACTIVITY_REQUEST_CODE, intent);
	}
}
