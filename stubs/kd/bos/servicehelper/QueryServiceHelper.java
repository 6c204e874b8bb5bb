/*
 * Stand-in for the kd.bos platform: queries on the rows of MemoryStore, with the selected
 * properties. The order is the store's.
 */
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang.StringUtils;

public class QueryServiceHelper {
	public static DynamicObjectCollection query(String entity, String selects, QFilter[] filters, String orderBy) {
		DynamicObjectCollection result = new DynamicObjectCollection();
		for (DynamicObject row : MemoryStore.find(entity, filters)) {
			DynamicObject selected = new DynamicObject(row.getDynamicObjectType());
			for (String property : StringUtils.split(selects, ',')) {
				selected.set(property, row.get(property));
			}
			result.add(selected);
		}
		return result;
	}

	public static DataSet queryDataSet(String algoKey, String entity, String selects, QFilter[] filters,
			String orderBy) {
		return new DataSet(query(entity, selects, filters, orderBy));
	}
}
