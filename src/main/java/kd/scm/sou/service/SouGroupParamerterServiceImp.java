/*
 * Builds a query filter that limits results to the operator groups of the current user, but only
 * when the system control parameter foperatorgroupisolate is the Boolean true. The group ids come
 * from the enabled pur_bizperson rows of the current user. The type argument picks which group
 * field the filter tests.
 */
package kd.scm.sou.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ParamUtil;

import org.apache.commons.lang.StringUtils;

public class SouGroupParamerterServiceImp implements ISouGroupParamerterService {

	@Override
	public QFilter getCurrUserGroupFilter(String type) {
		QFilter qFilters = null;
		//查询系统参数 配置的值
		Map<String, Object> sysCtrlParameter = ParamUtil.getSysCtrlParameter("SE7SAP7HR2N");
		// A missing parameter map, a non-Boolean value or false all leave the filter null, which
		// means no restriction.
		if(sysCtrlParameter != null) {
			Object foperatorgroupisolate = sysCtrlParameter.get("foperatorgroupisolate");
			if(foperatorgroupisolate instanceof Boolean) {
				if((Boolean)foperatorgroupisolate) {
					long currUserId = RequestContext.get().getCurrUserId();
					QFilter qFilter = new QFilter("user","=",currUserId);
					qFilter.and("enable","=","1");//启用状态
					//存当前人所有的小组id集合 默认给0，防止 为空报错
					List<Long> groups = new ArrayList<Long>(1);
					// The seeded 0 keeps the "in" list non-empty, so a user with no group still
					// gets a filter, one that matches group 0 only.
					groups.add(0L);
					//查询当前人所在组
					try (DataSet dataSet = QueryServiceHelper
							.queryDataSet(SouGroupParamerterServiceImp.class.getName(), "pur_bizperson",
									"id,user,group", new QFilter[] { qFilter }, null)){
						for (Row row : dataSet) {
							groups.add(row.getLong("group"));
						}
					}
					//判断是人还是小组
					if(StringUtils.equals(type, "person")) {
						//除小组模式， 一个人 一个小组，故这里无需判断 人员为0或其他，按小组数据查就行
						qFilters = new QFilter("group", "in", groups);
					}else {
						//小组为当前所在小组，或者人员为0
						qFilters = new QFilter("person.group", "in", groups);
						// Rows whose person is 0 pass whatever their group is.
						qFilters.or("person","=",0L);
					}
				}
			}
		}
		return qFilters;
	}

	@Override
	public QFilter getCurrUserGroupFilter() {
		// A null type takes the else branch, so this overload filters on person.group with the
		// person-0 allowance.
		return getCurrUserGroupFilter(null);
	}

}
