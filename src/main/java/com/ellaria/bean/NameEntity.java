/*
 * Base for persisted records that have a name column and a tag column marking selection, mapped
 * through xUtils column annotations.
 */
package com.ellaria.bean;

import org.xutils.db.annotation.Column;

/**
 * 带名称和选中标记的持久化对象
 */
public abstract class NameEntity extends EntityBase {

	@Column(name = "name")
	private String name;

	/**
	 * 0 未选中，其他值（一般是自身id）为选中
	 */
	@Column(name = "tag")
	private int tag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
