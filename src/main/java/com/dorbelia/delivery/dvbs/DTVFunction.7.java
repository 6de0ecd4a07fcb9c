package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.ect.dtv.DTVMsg;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class DTVFunction {
	private static DTVMsgParam mMsgParam = null;
	private static DTVUtil mDTVUtil = null;
	private static String PVR_EXTERNAL_STORAGE_DIR;

	private static int mLastVol = 0;

	// 1 = pnx8473 (G3), 2 = hi3716 (G4), 0 = unknown
	protected final static int boardPlatform = getBoardPlatform();

	private Activity mCurActivity = null;


	private DTVListener mDTVCallback = null;
	private boolean mDTVFunctionConnected = false;
	private boolean hideLockChannel = false;

	private static boolean mPropertySupportTimeShift = false;
	private static boolean mPropertyAndDBEnableTimeshift = false;
	private static boolean mStartTimeShiftRecordingAfterChannelOpenDone = false;

	private long mTimeInterval = 0L;
	private int mTimeOffset = 0;
	private String mDaylightSaving = "OFF";


	public void setHideLockChannel(boolean hide) {
		// hideLockChannel is true only if the reply echoes this key with value ON.
		DTVMsg msg = mMsgParam.stackVariable("dtv_hide_lock_channel", hide ? "ON" : "OFF");
		if (("dtv_hide_lock_channel").compareTo(msg.dtv_key_name) == 0) {
			if ("ON".equalsIgnoreCase(msg.dtv_key_value))
				hideLockChannel = true;
			else
				hideLockChannel = false;
		} else {
			hideLockChannel = false;
		}
	}
	
	public void DTVCIPause() {
		mMsgParam.DTVCIPause();
	}
	
	public void DTVCIResume() {
		mMsgParam.DTVCIResume();
	}

	private void setVolumeControl() {
		if (boardPlatform == 2) {
			boolean curmute;
			int curvol;
			AudioManager am = (AudioManager) mCurActivity.getSystemService(mCurActivity.AUDIO_SERVICE);
			// When muted, only mute is sent, and mLastVol keeps its previous value.
			curvol = am.getLastAudibleStreamVolume(AudioManager.STREAM_MUSIC);
			curmute = am.isStreamMute(AudioManager.STREAM_MUSIC);
			if (curmute) {
				mVolMute = true;
				mMsgParam.setMute("ON");
			} else {
				mLastVol = curvol;
				mMsgParam.setVolume(String.valueOf(curvol));
			}
		}
	}

	/**
	 * Returns the first match, or -1 when not found.
	 */
	private int getIndexOfChannelList(ArrayList<ChannelInfo> channelList, int chid) {
		for (int idx = 0; idx < channelList.size(); idx++) {
			if (channelList.get(idx).getChannelId() == chid)
				return idx;
		}
		return -1;
	}

	/**
	 * The cancelled timer is not cleared. checkMonitorStartTimer replaces it.
	 */
	private void checkMonitorStopTimer() {
		if (mMonitorTimer != null)
			mMonitorTimer.cancel();
	}

	/**
	 * A cancelled Timer cannot be rescheduled, so a new one is made. The first check runs after 1
	 * s, then every 2.5 s, posted to mHandler.
	 */
	private void checkMonitorStartTimer() {
		if (mMonitorTimer != null)
			mMonitorTimer.cancel();
		mPrevVideoPts = 0;
		mPrevAudioPts = 0;
		mCheckLiveCnt = 0;
		monitorTask = new TimerTask() {
			public void run() {
				mHandler.post(mCheckMonitorTask);
			}
		};
		mMonitorTimer = new Timer();
		mMonitorTimer.schedule(monitorTask, 1000, 2500);
	}

	private int mPrevVideoPts;
	private int mPrevAudioPts;
	private int mCheckLiveCnt;
	private Handler mHandler;
	private Runnable mCheckMonitorTask;
	private Timer mMonitorTimer;
	private TimerTask monitorTask;
	private boolean isEnabledTimeShift;
	private boolean isTimeShift;
	private boolean isTimeshfitRecordStartFail2GB;

	private boolean deleteG4TimeshiftFile() {
		return false;
	}

	static void setRecordingStorage(String path) {
		PVR_EXTERNAL_STORAGE_DIR = path;
	}

	public static String getRecordingStorage() {
		return PVR_EXTERNAL_STORAGE_DIR;
	}

	// True on the hi3716 (G4) board.
	public static boolean isG4Flatform() {
		if (boardPlatform == 2) {
			return true;
		} else {
			return false;
		}
	}
	
	public int getG4ExternalStorageStatus(boolean isTimeshift) {
		// PVR_EXTERNAL_STORAGE_DIR must be set first and end with a slash, since "PVR/" is
		// appended directly. Split drops trailing empty strings, so "/mnt/usb/sda1/" gives 4
		// parts; fewer than 4 counts as no storage.
		int path_depth = PVR_EXTERNAL_STORAGE_DIR.split("\\/").length;
		Log.d("DTVFunction", "PVR_EXTERNAL_STORAGE_DIR : " + PVR_EXTERNAL_STORAGE_DIR + " / depth : " + path_depth);
		
		if (path_depth < 4) {
			// Timeshift failures return -1 with no recorder callback and leave
			// mIsG4NormalRecording alone.
			if (!isTimeshift) {
				mIsG4NormalRecording = false;

				if (mDTVCallback != null) {
					// The failure goes to the all-TS callback only while an all-TS recording is
					// flagged, and that flag is cleared first.
					if (mIsG4AllTSRecording) {
						mIsG4AllTSRecording = false;
						mDTVCallback.onAllTSRecorderEvent(-101);
					} else {
						mDTVCallback.onRecorderEvent(-101);
					}
				}
			}
			return -1;
		}
		
		File G4ExternalStorage = new File(PVR_EXTERNAL_STORAGE_DIR);
		if (!G4ExternalStorage.exists()) {
			Log.d("DTVFunction", "[Recorder] External storage not mounted.");

			if (!isTimeshift) {
				mIsG4NormalRecording = false;

				if (mDTVCallback != null) {
					if (mIsG4AllTSRecording) {
						mIsG4AllTSRecording = false;
						mDTVCallback.onAllTSRecorderEvent(-101);
					} else {
						mDTVCallback.onRecorderEvent(-101);
					}
				}
			}

			return -1;
		} else {
			long totalSpace = G4ExternalStorage.getTotalSpace();
			long usableSpace = G4ExternalStorage.getUsableSpace();
			long freeSpace = G4ExternalStorage.getFreeSpace();

			Log.d("DTVFunction", "[Recorder] totalSpace : " + totalSpace + " / usableSpace : " + usableSpace + " / freeSpace : "
					+ freeSpace);

			// Timeshift needs 1073741824 + 6291456 = 1080033280 bytes. Space held by an existing
			// timeshift.ts counts as available.
			if (isTimeshift) {
				File mTimeshiftFile = new File(PVR_EXTERNAL_STORAGE_DIR + "PVR/" + "timeshift.ts");
				if (mTimeshiftFile.exists())
					usableSpace += mTimeshiftFile.length();
				
				// 1GB + 6MB
				if (usableSpace < 1080033280L) {
					Log.d("DTVFunction", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					Log.d("DTVFunction", ">>>>> EVENT_TIMESHIFT_RECORD_START_FAIL_1GB  >>>>>");
					Log.d("DTVFunction", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					isTimeshfitRecordStartFail2GB=true;
					if (mDTVCallback != null)
						mDTVCallback.onTimeShiftEvent(309);

					return -1;
				}
			} else {
				// A normal recording is refused only when usable space is exactly zero.
				if (usableSpace == 0) {
					mIsG4NormalRecording = false;

					if (mDTVCallback != null) {
						if (mIsG4AllTSRecording) {
							mIsG4AllTSRecording = false;
							mDTVCallback.onAllTSRecorderEvent(-103);
						} else {
							mDTVCallback.onRecorderEvent(-103);
						}
					}
					return -1;
				}
			}
		}
		return 1;
	}

	public int getG3ExternalStorageStatus() {
		String state = Environment.getExternalStorageState();
		// Any other storage state falls through and returns 1.
		if (Environment.MEDIA_UNMOUNTED.equals(state) || Environment.MEDIA_REMOVED.equals(state)) {
			if (mDTVCallback != null)
				mDTVCallback.onRecorderEvent(-101);

			return -1;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			if (mDTVCallback != null)
				mDTVCallback.onRecorderEvent(-102);

			return -1;
		} else if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			File G3ExternalStorage = Environment.getExternalStorageDirectory();
			long totalSpace = G3ExternalStorage.getTotalSpace();
			long usableSpace = G3ExternalStorage.getUsableSpace();
			long freeSpace = G3ExternalStorage.getFreeSpace();

			if (usableSpace == 0) {
				if (mDTVCallback != null)
					mDTVCallback.onRecorderEvent(-103);

				return -1;
			}
		}
		return 1;
	}

	public ArrayList<Pair<Integer, String>> multifeedGetChannelList() {
		Log.d("DTVFunction", "mDTVFunctionConnected : " + mDTVFunctionConnected);
		ChannelInfo ch = GetCurChannel();
		if (ch == null || !mDTVFunctionConnected)
			return null;

		DTVMsg msg = mMsgParam.GetMultifeedChs(ch.getFrequency(), ch.getServiceId());
		int cnt_chs;
		try {
			cnt_chs = Integer.parseInt(msg.dtv_scan_last_index);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}

		String[] ch_arr;
		try {
			// A null dtv_scan_result ends up here and returns null.
			ch_arr = msg.dtv_scan_result.split(",");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// The reported count must match the split result. Indexes are positions in the list,
		// starting at 0.
		if (ch_arr.length != cnt_chs) {
			Log.w("DTVFunction", "channel list parsing fail : " + msg.dtv_scan_result);
			return null;
		}

		ArrayList<Pair<Integer, String>> retval = new ArrayList<Pair<Integer, String>>();
		int idx = 0;
		for (String item : ch_arr) {
			if (item != null) {
				retval.add(new Pair<Integer, String>(idx, item));
				idx++;
			}
		}
		return retval;
	}

	public void multifeedChangeChannel(int multifeed_chid) {
		ChannelInfo ch = GetCurChannel();
		if (ch == null)
			return;

		checkMonitorStopTimer();
		mMsgParam.ChannelLegacyClose();
		// Reset so that runChannelChange reopens the current channel instead of skipping it.
		mChannelPlayed = 0;
		if (!mMsgParam.OpenMultifeedCh(ch.getFrequency(), ch.getServiceId(), multifeed_chid)
				.equalsIgnoreCase("DTV_SUCCESS")) {
			Log.w("DTVFunction", "Multifeed channel change faild");
		}
	}

	/**
	 * Support first audio language
	 */
	private static boolean mSupportFirstAudioLang = false;
	/**
	 * German and Greek accept several ISO 639-2 codes. Unlisted codes fall back to the code
	 * itself, for example "nld" becomes "LT_NLD".
	 */
	private String getLanguageString() {
		String langcode = Locale.getDefault().getISO3Language();
		String langstring = "";

		if (langcode.equalsIgnoreCase("eng")) {
			langstring = "LT_ENGLISH";
		} else if (langcode.equalsIgnoreCase("tur")) {
			langstring = "LT_TURKISH";
		} else if (langcode.equalsIgnoreCase("fra")) {
			langstring = "LT_FRENCH";
		} else if (langcode.equalsIgnoreCase("dan")) {
			langstring = "LT_DANISH";
		} else if (langcode.equalsIgnoreCase("deu") || langcode.equalsIgnoreCase("ger")) {
			langstring = "LT_GERMAN";
		} else if (langcode.equalsIgnoreCase("ita")) {
			langstring = "LT_ITALIAN";
		} else if (langcode.equalsIgnoreCase("rus")) {
			langstring = "LT_RUSSIAN";
		} else if (langcode.equalsIgnoreCase("spa")) {
			langstring = "LT_SPANISH";
		} else if (langcode.equalsIgnoreCase("fin")) {
			langstring = "LT_FINNISH";
		} else if (langcode.equalsIgnoreCase("swe")) {
			langstring = "LT_SWEDISH";
		} else if (langcode.equalsIgnoreCase("kor")) {
			langstring = "LT_KOREAN";
		} else if (langcode.equalsIgnoreCase("nor")) {
			langstring = "LT_NORWEGIAN";
		} else if (langcode.equalsIgnoreCase("por")) {
			langstring = "LT_PORTUGUESE";
		} else if (langcode.equalsIgnoreCase("pol")) {
			langstring = "LT_POLISH";
		} else if (langcode.equalsIgnoreCase("grc") || langcode.equalsIgnoreCase("gre") || langcode.equalsIgnoreCase("ell")) {
			langstring = "LT_GREEK";
		} else if (langcode.equalsIgnoreCase("hun")) {
			langstring = "LT_HUNGARIAN";
		} else {
			langstring = "LT_" + langcode.toUpperCase();
		}

		return langstring;
	}

	// software setting
	private void setDefaultTimeOffset() {
		// The stream offset is computed by this class, so the core is set to manual time with
		// offset 0 and DST off.
		DTVMsg req = new DTVMsg();
		TimeZone.getDefault();

		req.mCommandString = "DTV_SET_CONFIG";
		req.mCommandType = "REQ";
		req.dtv_timezone_mode = "MANUAL";
		req.dtv_utc_time_offset = "0";
		req.dtv_daylight_saving = "OFF";

		if (mSupportFirstAudioLang) {
			req.dtv_first_audio_language = getLanguageString();
			req.dtv_teletext_lang = getLanguageString();
		}
		mMsgParam.setDTVConfig(req);

	}

	private boolean setStreamTimeOffset(String scantime, String utc_offset) {
		setSystemTime(scantime);
		setDefaultTimeOffset();

		try {
			// utc_offset is in minutes and is converted to seconds. For example, "120" gives 7200,
			// and DST ON adds 3600 to give 10800. Non-numeric input returns false and leaves
			// mTimeInterval unchanged.
			mTimeOffset = Integer.valueOf(utc_offset) * 60;
		} catch (NumberFormatException e) {
			return false;
		}

		if (mDaylightSaving.equalsIgnoreCase("ON")) {
			mTimeOffset += 60 * 60;
		}

		mTimeInterval = mDTVUtil.GetDifferenceTime(scantime, mTimeOffset);

		return true;
	}

	private boolean setStreamTimeOffset() {
		String scantime = mMsgParam.getScanTimeInfo();
		if (scantime == null || scantime.equals("")) {
			return false;
		}
		setSystemTime(scantime);
		setDefaultTimeOffset();

		String timeString = mMsgParam.getDTVConfig();
		DTVMsg dtvmsg = new DTVMsg();
		dtvmsg.decode(timeString);
		try {
			mTimeOffset = Integer.valueOf(dtvmsg.dtv_utc_time_offset) * 60;
		} catch (NumberFormatException e) {
			return false;
		}

		if (dtvmsg.dtv_daylight_saving.equalsIgnoreCase("ON")) {
			mTimeOffset += 60 * 60;
		}

		mTimeInterval = mDTVUtil.GetDifferenceTime(mMsgParam.getScanTimeInfo(), mTimeOffset);

		return true;
	}

	/**
	 * Last Channel
	 */
	private int mLastChannelId = -1;

	/**
	 * Mute state
	 */
	private static boolean mVolMute = false;

	/**
	 * Channel played state
	 */
	private static boolean mFirstChannelOpened = false;
	private int mChannelPlayed = 0;

	/**
	 * Stream time against system time
	 */
	private long diffTime;
	private Date CurStreamDate, CurDate;

	private void runChannelChange(ChannelInfo ch) {
		// The same channel is skipped only if its last open succeeded.
		if (mLastChannelId == ch.getChannelId() && mChannelPlayed == 1)
			return;

		mFirstChannelOpened = true;

		checkMonitorStopTimer();
		if (boardPlatform == 2) {
			// Clearing isEnabledTimeShift lets startTimeShiftRecording start again on the new
			// channel.
			if (mPropertyAndDBEnableTimeshift) {
				Log.d("DTVFunction", "=============================== runChannelChange. - reset timeshift");
				if (isEnabledTimeShift) {
					isEnabledTimeShift = false;
				}
			}
		}

		mMsgParam.ChannelLegacyClose();
		mChannelPlayed = 0;

		// The last channel is saved only after a successful open.
		if (mMsgParam.ChannelLegacyOpen(ch) == true) {
			mChannelPlayed = 1;
			mLastChannelId = ch.getChannelId();
			/**
			 * Save last channel
			 */
			DTVMsg req = new DTVMsg();
			req.mCommandString = "DTV_SET_CONFIG";
			req.mCommandType = "REQ";
			req.dtv_last_channel = Integer.toString(mLastChannelId);
			mMsgParam.setDTVConfig(req);
		}

	}

	private void setSystemTime(String utcTime) {
		if (utcTime == null || utcTime.equals(""))
			return;

		try {
			// Parsed in the default time zone. diffTime is stream time minus device time in
			// milliseconds, so it is positive when the stream is ahead. An unparsable string
			// leaves diffTime as it was.
			CurStreamDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(utcTime);
			CurDate = new Date();
			diffTime = CurStreamDate.getTime() - CurDate.getTime();
			SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM.dd.EEE HH:mm", Locale.UK);
			dateFormater.format(CurDate);
			dateFormater.format(CurStreamDate);
		} catch (Exception ex) {
			// Unparsable stream time is ignored
		}
	}

	private void setG4TimeshiftEnable() {
		// Timeshift requires both the system property and the stored setting.
		mPropertyAndDBEnableTimeshift = (mPropertySupportTimeShift && getG4TimeshiftON());
		Log.d("DTVFunction", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> PropertyAndDBEnableTimeshift : " + mPropertyAndDBEnableTimeshift);
	}

	private boolean mEnableRecorder;
	private boolean mAfterNormalRecording;

	private synchronized void startTimeShiftRecording(boolean afterNormalRecording) {
		if (!isEnabledTimeShift) {
			Log.d("DTVFunction", "Time shift recording. Enable Recorder : " + mEnableRecorder);
			// isEnabledTimeShift is checked again after the storage check, inside the synchronized
			// method.
			if (getG4ExternalStorageStatus(true) > 0 && !isEnabledTimeShift) {
				File mPVRFile = new File(PVR_EXTERNAL_STORAGE_DIR + "PVR/");
				if (!mPVRFile.exists()) {
					mPVRFile.mkdir();
				}
				// Mode "2" is timeshift, "1" normal and "100" all-TS. The stop calls use the same
				// ids.
				mMsgParam.startRecording("2", PVR_EXTERNAL_STORAGE_DIR + "PVR/", "timeshift");
				// Cleared only after a start is actually issued.
				isTimeshfitRecordStartFail2GB=false;
			     if(afterNormalRecording) {
				isEnabledTimeShift = false;
				mAfterNormalRecording=true;
			   }	
			}
		} else {
			Log.d("DTVFunction", "----------------------------------------------------- Already start timeshift recording..");
		}
	}

	private boolean mIsG4AllTSRecording = false;

	public void startRecordingAllTS(String filePath, String fileName) {
		// Normal and all-TS recordings exclude each other here.
		if (mIsG4NormalRecording || mIsG4AllTSRecording)
			return;

		// Set before the storage check so that storage failures are reported through
		// onAllTSRecorderEvent.
		mIsG4AllTSRecording = true;
		if (getG4ExternalStorageStatus(false) > 0) {
			File recordFileFolder = new File(filePath);
			DTVMsg msg = mMsgParam.getLiveCheckVarious("0", "0", "");
			// 1 means the tuner is locked. Any other value cancels the all-TS start with event
			// -200.
			int lock = Integer.parseInt(msg.dtv_tuner_locked);

			Log.d("DTVFunction", "startRecordingAllTS. tuner lock : " + lock);
			if (lock == 1) {
				if (!recordFileFolder.exists())
					recordFileFolder.mkdirs();

				mMsgParam.startRecording("100", filePath, fileName);
			} else {
				mIsG4AllTSRecording = false;

				if (mDTVCallback != null)
					mDTVCallback.onAllTSRecorderEvent(-200);
			}
		}
	}

	public void stopRecordingAllTS() {
		mMsgParam.stopRecording("100");
	}

	private boolean mIsG4NormalRecording = false;

	public void startRecording(String filePath, String fileName) {
		// On G3 (platform 1), repeated starts are not blocked.
		if (mIsG4NormalRecording && boardPlatform != 1)
			return;

		// Set before the checks, and each early return below clears it again.
		mIsG4NormalRecording = true;
		ChannelInfo mChannelInfo = null;
		int nStorage = 0;
		mStartTimeShiftRecordingAfterChannelOpenDone = false;

		mChannelInfo = GetCurChannel();

		if (!mEnableRecorder) {
			if (mDTVCallback != null)
				mDTVCallback.onRecorderEvent(-200);
			mIsG4NormalRecording = false;
			return;
		}

		// Radio services cannot be recorded
		if (mChannelInfo != null && mChannelInfo.getServiceType() == 2) {
			if (mDTVCallback != null)
				mDTVCallback.onRecorderEvent(-300);
			mIsG4NormalRecording = false;
			return;
		}

		if (boardPlatform == 1)
			nStorage = getG3ExternalStorageStatus();
		else if (boardPlatform == 2)
			nStorage = getG4ExternalStorageStatus(false);

		if (nStorage > 0) {
			File recordFileFolder = new File(filePath);
			if (!recordFileFolder.exists()) {
				recordFileFolder.mkdirs();

				// The lock marker is created only when the folder is newly made.
				if ((mChannelInfo != null) && (mChannelInfo.isUserLock())) {
					Log.d("DTVFunction", "=============== [Recorder] Channel is locked. path : " + recordFileFolder.getAbsolutePath());
					File lockFile = new File(recordFileFolder.getAbsolutePath() + "/lock");
					try {
						lockFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (boardPlatform == 2) {

				// Timeshift playback and recording are stopped before a normal recording starts on
				// the same device.
				if (mPropertyAndDBEnableTimeshift) {
					if (isTimeShift) {
						PVR_fileplay_stop();
					}
					if (isEnabledTimeShift) {
						stopTimeShiftRecording();
						mNormalRecordStarting = true;
					}
				}
				mMsgParam.startRecording("1", filePath, fileName);
			} else if (boardPlatform == 1) {
				mMsgParam.startRecording(filePath);
			}
		}
	}

	private static boolean mNormalRecordStarting = false;

	public void stopRecording() {
		mMsgParam.stopRecording("1");
	}

	public void shutdownDTVCore() {
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SHUTDOWN";
		req.mCommandType = "REQ";

		mMsgParam.sendDTVMessage(req);
	}

	/**
	 * An unrecognised platform gives 0, and neither recorder branch in startRecording runs.
	 */
	private static int getBoardPlatform() {
		int platform = 0;
		String mStr = SystemProperties.get("ro.board.platform");
		if (mStr != null) {
			Log.d("DTVFunction", "ro.board.platform : " + mStr);
			if (!"".equals(mStr)) {
				if (mStr.toLowerCase().equals("pnx8473")) {
					platform = 1;
				} else if (mStr.toLowerCase().equals("hi3716")) {
					platform = 2;
				}
			}
		}
		return platform;
	}

	public static boolean getUseLCN() {
		String mStr = SystemProperties.get("ro.support.lcn");
		// Only "1", compared ignoring case, enables the feature.
		return "1".compareToIgnoreCase(mStr) == 0;
	}

	public static boolean getUseExternEpg() {
		String mStr = SystemProperties.get("ro.support.externepg");
		return "1".compareToIgnoreCase(mStr) == 0;
	}

	private boolean getSupportTimeshift() {
		String mStr = SystemProperties.get("ro.support.timeshift");
		if (mStr == null)
			return false;

		Log.d("DTVFunction", "ro.support.timeshift : " + mStr);
		// The property must be numeric once it is non-empty.
		return !"".equals(mStr) && Integer.parseInt(mStr) == 1;
	}

}
