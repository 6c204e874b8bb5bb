/*
 * Stand-in for the kd.bos platform: a condition on a property ("=" or "in"), joined in order with
 * and/or, tested on in-memory rows. Numbers compare by value.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
	private Predicate<DynamicObject> condition;
	private String text;

	public QFilter(String property, String cp, Object value) {
		condition = row -> matches(row.get(property), cp, value);
		text = property + " " + cp + " " + value;
	}

	public QFilter and(String property, String cp, Object value) {
		QFilter other = new QFilter(property, cp, value);
		condition = condition.and(other::test);
		text = "(" + text + ") and " + other;
		return this;
	}

	public QFilter or(String property, String cp, Object value) {
		QFilter other = new QFilter(property, cp, value);
		condition = condition.or(other::test);
		text = "(" + text + ") or " + other;
		return this;
	}

	public boolean test(DynamicObject row) {
		return condition.test(row);
	}

	@Override
	public String toString() {
		return text;
	}

	private static boolean matches(Object actual, String cp, Object value) {
		if ("in".equals(cp)) {
			return ((Collection<?>) value).stream().anyMatch(item -> same(actual, item));
		}
		if ("=".equals(cp)) {
			return same(actual, value);
		}
		// Only "=" and "in" are tested here; other operators the platform's QFilter takes, such as
		// ">" or "like", throw UnsupportedOperationException.
		throw new UnsupportedOperationException(cp);
	}

	private static boolean same(Object actual, Object value) {
		if (actual instanceof Number && value instanceof Number) {
			return new BigDecimal(actual.toString()).compareTo(new BigDecimal(value.toString())) == 0;
		}
		return Objects.equals(actual, value);
	}
}
