/*
 * Declares filling purchase orders from matching sourcing-bill entries, given a map of string
 * parameters.
 */
package kd.scm.sou.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 采购订单数据处理服务
 */
public interface ISouPmOrdersWraper {
	List<DynamicObject> wrapPmOrdersBill(List<DynamicObject> orders, Map<String, String> paramMap);
}
