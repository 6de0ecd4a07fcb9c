package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import java.util.List;

public class DTVFunction {

	/**
	 * Static, so the recording directory and the timeshift enable switch below are shared by every
	 * DTVFunction instance.
	 */
	private static String PVR_EXTERNAL_STORAGE_DIR;
	private static boolean mPropertyAndDBEnableTimeshift = false;
	private static boolean mStartTimeShiftRecordingAfterChannelOpenDone = false;
    
    private Activity mCurActivity = null;
    
    private Handler mTimeShiftHandler = null;
    
    private boolean   mHDMIOff = false;
    
    private boolean   mIsG4NormalRecording = false;
    
	private boolean isEnabledTimeShift;
	private boolean isTimeShiftPause;
	private boolean isTimeShiftTrickPlay;
	private boolean isTimeShift;
	private boolean isLivePlay;
	private boolean isTimeshfitRecordStartFail2GB;
	
	/**
	 * Non-static inner class: creating one needs an enclosing DTVFunction instance, e.g. dtv.new
	 * FilterScheme(...).
	 */
	public class FilterScheme {
		public static final int SAT_SELECT_ALL = -1;
		public static final int CH_FILTER_SCHEME_DEFAULT = 0x00;
		public static final int CH_FILTER_SCHEME_ALPHABET = 0x02;
		public static final int CH_FILTER_SCHEME_ALPAHBET_REVERSE = 0x03;
		public static final int CH_FILTER_SCHEME_HD = 0x04;
		public static final int CH_FILTER_SCHEME_SD = 0x05;
		public static final int CH_FILTER_SCHEME_HD_SD = 0x06;
		public static final int CH_FILTER_SCHEME_SD_HD = 0x07;
		public static final int CH_FILTER_SCHEME_FTA = 0x08;
		public static final int CH_FILTER_SCHEME_SCRAMBLE = 0x09;
		public static final int CH_FILTER_SCHEME_FTA_SCRAMBLE = 0x0A;
		public static final int CH_FILTER_SCHEME_SCRAMBLE_FTA = 0x0B;
		public static final int CH_FILTER_SCHEME_FAV = 0x0C;
		
		public static final int CH_FILTER_SCHEME_MODE_TV = 0x00;
		public static final int CH_FILTER_SCHEME_MODE_RADIO = 0x01;
		public static final int CH_FILTER_SCHEME_MODE_TVRADIO = 0x02;
		
		/**
		 * -1 (SAT_SELECT_ALL) : Select All Sat.
		 */
		private int sat;
		
		private int scheme;
		
		private int chMode; // TV, Radio, TV+Radio
		
		private String schemeArg;
		
		public FilterScheme(int sat_, int scheme_, String schemeArg_, int chMode_) {
		      sat= sat_;
		      scheme= scheme_;
		      schemeArg= schemeArg_;
		      chMode= chMode_;
		}
		
		public int getSat() {
			return sat;
		}
		
		public int getScheme() {
			return scheme;
		}
		
		public String getSchemeArg() {
			return schemeArg;
		}
		
		public int getChMode() {
			return chMode;
		}
		
		/**
		 * Not an override of equals(), so collections and hashing never call it. Two null
		 * schemeArg values count as equal.
		 */
		public boolean equels(FilterScheme right) {
			return sat == right.sat && 
					scheme == right.scheme &&
					(schemeArg ==null?right.schemeArg==null:schemeArg.compareTo(right.schemeArg)==0) &&
					chMode == right.chMode; 
		}
	}
	
	private class FindChannelInfo {
		private int sattp_id;
		private int ch_id;
		private int net_id;
		private int ts_id;
		private int svc_id;
		private int major_num;
		
		private int ch_array_index;
		
		public FindChannelInfo(int sattp_id, int net_id, int ts_id, int svc_id, int ch_id, int major_num, int ch_array_index) {
			this.sattp_id = sattp_id;
			this.ch_id = ch_id;
			this.net_id = net_id;
			this.ts_id = ts_id;
			this.svc_id = svc_id;
			this.major_num = major_num;
			this.ch_array_index = ch_array_index;
		}

		/**
		 * Integer.valueOf throws NumberFormatException when any id string is null or not a decimal
		 * integer.
		 */
		public FindChannelInfo(String sattp_id, String net_id, String ts_id, String svc_id, String ch_id, int major_num, int ch_array_index) {
			this.sattp_id = Integer.valueOf(sattp_id);
			this.ch_id = Integer.valueOf(ch_id);
			this.net_id = Integer.valueOf(net_id);
			this.ts_id = Integer.valueOf(ts_id);
			this.svc_id = Integer.valueOf(svc_id);
			this.major_num = major_num;
			this.ch_array_index = ch_array_index;
		}
		
		/**
		 * major_num is not set here and stays 0; sattp_id is filled from the channel's frequency.
		 */
		public FindChannelInfo(ChannelInfo chinfo, int ch_array_index) {
			this.sattp_id = Integer.valueOf(chinfo.getFrequency());
			this.ch_id = Integer.valueOf(chinfo.getChannelId());
			this.net_id = Integer.valueOf(chinfo.getNetworkId());
			this.ts_id = Integer.valueOf(chinfo.getTransportId());
			this.svc_id = Integer.valueOf(chinfo.getServiceId());
			this.ch_array_index = ch_array_index;
		}
		
		public int getSatTpId()	{		return this.sattp_id;		}
		public int getChannelId()	{		return this.ch_id;		}
		public int getNetworkId()	{		return this.net_id;		}
		public int getTransportId()	{		return this.ts_id;		}
		public int getServiceId()	{		return this.svc_id;		}
		public int getMajorNumber()	{		return	this.major_num;		}
		public int getChArrayIndex(){		return	this.ch_array_index;	}
	}
	
	/**
	 * Recorder failures use negative codes, timeshift recording events 300-310 and all-TS recorder
	 * events 400-406, so the ranges do not overlap.
	 */
	public static class G4EventValue{
		public static final int EVENT_RECORDER_START_FAIL = -7;
		public static final int EVENT_RECORDER_STOP_FAIL = -8;
		public static final int EVENT_RECORDER_ALREADY_START = -9;
		public static final int EVENT_RECORDER_ALREADY_STOP = -10;

		public static final int EVENT_RECORDER_ERROR_RECORD = -30;
		public static final int EVENT_RECORDER_ERROR_DISK_FULL = -31;
		
		public static final int EVENT_TIMESHIFT_RECORD_START_SUCCESS = 300;
		public static final int EVENT_TIMESHIFT_RECORD_START_FAIL = 301;
		public static final int EVENT_TIMESHIFT_RECORD_STOP_SUCCESS = 302;
		public static final int EVENT_TIMESHIFT_RECORD_STOP_FAIL = 303;
		public static final int EVENT_TIMESHIFT_RECORD_REC_REACH_PLAY = 304;
		public static final int EVENT_TIMESHIFT_RECORD_DISKFULL = 305;
		public static final int EVENT_TIMESHIFT_RECORD_OVER_FIX = 306;
		public static final int EVENT_TIMESHIFT_RECORD_DISK_SLOW = 307;
		public static final int EVENT_TIMESHIFT_RECORD_ERROR = 308;
		public static final int EVENT_TIMESHIFT_RECORD_START_FAIL_2GB = 309;
		public static final int EVENT_TIMESHIFT_RECORD_START_FAIL_2GB_NOTI = 310;
		
		public static final int EVENT_RECORDER_ALL_TS_START_SUCCESSFUL = 400;
		public static final int EVENT_RECORDER_ALL_TS_START_FAIL = 401;
		public static final int EVENT_RECORDER_ALL_TS_STOP_SUCCESSFUL = 402;
		public static final int EVENT_RECORDER_ALL_TS_STOP_FAIL = 403;
		public static final int EVENT_RECORDER_ALL_TS_DISK_FULL = 404;
		public static final int EVENT_RECORDER_ALL_TS_ERROR = 405;
		public static final int EVENT_RECORDER_ALL_TS_DISK_SLOW = 406;
		
	}
	
	/**
	 * Timeshift playback events use 200-209, separate from the recording event ranges.
	 */
	public static class G4TimeshiftPlayEvent
	{
		public static final int EVENT_PVR_PLAYBACK_PLAY_REACH_REC = 200;
		public static final int EVENT_TIMESHIFT_SWITCH_TO_LIVE_SUCCESSFUL = 201;
		public static final int EVENT_TIMESHIFT_SWITCH_TO_LIVE_FAIL = 202;
		public static final int EVENT_TIMESHIFT_SWITCH_TO_SHIFTPLAY_SUCCESSFUL = 203;
		public static final int EVENT_TIMESHIFT_SWITCH_TO_SHIFTPLAY_FAIL = 204;
		public static final int EVENT_TIMESHIFT_PLAY_PAUSE = 205;
		public static final int EVENT_TIMESHIFT_PLAY_TRICKMODE = 206;
		public static final int EVENT_TIMESHIFT_PLAY_NOT_TRICKMODE = 207;
		public static final int EVENT_TIMESHIFT_PLAY_SOF = 208;
		public static final int EVENT_TIMESHIFT_PLAY_RESUME = 209;
	}
	
	class StorageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("DTVFunction", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Received storage intent action=" + action);
			if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
					if(mCurActivity!=null && mCurActivity.getPackageName().compareTo("net.pelbetro.innosat")==0) {
						String path = intent.getDataString();
						path = path.replace("file://", "");
						path += "/";
						Log.d("DTVFunction", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Received storage intent action= MEDIA_BAD_REMOVAL path=" + path);
						if(path.startsWith(PVR_EXTERNAL_STORAGE_DIR)) {
							// Playback state flags are reset before the file playback is stopped,
							// so anything that reads them during the stop already sees live play.
							if(isTimeShift == true) {
								isLivePlay = true;
								isTimeShift = false;
								isTimeShiftPause = false;
								isTimeShiftTrickPlay = false;
								
								PVR_fileplay_stop();
							}
							if(isEnabledTimeShift) {
								// Cleared so that timeshift recording is not restarted
								// automatically once the next channel open finishes.
								mStartTimeShiftRecordingAfterChannelOpenDone = false;
								isEnabledTimeShift = false;	
								stopTimeShiftRecording();
							}
							if(mIsG4NormalRecording)
							{
								mIsG4NormalRecording = false;
								stopRecording(true);
							}
						}

					}

			} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
					if (mCurActivity != null && mCurActivity.getPackageName().compareTo("net.pelbetro.innosat")==0) {
					final boolean readonly = intent.getBooleanExtra("read-only", false);
					String path = intent.getDataString();
					path = path.replace("file://", "");

					path += "/";
					Log.d("DTVFunction", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Received storage intent action= ACTION_MEDIA_MOUNTED readonly=" + readonly + " path=" + path);
					DTVFunction.this.getRecordingUSBPath();
					
					// timeshift recording is only restarted on a writable recording storage
					if (path.startsWith(PVR_EXTERNAL_STORAGE_DIR) && !readonly) {
						try {
							ChannelInfo mCI = GetCurChannel();
							
							// Restart only when timeshift is not already running, a current
							// channel exists, its service type is not 2, and the shared
							// property/DB switch allows timeshift.
							if (mCI != null && isEnabledTimeShift == false && mCI.getServiceType() != 2 && mPropertyAndDBEnableTimeshift) {
								Log.d("DTVFunction", "======================================================:::::::::::::: StorageReceiver. startTimeShiftRecording().");
								// Posts message 0 with a 1500 ms delay instead of starting
								// immediately; any exception here is logged and the receiver
								// carries on.
								mTimeShiftHandler.sendEmptyMessageDelayed(0, 1500);
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				if (mCurActivity != null && mCurActivity.getPackageName().compareTo("net.pelbetro.innosat")==0) {
					String path = intent.getDataString();
					path = path.replace("file://", "");

					path += "/";
					Log.d("DTVFunction", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Received storage intent action= ACTION_MEDIA_UNMOUNTED path=" + path);
					DTVFunction.this.getRecordingUSBPath();
					if (path.startsWith(PVR_EXTERNAL_STORAGE_DIR)) {
						// Unmounting the recording storage clears the 2GB start-failure flag, so a
						// later mount starts without that earlier failure state.
						isTimeshfitRecordStartFail2GB = false;
						if(isTimeShift == true) {
							Log.d("DTVFunction", "======================================================:::::::::::::: StorageReceiver. Switch to LIVE.");
							PVR_fileplay_stop();
						}
						if (isEnabledTimeShift == true) {
							Log.d("DTVFunction", "======================================================:::::::::::::: StorageReceiver. stopTimeShiftRecording().");
							stopTimeShiftRecording();
						}
					}
				}
			}
		}
	}	
	
	class HDMIReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("net.PelbeTro.PowerManager.LAUNCHER_FINISH")) {
				Log.d("DTVFunction", "======================================================:::::::::::::: LAUNCHER FINISH!!!!!");
				// Both receivers act only while the current activity belongs to the package
				// checked here; with no activity set, the broadcast is ignored.
				if (mCurActivity != null && mCurActivity.getPackageName().compareTo("net.pelbetro.innosat")==0) {
					ActivityManager mActivityManager = (ActivityManager) mCurActivity.getSystemService(Context.ACTIVITY_SERVICE);
			        List<ActivityManager.RunningAppProcessInfo> mRunningAppProcessInfo = mActivityManager.getRunningAppProcesses();
					// only react when this app is the foreground process
					for(ActivityManager.RunningAppProcessInfo mInfo: mRunningAppProcessInfo) {
				        if(mInfo.processName.equals("net.pelbetro.innosat") && 
				           mInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				        {
				        	Log.d("DTVFunction", "================================================:::::::: Set HDMI OFF");
				        	mHDMIOff = true;
				        	if(mIsG4NormalRecording){
				        		Log.d("DTVFunction", "================================================:::::::: Stop recording.");
								// This path uses the no-argument stopRecording(), while bad
								// removal uses stopRecording(true).
								stopRecording();
				        	}
				        	break;
				        }
				    } 
				}
			}
		}
	} 
	
	
}
