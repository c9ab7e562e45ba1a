/*
 * Lists the equipment returned by DevType.getTaskEquipments in a vertical RecyclerView through an
 * EquipmentAdapter. The list is built once in onCreate and is not reloaded while the activity
 * stays open.
 */
package com.ellaria.estate.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ellaria.base.ActivityBase;
import com.ellaria.estate.adapter.EquipmentAdapter;
import com.ellaria.estate.bean.DevType;
import com.ellaria.gzl.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 系统概述
@ContentView(R.layout.activity_system_summary)
public class SystemSummaryActivity extends ActivityBase {
    @ViewInject(R.id.rv_equipment)
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // A RecyclerView lays out and shows nothing without a layout manager.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new EquipmentAdapter(this, DevType.getTaskEquipments()));
        initialActionbar("系统概述", View.VISIBLE);
    }
}
