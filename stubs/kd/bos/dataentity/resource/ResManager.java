/*
 * Stand-in for the kd.bos platform: resource texts, in the one language there is.
 */
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String key, String module, Object... args) {
		return text;
	}
}
