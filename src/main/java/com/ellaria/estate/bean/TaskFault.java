/*
 * Maps the fault table: a fault report for one company, year and month, with a bill number,
 * comments and update time, plus in-memory child TaskFaultDetail rows. getTaskFault loads a report
 * by id and attaches the fault_detail rows whose parent_id matches.
 */
package com.ellaria.estate.bean;

import com.ellaria.base.ApplicationBase;
import com.ellaria.bean.EntityBase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.Selector;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

@Table(name = "fault")
public class TaskFault extends EntityBase {
	@Column(name = "year")
	private int year;
	@Column(name = "month")
	private int month;
	@Column(name = "company_id")
	private int company_id;
	@Column(name = "bill_no")
	private String bill_no;

	private List<TaskFaultDetail> children;
	
	@Column(name = "comments")
	private String comments;
	
	@Column(name = "update_time")
	private int update_time;

	public int getCompanyId() {
		return company_id;
	}

	public void setCompanyId(int companyId) {
		this.company_id = companyId;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	/**
	 * The memo accessors read and write the comments column.
	 */
	public String getMemo() {
		return comments;
	}

	public void setMemo(String memo) {
		this.comments = memo;
	}

	public List<TaskFaultDetail> getChildren() {
		return children;
	}

	public void setChildren(List<TaskFaultDetail> children) {
		this.children = children;
	}
	
	public int getUpdate_time(){
		return update_time;
	}
	
	public void setUpdate_time(int update_time){
		this.update_time = update_time;
	}
	
	public  String getBillNo(){
		return  bill_no;
	}
	
	public  void setBillNo(String bill_no){
		this.bill_no = bill_no;
	}
	 
	public static TaskFault getTaskFault(int id)
	{
		TaskFault taskFault = null;
		
		try {
			taskFault = ApplicationBase.DbContext.findById(TaskFault.class,id);
			
			// A missing id yields null and skips the child query.
			if(taskFault!=null)
			{
				List<TaskFaultDetail> children = null;
				
				Selector<TaskFaultDetail> selector = EntityBase
						.getSelector(TaskFaultDetail.class)
						.where("parent_id","=", id);

					children = selector.findAll();

					// Replacing a null result with an empty list means a found report carries a
					// list. If the child query throws, the report is still returned, but with
					// children unset.
					if(children==null)
					{
						children = new ArrayList<TaskFaultDetail>();
					}
					taskFault.setChildren(children);
			}

		} catch (DbException e) 
		{
			e.printStackTrace();
		}
		return   taskFault;
	}
}
