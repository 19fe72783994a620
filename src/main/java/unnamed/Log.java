package unnamed;

import java.util.Hashtable;

/**
 * Tags each thread with a short context name that is put before its log messages.
 */
public final class Log {
	private static Hashtable contexts = new Hashtable();

	public static void enterContext(String tag) {
		contexts.put(Thread.currentThread(), tag);
	}

	public static String formatMessage(String text) {
		Object tag = contexts.get(Thread.currentThread());
		return tag == null ? text : new StringBuffer().append(tag).append(": ").append(text).toString();
	}

	public static void checkNotNull(Object value, String name) {
		if (value == null) {
			throw new NullPointerException(new StringBuffer().append(name).append(" is null").toString());
		}
	}
}
