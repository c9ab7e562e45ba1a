/*
 * Removes locally stored tasks and task details named by comma-separated id lists, using the
 * shared ApplicationBase database context; the setters fill the lists, then deleteTask applies
 * them.
 */
package com.ellaria.estate.bean;

import android.text.TextUtils;

import com.ellaria.base.ApplicationBase;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class TaskDeleted {
	private String task_ids;
	private String detail_ids;
	private int branch_id;
	
	public String getTask_ids() {
		return task_ids;
	}
	public void setTask_ids(String task_ids) {
		this.task_ids = task_ids;
	}
	public String getDetail_ids() {
		return detail_ids;
	}
	public void setDetail_ids(String detail_ids) {
		this.detail_ids = detail_ids;
	}

	public int getBranch_id() {
		return branch_id;
	}
	public void setBranch_id(int branch_id) {
		this.branch_id = branch_id;
	}
	
	public void deleteTask()
	{
		// Null or empty task_ids skips this block; "3,7" splits into ["3","7"], which deletes
		// tasks 3 and 7 and every detail whose task_id is 3 or 7.
		if(!TextUtils.isEmpty(task_ids))
		{
			try {
				WhereBuilder wBuilder = WhereBuilder.b("id", "in", task_ids.split(","));
				 
				ApplicationBase.DbContext.delete(Task.class,wBuilder);
				
				wBuilder = WhereBuilder.b("task_id", "in", task_ids.split(","));
				 
				ApplicationBase.DbContext.delete(TaskDetail.class,wBuilder);
			} catch (DbException e) 
			{
				e.printStackTrace();
			}
		}
		
		// This block runs even if the task deletion above threw, because each block catches its
		// own DbException.
		if(!TextUtils.isEmpty(detail_ids))
		{
			try {
				WhereBuilder wBuilder = WhereBuilder.b("id", "in", detail_ids.split(","));
				 
				ApplicationBase.DbContext.delete(TaskDetail.class,wBuilder);
			} catch (DbException e) 
			{
				e.printStackTrace();
			}
		}
	}
}
