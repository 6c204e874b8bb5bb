/*
 * Declares the current user's group-isolation filter, with or without a type.
 */
package kd.scm.sou.service;

import kd.bos.orm.query.QFilter;

/**
 * 业务小组隔离过滤服务
 */
public interface ISouGroupParamerterService {
	QFilter getCurrUserGroupFilter(String type);

	QFilter getCurrUserGroupFilter();
}
