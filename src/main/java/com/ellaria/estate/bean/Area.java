/*
 * Area entity mapped to the area table, with two queries over the local task, device and area
 * tables that both limit themselves to the task ids in the selected plan task groups. getStatus
 * summarises completion of the current user's tasks whose device sits in an area with this area's
 * tag. setCurrentState bulk-writes state into every selected task whose device belongs to this
 * area id, then refreshes plan status.
 */
package com.ellaria.estate.bean;

import com.ellaria.base.ApplicationBase;
import com.ellaria.bean.LoginUser;
import com.ellaria.bean.NameEntity;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.utils.SysUtils;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

@Table(name = "area")
public class Area extends NameEntity {
	
	@Column(name = "parent_id")
	private int parent_id;

	@Column(name = "branch_id")
	private int branch_id;
	
	@Column(name = "sort")
	private int sort;
	
	@Column(name = "tagid")
	private String tagid;

	public int getParentId(){
		return parent_id;
	}

	public void setParentId(int parent_id){
		this.parent_id = parent_id;
	}
	
	public int getBranchId(){
		return branch_id;
	}

	public void setBranchId(int branch_id){
		this.branch_id = branch_id;
	}
	
	/**
	 * Not annotated as a column, so it is held only in memory and never read from or written to
	 * the table.
	 */
	private int taskCount;
	public int getTaskCount(){
		return this.taskCount;
	}
	public void setTaskCount(int taskCount){
		this.taskCount = taskCount;
	}

	/**
	 * 获取区域标签
	 * @return
	 */
	public String getTagId() {
		return tagid;
	}
	/**
	 * 设置区域标签
	 * @param TagId
	 */
	public void setTagId(String TagId) {
		this.tagid = TagId;
	}

	public int getSort(){
		return sort;
	}
	
	public void setSort(int val){
		sort = val;
	}
	/**
	 * 区域内当前用户任务的完成状态<br/>
	 * 0-没有已完成的任务<br/>
	 * 1-部分完成<br/>
	 * 2-全部完成<br/>
	 * @return
	 */
	public int getStatus(){
		int isOK = 0;
		SqlInfo sql = new SqlInfo();
		String format = "select sum(case when task.status>0 then 1 else 0 end) as finish_count, count(task.id) as total from task " +
				" inner join device on device.id=task.dev_id inner join area on area.id=device.area_id  " +
				" where task.id in (%s) and task.user_id=%d  and area.tagid='%s'";
		// 转义单引号，防止标签内容破坏SQL语句
		String safeTagId = tagid == null ? null : tagid.replace("'", "''");
		String sqlString = String.format(format,AppConfig.getSelectPlanTaskGroups(),LoginUser.getInstance().getId(),safeTagId);
		sql.setSql(sqlString);
		try{
			DbModel ret = ApplicationBase.DbContext.findDbModelFirst(sql);
			int done_count = ret.getInt("finish_count");
			int total = ret.getInt("total");
			// The counts decide the result: 5 of 5 done gives 2, 0 of 5 gives 0, and 3 of 5 gives
			// 1.
			if(total==done_count){
				isOK = 2;
			}else if(done_count==0){
				isOK = 0;
			}else{
				isOK = 1;
			}
		}catch(DbException ex){
			// A failed query reports 0, the same as no finished task.
			ex.printStackTrace();
			isOK = 0;
		}
		return isOK;
		
	}

	/**
	 * 更新本区域内所选计划任务的状态<br/>
	 * @param current_state 写入任务的current_state
	 * @param status 写入任务的status
	 */
	public void setCurrentState(int current_state,int status){
		//按照所属区域查询任务
		SqlInfo sql = new SqlInfo();
		String format = "select task.id as task_id from task  inner join device on device.id=task.dev_id inner join area on area.id=device.area_id  " +
				" where task.id in(%s)  and area.id=%d";
		String sqlString = String.format(format,AppConfig.getSelectPlanTaskGroups(),this.getId());
		sql.setSql(sqlString);
		try {
			int currTime = SysUtils.getCurrentTimeStamp();
			List<DbModel> ret = ApplicationBase.DbContext.findDbModelAll(sql);
			for(DbModel m: ret){
				// Issues one UPDATE per task, with start_time and finish_time both set to the same
				// moment. Unlike getStatus, there is no user filter here.
				String sql1 = "update task set current_state="+current_state+",status="+status+",start_time="+currTime+",finish_time="+currTime+" where id="+m.getString("task_id");
				ApplicationBase.DbContext.execNonQuery(sql1);
			}
			// Runs after all task rows are written, so the plan status is computed from the new
			// values.
			VirtualPlan.updatePlanStatus();
		} catch (DbException e) {
			e.printStackTrace();
		}


	}
}
