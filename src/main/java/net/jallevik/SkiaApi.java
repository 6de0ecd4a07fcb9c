/*
 * Exposes a natively implemented engine to Java; the static block loads the shared library when
 * the class initialises, and each method here is bound to native code.
 */
package net.jallevik;

import android.graphics.Canvas;
import android.view.View;

import net.pelbetro.mhegepg.MhegBackend;

public class SkiaApi {
	static {
		// If loading fails, class initialisation throws, so none of the native methods can be
		// reached.
		System.loadLibrary("innomheg");
	}
	
	public native void init(MhegBackend mhegback);
	public native void term();
	public native int engineStart(String data_dir);
	public native void attach(View sv);
	public native void dettach();
	public native void drawToCanvas(Canvas canvas);
	public native boolean handleKeyDown(int keyCode, int ch);
	public native boolean handleKeyUp(int keyCode);
}
