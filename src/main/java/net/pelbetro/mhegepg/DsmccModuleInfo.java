/*
 * Carries a module's version, as reported by getModuleInfo, back to the caller.
 */
package net.pelbetro.mhegepg;

public class DsmccModuleInfo {
	public int version;
}
