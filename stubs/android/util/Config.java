package android.util;

/**
 * Stand-in for the box platform's android.util.Config, whose vendor constant names the tuner: 3 is
 * the satellite hybrid box this code serves. A compile-time constant, so the running framework's
 * Config never needs the field.
 */
public final class Config {
	public static final int HYBRIDSTB_TUNER_TYPE = 3;
}
