/*
 * Bare activity shell that logs each key code through a no-op Log overload and otherwise
 * dispatches keys normally.
 */
package net.pelbetro.mhegepg;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

public class SkiaMheg5 extends Activity {
	public static final int WHAT_START_ENGINE = 0;
	private int mCarousel;

	Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		Log.i("Dispach keycode:%d ", event.getKeyCode());
		result = super.dispatchKeyEvent(event);

		// For a key that no view consumed, a key-down computes its Unicode character but keeps no
		// value; the method returns super's result in every case.
		if (!result) {
			int action = event.getAction();
			switch (action) {
			case KeyEvent.ACTION_DOWN:
				event.getUnicodeChar(event.getMetaState());
				break;
			}
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
