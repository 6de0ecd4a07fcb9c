/*
 * Sets up the Android side the tests run against under Robolectric. The constructor makes the DTV
 * service action bind to one DTVService object and registers the two content providers by
 * authority. startEpgService then makes ExternMheg5EpgService bindable by its own action.
 * addChannel writes satellite, transponder and channel rows through the content resolver, and sent
 * and idle read back what the DTV service was asked and flush the main looper.
 */
package net.pelbetro.mhegepg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.ect.dtv.DTVContentProvider;
import android.ect.dtv.DTVService;
import android.net.Uri;
import android.os.Looper;

import net.inndodigital.search.SearchResultProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Android's part, as the box would have it: the DTV service stand-in bound for its intent, the
 * stand-in providers registered under their authorities, ExternMheg5EpgService started and bound.
 */
public class AndroidPart {
	public static final Uri CHANNELS = Uri.parse("content://android.ect.dtv.DTVContentProvider/service_channel");
	public static final Uri SATS = Uri.parse("content://net.inndodigital.search.RESULT/sat_search_result");
	public static final Uri TPS = Uri.parse("content://net.inndodigital.search.RESULT/tp_search_result");

	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Tests read requests and values from this object and feed it streams, so it must be the same
	 * object that binding hands out.
	 */
	public final DTVService dtv = new DTVService(app);

	public AndroidPart() {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("android.ect.dtv.IDTVService"),
				new ComponentName("android.ect.dtv", "DTVService"), dtv);
		// These authorities must match CHANNELS, SATS and TPS, or addChannel's resolver calls
		// reach no provider.
		Robolectric.buildContentProvider(DTVContentProvider.class).create("android.ect.dtv.DTVContentProvider");
		Robolectric.buildContentProvider(SearchResultProvider.class).create("net.inndodigital.search.RESULT");
	}

	/** Starts ExternMheg5EpgService and binds it for its intent. */
	public ExternMheg5EpgService startEpgService() {
		ExternMheg5EpgService service = Robolectric.buildService(ExternMheg5EpgService.class).create().get();
		// Only binds for this action made after this call get the service's own binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("net.pelbetro.mhegepg.ExternEpgService"),
				new ComponentName(app, ExternMheg5EpgService.class), service.onBind(null));
		return service;
	}

	/** A satellite, a transponder on it and a channel there; the channel's frequency packs both ids. */
	public void addChannel(int channelId, int satId, int tpId, int serviceId, String name, int major) {
		ContentValues sat = new ContentValues();
		sat.put("id", satId);
		sat.put("name", "Sat " + satId);
		sat.put("longitude", 282);
		sat.put("lnb_frequency", 0);
		sat.put("diseqc_mode", 0);
		sat.put("diseqc_value", "a");
		sat.put("lnb_power", "ON");
		sat.put("lnb_22khz", "OFF");
		// Deleting first keeps one row per satellite when several channels share one, such as
		// satellite 3 with transponders 18 and 19.
		app.getContentResolver().delete(SATS, "id=" + satId, null);
		app.getContentResolver().insert(SATS, sat);
		ContentValues tp = new ContentValues();
		tp.put("sat_id", satId);
		tp.put("id", tpId);
		tp.put("frequency", 10773 + tpId);
		tp.put("symbol_rate", 22000);
		tp.put("polarity", "H");
		tp.put("transmission", "DVBS2");
		tp.put("modulation", "8PSK");
		tp.put("fec", "3/4");
		tp.put("pilot", "OFF");
		app.getContentResolver().delete(TPS, "sat_id=" + satId + " AND id=" + tpId, null);
		app.getContentResolver().insert(TPS, tp);
		ContentValues ch = new ContentValues();
		ch.put("channel_id", channelId);
		ch.put("service_id", serviceId);
		ch.put("network_id", 2);
		// Transponder 18 gives transport 2018, the value the backend tests look channels up by.
		ch.put("transport_id", 2000 + tpId);
		ch.put("service_name", name);
		ch.put("service_type", 1);
		// Satellite 3 with transponder 18 packs to (3 << 16) | 18 = 196626.
		ch.put("frequency", (satId << 16) | tpId);
		ch.put("majorchnum", major);
		ch.put("video_pid", 0x101);
		ch.put("audio_pid", 0x102);
		ch.put("pcr_pid", 0x101);
		app.getContentResolver().insert(CHANNELS, ch);
	}

	/** What the requests with this command sent in the field, in order. */
	public java.util.ArrayList<String> sent(String command, String field) throws Exception {
		java.util.ArrayList<String> list = new java.util.ArrayList<String>();
		for (android.ect.dtv.DTVMsg m : dtv.requests(command))
			list.add(String.valueOf(android.ect.dtv.DTVMsg.class.getField(field).get(m)));
		return list;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
