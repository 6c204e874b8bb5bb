/*
 * Declares contract generation in its order of use: verifyEASBill checks bills and gives a map
 * that toContractInfo takes, and taskCallBack reads a finished task's result.
 */
package kd.scm.sou.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 生成目标单据（合同）服务
 */
public interface ISouToEasService {
	Object toContractInfo(String serviceCode, Map<String, Object> verifyInfo, Object... paras);

	Map<String, Object> verifyEASBill(DynamicObject[] dynamicObjects, String billname, String entryKey,
			String targetBillType, String targetBillName);

	String taskCallBack(Object returnData);
}
