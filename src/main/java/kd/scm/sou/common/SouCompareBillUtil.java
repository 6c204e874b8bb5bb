/*
 * Reads the iseasbill control flag, and lists conversion-rule ids from the bills' entity to a
 * target entity as JSON array text.
 */
package kd.scm.sou.common;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ParamUtil;

import net.sf.json.JSONArray;

/**
 * 比价单工具
 */
public class SouCompareBillUtil {
	/**
	 * 是否生成 EAS 单据（系统参数 iseasbill，未配置时为否）
	 */
	public static boolean isEasBill() {
		Map<String, Object> sysCtrlParameter = ParamUtil.getSysCtrlParameter("SE7SAP7HR2N");
		// Only a JSON boolean true counts; the string "true", a missing key or no parameter row
		// gives false.
		return sysCtrlParameter != null && Boolean.TRUE.equals(sysCtrlParameter.get("iseasbill"));
	}

	/**
	 * 获取单据到目标单据的转换规则
	 * @param bills 源单
	 * @param targetBill 目标单据标识
	 * @return 转换规则 id 的 JSON 数组文本，没有规则时为 ""
	 */
	public static String getBotpRule(DynamicObject[] bills, String targetBill) {
		// Only the entity name of bills[0] is used, so the bills must share one entity, and an
		// empty array throws.
		QFilter qFilter = new QFilter("sourceentity", "=", bills[0].getDynamicObjectType().getName());
		qFilter.and("targetentity", "=", targetBill);
		List<Long> ruleIds = QueryServiceHelper.query("botp_convertrule", "id", new QFilter[] { qFilter }, null)
				.stream().map(rule -> rule.getLong("id")).collect(Collectors.toList());
		// With fill's rows, sou_compare to conm_purcontract gives [801,802].
		return ruleIds.isEmpty() ? "" : JSONArray.fromObject(ruleIds).toString();
	}
}
