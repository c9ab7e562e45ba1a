/*
 * Lists the areas from VirtualPlan in a RecyclerView through the shared RecyclerViewAdapter, which
 * calls back into this activity for the item count, row layout, holder creation and binding. Each
 * row shows the area name and its task count, plus a check mark when the area's status is 2. A
 * row's image buttons set the area's state 0 to 1 at once and to 2 when the web call reports
 * success. Scanning a QR code finds the area whose tag id matches the result, ignoring case, and
 * opens TaskListActivity for it; when that returns, the remembered row is redrawn.
 */
package com.ellaria.estate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellaria.base.ActivityBase;
import com.ellaria.base.ApplicationListener;
import com.ellaria.base.RecyclerViewAdapter;
import com.ellaria.base.RecyclerViewListener;
import com.ellaria.base.WebApiBase;
import com.ellaria.estate.base.AppBase;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.estate.bean.Area;
import com.ellaria.estate.bean.VirtualPlan;
import com.ellaria.estate.widget.TaskListItemViewHolder;
import com.ellaria.gzl.R;
import com.ellaria.widget.TitleViewHolder;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import zxing.activity.CaptureActivity;

@ContentView(R.layout.activity_arealist)
public class AreaListActivity extends ActivityBase implements RecyclerViewListener {

    @ViewInject(R.id.rv_arealist)
    private RecyclerView mRecyclerView;
    /**
     * Stays null when VirtualPlan returns no areas, in which case no adapter is attached.
     */
    private List<Area> mAreas = null;

    @ViewInject(R.id.btn_qrcode_scan)
    private ImageView mQrcodeScanImageView;

    private RecyclerViewAdapter mAdapter;
    /**
     * Row index redrawn when TaskListActivity returns; set by a scan match or a row click.
     */
    private int mCurrentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        initialDataView();
    }

    private void initialDataView() {
        mAreas = VirtualPlan.getAreas();
        // Without areas, the RecyclerView gets neither layout manager nor adapter, and only the
        // action bar is set up.
        if (mAreas != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);

            // The adapter is given the count up front; getItemCount below also reports
            // mAreas.size().
            mAdapter = new RecyclerViewAdapter(this, mAreas.size());
            mAdapter.setRecyclerViewListener(this);
            mRecyclerView.setAdapter(mAdapter);
        }

        initialActionbar("区域列表", View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only remembered here. The row is redrawn when TaskListActivity returns
        // (AREA_ACTIVITY_REQUEST_CODE).
        mCurrentPosition = position;
    }

    @Override
    public int onGetItemLayoutResource(int position) {
        // Every row uses the same layout, so each holder built below is a TaskListItemViewHolder
        // and the cast in onBindViewHolder holds.
        return R.layout.layout_task_listitem;
    }

    @Override
    public void onBindViewHolder(TitleViewHolder viewHolder, final int position) {

        TaskListItemViewHolder tvh = (TaskListItemViewHolder)viewHolder;
        final Area area=mAreas.get(position);
        tvh.TitleTextView.setText(area.getName());
        // A task count of 5, for example, shows "数量：5个".
        tvh.ContentTextView.setText("数量：" + area.getTaskCount() + "个");
        tvh.stateImageView.setVisibility(View.GONE);
        // Status 2 reuses the arrow image as a check mark; any other status hides it, and the
        // state image is hidden on every row.
        if (area.getStatus()==2){
            tvh.ArrowImageView.setImageResource(R.drawable.ok);
            tvh.ArrowImageView.setVisibility(View.VISIBLE);
        }else{
            tvh.ArrowImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public TitleViewHolder onGetHolderFromView(View cellView) {
        final TaskListItemViewHolder holder = new TaskListItemViewHolder(cellView);
        holder.setOnImageButtonsClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not when the holder is built, because
                // holders are reused for different rows.
                final int position = holder.getPosition();
                final Area area=mAreas.get(position);
                // State 0 becomes 1 and the row is redrawn before the request, so the pending
                // state shows at once; only a reply tagged API_SUCCESS_CODE moves it to 2,
                // otherwise it stays 1.
                area.setCurrentState(0, 1);
                mAdapter.notifyItemChanged(position);
                Toast.makeText(AreaListActivity.this, holder.getStateText(0), Toast.LENGTH_SHORT).show();
                AppBase.WebClient.updateAreaCurrentState(area.getId(), 0, new ApplicationListener.OnPostExecutedListener() {
                    @Override
                    public void postExecuted(int tag, Object result) {
                        if (tag==WebApiBase.API_SUCCESS_CODE){
                            area.setCurrentState(0, 2);
                        }
                    }
                });
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        // Reads the list each time, so it follows mAreas rather than the count given to the
        // adapter.
        return mAreas.size();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case AppConfig.SCANNING_REQUEST_CODE:{
                if (resultCode == RESULT_OK) {

                    // Scanner result, SCANNING_REQUEST_CODE. An empty result shows the same not-found
                    // message as an unknown tag.
                    String area_tagid = data.getExtras().getString("result");
                    if (TextUtils.isEmpty(area_tagid)) {
                        Toast.makeText(this, "找不到编号：" + area_tagid + " 对应的区域", Toast.LENGTH_LONG).show();
                    } else {

                        // index counts the areas passed before the match, so it equals the match's
                        // list position, e.g. a tag matching the third area gives 2.
                        int index=0;
                        Area currentArea=null;
                        for (Area area : mAreas) {
                            // The comparison ignores case.
                            if (area.getTagId().equalsIgnoreCase(area_tagid)) {
                                currentArea=area;
                                break;
                            }
                            index++;
                        }
                        if (currentArea != null) {
                            mCurrentPosition=index;
                            Intent intent = new Intent(this, TaskListActivity.class);
                            intent.putExtra("areaId", currentArea.getId());
                            // AREA_ACTIVITY_REQUEST_CODE routes the return to the second case
                            // below.
                            startActivityForResult(intent, AppConfig.AREA_ACTIVITY_REQUEST_CODE);
                        } else {
                            Toast.makeText(this, "找不到编号：" + area_tagid + " 对应的区域", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Runs whatever the result code, redrawing only the row at mCurrentPosition.
            case AppConfig.AREA_ACTIVITY_REQUEST_CODE:{
                 mAdapter.notifyItemChanged(mCurrentPosition);
            }
        }
    }

    @Event(R.id.btn_qrcode_scan)
    private void onScanClick(View v) {
        Intent intent = new Intent(this, CaptureActivity.class);
        // SCANNING_REQUEST_CODE is what onActivityResult matches for scan results.
        startActivityForResult(intent, AppConfig.SCANNING_REQUEST_CODE);
    }
}
