package kd.bos.logging;

/**
 * Stand-in for the kd.bos platform: a log.
 */
public interface Log {
	void error(String message, Throwable e);
}
