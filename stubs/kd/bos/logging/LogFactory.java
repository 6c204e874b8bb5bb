/*
 * Stand-in for the kd.bos platform: logs that write to standard error.
 */
package kd.bos.logging;

public class LogFactory {
	public static Log getLog(Class<?> cls) {
		return (message, e) -> {
			System.err.println(cls.getName() + ": " + message);
			e.printStackTrace();
		};
	}
}
