package android.innoapi;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the box platform's control API, which this machine does not have. Its two verify
 * answers refuse unless a test's own call sets them; it keeps the key list and cursor mode that it
 * was given, for tests to read.
 */
public class InnoControlApi {
	private static int sVerifyAnswer = 0;
	private static boolean sHybridAnswer = false;
	private static ArrayList<Integer> sKeyBlocking;
	private static int sCursorMode;

	public InnoControlApi(Context context) {
	}

	/** The platform's answer; 10203 passes the app's check, anything else refuses. */
	public int setVerify() {
		return sVerifyAnswer;
	}

	public boolean isVerifyHybrid(int tunerType) {
		return sHybridAnswer;
	}

	public void setKeyBlocking(int mode, ArrayList<Integer> scancodes) {
		sKeyBlocking = scancodes;
	}

	public void setCursorMode(int mode) {
		sCursorMode = mode;
	}

	/** For a test's own call only. */
	public static void answer(int verify, boolean hybrid) {
		sVerifyAnswer = verify;
		sHybridAnswer = hybrid;
	}

	public static ArrayList<Integer> getKeyBlocking() {
		return sKeyBlocking;
	}

	public static int getCursorMode() {
		return sCursorMode;
	}
}
