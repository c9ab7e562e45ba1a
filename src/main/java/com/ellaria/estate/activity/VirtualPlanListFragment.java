/*
 * Shows the virtual plans that have one status, taken from the "status" argument, as a list. The
 * shared adapter calls back into this fragment for layouts, holders, binding, count and clicks.
 * loadPlanDataset reads the plans through VirtualPlan.getPlans, resizes the adapter and redraws
 * it. Tapping a plan saves its task groups in AppConfig and blocks plans whose planned time is
 * still ahead. Otherwise it opens TaskListActivity or AreaListActivity for a result, depending on
 * AppConfig's selected flag. When that screen returns, the list reloads with the same status.
 */
package com.ellaria.estate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ellaria.base.RecyclerViewAdapter;
import com.ellaria.base.RecyclerViewListener;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.estate.bean.VirtualPlan;
import com.ellaria.gzl.R;
import com.ellaria.utils.SysUtils;
import com.ellaria.widget.TitleContentViewHolder;
import com.ellaria.widget.TitleViewHolder;

import java.util.List;

public  class VirtualPlanListFragment extends Fragment implements RecyclerViewListener {

    private List<VirtualPlan> mVirtualPlans;
    private RecyclerView
            mRecyclerView;
    private RecyclerViewAdapter mAdapter;
    /**
     * This is kept so that reloads after returning from a plan use the same status filter as the
     * first load.
     */
    private int mStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contextView = inflater.inflate( R.layout.fragment_virtualplan_list, parentView, false);
        initialDataView(contextView);
        return contextView;
    }

    //初始化控件
    private void initialDataView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_tasklist);
        // If the layout has no rv_tasklist, mAdapter stays null and loadPlanDataset does nothing.
        if(mRecyclerView!=null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
            mRecyclerView.setLayoutManager(layoutManager);

            mAdapter = new RecyclerViewAdapter(getActivity(),0);
            mAdapter.setRecyclerViewListener(this);
            mRecyclerView.setAdapter(mAdapter);
        }
        Bundle bundle = getArguments();
        // The fragment must be created with arguments, and a missing "status" key reads as 0.
        mStatus = bundle.getInt("status");
        loadPlanDataset(mStatus);
    }

    @Override
    public int onGetItemLayoutResource(int position) {
        return com.ellaria.R.layout.layout_title_content;
    }

    @Override
    public void onBindViewHolder(TitleViewHolder viewHolder, int position) {
        TitleContentViewHolder tvh = (TitleContentViewHolder) viewHolder;
        tvh.TitleTextView.setText(mVirtualPlans.get(position).getName());
        VirtualPlan virtualPlan = mVirtualPlans.get(position);
        String strContent ="任务状态："+ virtualPlan.getStatusText();
        // The start time is shown only once the plan has left STATUS_UNSTART.
        if(virtualPlan.getStatus()!=VirtualPlan.STATUS_UNSTART) {
            strContent += "\n开始时间：" + SysUtils.timeStamp2MonthDayTime(virtualPlan.getStart_time());
        }
        tvh.ContentTextView.setText(strContent);
        // The current time is in whole seconds, which is the unit compared with getPlanTime. For
        // example, a plan time 600 seconds later than now is greater, so it picks the colour with
        // alpha 0x80.
        int current_time = (int) (System.currentTimeMillis() / 1000L);
        // 未到计划时间的任务以半透明色显示
        int fontColor=virtualPlan.getPlanTime()>current_time?0x80808FF0:0xFF000000;
        tvh.TitleTextView.setTextColor(fontColor);
        tvh.ContentTextView.setTextColor(fontColor);
    }

    @Override
    public TitleViewHolder onGetHolderFromView(View view) {
        return new TitleContentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Before the first successful load the list is null, so the adapter sees no rows.
        return mVirtualPlans == null ? 0 : mVirtualPlans.size();
    }

    @Override
    public void onItemClick(View view, int position) {
        VirtualPlan obj=mVirtualPlans.get(position);
        if(obj != null) {
            // The task groups are stored before the time check, so even a refused plan becomes the
            // selected one.
            AppConfig.setSelectPlanTaskGroups(obj.getTaskGroups());
            int current_time = (int) (System.currentTimeMillis() / 1000L);
            if(obj.getPlanTime()>current_time) {
                Toast.makeText(getActivity(),"任务时间未开始！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only DEV_TYPE_MAINTAIN goes straight to the task list. Every other flag goes through
            // area selection first.
            if(AppConfig.getSelectFlag() == AppConfig.DEV_TYPE_MAINTAIN) { //设备巡查/维保点
                Intent intent = new Intent(getActivity(), TaskListActivity.class);
                startActivityForResult(intent, AppConfig.PLAN_ACTIVITY_REQUEST_CODE);
            }
            else{//按区域选择巡查点
                Intent intent = new Intent(getActivity(), AreaListActivity.class);
                startActivityForResult(intent, AppConfig.PLAN_ACTIVITY_REQUEST_CODE);
            }
        }
    }

    public void loadPlanDataset(int status)
    {
        if(mAdapter!=null) {
            mVirtualPlans =  VirtualPlan.getPlans(status);
            if(mVirtualPlans!=null) {
                // The count is set before the refresh so the adapter reports the new size. A null
                // result leaves the old list and count in place.
                mAdapter.setItemCount(mVirtualPlans.size());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keyed on requestCode only, so the list reloads after any return from
        // PLAN_ACTIVITY_REQUEST_CODE, as long as task groups are still selected.
        switch (requestCode) {
            case AppConfig.PLAN_ACTIVITY_REQUEST_CODE://从巡查点列表界面返回
                String task_groups=AppConfig.getSelectPlanTaskGroups();
                // An empty or null task-groups value skips the reload, and the list keeps showing
                // its previous data.
                if(!TextUtils.isEmpty(task_groups)){
                    loadPlanDataset(mStatus);
                }
                break;
            default:
                break;
        }
    }
}
