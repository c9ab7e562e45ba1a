/*
 * A NameEntity that also carries an integer organisation type, exposed read-only.
 */
package com.ellaria.bean;

/**
 * 公司或项目，type 见 LoginUser.ORG_*
 */
public class Company extends NameEntity {
	private int type;

	public int getType() {
		return type;
	}
}
