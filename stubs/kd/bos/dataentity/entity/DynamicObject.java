/*
 * Stand-in for the kd.bos platform: a row or bill, its values by property name. A dotted name
 * such as materialentry.prentryid is a plain key, as query results give it.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
	private final DynamicObjectType type;
	private final Map<String, Object> values = new LinkedHashMap<>();

	/**
	 * The platform class gets its properties from its DynamicObjectType, but this stub stores
	 * name/value pairs, here and in set, under any name.
	 */
	public DynamicObject(DynamicObjectType type, Object... namesAndValues) {
		this.type = type;
		for (int i = 0; i < namesAndValues.length; i += 2) {
			set((String) namesAndValues[i], namesAndValues[i + 1]);
		}
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public Object get(String name) {
		return values.get(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public long getLong(String name) {
		Object value = get(name);
		return value == null ? 0L : ((Number) value).longValue();
	}

	public int getInt(String name) {
		return (int) getLong(name);
	}

	public BigDecimal getBigDecimal(String name) {
		Object value = get(name);
		return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) values.computeIfAbsent(name, key -> new DynamicObjectCollection());
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
