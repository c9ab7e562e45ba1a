/*
 * Shows the inspection and maintenance tasks of one area, taken from the "areaId" extra, as a
 * list. The shared RecyclerViewAdapter gets only the item count, and this activity, set as its
 * listener, supplies row layouts, holders, binding and clicks. A row tap opens
 * TaskDetailListActivity for a result, unless the task's device must be scanned. The scan bar
 * opens CaptureActivity, and a scanned code is matched to a task and opened. Each row's image
 * button lets the user pick a device state, which is saved locally and then sent to the web API.
 * mTasks is loaded once and read by every callback, and mCurrentPosition carries a row click
 * through to the later result.
 */
package com.ellaria.estate.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellaria.base.ActivityBase;
import com.ellaria.base.ApplicationListener;
import com.ellaria.base.RecyclerViewAdapter;
import com.ellaria.base.RecyclerViewListener;
import com.ellaria.base.WebApiBase;
import com.ellaria.bean.EntityBase;
import com.ellaria.bean.LoginUser;
import com.ellaria.estate.base.AppBase;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.estate.bean.Task;
import com.ellaria.estate.bean.VirtualPlan;
import com.ellaria.estate.widget.TaskListItemViewHolder;
import com.ellaria.gzl.R;
import com.ellaria.widget.TitleViewHolder;

import java.util.List;

import org.xutils.db.table.DbModel;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import zxing.activity.CaptureActivity;

/**
 * The layout is inflated by xUtils from this annotation once x.view().inject runs in onCreate.
 */
@ContentView(R.layout.activity_inspectionlist)
public class TaskListActivity extends ActivityBase implements RecyclerViewListener {

    /**
     * This is filled by injection in onCreate and is null until then.
     */
    @ViewInject(R.id.rv_ispectionlist)
    private RecyclerView
            mRecyclerView;

    @ViewInject(R.id.layout_qrcode_scan)
    private LinearLayout
        mLayoutQRcodeScan;

    private float mPointX;
    /**
     * This holds the index of the last tapped row, which onActivityResult reads to find the task
     * to mark done.
     */
    private int mCurrentPosition;

    /**
     * Adapter positions index straight into this list, so its order must not change while the list
     * is shown.
     */
    private List<Task> mTasks=null;
    private RecyclerViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initialDataView, which uses both injected views.
        x.view().inject(this);
        initialDataView();
    }

    //初始化控件
    private void initialDataView() {
        // If the caller passed no areaId, the value is 0.
        int areaId=getIntent().getIntExtra("areaId",0);
        mTasks = VirtualPlan.getAreaTasks(areaId);
        // An area with no tasks closes the screen, and the return skips setup, so no adapter is
        // ever attached.
        if(mTasks.size()==0){
            Toast.makeText(this,"找不到该区域需要检查的点",Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if( mTasks!=null) {

            LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
            mRecyclerView.setLayoutManager(layoutManager);

            // The adapter is sized once here, and getItemCount below also returns mTasks.size().
            mAdapter = new RecyclerViewAdapter(this,mTasks.size());
            mAdapter.setRecyclerViewListener(this);
            mRecyclerView.setAdapter(mAdapter);

            // Only the first task decides whether the scan bar shows. It is visible when that task
            // is checked by code with device type 0, or maintained by code with device type 1. For
            // example, check_by_code=1 with dev_type=0 shows it. A device with no type hides it.
            Task obj=mTasks.get(0);
            Integer devType=obj.getDevice().getDevType();
            // A null device type becomes -1, so neither half of bScan can match.
            int dev_type=devType==null?-1:devType;
            int check_by_code=obj.getCheckByCode();
            int maintain_by_code=obj.getMaintainByCode();
            boolean bScan=(check_by_code==1&&dev_type== 0)||(maintain_by_code==1&&dev_type==1);
            mLayoutQRcodeScan.setVisibility(bScan?View.VISIBLE:View.GONE);
        }

        initialActionbar("巡查/维保点列表",View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Remembered so that onActivityResult can mark this row once the detail screen returns
        // TASKDETAIL_ACTIVITY_REQUEST_CODE.
        mCurrentPosition=position;
        Task obj = mTasks.get(position);
        Intent intent = new Intent(this,TaskDetailListActivity.class);
        intent.putExtra("task_id", obj.getId());
        intent.putExtra("name", obj.getDevice().getName());
        // A taskUser of 0 counts as the current user's own task. For example, taskUser 0, or
        // taskUser equal to the login id, gives true. Any other user makes the detail screen
        // receive self_job=false, and a toast warns that changes will not be saved.
        boolean self_job=obj.getTaskUser()==0||obj.getTaskUser()==LoginUser.getInstance().getId();
        intent.putExtra("self_job",self_job);
        if(!self_job){
            Toast.makeText(this,"非本人检查或维保项目，只可查看，所有更改不会保存！",Toast.LENGTH_LONG).show();
        }

        // For a device with dev type 1 and flag 1 whose task has maintain_by_code 1, no screen is
        // started and the user is told to scan instead. Any other task opens the detail screen for
        // a result.
        boolean isMaintainDev=isMaintainDevice(obj);
        if(obj.getMaintainByCode()==1&&isMaintainDev)
        {
            Toast.makeText(this, "项目启用扫码，请点击下方按钮扫描设备二维码！", Toast.LENGTH_LONG).show();
        }
        else
            startActivityForResult(intent,AppConfig.TASKDETAIL_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public int onGetItemLayoutResource(int position) {
        return R.layout.layout_task_listitem;
    }

    @Override
    public void onBindViewHolder(final TitleViewHolder viewHolder, int position) {
        final TaskListItemViewHolder tvh = (TaskListItemViewHolder) viewHolder;
        final Task obj = mTasks.get(position);
        tvh.TitleTextView.setText(obj.getDevice().getName());
        String text = "序号："+ obj.getId() + "\n";
        text += "编号："+ obj.getDevice().getCode() + "\n";
        // Any status other than 0 reads as done. This includes 1, set after the detail screen
        // returns, and 2, set after a state upload succeeds.
        text += "完成状态：" + (obj.getStatus()==0 ?"未开始" : "已完成");
        tvh.ContentTextView.setText(text);
        tvh.setStateImage(obj.getDevice().getState());
        // Both branches set a colour because row views are reused, so a recycled row that was blue
        // must be reset to black.
        if(obj.getStatus()!=0)
        {
            tvh.TitleTextView.setTextColor(Color.parseColor("#0088CC"));
            tvh.ContentTextView.setTextColor(Color.parseColor("#0088CC"));
        }
        else
        {
            tvh.TitleTextView.setTextColor(Color.parseColor("#000000"));
            tvh.ContentTextView.setTextColor(Color.parseColor("#000000"));
        }
        // This is the same device test as in isMaintainDevice, and a null dev type gives false.
        boolean isDevice=obj.getDevice().getDevType()!=null&&obj.getDevice().getDevType()==1;
        if(isDevice) {
            if(obj.getDevice().getFlag()==1){//闭环状态：启用扫码，则不提供手动输入,有效
                // Hiding the arrow for scan-only maintenance devices matches onItemClick, which
                // refuses to open them by tap.
                tvh.ArrowImageView.setVisibility(obj.getMaintainByCode()==1?View.GONE:View.VISIBLE);
            }
            else { //闭环状态：未启用扫码，有效
                tvh.ArrowImageView.setVisibility(View.VISIBLE);
            }
            tvh.stateImageView.setVisibility(View.VISIBLE);
        }
        else{//非设备，无效
            tvh.ArrowImageView.setVisibility(View.VISIBLE);
            tvh.stateImageView.setVisibility(View.GONE);
        }
    }

    /**
     * This returns true only when the device's dev type is 1 and its flag is 1.
     */
    private boolean isMaintainDevice(Task obj){
        boolean isDevice=obj.getDevice().getDevType()!=null&&obj.getDevice().getDevType()==1;
        boolean isMaintain=obj.getDevice().getFlag()==1;
        return isDevice&&isMaintain;
    }

    @Override
    public TitleViewHolder onGetHolderFromView(View view) {
        // The image-button listener is set once per holder. It looks up the task at click time, so
        // it follows whatever row the holder currently shows.
        final TaskListItemViewHolder holder=new TaskListItemViewHolder(view);
        holder.setOnImageButtonsClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the button is clicked, not when the row is bound, so
                // it matches the row's current place.
                int position = holder.getPosition();
                final Task task = mTasks.get(position);
                AlertDialog.Builder singleChoiceDialog=new AlertDialog.Builder(TaskListActivity.this);
                singleChoiceDialog.setTitle("选择状态");
                // 第2个参数是默认选项，-1 表示不选中任何项
                String[] items = new String[]{"开机","故障","停机"};
                singleChoiceDialog.setSingleChoiceItems(items, -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen index, 0 to 2 in items, is written into the in-memory
                                // task as soon as the user taps a choice, before OK is pressed.
                                task.setCurrent_state(which);
                            }
                        });
                singleChoiceDialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // OK saves the task locally and refreshes the row first, then
                                // sends the state to the server. Only on API_SUCCESS_CODE is the
                                // status set to 2 and just the "status" column saved again.
                                Task.updateTaskData(task);
                                mAdapter.notifyItemChanged(position);
                                AppBase.WebClient.updateTaskCurrentState(task,new ApplicationListener.OnPostExecutedListener(){
                                    @Override
                                    public void postExecuted(int tag, Object resultObject) {
                                        if(tag==WebApiBase.API_SUCCESS_CODE) {
                                            task.setStatus((short)2);
                                            EntityBase.updateInstance(task,"status");
                                        }
                                    }
                                });
                            }
                        });
                singleChoiceDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                singleChoiceDialog.create().show();
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        return mTasks.size();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This switches on resultCode. The detail screen returns TASKDETAIL_ACTIVITY_REQUEST_CODE to
        // mark the remembered row done, and the scanner returns RESULT_OK (-1) with a "result" extra.
        switch (resultCode) {
            case AppConfig.TASKDETAIL_ACTIVITY_REQUEST_CODE://返回处理结果
                // mCurrentPosition still holds the row from the last onItemClick, and only the
                // in-memory task is changed here.
                Task obj=mTasks.get(mCurrentPosition);
                obj.setStatus((short) 1);
                mAdapter.notifyItemChanged(mCurrentPosition);
                break;
            case RESULT_OK:
                if (resultCode == RESULT_OK) {
                    // The "result" extra is the scanned text. Task.getModelByCode looks it up, and
                    // a matching row supplies the id and name for the detail screen.
                    String tagId = data.getExtras().getString("result");
                    // 编码验证
                    DbModel dbModel=Task.getModelByCode(tagId);
                    if (dbModel != null) {
                        //跳转到巡查单列表页面
                        Intent intent = new Intent(this,TaskDetailListActivity.class);
                        intent.putExtra("task_id", dbModel.getInt("id"));
                        intent.putExtra("name", dbModel.getString("name"));
                        // This screen is started without asking for a result, so returning from it
                        // does not mark any row as done.
                        startActivity(intent);
                    }
                    else{
                        Toast.makeText(this, "找不到编号：" + tagId + " 对应的巡查点资料", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Event(value = R.id.layout_qrcode_scan)
    private void onScanClick(View v) {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The scanner's return is handled in onActivityResult by its RESULT_OK result code, not by
        // SCANNING_REQUEST_CODE.
        startActivityForResult(intent, AppConfig.SCANNING_REQUEST_CODE);
    }
}
