package kd.bos.dataentity.resource;

/**
 * Stand-in for the kd.bos platform: resource texts, in the one language there is.
 */
public class ResManager {
	public static String loadKDString(String text, String key, String module, Object... args) {
		return text;
	}
}
