/*
 * Stand-in for the kd.bos platform: one row of a DataSet.
 */
package kd.bos.algo;

public interface Row {
	Long getLong(String field);
}
