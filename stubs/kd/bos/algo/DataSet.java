/*
 * Stand-in for the kd.bos platform: a query's rows, read once and closed.
 */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, AutoCloseable {
	private final List<DynamicObject> rows;

	public DataSet(List<DynamicObject> rows) {
		this.rows = rows;
	}

	@Override
	public Iterator<Row> iterator() {
		return rows.stream().map(row -> (Row) row::getLong).iterator();
	}

	@Override
	public void close() {
	}
}
