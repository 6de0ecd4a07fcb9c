/*
 * Base for tests of DTVFunction. Before each test it sets the box properties, prepares the
 * AndroidPart with two channels and a last channel, builds the activity, and opens the service
 * with a recording listener. It then runs the pending work; after each test it closes the service
 * and runs pending work again. Subclasses change the board by overriding properties and the
 * activity by overriding activity. open calls them in that order, after part exists, so an
 * override of activity may seed part.dtv.values.
 */
package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.graphics.Rect;
import android.innoapi.InnoControlApi;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import net.pelbetro.mhegepg.AndroidPart;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A DTVFunction on an activity, connected to the DTV service stand-in and its providers, with a
 * listener that records every call it gets.
 */
public abstract class DTVFunctionBase {
	protected AndroidPart part;
	protected Activity activity;
	protected DTVFunction dtv;
	/** the listener's calls, as name(arg, ...) */
	protected final ArrayList<String> heard = new ArrayList<String>();

	/** the box's properties; a subclass adds its board's */
	protected void properties() {
		ShadowSystemProperties.override("ro.support.lcn", "1");
		ShadowSystemProperties.override("ro.support.externepg", "1");
	}

	protected Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Before
	public void open() {
		properties();
		InnoControlApi.answer(0, false);
		part = new AndroidPart();
		part.addChannel(5, 3, 18, 0x55, "One", 1);
		part.addChannel(6, 3, 19, 0x66, "two", 2);
		part.dtv.values.put("dtv_last_channel", "5");
		activity = activity();
		dtv = new DTVFunction(activity, new Rect(0, 0, 480, 270));
		// Added before OpenDTVService, so calls made while the service opens are recorded too.
		dtv.AddListener(recorder(heard));
		dtv.OpenDTVService();
		AndroidPart.idle();
	}

	@After
	public void close() {
		dtv.CloseDTVService();
		AndroidPart.idle();
	}

	/** The live signal that the service reports: a locked tuner with the given SNR. */
	protected void signal(String snr, String ber) {
		// All values are strings, as on the wire; each test sets them before the call that reads
		// them.
		part.dtv.values.put("dtv_tuner_snr", snr);
		part.dtv.values.put("dtv_tuner_ber", ber);
		part.dtv.values.put("dtv_tuner_locked", "1");
		part.dtv.values.put("dtv_video_pts", "100");
		part.dtv.values.put("dtv_audio_pts", "200");
	}

	protected ArrayList<String> sent(String command, String field) throws Exception {
		return part.sent(command, field);
	}

	/**
	 * A listener that records each call it gets as name(arg, ...); the transponders of a NIT
	 * search are recorded one a line, as they are when the call comes.
	 */
	static DTVListener recorder(ArrayList<String> heard) {
		// A dynamic proxy implements every DTVListener method at once, so a new listener method
		// needs no change here; each recorded call returns null.
		return (DTVListener) Proxy.newProxyInstance(DTVListener.class.getClassLoader(),
				new Class<?>[] { DTVListener.class }, (proxy, m, args) -> {
					// Object's own methods are answered directly: equals by identity, hashCode by
					// identity hash and toString as "recorder". These are never recorded, so
					// storing the listener leaves heard unchanged.
					if (m.getDeclaringClass() == Object.class)
						return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode")
								? System.identityHashCode(proxy) : "recorder";
					// The transponder lines are added before the entry for the call itself.
					if (m.getName().equals("onChannelNitSearchCompleted"))
						for (STP_INFO tp : (ArrayList<STP_INFO>) args[0])
							heard.add("nit " + tp.getFreq() + " " + tp.getSymbolRate() + " " + tp.getPolarization() + " "
									+ tp.getTransmission() + " " + tp.getModulation() + " " + tp.getFEC());
					// Every bracket from Arrays.toString becomes a parenthesis, including the
					// brackets of list arguments. Example: args {202} on onTimeShiftEvent records
					// onTimeShiftEvent(202), and a call with no arguments records name().
					heard.add(m.getName() + (args == null ? "()" : Arrays.toString(args).replace('[', '(').replace(']', ')')));
					return null;
				});
	}

	/** The names of the channels in the list, in order. */
	protected static String names(ArrayList<ChannelInfo> list) {
		ArrayList<String> names = new ArrayList<String>();
		for (ChannelInfo ch : list)
			names.add(ch.getServiceName());
		// Comma-separated in square brackets, in the list's order.
		return names.toString();
	}
}
