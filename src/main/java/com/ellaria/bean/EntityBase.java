/*
 * Base class for entities stored through the xUtils database in ApplicationBase.DbContext, giving
 * each an integer id column. Static helpers look up one row by id, list rows (ordered by id unless
 * the caller asks for custom order), update chosen columns, and check for or create a table. Every
 * helper catches the database exception, prints the stack trace and returns a fallback such as
 * null or false.
 */
package com.ellaria.bean;

import com.ellaria.base.ApplicationBase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.Selector;
import org.xutils.db.annotation.Column;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

/**
 * 持久化对象基类
 */
public abstract class EntityBase {

	/**
	 * autoGen is false, so the database does not assign ids: each entity must have its id set
	 * before saving, and findInstance looks rows up by it.
	 */
	@Column(name = "id", isId = true, autoGen = false)
	private int id;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 根据ID找实例
	 * @param id
	 * @return
	 */
	public static <T> T findInstance(Class<T> entityType, int id) {
		// Stays null when no row matches or the lookup throws DbException.
		T result = null;
		try {
			result = ApplicationBase.DbContext.findById(entityType, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 查出所有的实例
	 * @return
	 */
	public static <T> List<T> findAllInstances(Class<T> entityType) {
		// Passes customOrder false, so the rows come back ordered by the id column.
		return findAllInstances(getSelector(entityType), false);
	}

	/**
	 * 修改实例中的字段值
	 * @return
	 */
	public static Boolean updateInstance(Object instance, String ... updateColumnNames) {
		// True only when update returns without a DbException; it does not tell whether any row
		// matched.
		Boolean result = false;
		try {
			ApplicationBase.DbContext.update(instance, updateColumnNames);
			result = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 批量查询数据库实体
	 *
	 * @param selector 查询条件
	 * @return
	 */
	public static <T> List<T> findAllInstances(Selector<T> selector, boolean customOrder) {
		List<T> result = null;
		Selector<T> thisSelector = selector;
		try {
			// Without custom order, the id ordering is added to the selector passed in, so the
			// caller's selector carries it afterwards.
			if (!customOrder) {
				thisSelector.orderBy("id", true);
			}
			result = thisSelector.findAll();
			// A null result from findAll becomes an empty list; only a DbException leaves the
			// method returning null.
			if (result == null) {
				result = new ArrayList<T>();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static <T> Selector<T> getSelector(Class<T> entityType) {
		Selector<T> selector = null;
		try {
			selector = ApplicationBase.DbContext.selector(entityType);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return selector;
	}

	/**
	 * 数据库表是否存在
	 */
	public static <T> boolean tableIsExist(Class<T> entityType) {
		boolean tableIsExist = false;
		try {
			TableEntity<T> table = ApplicationBase.DbContext.getTable(entityType);
			// Stays false when getTable or the existence check throws.
			tableIsExist = table.tableIsExist();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return tableIsExist;
	}

	/**
	 * 持久化实体对应的数据库表如果不存在，则创建之
	 */
	public static <T> void createTableIfNotExist(Class<T> entityType) {
		// The table is created indirectly: saving a blank entity from createEntity relies on save
		// creating the table, and the delete right after removes that placeholder row. Any
		// Throwable here is printed and swallowed.
		if (!tableIsExist(entityType)) {
			try {
				TableEntity<T> table = ApplicationBase.DbContext.getTable(entityType);
				T entity = table.createEntity();
				ApplicationBase.DbContext.save(entity);
				ApplicationBase.DbContext.delete(entity);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
