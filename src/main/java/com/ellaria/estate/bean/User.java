package com.ellaria.estate.bean;

import com.ellaria.bean.NameEntity;

import org.xutils.db.annotation.Table;

/**
 * 巡查人员
 */
@Table(name = "user")
public class User extends NameEntity {
}
