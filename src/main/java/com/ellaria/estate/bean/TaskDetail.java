/*
 * Maps the task_detail table, whose rows are linked to a task by task_id and to a type item by
 * type_item_id, and hold a current and previous value, four extra values, four image fields, a
 * fault flag and timestamps. getList loads one task's rows in sort order. toDbModel flattens one
 * row, optionally merged with its DevTypeItem, into a string-keyed DbModel. The minval, maxval,
 * name and defval fields carry no @Column, so they are not read from or written to the table and
 * are only filled through their setters.
 */
package com.ellaria.estate.bean;

import com.ellaria.bean.EntityBase;

import java.util.List;

import org.xutils.db.Selector;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

@Table(name = "task_detail")
public class TaskDetail extends EntityBase {

	/**
	 * toDbModel does not look this id up, so the caller must pass the matching DevTypeItem itself.
	 */
	@Column(name = "type_item_id")
	private int type_item_id;

	@Column(name = "last_value")
	private String last_value;

	@Column(name = "value")
	private String value;

	@Column(name = "item_update_time")
	private int item_update_time;

	@Column(name = "value_1")
	private String value_1;

	@Column(name = "value_2")
	private String value_2;

	@Column(name = "value_3")
	private String value_3;

	@Column(name = "value_4")
	private String value_4;

	@Column(name = "sort")
	private int sort;

	@Column(name = "fault")
	private int fault;

	@Column(name = "image_1")
	private String image_1;

	@Column(name = "image_2")
	private String image_2;

	@Column(name = "image_3")
	private String image_3;

	@Column(name = "image_4")
	private String image_4;

	@Column(name = "content")
	private String content;

	@Column(name = "update_time")
	private int update_time = 0;

	/**
	 * This is the owning task's id; getList filters on it, and TaskDeleted.deleteTask deletes
	 * details by it.
	 */
	@Column(name = "task_id")
	private int task_id;

	@Column(name = "state")
	private int state = 0;

	@Column(name = "dev_id")
	private int dev_id;

	@Column(name = "kind")
	private int kind;

	@Column(name = "period_type")
	private int period_type;

	@Column(name = "force_snap")
	private int force_snap;

	@Column(name = "is_snap")
	private int is_snap;

	/**
	 * Not annotated, so the ORM keeps this in memory only; toDbModel ignores it and takes minval
	 * from the type item instead.
	 */
	private String minval;

	private String maxval;

	private String name;

	/**
	 * Also unmapped, but unlike minval and maxval, toDbModel copies this into its output.
	 */
	private String defval;

	public int getTypeItemId() {
		return type_item_id;
	}

	public void setTypeItemId(int type_item_id) {
		this.type_item_id = type_item_id;
	}

	public int getIsSnap() {
		return this.is_snap;
	}

	public void setIsSnap(int is_snap) {
		this.is_snap = is_snap;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue1() {
		return value_1;
	}

	public void setValue1(String value) {
		this.value_1 = value;
	}

	public String getValue2() {
		return this.value_2;
	}

	public void setValue2(String value) {
		this.value_2 = value;
	}

	public String getValue3() {
		return this.value_3;
	}

	public void setValue3(String value) {
		this.value_3 = value;
	}

	public String getValue4() {
		return this.value_4;
	}

	public void setValue4(String value) {
		this.value_4 = value;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFault() {
		return this.fault;
	}

	public void setFault(int fault) {
		this.fault = fault;
	}

	public String getMinval() {
		return this.minval;
	}

	public void setMinval(String minval) {
		this.minval = minval;
	}

	public String getMaxval() {
		return this.maxval;
	}

	public void setMaxval(String maxval) {
		this.maxval = maxval;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefval() {
		return this.defval;
	}

	public void setDefval(String defval) {
		this.defval = defval;
	}

	public String getImage_1() {
		return image_1;
	}

	public void setImage_1(String image_1) {
		this.image_1 = image_1;
	}

	public String getImage_2() {
		return image_2;
	}

	public void setImage_2(String image_2) {
		this.image_2 = image_2;
	}

	public String getImage_3() {
		return image_3;
	}

	public void setImage_3(String image_3) {
		this.image_3 = image_3;
	}

	public String getImage_4() {
		return image_4;
	}

	public void setImage_4(String image_4) {
		this.image_4 = image_4;
	}

	public int getTaskId() {
		return task_id;
	}

	public void setTaskId(int task_id) {
		this.task_id = task_id;
	}

	public int getUpdateTime() {
		return update_time;
	}

	public void setUpdateTime(int update_time) {
		this.update_time = update_time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getDeviceId() {
		return dev_id;
	}

	public void setDeviceId(int dev_id) {
		this.dev_id = dev_id;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getLastValue() {
		return last_value;
	}

	public void setLastValue(String last_value) {
		this.last_value = last_value;
	}

	public int getItemUpdateTime() {
		return item_update_time;
	}

	public void setItemUpdateTime(int item_update_time) {
		this.item_update_time = item_update_time;
	}

	public int getKind() {
		return this.kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getPeriodType() {
		return this.period_type;
	}

	public void setPeriodType(int period_type) {
		this.period_type = period_type;
	}

	public int getForceSnap() {
		return force_snap;
	}

	public void setForceSnap(int force_snap) {
		this.force_snap = force_snap;
	}

	/**
	 * Every value becomes a string: int fields go through Integer.toString, so a fault of 1
	 * becomes "1", and null String fields stay null. The key for last_value is "lastvalue", not
	 * the column name, so readers of the model must use that key.
	 */
	public DbModel toDbModel(DevTypeItem typeItem) {
		DbModel dbModel = new DbModel();

		dbModel.add("defval", this.getDefval());
		dbModel.add("id", Integer.toString(this.getId()));
		dbModel.add("value", this.getValue());
		dbModel.add("value_1", this.getValue1());
		dbModel.add("value_2", this.getValue2());
		dbModel.add("value_3", this.getValue3());
		dbModel.add("value_4", this.getValue4());
		dbModel.add("fault", Integer.toString(this.getFault()));
		dbModel.add("image_1", this.getImage_1());
		dbModel.add("image_2", this.getImage_2());
		dbModel.add("image_3", this.getImage_3());
		dbModel.add("image_4", this.getImage_4());
		dbModel.add("content", this.getContent());
		dbModel.add("lastvalue", this.getLastValue());
		dbModel.add("force_snap", Integer.toString(this.getForceSnap()));
		dbModel.add("update_time", Integer.toString(this.getUpdateTime()));
		dbModel.add("item_update_time",
				Integer.toString(this.getItemUpdateTime()));

		// With no type item the model holds only this detail's own fields; minval, maxval,
		// is_snap, the two titles, kind_group_text and unit are then absent rather than empty.
		if (typeItem != null) {
			dbModel.add("minval", typeItem.getMinval());
			dbModel.add("maxval", typeItem.getMaxval());
			// is_snap is taken from the type item, not from this detail's own is_snap column.
			dbModel.add("is_snap",
					Integer.toString(typeItem.getIs_snap().shortValue()));
			dbModel.add("normal_title", typeItem.getNormal_title());
			dbModel.add("abnormal_title", typeItem.getAbnormal_title());
			dbModel.add("kind_group_text", typeItem.getKind_group_text());

			dbModel.add("unit", typeItem.getUnit());
		}

		return dbModel;
	}

	/**
	 * Returns the task's details ordered by the sort column; the result stays null if the query
	 * throws, so callers must handle null.
	 */
	public static List<TaskDetail> getList(int task_id) {
		List<TaskDetail> result = null;

		try {
			// The empty WhereBuilder gives the selector a where clause, and the task_id condition
			// below is appended to it with and.
			Selector<TaskDetail> selector = EntityBase
					.getSelector(TaskDetail.class)
					.where(WhereBuilder.b());

			selector.and("task_id", "=", task_id).orderBy("sort");
			result = selector.findAll();

		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;

	}
}
