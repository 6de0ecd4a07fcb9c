/*
 * Runs the app's start as the box would: AndroidPart and the EPG service first, then MainActivity
 * is created. Only if the platform check let it build its top layer is it started, resumed and
 * made visible, and its view tree printed.
 */
package net.pelbetro.mhegepg;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (see README): does Android's part and no more, then prints what MainActivity shows.
 * The platform check stays in force, so on this machine it shows the refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		new AndroidPart().startEpgService();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity activity = controller.get();
		View top = activity.findViewById(R.id.topLayer);
		if (top == null) {
			System.out.println("MainActivity: the platform check refused this machine; it shows nothing.");
			return;
		}
		controller.start().resume().visible();
		System.out.println("MainActivity shows " + describe(activity.getWindow().getDecorView(), ""));
	}

	/**
	 * Prints one view per line, indenting each child two spaces more than its parent by recursing
	 * into every ViewGroup.
	 */
	private static String describe(View v, String indent) {
		StringBuilder sb = new StringBuilder(indent + v.getClass().getSimpleName() + "\n");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(describe(((ViewGroup) v).getChildAt(i), indent + "  "));
		return sb.toString();
	}
}
