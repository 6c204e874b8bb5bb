/*
 * Stand-in for the kd.bos platform: one row of MemoryStore, or null.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	/**
	 * Nothing is cached: each call reads MemoryStore as it stands.
	 */
	public static DynamicObject loadSingleFromCache(Object pk, String entity) {
		List<DynamicObject> rows = MemoryStore.find(entity, new QFilter("id", "=", pk));
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static DynamicObject loadSingleFromCache(String entity, String selects, QFilter[] filters) {
		List<DynamicObject> rows = QueryServiceHelper.query(entity, selects, filters, null);
		return rows.isEmpty() ? null : rows.get(0);
	}
}
