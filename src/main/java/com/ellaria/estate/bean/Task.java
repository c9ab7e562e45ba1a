/*
 * Task entity mapped to the task table, linking a project, device and user with status, fault,
 * timing and state fields, plus static helpers over the local database. startTask stamps the first
 * start time. updateTaskData marks a task done, saves it, copies its current_state to its device
 * and refreshes plan status. getModelByCode finds a selected task by scanned device code, and
 * getUploadProgress reports the share of the user's tasks not at status 1.
 */
package com.ellaria.estate.bean;

import com.ellaria.base.ApplicationBase;
import com.ellaria.bean.EntityBase;
import com.ellaria.bean.LoginUser;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.utils.SysUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

@Table(name = "task")
public class Task extends EntityBase {

	@Column(name = "project_id")
	private int project_id;

	@Column(name = "dev_id")
	private int dev_id;

	@Column(name = "user_id")
	private int user_id;

	@Column(name = "status")
	private short status;

	@Column(name = "fault")
	private short fault;
	
	/**
	 * 责任部门
	 */
	@Column(name = "maintain_by_code")
	private int maintain_by_code;
	
	/**
	 * 监督部门
	 */
	@Column(name = "check_by_code")
	private int check_by_code;

	/**
	 * 开始时间<br/>
	 * 时间戳<br/>
	 */
	@Column(name = "start_time")
	private int start_time;

	/**
	 * 完成时间<br/>
	 * 时间戳<br/>
	 */
	@Column(name = "finish_time")
	private int finish_time;

	/**
	 * 计划时间<br/>
	 * 时间戳<br/>
	 */
	@Column(name = "plan_time")
	private int plan_time;

	@Column(name = "current_state")
	private int current_state;

	@Column(name = "period_type")
	private int period_type;

	@Column(name = "task_user")
	private int task_user;

	/**
	 * Not a column, so it lives only in memory and is lost when the task is reloaded.
	 */
	private short operate_type;

	public int getProjectId() {
		return project_id;
	}

	public void setProjectId(int project_id) {
		this.project_id = project_id;
	}

	public int getDev_id() {
		return dev_id;
	}

	public void setDev_id(int dev_id) {
		this.dev_id = dev_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public short getFault() {
		return fault;
	}

	public void setFault(short fault) {
		this.fault = fault;
	}

	public int getPlanTime() {
		return plan_time;
	}

	public void setPlanTime(int plan_time) {
		this.plan_time = plan_time;
	}

	public Device getDevice() {
		// Queries the database on each call and never returns null: a missing device yields a new,
		// empty Device that is not saved.
		Device result = findInstance(Device.class, dev_id);
		if (result == null) {
			result = new Device();
		}
		return result;
	}

	public short getOperateType() {
		return operate_type;
	}

	public void setOperateType(short val) {
		this.operate_type = val;
	}

	public int getStartTime() {
		return start_time;
	}

	public void setStartTime(int start_time) {
		this.start_time = start_time;
	}

	public int getFinishTime() {
		return finish_time;
	}

	public void setFinishTime(int finish_time) {
		this.finish_time = finish_time;
	}

	public int getCurrent_state() {
		return current_state;
	}

	public void setCurrent_state(int val) {
		this.current_state = val;
		if (getDevice() != null) {
			getDevice().setState(val);
		}
	}

	public int getPeriodType() {
		return period_type;
	}

	public void setPeriodType(int period_type) {
		this.period_type = period_type;
	}

	public int getTaskUser() {
		return task_user;
	}
	
	public int getMaintainByCode(){
		return maintain_by_code;
	}
	public void setMaintainByCode(int mc){
		maintain_by_code = mc;
	}
	
	public int getCheckByCode(){
		return check_by_code;
	}
	
	public void setCheckByCode(int cbc){
		check_by_code = cbc;
	}

	public void setTaskUser(int task_user) {
		this.task_user = task_user;
	}

	/**
	 * 通过设备编码查询任务<br/>
	 * 巡检器件
	 */
	public static DbModel getModelByCode(String code) {
		DbModel result = null;
		try {
			SqlInfo sql = new SqlInfo();
			// Left join on device, limited to the selected plan task groups and the logged-in
			// user. Only the first matching row is returned, and the result is null when the query
			// throws.
			String format = "select task.id,device.name as name,device.code  from task left join device on device.id=task.dev_id "
					+ "  where task.id in (%s) and task.user_id=%d and device.code='%s'";
			// 转义单引号，防止扫描内容破坏SQL语句
			String safeCode = code == null ? null : code.replace("'", "''");
			String sqlString = String.format(format,
					AppConfig.getSelectPlanTaskGroups(),
					LoginUser.getInstance().getId(), safeCode);
			sql.setSql(sqlString);
			result = ApplicationBase.DbContext.findDbModelFirst(sql);

		} catch (DbException ex) {

			ex.printStackTrace();
		}
		return result;
	}

	public static Task updateTaskData(int taskId) {
		// Returns the same instance after updateTaskData has changed and saved it.
		Task taskModel = findInstance(Task.class, taskId);
		updateTaskData(taskModel);
		return taskModel;
	}

	public static void updateTaskData(Task task) {
		int currTime = SysUtils.getCurrentTimeStamp();
		// An existing start time, for example one stamped by startTask, is kept; only a task that
		// was never started gets the current time.
		if (task.getStartTime() == 0)
			task.setStartTime(currTime);
		task.setFinishTime(currTime);
		// Status 1 counts as finished in Area.getStatus and is the value getUploadProgress counts
		// as offline.
		task.setStatus((short)1);
		try {
			ApplicationBase.DbContext.saveOrUpdate(task);

			// Reloads the device row so the saved state matches the task's current_state. A
			// missing device is skipped.
			Device model = findInstance(Device.class, task.getDev_id());
			if (model != null) {
				model.setState(task.getCurrent_state());
				ApplicationBase.DbContext.saveOrUpdate(model);
			}
			VirtualPlan.updatePlanStatus();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void startTask(int taskId) {
		Task taskModel = findInstance(Task.class, taskId);
		if (taskModel != null) {
			int currTime = SysUtils.getCurrentTimeStamp();
			if (taskModel.getStartTime() == 0) {
				taskModel.setStartTime(currTime);
				// Writing only start_time leaves every other column in the row as stored.
				updateInstance(taskModel, "start_time");// 只更新开始时间
			}
		}
	}
	
	//上报进度
	public static int getUploadProgress(){
		int ret = 100;
		try{
		SqlInfo sql = new SqlInfo();
		// Counts all of the user's tasks, not only those in the selected plan task groups.
		String format = "select sum(case status when 1 then 1 else 0 end) as offlines,count(*) as total from task  where user_id=%d";
		String sqlString = String.format(format, LoginUser.getInstance().getId());
		sql.setSql(sqlString);
		DbModel model = ApplicationBase.DbContext.findDbModelFirst(sql);
		if(model!=null){
			float total = model.getFloat("total");
			float offlines = model.getInt("offlines");
			if(total>0){
				// For example, 3 offline of 8 gives ceil(37.5) = 38, so 62 is returned. With no
				// tasks, or on any error, the result stays 100.
				ret = (int) (100 - Math.ceil(offlines / total * 100));
			}
		}
		}catch(Exception ex){
			ex.printStackTrace();
			ret = 100;
		}
		return ret;
	}
	
	
}
