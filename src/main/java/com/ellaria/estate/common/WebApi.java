/*
 * Sends this app's server requests and, for the daily download, writes the returned records into
 * the local database. getTodayTask posts the selected project with two stored update stamps, then
 * on a worker thread turns each JSON section into an entity list, saves it through saveDataSet,
 * applies deletions and stores the returned last_update_time for the next call. uploadTask
 * attaches up to four image files per task detail through addFileRequestParams, posts the details
 * with their task, and on success marks them uploaded; on failure it logs in again with the saved
 * credentials. Callers hear back through Handler messages or a passed listener.
 */
package com.ellaria.estate.common;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ellaria.base.ApplicationBase;
import com.ellaria.base.ApplicationListener;
import com.ellaria.base.WebApiBase;
import com.ellaria.bean.EntityBase;
import com.ellaria.bean.LoginUser;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.estate.bean.Area;
import com.ellaria.estate.bean.DevType;
import com.ellaria.estate.bean.DevTypeItem;
import com.ellaria.estate.bean.Device;
import com.ellaria.estate.bean.Task;
import com.ellaria.estate.bean.TaskDeleted;
import com.ellaria.estate.bean.TaskDetail;
import com.ellaria.estate.bean.User;
import com.ellaria.estate.bean.VirtualPlan;
import com.ellaria.utils.EncryptUtils;
import com.ellaria.utils.SysUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;

public final class WebApi extends WebApiBase {

	public void getTodayTask(int id, final Handler handler) {
		RequestParams params = getBaseRequestParams(AppConfig.API_GET_TODAY_TASK_URL);
		// An id of 0 means no project is chosen: nothing is posted and the handler gets what=1
		// with a prompt.
		if (id != 0) {

			params.addBodyParameter("project_id", Integer.toString(id));
			// Both stamps are overwritten with last_update_time only after every section has been
			// imported; any failure instead resets the system stamp to 0.
			params.addBodyParameter("project_update_time", Integer.toString(AppConfig.getSelectCompanyLastUpdate()));
			params.addBodyParameter("system_update_time", Integer.toString(AppConfig.getSystemUpdateTime()));

			asynPost(params, new ApplicationListener.OnPostExecutedListener() {
				@Override
				public void postExecuted(final int tag, final Object obj) {
					// Parsing and database writes run on a new thread, and results go back only as
					// handler messages: what=Integer.MAX_VALUE carries progress text, 0 success, 1
					// an error.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (tag == API_SUCCESS_CODE) {
								try {
									// getString throws when a key is absent, which jumps to the
									// catch; sections already saved stay saved, but the stamps are
									// not advanced.
									JSONObject jnb = new JSONObject(obj.toString());

									// Every section follows one pattern: ensure the table, read
									// its key, skip it when hasJsonData rejects the text,
									// deserialize a typed list with Gson and save it. The table is
									// created even when the section is skipped.
									EntityBase.createTableIfNotExist(User.class);
									String user_json = jnb.getString("user");
									if (hasJsonData(user_json)) {
										handler.obtainMessage(Integer.MAX_VALUE, "下载巡查人员资料，请稍候").sendToTarget();
										Type type = new TypeToken<List<User>>() {
										}.getType();
										Gson gson = new Gson();
										List<User> list = gson.fromJson(user_json, type);
										saveDataSet(User.class, list);
									}

									EntityBase.createTableIfNotExist(DevType.class);
									String equipment_json = jnb.getString("dev_type");
									if (hasJsonData(equipment_json)) {
										handler.obtainMessage(Integer.MAX_VALUE, "下载巡查内容，请稍候")
												.sendToTarget();
										Type type = new TypeToken<List<DevType>>() {
										}.getType();
										Gson gson = new Gson();
										List<DevType> list = gson.fromJson(equipment_json, type);
										saveDataSet(DevType.class, list);
									}

									EntityBase.createTableIfNotExist(DevTypeItem.class);
									String equipment_list_json = jnb.getString("dev_type_item");
									if (hasJsonData(equipment_list_json)) {

										Type type = new TypeToken<List<DevTypeItem>>() {
										}.getType();
										Gson gson = new Gson();
										List<DevTypeItem> list = gson.fromJson(equipment_list_json, type);
										saveDataSet(DevTypeItem.class, list);
										// The cache is cleared only after new items were saved.
										DevTypeItem.clearCache();
									}

									EntityBase.createTableIfNotExist(Device.class);
									String inspection_json = jnb.getString("device");
									if (hasJsonData(inspection_json)) {
										handler.obtainMessage(Integer.MAX_VALUE, "下载巡查设备，请稍候")
												.sendToTarget();
										Type type = new TypeToken<List<Device>>() {
										}.getType();
										Gson gson = new Gson();
										List<Device> list = gson.fromJson(inspection_json, type);
										saveDataSet(Device.class, list);
									}

									EntityBase.createTableIfNotExist(Area.class);
									String area_json = jnb.getString("area");
									if (hasJsonData(area_json)) {
										handler.obtainMessage(Integer.MAX_VALUE, "下载区域资料，请稍候")
												.sendToTarget();
										Type type = new TypeToken<List<Area>>() {
										}.getType();
										Gson gson = new Gson();
										List<Area> list = gson.fromJson(area_json, type);
										saveDataSet(Area.class, list);
									}

									EntityBase.createTableIfNotExist(VirtualPlan.class);
									String virtual_plan_json = jnb.getString("virtual_plan");
									if (hasJsonData(virtual_plan_json)) {
										handler.obtainMessage(Integer.MAX_VALUE, "下载本月巡查任务，请稍候")
												.sendToTarget();
										// When the response carries plans, the current user's
										// plans for the selected project that ended before now are
										// deleted first, then the new list is saved.
										int end_time = SysUtils.dateTime2TimeStamp(new Date(), "yyyy-MM-dd HH:mm:ss");
										WhereBuilder wBuilder = WhereBuilder
												.b("user_id", "=", LoginUser.getInstance().getId())
												.and("project_id", "=", AppConfig.getSelectCompanyId())
												.and("plan_end_time", "<", end_time);
										ApplicationBase.DbContext.delete(VirtualPlan.class, wBuilder);

										Type type = new TypeToken<List<VirtualPlan>>() {
										}.getType();
										Gson gson = new Gson();
										List<VirtualPlan> list = gson.fromJson(virtual_plan_json, type);
										for (VirtualPlan virtual_plan : list) {
											// Each plan's id is set from its getHashCode value
											// before saving, so the stored key comes from that
											// value rather than from the JSON.
											virtual_plan.setId(virtual_plan.getHashCode());
										}
										saveDataSet(VirtualPlan.class, list);
									}

									EntityBase.createTableIfNotExist(Task.class);
									String task_json = jnb.getString("task");
									if (hasJsonData(task_json)) {
										Type type = new TypeToken<List<Task>>() {
										}.getType();
										Gson gson = new Gson();
										List<Task> list = gson.fromJson(task_json, type);
										saveDataSet(Task.class, list);
									}

									EntityBase.createTableIfNotExist(TaskDetail.class);
									String task_detail_json = jnb.getString("task_detail");
									if (hasJsonData(task_detail_json)) {
										Type type = new TypeToken<List<TaskDetail>>() {
										}.getType();
										Gson gson = new Gson();
										List<TaskDetail> list = gson.fromJson(task_detail_json, type);
										saveDataSet(TaskDetail.class, list);
									}

									// Deleted-task entries are never stored; no table is created
									// for them, and each entry only calls deleteTask.
									String task_deleted_json = jnb.getString("task_deleted");
									if (hasJsonData(task_deleted_json)) {
										Type type = new TypeToken<List<TaskDeleted>>() {
										}.getType();
										Gson gson = new Gson();
										List<TaskDeleted> list = gson.fromJson(task_deleted_json, type);
										for (TaskDeleted deleted : list) {
											deleted.deleteTask();
										}
									}

									// A non-integer value throws NumberFormatException and takes
									// the error path. The final what=0 message carries the whole
									// raw response.
									int lastUpdateTime = Integer.parseInt(jnb.getString("last_update_time"));
									handler.obtainMessage(Integer.MAX_VALUE, "下载任务完成").sendToTarget();
									AppConfig.setSelectCompanyLastUpdate(lastUpdateTime);
									AppConfig.setSystemUpdateTime(lastUpdateTime);
									handler.obtainMessage(0, obj).sendToTarget();
								} catch (Exception ex) {
									// Resetting the stamp here keeps a failed import from being
									// recorded as up to date.
									AppConfig.setSystemUpdateTime(0);
									ex.printStackTrace();
									handler.obtainMessage(1, ex.getMessage()).sendToTarget();
								}
							} else {
								// A non-success tag leaves both stamps untouched and reports the
								// raw response text.
								handler.obtainMessage(1, "数据下载错误！" + obj.toString()).sendToTarget();
							}

						}
					}).start();
				}
			});
		} else {
			handler.obtainMessage(1, "请先选择项目！").sendToTarget();
		}

	}

	/**
	 * An empty list does nothing. If the table already holds any row, saveOrUpdate is used so rows
	 * with existing ids are replaced; otherwise the list is inserted with save. DbException is
	 * rethrown unchecked so getTodayTask's catch reports it with what=1.
	 */
	private static void saveDataSet(Class<?> entityType, List<?> list) {
		if (list.size() > 0)
			try {
				EntityBase.createTableIfNotExist(entityType);

				if (ApplicationBase.DbContext.selector(entityType).count() > 0) {
					ApplicationBase.DbContext.saveOrUpdate(list);
				} else {
					ApplicationBase.DbContext.save(list);
				}
			} catch (DbException e) {
				throw new RuntimeException(e);
			}
	}

	/**
	 * Keys are "<id>_image_<n>", n being the 1-based position in paths. The index advances even
	 * for empty or missing paths, so detail 7 with only its third image on disk sends the key
	 * "7_image_3".
	 */
	private void addFileRequestParams(RequestParams params, int id, String... paths) {
		int index = 1;
		for (String path : paths) {
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file.exists()) {
					String key = id + "_image_" + index;
					params.addBodyParameter(key, file);
				}
			}
			index++;
		}
	}

	/**
	 * Wraps one detail in a list so both overloads share one request path.
	 */
	public void uploadTask(TaskDetail taskDetail, final Task task, final Handler handler) {
		ArrayList<TaskDetail> list = new ArrayList<TaskDetail>();
		list.add(taskDetail);
		uploadTask(list, task, handler);

	}

	public void uploadTask(final List<TaskDetail> taskDetails, final Task task, final Handler handler) {

		// A null or empty list posts nothing and sends no handler message.
		if (taskDetails != null && taskDetails.size() > 0) {

			RequestParams params = getBaseRequestParams(AppConfig.API_POST_TASK_URL);

			// One timestamp in seconds is shared by all details and set before serialization, so
			// it travels in the JSON.
			int updateTime = (int) (System.currentTimeMillis() / 1000);
			List<Integer> ids = new ArrayList<Integer>(taskDetails.size());
			for (TaskDetail taskDetail : taskDetails) {
				addFileRequestParams(params, taskDetail.getId(), taskDetail.getImage_1(), taskDetail.getImage_2(),
						taskDetail.getImage_3(), taskDetail.getImage_4());
				taskDetail.setUpdateTime(updateTime);
				ids.add(taskDetail.getId());
			}

			// 数据上传。
			String detail_json = new Gson().toJson(taskDetails);
			params.addBodyParameter("task_detail", detail_json);
			String task_json = new Gson().toJson(task);
			params.addBodyParameter("task", task_json);

			asynPost(params, new ApplicationListener.OnPostExecutedListener() {
				@Override
				public void postExecuted(int tag, Object obj) {
					if (tag == API_SUCCESS_CODE) {
						try {
							// The server answer must parse as an int; it becomes the project's
							// stored update stamp, and a non-integer reply goes to the catch and
							// reports what=1.
							AppConfig.setSelectCompanyLastUpdate(Integer.parseInt(obj.toString()));

							// The local task is marked status 2 only after the server has accepted
							// the upload.
							String sql = "update task set status=2 where id=" + task.getId();

							ApplicationBase.DbContext.execNonQuery(sql);
							// 标记上传完毕
							for (TaskDetail taskDetail : taskDetails) {
								// Only the state column is written, leaving the detail's other
								// stored fields as they are.
								taskDetail.setState(2);
								EntityBase.updateInstance(taskDetail, "state");
								// Only the image_1 file is removed. It is deleted through its
								// canonical path, then again through the original path if that
								// still exists as a file.
								if (!TextUtils.isEmpty(taskDetail.getImage_1())) {
									File file = new File(taskDetail.getImage_1());
									file.getCanonicalFile().delete();
									if (file.exists() && file.isFile()) {
										file.delete();
									}
								}
							}

							// handler may be null, so every message is guarded.
							if (handler != null) {
								handler.obtainMessage(0, "上传成功！").sendToTarget();
							}
						} catch (Exception ex) {
							if (handler != null) {
								handler.obtainMessage(1, "保存失败！").sendToTarget();
							}
						}
					} else {
						// The saved password is DES-encrypted with the account as key, so both
						// must be read before decrypting. The login uses a null handler, the
						// upload is not retried here, and the caller gets what=2 with the response
						// text.
						String account = ApplicationBase.LocalData.getString("input.user", "");
						String encryptPwd = ApplicationBase.LocalData.getString("input.password", "");
						String password = EncryptUtils.decryptDES(encryptPwd, account);
						// 重新登录
						login(account, password, null);

						if (handler != null) {
							handler.obtainMessage(2, obj.toString()).sendToTarget();
						}
					}
				}
			});
		}
	}

	public void updateTaskCurrentState(Task task, ApplicationListener.OnPostExecutedListener callback) {
		RequestParams params = getBaseRequestParams(AppConfig.API_UPDATE_TASK_CURRENT_STATE);
		// The caller's task object is changed here: its project id is overwritten with the
		// selected company before serialization.
		task.setProjectId(AppConfig.getSelectCompanyId());
		String task_json = new Gson().toJson(task);
		params.addBodyParameter("task", task_json);
		asynPost(params, callback);
	}

	public void updateAreaCurrentState(int area_id, int currentState,
			ApplicationListener.OnPostExecutedListener callback) {
		RequestParams params = getBaseRequestParams(AppConfig.API_UPDATE_AREA_CURRENT_STATE);
		params.addBodyParameter("current_state", Integer.toString(currentState));
		// The task groups come from the plan last selected and stored in AppConfig.
		params.addBodyParameter("task_groups", AppConfig.getSelectPlanTaskGroups());
		params.addBodyParameter("area_id", Integer.toString(area_id));

		asynPost(params, callback);

	}

	/**
	 * Only the base parameters are sent; the callback receives the raw tag and response.
	 */
	public void getRepairTask(ApplicationListener.OnPostExecutedListener callback) {
		RequestParams params = getBaseRequestParams(AppConfig.API_GET_REPAIR_TASK_URL);
		asynPost(params, callback);
	}

	public void updateDevicePowerState(int device_id, int state, ApplicationListener.OnPostExecutedListener callback) {
		RequestParams params = getBaseRequestParams(AppConfig.API_UPDATE_DEVICE_POWER_STATE);

		// Both values are sent as decimal strings, and the callback handles the result.
		params.addBodyParameter("device_id", Integer.toString(device_id));
		params.addBodyParameter("state", Integer.toString(state));

		asynPost(params, callback);
	}

}
