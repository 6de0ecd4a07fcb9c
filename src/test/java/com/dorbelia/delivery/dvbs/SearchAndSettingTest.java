/*
 * Exercises DTVFunctionSearch and DTVFunctionSetting against the DTV service in part.dtv, and
 * FrequencyDVBS and SatTpResolver on their own. Each test opens what it needs through openSearch
 * or openSetting, which idle the main looper so the connect completes. It then drives that object
 * and reads the requests sent, or the listener calls recorded in heard. tearDown closes both and
 * sets the InnoControlApi answer back to false, so a verified answer from one test does not carry
 * into the next.
 */
package com.dorbelia.delivery.dvbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.innoapi.InnoControlApi;

import java.util.ArrayList;
import java.util.Arrays;

import net.pelbetro.mhegepg.AndroidPart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** DTVFunctionSearch, DTVFunctionSetting, FrequencyDVBS and SatTpResolver. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndSettingTest {
	AndroidPart part;
	Activity activity;
	final ArrayList<String> heard = new ArrayList<String>();
	DTVListener listener;
	DTVFunctionSearch search;
	DTVFunctionSetting setting;

	@Before
	public void setUp() {
		// the box's properties: DTVFunction reads them once, when its class loads here
		ShadowSystemProperties.override("ro.support.lcn", "1");
		ShadowSystemProperties.override("ro.support.externepg", "1");
		part = new AndroidPart();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		listener = DTVFunctionBase.recorder(heard);
	}

	@After
	public void tearDown() {
		if (search != null)
			search.CloseDTVServiceSearch();
		if (setting != null)
			setting.CloseDTVService();
		InnoControlApi.answer(0, false);
	}

	void openSearch() {
		search = new DTVFunctionSearch(activity);
		search.AddListener(listener);
		search.OpenDTVServiceSearch();
		AndroidPart.idle();
	}

	static FrequencyDVBS twoTransponders() {
		FrequencyDVBS f = new FrequencyDVBS();
		f.AddSatInfo(3, "Astra", 282, 0, 0, "a", "ON", "OFF");
		f.AddTpInfo(3, 1, 11000, 27500, "H", "DVBS", "QPSK", "3/4");
		f.AddTpInfo(3, 2, 12000, 22000, "V", "DVBS2", "8PSK", "2/3");
		return f;
	}

	ArrayList<String> sent(String command, String field) throws Exception {
		return part.sent(command, field);
	}

	/**
	 * Raises an optional scan result (service type, major number, name), then the done indication
	 * for the frequency, and idles so both are delivered.
	 */
	void scanned(String freq, String... result) {
		if (result.length > 0)
			part.dtv.indicate("DTV_SCAN_SERVICE_CHANNEL_RESULT", "dtv_scannned_service_type", result[0],
					"dtv_scanned_major", result[1], "dtv_scanned_minor", "0", "dtv_scannned_service_name", result[2],
					"dtv_scannned_new_channel", "1");
		part.dtv.indicate("DTV_SCAN_SERVICE_CHANNEL_DONE", "dtv_scanned_freq", freq);
		AndroidPart.idle();
	}

	/**
	 * Transponders are packed as (3 << 16) | id, so tp1 is 196609. A done for tp2 while tp1 is
	 * being scanned starts nothing, and the done for tp1 moves the scan on to tp2. While the scan
	 * is paused, messages are held and reach the listener only on resume, ending with
	 * onChannelSearchCompleted.
	 */
	@Test
	public void automaticScanGoesThroughEachTransponderAndIsSaved() throws Exception {
		openSearch();
		assertTrue(heard.get(0).startsWith("onConnected(false, "));
		search.StartChannelSearchAutomode(twoTransponders());
		String tp1 = Integer.toString((3 << 16) | 1), tp2 = Integer.toString((3 << 16) | 2);
		assertEquals("[" + tp1 + "]", sent("DTV_SCAN_SERVICE_CHANNEL", "dtv_player_tunner_freq").toString());
		assertEquals("0:27500:1250:0:3:0:0:1:0:0:0",
				part.dtv.requests("DTV_SCAN_SERVICE_CHANNEL").get(0).dtv_tp_parameters);
		scanned(tp2);
		assertEquals(1, part.dtv.requests("DTV_SCAN_SERVICE_CHANNEL").size());
		scanned(tp1, "1", "101", "News");
		assertEquals("[" + tp1 + ", " + tp2 + "]", sent("DTV_SCAN_SERVICE_CHANNEL", "dtv_player_tunner_freq").toString());
		search.PauseSearchChannel();
		scanned(tp2, "2", "901", "Radio");
		assertEquals(2, part.dtv.requests("DTV_SCAN_SERVICE_CHANNEL").size());
		search.ResumeSearchChannel();
		AndroidPart.idle();
		assertEquals("[onChannelSearchStatus(3, 1, 1, 2), onChannelSearchResult(TV, 101, 0, News, true), "
				+ "onChannelSearchStatus(3, 2, 2, 2), onChannelSearchResult(RADIO, 901, 0, Radio, true), "
				+ "onChannelSearchCompleted()]", heard.subList(1, heard.size()).toString());

		// Saving sends the TV count as dtv_scan_index and the radio count as dtv_scan_last_index.
		// NoSaveSearchedChannel sends a cancel.
		part.dtv.values.put("dtv_ret_tv_num", "12");
		part.dtv.values.put("dtv_ret_radio_num", "3");
		assertTrue(search.ReOrderChannelList("3", "default", ""));
		search.SaveSearchedChannel();
		assertEquals("[12]", sent("DTV_SCAN_SERVICE_CHANNEL_SAVE", "dtv_scan_index").toString());
		assertEquals("[3]", sent("DTV_SCAN_SERVICE_CHANNEL_SAVE", "dtv_scan_last_index").toString());
		part.dtv.indicate("DTV_SCAN_SERVICE_CHANNEL_SAVE_COMPLETE");
		AndroidPart.idle();
		assertEquals("onChannelSaveCompleted()", heard.get(heard.size() - 1));
		search.NoSaveSearchedChannel();
		assertEquals(1, part.dtv.requests("DTV_SCAN_SERVICE_CHANNEL_CANCEL").size());
	}

	/**
	 * The NIT result is scaled and named before it reaches the listener. 1174300 becomes 11743 and
	 * 27500000 becomes 27500. Polarization 1, system 1, type 1 and FEC 3 read as V, DVBS2, 8PSK
	 * and 3/4.
	 */
	@Test
	public void nitScanReportsTheTranspondersItFound() {
		openSearch();
		search.StartChannelSearchAutomode(twoTransponders(), true, DTVFunctionSearch.SEARCH_TYPE_SCRAMBLE_FTA_ONLY);
		assertEquals("fta", part.dtv.requests("DTV_SCAN_SERVICE_CHANNEL").get(0).dtv_scan_filter);
		part.dtv.indicate("DTV_SCAN_NIT_INFO_RESULT", "dtv_scanned_nit_freq", "1174300", "dtv_scanned_nit_symbol",
				"27500000", "dtv_scanned_nit_polar", "1", "dtv_scanned_nit_sys", "1", "dtv_scanned_nit_type", "1",
				"dtv_scanned_nit_fec", "3", "dtv_scan_index", "0");
		scanned(Integer.toString((3 << 16) | 1));
		assertTrue(heard.toString(), heard.contains("nit 11743 27500 V DVBS2 8PSK 3/4"));
	}

	/**
	 * While paused, only the first 255 results are kept, so the 300 sent give indexes 0 to 254 on
	 * resume. The minor number was never sent, so it reads null.
	 */
	@Test
	public void pausedScanKeepsAtMost255Messages() {
		openSearch();
		search.StartChannelSearchAutomode(twoTransponders());
		search.PauseSearchChannel();
		for (int i = 0; i < 300; i++)
			part.dtv.indicate("DTV_SCAN_SERVICE_CHANNEL_RESULT", "dtv_scannned_service_type", "1", "dtv_scanned_major",
					Integer.toString(i), "dtv_scannned_service_name", "S" + i, "dtv_scannned_new_channel", "0");
		AndroidPart.idle();
		heard.clear();
		search.ResumeSearchChannel();
		AndroidPart.idle();
		assertEquals(255, heard.size());
		assertEquals("onChannelSearchResult(TV, 254, null, S254, false)", heard.get(254));
	}

	/**
	 * SNR 65.5 is reported as 65. Given a satellite and a transponder, the check asks for the
	 * tuner state at that transponder's 12000 MHz. Transponder 0 in getChannelCnt counts the whole
	 * satellite: 2 on satellite 3, 1 of them on transponder 2.
	 */
	@Test
	public void signalChannelUpkeepAndMotor() throws Exception {
		openSearch();
		part.addChannel(5, 3, 1, 0x55, "One", 1);
		part.addChannel(6, 3, 2, 0x66, "Two", 2);
		part.addChannel(7, 4, 1, 0x77, "Three", 3);
		part.dtv.values.put("dtv_tuner_snr", "65.5");
		part.dtv.values.put("dtv_tuner_ber", "2");
		search.CheckSignalStrength();
		assertEquals("onChannelSignalStrength(65, 2)", heard.get(heard.size() - 1));
		FrequencyDVBS f = twoTransponders();
		search.CheckSignalStrength(f.virtual_sat.get(0), f.virtual_tp.get(1));
		assertEquals("12000", part.dtv.requests("DTV_GET_TUNER_STAT_INFO").get(1).dtv_tuner_freq);
		assertEquals("[65.5, 2]", search.getTunerSignalQuality("", "", "").toString());

		assertEquals(2, search.getChannelCnt(3, 0));
		assertEquals(1, search.getChannelCnt(3, 2));
		STP_INFO tp = new STP_INFO();
		tp.setSatid(3);
		tp.setTpid(2);
		assertTrue(search.DeleteChannelTp(new ArrayList<STP_INFO>(Arrays.asList(tp))));
		assertEquals(1, search.getChannelCnt(3, 0));
		assertTrue(search.DeleteChannelSat(new ArrayList<SSAT_INFO>(Arrays.asList(f.virtual_sat.get(0)))));
		assertEquals(0, search.getChannelCnt(3, 0));
		assertEquals(1, search.getChannelCnt(4, 0));
		search.DeleteAllChannel();
		assertEquals(0, search.getChannelCnt(4, 0));

		// closed and opened again, and beside a second search, a search connects again
		search.CloseDTVServiceSearch();
		search.OpenDTVServiceSearch();
		DTVFunctionSearch first = search;
		openSearch();
		first.CloseDTVServiceSearch();
		// Three connects are heard: the first open, the reopen and the second search. Closing the
		// first search leaves the second one sending motor commands.
		assertEquals(3, heard.stream().filter(h -> h.startsWith("onConnected(false, ")).count());
		search.moveDiseqcMotor(DTVFunctionSearch.DISEQC_MOTOR_TO_EAST, 3);
		search.stopDiseqcMotor();
		search.saveDiseqcMotorPosition(7);
		search.moveToZeroDiseqcMotor();
		assertEquals("[DRIVE_E, HALT, STORE, GOTO]", sent("DTV_ACT_MOTOR_12", "dtv_motor_cmd").toString());
		assertEquals("[3, null, 7, 0]", sent("DTV_ACT_MOTOR_12", "dtv_motor_arg1").toString());
	}

	@Test
	public void usalsAngleForAReachableSatelliteOnly() {
		// 19.2E seen from 10E, 50N: the dish turns by about 10.1 degrees (0xE0A2)
		assertEquals(Integer.toString(0xE0A2), DTVFunctionSearch.getDiseqc13Value(19.2f, 10f, 50f));
		// A satellite at the dish's own longitude needs no turn and gives 0xD000. A satellite 90
		// degrees away, or a latitude beyond 90, gives null.
		assertEquals(Integer.toString(0xD000), DTVFunctionSearch.getDiseqc13Value(10f, 10f, 50f));
		assertNull(DTVFunctionSearch.getDiseqc13Value(100f, 10f, 50f));
		assertNull(DTVFunctionSearch.getDiseqc13Value(19.2f, 10f, 95f));
	}

	void openSetting() {
		setting = new DTVFunctionSetting(activity, listener);
		setting.OpenDTVService();
		AndroidPart.idle();
	}

	/**
	 * Without a verified answer, the activity is finished, nothing is sent and the PIN reads fail.
	 */
	@Test
	public void settingIsRefusedUnlessTheBoxIsAVerifiedHybrid() {
		openSetting();
		assertTrue(activity.isFinishing());
		assertTrue(part.dtv.requests.isEmpty());
		assertEquals("fail", setting.getChannelLockPinCode());
	}

	/**
	 * The five connect flags come from the replies set here. A stored PIN that cannot be
	 * decrypted, or that decrypts to five digits, reads as 0000.
	 */
	@Test
	public void settingsAreReadAtConnectAndWrittenToTheService() throws Exception {
		InnoControlApi.answer(0, true);
		part.dtv.values.put("dtv_stop_freeze", "ON");
		part.dtv.values.put("dtv_menu_lock", "ON:OFF");
		part.dtv.stack.put("dtv_hide_lock_channel", "ON");
		openSetting();
		assertEquals("onConnectedSetting(true, true, true, false, true)", heard.get(0));

		assertTrue(setting.setChannelLockPinCode("1234"));
		assertEquals("1234", setting.getChannelLockPinCode());
		part.dtv.values.put("dtv_pin_code", "0f0f");
		assertEquals("0000", setting.getChannelLockPinCode());
		part.dtv.values.put("dtv_pin_code", SimpleCrypto.encrypt("InnoHybridiss10br", "12345"));
		assertEquals("0000", setting.getChannelLockPinCode());

		setting.setMenuLock(false);
		setting.setEditorLock(true);
		setting.setChannelLock(false);
		// dtv_menu_lock holds menu:editor. Starting from ON:OFF, clearing the menu lock gives
		// OFF:OFF, and setting the editor lock then gives OFF:ON. Requests without the field list
		// as null and are dropped.
		ArrayList<String> menu = sent("DTV_SET_CONFIG", "dtv_menu_lock");
		menu.removeIf(v -> v.equals("null"));
		assertEquals("[OFF:OFF, OFF:ON]", menu.toString());
		assertEquals("OFF", part.dtv.values.get("dtv_channel_lock"));
		assertFalse(setting.getMenuLock() || setting.getChannelLock());
		assertFalse(setting.setChannelLockHide(false));
		assertTrue(setting.setChannelLockHide(true));
		// a second setting, opened beside the first, reads the locks that the box keeps now
		part.dtv.values.put("dtv_menu_lock", "ON:ON");
		part.dtv.values.put("dtv_channel_lock", "ON");
		DTVFunctionSetting second = new DTVFunctionSetting(activity, listener);
		second.OpenDTVService();
		AndroidPart.idle();
		second.CloseDTVService();
		assertEquals("onConnectedSetting(true, true, true, true, true)", heard.get(heard.size() - 1));
		// The second connect also updates the first setting, so both of its locks now read on.
		assertTrue(setting.getMenuLock() && setting.getChannelLock());

		setting.setRecordingUSBPath("/mnt/usb/sda1/");
		assertEquals("/mnt/usb/sda1/", setting.getRecordingUSBPath());
		assertEquals("/mnt/usb/sda1/", DTVFunction.getRecordingStorage());
		setting.setG4TimeshiftON(true);
		assertTrue(setting.getG4TimeshiftON());
		setting.setChannelStopFreezeMode(false);
		assertFalse(setting.getChannelStopFreezeMode());

		assertEquals(20, DTVFunctionSetting.getNZLocationList().length);
		// 19 is the location before any is set.
		assertEquals(19, setting.getNZLocation());
		setting.setNZLocation(13);
		assertEquals(13, setting.getNZLocation());
	}

	@Test
	public void frequencyTablesAndTuningStrings() {
		FrequencyDVBS f = twoTransponders();
		// A satellite id already present, a satellite id of 200 and a transponder id of 1000 are
		// all refused.
		assertFalse(f.AddSatInfo(3, "Again", 0, 0));
		assertFalse(f.AddSatInfo(200, "Out", 0, 0));
		assertFalse(f.AddTpInfo(3, 1000, 11000, 27500, "H", "DVBS"));
		f.AddSatInfo(9, "MDU", 130, 6, 11, "3", "ON", "ON");
		f.AddTpInfo(9, 1, 11000, 30000, "V", "DVBS2", "8PSK", "2/3", "ON");
		f.AddSatInfo(13, "USALS", 192, 1, 13, "10:50", "ON", "OFF");
		f.AddTpInfo(13, 1, 12000, 27500, "H", "DVBS", "QPSK", "5/6");
		assertEquals("Astra", f.GetSatName(3));
		// Indexes run over all transponders in the order they were added, so satellite 9's first
		// transponder is index 2.
		assertEquals(2, f.GetTpIndex(9, 1));
		assertEquals(1, f.GetTpIndex(3, 12000, "8PSK"));
		// universal LNB: the low band up to 1950 MHz IF, else the high oscillator
		assertEquals(1250, f.GetIFFrequency(0));
		assertEquals(1450, f.GetIFFrequency(1));
		assertEquals("ON", f.Get22Khz(1));
		assertEquals("V", f.GetPolarization(1));
		// MDU2 with DVB-S2 uses its fixed 9830 MHz oscillator, the same in both
		assertEquals(1170, f.GetIFFrequency(2));
		// symbol rate, IF, polarization, FEC, DVB-S2, pilot, power, 22 kHz (never on MDU), DiSEqC mode, value
		assertEquals("0:30000:1170:0:2:1:1:1:0:11:3", f.GetTpParams(2));
		// USALS: the satellite's position with the dish's longitude and latitude gives the angle word
		assertEquals("0:27500:1400:0:4:0:0:1:1:13:57685", f.GetTpParams(3));
		assertEquals("3/4", f.GetFec(3));
		// A bare SSAT_INFO with id 9 is found in a hash set, so equality and hashing go by the
		// satellite id.
		assertTrue(new java.util.HashSet<SSAT_INFO>(f.virtual_sat).contains(new SSAT_INFO(9, "", 0, 0, 0, "", "", "")));
		f.Clear();
		assertEquals(-1, f.GetTpIndex(3, 1));
		// After Clear, a satellite with LNB type -1 is accepted, yet its transponder gives an
		// empty tuning string.
		assertTrue(f.AddSatInfo(5, "Without LNB", 50, -1));
		assertTrue(f.AddTpInfo(5, 1, 11000, 27500, "H", "DVBS"));
		assertEquals("", f.GetTpParams(0));
	}

	/**
	 * The two channels name satellites 3 and 7, and transponder 2 of satellite 7 is read back at
	 * 10775 MHz. After clearDB, getSatDB finds nothing and returns false.
	 */
	@Test
	public void satTpResolverReadsTheScanResults() {
		part.addChannel(5, 3, 18, 0x55, "One", 1);
		part.addChannel(6, 7, 2, 0x66, "Two", 2);
		SatTpResolver resolver = new SatTpResolver(activity);
		FrequencyDVBS f = new FrequencyDVBS();
		assertTrue(resolver.getSatDB(f));
		assertTrue(resolver.getTpDB(f));
		assertEquals("Sat 7", f.GetSatName(7));
		assertEquals(10775, f.virtual_tp.get(f.GetTpIndex(7, 2)).frequency);
		assertEquals(2, resolver.getDBforAllSatName().size());
		assertEquals("Sat 3", resolver.getDBforSatName(3));
		assertEquals("8PSK", resolver.getDBforTpInfo(3, 18).getModulation());
		resolver.clearDB();
		assertFalse(resolver.getSatDB(new FrequencyDVBS()));
	}
}
