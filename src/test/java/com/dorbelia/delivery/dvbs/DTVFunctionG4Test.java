/*
 * Runs DTVFunction on the hi3716 board with timeshift switched on and an activity that reports
 * another package name. Checks the requests sent and the listener calls made for the video window,
 * user and all-TS recording, timeshift playback, storage mount events and the launcher finish
 * broadcast. The recording path is a fresh temporary folder, seeded into the service values before
 * the activity is built. Indications injected with part.dtv.indicate take effect only after
 * AndroidPart.idle runs the pending work.
 */
package com.dorbelia.delivery.dvbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import net.pelbetro.mhegepg.AndroidPart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * DTVFunction's jobs on the G4 board (ro.board.platform hi3716) with timeshift, in the app that
 * the library's recording and timeshift serve (net.pelbetro.innosat). DTVFunction reads its board
 * once, when its class loads, so these tests run in a sandbox of their own (the extra
 * instrumented package makes it one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.inndodigital")
public class DTVFunctionG4Test extends DTVFunctionBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The recording folder, ending in a slash; set in activity because the TemporaryFolder rule
	 * has created its root before open runs.
	 */
	String usb;

	/**
	 * Reports a package name other than the test's own, so code that checks the app's name sees
	 * that app.
	 */
	public static class InnosatActivity extends Activity {
		@Override
		public String getPackageName() {
			return "net.pelbetro.innosat";
		}
	}

	@Override
	protected void properties() {
		super.properties();
		// Set together with the base properties before the DTVFunction is built.
		ShadowSystemProperties.override("ro.board.platform", "hi3716");
		ShadowSystemProperties.override("ro.support.timeshift", "1");
	}

	@Override
	protected Activity activity() {
		usb = tmp.getRoot().getAbsolutePath() + "/usb/";
		new File(usb).mkdirs();
		// Set here and not in properties, because part is created only after properties has run.
		part.dtv.values.put("dtv_recording_path", usb);
		part.dtv.values.put("dtv_timeshift_on_off", "ON");
		return Robolectric.buildActivity(InnosatActivity.class).setup().get();
	}

	@Test
	public void videoWindowIsScaledFrom1280x720() throws Exception {
		assertTrue(DTVFunction.isG4Flatform());
		// Rect left 640, top 360, right 1280, bottom 720 is sent as x, y, width and height, each
		// multiplied by 1.5: 960,540,960,540.
		dtv.setScreenSize(new Rect(640, 360, 1280, 720));
		assertEquals("[960,540,960,540]",
				sent("DTV_CHANNEL_RECONFIG_DISPLAY_SCREEN_PARAMETERS", "dtv_player_display_screen").toString());
	}

	/** Lets the live monitor take a sample, which enables the recorder while the tuner is locked. */
	void monitor() throws Exception {
		signal("80", "0");
		dtv.CheckSignalStrength();
		// Lets real time pass, not only looper time, before the pending work runs.
		Thread.sleep(1300);
		AndroidPart.idle();
	}

	@Test
	public void recordingStartsAndStopsWithItsBroadcasts() throws Exception {
		monitor();
		dtv.startRecording(usb + "rec", "news.ts");
		// A user recording goes to demux 1; the timeshift recording in the other tests uses demux
		// 2.
		assertEquals("[1]", sent("DTV_RECORDING_START", "dtv_recording_demux_num").toString());
		assertEquals("[news.ts]", sent("DTV_RECORDING_START", "dtv_recording_FileName").toString());
		// startRecording created the folder path it was given.
		assertTrue(new File(usb + "rec").isDirectory());
		// Events 0 and 1 come back as onRecorderEvent(0) and onRecorderEvent(1) and as the
		// REC_START and REC_STOP broadcasts.
		part.dtv.indicate("DTV_NOTI_RECORD_STATUS", "dtv_record_event_id", "0");
		AndroidPart.idle();
		dtv.stopRecording();
		assertEquals("[1]", sent("DTV_RECORDING_STOP", "dtv_recording_demux_num").toString());
		part.dtv.indicate("DTV_NOTI_RECORD_STATUS", "dtv_record_event_id", "1");
		AndroidPart.idle();
		// Only actions with the recording prefix are compared, so any other broadcast the app
		// sends does not matter.
		ArrayList<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(part.app).getBroadcastIntents())
			if (i.getAction().startsWith("net.pelbetro.REC"))
				actions.add(i.getAction());
		assertEquals("[net.pelbetro.REC_START, net.pelbetro.REC_STOP]", actions.toString());
		// a lock value that does not parse counts as unlocked, and the next start goes ahead
		part.dtv.values.put("dtv_tuner_locked", "");
		// With the lock value "" this start sends no request and is reported as
		// onAllTSRecorderEvent(-200). Only the second start reaches the service, which is why the
		// demux list reads 1, then 100.
		dtv.startRecordingAllTS(usb + "all", "all.ts");
		part.dtv.values.put("dtv_tuner_locked", "1");
		dtv.startRecordingAllTS(usb + "all", "all.ts");
		assertEquals("[1, 100]", sent("DTV_RECORDING_START", "dtv_recording_demux_num").toString());
		// Event 400 goes to the all-TS listener method, not to onRecorderEvent.
		part.dtv.indicate("DTV_NOTI_RECORD_STATUS", "dtv_record_event_id", "400");
		AndroidPart.idle();
		assertEquals("[onRecorderEvent(0), onRecorderEvent(1), onAllTSRecorderEvent(-200), onAllTSRecorderEvent(400)]",
				heard.subList(heard.size() - 4, heard.size()).toString());
	}

	@Test
	public void timeshiftRecordsAfterChannelOpenAndPlaysBack() throws Exception {
		// Reopening the current channel starts the timeshift recording on demux 2, into PVR/ under
		// the recording path.
		dtv.ChannelChange(dtv.GetCurChannel());
		AndroidPart.idle();
		assertEquals("[2]", sent("DTV_RECORDING_START", "dtv_recording_demux_num").toString());
		assertEquals("[" + usb + "PVR/]", sent("DTV_RECORDING_START", "dtv_recording_FilePath").toString());
		// Before event 300 arrives, starting timeshift sends no file play request.
		dtv.PVR_timeshift_start();
		assertTrue(part.dtv.requests("DTV_PVR_FILEPLAY_START").isEmpty());
		part.dtv.indicate("DTV_NOTI_RECORD_STATUS", "dtv_record_event_id", "300");
		AndroidPart.idle();
		assertTrue(dtv.isEnabledTimeShift());
		dtv.PVR_timeshift_start();
		dtv.PVR_timeshift_trickplay(2);
		// Event 202 switches to timeshift playback. The trick call made before it sends nothing,
		// so only two trick requests are recorded.
		part.dtv.indicate("DTV_PVR_FILEPLAY_NOTI_EVENT", "dtv_pvr_fileplay_noti_event", "202");
		AndroidPart.idle();
		assertTrue(dtv.isTimeShift());
		dtv.PVR_timeshift_trickplay(2);
		dtv.PVR_timeshift_trickplay(-3);
		dtv.PVR_timeshift_pause();
		dtv.PVR_timeshift_stop();
		// Speeds 2 and -3 are sent as 4096 and -8192.
		assertEquals("[4096, -8192]", sent("DTV_PVR_FILEPLAY_TRICK", "dtv_pvr_fileplay_trickmode").toString());
		assertEquals(1, part.dtv.requests("DTV_PVR_FILEPLAY_PAUSE").size());
		assertEquals(1, part.dtv.requests("DTV_PVR_FILEPLAY_STOP").size());
		// 65432 is reported to the listener as 65 in onTimeShiftTime(0, 65).
		part.dtv.indicate("DTV_PVR_FILEPLAY_NOTI_TIME", "dtv_pvr_fileplay_noti_current", "65432");
		// Event 201 returns to live play.
		part.dtv.indicate("DTV_PVR_FILEPLAY_NOTI_EVENT", "dtv_pvr_fileplay_noti_event", "201");
		AndroidPart.idle();
		assertTrue(dtv.isLivePlay());
		assertEquals("[onTimeShiftEvent(202), onTimeShiftTime(0, 65), onTimeShiftEvent(201)]",
				heard.subList(heard.size() - 3, heard.size()).toString());
	}

	@Test
	public void storageAndLauncherFinishStopAndRestartRecording() throws Exception {
		// The timeshift recording is running before the storage goes away.
		part.dtv.indicate("DTV_NOTI_RECORD_STATUS", "dtv_record_event_id", "300");
		AndroidPart.idle();
		// The recording path without its trailing slash, so the URI names the storage itself.
		Uri storage = Uri.parse("file://" + usb.substring(0, usb.length() - 1));
		part.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, storage));
		AndroidPart.idle();
		// Unmounting the recording storage stops the timeshift recorder on demux 2; event 302 then
		// turns timeshift off.
		assertEquals("[2]", sent("DTV_RECORDING_STOP", "dtv_recording_demux_num").toString());
		part.dtv.indicate("DTV_NOTI_RECORD_STATUS", "dtv_record_event_id", "302");
		AndroidPart.idle();
		assertFalse(dtv.isEnabledTimeShift());

		int starts = part.dtv.requests("DTV_RECORDING_START").size();
		part.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, storage));
		AndroidPart.idle();
		// A remount starts nothing at once; after 1.6 s of looper time exactly one more start, on
		// demux 2, has been sent.
		assertEquals(starts, part.dtv.requests("DTV_RECORDING_START").size());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
		assertEquals(starts + 1, part.dtv.requests("DTV_RECORDING_START").size());
		assertEquals("2", sent("DTV_RECORDING_START", "dtv_recording_demux_num").get(starts));

		monitor();
		dtv.startRecording(usb + "rec", "a.ts");
		part.dtv.indicate("DTV_NOTI_RECORD_STATUS", "dtv_record_event_id", "0");
		AndroidPart.idle();
		// The app is made the foreground process before the launcher finish broadcast is sent.
		ActivityManager.RunningAppProcessInfo innosat = new ActivityManager.RunningAppProcessInfo();
		innosat.processName = "net.pelbetro.innosat";
		innosat.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) part.app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(innosat));
		part.app.sendBroadcast(new Intent("net.PelbeTro.PowerManager.LAUNCHER_FINISH"));
		AndroidPart.idle();
		ArrayList<String> stops = sent("DTV_RECORDING_STOP", "dtv_recording_demux_num");
		// The last stop goes to demux 1, the user recording started just before.
		assertEquals("1", stops.get(stops.size() - 1));
	}
}
