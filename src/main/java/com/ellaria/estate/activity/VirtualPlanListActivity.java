/*
 * Shows the plan list for one status at a time. A radio group picks unstarted, in-progress or
 * finished plans. Each change replaces the fragment in the container with a new
 * VirtualPlanListFragment whose arguments carry that status.
 */
package com.ellaria.estate.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.ellaria.base.FragmentActivityBase;
import com.ellaria.estate.bean.VirtualPlan;
import com.ellaria.gzl.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Lists the plans of the selected type, one VirtualPlanListFragment per status tab.
 */
@ContentView(R.layout.activity_virtualplan_list)
public class VirtualPlanListActivity extends FragmentActivityBase implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.rg_plan_status)
    private RadioGroup mStatusGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initialActionbar("任务计划", View.VISIBLE);
        mStatusGroup.setOnCheckedChangeListener(this);
        // The listener is registered first, so this initial check builds the first fragment.
        mStatusGroup.check(R.id.rb_plan_unstart);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the doing and finished buttons maps to unstarted.
        int status = VirtualPlan.STATUS_UNSTART;
        if (checkedId == R.id.rb_plan_doing) {
            status = VirtualPlan.STATUS_DOING;
        } else if (checkedId == R.id.rb_plan_finished) {
            status = VirtualPlan.STATUS_FINISHED;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        VirtualPlanListFragment fragment = new VirtualPlanListFragment();
        fragment.setArguments(bundle);
        // replace discards the previous tab's fragment, and nothing is added to the back stack, so
        // Back leaves the activity rather than returning to the earlier tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_plan_container, fragment).commit();
    }
}
