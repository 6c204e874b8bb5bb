/*
 * Stand-in for the kd.bos platform's database: the rows of each entity, in memory, which the host
 * fills.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class MemoryStore {
	private static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();

	public static DynamicObject add(String entity, Object... namesAndValues) {
		DynamicObject row = new DynamicObject(new DynamicObjectType(entity, entity), namesAndValues);
		ROWS.computeIfAbsent(entity, key -> new ArrayList<>()).add(row);
		return row;
	}

	public static List<DynamicObject> find(String entity, QFilter... filters) {
		return ROWS.getOrDefault(entity, new ArrayList<>()).stream()
				.filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
				.collect(Collectors.toList());
	}

	public static void clear() {
		ROWS.clear();
	}
}
