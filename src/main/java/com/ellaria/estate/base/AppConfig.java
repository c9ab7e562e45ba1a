/*
 * Central holder of request codes, preference keys, device type codes and server endpoints, plus
 * static accessors that read and write the local preference store in ApplicationBase.LocalData.
 * Each setter commits at once, so a value read back straight after is the new one. Some values are
 * scoped: the last-update time is stored per selected company, and the selected plan task groups
 * string is later pasted into SQL by Area and Task. Loading the class reads LocalData, and may
 * read the Android resources, so both must be ready before any member here is first touched.
 */
package com.ellaria.estate.base;

import com.ellaria.base.ApplicationBase;
import com.ellaria.gzl.R;

public final class AppConfig {
	
	/**
	 * Computed once when the class loads. A later setRemoteHost call is saved, but this value and
	 * the URLs built from it keep the old host until the process restarts.
	 */
	public final static String REMOTE_HOST = getRemoteHost();
	public static final int SCANNING_REQUEST_CODE = 1001;
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1002;
	public static final int TASKDETAIL_ACTIVITY_REQUEST_CODE = 1003;
	public static final int PLAN_ACTIVITY_REQUEST_CODE = 1004;
	public static final int REPAIR_ACTIVITY_REQUEST_CODE = 1005;
	public static final int AREA_ACTIVITY_REQUEST_CODE = 1006;
	public final static String LOCAL_DATA = "local_data";
	/**
	 * Static finals initialise in textual order, so this URL and the other host-based URLs depend
	 * on REMOTE_HOST being declared above them.
	 */
	public final static String UPLOAD_TASK_PATH = REMOTE_HOST + "/Application/Maintenance/Upload/TaskAttachment/";
	public final static String DB_NAME = "maintenance.db3";
	public final static String SYSTEM_UPDATE_TIME = "system_update_time";
	public final static String JSON_USERS_KEY = "users";
	public final static String JSON_COMPANYS_KEY = "companys";
	public final static String PROJECT_ID_KEY = "project_id";
	
	public final static String PROJECT_UPDATE_TIME="project_update_time";
	public final static String PLAN_TASK_GROUPS_KEY="plan_task_groups";

	public final static int DEV_TYPE_CHECK=0;
	public final static int DEV_TYPE_MAINTAIN=1;
	public final static int DEV_TYPE_GUARD=2;
	public final static int DEV_TYPE_CLEANING=3;
	public final static int DEV_TYPE_VISITOR=4;

	public final static String ABOUTUS_URL = REMOTE_HOST + "/Publish/aboutus";
	public final static String VERSION_URL = REMOTE_HOST + "/Publish/version";

	public final static String CONTENT_KEY = "content";
	public final static String RECORD_KEY = "record";
	public final static String INSPECTION_KEY = "inspection_id";
	public final static String EQUIPMENT_KEY = "equipment_id";
	public final static String TASK_INSPECTION_KEY = "task_inspection_id";
	public final static String EQUIPMENT_DETAIL_KEY = "equipment_list_id";
	public final static String IS_SPOTCHECK = "is_spotcheck";
	public final static String BAIDU_PUSH_APIKEY = "YOUR_BAIDU_PUSH_API_KEY";
	
	public final static String API_GET_TODAY_TASK_URL = "/getTodayTask";
	public final static String API_GET_REPAIR_TASK_URL = "/getRepairTask";
	public final static String API_GET_TASK_URL = "/getTask";
	public final static String API_POST_TASK_URL = "/uploadTask";
	public final static String API_POST_FAULT_URL = "/uploadFault";
	public final static String API_UPDATE_TASK_CURRENT_STATE = "/updateTaskCurrentState";
	public final static String API_UPDATE_AREA_CURRENT_STATE = "/updateAreaCurrentState";
	public final static String API_UPDATE_DEVICE_POWER_STATE = "/updateDevicePowerState";
	
	public static int getSystemUpdateTime(){
		return ApplicationBase.LocalData.getInt(SYSTEM_UPDATE_TIME, 0);
	}
	
	public static void setSystemUpdateTime(int val){
		ApplicationBase.LocalData.edit().putInt(SYSTEM_UPDATE_TIME, val).commit();
	}
	
	/**
	 * 获取选中的项目id
	 * @return
	 */
	public static int getSelectCompanyId(){
		// Stored under the companys key, and 0 when no company has been selected.
		return ApplicationBase.LocalData.getInt(JSON_COMPANYS_KEY, 0);
	}
	/**
	 * 设置选中的项目id
	 * @param CompanyId
	 */
	public static void setSelectCompanyId(int CompanyId){
		ApplicationBase.LocalData.edit().putInt(JSON_COMPANYS_KEY, CompanyId).commit();
	}

	/**
	 * 获取选中的项目名称
	 * @return
	 */
	public static String getSelectCompanyName(){
		return ApplicationBase.LocalData.getString("SELECT_COMPANY_NAME", "");
	}
	/**
	 * 设置选中的项目名称
	 * @param CompanyName
	 */
	public static void setSelectCompanyName(String CompanyName){
		ApplicationBase.LocalData.edit().putString("SELECT_COMPANY_NAME", CompanyName).commit();
	}
	
	public static void setSelectCompanyLastUpdate(int lasttime){
		int CompanyId = getSelectCompanyId();
		// The key is the prefix plus the selected company id. For example, company 7 gives
		// project_update_time7, so the company must be selected before this is called.
		ApplicationBase.LocalData.edit().putInt(PROJECT_UPDATE_TIME+CompanyId, lasttime).commit();
	}
	
	public static int getSelectCompanyLastUpdate(){
		int CompanyId = getSelectCompanyId();
		return ApplicationBase.LocalData.getInt(PROJECT_UPDATE_TIME+CompanyId, 0);
	}
	
	
	/**
	 * 设置选中的计划
	 * @param PlanTaskGroups
	 */
	public static void setSelectPlanTaskGroups(String PlanTaskGroups){
		// Stored verbatim. Area and Task paste it into an SQL in (...) list, so it must be a
		// comma-separated list of task ids.
		ApplicationBase.LocalData.edit().putString(PLAN_TASK_GROUPS_KEY, PlanTaskGroups).commit();
	}
	
	/**
	 * 获取选中的计划
	 * @return
	 */
	public static String getSelectPlanTaskGroups(){
		return ApplicationBase.LocalData.getString(PLAN_TASK_GROUPS_KEY, "");
	}
	
	/**
	 * 读取远程服务器地址，未设置时使用资源中的默认值
	 * @return
	 */
	public static String  getRemoteHost(){
		String ret = ApplicationBase.LocalData.getString("REMOTE_HOST", "");
		// An empty stored value, including a key that was never set, falls back to the remote_host
		// string resource.
		if("".equals(ret)){
			ret = ApplicationBase.Context.getResources().getString(R.string.remote_host);
		}
		return ret;
	}
	
	public static void setRemoteHost(String host){
		ApplicationBase.LocalData.edit().putString("REMOTE_HOST", host).commit();
	}
	//选中的任务类型
	public static int getSelectFlag(){
		return ApplicationBase.LocalData.getInt("SELECT_TYPE", 0);
	}
	public static void setSelectFlag(int val){
		ApplicationBase.LocalData.edit().putInt("SELECT_TYPE", val).commit();
	}
}
