/*
 * Thin logging front end over android.util.Log. The two-argument d and i forward with the caller's
 * tag, while w and e format their arguments and log under a fixed package tag. v and the varargs
 * forms of d and i print nothing, and the remaining methods are string helpers for dumping values.
 */
package net.pelbetro.mhegepg;

import android.content.ContentValues;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class Log {
	public static final int LEVEL = 0x5;
	static final String PackageDbgName = "MHEG5EPG";
	static final boolean PrintLineNumber = false;

	public static void v(String content, Object... args) {
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	/**
	 * Because the varargs forms are no-ops, a call such as Log.i("text") with a single string
	 * lands on this overload and prints nothing.
	 */
	public static void d(String content, Object... args) {
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void i(String content, Object... args) {
	}

	public static void w(String content, Object... args) {
		// Stack frame [1] is the caller of w, so each message starts with the caller's file name
		// and line.
		android.util.Log.w(PackageDbgName, "[" + new Throwable().getStackTrace()[1].getFileName() + ":" + new Throwable().getStackTrace()[1].getLineNumber() + " ] :" + String.format(content, args));
	}

	public static void e(String content, Object... args) {
		// content is a String.format pattern, so a stray % in it makes the format call throw.
		android.util.Log.e(PackageDbgName, String.format(content, args));
	}

	/**
	 * Each entry is prefixed with " ,"; null input, or a null value, gives "null".
	 */
	public static String toString(ContentValues args) {
		String argString = "";
		if (args != null) {
			Set<Map.Entry<String, Object>> argSet = args.valueSet();
			for (Map.Entry<String, Object> element : argSet) {
				argString += " ," + element.getKey() + ":" + element.getValue();
			}
		} else {
			argString = "null";
		}

		return argString;
	}

	public static String toString(String[] args) {
		String argString = "";
		if (args != null) {
			for (String element : args) {
				argString += " ," + element;
			}
		} else {
			argString = "null";
		}

		return argString;
	}

	public static String memDPrint(String title, byte[] buf, int offset, int len) {
		return "";
	}

	/**
	 * Each byte becomes 0x plus two lowercase hex digits and a comma, e.g. 0x0A gives "0x0a,".
	 */
	public static String memPrint(String title, byte[] buf, int offset, int len) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(title);
		for (int i = offset; i < offset + len; i++) {
			if ((buf[i] & 0xFF) > 0x0F) {
				buffer.append("0x" + Integer.toHexString(buf[i] & 0xFF) + ",");
			} else {
				buffer.append("0x0" + Integer.toHexString(buf[i] & 0xFF) + ",");
			}
		}

		return buffer.toString();
	}

	public static <T> String collectionPrint (Collection<T> list) {
		StringBuilder ret = new StringBuilder();
		for (T i : list) {
			// Every element, the last one included, is followed by ", ".
			ret.append(i.toString() + ", ");
		}

		return ret.toString();
	}
}
