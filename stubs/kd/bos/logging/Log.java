/*
 * Stand-in for the kd.bos platform: a log.
 */
package kd.bos.logging;

public interface Log {
	void error(String message, Throwable e);
}
