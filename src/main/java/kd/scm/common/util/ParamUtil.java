/*
 * Reads an application's control parameters from bas_sysctrlparameter and parses its data JSON
 * into a map.
 */
package kd.scm.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 系统参数工具
 */
public class ParamUtil {
	/**
	 * 获取应用的系统控制参数（每个应用一行，参数值为 JSON 文本）
	 * @param appId 应用标识
	 * @return 参数值，应用没有参数时为 null
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getSysCtrlParameter(String appId) {
		DynamicObjectCollection params = QueryServiceHelper.query("bas_sysctrlparameter", "data",
				new QFilter[] { new QFilter("appid", "=", appId) }, null);
		// Only the first matching row is read, and any further row for the same appid is ignored.
		return params.isEmpty() ? null : SerializationUtils.fromJsonString(params.get(0).getString("data"), Map.class);
	}
}
