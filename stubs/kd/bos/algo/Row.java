package kd.bos.algo;

/**
 * Stand-in for the kd.bos platform: one row of a DataSet.
 */
public interface Row {
	Long getLong(String field);
}
