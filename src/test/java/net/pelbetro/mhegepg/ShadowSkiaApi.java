/*
 * Replaces SkiaApi's engine calls with recorders; engineStarted and keys are static, so they keep
 * their values until a test resets them.
 */
package net.pelbetro.mhegepg;

import java.util.ArrayList;

import net.jallevik.SkiaApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records what the app asks of the native MHEG-5 engine, which does nothing here. */
@Implements(SkiaApi.class)
public class ShadowSkiaApi {
	public static String engineStarted;
	public static final ArrayList<String> keys = new ArrayList<String>();

	@Implementation
	protected int engineStart(String dataDir) {
		engineStarted = dataDir;
		return 0;
	}

	@Implementation
	protected boolean handleKeyDown(int keyCode, int ch) {
		keys.add("down " + keyCode);
		// Only key code 0x9e is reported as handled, so tests can see both a handled and an
		// unhandled key.
		return keyCode == 0x9e;
	}

	@Implementation
	protected boolean handleKeyUp(int keyCode) {
		keys.add("up " + keyCode);
		return false;
	}
}
