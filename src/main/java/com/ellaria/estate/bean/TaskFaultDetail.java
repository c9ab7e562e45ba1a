/*
 * Maps fault_detail, the equipment items attached to a fault report by parent_id. getFaultList
 * finds the faulted equipment items for the report's company and month that no other report for
 * that company and month already lists, and returns them as unsaved TaskFaultDetail objects.
 */
package com.ellaria.estate.bean;

import com.ellaria.base.ApplicationBase;
import com.ellaria.bean.EntityBase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

@Table(name = "fault_detail")
public class TaskFaultDetail {
	@Column(isId = true, name = "id", autoGen = false)
	private int id;

	@Column(name = "name")
	private String name;

	@Column(name = "equipment_name")
	private String equipment_name;

	@Column(name = "inspection_name")
	private String inspection_name;

	@Column(name = "parent_id")
	private int parent_id;

	@Column(name = "place")
	private String place;

	@Column(name = "content")
	private String content;

	@Column(name = "comments")
	private String comments;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEquipment_name() {
		return equipment_name;
	}

	public void setEquipment_name(String equipment_name) {
		this.equipment_name = equipment_name;
	}

	public String getInspection_name() {
		return inspection_name;
	}

	public void setInspection_name(String inspection_name) {
		this.inspection_name = inspection_name;
	}

	/**
	 * The report must be non-null, since its id, company, year and month are read first. Returns
	 * an empty list, never null, if nothing is found or a query throws.
	 */
	public static List<TaskFaultDetail> getFaultList(TaskFault taskFault) {
		int parent_id = taskFault.getId();
		int companyId = taskFault.getCompanyId();
		int year = taskFault.getYear();
		int month = taskFault.getMonth();

		List<TaskFaultDetail> result = new ArrayList<TaskFaultDetail>();
		SqlInfo sqlInfo = new SqlInfo();

		// The first half of a UNION selects faulted equipment (fault=1) from regular inspections
		// (is_spotcheck=0) and names the inspection from the inspection table. The second half
		// takes spot checks (is_spotcheck=1) and names them from inspect_spot. UNION also drops
		// duplicate rows.
		String sql = "select task_equipment.id as id, equipment_list.name as name, inspection.name as inspection_name, equipment.name as equipment_name,task_equipment.content as content,inspection.comments as comments,inspection.place as place  ";
		sql = sql
				+ "from task_equipment inner join task_inspection on task_equipment.task_inspection_id=task_inspection.id  ";
		sql = sql
				+ "inner join task on task.id=task_inspection.task_id  inner join inspection on inspection.id=task_inspection.inspection_id ";
		sql = sql
				+ "inner join equipment on equipment.id=task_equipment.equipment_id inner join equipment_list on equipment_list.id=task_equipment.equipment_list_id ";
		sql = sql
				+ "where task.company_id=%d and task.year=%d and task.month=%d and  task_inspection.is_spotcheck=0 and task_equipment.fault=1 ";

		sql = sql + "union ";
		sql = sql
				+ "select task_equipment.id as id, equipment_list.name as name,inspect_spot.name as inspection_name, equipment.name as equipment_name,task_equipment.content as content,inspect_spot.comments as comments, inspect_spot.place as place ";
		sql = sql
				+ "from task_equipment inner join task_inspection on task_equipment.task_inspection_id=task_inspection.id  ";
		sql = sql
				+ "inner join task on task.id=task_inspection.task_id  inner join inspect_spot on inspect_spot.id=task_inspection.inspection_id ";
		sql = sql
				+ "inner join equipment on equipment.id=task_equipment.equipment_id inner join equipment_list on equipment_list.id=task_equipment.equipment_list_id ";
		sql = sql
				+ "where task.company_id=%d and task.year=%d and task.month=%d and task_inspection.is_spotcheck=1 and task_equipment.fault=1";

		// Six arguments are needed because each half has its own company, year and month
		// placeholders, in that order.
		sql = String.format(sql, companyId, year, month, companyId, year,
				month);

		sqlInfo.setSql(sql);

		try {

			// 得到全部的
			List<DbModel> list = ApplicationBase.DbContext
					.findDbModelAll(sqlInfo);

			if (list != null) {
				// The fault tables may not exist yet on a new database, and the next query reads
				// them.
				EntityBase.createTableIfNotExist(TaskFault.class);
				EntityBase.createTableIfNotExist(TaskFaultDetail.class);

				List<Integer> fault_detail_ids = new ArrayList<Integer>();

				// 取出已经上报过故障的任务详情
				sql = "select detail.id as id from fault_detail detail inner join fault on fault.id=detail.parent_id where fault.year=%d and fault.month=%d  and fault.company_id=%d";
				// When editing a saved report (nonzero id), its own items are left out of the
				// exclusion list so they stay selectable. A new report with id 0 excludes every
				// item already reported.
				if (parent_id != 0)
					sql += " and fault.id<>" + parent_id;

				// This query's placeholders run year, month, company, unlike the first query.
				sql = String.format(sql, year, month, companyId);

				sqlInfo.setSql(sql);

				// 得到全部的
				List<DbModel> fault_details = ApplicationBase.DbContext
						.findDbModelAll(sqlInfo);

				if (fault_details != null) {
					for (DbModel dbModel : fault_details) {
						fault_detail_ids.add(dbModel.getInt("id"));
					}
				}

				// Example: items 5, 8 and 9 are faulted, report 2 already lists 8, and report 3
				// lists 9. Editing report 3 excludes only 8 and returns 5 and 9, while a new
				// report excludes 8 and 9 and returns only 5.
				for (DbModel dbModel : list) {
					int id = dbModel.getInt("id");

					// 如果还未上报
					if( fault_detail_ids.indexOf(id) == -1)
					{
						// parent_id is not set here, so each returned detail has 0 until the
						// caller assigns it.
						TaskFaultDetail taskFaultDetail = new TaskFaultDetail();

						taskFaultDetail.setId(id);
						taskFaultDetail.setName(dbModel.getString("name"));
						taskFaultDetail.setEquipment_name(dbModel
								.getString("equipment_name"));
						taskFaultDetail.setInspection_name(dbModel
								.getString("inspection_name"));
						taskFaultDetail.setPlace(dbModel.getString("place"));
						taskFaultDetail.setContent(dbModel.getString("content"));
						taskFaultDetail.setComments(dbModel
								.getString("comments"));

						result.add(taskFaultDetail);
					}
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;

	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
