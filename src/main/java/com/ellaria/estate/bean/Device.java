/*
 * Device entity mapped to the device table, holding its code, place, area, branch, responsible and
 * supervising department codes, type, power state and flag, with plain accessors over them.
 */
package com.ellaria.estate.bean;

import com.ellaria.bean.NameEntity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "device")
public class Device extends NameEntity {
	
	public Device(){
		
	}
	
	/**
	 * Sets only name, validity, code and place. Every other column keeps its Java default until
	 * set.
	 */
	public Device(String name, short is_valid, String code, String place){
		this.setName(name);
		this.code = code;
		this.place = place;
		this.is_valid = is_valid;
	}

	@Column(name = "code")
	private String code;

	@Column(name = "is_valid")
	private short is_valid;

	@Column(name = "branch_id")
	private int branch_id;

	/**
	 * Area's SQL joins on this column to find the tasks within an area.
	 */
	@Column(name = "area_id")
	private int area_id;

	@Column(name = "place")
	private String place;

	@Column(name = "comments")
	private String comments;
	
	@Column(name = "sort")
	private int sort;
/*
 * 责任部门
 */
	@Column(name = "maintain_by_code")
	private int maintain_by_code;
	
	@Column(name = "check_by_code")
	private int check_by_code;
	
	/**
	 * Integer rather than int, so a row with no type gives null from getDevType even though
	 * setDevType only accepts int.
	 */
	@Column(name = "dev_type")
	private Integer dev_type;
	

	/**
	 * 0-代表电源开；1-代表电源关
	 */
	@Column(name = "state")
	private int state;
	
	/**
     * 1表示门禁刷卡，2代表录像,3函件投递
     */
    @Column(name = "flag")
	private Integer flag;

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public short getIs_valid() {
		return is_valid;
	}

	public void setIs_valid(short is_valid) {
		this.is_valid = is_valid;
	}
	
	public int getBranchId() {
		return branch_id;
	}

	public void setBranchId(int branch_id) {
		this.branch_id = branch_id;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public int getAreaId() {
		return area_id;
	}

	public void setAreaId(int area_id) {
		this.area_id = area_id;
	}
	
	public int getSort(){
		return sort;
	}
	
	public void setSort(int val){
		sort = val;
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
	
	/**
	 * Task.updateTaskData copies the task's current_state into this field before saving the
	 * device.
	 */
	public int getState(){
		return state;
	}
	
	public void setState(int state){
		this.state = state;
	}

	public Integer getDevType(){
		return dev_type;
	}

	public void setDevType(int type){
		this.dev_type = type;
	}
	//1表示门禁刷卡，2代表录像,3函件投递
	public Integer getFlag(){
		// Has the same nullability as getDevType: a row with no flag gives null.
		return flag;
	}

	public void setFlag(int flag){
		this.flag = flag;
	}
	
}
