/*
 * Compile-time build constants: two boolean switches, both false, plus version and date strings.
 */
package com.dorbelia.delivery.dvbs;

class Version {
	public static final boolean DEBUG = false;
	public static final boolean ACHK = false;
	public static final String Version = "118";
	public static final String Date = "2012.10.15";
}
