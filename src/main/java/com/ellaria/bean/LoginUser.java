/*
 * Holds the logged-in user's account, department, company, permissions and organisation list, and
 * keeps one shared instance. setInstance serializes the user with Gson into
 * ApplicationBase.LocalData under the key "LoginUser" and caches it in a static field; getInstance
 * returns that field, rebuilding it from the stored JSON when it is null, as in a new process, and
 * returns null if nothing was ever stored. getProjects filters the company list down to entries
 * whose type equals ORG_PROJECT.
 */
package com.ellaria.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ellaria.base.ApplicationBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户实例类
 */
public class LoginUser extends NameEntity {


	/**
	 * Organisation type codes compared against Company.getType() and the normalised company type;
	 * getProjects uses ORG_PROJECT.
	 */
	public final static int ORG_BRANCH = 0;
	public final static int ORG_COMPANY = 1;
	public final static int ORG_PROJECT = 3;
	public final static int ORG_MAINTEN = 6;
	/**
	 * 员工工号
	 */
	private String account;
	/**
	 * 部门Id
	 */
	private int depart_id;

	private int company_id;


	private String company_name;
	/**
	 * The raw value may carry an offset of 10; getCompanyType removes it.
	 */
	private int company_type ;
	private String permissions;

	private String company_code;
	private List<Company> companys ;

	public int getCompanyType() {
		// Values of 10 and above are shifted down by 10, so 13 reads as 3 (ORG_PROJECT) and 3
		// stays 3.
		return company_type <10? company_type:company_type-10;//兼容处理
	}

	public void setCompanyType(int company_type) {
		this.company_type = company_type;
	}
	public String getCompanyName() {
		return company_name;
	}

	public void setCompanyName(String company_name) {
		this.company_name = company_name;
	}


	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}


	public int getDepartId() {
		return depart_id;
	}

	public void setDepartId(int depart_id) {
		this.depart_id = depart_id;
	}


	public int getCompanyId() {
		return company_id;
	}

	public void setCompanyId(int company_id) {
		this.company_id = company_id;
	}

	//登录用户的单例
	private static LoginUser instance =null;

	public static void setInstance(LoginUser user) {
		String detail_json = new Gson().toJson(user);
		// The JSON keys are the private field names, such as company_id, and getInstance reads the
		// same key back.
		ApplicationBase.LocalData.edit().putString("LoginUser", detail_json).commit();
		instance = user;
	}

	/**
	 * 当前登录用户
	 * @return
	 */
	public static LoginUser getInstance() {
		if (instance==null){
			// A null default means no stored user, and getInstance then returns null.
			String detail_json = ApplicationBase.LocalData.getString("LoginUser", null);
			if (detail_json!=null){
				instance = new Gson().fromJson(detail_json, LoginUser.class);
			}
		}
		return instance;
	}

	public String getCompanyCode() {
		return company_code;
	}

	public void setCompanyCode(String company_code) {
		this.company_code = company_code;
	}
	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public boolean checkPermission (String action){
		// A plain substring test on the permissions string, so an action matches inside any longer
		// text containing it, e.g. "edit" matches "edit_all"; null or empty permissions deny every
		// action.
		return TextUtils.isEmpty(permissions)?false:permissions.contains(action);
	}

	public List<Company> getCompanys() {
		return companys;
	}

	public void setCompanys(List<Company> companys) {
		this.companys = companys;
	}


	public List<Company> getProjects(){
		List<Company> projects = new ArrayList<>();
		// A null company list yields an empty list, never null.
		if (companys != null) {
			for (Company c : companys) {
				if (c.getType() == ORG_PROJECT) {
					projects.add(c);
				}
			}
			return projects;
		}else {
			return projects;
		}
	}


}
