/*
 * Checks sourcing bills before target bills are made from them and starts the transfer.
 * verifyEASBill drops bills whose entries all carry a pcbillno. It fails when no bills remain;
 * otherwise it looks up the conversion rules. It returns a map holding succed and botp on success,
 * or title and message on failure. toContractInfo takes that map: a non-empty botp becomes
 * pushdown parameters, and an empty botp starts the IscFlowService flow. taskCallBack reads the
 * serialized TaskInfo from a flow result and returns the result id once the task has ended
 * successfully.
 */
package kd.scm.sou.service;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.sou.common.SouBidCfmBillUtil;
import kd.scm.sou.common.SouCompareBillUtil;

import net.sf.json.JSONArray;

import org.apache.commons.lang.StringUtils;

public class SouToEasServiceImp implements ISouToEasService {
	private static final Log log = LogFactory.getLog(SouToEasServiceImp.class);
	@Override
	public Object toContractInfo(String serviceCode, Map<String, Object> verifyInfo, Object... paras) {
		 // The varargs are copied into a list, because the flow service takes the inputs as a
		 // single list argument.
		 List<Object> inputs = new ArrayList<>(paras.length);
		for (Object para : paras) {
			inputs.add(para);
		}
		// succed is compared with the string "true"; any other value, or no value, returns null.
		if("true".equals(verifyInfo.get("succed"))) {
			// A null botp also lands here, because only an empty string counts as "no rules".
			// paras[0] is passed on as the pkstr.
			if(!"".equals(verifyInfo.get("botp"))) {
				Map<String,Object> param = new HashMap<>();
				param.put("rules", verifyInfo.get("botp"));
				param.put("tobilltype", "contract");
				param.put("pkstr", paras[0]);
				return param;
			}else {
				try {
					// A single input is padded with an empty string, so the flow always receives
					// at least two inputs.
					if (inputs.size() == 1) {
						inputs.add("");
					}
					return DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "start", new Object[]{serviceCode, inputs});
				} catch (Exception e) {
					// A failure comes back as the exception message, so callers must be ready for
					// a String result instead of an exception.
					return e.getMessage();
				}
			}
		 	
		}
		return null;
	}
	@Override
	public Map<String,Object> verifyEASBill(
			DynamicObject[] dynamicObjects,String billname,String entryKey,
			String targetBillType,String targetBillName){
		Map<String,Object> returnMap = new HashMap<String, Object>(8);
		StringBuilder msgSb = new StringBuilder();
		StringBuilder billNoCheck = new StringBuilder(); 
		// The array is copied into a list so that bills can be removed through the iterator.
		List<DynamicObject> collect = Arrays.stream(dynamicObjects).collect(Collectors.toList());
		// 移除所有分录都已生成目标单据的单据
		Iterator<DynamicObject> iterator = collect.iterator();
		while (iterator.hasNext()) {
		     DynamicObject bill = iterator.next();
		     String billNo = bill.getString("billno");
		     //分录集合
		     DynamicObjectCollection entrs = bill.getDynamicObjectCollection(entryKey);
		     StringBuilder EASOrderCheck = new StringBuilder();
		     int size = entrs.size();
		     int i=0;
		     for(DynamicObject entry : entrs) {
		    	 String poBillno = entry.getString("pcbillno");
		    	 if(poBillno != null && poBillno.trim().length() > 0) {
		    		 i = i+1;
		    		 // Duplicates are found by a substring test on the text built so far, which
		    		 // separates numbers with '、'.
		    		 if(!EASOrderCheck.toString().contains(poBillno)) {
		    			 EASOrderCheck .append(poBillno).append('、');}
		    	 }
		     }
		     // Reached only when the bill has entries and every entry has a non-blank pcbillno.
		     // The trailing '、' is cut from the list.
		     if(size > 0 && i==size) {
		    	 billNoCheck.append(String.format(ResManager.loadKDString("%1$s：%2$s，已经生成%3$s：%4$s，无需再次生成", "SouToEasServiceImp_0", "scm-sou-mservice", new Object[0])
		    			 ,bill.getDynamicObjectType().getDisplayName().getLocaleValue(),billNo,targetBillName,EASOrderCheck.subSequence(0, EASOrderCheck.length() - 1))).append('\n');
		    iterator.remove();
		     }
		}
		// The "already generated" messages are reported only when every bill was removed. If any
		// bill remains, those messages are dropped and the remaining bills go on to the rule
		// lookup.
		if(collect.size() == 0) {
			msgSb.append(billNoCheck);
		}
		if (msgSb.length() > 0) {
			returnMap.put("title", MessageFormat.format(ResManager.loadKDString("{0}生成失败。", "SouToEasServiceImp_1",  "scm-sou-mservice", new Object[0]), targetBillName));
			returnMap.put("succed", "false");
			returnMap.put("message", msgSb);
			return returnMap;
		}
		// Any other bill name succeeds with an empty botp, which sends toContractInfo to the flow
		// service.
		switch (billname) {
		case "sou_compare" :
			return getSouCompareRule(collect.toArray(new DynamicObject[0]), targetBillType, targetBillName);
		case "sou_bidbillcfm" :
			return getSouBidBillRule(collect.toArray(new DynamicObject[0]), targetBillType, targetBillName);		
			default:
				returnMap.put("succed", "true");
				returnMap.put("botp","");
				return returnMap;
		}
		
	}
	/**
	 * 获取转换规则
	 * 
	 * @param dynamicObjects
	 * @param targetBill
	 * @param targetBillName
	 * @return
	 */
	private Map<String,Object> getSouBidBillRule( DynamicObject[] dynamicObjects,String targetBill,String targetBillName){
		Map<String,Object> returnMap = new HashMap<String, Object>(8);
		// Data that fails this check succeeds with an empty botp instead of reporting an error.
		if(SouBidCfmBillUtil.isValideData( dynamicObjects, "entryentity")) {
			String botpRules = SouBidCfmBillUtil.getBotpRule(dynamicObjects,"entryentity",targetBill);
			if (StringUtils.isEmpty(botpRules)) {
				// 2.添加回弹提示，没有查询到转换规则，无法下推生成。
				returnMap.put("title", MessageFormat.format(ResManager.loadKDString("{0}生成失败。", "SouToEasServiceImp_1",  "scm-sou-mservice", new Object[0]), targetBillName));
				returnMap.put("succed", "false");
				returnMap.put("message", ResManager.loadKDString("很抱歉，没有查询到可用的转换规则。", "SouToEasServiceImp_2",  "scm-sou-mservice", new Object[0]));
				return returnMap;
			}
			// If the rule JSON parses to an empty array, the map has no succed key, so
			// toContractInfo returns null for it.
			List<Object> orderRuleList = JSONArray.fromObject(botpRules);
			// 采购订单规则封装对象
			if (orderRuleList.size() > 0) {
				// 传值
				returnMap.put("succed", "true");
				returnMap.put("botp", orderRuleList);
			}
			  
		}else {
			returnMap.put("succed", "true");
			returnMap.put("botp","");
		}
		 
		return returnMap;
		
	}
	
	private Map<String,Object> getSouCompareRule(DynamicObject[] dynamicObjects,String targetBill,String targetBillName){
		String botpRules = null;
		Map<String,Object> returnMap = new HashMap<String, Object>(8);
		try {
			// An exception during the rule lookup is logged and turned into a failure map instead
			// of being thrown.
			botpRules = SouCompareBillUtil.getBotpRule(dynamicObjects,targetBill);
		} catch (Exception e) {
			returnMap.put("title", ResManager.loadKDString("获取转换规则失败。", "SouToEasServiceImp_3",  "scm-sou-mservice", new Object[0]));
			returnMap.put("succed", "false");
			returnMap.put("message", ResManager.loadKDString("很抱歉，没有查询到可用的转换规则。", "SouToEasServiceImp_2",  "scm-sou-mservice", new Object[0]));
			log.error("获取转换规则失败", e);
			return returnMap;
		}
		
		// When this is false, any rules already fetched are ignored, and the result is a success
		// with an empty botp.
		if(SouCompareBillUtil.isEasBill()) {
			if (StringUtils.isEmpty(botpRules)) {
				// 2.添加回弹提示，没有查询到转换规则，无法下推生成。
				returnMap.put("title", MessageFormat.format(ResManager.loadKDString("{0}生成失败。", "SouToEasServiceImp_1",  "scm-sou-mservice", new Object[0]), targetBillName));
				returnMap.put("succed", "false");
				returnMap.put("message", ResManager.loadKDString("很抱歉，没有查询到可用的转换规则。", "SouToEasServiceImp_2",  "scm-sou-mservice", new Object[0]));
				return returnMap;
			}
			List<Object> orderRuleList = JSONArray.fromObject(botpRules);
			// 采购订单规则封装对象
			if (orderRuleList.size() > 0) {
				// 传值
				returnMap.put("succed", "true");
				returnMap.put("botp", orderRuleList);
			}
			  
		}else {
			returnMap.put("succed", "true");
			returnMap.put("botp","");
		}
		 
		return returnMap;
	}
	@Override
	public String taskCallBack(Object returnData) {
		// The empty string is the answer for null input, a non-map result, a missing or blank
		// taskinfo, an unfinished task, or a success flag other than "true".
		String retVal = "";
		if (returnData == null) {
			return retVal;
		}
		if (returnData instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> result = (Map<String, Object>) returnData;
			if (result.containsKey("taskinfo")) {
				String taskInfoStr = (String) result.get("taskinfo");
				if (StringUtils.isNotBlank(taskInfoStr)) {
					// taskinfo holds a TaskInfo as JSON, and its data is itself a JSON map
					// carrying success and result strings.
					TaskInfo taskInfo = (TaskInfo) SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
					if (taskInfo.isTaskEnd()) {
						String data = taskInfo.getData();
						@SuppressWarnings("unchecked")
						Map<String, String> resultMap = (Map<String, String>) SerializationUtils.fromJsonString(data, Map.class);
						String success = resultMap.get("success");
						if ("true".equals(success)) {
							// 成功返回业务数据id
							return resultMap.get("result");
						}
					}
				}
			}
		}
		return retVal;
	}
}
