/*
 * Builds newline-separated argument text with one "key value" or "key" line per add call, e.g.
 * add("-P", 5) then add("x") gives "-P 5\nx\n".
 */
package net.pelbetro.mhegepg;

public class StringArgument {
	private String result;
	public StringArgument() {
		result = "";
	}

	public void add(String key, String value) {
		result += (key + " " + value + "\n");
	}

	public void add(String key) {
		result += (key + "\n");
	}

	public String resultOut() {
		return result;
	}

	public void add(String key, int value) {
		result += (key + " " + Integer.toString(value) + "\n");
	}
}
