/*
 * Checks DTVFunction against the DTV service held in part.dtv. Each test calls DTVFunction, then
 * reads what went out, either through sent(command, field), which lists one field's value for each
 * request of that command, or by counting part.dtv.requests. Replies are set ahead of a call in
 * part.dtv.values, and indications are raised with part.dtv.indicate. Everything the listener
 * hears is kept as one string per call in heard. Binding, listener calls and some database edits
 * run on the main looper, so they are seen only after AndroidPart.idle().
 */
package com.dorbelia.delivery.dvbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import net.pelbetro.mhegepg.AndroidPart;
import net.pelbetro.mhegepg.TsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** DTVFunction's jobs on a box whose board is neither G3 nor G4. */
@RunWith(RobolectricTestRunner.class)
public class DTVFunctionTest extends DTVFunctionBase {

	/**
	 * The service is already connected when the test starts: the listener's first call is
	 * onConnected(true, ...), and the single DTV_GET_VOLUME request comes from that connect. Close
	 * must unbind, and open must bind, the very ServiceConnection kept in the private mTVDTVCon
	 * field, so the check compares against that object.
	 */
	@Test
	public void setUpBindsTheServiceAndTellsTheListener() throws Exception {
		assertTrue(dtv.IsConnected());
		assertTrue(heard.get(0).startsWith("onConnected(true, "));
		assertEquals(1, part.dtv.requests("DTV_GET_VOLUME").size());
		dtv.CloseDTVService();
		java.lang.reflect.Field con = DTVFunction.class.getDeclaredField("mTVDTVCon");
		con.setAccessible(true);
		assertTrue(shadowOf(part.app).getUnboundServiceConnections().contains(con.get(dtv)));
		dtv.OpenDTVService();
		AndroidPart.idle();
		assertTrue(shadowOf(part.app).getBoundServiceConnections().contains(con.get(dtv)));
	}

	/**
	 * The Rect (100,50)-(580,320) is 480 by 270, and each value is doubled on the way out, giving
	 * x 200, y 100, width 960, height 540. Two reconfigure requests go out: the first asks for the
	 * main layer and the second for layer 2. The next LEGACY_OPEN reuses the stored window.
	 */
	@Test
	public void videoWindowIsScaledTo1920x1080AndUsedByTheNextOpen() throws Exception {
		dtv.setScreenSize(new Rect(100, 50, 580, 320));
		dtv.setzOrderTop(true);
		dtv.ChannelChange(dtv.GetChannelInfo(6));
		assertEquals("[200,100,960,540, 200,100,960,540]",
				sent("DTV_CHANNEL_RECONFIG_DISPLAY_SCREEN_PARAMETERS", "dtv_player_display_screen").toString());
		assertEquals("[DISPLAY_SCREEN_LAYER_MAIN, 2]",
				sent("DTV_CHANNEL_RECONFIG_DISPLAY_SCREEN_PARAMETERS", "dtv_player_display_screen_layer").toString());
		assertEquals("[200,100,960,540]", sent("DTV_CHANNEL_LEGACY_OPEN", "dtv_player_display_screen").toString());
		// The source rectangle goes out unscaled, as 0,0,720,576.
		dtv.setScreenSize(1, new Rect(0, 0, 720, 576), null);
		assertEquals("[0,0,720,576]", sent("DTV_PLAYER_CHANGE_SOURCE_SCREEN", "dtv_player_source_screen").toString());
	}

	/**
	 * Changing from channel 5 to channel 6 sends one LEGACY_OPEN. Its frequency field packs
	 * satellite 3 in the high 16 bits and transponder 19 in the low ones: (3 << 16) | 19 = 196627.
	 * It also carries 8PSK, service id 102, transport id 2019, and a tuning string whose second
	 * field is the symbol rate 22000.
	 */
	@Test
	public void channelChangeSendsTheTuningAndFollowsTheCurrentChannel() throws Exception {
		assertEquals(5, dtv.GetCurChannel().getChannelId());
		dtv.OpenChannel();
		dtv.ChannelChange(dtv.GetChannelInfo(6));
		assertEquals("[" + ((3 << 16) | 19) + "]", sent("DTV_CHANNEL_LEGACY_OPEN", "dtv_player_tunner_freq").toString());
		assertEquals("[8PSK]", sent("DTV_CHANNEL_LEGACY_OPEN", "dtv_player_tunner_modulation").toString());
		assertEquals("[102]", sent("DTV_CHANNEL_LEGACY_OPEN", "dtv_player_service_id").toString());
		assertEquals("[2019]", sent("DTV_CHANNEL_LEGACY_OPEN", "dtv_player_ts_id").toString());
		assertTrue(sent("DTV_CHANNEL_LEGACY_OPEN", "dtv_tp_parameters").get(0).startsWith("0:22000:"));
		// The new channel is stored as dtv_last_channel, and GetCurChannel follows it at once,
		// before the result reaches the listener through the looper.
		assertTrue(sent("DTV_SET_CONFIG", "dtv_last_channel").contains("6"));
		assertEquals(6, dtv.GetCurChannel().getChannelId());
		AndroidPart.idle();
		assertTrue(heard.contains("onChannelChangeResult(SUCCESS)"));

		// Feed names come from the comma list in dtv_scan_result, paired with indexes from 0.
		// Choosing feed 1 sends that index.
		part.dtv.values.put("dtv_scan_last_index", "2");
		part.dtv.values.put("dtv_scan_result", "Main,Cam 2");
		assertEquals("[Pair{0 Main}, Pair{1 Cam 2}]", String.valueOf(dtv.multifeedGetChannelList()));
		dtv.multifeedChangeChannel(1);
		assertEquals("[1]", sent("DTV_MULTIFEED_CHANNEL_OPEN", "dtv_scan_index").toString());
		dtv.CloseChannel();
		assertEquals(1, part.dtv.requests("DTV_CHANNEL_LEGACY_SUSPEND").size());
	}

	/**
	 * Channel 7 is added on satellite 4 as number 3 and made a radio service with resolution 1.
	 * The last argument picks TV only (0), radio only (1) or both (2). The second argument is the
	 * scheme: 0 keeps number order, and 3 sorts names from Z down, ignoring case, giving two,
	 * Radio Z, One.
	 */
	@Test
	public void channelListFiltersAndSorts() {
		part.addChannel(7, 4, 1, 0x77, "Radio Z", 3);
		ContentValues radio = new ContentValues();
		radio.put("service_type", 2);
		radio.put("resolution", 1);
		part.app.getContentResolver().update(AndroidPart.CHANNELS, radio, "channel_id=7", null);
		assertEquals("[One, two]", names(dtv.getChannelInfoList(-1, 0, "", 0)));
		assertEquals("[Radio Z]", names(dtv.getChannelInfoList(-1, 0, "", 1)));
		assertEquals("[two, Radio Z, One]", names(dtv.getChannelInfoList(-1, 3, "", 2)));
		// A first argument of 3 keeps only satellite 3's channels. Scheme 4 keeps only Radio Z,
		// the row whose resolution was set to 1.
		assertEquals("[One, two]", names(dtv.getChannelInfoList(3, 0, "", 2)));
		assertEquals("[Radio Z]", names(dtv.getChannelInfoList(-1, 4, "", 2)));
		// None of the three channels is on satellite 9, and for it the scheme setter returns null.
		assertNull(dtv.setChannelInfoListScheme(9, 0, "", 2));
		assertEquals(3, dtv.countAllChannel());
		// getChannelInfoAlphabet filters the list loaded last, so the full list is loaded first.
		dtv.getChannelInfoList(-1, 0, "", 2);
		assertEquals("[two]", names(dtv.getChannelInfoAlphabet("t")));
		assertEquals(3, dtv.getChannelInfoList(-1, 0, "", 2).get(2).getChannelNum());
	}

	/**
	 * A second DTVFunction on the same activity reads back the scheme 6 set by the first.
	 */
	@Test
	public void theHdSdOrderIsReadBackByTheNextDTVFunction() {
		dtv.setChannelInfoListScheme(-1, 6, "", 2);
		assertEquals(6, new DTVFunction(activity, new Rect(0, 0, 480, 270)).getChannelInfoListScheme().getScheme());
	}

	/**
	 * With lock value 1, UpdateChannelInfo both renames two to Two HD and locks it, and the
	 * locking update locks One. Scheme 2 sorts names A to Z, and the lock flags show that both
	 * edits reached the rows. Moving Three in front of One changes number order to Three, One, Two
	 * HD, and deleting the middle row removes One.
	 */
	@Test
	public void channelEditsReachTheRowsAndTheNextList() {
		dtv.OpenChannel();
		ArrayList<ChannelInfo> list = dtv.getChannelInfoList(-1, 0, "", 2);
		dtv.UpdateChannelInfo(list.get(1), "Two HD", "1", "0");
		dtv.updateChannelListForLocking(true, new ArrayList<ChannelInfo>(list.subList(0, 1)));
		part.addChannel(7, 4, 1, 0x77, "Three", 3);
		list = dtv.getChannelInfoList(-1, 2, "", 2);
		assertEquals("[One, Three, Two HD]", names(list));
		assertEquals("[true, false, true]", "[" + list.get(0).isUserLock() + ", " + list.get(1).isUserLock() + ", " + list.get(2).isUserLock() + "]");
		dtv.moveChannelList(new ArrayList<ChannelInfo>(list.subList(1, 2)), list.get(0));
		assertEquals("[Three, One, Two HD]", names(dtv.getChannelInfoList(-1, 0, "", 2)));
		dtv.deleteChannelList(new ArrayList<ChannelInfo>(dtv.getChannelInfoList(-1, 0, "", 2).subList(1, 2)));
		assertEquals("[Three, Two HD]", names(dtv.getChannelInfoList(-1, 0, "", 2)));
		// an empty edit leaves the list following the database
		dtv.updateChannelListForLocking(true, new ArrayList<ChannelInfo>());
		AndroidPart.idle();
		dtv.getChannelInfoList(-1, 0, "", 2);
		// A row inserted after the empty edit shows up at the end of the next list once idle has
		// run.
		part.addChannel(8, 4, 2, 0x88, "Four", 4);
		AndroidPart.idle();
		assertEquals("[Three, Two HD, Four]", names(dtv.getChannelInfoList(-1, 0, "", 2)));
	}

	/**
	 * A null name leaves the name, and a null lock leaves the lock, so renaming after locking
	 * still gives a locked row.
	 */
	@Test
	public void renameAloneKeepsTheLock() {
		dtv.OpenChannel();
		ChannelInfo two = dtv.getChannelInfoList(-1, 0, "", 2).get(1);
		dtv.UpdateChannelInfo(two, null, "1", "0");
		dtv.UpdateChannelInfo(two, "Two", null, null);
		ChannelInfo row = dtv.getChannelInfoList(-1, 2, "", 2).get(1);
		assertEquals("Two", row.getServiceName());
		assertTrue(row.isUserLock());
	}

	/**
	 * appendChannelToFavorite returns 1 when it adds, and a group lists channels in the order they
	 * were added, so group 0 gives two, One. Groups are separate: deleting group 2 leaves group 0
	 * unchanged. Removals show only after idle(). Group 0 is named F 1 until it is renamed.
	 */
	@Test
	public void favouriteGroupsKeepTheirChannelsAndNames() {
		dtv.OpenChannel();
		ArrayList<ChannelInfo> list = dtv.getChannelInfoList(-1, 0, "", 2);
		assertEquals(1, dtv.appendChannelToFavorite(0, list.get(1)));
		assertEquals(1, dtv.appendChannelToFavorite(0, list.get(0)));
		dtv.appendChannelToFavorite(2, list.get(0));
		assertEquals("[two, One]", names(dtv.getFavoriteChannelList(0)));
		assertEquals(2, dtv.countFavoriteChannelList(0));
		assertTrue(dtv.existChannelInFavorite(list.get(0), 2));
		dtv.removeChannelFromFavorite(0, list.get(1));
		AndroidPart.idle();
		assertEquals("[One]", names(dtv.getFavoriteChannelList(0)));
		dtv.deleteFavoriteGroup(2);
		AndroidPart.idle();
		assertFalse(dtv.existChannelInFavorite(list.get(0), 2));
		assertEquals("[One]", names(dtv.getFavoriteChannelList(0)));
		assertEquals("F 1", dtv.getNameFavoriteGroup(0));
		dtv.setNameFavoriteGroup(0, "Sport");
		assertEquals("Sport", dtv.getNameFavoriteGroup(0));
	}

	/**
	 * Group 1 takes all five channels in number order: One, two, C, D, E. Positions 0 and 4 (One
	 * and E) are taken out, leaving two, C, D. They are then put right after C, the item at
	 * position 2, giving two, C, One, E, D.
	 */
	@Test
	public void favouriteListsMoveTogetherAndLeaveOneGroupOnly() {
		dtv.OpenChannel();
		part.addChannel(7, 3, 20, 0x77, "C", 3);
		part.addChannel(8, 3, 21, 0x88, "D", 4);
		part.addChannel(9, 3, 22, 0x99, "E", 5);
		AndroidPart.idle();
		for (ChannelInfo ch : dtv.getChannelInfoList(-1, 0, "", 2))
			dtv.appendChannelToFavorite(1, ch);
		// the first and the last go right behind the third, in their order
		dtv.changeMultiFavoriteChannelOrder(1, Arrays.asList(0, 4), 2);
		assertEquals("[two, C, One, E, D]", names(dtv.getFavoriteChannelList(1)));
		// One is also in group 3, so after every channel leaves group 1 it is still a favourite,
		// while two is not.
		ArrayList<ChannelInfo> list = dtv.getChannelInfoList(-1, 0, "", 2);
		dtv.appendChannelToFavorite(3, list.get(0));
		dtv.removeChannelListFromFavorite(1, list);
		list = dtv.getChannelInfoList(-1, 0, "", 2);
		assertTrue(list.get(0).isFavorite());
		assertFalse(list.get(1).isFavorite());
	}

	@Test
	public void satellitesAndTranspondersComeFromTheScanResults() {
		assertEquals("Sat 3", dtv.GetSatName(3));
		assertEquals(282, dtv.GetSatInfo(3).getSatPos());
		assertEquals(10792, dtv.GetTpInfo(3, 19).getFreq());
		assertEquals("Sat 3", dtv.getDBforSatName(3));
		assertEquals(1, dtv.getDBforSatName().size());
		assertEquals("8PSK", dtv.getDBforTpInfo(3, 18).getModulation());
	}

	/**
	 * The PIN is stored encrypted and decrypted on read. A stored value that cannot be decrypted
	 * reads as 0000. With both locks on, channel 6 is hidden only while setHideLockChannel is
	 * true.
	 */
	@Test
	public void pinIsKeptEncryptedAndLockedChannelsCanBeHidden() throws Exception {
		dtv.setChannelLockPinCode("4711");
		String stored = part.dtv.values.get("dtv_pin_code");
		assertFalse(stored.contains("4711"));
		assertEquals("4711", dtv.getChannelLockPinCode());
		part.dtv.values.put("dtv_pin_code", "zz");
		assertEquals("0000", dtv.getChannelLockPinCode());

		assertTrue(dtv.GetMenuLock() && dtv.GetChannelLock());
		ContentValues lock = new ContentValues();
		lock.put("locking", 1);
		part.app.getContentResolver().update(AndroidPart.CHANNELS, lock, "channel_id=6", null);
		assertEquals("[One, two]", names(dtv.getChannelInfoList(-1, 0, "", 2)));
		dtv.setHideLockChannel(true);
		assertEquals("[One]", names(dtv.getChannelInfoList(-1, 0, "", 2)));
		dtv.setHideLockChannel(false);
		assertEquals("[One, two]", names(dtv.getChannelInfoList(-1, 0, "", 2)));
	}

	/**
	 * Each volume change sends the level along with mute OFF, and VolumeMute sends ON. A level of
	 * 0 goes out first, then the steps give 1, 2, 1. After reconnecting, the last level, 1, is
	 * sent again as the fifth request.
	 */
	@Test
	public void volumeAndMuteAreSentAndReadBackAtConnect() throws Exception {
		dtv.OpenChannel();
		dtv.VolumeUp();
		dtv.VolumeUp();
		dtv.VolumeDown();
		dtv.VolumeMute();
		assertEquals("[OFF, OFF, OFF, OFF, ON]", sent("DTV_SET_MUTE", "dtv_volume_mute_flag").toString());
		assertEquals("[0, 1, 2, 1]", sent("DTV_SET_VOLUME", "dtv_volume_level").toString());
		dtv.CloseDTVService();
		dtv.OpenDTVService();
		AndroidPart.idle();
		assertEquals("1", sent("DTV_SET_VOLUME", "dtv_volume_level").get(4));
	}

	/**
	 * Entries are separated by colons, and each holds pid, language and type. Entries lacking all
	 * three fields, here 258,deu and bad, are dropped, so one track remains even though the count
	 * says 2. Choosing mono makes GetStereo report AT_MONO.
	 */
	@Test
	public void audioTracksComeFromTheReplyAndTheSelectionIsSent() throws Exception {
		part.dtv.values.put("dtv_audio_count", "2");
		part.dtv.values.put("dtv_audio_info", "257,eng,AT_STEREO:258,deu:bad");
		assertEquals("[[257, eng, AT_STEREO]]", Arrays.deepToString(dtv.GetAudioList().toArray()));
		dtv.SetAudio("5", "258", "deu", DTVFunction.AUDIO_TYPE_MONO);
		assertEquals("AT_MONO", dtv.GetStereo());
		assertEquals("[258]", sent("DTV_SET_AUDIO", "dtv_audio_pid").toString());
		assertTrue(dtv.SetAudioMediaPlayer("300", "ac3"));
	}

	/**
	 * Turning teletext on switches subtitles off by sending OFF. While teletext stays on, a
	 * further SubtitleOnOff(true) sends nothing. KEYCODE_7 goes out as key value 37.
	 */
	@Test
	public void subtitlesAndTeletextTakeTurns() throws Exception {
		part.dtv.values.put("dtv_subtitle_info", "1,eng,DVB:2,fra,TTX");
		assertEquals(2, dtv.GetSubtitleList().size());
		dtv.SetSubtitle("5", "DVB", "fra");
		assertEquals("[fra]", sent("DTV_SET_SUBTITLE", "dtv_subtitle_lang").toString());
		dtv.SubtitleOnOff(true);
		dtv.TeletextOnOff(true);
		assertFalse(dtv.getSubtitleOnOff());
		assertEquals("[ON, OFF]", sent("DTV_SUBTITLE_ON_OFF", "dtv_subtitle_on_off").toString());
		dtv.SubtitleOnOff(true);
		assertEquals(2, part.dtv.requests("DTV_SUBTITLE_ON_OFF").size());
		assertEquals("[ON]", sent("DTV_TELETEXT_ON_OFF", "dtv_teletext_on_off").toString());
		dtv.KeyEventTeletext(android.view.KeyEvent.KEYCODE_7, 0);
		assertEquals("[37]", sent("DTV_KEY_EVENT", "dtv_key_value").toString());
	}

	/**
	 * The strength drops the fraction, so 72.9 gives 72. The live monitor runs on wall-clock time,
	 * so the 1.3 second wait lets a DTV_CHECK_LIVE go out before receive status 1 is heard.
	 */
	@Test
	public void signalLiveMonitorPlayerStatusAndCi() throws Exception {
		signal("72.9", "3");
		part.dtv.values.put("dtv_player_status", "PLAYING");
		dtv.CheckSignalStrength();
		assertEquals("onChannelSignalStrength(72, 3)", heard.get(heard.size() - 1));
		Thread.sleep(1300);
		AndroidPart.idle();
		assertFalse(part.dtv.requests("DTV_CHECK_LIVE").isEmpty());
		assertTrue(heard.toString(), heard.contains("onChannelReceiveStatus(1, false, false)"));
		assertEquals("PLAYING", dtv.GetPlayerStatus());
		dtv.DTVCIPause();
		dtv.DTVCIResume();
		assertEquals(1, part.dtv.requests("DTV_CI_SUSPEND").size());
		assertEquals(1, part.dtv.requests("DTV_CI_RESUME").size());
	}

	/**
	 * Event times are offsets from the service time set on reconnect. Past ended an hour ago, News
	 * runs from 10 minutes before to 20 after, Film follows, and event 4 belongs to service 0x66.
	 * One listener call carries two ProgramInfo objects. The next hour of device time yields News
	 * and Film, with News moved onto the device clock: its start is device now minus 600 seconds.
	 */
	@Test
	public void programmeInformationOfTheCurrentChannel() throws Exception {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		part.dtv.values.put("dtv_scan_current_utc_time", "2030-06-01 12:00:00");
		dtv.CloseDTVService();
		dtv.OpenDTVService();
		AndroidPart.idle();
		long now = utc.parse("2030-06-01 12:00:00").getTime() / 1000;
		Uri events = Uri.parse("content://android.ect.dtv.DTVContentProvider/program_event");
		String[][] rows = { { "1", "Past", "-7200", "-3600" }, { "2", "News", "-600", "1200" },
				{ "3", "Film", "1200", "7200" }, { "4", "Other channel", "0", "600" } };
		for (String[] r : rows) {
			ContentValues v = new ContentValues();
			v.put("service_id", r[0].equals("4") ? 0x66 : 0x55);
			v.put("transport_id", 2018);
			v.put("frequency", (3 << 16) | 18);
			v.put("event_id", Integer.parseInt(r[0]));
			v.put("title", r[1]);
			v.put("start_time", now + Long.parseLong(r[2]));
			v.put("end_time", now + Long.parseLong(r[3]));
			v.put("duration", Long.parseLong(r[3]) - Long.parseLong(r[2]));
			part.app.getContentResolver().insert(events, v);
		}
		heard.clear();
		dtv.GetCurrentProgramInfo(dtv.GetCurChannel());
		assertEquals(1, heard.size());
		assertEquals(heard.get(0), 2, heard.get(0).split("ProgramInfo@").length - 1);
		ArrayList<ProgramInfo> full = dtv.GetFullProgramInfo(dtv.GetCurChannel(), new Date(), new Date(System.currentTimeMillis() + 3600000));
		assertEquals(2, full.size());
		assertEquals("News", full.get(0).title);
		assertEquals(System.currentTimeMillis() / 1000 - 600, full.get(0).start_time, 5);
	}

	/**
	 * Neither EPG content nor the EPG screen is available until the current channel is tuned again
	 * with a stream that has a PMT for service 0x55. After that, both are available, and the
	 * screen starts with the MAIN action.
	 */
	@Test
	public void externEpgAsksTheEpgServiceAndStartsItsScreen() {
		part.startEpgService();
		dtv.CloseDTVService();
		dtv.OpenDTVService();
		AndroidPart.idle();
		assertFalse(dtv.hasExternEpgContentInCurrent());
		assertFalse(dtv.startExternEpg());
		part.dtv.setTransportStream(new TsBuilder().add(0, TsBuilder.pat(0x55, 0x200))
				.add(0x200, TsBuilder.pmt(0x55, 0x300, 9)).toByteArray());
		dtv.ChannelChange(dtv.GetCurChannel());
		AndroidPart.idle();
		assertTrue(dtv.hasExternEpgContentInCurrent());
		assertTrue(dtv.startExternEpg());
		assertEquals("net.pelbetro.externepg.MAIN", shadowOf(part.app).getNextStartedActivity().getAction());
	}

	/**
	 * The offset of 60 is kept as 3600 seconds. mTimeInterval holds the indicated UTC time in
	 * epoch milliseconds, 1906545600000, minus the device clock, checked to within 5 seconds.
	 */
	@Test
	public void timeIndicationSetsTheOffsetAndTellsTheListener() throws Exception {
		part.dtv.indicate("DTV_NOTI_TIME_INFO", "dtv_scan_current_utc_time", "2030-06-01 12:00:00", "dtv_utc_time_offset", "60");
		AndroidPart.idle();
		assertEquals("onTimeUpdate()", heard.get(heard.size() - 1));
		java.lang.reflect.Field offset = DTVFunction.class.getDeclaredField("mTimeOffset");
		java.lang.reflect.Field interval = DTVFunction.class.getDeclaredField("mTimeInterval");
		offset.setAccessible(true);
		interval.setAccessible(true);
		assertEquals(3600, offset.get(dtv));
		long expected = 1906545600000L - System.currentTimeMillis();
		assertEquals(expected, (long) (Long) interval.get(dtv), 5000);
	}

	/**
	 * The time indication reaches the listener as total first, then current.
	 */
	@Test
	public void fileplaybackRequestsAndIndications() throws Exception {
		dtv.PVR_fileplay_start("/rec/", "a.ts", 42);
		dtv.PVR_fileplay_pause();
		dtv.PVR_fileplay_resume();
		dtv.PVR_fileplay_seek(90, 1);
		dtv.PVR_fileplay_trickplay(2048);
		dtv.PVR_fileplay_stop();
		assertEquals("[a.ts]", sent("DTV_PVR_FILEPLAY_START", "dtv_pvr_fileplay_filename").toString());
		assertEquals("[42]", sent("DTV_PVR_FILEPLAY_START", "dtv_pvr_fileplay_position").toString());
		assertEquals("[90]", sent("DTV_PVR_FILEPLAY_SEEK", "dtv_pvr_fileplay_seek_position").toString());
		assertEquals("[2048]", sent("DTV_PVR_FILEPLAY_TRICK", "dtv_pvr_fileplay_trickmode").toString());
		assertEquals(1, part.dtv.requests("DTV_PVR_FILEPLAY_PAUSE").size());
		assertEquals(1, part.dtv.requests("DTV_PVR_FILEPLAY_RESUME").size());
		assertEquals(1, part.dtv.requests("DTV_PVR_FILEPLAY_STOP").size());
		part.dtv.indicate("DTV_PVR_FILEPLAY_NOTI_TIME", "dtv_pvr_fileplay_noti_current", "61000", "dtv_pvr_fileplay_noti_total", "600000");
		part.dtv.indicate("DTV_PVR_FILEPLAY_NOTI_EVENT", "dtv_pvr_fileplay_noti_event", "3");
		AndroidPart.idle();
		assertEquals("[onPVRFilePlayTime(600000, 61000), onPVRFilePlayEvent(3)]",
				heard.subList(heard.size() - 2, heard.size()).toString());
	}

	@Test
	public void motorIndicationReachesTheListener() {
		part.dtv.indicate("DTV_MOTOR_MOVE_START");
		part.dtv.indicate("DTV_NOTI_TUNE_LOCK", "dtv_tuner_locked", "0");
		AndroidPart.idle();
		assertEquals("[onMotorMoveStart(), onChannelReceiveStatus(2, false, false)]",
				heard.subList(heard.size() - 2, heard.size()).toString());
	}

	/**
	 * getUseExternEpg reads the property each time, so overriding it to 0 turns it false.
	 */
	@Test
	public void platformQueriesReadTheProperties() {
		assertTrue(DTVFunction.getUseLCN());
		assertTrue(DTVFunction.getUseExternEpg());
		assertFalse(DTVFunction.isG4Flatform());
		ShadowSystemProperties.override("ro.support.externepg", "0");
		assertFalse(DTVFunction.getUseExternEpg());
		assertEquals("/sdcard/", DTVFunction.getRecordingStorage());
	}
}
