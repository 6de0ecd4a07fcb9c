/*
 * Wraps a bound DTV service for one activity: it binds the service and a broadcast receiver, loads
 * a channel list from a content provider through a persisted filter scheme, and forwards tuner,
 * recorder and playback notices to one DTVListener. Callers construct it, call OpenDTVService,
 * then OpenChannel and ChannelChange, and end with CloseChannel and CloseDTVService; most queries
 * yield null or empty lists until the service connection sets mDTVFunctionConnected. The channel
 * list, service wrapper and bind flag are static and so shared by all instances. On the G4 board,
 * time-shift recording on its own demultiplexer is started and restarted from channel-open,
 * storage and recorder events.
 */
package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.ect.dtv.DTVMsg;
import android.ect.dtv.IDTVService;
import android.graphics.Rect;
import android.innoapi.InnoControlApi;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Config;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.pelbetro.mhegepg.ExternEpgService;

public class DTVFunction {
	private static final String TAG = "DTVFunction";
	private static final boolean DEBUG = false;
	private static final boolean DEBUG_TIMESHIFT = true;

	/**
	 * Audio mode strings passed to the service by SetAudio; mAudioType starts at stereo and
	 * changes only when the service accepts a new mode.
	 */
	public static final String AUDIO_TYPE_MONO = "AT_MONO";
	public static final String AUDIO_TYPE_STEREO = "AT_STEREO";
	public static final String AUDIO_TYPE_LEFT = "AT_LEFT";
	public static final String AUDIO_TYPE_RIGHT = "AT_RIGHT";
	
	/**
	 * Number of favorite groups. A group index runs from 0 to 17 and maps to the column fav_ plus
	 * index plus one, so group 0 is fav_1 and group 17 is fav_18; most favorite methods reject an
	 * index of 18 or more.
	 */
	public static final int FAV_GROUP_MAX = 18;
	
	/**
	 * Sent as arg2 of an ON_CHANNEL_INFO_LISTUPDATE message so the listener knows whether the
	 * channel table or the favorite table changed.
	 */
	public static final int CHANGE_CHANNEL_LIST_CHANNEL=1;
	public static final int CHANGE_CHANNEL_LIST_FAVORITE=2;

	/**
	 * Values for onChannelReceiveStatus: OPEN_COMP comes from a tune-lock notice, CONNECTED and
	 * DISCONNECTED from the notice handler and from the periodic monitor task.
	 */
	public static final int CHANNEL_RCV_STATUS_OPEN_COMP = 0;
	public static final int CHANNEL_RCV_STATUS_CONNECTED = 1;
	public static final int CHANNEL_RCV_STATUS_DISCONNECTED = 2;
	
	
	/**
	 * Compared against dtv_record_event_id in record-status notices; on G4, 0 marks normal
	 * recording as running and 1 marks it as stopped.
	 */
	public static final int EVENT_RECORDER_START_SUCCESSFUL = 0;
	public static final int EVENT_RECORDER_STOP_SUCCESSFUL = 1;
	
	public static final int EVENT_RECORDER_ALREADY_START = -1;
	public static final int EVENT_RECORDER_START_FAIL = -25;
	public static final int EVENT_RECORDER_ALREADY_STOP = -26;
	public static final int EVENT_RECORDER_STOP_FAIL = -27;
	
	/**
	 * Raised here rather than by the service: -200 when startRecording finds mEnableRecorder false
	 * or all-TS recording finds the tuner unlocked, -300 when the current service has type 2.
	 */
	public static final int EVENT_RECORDER_NO_SIGNAL = -200;
	public static final int EVENT_RECORDER_ERROR_RADIO_CHANNEL = -300;
	
	/**
	 * Reported by the storage status checks before a recording is started.
	 */
	public static final int EVENT_RECORDER_STORAGE_UNMOUNT = -101;
	public static final int EVENT_RECORDER_STORAGE_READ_ONLY = -102;
	public static final int EVENT_RECORDER_STORAGE_DISK_FULL = -103;
	
	public static final int EVENT_RECORDER_ERROR_BUFFER_OVERFLOW = -35;
	public static final int EVENT_RECORDER_ERROR_FILE_ERROR = -36;
	public static final int EVENT_RECORDER_ERROR_DISK_FULL = -37;
	public static final int EVENT_RECORDER_ERROR_FILE_EOF = -38;
	public static final int EVENT_RECORDER_ERROR_FILE_BOF = -39;

	/**
	 * Broadcast by the notice receiver when the service confirms that a G4 normal recording
	 * started, stopped or hit a full disk.
	 */
	public static final String REC_START_ACTION = "net.pelbetro.REC_START";
	public static final String REC_STOP_ACTION = "net.pelbetro.REC_STOP";
	
	/**
	 * Message code on mUiHandler; arg1 holds the DTVListener event and arg2 the list kind.
	 */
	private static final int NOTIFY_CLIENT = 0;
	/**
	 * Demultiplexer ids handed to startRecording and stopRecording: "1" for a normal recording,
	 * "2" for the time-shift buffer and "100" for whole-transport-stream recording.
	 */
	private static final String DEMUX_1 = "1";
	private static final String DEMUX_2 = "2";
	private static final String DEMUX_ALL_TS = "100";

	/**
	 * Values returned by getBoardPlatform from the ro.board.platform property; any other board
	 * yields 0.
	 */
	private static final int BOARD_PLATFORM_G3 = 1;
	private static final int BOARD_PLATFORM_G4 = 2;

	private static final int EXCUTE_EXTERN_EPG = 1;
	/**
	 * Key of the app-table row that stores the channel filter as "sat:scheme:arg:mode".
	 */
	static final String FILTER_KEY_CHANNEL = "filter_key_channel";

	/**
	 * Default recording roots picked in the constructor by board; on G4 the path is later replaced
	 * by getRecordingUSBPath.
	 */
	private static final String G3_EXTERNAL_STORAGE_DIR = "/sdcard/";
	private static final String G4_EXTERNAL_STORAGE_DIR = "/mnt/usb1/";
	/**
	 * Broadcast action handled by HDMIReceiver, registered only on G4 by OpenDTVService.
	 */
	private static final String G4_SYSTEM_POWERKEY_LAUNCHER_FINISH = "net.PelbeTro.PowerManager.LAUNCHER_FINISH";
	private static final boolean LOAD_SCANED_DB = true;

	/**
	 * Message codes of mTimeShiftHandler: 0 starts time-shift recording, 1 marks time-shift as
	 * enabled, 2 checks the conditions after a channel open and then posts code 0.
	 */
	private static final int MSG_TIMESHIFT_START_RECORDING = 0;
	private static final int MSG_ENABLE_TIMESHIFT = 1;
	private static final int MSG_TIMESHIFT_START_RECORDING_AFTER_CHANNEL_OPEN_DONE = 2;

	/**
	 * Static recording root shared by all instances; the storage checks, time-shift recording and
	 * StorageReceiver all read it, and getRecordingUSBPath, setRecordingUSBPath and
	 * setRecordingStorage overwrite it.
	 */
	private static String PVR_EXTERNAL_STORAGE_DIR;

	// ---------------------------------------------------------------------------
	private static DTVMsgParam mMsgParam = null;
	/**
	 * Created by the constructor; used only to turn the stream scan time and mTimeOffset into
	 * mTimeInterval.
	 */
	private static DTVUtil mDTVUtil = null;
	private static int curChannel = -1;
	/**
	 * Cached channel list shared by every instance. A null value means the next getChannelInfoList
	 * call queries the provider again, so edits, observers and filter changes set it to null
	 * instead of patching it; after a query with no rows it holds an empty list.
	 */
	public static ArrayList<ChannelInfo> mChannelList = null;
	/**
	 * Satellite and transponder tables: loaded by OpenDTVService, supplied by the caller in
	 * factory mode, and null when either table fails to load or after CloseDTVService.
	 */
	private static FrequencyDVBS mSatTpListForChannel = null;
	/**
	 * Lookup lists that are cleared and set to null each time the service is opened or closed.
	 */
	private static ArrayList<FindChannelInfo> mChannelListForSearchId = null;
	private static ArrayList<FindChannelInfo> mChannelListForSearchMjNum = null;
	private static ArrayList<FindChannelInfo> mChannelListForSearchChId = null;
	/**
	 * Local copy of the music stream mute state and volume; VolumeUp and VolumeDown move mLastVol
	 * one step at a time.
	 */
	private static boolean mVolMute = false;
	private static int mLastVol = 0;
	/**
	 * Video window requested by the caller; when null the board default size is sent instead.
	 */
	private static Rect mScreenRect = null;
	/**
	 * True from the first OpenDTVService or OpenDTVServiceForFactory until CloseDTVService
	 * unbinds. Because it is static, a second instance that opens while it is true skips
	 * registering its own receiver and binding.
	 */
	private static boolean funbind = false;
	/**
	 * Lock flags start as on and are cleared from the service config on connect; OpenChannel
	 * reloads them when the service is connected.
	 */
	private static boolean mMenuLockOn = true;
	private static boolean mChannelLockOn = true;
	private static boolean mEditorLockOn = true;
	/**
	 * Set by runChannelChange on each change; opening or closing the service or a channel resets
	 * it.
	 */
	private static boolean mFirstChannelOpened = false;
	/**
	 * Set when CloseChannel ends an active time-shift recording; the recorder stop notice reads
	 * and clears it.
	 */
	private static boolean mDeleteTimeshiftFilesCauseCloseChannel = false;
	/**
	 * Set when a G4 normal recording stops the time-shift recording first; read and cleared by the
	 * time-shift stop notice.
	 */
	private static boolean mNormalRecordStarting = false;
	/**
	 * Board support for time-shift from the ro.support.timeshift property, read only on G4;
	 * mPropertyAndDBEnableTimeshift also needs the stored on/off setting to be on.
	 */
	private static boolean mPropertySupportTimeShift = false;
	private static boolean mPropertyAndDBEnableTimeshift = false;
	/**
	 * Set when time-shift recording is started after a channel open; a later time-shift stop
	 * notice then posts the start request again.
	 */
	private static boolean mStartTimeShiftRecordingAfterChannelOpenDone = false;
	/**
	 * From the audiolang.by.menulang property; when true, setDefaultTimeOffset sends the device
	 * language as first audio and teletext language.
	 */
	private static boolean mSupportFirstAudioLang = false;
	/**
	 * Read once from system properties when the class loads; changing a property needs a process
	 * restart to take effect.
	 */
	protected static final int boardPlatform = getBoardPlatform();
	private static final boolean USE_LCN = getUseLCN();
	private static final boolean USE_EXTERN_EPG = getUseExternEpg();

	// ---------------------------------------------------------------------------
	private Date CurDate;
	/**
	 * Broadcast-time bounds of the last GetFullProgramInfo query and the results of the last
	 * setSystemTime parse.
	 */
	private Date CurDateEnd;
	private Date CurDateStart;
	private Date CurStreamDate;
	/**
	 * Stream time minus device time in milliseconds, computed by setSystemTime and reset to 0 when
	 * the service is opened.
	 */
	private long diffTime;
	private File mStorageNodeFile;

	/**
	 * Receivers and remote interfaces owned by this instance; OpenDTVService creates or binds them
	 * and CloseDTVService releases them.
	 */
	private HDMIReceiver mHDMIReceiver = null;
	private StorageReceiver mStorageReceiver = null;
	private DTVMsgReceiver mTVReceiver = null;
	private IDTVService mTVDTVService = null;
	private ExternEpgService mExternEpgService = null;

	/**
	 * When true, getChannelInfoList adds locking<>1 to its selection so user-locked channels drop
	 * out of the list; isHideLockChannel and setHideLockChannel refresh it.
	 */
	private boolean hideLockChannel = false; // true if you don't want to display Lock Channel

	/**
	 * Updated by a successful runChannelChange, by the channel-update broadcast and from
	 * dtv_last_channel on connect; GetCurChannel looks this id up in mChannelList, and -1 means
	 * none.
	 */
	private int mLastChannelId = -1;// In order to recover a channel when lock
									// screen.

	private int mChannelPlayed = 0;// have played all program ?
	/**
	 * Milliseconds to add to the device clock to get broadcast time. EPG queries add it to the
	 * requested times, and event times are shifted back by it divided by 1000 seconds.
	 */
	private long mTimeInterval = 0;
	/**
	 * UTC offset in seconds: the configured minutes times 60, plus 3600 when daylight saving is
	 * on, so "120" with daylight saving gives 10800.
	 */
	private int mTimeOffset = 0;

	/**
	 * Activity that owns the receivers, bindings and content observers; every resolver query goes
	 * through it.
	 */
	private Activity mCurActivity = null;
	private DTVListener mDTVCallback = null;
	/**
	 * Set only by the service connection callbacks; most channel methods do nothing until it is
	 * true.
	 */
	private boolean mDTVFunctionConnected = false;

	private int mNumOfChannelList = -1;

	/**
	 * Teletext and subtitles exclude each other: turning teletext on turns subtitles off, and
	 * subtitles cannot be turned on while teletext is on.
	 */
	private boolean mTeletextOn = false;
	private boolean mSubtitleOn = false;

	private int mMaxTVChannelNumber = 0;
	private int mMaxRadioChannelNumber = 0;

	/**
	 * Last stereo mode the service accepted; the three-argument SetAudio reuses it.
	 */
	private String mAudioType = AUDIO_TYPE_STEREO;

	/**
	 * Daylight-saving flag taken from the service config on connect; setStreamTimeOffset with
	 * arguments adds an hour when it reads "ON".
	 */
	private String mDaylightSaving = "OFF";    

	/**
	 * Both handlers are created in the constructor on the thread that runs it, so their messages
	 * run on that thread's looper.
	 */
	private Handler mTimeShiftHandler = null;
	private Handler mUiHandler = null;
	/**
	 * Wall-clock time of the last switch back to live play.
	 */
	private long mSwitchToLiveInMs = 0;
	/**
	 * Set by HDMIReceiver when the power key finishes the launcher; recorder and time-shift
	 * notices clear it.
	 */
	private boolean mHDMIOff = false;
	/**
	 * G4 recording state, set on request and on service notices; each one blocks starting another
	 * recording of the same kind.
	 */
	private boolean mIsG4NormalRecording = false;
	private boolean mIsG4AllTSRecording = false;
	/**
	 * Set by OpenDTVService and cleared by CloseDTVService; the service connection calls
	 * onConnected only while it is true.
	 */
	private boolean mServiceOpened = false;

	/**
	 * Connection to the external EPG service; only the bound interface is kept, and a disconnect
	 * leaves the old reference in place.
	 */
	ServiceConnection externEpgServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DTVFunction.this.mExternEpgService = ExternEpgService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {}
	};

	// Observers of the channel, favorite and app databases; scheme 12 is the favorite list filter.
	private Handler mContentChangeHandler = new Handler();
	/**
	 * Channel-table changes drop the cached list unless the active filter is the favorite scheme,
	 * whose list comes from the favorite URI; with no filter yet, both observers drop it. The
	 * listener is told through mUiHandler either way.
	 */
	private ContentObserver serviceChannelObserver = new ContentObserver(mContentChangeHandler) {
		@Override
		public void onChange(boolean selfChange) {
			if (DTVFunction.this.mChannelFilter == null || DTVFunction.this.mChannelFilter.scheme != FilterScheme.CH_FILTER_SCHEME_FAV) {
				DTVFunction.mChannelList = null;
			}
			if (DTVFunction.this.mUiHandler != null) {
				DTVFunction.this.mUiHandler.obtainMessage(NOTIFY_CLIENT, DTVListener.ON_CHANNEL_INFO_LISTUPDATE, CHANGE_CHANNEL_LIST_CHANNEL).sendToTarget();
			}
		}
	};
	/**
	 * Favorite-table changes drop the cached list only when no filter is set or the favorite
	 * scheme is active.
	 */
	private ContentObserver favoriteObserver = new ContentObserver(mContentChangeHandler) {
		@Override
		public void onChange(boolean selfChange) {
			if (DTVFunction.this.mChannelFilter == null || DTVFunction.this.mChannelFilter.scheme == FilterScheme.CH_FILTER_SCHEME_FAV) {
				DTVFunction.mChannelList = null;
			}
			if (DTVFunction.this.mUiHandler != null) {
				DTVFunction.this.mUiHandler.obtainMessage(NOTIFY_CLIENT, DTVListener.ON_CHANNEL_INFO_LISTUPDATE, CHANGE_CHANNEL_LIST_FAVORITE).sendToTarget();
			}
		}
	};
	/**
	 * Registered only between CloseChannel and OpenChannel; an app-table change forgets the filter
	 * so getChannelInfoListScheme reads the stored text again.
	 */
	private ContentObserver appObserver = new ContentObserver(mContentChangeHandler) {
		@Override
		public void onChange(boolean selfChange) {
			DTVFunction.this.mChannelFilter = null;
		}
	};

	// ---------------------------------------------------------------------------
	private FilterScheme mChannelFilter = null;
	/**
	 * Filter chosen by setChannelInfoListScheme; getChannelInfoList copies it into mChannelFilter
	 * on its next provider query.
	 */
	private FilterScheme mNewChannelFilter = null;
	
	//-------------------------------------------------------------------------------
    final int MULTI_UPDATE_CNT = 50;
    
    /**
     * Fixed selection with exactly 50 placeholders, equal to MULTI_UPDATE_CNT, so batch updates
     * and deletes must pass exactly 50 ids.
     */
    String multi_channel_query_select_str = "channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR "
		 					  + "channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR "
		 					  + "channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR "
		 					  + "channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR "
							  + "channel_id=? OR channel_id=?";         
    /**
     * Favorite-table twin of the channel selection, also with 50 placeholders; deleteMulti passes
     * the same id array to both.
     */
    String multi_pid_query_select_str = "pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR "
    					 + "pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR "
						 + "pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR "
						 + "pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR "
						 + "pid=? OR pid=?";
    
    /**
     * Orders by satellite/transponder id, then service id, network id and transport id; each step
     * is an int subtraction.
     */
    Comparator<FindChannelInfo> mCompId = new Comparator<FindChannelInfo>() {  
        public int compare(FindChannelInfo u1, FindChannelInfo u2) {  
        	return u1.getSatTpId() == u2.getSatTpId() ? (u1.getServiceId() == u2.getServiceId() ? 
        			u1.getNetworkId() == u2.getNetworkId() ? u1.getTransportId()-u2.getTransportId() : u1.getNetworkId()-u2.getNetworkId() : u1.getServiceId()-u2.getServiceId()) : 
        			u1.getSatTpId()-u2.getSatTpId();   
        }   
    };  
    
    /**
     * Shorter ordering by satellite/transponder id, then service id.
     */
    Comparator<FindChannelInfo> mCompIdSimple = new Comparator<FindChannelInfo>() {  
        public int compare(FindChannelInfo u1, FindChannelInfo u2) {  
        	return u1.getSatTpId() == u2.getSatTpId() ? u1.getServiceId()-u2.getServiceId() : u1.getSatTpId()-u2.getSatTpId();   
        }   
    };  
    
    /**
     * Orders by major channel number.
     */
    Comparator<FindChannelInfo> mCompMjNum = new Comparator<FindChannelInfo>() {  
        public int compare(FindChannelInfo u1, FindChannelInfo u2) {  
        	return u1.getMajorNumber()-u2.getMajorNumber();   
           }   
    }; 
    
    /**
     * Orders by channel id.
     */
    Comparator<FindChannelInfo> mCompChId = new Comparator<FindChannelInfo>() {  
        public int compare(FindChannelInfo u1, FindChannelInfo u2) {  
        	return u1.getChannelId()-u2.getChannelId();   
           }   
    }; 
    
    /**
     * Receives the bind result for the DTV service; on connect it loads the config, volume and
     * channel list and then tells the listener.
     */
    private ServiceConnection mTVDTVCon = new ServiceConnection() {

	// A lost connection clears the interface and the connected flag, so most channel methods turn
	// into no-ops until the service connects again.
	public void onServiceDisconnected(ComponentName name) {
		mTVDTVService = null;
		mDTVFunctionConnected = false;
		if (mDTVCallback != null) {
			mDTVCallback.onDisconnected();
	        }
		}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		mTVDTVService = IDTVService.Stub.asInterface(binder);
		// The static wrapper needs the interface before any query below can run.
		mMsgParam.setDTVService(mTVDTVService);
		// The stream scan time is read first, then the config is set to manual time with UTC
		// offset 0 before the config is read back.
		String scanTime = mMsgParam.getScanTimeInfo();
		setSystemTime(scanTime);
		setDefaultTimeOffset(); 

		DTVMsg indiMsg = new DTVMsg();
		indiMsg.decode(mMsgParam.getDTVConfig());
		
		mDaylightSaving = indiMsg.dtv_daylight_saving;
		
		try {
			// The offset arrives in minutes; an unparsable value leaves the previous mTimeOffset.
			mTimeOffset = Integer.valueOf(indiMsg.dtv_utc_time_offset) * 60; 
	    } catch (NumberFormatException e) {
	    }
		
		if (indiMsg.dtv_daylight_saving.equalsIgnoreCase("ON")) {
			mTimeOffset += 3600;
	    }
		
		// The menu lock is either "ON" alone or "menu:editor", each part "ON" or something else;
		// "ON:OFF" turns only the editor lock off.
		if (indiMsg.dtv_menu_lock != null) {
			String[] menulock_split = indiMsg.dtv_menu_lock.split(":");
			if (menulock_split.length == 1 && !menulock_split[0].equals("ON")) {
				mMenuLockOn = false;
			} else if (menulock_split.length == 2) {
				if (!menulock_split[0].equals("ON")) {
					mMenuLockOn = false;
				}
				if (!menulock_split[1].equals("ON")) {
					mEditorLockOn = false;
				}
			}
		}
		if (indiMsg.dtv_channel_lock != null) {
			if (!indiMsg.dtv_channel_lock.equalsIgnoreCase("ON")) {
				mChannelLockOn = false;
			}
		}
		
		// Must be set before the list load below, because getChannelInfoList returns an empty list
		// while it is false.
		mDTVFunctionConnected = true;
		
		String lastvol = mMsgParam.getVolume();
		try {
			mLastVol = Integer.parseInt(lastvol);
		} catch (NumberFormatException e) {
		}
		// Mute state on the device wins: when muted only the mute flag is sent; otherwise the
		// stored service volume is also applied to the music stream.
		final AudioManager am = (AudioManager) mCurActivity.getSystemService(Context.AUDIO_SERVICE);			
		mVolMute = am.isStreamMute(AudioManager.STREAM_MUSIC);
		if (mVolMute) {
			mMsgParam.setMute("ON");
		} else {
			mMsgParam.setMute("OFF");
			mMsgParam.setVolume(String.valueOf(mLastVol));
			am.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVol, 0);
		}
		
		isHideLockChannel();
		
		long load_start_time = SystemClock.uptimeMillis();
		try {
			// An empty result is kept as null so GetCurChannel and the other lookups treat it as
			// no list.
			mChannelList = getChannelInfoList("", false);
			if (mChannelList.size() == 0){
				mChannelList = null ;
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		long load_time = SystemClock.uptimeMillis() - load_start_time;

    	// Offset between device time and broadcast time, used by the EPG queries.
    	mTimeInterval = mDTVUtil.GetDifferenceTime(mMsgParam.getScanTimeInfo(), mTimeOffset);
    	
    	
    	int chid = -1;
    	// The saved last channel is used only when a list was loaded; a missing or unparsable
    	// value gives -1.
    	if (mChannelList != null && mChannelList.size() > 0) {
            try {
                chid = Integer.parseInt(indiMsg.dtv_last_channel);
            }catch (NumberFormatException e) {
                  e.printStackTrace();
                  chid = -1;
            }
    	}
    	mLastChannelId = chid;
    	// On G4, and only for the app's own package, the recording path and time-shift switch are
    	// refreshed and the normal-recording marker is reset.
    	if (boardPlatform == BOARD_PLATFORM_G4) {
    		if (mCurActivity != null && mCurActivity.getPackageName().compareTo("net.pelbetro.innosat") == 0) {
    			getRecordingUSBPath();
    			setG4TimeshiftEnable();
    			mNormalRecordStarting = false;
    			Log.d("DTVFunction", "======================================== G4 external storage path = "+PVR_EXTERNAL_STORAGE_DIR+" Timeshift DB enable : "+getG4TimeshiftON());
    			deleteG4TimeshiftFile();
    		}
    	}		
    	
    	if (mDTVCallback != null) {
    		// A connection that arrives while the service is not marked opened stays silent toward
    		// the listener.
    		if (mServiceOpened)
                mDTVCallback.onConnected(true, binder);
    	}
	}
	};

    private int mPrevVideoPts = 0;
    private int mPrevAudioPts = 0;
    private int mCheckLiveCnt = 0;
    private boolean mMonitorTuneDecoder = true;
    private Timer mMonitorTimer = null;
    private TimerTask monitorTask = null;
    private Handler mHandler = new Handler();
    /**
     * Runs on the main looper for each monitor tick. It polls tuner SNR, BER, lock and the audio
     * and video timestamps, reports the signal to the listener and decides whether normal
     * recording may start.
     */
    private Runnable mCheckMonitorTask = new Runnable() {
        public void run() {
        	ChannelInfo ch = GetCurChannel();
        	DTVMsg msg;
        	if (ch != null) {
            	// The current channel's frequency and transponder parameters are sent when known,
            	// otherwise zeros and an empty string.
            	msg = mMsgParam.getLiveCheckVarious(Integer.toString(ch.getFrequency()), "0", ch.getTpParam());
        	} else {
            	msg = mMsgParam.getLiveCheckVarious("0","0","");
        	}
        	if(msg.mResult=="DTV_FAIL") {
        		Log.w("DTVFunction", "getLiveCheckVarious() fail");
        	} else {
            	mCheckLiveCnt++;
            	int tuner_snr = 0;
            	int tuner_ber = 0;
            	int tuner_locked = 0;
            	int video_pts = 0;
            	int audio_pts = 0;
            	// Any parse failure zeroes every value, so that sample reads as tuner lock 0 with
            	// SNR 0.
            	try {
            		tuner_snr = (int) Float.parseFloat(msg.dtv_tuner_snr);
            		tuner_ber = (int) Float.parseFloat(msg.dtv_tuner_ber);
            		tuner_locked = Integer.parseInt(msg.dtv_tuner_locked);
            		video_pts = Integer.parseInt(msg.dtv_video_pts);
            		audio_pts = Integer.parseInt(msg.dtv_audio_pts);
            	} catch (NumberFormatException e) {
            		e.printStackTrace();
            		tuner_snr = 0;
            		tuner_ber = 0;
            		tuner_locked = 0;
            		video_pts = 0;
            		audio_pts = 0;
            	}
            	boolean bScrV = false;
            	boolean bScrA = false;
                // From the third successful poll on, a timestamp equal to the previous poll marks
                // that stream as stalled; video 900 then 900 sets bScrV.
                if (mCheckLiveCnt > 2) {
                	if (mPrevVideoPts == video_pts)
                		bScrV = true;
                	if (mPrevAudioPts == audio_pts)
                		bScrA = true;
                }
            	mPrevVideoPts = video_pts;
            	mPrevAudioPts = audio_pts;
            	// With a tuner lock value of 0, SNR 60 is the line between the disconnected and
            	// connected reports.
            	if (tuner_locked == 0) {
            		mEnableRecorder = true;
            		if (tuner_snr < 60) {
                    	if (mDTVCallback != null) {
                    		// snr < 60: report bad signal
                    		if (!isTimeShift) {
                                mDTVCallback.onChannelReceiveStatus(CHANNEL_RCV_STATUS_DISCONNECTED, bScrV, bScrA);
                    		}
                    		mDTVCallback.onChannelSignalStrength(0, 0);
                        }
            		} else {
                    	if (mDTVCallback != null) {
                        	// snr >= 60: report good signal
                    		mDTVCallback.onChannelReceiveStatus(CHANNEL_RCV_STATUS_CONNECTED, bScrV, bScrA);
                    		mDTVCallback.onChannelSignalStrength(tuner_snr, tuner_ber);
                        }
            		}
            	} else {
            		// With the tuner locked, recording is refused only when both video and audio
            		// timestamps are stalled.
            		if(bScrV == false || bScrA == false)
            			mEnableRecorder = true;
            		else
            			mEnableRecorder = false;
                	Log.d("DTVFunction", "Tuner lock, enable recorder : "+mEnableRecorder+" isTimeshift : "+isTimeShift+" isEnabledTimeShift : "+isEnabledTimeShift);
                	if (mDTVCallback != null) {
                		// During time-shift play the connected report is left out, but the
                		// strength is still sent.
                		if (!isTimeShift) {
                    		mDTVCallback.onChannelReceiveStatus(CHANNEL_RCV_STATUS_CONNECTED, bScrV, bScrA);
                		}
                		mDTVCallback.onChannelSignalStrength(tuner_snr, tuner_ber);
                    }
            	}
        	}
        }     
	};
	/**
	 * Written by the monitor task; startRecording refuses with -200 while it is false.
	 */
	private boolean mEnableRecorder = false;
	/**
	 * Marks a time-shift start requested after a normal recording stopped; its start notice then
	 * delays enabling by 2500 ms.
	 */
	private boolean mAfterNormalRecording = false;
	/**
	 * Time-shift state driven by notices: isEnabledTimeShift means the buffer is recording,
	 * isTimeShift and isLivePlay tell shifted play from live play.
	 */
	private boolean isEnabledTimeShift = false;
	private boolean isTimeShiftPause = false;
	private	boolean isTimeShiftTrickPlay = false;
	private boolean isTimeShift = false;
	private boolean isLivePlay = true;
	/**
	 * Speed step from -4 to 4 last requested through PVR_timeshift_trickplay; 0 is normal speed.
	 */
	private int timeshiftTrickMode = 0;
	/**
	 * Set when the time-shift start fails the free-space check; isEnabledTimeShift re-reports it
	 * while it stays set.
	 */
	private boolean isTimeshiftRecordStartFail2GB = false;
	private InnoControlApi mInnoCtrlApi;

	// ---------------------------------------------------------------------------
	public FilterScheme createFilterScheme(int sat, int scheme, String scheme_arg,
			int chMode) {
		// FilterScheme is a non-static inner class, so outside code needs an instance of this
		// class to create one.
		return new FilterScheme(sat, scheme, scheme_arg, chMode);
	}


	
    /**
     * Starts the DTV service, and the external EPG service when enabled, before checking the tuner
     * config. Unless Config.HYBRIDSTB_TUNER_TYPE is 3 it finishes the activity and returns,
     * leaving mCurActivity and the handlers unset; otherwise it sets the board storage root and
     * creates the message handlers.
     */
    public DTVFunction(final Activity activity, Rect rect) {
        
    	mInnoCtrlApi = new InnoControlApi(activity);
        ActivityManager manager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);  
        manager.getRunningServices(30);
        Intent intent =  new Intent(IDTVService.class.getName());
        activity.startService(intent);
        if (USE_EXTERN_EPG) {
	        try {
		        intent = new Intent();
		        intent.setAction("net.pelbetro.mhegepg.ExternEpgService");
		        activity.startService(intent);
	       } catch (Exception e) {
		        e.printStackTrace();
	       }
        }
        try {
			if(Config.HYBRIDSTB_TUNER_TYPE != 3) {
				activity.finish();
				return;
			}
		} catch (Exception e1) {
			activity.finish();
			return;
		}
    	mCurActivity = activity;
    	mTimeInterval = 0;
    	mMsgParam = new DTVMsgParam();
    	
		// Only G4 reads the time-shift support property; G3 and unknown boards use the G3 root.
		if (boardPlatform == BOARD_PLATFORM_G3) {
    		PVR_EXTERNAL_STORAGE_DIR = G3_EXTERNAL_STORAGE_DIR;
    	} else if (boardPlatform == BOARD_PLATFORM_G4) {
    		PVR_EXTERNAL_STORAGE_DIR = G4_EXTERNAL_STORAGE_DIR;
    		mPropertySupportTimeShift = getSupportTimeshift();
    	} else {
    		PVR_EXTERNAL_STORAGE_DIR = G3_EXTERNAL_STORAGE_DIR;
    	}
        
    	mSupportFirstAudioLang = getSupportFirstAudioLangByMenuLang();
    	if (rect != null) {
    		mScreenRect = rect;
    	}
		mDTVUtil = new DTVUtil();
		
        // Forwards list-update notices from the content observers and bulk edits to the listener
        // on this handler's thread.
        mUiHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case NOTIFY_CLIENT:
                        switch (msg.arg1) {
                            case DTVListener.ON_CHANNEL_INFO_LISTUPDATE:
                                    if (mDTVCallback != null) {
                                    	mDTVCallback.onChannelInfoListUpdate(msg.arg2);
                                    }
                                break;
                        }
                        break;
                 }
            }
        };
		// Drives time-shift start-up; code 2 is posted after each channel open and again after a
		// time-shift stop that followed one.
		mTimeShiftHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TIMESHIFT_START_RECORDING:
				startTimeShiftRecording(false);
				break;
			case MSG_ENABLE_TIMESHIFT: //enable timeshift
				Log.d("DTVFunction", "=============================================== ENABLE TIMESHIFT.");
				isEnabledTimeShift = true;
				break;
			case MSG_TIMESHIFT_START_RECORDING_AFTER_CHANNEL_OPEN_DONE: //start timeshift recording
				// Recording starts only when none is running, a current channel is known and it is
				// not a radio service (type 2).
				if (!isEnabledTimeShift && GetCurChannel() != null && GetCurChannel().getServiceType()!=2) {
					if (boardPlatform == BOARD_PLATFORM_G4) {
						if (mPropertyAndDBEnableTimeshift && mCurActivity != null && mCurActivity.getPackageName().compareTo("net.pelbetro.innosat") == 0) {
							mStartTimeShiftRecordingAfterChannelOpenDone = true;
							Log.d("DTVFunction", "==================================:::::::::::::: MsgNameDef_DTV_CHANNEL_LEGACY_OPEN_DONE. startTimeShiftRecording(). CLASS NAME : "+mCurActivity.getClass().getName());
							// Posted with no delay rather than called, so the start runs as its
							// own message after this one.
							mTimeShiftHandler.sendEmptyMessageDelayed(MSG_TIMESHIFT_START_RECORDING, 0);
							isLivePlay = true;
							isTimeShiftPause = false;
							isTimeShiftTrickPlay = false;
						}
					}
				}
				break;
				
			}
		}
	};    	
    }

	/**
	 * Repeats the tuner-type check; when it fails the activity is finished and no listener is
	 * stored.
	 */
	public void AddListener(DTVListener listener) {
		try {
			if(Config.HYBRIDSTB_TUNER_TYPE != 3) {
				mCurActivity.finish();
				return;
			}
		} catch (Exception e1) {
			mCurActivity.finish();
			return;
		}
		mDTVCallback = listener;
	}
	
	public boolean IsConnected() {
		return mDTVFunctionConnected;
	}

	/**
	 * Stores the rectangle and, once bound, pushes it; a null rectangle means 960x540 on G3 and
	 * 1280x720 on G4, and on other boards only the reconfigure request is sent.
	 */
	public void setScreenSize(Rect rect) {
		mScreenRect = rect;
    	if (funbind) {
    		if (mScreenRect == null) {
    			if (boardPlatform == BOARD_PLATFORM_G3) {
    	    		mMsgParam.setScreenSize(0, 0, 960, 540);
    			}else if (boardPlatform == BOARD_PLATFORM_G4) {
    				mMsgParam.setScreenSize(0, 0, 1280, 720);
    			}
    		} else {
        		mMsgParam.setScreenSize(mScreenRect.left, mScreenRect.top, mScreenRect.width(), mScreenRect.height());
    		}
			mMsgParam.ChannelReconfigDisplayScreenParams(false);
    	}
	}
	
	/**
	 * Layer -1 and values above 2 fall back to 0. Rectangles are sent as "left,top,right,bottom",
	 * so Rect(0,0,1280,720) becomes "0,0,1280,720"; a null destination means full 1920x1080, while
	 * srcRect must be given.
	 */
	public void setScreenSize(int layer, Rect srcRect, Rect destRect) {
    	if (layer == -1 || layer > 2) {
    		layer = 0;
    	}
		String dest;
		if (destRect == null) {
			dest = "0,0,1920,1080";
		} else {
			dest = destRect.left + "," + destRect.top + "," + destRect.right + "," + destRect.bottom;
		}
		String src = srcRect.left + "," + srcRect.top + "," + srcRect.right + "," + srcRect.bottom;
		mMsgParam.setScreenSize(layer, src, dest);
	}
	
	/**
	 * Takes effect only after the service was bound.
	 */
	public void setzOrderTop(boolean top) {
    	if (funbind) {
			mMsgParam.ChannelReconfigDisplayScreenParams(top);
    	}
	}

	/**
	 * Repeats the tuner-type check, registers the G4 storage and power-key receivers, binds the
	 * DTV service once, binds the EPG service, then resets the channel caches and loads the
	 * satellite tables and channel list. mServiceOpened is set last so onConnected can fire.
	 */
	public void OpenDTVService() {
		try {
			if (Config.HYBRIDSTB_TUNER_TYPE != 3) {
				mCurActivity.finish();
				return;
			}
		} catch (Exception e) {
			//Config.HYBRIDSTB_TUNER_TYPE does not exist;
			mCurActivity.finish();
			return;
		}

		if (boardPlatform == BOARD_PLATFORM_G4) { // g4
			Log.d("DTVFunction", "=================================================>>>>>>>>>>>>>>> Storage register receiver.");
			mStorageReceiver = new StorageReceiver();
			IntentFilter storageFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			storageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			storageFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			storageFilter.addDataScheme("file");
			// Data scheme "file" is required because media mount intents carry the mount point as
			// a file URI.
			mCurActivity.registerReceiver(mStorageReceiver, storageFilter);

			mHDMIReceiver = new HDMIReceiver();
			IntentFilter HDMIFilter = new IntentFilter(G4_SYSTEM_POWERKEY_LAUNCHER_FINISH);
			mCurActivity.registerReceiver(mHDMIReceiver, HDMIFilter);
		}

		// Binding happens once while funbind is set, so a repeated open reuses the earlier binding
		// and receiver.
		if (funbind == false) {
			mTVReceiver = new DTVMsgReceiver();
			IntentFilter iFilter = new IntentFilter("android.dtv.action.DTVMSG");
			mCurActivity.registerReceiver(mTVReceiver, iFilter);
			mCurActivity.bindService(new Intent(IDTVService.class.getName()), mTVDTVCon, Context.BIND_AUTO_CREATE);
			funbind = true;
		}

		
		if (USE_EXTERN_EPG) {
			try {
				Intent intent = new Intent();
				intent.setAction("net.pelbetro.mhegepg.ExternEpgService");
				mCurActivity.bindService(intent, externEpgServiceConn, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (mScreenRect != null) {
			mMsgParam.setScreenSize(mScreenRect.left, mScreenRect.top, mScreenRect.width(), mScreenRect.height());
		} else {
			if (boardPlatform == BOARD_PLATFORM_G3) {           // g3 
				mMsgParam.setScreenSize(0, 0, 960, 540); // Video Screen Size for DTV 960x540
			} else if (boardPlatform == BOARD_PLATFORM_G4) {    // g4
				mMsgParam.setScreenSize(0, 0, 1280, 720); // Video Screen Size for DTV 1280x720
			} 
		}
		
		mFirstChannelOpened = false;

                mChannelList = null;
		curChannel = 0;

                diffTime = 0;

		if (mChannelListForSearchId != null) {
			mChannelListForSearchId.clear();
			mChannelListForSearchId = null;
		}

		if (mChannelListForSearchMjNum != null) {
			mChannelListForSearchMjNum.clear();
			mChannelListForSearchMjNum = null;
		}

		if (mChannelListForSearchChId != null) {
			mChannelListForSearchChId.clear();
			mChannelListForSearchChId = null;
		}

		// DTVChInfoQueryBuffer receives the same object before it is filled, so it sees the loaded
		// tables.
		mSatTpListForChannel = new FrequencyDVBS();

		DTVChInfoQueryBuffer.getInstance().activity(mCurActivity, mSatTpListForChannel);

		SatTpResolver sattp_resolver = new SatTpResolver(mCurActivity);

		// If either the satellite or the transponder table fails to load, both are dropped and the
		// satellite lookups return null.
		if (sattp_resolver.getSatDB(mSatTpListForChannel) == true) {
			if (sattp_resolver.getTpDB(mSatTpListForChannel) == false)         {
				mSatTpListForChannel.Clear();
				mSatTpListForChannel = null;
			}
		} else {                                 
			mSatTpListForChannel.Clear();
			mSatTpListForChannel = null;
		}

		// If the connection has not yet set mDTVFunctionConnected, this yields an empty list
		// stored as null, and onServiceConnected loads the list later.
		long load_start_time = SystemClock.uptimeMillis();
                mChannelList = null;
                mChannelList = getChannelInfoList("", false);
                if (mChannelList.size() == 0) {
                	mChannelList = null;
                }
		long loadElapsed = SystemClock.uptimeMillis() - load_start_time;
		mServiceOpened = true;
	}
	
	/**
	 * Factory variant: binds the service like OpenDTVService but registers no storage or power-key
	 * receivers, skips the screen size and the table load, and uses the caller's satellite and
	 * transponder set.
	 */
	public void OpenDTVServiceForFactory(FrequencyDVBS freq) {
		try {
			if (Config.HYBRIDSTB_TUNER_TYPE != 3) {
				mCurActivity.finish();
				return;
			}
		} catch (Exception e) {
			//Config.HYBRIDSTB_TUNER_TYPE does not exist;
			mCurActivity.finish();
			return;
		}


		if (funbind == false) {
			mTVReceiver = new DTVMsgReceiver();
			IntentFilter iFilter = new IntentFilter("android.dtv.action.DTVMSG");
			mCurActivity.registerReceiver(mTVReceiver, iFilter);
			mCurActivity.bindService(new Intent(IDTVService.class.getName()), mTVDTVCon, Context.BIND_AUTO_CREATE);
			funbind = true;
		}
		
		mFirstChannelOpened = false;

                mChannelList = null;

		curChannel = 0;

                diffTime = 0;

		if (mChannelListForSearchId != null) {
			mChannelListForSearchId.clear();
			mChannelListForSearchId = null;
		}

		if (mChannelListForSearchMjNum != null) {
			mChannelListForSearchMjNum.clear();
			mChannelListForSearchMjNum = null;
		}

		if (mChannelListForSearchChId != null) {
			mChannelListForSearchChId.clear();
			mChannelListForSearchChId = null;
		}

		mSatTpListForChannel = freq;

		mServiceOpened = true;
	}

	
	
	/**
	 * Resets time-shift state, stops the monitor, closes the channel and overlays, pauses the
	 * service, unbinds everything and clears all caches. The receivers are unregistered in one try
	 * block, so a failure stops the rest of the unregistering, while the finally block still
	 * clears the caches and funbind.
	 */
	public void CloseDTVService() {
		try {
			if (Config.HYBRIDSTB_TUNER_TYPE != 3) {
				mCurActivity.finish();
				return;
			}
		} catch (Exception e) {
			//Config.HYBRIDSTB_TUNER_TYPE does not exist;
			mCurActivity.finish();
			return;
		}

		mServiceOpened = false;

		/** timeshift */
		if (boardPlatform == BOARD_PLATFORM_G4 && mPropertyAndDBEnableTimeshift) {
			Log.d("DTVFunction", "=======================:::::::::::::: CloseDTVService. - reset timeshift");

			// Listeners see a switch to live when shifted play was running at close time.
			if (isTimeShift) {
				isLivePlay = true;
				isTimeShift = false;
				isTimeShiftPause = false;
				isTimeShiftTrickPlay = false;

				if (mDTVCallback != null) {
					mDTVCallback.onTimeShiftEvent(G4TimeshiftPlayEvent.EVENT_TIMESHIFT_SWITCH_TO_LIVE_SUCCESSFUL);
				}
			}

			if (isEnabledTimeShift) {
				isEnabledTimeShift = false;
			}
		}
		// The monitor stops before the channel closes so no poll hits a closed channel.
		checkMonitorStopTimer();
		mMsgParam.ChannelCloseForApp();
		SubtitleOnOff(false);
		TeletextOnOff(false);
		mMsgParam.DTVPause();
		
		DTVChInfoQueryBuffer.getInstance().deactivity();
		if (USE_EXTERN_EPG) {
			try {
				mCurActivity.unbindService(externEpgServiceConn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (funbind == true) {
			try {
				mCurActivity.unregisterReceiver(mTVReceiver);

				switch (boardPlatform) {
				case BOARD_PLATFORM_G4:     // g4
					// OpenDTVServiceForFactory registers none
					if (mStorageReceiver != null) {
						mCurActivity.unregisterReceiver(mStorageReceiver);
						mCurActivity.unregisterReceiver(mHDMIReceiver);
						mStorageReceiver = null;
					}
					break;
				}

				mCurActivity.unbindService(mTVDTVCon);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mSatTpListForChannel != null) {
					mSatTpListForChannel.Clear();
					mSatTpListForChannel = null;
				}
				
				if (mChannelList != null) {
					mChannelList = null;
				}
				
				if (mChannelListForSearchId != null) {
					mChannelListForSearchId.clear();
					mChannelListForSearchId = null;
				}
				if (mChannelListForSearchMjNum != null) {
					mChannelListForSearchMjNum.clear();
					mChannelListForSearchMjNum = null;
				}
				if (mChannelListForSearchChId != null) {
					mChannelListForSearchChId.clear();
					mChannelListForSearchChId = null;
				}

				funbind = false;
			}
		}

		// Counters go back to the state of a never-opened service.
		mNumOfChannelList = -1;
		mMaxTVChannelNumber = 0;
		mMaxRadioChannelNumber = 0;
		mFirstChannelOpened = false;	
	}

	
	/**
	 * Resumes the service and swaps the observers: channel and favorite changes are watched while
	 * a channel is open, app-table changes otherwise. Lock flags and the hide-locked setting are
	 * reloaded once connected.
	 */
	public void OpenChannel() {
		mFirstChannelOpened = false;
		mMsgParam.DTVResume();
		mChannelPlayed = 0;
		
		AudioManager am = (AudioManager) mCurActivity.getSystemService(Context.AUDIO_SERVICE);
		if (am != null) {
			// Uses the last audible volume so a muted stream still gives a usable level for
			// unmuting.
			mLastVol = am.getLastAudibleStreamVolume(AudioManager.STREAM_MUSIC);
			mVolMute = am.isStreamMute(AudioManager.STREAM_MUSIC);
		}

		mCurActivity.getContentResolver().unregisterContentObserver(appObserver);
		mCurActivity.getContentResolver().registerContentObserver(DTVCPDef.CONTENT_SERVICE_CHANNEL, true, serviceChannelObserver);
		mCurActivity.getContentResolver().registerContentObserver(DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);

		if (mDTVFunctionConnected) {
			boolean[] lock = mMsgParam.getMenuChannelLock();
			mMenuLockOn = lock[0];
			mChannelLockOn = lock[1];
			mEditorLockOn = lock[2];
			// reload the channel list when the hide-locked-channel setting has changed
			boolean bkHideLockChannel = hideLockChannel;
			// A changed hide-locked-channel setting needs a new list, because the selection
			// includes locking<>1 only when hiding.
			if (isHideLockChannel() != bkHideLockChannel) {
				mChannelList = null;
			}
                        if(mChannelList == null) {
                                                getChannelInfoList("", false);
	                         }
		}
	}

	
	/**
	 * On G4 with time-shift enabled, pending start requests are dropped and shifted play is reset;
	 * an active time-shift recording is marked so the stop notice cleans up its files. The channel
	 * is then closed and the cached list dropped.
	 */
	public void CloseChannel() {
		/** timeshift */
		if (boardPlatform == BOARD_PLATFORM_G4 && mPropertyAndDBEnableTimeshift) {
			Log.d("DTVFunction", "=======================:::::::::::::: CloseChannel. - reset timeshift");

			mStartTimeShiftRecordingAfterChannelOpenDone = false;
			mTimeShiftHandler.removeMessages(MSG_TIMESHIFT_START_RECORDING_AFTER_CHANNEL_OPEN_DONE);
			mTimeShiftHandler.removeMessages(MSG_ENABLE_TIMESHIFT);

			if (isTimeShift) {
				isLivePlay = true;
				isTimeShift = false;
				isTimeShiftPause = false;
				isTimeShiftTrickPlay = false;
			}

			if (isEnabledTimeShift) {
				isEnabledTimeShift = false;
				mDeleteTimeshiftFilesCauseCloseChannel = true;
			}
		}

		mFirstChannelOpened = false;
		mCurActivity.getContentResolver().unregisterContentObserver(serviceChannelObserver);
		mCurActivity.getContentResolver().unregisterContentObserver(favoriteObserver);
		// While no channel is open only the app table is watched, so a changed filter is read
		// again later.
		mCurActivity.getContentResolver().registerContentObserver(DTVCPDef.CONTENT_APP, true, appObserver);
		if (mDTVFunctionConnected) {
			checkMonitorStopTimer();
			mMsgParam.ChannelCloseForApp();
			SubtitleOnOff(false);
			TeletextOnOff(false);
			mMsgParam.DTVPause();
			mChannelList = null;
			// The power-key HDMI flag is cleared here only when neither normal nor time-shift
			// recording keeps running.
			if (!mIsG4NormalRecording && !isEnabledTimeShift) {
				if (mHDMIOff && boardPlatform == BOARD_PLATFORM_G4) {
					mHDMIOff = false;
				}
			}
		}
	}


	/**
	 * Needs a loaded list, a connection and a channel. A user-locked channel only logs a stack
	 * trace; the change still runs.
	 */
	public void ChannelChange(ChannelInfo newCh) {

		if (mChannelList != null && mDTVFunctionConnected && newCh != null) {
			try {
					if (newCh.isUserLock()) {
						throw new RuntimeException("Channge Change!!!!");
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			runChannelChange(newCh);
		}
	}

	/**
	 * Closes the playing channel and stops the monitor, but keeps mLastChannelId, so a later
	 * ChannelChange to the same id opens it again.
	 */
	public void StopChannel() {

		if (mChannelList != null && mDTVFunctionConnected) {
			checkMonitorStopTimer();
			mMsgParam.ChannelLegacyClose();
			mChannelPlayed = 0;
		}
	}

	

	/**
	 * Linear search of the cached list for mLastChannelId; null when there is no list, no
	 * connection or the id is not in the current filtered list.
	 */
	public ChannelInfo GetCurChannel() {

		ChannelInfo retval = null;

		if ((mChannelList != null) && mDTVFunctionConnected) {
                     if (mLastChannelId != -1) {
                          int ch_idx = getIndexOfChannelList(mChannelList, mLastChannelId);
                          if(ch_idx >= 0) {
                          retval = mChannelList.get(ch_idx);
                          }
                     }
		}

		return retval;
	}

	/**
	 * Same lookup as GetCurChannel for any channel id.
	 */
	public ChannelInfo GetChannelInfo(int channel_id) {

		ChannelInfo retval = null;

		if ((mChannelList != null) && mDTVFunctionConnected) {
                     int ch_idx = getIndexOfChannelList(mChannelList, channel_id);
                     if(ch_idx >= 0) {
			  retval = mChannelList.get(ch_idx);
                     }
		}
		return retval;
	}

	/**
	 * Always unmutes, then raises the level by one up to the music stream maximum; at 14 with a
	 * maximum of 15 it sends 15, at 15 nothing more is sent.
	 */
	public void VolumeUp() {
		if (mDTVFunctionConnected) {
			AudioManager mAudioManager = (AudioManager) mCurActivity.getSystemService(Context.AUDIO_SERVICE);
			int maxvol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			
			mVolMute = false;
			mMsgParam.setMute("OFF");
			
			if (mLastVol < maxvol) {
				mMsgParam.setVolume(String.valueOf(mLastVol + 1));
				mLastVol +=1;
			}
		}
	}

	
	/**
	 * Always unmutes, then lowers by one down to 0; at 0 only the unmute is sent.
	 */
	public void VolumeDown() {
		if (mDTVFunctionConnected) {
			mVolMute = false;
			mMsgParam.setMute("OFF");
			if (mLastVol > 0) {
				mMsgParam.setVolume(String.valueOf(mLastVol - 1));
				mLastVol -= 1;
			}
		}
    	}

	/**
	 * Toggles mute; unmuting also sends mLastVol again, because the service level may not match
	 * the local value.
	 */
	public void VolumeMute() {
		if (mDTVFunctionConnected) {
			if(mVolMute) {
				mVolMute = false;
			} else {
				mVolMute = true;
			}
			mMsgParam.setMute((true == mVolMute) ? "ON" : "OFF");
			if(false == mVolMute)
				mMsgParam.setVolume(String.valueOf(mLastVol));
		}
	}

	
	/**
	 * Placeholder entry with channel id -1 and the given name in place of a service name.
	 */
	public ChannelInfo makeNullChannel(String inStr) {
		return new ChannelInfo(-1, 0, 0, 0, 0, 0, inStr, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", 8191, 8191, 8191, "");
	}

	/**
	 * Null unless the tables were loaded and the service is connected.
	 */
	public String GetSatName(int inSatId) {
		return (mSatTpListForChannel != null && mDTVFunctionConnected) ? mSatTpListForChannel.GetSatName(inSatId) : null;
	}

	/**
	 * GetSatIndex yields a negative index for an unknown satellite id, which gives null.
	 */
	public SSAT_INFO GetSatInfo(int inSatId) {
		SSAT_INFO retval = null;

		if (mSatTpListForChannel != null && mDTVFunctionConnected) {
			int satIndex = mSatTpListForChannel.GetSatIndex(inSatId);
			if (satIndex >= 0)      //check index
				retval = mSatTpListForChannel.virtual_sat.get(satIndex);
			else
				retval = null;  
		}

		return retval;
	}

	/**
	 * Same pattern for a transponder identified by satellite and transponder id.
	 */
	public STP_INFO GetTpInfo(int sat_id, int tp_id) {
		STP_INFO retval = null;

		if (mSatTpListForChannel != null && mDTVFunctionConnected) {
			int tpIndex = mSatTpListForChannel.GetTpIndex(sat_id, tp_id);
			if (tpIndex >= 0) {
				retval = mSatTpListForChannel.virtual_tp.get(tpIndex);  //TP info at the found index
			} else {
				retval = null;
			}
		}
		return retval;
	}
	
	/**
	 * Splits the service's audio text on ":" into tracks and each track on "," into fields; only
	 * tracks with exactly three fields are returned, so "a,b,c:d,e" yields one entry.
	 */
	public ArrayList<String[]> GetAudioList() {
		ArrayList<String[]> retval = new ArrayList<String[]>(); 
		String[] audio_str_pair = null;

		DTVMsg audioMsg = mMsgParam.getAudioList();

		int audio_count = 0;

		try {
			audio_count = Integer.parseInt(audioMsg.dtv_audio_count);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			audio_count = 0;
		}

		if (audioMsg.dtv_audio_info != null) {
			String[] audio_arr = null;
			try {
				audio_arr = audioMsg.dtv_audio_info.split(":");
			} catch (Exception e) {
				e.printStackTrace();
			}

			for (int i=0; i<audio_arr.length; i++) {
				audio_str_pair = null;
				
				if (audio_arr[i] != null) {
					try {
						audio_str_pair = audio_arr[i].split(",");
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (audio_str_pair.length == 3) {
						retval.add(audio_str_pair);
					}
				}
			}
		}
		return retval;
	}

	public String GetStereo() {
		return mAudioType;
	}

	/**
	 * The stereo mode is stored only when the service answers DTV_SUCCESS, ignoring case, so a
	 * refused change leaves GetStereo unchanged.
	 */
	public void SetAudio(String channel_id, String apid, String language, String stereo) {
		String ret = mMsgParam.setAudio(apid, language, stereo);

		if (ret.equalsIgnoreCase("DTV_SUCCESS")) {
			mAudioType = stereo;
		}
	}

	/**
	 * Keeps the current stereo mode while changing track or language.
	 */
	public void SetAudio(String channel_id, String apid, String language) {
		SetAudio(channel_id, apid, language, mAudioType);
	}
	
	/**
	 * True only for a DTV_SUCCESS answer, ignoring case.
	 */
	public boolean SetAudioMediaPlayer(String pid, String codec) {
		String ret = mMsgParam.setAudioMediaPlayer(pid, codec);
		if (ret.equalsIgnoreCase("DTV_SUCCESS")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * A null name, lock or hide argument keeps that setting; lock and hide text "1" means true and
	 * any other text false. Needs a loaded list, a connection and at least one non-null argument.
	 */
	public boolean UpdateChannelInfo(ChannelInfo curch, String new_name, String new_lock, String new_hide) {
		boolean bRet = false;

		if ((mChannelList != null) && mDTVFunctionConnected) {
			if (mCurActivity != null && (curch != null) && (new_name != null || new_lock != null || new_hide != null)) {
				bRet = curch.updateInfo(new_name, (new_lock == null ? curch.isUserLock() : new_lock.equals("1")), (new_hide == null ? curch.isUserHidden() : new_hide.equals("1")));	
			}
		}
		return bRet;
	}


	/**
	 * These lookups build a new resolver and read the database each time instead of the tables
	 * loaded at open.
	 */
	public ArrayList<SSAT_INFO> getDBforSatName() {
		SatTpResolver sattp_resolver = new SatTpResolver(mCurActivity);
		return sattp_resolver.getDBforAllSatName();
	}

	public String getDBforSatName(int id) {
		SatTpResolver sattp_resolver = new SatTpResolver(mCurActivity);
		return sattp_resolver.getDBforSatName(id);
	}

	public SSAT_INFO getDBforSatInfo(int sat_id) {
		SatTpResolver sattp_resolver = new SatTpResolver(mCurActivity);
		return sattp_resolver.getDBforSatInfo(sat_id);
	}

	public STP_INFO getDBforTpInfo(int sat_id, int tp_id) {
		SatTpResolver sattp_resolver = new SatTpResolver(mCurActivity);
		return sattp_resolver.getDBforTpInfo(sat_id, tp_id);
	}
	

	/**
	 * SAT_SELECT_ALL always passes; any other id must appear in the satellite table.
	 */
	private boolean isCorrectSatId(int sat_id) {
		boolean result = true;

		if (sat_id != FilterScheme.SAT_SELECT_ALL) {
			ArrayList<SSAT_INFO> sat_list = getDBforSatName();
			result = false;
			
			for (SSAT_INFO sat : sat_list) {			
				if (sat.satid == sat_id) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Counts all rows of the channel table regardless of filter; -1 when the query returns no
	 * cursor.
	 */
	public int countAllChannel() {
		int retval = -1;

		Cursor cur = mCurActivity.getContentResolver().query(DTVCPDef.CONTENT_SERVICE_CHANNEL, new String[]{"count(*)"}, null, null, null);
		if (cur == null)
			retval = -1;
		else {
			if (cur.moveToFirst()) {
				retval = cur.getInt(0);
			}
			cur.close();
		}

		return retval;
	}

    /**
     * Returns the active filter, reading the stored text when there is none. Text "3:fav:2:tv"
     * gives satellite 3, the favorite scheme, argument "2" and TV mode; a value without exactly
     * four parts, or with unknown words, keeps the defaults for those parts.
     */
    public FilterScheme getChannelInfoListScheme()
    {
        if (mChannelFilter == null) {
            Cursor c = mCurActivity.getContentResolver().query(DTVCPDef.CONTENT_APP, new String[] {"value"}, "keytext=?", new String[] {FILTER_KEY_CHANNEL}, null);
            int tmp_sat_id = FilterScheme.SAT_SELECT_ALL;
            int tmp_scheme = FilterScheme.CH_FILTER_SCHEME_DEFAULT;
            String tmp_scheme_arg = "";
            int tmp_ch_mode = FilterScheme.CH_FILTER_SCHEME_MODE_TVRADIO;
            if (c.moveToFirst()) {
                String[] strs = c.getString(0).split(":");
                if (strs.length == 4) {
                    String s = strs[0];
                    if (s.equals("all"))
                        tmp_sat_id = FilterScheme.SAT_SELECT_ALL;
                    else {
                        try {
                            tmp_sat_id = Integer.parseInt(s);
                        } catch (NumberFormatException e) {
                        }
                    }
                    s = strs[1];
                    if (s.equals("default"))
                        tmp_scheme = FilterScheme.CH_FILTER_SCHEME_DEFAULT;
                    else if (s.equals("alphabet"))
                        tmp_scheme = FilterScheme.CH_FILTER_SCHEME_ALPHABET;
                    else if (s.equals("alphabet_reverse"))
                        tmp_scheme = FilterScheme.CH_FILTER_SCHEME_ALPAHBET_REVERSE;
                    else if (s.equals("hd"))
                        tmp_scheme = FilterScheme.CH_FILTER_SCHEME_HD;
                    else if (s.equals("sd"))
                        tmp_scheme = FilterScheme.CH_FILTER_SCHEME_SD;
                    else if (s.equals("hd-sd"))
                        tmp_scheme = FilterScheme.CH_FILTER_SCHEME_HD_SD;
                    else if (s.equals("sd-hd"))
                        tmp_scheme = FilterScheme.CH_FILTER_SCHEME_SD_HD;
                    else if (s.equals("scramble"))
                        tmp_scheme = FilterScheme.CH_FILTER_SCHEME_SCRAMBLE;
                    else if (s.equals("fta"))
                        tmp_scheme = FilterScheme.CH_FILTER_SCHEME_FTA;
                    else if (s.equals("fav"))
                        tmp_scheme = FilterScheme.CH_FILTER_SCHEME_FAV;
                    tmp_scheme_arg = strs[2];
                    s = strs[3];
                    if (s.equals("tv"))
                        tmp_ch_mode = FilterScheme.CH_FILTER_SCHEME_MODE_TV;
                    else if (s.equals("radio"))
                        tmp_ch_mode = FilterScheme.CH_FILTER_SCHEME_MODE_RADIO;
                    else if (s.equals("tvradio"))
                        tmp_ch_mode = FilterScheme.CH_FILTER_SCHEME_MODE_TVRADIO;
                }
            }
            c.close();
            mChannelFilter = new FilterScheme(tmp_sat_id,tmp_scheme,tmp_scheme_arg,tmp_ch_mode);
        }
        return mChannelFilter;
    }

    /**
     * Checks the satellite id, scheme and mode, optionally stores the filter text, and sets
     * mNewChannelFilter; the list is reloaded only by the next getChannelInfoList call.
     * FTA_SCRAMBLE and SCRAMBLE_FTA have no text form and return null like any unknown scheme.
     */
    public FilterScheme setChannelInfoListScheme(int sat_id, int scheme, String scheme_arg, int ch_mode, boolean saveScheme)
    {
        FilterScheme filter = null;
        if (isCorrectSatId(sat_id) == false)
            return null;

        String scheme_str;
        switch (scheme) {
            case FilterScheme.CH_FILTER_SCHEME_DEFAULT:
                scheme_str = "default";
                break;
            case FilterScheme.CH_FILTER_SCHEME_ALPHABET:
                scheme_str = "alphabet";
                break;
            case FilterScheme.CH_FILTER_SCHEME_ALPAHBET_REVERSE:
                scheme_str = "alphabet_reverse";
                break;
            case FilterScheme.CH_FILTER_SCHEME_HD:
                scheme_str = "hd";
                break;
            case FilterScheme.CH_FILTER_SCHEME_SD:
                scheme_str = "sd";
                break;
            case FilterScheme.CH_FILTER_SCHEME_HD_SD:
                scheme_str = "hd-sd";
                break;
            case FilterScheme.CH_FILTER_SCHEME_SD_HD:
                scheme_str = "sd-hd";
                break;
            case FilterScheme.CH_FILTER_SCHEME_SCRAMBLE:
                scheme_str = "scramble";
                break;
            case FilterScheme.CH_FILTER_SCHEME_FTA:
                scheme_str = "fta";
                break;
            case FilterScheme.CH_FILTER_SCHEME_FAV:
                scheme_str = "fav";
                break;
            default:
                return null;
        }

        if (ch_mode != FilterScheme.CH_FILTER_SCHEME_MODE_TV && ch_mode != FilterScheme.CH_FILTER_SCHEME_MODE_RADIO && ch_mode != FilterScheme.CH_FILTER_SCHEME_MODE_TVRADIO)
            return null;

        String ch_mode_str = "";
        switch (ch_mode) {
            case FilterScheme.CH_FILTER_SCHEME_MODE_TV:
                ch_mode_str = "tv";
                break;
            case FilterScheme.CH_FILTER_SCHEME_MODE_RADIO:
                ch_mode_str = "radio";
                break;
            case FilterScheme.CH_FILTER_SCHEME_MODE_TVRADIO:
                ch_mode_str = "tvradio";
                break;
        }

        if (saveScheme) {
            ContentResolver cr = mCurActivity.getContentResolver();
            String[] projection = new String[] { "value" };
            Cursor c = cr.query(DTVCPDef.CONTENT_APP, projection, "keytext=?", new String[] {FILTER_KEY_CHANNEL}, null);
            // Satellite 3, alphabet scheme, empty argument and radio mode are stored as
            // "3:alphabet::radio".
            String value = ((sat_id == FilterScheme.SAT_SELECT_ALL) ? "all" : Integer.toString(sat_id)) + ":" + scheme_str + ":" + scheme_arg + ":" + ch_mode_str;
            // Updates the existing key row, or inserts one the first time.
            if (c.moveToFirst()) {
                ContentValues cv = new ContentValues();
                cv.put("value", value);
                cr.update(DTVCPDef.CONTENT_APP, cv, "keytext=?", new String[] {FILTER_KEY_CHANNEL});
            }
            else {
                ContentValues cv = new ContentValues();
                cv.put("keytext", FILTER_KEY_CHANNEL);
                cv.put("value", value);
                cr.insert(DTVCPDef.CONTENT_APP, cv);
            }
            c.close();
        }

        filter = new FilterScheme(sat_id,scheme,scheme_arg,ch_mode);
        mNewChannelFilter = filter;

        return filter;
    }

    public FilterScheme setChannelInfoListScheme(int sat_id, int scheme, String scheme_arg, int ch_mode)
    {
        return setChannelInfoListScheme(sat_id, scheme, scheme_arg, ch_mode, true);
    }

    /**
     * Main list loader: returns the cache when it still matches the requested filter, otherwise
     * builds a selection from the filter, the optional extra selection and the hide-locked flag,
     * queries the provider and stores the result in mChannelList.
     */
    public ArrayList<ChannelInfo> getChannelInfoList(String appendSelection, boolean alphabetsort)
    {
        ArrayList<ChannelInfo> list;

        if (mDTVFunctionConnected == false || mCurActivity == null)
            return new ArrayList<ChannelInfo>();

        // FilterScheme does not override equals, so the cache is reused only when both filter
        // fields hold the same object, as they do right after a reload.
        if (DTVFunction.mChannelList != null && mChannelFilter != null && mChannelFilter.equals(mNewChannelFilter))
            return DTVFunction.mChannelList;

        if (mNewChannelFilter == null)
            mNewChannelFilter = this.getChannelInfoListScheme();
        // The requested filter becomes the active one before querying, so observers and later
        // calls see it.
        mChannelFilter = mNewChannelFilter;
        Uri myUri = DTVCPDef.CONTENT_SERVICE_CHANNEL;
        if (mChannelFilter.getScheme() == FilterScheme.CH_FILTER_SCHEME_FAV)
            myUri = DTVCPDef.CONTENT_CHANNEL_FAVORITE;
        String[] projection;
        // Column order fixes the cursor indexes read below; majorchnum must stay last because it
        // is read only when LCN numbering is on.
        projection = new String[] {"channel_id", "service_id", "transport_id", "service_name", "service_type", "ca_mode", "frequency", "locking", "resolution", "hidden", "favor", "majorchnum"};
        String selection = "";
        String query_sel = this.getQuerySelection(mChannelFilter);
        // The extra selection comes first and the filter and lock clauses are joined with AND,
        // e.g. "ca_mode=1" plus hiding gives "ca_mode=1 AND locking<>1".
        if (appendSelection != null && appendSelection.length() > 0) {
            selection = appendSelection;
            if (query_sel.length() > 0)
                selection += " AND " + query_sel;
            if (hideLockChannel) {
                if (selection.length() > 0)
                    selection += " AND locking<>1";
                else
                    selection = "locking<>1";
            }
        }
        else {
            if (query_sel.length() > 0)
                selection = query_sel;
            if (hideLockChannel) {
                if (selection.length() > 0)
                    selection += " AND locking<>1";
                else
                    selection = "locking<>1";
            }
        }

        Cursor cur;
        // Alphabetical order uses a temporary filter. Clearing mNewChannelFilter makes the next
        // plain call miss the cache and query again in the filter's own order, so this sorted list
        // is not kept as the cache.
        if (alphabetsort) {
            FilterScheme tempfilter = new FilterScheme(0, FilterScheme.CH_FILTER_SCHEME_ALPHABET, "", FilterScheme.CH_FILTER_SCHEME_MODE_TV);
            cur = mCurActivity.getContentResolver().query(myUri, projection, selection, null, this.getQueryOrder(tempfilter));
            mNewChannelFilter = null;
        }
        else
            cur = mCurActivity.getContentResolver().query(myUri, projection, selection, null, this.getQueryOrder(mChannelFilter));

        if (cur != null && cur.moveToFirst()) {
            mCurActivity.getContentResolver();
            list = new ArrayList<ChannelInfo>(cur.getCount());

            int idx;
            int i = 0;
            while (cur.isAfterLast() == false) {
                idx = 0;
                ChannelInfo ch = new ChannelInfo(cur.getInt(idx++));
                ch.setServiceId(cur.getInt(idx++));
                ch.setTransportId(cur.getInt(idx++));
                ch.setServiceName(cur.getString(idx++));
                ch.setServiceType(cur.getInt(idx++));
                ch.setCaMode(cur.getInt(idx++) == 1);
                ch.setFrequency(cur.getInt(idx++));
                ch.setUserLock(cur.getInt(idx++) == 1);
                ch.setResolution(cur.getInt(idx++));
                ch.setUserHidden(cur.getInt(idx++) == 1);
                ch.setFavorite(cur.getInt(idx++) == 1);
                ch._index = i;
                // With LCN the number comes from majorchnum; otherwise channels are numbered 1, 2,
                // 3 in result order.
                if (DTVFunction.USE_LCN)
                    ch.mChannelNumber = cur.getInt(idx++);
                else
                    ch.mChannelNumber = i + 1;
                list.add(ch);
                cur.moveToNext();
                i++;
            }

            cur.close();
            DTVFunction.mChannelList = list;
            return DTVFunction.mChannelList;
        }
        if (cur != null)
            cur.close();
        // No rows still yields an empty list stored as the cache, not null.
        list = new ArrayList<ChannelInfo>();
        DTVFunction.mChannelList = list;

        return list;
    }

    /**
     * ORDER BY text for a filter; a null filter and schemes without a special order use
     * majorchnum, and the favorite scheme with argument "2" orders by fav_2.
     */
    private String getQueryOrder(FilterScheme filter)
    {
        String ret_order;
        if (filter == null)
            ret_order = "majorchnum";
        else {
            switch (filter.getScheme()) {
                case FilterScheme.CH_FILTER_SCHEME_ALPHABET:
                    ret_order = "upper(service_name)";
                    break;
                case FilterScheme.CH_FILTER_SCHEME_ALPAHBET_REVERSE:
                    ret_order = "upper(service_name) DESC";
                    break;
                case FilterScheme.CH_FILTER_SCHEME_FTA_SCRAMBLE:
                    ret_order = "ca_mode DESC";
                    break;
                case FilterScheme.CH_FILTER_SCHEME_SCRAMBLE_FTA:
                    ret_order = "ca_mode";
                    break;
                case FilterScheme.CH_FILTER_SCHEME_HD_SD:
                    ret_order = "resolution DESC";
                    break;
                case FilterScheme.CH_FILTER_SCHEME_SD_HD:
                    ret_order = "resolution";
                    break;
                case FilterScheme.CH_FILTER_SCHEME_FAV:
                    ret_order = "fav_" + filter.getSchemeArg();
                    break;
                default:
                    ret_order = "majorchnum";
                    break;
            }
        }

        return ret_order;
    }

    /**
     * WHERE text for a filter; a null filter means TV only. Satellite 3 with the HD scheme in TV
     * mode gives "frequency>=196608 AND frequency <262144 AND resolution=1 AND service_type!=2".
     */
    private String getQuerySelection(FilterScheme filter)
    {
        String select = "";
        if (filter == null)
            select = "service_type!=2";
        else {
            if (filter.getSat() != FilterScheme.SAT_SELECT_ALL) {
                // the satellite id is held in the upper 16 bits of the frequency column
                int sid = filter.getSat() << 16;
                select = "frequency>=" + sid + " AND frequency <" + (sid + 65536);
            }
            switch (filter.getScheme()) {
                case FilterScheme.CH_FILTER_SCHEME_SCRAMBLE:
                    if (select.length() > 0)
                        select += " AND ca_mode=1";
                    else
                        select = "ca_mode=1";
                    break;
                case FilterScheme.CH_FILTER_SCHEME_FTA:
                    if (select.length() > 0)
                        select += " AND ca_mode=0";
                    else
                        select = "ca_mode=0";
                    break;
                case FilterScheme.CH_FILTER_SCHEME_HD:
                    if (select.length() > 0)
                        select += " AND resolution=1";
                    else
                        select = "resolution=1";
                    break;
                case FilterScheme.CH_FILTER_SCHEME_SD:
                    if (select.length() > 0)
                        select += " AND resolution=0";
                    else
                        select = "resolution=0";
                    break;
                case FilterScheme.CH_FILTER_SCHEME_FAV:
                    // The favorite clause replaces any satellite clause instead of adding to it.
                    select = "fav_" + filter.getSchemeArg() + ">0";
                    break;
                default:
                    break;
            }
            if (filter.getChMode() == FilterScheme.CH_FILTER_SCHEME_MODE_TV) {
                if (select.length() > 0)
                    select += " AND service_type!=2";
                else
                    select = "service_type!=2";
            }
            else if (filter.getChMode() == FilterScheme.CH_FILTER_SCHEME_MODE_RADIO) {
                if (select.length() > 0)
                    select += " AND service_type=2";
                else
                    select = "service_type=2";
            }
        }

        return select;
    }

    public ArrayList<ChannelInfo> getChannelInfoList()
    {
        return getChannelInfoList("",false);
    }

    /**
     * Saves the scheme by default.
     */
    public ArrayList<ChannelInfo> getChannelInfoList(int sat_id, int scheme, String scheme_arg, int ch_mode)
    {
        return getChannelInfoList(sat_id, scheme, scheme_arg, ch_mode, true);
    }

    /**
     * Returns the cache when the active filter already has these four values; otherwise sets and,
     * when saveScheme is true, stores the new filter, then loads. A null scheme_arg counts as "".
     */
    public ArrayList<ChannelInfo> getChannelInfoList(int sat_id, int scheme, String scheme_arg, int ch_mode, boolean saveScheme)
    {
        ArrayList<ChannelInfo> list;

        if (mDTVFunctionConnected == false || mCurActivity == null)
            return new ArrayList<ChannelInfo>();

        if (scheme_arg == null)
            scheme_arg = "";

        if (DTVFunction.mChannelList != null && mChannelFilter != null && mChannelFilter.getSat() == sat_id && mChannelFilter.getScheme() == scheme && mChannelFilter.getSchemeArg().compareTo(scheme_arg) == 0 && mChannelFilter.getChMode() == ch_mode)
            return DTVFunction.mChannelList;

        // If setChannelInfoListScheme rejects the values it returns null without changing
        // mNewChannelFilter, and the list below is loaded with the earlier filter.
        if (mChannelFilter == null || mChannelFilter.getSat() != sat_id || mChannelFilter.getScheme() != scheme || mChannelFilter.getSchemeArg().compareTo(scheme_arg) != 0 || mChannelFilter.getChMode() != ch_mode)
            this.setChannelInfoListScheme(sat_id, scheme, scheme_arg, ch_mode, saveScheme);
        list = getChannelInfoList("",false);

        return list;
    }

    public ArrayList<ChannelInfo> getChannelInfoList(FilterScheme filter)
    {

        // Always stores the filter, as it calls the four-argument form.
        return getChannelInfoList(filter.getSat(), filter.getScheme(), filter.getSchemeArg(), filter.getChMode());
    }

    /**
     * Marks which first letters occur in slot 0 to 25, without regard to case; any other first
     * character sets slot 26, so "BBC" sets slot 1 and "3sat" sets slot 26.
     */
    public int[] checkAlpahbetInChannelList(ArrayList<ChannelInfo> list)
    {
        int[] ret = new int[27];
        for (ChannelInfo ch : list) {
            int c = ch.getServiceName().charAt(0);
            if (c >= 65 && c <=90)
                ret[c - 65] = 1;
            else if (c >= 97 && c <= 122)
                ret[c - 97] = 1;
            else
                ret[26] = 1;
        }
        return ret;
    }

    /**
     * "ETC" keeps names not starting with a letter A to Z after upper-casing, "ALL" returns the
     * whole alphabetical list, and any other text keeps names starting with it, ignoring case.
     * Matches are copies renumbered from 1, so the cached list is not changed.
     */
    public ArrayList<ChannelInfo> getChannelInfoAlphabet(String alphabet)
    {
        if (alphabet == null) {
            android.util.Log.w("DTVFunction", "getChannelInfoAlphabet() illegal argument");
            return new ArrayList<ChannelInfo>();
        }

        if (alphabet.equals("ETC")) {
            ArrayList<ChannelInfo> list_etc = new ArrayList<ChannelInfo>();
            ArrayList<ChannelInfo> list = getChannelInfoList("",true);
            int idx = 0;
            for (ChannelInfo ch : list) {
                char c = ch.getServiceName().charAt(0);
                c = Character.toUpperCase(c);
                if (c >= 'A' && c <= 'Z')
                    continue;
                ChannelInfo nch = new ChannelInfo(ch);
                nch._index = idx;
                nch.mChannelNumber = idx + 1;
                list_etc.add(nch);
                idx++;
            }

            return list_etc;
        }
        else if (alphabet.equals("ALL")) {
            return getChannelInfoList("",true);
        }

        ArrayList<ChannelInfo> list = getChannelInfoList("",true);
        ArrayList<ChannelInfo> list_alpha = new ArrayList<ChannelInfo>();
        int idx = 0;
        for (ChannelInfo ch : list) {
            if (ch.getServiceName().toLowerCase().startsWith(alphabet.toLowerCase()) == true) {
                ChannelInfo nch = new ChannelInfo(ch);
                nch._index = idx;
                nch.mChannelNumber = idx + 1;
                list_alpha.add(nch);
                idx++;
            }
        }

        return list_alpha;
    }

    /**
     * Reads the favor flag of a channel from the database instead of the cached object; a missing
     * row logs a warning and yields false.
     */
    boolean isFavoriteFromDB(ChannelInfo ch)
    {
        boolean retval = false;
        String[] projection = new String[] { "favor" };
        Cursor c = mCurActivity.getContentResolver().query(DTVCPDef.CONTENT_SERVICE_CHANNEL, projection, "channel_id=" + Integer.toString(ch.getChannelId()), null, null);
        if (c.moveToFirst()) {
            if (c.getInt(0) > 0)
                retval = true;
        }
        else
            android.util.Log.w("DTVFunction", "isFavoriteFromDB() DB read error");
        c.close();

        return retval;
    }

    /**
     * Adds the given channels to group fav_id while keeping their order. Channels already in the
     * group stay where they are, channels with a row but 0 in this column get a new position, and
     * channels without a row are inserted. Observers are detached during the writes, and notices
     * are sent once at the end.
     */
    public int appendChannelListToFavorite(int fav_id, ArrayList<ChannelInfo> chlist)
    {
        if (fav_id >= FAV_GROUP_MAX || chlist == null) {
            android.util.Log.w("DTVFunction", "illegal arguments");
            return 0;
        }

        int i = 0;
        mCurActivity.getContentResolver().unregisterContentObserver(serviceChannelObserver);
        mCurActivity.getContentResolver().unregisterContentObserver(favoriteObserver);
        ArrayList<ChannelInfo> update_favor_list = new ArrayList<ChannelInfo>();
        ArrayList<Pair<ChannelInfo, Integer> > update_list = new ArrayList<Pair<ChannelInfo, Integer> >();
        // Keyed by channel id; a duplicate id keeps the last position given.
        Hashtable<Integer, Pair<ChannelInfo, Integer> > ch_hash = new Hashtable<Integer, Pair<ChannelInfo, Integer> >(chlist.size());
        for (ChannelInfo ch : chlist) {
            Integer key = ch.getChannelId();
            ch_hash.put(key, new Pair<ChannelInfo, Integer>(ch, i));
            i++;
        }
        Cursor cur = mCurActivity.getContentResolver().query(DTVCPDef.CONTENT_FAVORITE, new String[] {"pid", "fav_" + Integer.toString(fav_id + 1)}, null, null, null);
        if (cur.moveToFirst()) {
            while (cur.isAfterLast() == false) {
                int pid_key = cur.getInt(0);
                Pair<ChannelInfo,Integer> ch = ch_hash.get(Integer.valueOf(pid_key));
                if (ch != null) {
                    ch_hash.remove(Integer.valueOf(pid_key));
                    // A row found in the table leaves the hash, so the hash ends up holding only
                    // channels that need a new row.
                    if (cur.getInt(1) == 0)
                        update_list.add(ch);
                }
                cur.moveToNext();
            }
        }
        cur.close();

        int counter = 0;
        // Highest position in the group, counting integer cells only; 0 when the group is empty.
        cur = mCurActivity.getContentResolver().query(DTVCPDef.CONTENT_FAVORITE, new String[] {"max(fav_" + Integer.toString(fav_id + 1) + ")"}, "typeof(fav_" + Integer.toString(fav_id + 1) + ")='integer'", null, null);
        if (cur.moveToFirst())
            counter = cur.getInt(0);
        cur.close();
        ContentValues values = new ContentValues();
        for (Pair<ChannelInfo, Integer> ch : update_list) {
            // New positions follow the current highest and keep the list order: highest 5 with
            // list positions 0 and 2 gives 6 and 8, leaving gaps where channels were already
            // present.
            values.put("fav_" + Integer.toString(fav_id + 1), counter + 1 + ch.second);
            mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, values, "PID=?", new String[] {Integer.toString(ch.first.getChannelId())});
            if (ch.first.isFavorite() == false)
                update_favor_list.add(ch.first);
        }
        values.clear();
        if (ch_hash.size() > 0) {
            // New rows start at 0 in all 18 groups before this group's position is set.
            for (i = 0; i < FAV_GROUP_MAX; i++)
                values.put("fav_" + Integer.toString(i + 1), 0);
            ContentValues[] values_arr = new ContentValues[ch_hash.size()];
            i = 0;
            for (Pair<ChannelInfo, Integer> ch : ch_hash.values()) {
                ContentValues cv = new ContentValues(values);
                cv.put("PID", ch.first.getChannelId());
                cv.put("fav_" + Integer.toString(fav_id + 1), counter + 1 + ch.second);
                values_arr[i++] = cv;
                if (ch.first.isFavorite() == false)
                    update_favor_list.add(ch.first);
            }
            mCurActivity.getContentResolver().bulkInsert(DTVCPDef.CONTENT_FAVORITE, values_arr);
        }

        // Sets the favor flag of newly added channels without its own notice; it also re-registers
        // the observers, so registering again below repeats that step.
        updateChannelListBoolean(false, true, "favor", update_favor_list);
        mCurActivity.getContentResolver().registerContentObserver(DTVCPDef.CONTENT_SERVICE_CHANNEL, true, serviceChannelObserver);
        mCurActivity.getContentResolver().registerContentObserver(DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);
        mChannelList = null;
        if (mUiHandler != null) {
            mUiHandler.obtainMessage(NOTIFY_CLIENT, DTVListener.ON_CHANNEL_INFO_LISTUPDATE, CHANGE_CHANNEL_LIST_CHANNEL).sendToTarget();
            mUiHandler.obtainMessage(NOTIFY_CLIENT, DTVListener.ON_CHANNEL_INFO_LISTUPDATE, CHANGE_CHANNEL_LIST_FAVORITE).sendToTarget();
        }

        return 1;
    }

    /**
     * Adds one channel at the end of the group: highest position plus one. A new row gets 0 in
     * every other group. The observers stay registered here, so they report the change themselves.
     */
    public int appendChannelToFavorite(int group, ChannelInfo ch) {
        int result;

        if (group >= FAV_GROUP_MAX || ch == null) {
            Log.w("DTVFunction", "illegal arguments");
            result = 0;
        } else {
            ContentValues values = new ContentValues();
            int cnt = 0;
            int max = 0;
            Cursor c = mCurActivity.getContentResolver().query(DTVCPDef.CONTENT_FAVORITE,
                    new String[]{
                        "count(*)"
                    },
                    "PID=" + ch.getChannelId(), null, null);
            if (c.moveToFirst()) {
                cnt = c.getInt(0);
            } else {
                Log.w("DTVFunction", "DB count read error");
            }
            c.close();
            c = mCurActivity.getContentResolver().query(
                    DTVCPDef.CONTENT_FAVORITE,
                    new String[]{
                            "max(fav_" + (group + 1) + ")"
                    },
                    "typeof(fav_" + (group + 1) + ")='integer'", null, null);
            if (c.moveToFirst()) {
                max = c.getInt(0);
            }
            c.close();
            if (cnt <= 0) {
                for (int i = 0; i < FAV_GROUP_MAX; i++) {
                    if (i == group) {
                        values.put("fav_" + (i + 1), Integer.valueOf(max + 1));
                        continue;
                    }
                    values.put("fav_" + (i + 1), Integer.valueOf(0));
                }
                values.put("PID", Integer.valueOf(ch.getChannelId()));
                mCurActivity.getContentResolver().insert(DTVCPDef.CONTENT_FAVORITE, values);
                // The favor flag is set only when the database does not already have it.
                if (!isFavoriteFromDB(ch)) {
                    ch.updateInfo(null, ch.isUserLock(), ch.isUserHidden(), true);
                }
            } else {
                values.put("fav_" + (group + 1), max + 1);
                mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, values,
                        "PID=" + ch.getChannelId(), null);
                if (!isFavoriteFromDB(ch)) {
                    ch.updateInfo(null, ch.isUserLock(), ch.isUserHidden(), true);
                }
            }
            result = 1;
        }

        return result;
    }

    /**
     * Moves the favorite at position src to position dest within the group, both counted from 0 in
     * group order. Only positions low to high are read through a LIMIT appended to the sort order;
     * rows A, B, C at values 2, 3, 4 become B=2, C=3, A=4 for src 1 and dest 3, and C=2, A=3, B=4
     * for src 3 and dest 1.
     */
    public int changeFavoriteChannelOrder(int group, int src, int dest) {
        int result = 0;
        if (group >= FAV_GROUP_MAX || src == dest || src < 0 || dest < 0) {
            Log.w("DTVFunction", "invalid argument " + group + " " + src + " " + dest);
            result = 0;
        } else {
            mCurActivity.getContentResolver().unregisterContentObserver(serviceChannelObserver);
            mCurActivity.getContentResolver().unregisterContentObserver(favoriteObserver);

            String group_s = "fav_" + (group + 1);
            int low_order;
            int order_offset = 0;

            if (src < dest) {
                low_order = src;
            } else {
                low_order = dest;
            }
            if (src < dest) {
                order_offset = dest - src;
            } else {
                order_offset = src - dest;
            }
            order_offset = order_offset + 1;
            // the LIMIT clause is appended to the sort order to fetch only the affected range
            Cursor cur = mCurActivity.getContentResolver().query(
                    DTVCPDef.CONTENT_FAVORITE,
                    new String[]{
                            "pid", group_s
                    },
                    group_s + ">0",
                    null,
                    group_s + " limit " + low_order + "," + order_offset);
            ArrayList<Pair<Integer, Integer>> fav_list = new ArrayList<Pair<Integer, Integer>>();
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    fav_list.add(new Pair<Integer, Integer>(cur.getInt(0), cur.getInt(1)));
                    cur.moveToNext();
                }
                cur.close();
            } else {
                // No rows in that range: observers are restored and 0 is returned without changes.
                Log.w("DTVFunction", "cursor fail");
                cur.close();
                mCurActivity.getContentResolver().registerContentObserver(
                        DTVCPDef.CONTENT_SERVICE_CHANNEL, true, serviceChannelObserver);
                mCurActivity.getContentResolver().registerContentObserver(
                        DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);
                return 0;
            }

            ContentValues cv = new ContentValues();
            int replace_order;
            if (src < dest) {
                replace_order = 0;
                for (int i = 1; i < fav_list.size(); i++) {
                    replace_order = fav_list.get(i).second;
                    cv.put(group_s, replace_order - 1);
                    mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                            "pid=" + fav_list.get(i).first, null);
                }
                cv.put(group_s, replace_order);
                mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                        "pid=" + fav_list.get(0).first, null);
            } else {
                replace_order = fav_list.get(0).second;
                for (int i = 0; i < (fav_list.size() - 1); i++) {
                    cv.put(group_s, fav_list.get(i).second + 1);
                    mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                            "pid=" + fav_list.get(i).first, null);
                }
                cv.put(group_s, replace_order);
                mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                        "pid=" + fav_list.get(fav_list.size() - 1).first, null);
            }

            if (mChannelFilter.scheme == FilterScheme.CH_FILTER_SCHEME_FAV) {
                mChannelList = null;
            }

            mCurActivity.getContentResolver().registerContentObserver(
                    DTVCPDef.CONTENT_SERVICE_CHANNEL, true, serviceChannelObserver);
            mCurActivity.getContentResolver().registerContentObserver(
                    DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);
            if (mUiHandler != null) {
                mUiHandler.obtainMessage(NOTIFY_CLIENT, DTVListener.ON_CHANNEL_INFO_LISTUPDATE, CHANGE_CHANNEL_LIST_FAVORITE).sendToTarget();
            }

            result = 1;
        }

        return result;
    }

    /**
     * Moves several favorites, by group position, to just after position dest, keeping their
     * order. It reads positions low to high and renumbers from the first row's value; rows p1 to
     * p4 at 2 to 5 with src 1 and 3 and dest 4 become p2=2, p4=3, p1=4, p3=5.
     */
    public int changeMultiFavoriteChannelOrder(int group, List<Integer> src, int dest) {
        int result = 0;
        if (group >= FAV_GROUP_MAX || src.size() == 0 || dest < 0) {
            Log.w("DTVFunction", "invalid argument " + group + " " + dest);
            result = 0;
        } else {
            mCurActivity.getContentResolver().unregisterContentObserver(serviceChannelObserver);
            mCurActivity.getContentResolver().unregisterContentObserver(favoriteObserver);

            String group_s = "fav_" + (group + 1);
            List<Integer> fav_set = new ArrayList<Integer>(src);
            fav_set.add(dest);
            Collections.sort(fav_set);
            int low_order = fav_set.get(0);
            int high_order = fav_set.get(fav_set.size() - 1);
            int order_offset = 0;

            for (int i = 0; i < fav_set.size(); i++) {
                if (fav_set.get(i) == dest) {
                    break;
                }
            }
            order_offset = high_order - low_order;
            Cursor cur = mCurActivity.getContentResolver().query(
                    DTVCPDef.CONTENT_FAVORITE,
                    new String[]{
                            "pid", group_s
                    },
                    group_s + ">0",
                    null,
                    group_s + " limit " + low_order + "," + (order_offset + 1));
            List<Pair<Integer, Integer>> fav_list = new ArrayList<Pair<Integer, Integer>>();
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    fav_list.add(new Pair<Integer, Integer>(cur.getInt(0), cur.getInt(1)));
                    cur.moveToNext();
                }
                cur.close();
            } else {
                Log.w("DTVFunction", "cursor fail");
                cur.close();
                mCurActivity.getContentResolver().registerContentObserver(
                        DTVCPDef.CONTENT_SERVICE_CHANNEL, true, serviceChannelObserver);
                mCurActivity.getContentResolver().registerContentObserver(
                        DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);
                return 0;
            }

            ContentValues cv = new ContentValues();
            int replace_order, dest_pid;
            int unmoved_after_order;
            replace_order = fav_list.get(0).second;
            // Row index of the destination inside the fetched range; fav_set.get(0) is the lowest
            // position read.
            dest_pid = fav_list.get(dest - fav_set.get(0)).first;
            unmoved_after_order = 0;
            // moved channels met before the destination, written right after it
            List<Integer> leaved_fav = new ArrayList<Integer>();

            // Moved rows met before the destination are held in leaved_fav and written right after
            // it. Rows after the destination continue from unmoved_after_order, which leaves room
            // for all moved rows.
            for (int i = 0; i < fav_list.size(); i++) {
                if (fav_list.get(i).first == dest_pid) {
                    Log.i("voider", "dest input pid=" + fav_list.get(i).first + " num=" + replace_order);
                    cv.put(group_s, replace_order++);
                    mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                            "pid=" + fav_list.get(i).first, null);
                    unmoved_after_order = replace_order + src.size();
                    for (int pid : leaved_fav) {
                        cv.put(group_s, replace_order++);
                        mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv, "pid=" + pid, null);
                    }
                } else if (Collections.binarySearch(fav_set, fav_set.get(0) + i) >= 0) {
                    if (unmoved_after_order == 0) {
                        leaved_fav.add(fav_list.get(i).first);
                    } else {
                        cv.put(group_s, replace_order++);
                        mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                                "pid=" + fav_list.get(i).first, null);
                    }
                } else {
                    if (unmoved_after_order > 0) {
                        cv.put(group_s, unmoved_after_order++);
                        mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                                "pid=" + fav_list.get(i).first, null);
                    } else {
                        cv.put(group_s, replace_order++);
                        mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                                "pid=" + fav_list.get(i).first, null);
                    }
                }

            }

            if (mChannelFilter.scheme == FilterScheme.CH_FILTER_SCHEME_FAV) {
                mChannelList = null;
            }

            mCurActivity.getContentResolver().registerContentObserver(
                    DTVCPDef.CONTENT_SERVICE_CHANNEL, true, serviceChannelObserver);
            mCurActivity.getContentResolver().registerContentObserver(
                    DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);
            if (mUiHandler != null) {
                mUiHandler.obtainMessage(NOTIFY_CLIENT, DTVListener.ON_CHANNEL_INFO_LISTUPDATE, CHANGE_CHANNEL_LIST_FAVORITE).sendToTarget();
            }

            // Reports how many positions were asked to move, not how many rows changed.
            result = src.size();
        }

        return result;
    }

    /**
     * Removes the given channels from one group. Rows where this group holds the whole sum of all
     * 18 columns belong to no other group and are deleted; the rest only get 0 in this column. A
     * column at 3 with every other at 0 gives sum 3 and the row is deleted, with another group at
     * 1 it is only zeroed.
     */
    public int removeChannelListFromFavorite(int group, ArrayList<ChannelInfo> chlist) {
        int result = 0;
        if (group >= FAV_GROUP_MAX || chlist == null) {
            Log.w("DTVFunction", "illegal arguments");
            result = 0;
        } else {
            mCurActivity.getContentResolver().unregisterContentObserver(serviceChannelObserver);
            mCurActivity.getContentResolver().unregisterContentObserver(favoriteObserver);

            ArrayList<ChannelInfo> delete_list = new ArrayList<ChannelInfo>();
            ArrayList<ChannelInfo> update_favor_list = new ArrayList<ChannelInfo>();
            ArrayList<ChannelInfo> update_list = new ArrayList<ChannelInfo>();
            Hashtable<Integer, ChannelInfo> ch_hash = new Hashtable<Integer, ChannelInfo>();

            for (ChannelInfo ch : chlist)
                ch_hash.put(ch.getChannelId(), ch);

            Cursor cur = mCurActivity.getContentResolver().query(
                    DTVCPDef.CONTENT_FAVORITE, new String[]{
                            "pid", "fav_" +
                                    (group + 1),
                            "fav_1+fav_2+fav_3+fav_4+fav_5+fav_6+fav_7+fav_8+fav_9+fav_10+fav_11+fav_12+fav_13+fav_14+fav_15+fav_16+fav_17+fav_18"
                    },
                    null, null, null);

            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    int pid = cur.getInt(0);
                    int update_field = cur.getInt(1);
                    int row_sum = cur.getInt(2);
                    ChannelInfo ch = ch_hash.get(pid);
                    if (ch != null) {
                        ch_hash.remove(pid);
                        if (update_field > 0) {
                            // only in this group: the whole row can go
                            if (update_field == row_sum)
                                delete_list.add(ch);
                            update_list.add(ch);
                        }
                    }
                    cur.moveToNext();
                }
            }
            cur.close();

            ContentValues values = new ContentValues();
            for (ChannelInfo ch : update_list) {
                values.put("fav_" + (group + 1), 0);
                mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, values, "PID=?",
                        new String[]{
                            Integer.toString(ch.getChannelId())
                        });
            }

            for (ChannelInfo ch : delete_list) {
                mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_FAVORITE, "PID=?",
                        new String[]{
                            Integer.toString(ch.getChannelId())
                        });
                // Only a channel that leaves its last group loses its favor flag.
                if (ch.isFavorite()) {
                    update_favor_list.add(ch);
                }
            }

            // Only deleted rows whose channel still had the favor flag are cleared, without a
            // separate notice.
            updateChannelListBoolean(false, false, "favor", update_favor_list);

            mCurActivity.getContentResolver().registerContentObserver(
                    DTVCPDef.CONTENT_SERVICE_CHANNEL, true, serviceChannelObserver);
            mCurActivity.getContentResolver().registerContentObserver(
                    DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);

            mChannelList = null;

            if (mUiHandler != null) {
                mUiHandler.obtainMessage(NOTIFY_CLIENT, DTVListener.ON_CHANNEL_INFO_LISTUPDATE, CHANGE_CHANNEL_LIST_CHANNEL).sendToTarget();
                mUiHandler.obtainMessage(NOTIFY_CLIENT, DTVListener.ON_CHANNEL_INFO_LISTUPDATE, CHANGE_CHANNEL_LIST_FAVORITE).sendToTarget();
            }

            result = 1;
        }

        return result;
    }

    /**
     * Sets the group column to 0 and keeps the row. When all 18 columns then sum to 0 and the
     * database still marks the channel as favorite, the flag is cleared.
     */
    public int removeChannelFromFavorite(int group, ChannelInfo ch) {
        int result;
        if (group >= FAV_GROUP_MAX || ch == null) {
            Log.w("DTVFunction", "illegal arguments");
            result = 0;
        } else {
            ContentValues values = new ContentValues();
            values.put("fav_" + (group + 1), 0);
            mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, values,
                    "PID=" + ch.getChannelId(), null);

            String[] columns = new String[]{
                "fav_1+fav_2+fav_3+fav_4+fav_5+fav_6+fav_7+fav_8+fav_9+fav_10"
                        + "+fav_11+fav_12+fav_13+fav_14+fav_15+fav_16+fav_17+fav_18"
            };
            Cursor cur = mCurActivity.getContentResolver().query(DTVCPDef.CONTENT_FAVORITE,
                    columns,
                    "PID=" + ch.getChannelId(), null, null);
            if (cur.moveToFirst()) {
                if (cur.getInt(0) == 0 && (isFavoriteFromDB(ch))) {
                    ch.updateInfo(null, ch.isUserLock(), ch.isUserHidden(), false);
                }
            } else {
                Log.w("DTVFunction", "DB read error");
            }
            cur.close();

            result = 1;
        }
        return result;
    }

    /**
     * Builds a condition that this group's column is above 0 and every other column below 1; group
     * 0 gives "fav_1>0 AND fav_2<1 AND ... AND fav_18<1". The condition and the column name go as
     * arguments with "group" as the selection text, leaving their use to the provider. Returns 0,
     * or -1 for an index of 18 or more.
     */
    public int deleteFavoriteGroup(int group) {
        int result = 0;

        if (group >= FAV_GROUP_MAX) {
            Log.w("DTVFunction", "illegal arguments");
            result = -1;
        } else {
            String select_update_fav = "";
            for (int i = 0; i < FAV_GROUP_MAX; i++) {
                if (i > 0) {
                    select_update_fav += " AND ";
                }
                if (i == group) {
                    select_update_fav += "fav_" + (i + 1) + ">0";
                } else {
                    select_update_fav += "fav_" + (i + 1) + "<" + 1;
                }
            }

            final String[] arg = new String[]{
                select_update_fav, "fav_" + (group + 1)
            };

            mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_FAVORITE, "group", arg);
        }

        return result;
    }

    public ArrayList<ChannelInfo> getFavoriteChannelList(int group) {
        return getFavoriteChannelList(group, true);
    }

    /**
     * Loads the group through the favorite filter with argument group plus one. With saveDb true
     * this filter is stored and becomes the saved channel filter.
     */
    public ArrayList<ChannelInfo> getFavoriteChannelList(int group, boolean saveDb) {
        ArrayList<ChannelInfo> list;

        if (group >= FAV_GROUP_MAX) {
            Log.w("DTVFunction", "illegal arguments");
            list = new ArrayList<ChannelInfo>();
        } else {
            list = getChannelInfoList(FilterScheme.SAT_SELECT_ALL, FilterScheme.CH_FILTER_SCHEME_FAV, Integer.toString(group + 1),
                    FilterScheme.CH_FILTER_SCHEME_MODE_TVRADIO,
                    saveDb);
        }

        return list;
    }

    /**
     * Names are keyed by f_index, the 0-based group index, unlike the 1-based column names. An
     * existing row is updated, otherwise one is inserted; null is returned for bad arguments or a
     * null cursor.
     */
    public String setNameFavoriteGroup(int group, String newName) {
        String ret = null;

        if (group >= FAV_GROUP_MAX || newName == null) {
            Log.w("DTVFunction", "setNameFavoriteGroup(" + group + ", " + newName + ")");
        } else {
            Cursor cur = mCurActivity.getContentResolver().query(
                    DTVCPDef.CONTENT_FAVORITE_NAME,
                    new String[]{
                        "name"
                    },
                    "f_index=" + group,
                    null,
                    null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("name", newName);
                    mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE_NAME,
                            values, "f_index=" + group, null);
                    ret = newName;
                    cur.close();
                } else {
                    cur.close();
                    ContentValues values = new ContentValues();
                    values.put("f_index", group);
                    values.put("name", newName);
                    mCurActivity.getContentResolver().insert(DTVCPDef.CONTENT_FAVORITE_NAME,
                            values);
                    ret = newName;
                }
            }
        }

        return ret;
    }

    /**
     * A group with no stored name is reported as "F " plus group plus one, so group 2 gives "F 3".
     */
    public String getNameFavoriteGroup(int group) {
        String ret = null;

        if (group >= FAV_GROUP_MAX) {
            Log.w("DTVFunction", "getNameFavoriteGroup(" + group + ")");
        } else {
            Cursor cur = mCurActivity.getContentResolver().query(
                    DTVCPDef.CONTENT_FAVORITE_NAME,
                    new String[]{
                        "name"
                    },
                    "f_index=" + group,
                    null,
                    null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    ret = cur.getString(0);
                } else {
                    // default name when none has been stored
                    ret = "F " + (group + 1);
                }
                cur.close();
            }
        }

        return ret;
    }

    /**
     * Counts matching rows in the joined channel-favorite view; the group index is not
     * range-checked here.
     */
    public boolean existChannelInFavorite(ChannelInfo ch, int group) {
        final String[] projection = new String[]{
            "count(*)"
        };

        final String selection = "fav_" + (group + 1) + ">0" + " AND pid=" + ch.getChannelId();
        boolean ret = false;

        Cursor cur = mCurActivity.getContentResolver().query(
                DTVCPDef.CONTENT_CHANNEL_FAVORITE, projection, selection, null, null);
        if (cur != null && cur.moveToFirst()) {
            int sum = cur.getInt(0);
            cur.close();

            ret = (sum > 0) ? true : false;
        }

        return ret;
    }

    /**
     * Counts channels with a position in the group; a null cursor gives 0.
     */
    public int countFavoriteChannelList(int group) {
        final String[] projection = new String[]{
            "count(*)"
        };

        final String selection = "fav_" + (group + 1) + ">0";
        int result = 0;

        Cursor cur = mCurActivity.getContentResolver().query(
                DTVCPDef.CONTENT_CHANNEL_FAVORITE,
                projection, selection, null, "majorchnum");
        if (cur != null && cur.moveToFirst()) {
            result = cur.getInt(0);
            cur.close();
        }

        return result;
    }

    /**
     * Sends the channel ids as values "fr-0", "fr-1" and so on to the move URI, targeted at the
     * destination channel; the provider does the reordering, and the result is always 0.
     */
    public int moveChannelList(ArrayList<ChannelInfo> from, ChannelInfo to) {
        ContentValues values = new ContentValues();

        int i = 0;
        for (ChannelInfo ch : from) {
            values.put("fr-" + i, ch.getChannelId());
            i++;
        }

        mCurActivity.getContentResolver().update(
                DTVCPDef.CONTENT_SERVICE_CHANNEL_MOVE,
                values, "channel_id=" + Integer.toString(to.getChannelId()), null);

        return 0;
    }

    /**
     * Needs exactly 50 ids to match both fixed selections. Favorite rows go first, then channel
     * rows, and the number of channel rows deleted is returned.
     */
    int deleteMulti(String[] ch_ids) {

        mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_FAVORITE,
                multi_pid_query_select_str,
                ch_ids);
        return mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_SERVICE_CHANNEL,
                multi_channel_query_select_str,
                ch_ids);
    }


	/**
	 * Sends the path to the service config and uses it at once as the recording root.
	 */
	public boolean setRecordingUSBPath(String path) {
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SET_CONFIG";
		req.mCommandType = "REQ";
		req.dtv_recording_path = path;
		mMsgParam.setDTVConfig(req);
		PVR_EXTERNAL_STORAGE_DIR = path;
		return true;
	}

	/**
	 * Looks under the configured path for a directory whose name starts with "sd", ignoring case,
	 * and that holds a child named that directory plus "1". No separator is added after the
	 * configured path, so "/mnt/usb/" with "sda/sda1" gives "/mnt/usb/sda/sda1/"; the first such
	 * device is taken. Any exception,
	 * including a null path, leaves the configured value as returned.
	 */
	public String getRecordingUSBPath() {
		String rRs = mMsgParam.getDTVConfig();
		DTVMsg indiMsg = new DTVMsg();
		indiMsg.decode(rRs);
		String mount = indiMsg.dtv_recording_path;

		try {
			File dir = new File(mount);
			String[] mDeviceSdFiles = dir.list();
			if (mDeviceSdFiles != null) {
				for (int j = 0; j < mDeviceSdFiles.length && mount.equals(indiMsg.dtv_recording_path); j++) {
					String device = mDeviceSdFiles[j];
					if (device.toLowerCase().startsWith("sd")) {
						dir = new File(mount + "/" + device);
						String mDevicePartition[] = dir.list();
						if (mDevicePartition != null) {
							for (int k = 0; k < mDevicePartition.length; k++) {
								String partition = mDevicePartition[k];
								if (partition.equals(device + "1")) {
									mount = mount + device + "/" + partition + "/";
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result also replaces the shared recording root read by the storage check and the
		// time-shift start.
		PVR_EXTERNAL_STORAGE_DIR = mount;
		return mount;
	}

	/**
	 * True when the stored time-shift switch reads "on", ignoring case.
	 */
	public boolean getG4TimeshiftON() {

		String rRs = mMsgParam.getDTVConfig();
		DTVMsg indiMsg = new DTVMsg();
		indiMsg.decode(rRs);
		String ON = indiMsg.dtv_timeshift_on_off;

		return ON.toLowerCase().equals("on");
	}

	/**
	 * Only stores the switch; mPropertyAndDBEnableTimeshift changes after the next connect or
	 * channel open calls setG4TimeshiftEnable.
	 */
	public boolean setG4TimeshiftON(boolean ON) {
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SET_CONFIG";
		req.mCommandType = "REQ";
		req.dtv_timeshift_on_off = (ON ? "ON" : "OFF");
		mMsgParam.setDTVConfig(req);

		return true;
	}

	/**
	 * Locks or unlocks the listed channels in the database and notifies the listener.
	 */
	public int updateChannelListForLocking(boolean val,
			ArrayList<ChannelInfo> channelinfo) {
		return updateChannelListBoolean(true, val, "locking",
				channelinfo);
	}

	/**
	 * Writes one boolean column for many channels in batches of 50 through the fixed selection,
	 * with the rest in one built OR selection. With 120 channels it writes ids 0 to 49 and 50 to
	 * 99 in batches and 20 in the final query; with exactly 50 the loop does not run, since it
	 * needs more than i plus 50 left. Returns the count handled; an empty list sends no update.
	 */
	private int updateChannelListBoolean(boolean doNotify, boolean val,
			String whatchange, ArrayList<ChannelInfo> channelinfo) {
		mCurActivity.getContentResolver().unregisterContentObserver(
				serviceChannelObserver);
		mCurActivity.getContentResolver().unregisterContentObserver(
				favoriteObserver);

		ContentValues value = new ContentValues();
		value.put(whatchange, val ? 1 : 0);

		String[] ch_ids = new String[MULTI_UPDATE_CNT];
		int i = 0;
		while (channelinfo.size() > i + MULTI_UPDATE_CNT) {
			for (int j = 0; j < MULTI_UPDATE_CNT; j++) {
				ch_ids[j] = Integer.toString(channelinfo.get(i + j)
						.getChannelId());
			}
			updateMultiInfo(ch_ids, value);
			i = i + MULTI_UPDATE_CNT;
		}

		if (i != channelinfo.size()) {
			String rest_channel = null;
			ch_ids = new String[channelinfo.size() - i];
			int j = 0;
			while (i < channelinfo.size()) {
				if (rest_channel == null) {
					rest_channel = "channel_id=?";
				} else {
					rest_channel += " OR channel_id=?";
				}
				ch_ids[j] = Integer.toString(channelinfo.get(i).getChannelId());
				i++;
				j++;
			}

			mCurActivity.getContentResolver().update(
					DTVCPDef.CONTENT_SERVICE_CHANNEL, value, rest_channel,
					ch_ids);
		}

		mCurActivity.getContentResolver().registerContentObserver(
				DTVCPDef.CONTENT_SERVICE_CHANNEL, true,
				serviceChannelObserver);
		mCurActivity.getContentResolver().registerContentObserver(
				DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);

		// The cache is dropped even without a notice, so the next list load reads the changes.
		mChannelList = null;
		if (doNotify && mUiHandler != null) {
			mUiHandler.obtainMessage(NOTIFY_CLIENT, DTVListener.ON_CHANNEL_INFO_LISTUPDATE, CHANGE_CHANNEL_LIST_CHANNEL)
					.sendToTarget();
			mUiHandler.obtainMessage(NOTIFY_CLIENT, DTVListener.ON_CHANNEL_INFO_LISTUPDATE, CHANGE_CHANNEL_LIST_FAVORITE)
					.sendToTarget();
		}

		return i;
	}

	/**
	 * Needs an array of exactly 50 ids for the fixed selection.
	 */
	private int updateMultiInfo(String[] ch_id, ContentValues set_val) {
		int results = 0;

		results = mCurActivity.getContentResolver().update(
				DTVCPDef.CONTENT_SERVICE_CHANNEL, set_val,
				multi_channel_query_select_str, ch_id);

		return results;
	}

	/**
	 * Deletes the channels and their favorite rows using the same batching as
	 * updateChannelListBoolean, with observers detached, then drops the cache, notifies, and
	 * returns the list size.
	 */
	public int deleteChannelList(ArrayList<ChannelInfo> channelinfo) {
			mCurActivity.getContentResolver().unregisterContentObserver(
					serviceChannelObserver);
			mCurActivity.getContentResolver().unregisterContentObserver(
					favoriteObserver);

			String[] ch_ids = new String[MULTI_UPDATE_CNT];
			int i = 0;
			while (channelinfo.size() > i + MULTI_UPDATE_CNT) {
				for (int j = 0; j < MULTI_UPDATE_CNT; j++) {
					ch_ids[j] = Integer.toString(channelinfo.get(i + j)
							.getChannelId());
				}
				deleteMulti(ch_ids);
				i = i + MULTI_UPDATE_CNT;
			}

			if (i != channelinfo.size()) {
				String rest_channel = null;
				String rest_favorite = null;
				ch_ids = new String[channelinfo.size() - i];
				int j = 0;
				for (int k = i; k < channelinfo.size(); k++) {
					if (rest_channel == null) {
						rest_channel = "channel_id=?";
						rest_favorite = "pid=?";
					} else {
						rest_channel += " OR channel_id=?";
						rest_favorite += " OR pid=?";
					}
					ch_ids[j] = Integer.toString(channelinfo.get(k)
							.getChannelId());
					j++;
				}

				// Favorite rows go before the channel rows, in the same order deleteMulti uses.
				mCurActivity.getContentResolver().delete(
						DTVCPDef.CONTENT_FAVORITE, rest_favorite, ch_ids);
				mCurActivity.getContentResolver().delete(
						DTVCPDef.CONTENT_SERVICE_CHANNEL, rest_channel, ch_ids);

			}

			mCurActivity.getContentResolver().registerContentObserver(
					DTVCPDef.CONTENT_SERVICE_CHANNEL, true,
					serviceChannelObserver);
			mCurActivity.getContentResolver().registerContentObserver(
					DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);

			mChannelList = null;
			if (mUiHandler != null) {
				mUiHandler.obtainMessage(NOTIFY_CLIENT, DTVListener.ON_CHANNEL_INFO_LISTUPDATE, CHANGE_CHANNEL_LIST_CHANNEL)
						.sendToTarget();
				mUiHandler.obtainMessage(NOTIFY_CLIENT, DTVListener.ON_CHANNEL_INFO_LISTUPDATE, CHANGE_CHANNEL_LIST_FAVORITE)
						.sendToTarget();
			}

		return channelinfo.size();
	}

	/**
	 * Delivers up to 10 current and upcoming events of a channel through onCurProgramInfoUpdate,
	 * and sends null when nothing is loaded, no channel is given, no cursor comes back, there are
	 * no rows or the query throws.
	 */
	public void GetCurrentProgramInfo(ChannelInfo curch) {
		if (mChannelList == null || !mDTVFunctionConnected
				|| mCurActivity == null) {
			if (mDTVCallback != null) {
				mDTVCallback.onCurProgramInfoUpdate(null);
			}

			return;
		}

		if (curch == null) {
			if (mDTVCallback != null) {
				mDTVCallback.onCurProgramInfoUpdate(null);
			}

			return;
		}

		ArrayList<ProgramInfo> progList = new ArrayList<ProgramInfo>();

		long previous_startTime = 0;
		long previous_endTime = 0;
		long previous_duration = 0;

		int add_count = 0;

		Uri myUri = DTVCPDef.CONTENT_PROGRAM_EVENT;
		String[] projection = { "event_id", "title",
				"start_time", "end_time",
				"duration",
				"synopsis" };

		Date sysnow = new Date();
		// The query uses broadcast time: device time plus mTimeInterval, in seconds.
		Date broadtime = new Date(sysnow.getTime() + mTimeInterval);

		long curtime = (broadtime.getTime() / 1000);

		// The selection and the sort text carry their own WHERE and ORDER BY keywords.
		String selection = " WHERE service_id="
				+ curch.getServiceId() + " AND frequency"
				+ " =" + curch.getFrequency() + " AND "
				+ "transport_id=" + curch.getTransportId()
				+ " AND end_time>="
				+ String.valueOf(curtime);

		String sortOrder = " ORDER BY start_time ASC";
		// read at most 15 rows; at most 10 distinct events are reported
		sortOrder += " LIMIT 0,15";
		Cursor cur = null;

		try {
			cur = mCurActivity.getContentResolver().query(myUri, projection,
					selection, null, sortOrder);

			if (cur == null) {
				if (mDTVCallback != null) {
					mDTVCallback.onCurProgramInfoUpdate(null);
				}
				return;
			}
			if (cur.moveToFirst()) {
				int i = 0;

				while (cur != null && add_count < 10) {

					ProgramInfo prgInfo = new ProgramInfo();
					prgInfo.event_id = cur.getInt(0);
					prgInfo.title = cur.getString(1);
					prgInfo.start_time = cur.getLong(2);
					prgInfo.end_time = cur.getLong(3);
					prgInfo.duration = cur.getLong(4);
					prgInfo.synopsis = cur.getString(5);

					// Skips a row only when start, end and duration all equal the previous kept
					// row, so repeated rows next to each other count once.
					if (previous_startTime != prgInfo.start_time
							|| previous_endTime != prgInfo.end_time
							|| previous_duration != prgInfo.duration) {
						previous_startTime = prgInfo.start_time;
						previous_endTime = prgInfo.end_time;
						previous_duration = prgInfo.duration;

						// Times are moved back to device time: mTimeInterval 3600000 ms takes 3600
						// seconds off each.
						prgInfo.start_time -= mTimeInterval / 1000;
						prgInfo.end_time -= mTimeInterval / 1000;

						progList.add(prgInfo);

						add_count++;
					}

					if (!cur.moveToNext()) {
						break;
					}

					i++;

				}

				cur.close();

				if (mDTVCallback != null) {
					mDTVCallback.onCurProgramInfoUpdate(progList);
				}

				return;
			}

			cur.close();

		} catch (Exception e) {
			if (cur != null)
				cur.close();
		}

		if (mDTVCallback != null) {
			mDTVCallback.onCurProgramInfoUpdate(null);
		}

		return;
	}

	/**
	 * Returns events of a channel that overlap the range from startDate to endDate, converted to
	 * device time; null when nothing is loaded, no channel is given, no cursor comes back or there
	 * are no rows.
	 */
	public ArrayList<ProgramInfo> GetFullProgramInfo(ChannelInfo chinfo,
			Date startDate, Date endDate) {
		if (mChannelList == null || !mDTVFunctionConnected
				|| mCurActivity == null) {
			return null;
		}

		if (chinfo == null) {
			return null;
		}

		ArrayList<ProgramInfo> progList = new ArrayList<ProgramInfo>();

		long previous_startTime = 0;
		long previous_endTime = 0;
		long previous_duration = 0;

		Uri myUri = DTVCPDef.CONTENT_PROGRAM_EVENT;

		String[] projection = { "service_id",

		"network_id", "transport_id",

		"event_id", "frequency",

		"title", "start_time",

		"end_time", "duration",

		"event_type", "synopsis" };

		// Both bounds are shifted to broadcast time; events ending at or after the start and
		// starting before the end are kept.
		CurDateStart = new Date(startDate.getTime() + mTimeInterval);
		CurDateEnd = new Date(endDate.getTime() + mTimeInterval);

		long CurTime = (CurDateStart.getTime() / 1000);
		long CurP2Time = (CurDateEnd.getTime() / 1000);

		String selection = " WHERE service_id="
				+ chinfo.getServiceId() + " AND "

				+ "transport_id=" + chinfo.getTransportId()
				+ " AND "

				+ "frequency=" + chinfo.getFrequency()
				+ " AND "

				+ "end_time>=" + String.valueOf(CurTime)
				+ " AND "

				+ "start_time<" + String.valueOf(CurP2Time);

		String Constraints = " ORDER BY start_time ASC ";

		Cursor cur = null;

		try {
			cur = mCurActivity.getContentResolver().query(myUri, projection,
					selection, null, Constraints);

			if (cur == null) {
				return null;
			}

			if (cur.moveToFirst()) {
				do {
					ProgramInfo prgInfo = new ProgramInfo();
					prgInfo.title = cur.getString(5);
					prgInfo.start_time = cur.getLong(6);
					prgInfo.duration = cur.getLong(8);
					prgInfo.end_time = cur.getLong(7);

					prgInfo.synopsis = cur.getString(10);

					if (previous_startTime != prgInfo.start_time
							|| previous_endTime != prgInfo.end_time
							|| previous_duration != prgInfo.duration) {
						previous_startTime = prgInfo.start_time;
						previous_endTime = prgInfo.end_time;
						previous_duration = prgInfo.duration;

						prgInfo.start_time -= mTimeInterval / 1000;
						prgInfo.end_time -= mTimeInterval / 1000;

						progList.add(prgInfo);
					}
				} while (cur.moveToNext() && cur != null);

				cur.close();

				return progList;
			}

			cur.close();

			return null;

		} catch (Exception e) {
			if (cur != null)
				cur.close();
		}

		return progList;
	}

	/**
	 * Forwarded only while the service is connected.
	 */
	public void createPSDKObserver() {
		Log.d("DTVFunction", "mDTVFunctionConnected : " + mDTVFunctionConnected);
		if (mDTVFunctionConnected) {
			mMsgParam.createPSDKObserver();
		}
	}

	/**
	 * Strength and quality arrive as decimal strings and are truncated, so "72.9" becomes 72. The
	 * monitor timer is stopped before it is started again.
	 */
	public void CheckSignalStrength() {
		if (mChannelList == null || !mDTVFunctionConnected) {
			Log.w("DTVFunction", "fail"
					+ new Throwable().getStackTrace()[0].getLineNumber());
			return;
		}
		// Empty arguments ask for the quality of the tuned signal; entry 0 is the strength and
		// entry 1 the quality.
		ArrayList<String> signal = mMsgParam.getTunerSignalQuality("", "", "");
		if (mDTVCallback != null) {
			int strength = Float.valueOf(signal.get(0)).intValue();
			int quality = Float.valueOf(signal.get(1)).intValue();
			mDTVCallback.onChannelSignalStrength(strength, quality);
		}

		checkMonitorStopTimer();
		checkMonitorStartTimer();
	}

	/**
	 * Asks the EPG service whether the current service has EPG content. A remote failure unbinds,
	 * restarts and rebinds it and returns false, so a later call can succeed once it reconnects.
	 */
	public boolean hasExternEpgContentInCurrent() {
		if (USE_EXTERN_EPG == true && mExternEpgService != null) {
			try {
				if (mExternEpgService.hasEpgContentInCurrent()) {
					return true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.w("DTVFunction", "Re connect service!");
				if (mCurActivity == null) {
					Log.e("DTVFunction", "Curr Activity is null");
					return false;
				}
				mCurActivity.unbindService(externEpgServiceConn);
				mExternEpgService = null;
				Intent intent = new Intent();
				intent.setAction("net.pelbetro.mhegepg.ExternEpgService");
				mCurActivity.startService(intent);
				mCurActivity.bindService(intent, externEpgServiceConn,
						Context.BIND_AUTO_CREATE);
			}
		}
		return false;
	}

	/**
	 * Opens the external EPG screen only when the current service has content; remote failures
	 * reconnect as in hasExternEpgContentInCurrent, and the result is then false.
	 */
	public boolean startExternEpg() {
		if (USE_EXTERN_EPG == true && mExternEpgService != null) {
			try {
				if (mExternEpgService.hasEpgContentInCurrent()) {
					Intent intent = new Intent();
					intent.setAction("net.pelbetro.externepg.MAIN");
					mCurActivity.startActivity(intent);
					return true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.w("DTVFunction", "Re connect service!");
				if (mCurActivity == null) {
					Log.e("DTVFunction", "Curr Activity is null");
					return false;
				}
				mCurActivity.unbindService(externEpgServiceConn);
				mExternEpgService = null;
				Intent intent = new Intent();
				intent.setAction("net.pelbetro.mhegepg.ExternEpgService");
				mCurActivity.startService(intent);
				mCurActivity.bindService(intent, externEpgServiceConn,
						Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public String GetPlayerStatus() {
		return mMsgParam.getPlayerStatus();
	}

	/**
	 * Reads the stored PIN and decrypts it; a result that is not four characters long, or a
	 * failure, gives "0000".
	 */
	public String getChannelLockPinCode() {
		String rRs = mMsgParam.getDTVConfig();
		DTVMsg indiMsg = new DTVMsg();
		indiMsg.decode(rRs);
		String pincode = indiMsg.dtv_pin_code;
		String deccode = null;
		try {
			deccode = SimpleCrypto.decrypt("PIN_CIPHER_KEY_PLACEHOLDER",
					pincode); // decrypt
			if (deccode.length() != 4) {
				deccode = "0000";
			}
		} catch (Exception e) {
			deccode = "0000";
			e.printStackTrace();
		}
		return deccode;
	}

	/**
	 * Encrypts the PIN before storing it; if encryption fails the text "0000" is stored in its
	 * place.
	 */
	public void setChannelLockPinCode(String pincode) {
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SET_CONFIG";
		req.mCommandType = "REQ";
		String enccode = null;
		try {
			enccode = SimpleCrypto.encrypt("PIN_CIPHER_KEY_PLACEHOLDER", pincode); // encrypt
		} catch (Exception e) {
			enccode = "0000";
			e.printStackTrace();
		}

		req.dtv_pin_code = enccode;
		mMsgParam.setDTVConfig(req);
	}

	/**
	 * Acts only on a change; turning teletext on first turns subtitles off in the service.
	 */
	public void TeletextOnOff(boolean onoff) {
		if (mTeletextOn != onoff) {
			mTeletextOn = onoff;
			if (mTeletextOn && mSubtitleOn) {
				mMsgParam.SubtitleOnOff(false);
				mSubtitleOn = false;
			}
			mMsgParam.TeletextOnOff(onoff);

		}
	}

	/**
	 * The key code and the scan code are checked on their own, so one key can send both a digit or
	 * arrow key and a color key.
	 */
	public void KeyEventTeletext(int keyCode, int scanCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
			mMsgParam.KeyEventReq(
					"EV_KEY_PRESS",
					TTXKeyDef
							.getTtxDigit(keyCode));
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mMsgParam.KeyEventReq("EV_KEY_PRESS", TTXKeyDef.KEY_TTX_DOWN);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			mMsgParam.KeyEventReq("EV_KEY_PRESS", TTXKeyDef.KEY_TTX_UP);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			mMsgParam.KeyEventReq("EV_KEY_PRESS", TTXKeyDef.KEY_TTX_LEFT);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mMsgParam.KeyEventReq("EV_KEY_PRESS", TTXKeyDef.KEY_TTX_RIGHT);
			break;
		}
		switch (scanCode) {
		case 114:// volume down
		case 193:
			mMsgParam.KeyEventReq("EV_KEY_PRESS", TTXKeyDef.KEY_TTX_BLUE);
			break;
		case 115:// volume up
		case 191:
			mMsgParam.KeyEventReq("EV_KEY_PRESS", TTXKeyDef.KEY_TTX_GREEN);
			break;
		case 185:
		case 192:
			mMsgParam.KeyEventReq("EV_KEY_PRESS", TTXKeyDef.KEY_TTX_YELLOW);
			break;
		case 186:
		case 190:
			mMsgParam.KeyEventReq("EV_KEY_PRESS", TTXKeyDef.KEY_TTX_RED);
			break;
		}
	}

	/**
	 * Parses the subtitle text like GetAudioList: tracks split on ":" and fields on ","; only
	 * tracks with exactly three fields are kept.
	 */
	public ArrayList<String[]> GetSubtitleList() {
		ArrayList<String[]> retval = new ArrayList<String[]>();

		DTVMsg subtitleMsg = mMsgParam.getSubtitle();

		try {
			Integer.parseInt(subtitleMsg.dtv_subtitle_count);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (subtitleMsg.dtv_subtitle_info != null) {

			String subtitle_arr[] = null;

			try {
				subtitle_arr = subtitleMsg.dtv_subtitle_info.split(":");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (subtitle_arr != null) {
				for (String sttitem : subtitle_arr) {
					String subtitle_str_pair[] = null;
					if (sttitem != null) {
						try {
							subtitle_str_pair = sttitem.split(",");
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (subtitle_str_pair != null
								&& subtitle_str_pair.length == 3) {
							retval.add(subtitle_str_pair);
						}
					}
				}
			}
		}

		return retval;
	}

	public void SetSubtitle(String channel_id, String type, String lang) {
		mMsgParam.setSubtitle(type, lang);
	}

	/**
	 * Requests to turn subtitles on are ignored while teletext is on; the service is called only
	 * on a change.
	 */
	public void SubtitleOnOff(boolean onoff) {
		if (onoff && mTeletextOn) {
			return;
		}
		if (mSubtitleOn != onoff) {
			mSubtitleOn = onoff;
			mMsgParam.SubtitleOnOff(onoff);

		}
	}

	public boolean getSubtitleOnOff() {

		return mSubtitleOn;

	}

	/**
	 * Lock flags as last read from the service.
	 */
	public boolean GetMenuLock() {
		return mMenuLockOn;
	}

	public boolean GetChannelLock() {
		return mChannelLockOn;
	}

	public boolean GetEditorLock() {
		return mEditorLockOn;
	}

	/**
	 * Only the app's own package asks the service for the dtv_hide_lock_channel value; it hides
	 * when the reply echoes that key with value "ON", ignoring case. Other packages get false and
	 * the field keeps its value.
	 */
	public boolean isHideLockChannel() {
		if (mCurActivity != null
				&& mCurActivity.getPackageName().compareTo(
						"net.pelbetro.innosat") == 0) {
			DTVMsg indiMsg = mMsgParam.stackVariable(
					"dtv_hide_lock_channel", "");
			Log.i("DTVDebug", "dtv_key_name = " + indiMsg.dtv_key_name + " dtv_key_value = " + indiMsg.dtv_key_value);
			if ("dtv_hide_lock_channel"
					.compareTo(indiMsg.dtv_key_name) == 0
					&& "ON".equalsIgnoreCase(indiMsg.dtv_key_value)) {
				hideLockChannel = true;
			} else {
				hideLockChannel = false;
			}
			return hideLockChannel;
		}
		return false;
	}



	/**
	 * Writes the setting and trusts the value the service returns; a changed result drops the
	 * cached list so the next load uses the new selection.
	 */
	public void setHideLockChannel(boolean hide) {
		boolean bkHideLockChannel = hideLockChannel;
		DTVMsg msg = mMsgParam.stackVariable("dtv_hide_lock_channel", hide ? "ON" : "OFF");
		if (("dtv_hide_lock_channel").compareTo(msg.dtv_key_name) == 0) {
			if ("ON".equalsIgnoreCase(msg.dtv_key_value))
				hideLockChannel = true;
			else
				hideLockChannel = false;
		} else {
			hideLockChannel = false;
		}
		if (hideLockChannel != bkHideLockChannel)
			mChannelList = null;
	}
	
	public void DTVCIPause() {
		mMsgParam.DTVCIPause();
	}
	
	public void DTVCIResume() {
		mMsgParam.DTVCIResume();
	}

	/**
	 * G4 only, after a channel opens or the service updates it: a muted music stream sends mute,
	 * otherwise the device's last audible volume is adopted and sent.
	 */
	private void setVolumeControl() {
		if (boardPlatform == BOARD_PLATFORM_G4) {
			boolean curmute;
			int curvol;
			AudioManager am = (AudioManager) mCurActivity.getSystemService(mCurActivity.AUDIO_SERVICE);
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
	 * Linear search by channel id; -1 when absent. The list must not be null.
	 */
	private int getIndexOfChannelList(ArrayList<ChannelInfo> channelList, int chid) {
		for (int idx = 0; idx < channelList.size(); idx++) {
			if (channelList.get(idx).getChannelId() == chid)
				return idx;
		}
		return -1;
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so checkMonitorStartTimer always makes a new
	 * one.
	 */
	private void checkMonitorStopTimer() {
		if (mMonitorTimer != null)
			mMonitorTimer.cancel();
	}

	/**
	 * Restarts stall detection from zero and polls 1 second after the start and then every 2.5
	 * seconds. The timer thread only posts to mHandler, so the task runs on the main looper.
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


	private boolean deleteG4TimeshiftFile() {
		return false;
	}

	/**
	 * Changes the shared recording root without telling the service.
	 */
	static void setRecordingStorage(String path) {
		PVR_EXTERNAL_STORAGE_DIR = path;
	}

	public static String getRecordingStorage() {
		return PVR_EXTERNAL_STORAGE_DIR;
	}

	// True on the hi3716 (G4) board.
	public static boolean isG4Flatform() {
		if (boardPlatform == BOARD_PLATFORM_G4) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks the G4 recording root and returns 1 when recording may start, -1 otherwise. A root
	 * with fewer than four parts after splitting on "/" counts as not mounted: "/mnt/usb1/" gives
	 * 3 parts, "/mnt/usb/sda/sda1/" gives 5. Only a normal or all-TS check reports storage events
	 * and clears the normal-recording flag.
	 */
	public int getG4ExternalStorageStatus(boolean isTimeshift) {
		int path_depth = PVR_EXTERNAL_STORAGE_DIR.split("\\/").length;
		Log.d("DTVFunction", "PVR_EXTERNAL_STORAGE_DIR : " + PVR_EXTERNAL_STORAGE_DIR + " / depth : " + path_depth);
		
		if (path_depth < 4) {
			if (!isTimeshift) {
				mIsG4NormalRecording = false;

				if (mDTVCallback != null) {
					// An all-TS check reports through onAllTSRecorderEvent and clears its own
					// flag, a normal one through onRecorderEvent.
					if (mIsG4AllTSRecording) {
						mIsG4AllTSRecording = false;
						mDTVCallback.onAllTSRecorderEvent(EVENT_RECORDER_STORAGE_UNMOUNT);
					} else {
						mDTVCallback.onRecorderEvent(EVENT_RECORDER_STORAGE_UNMOUNT);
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
						mDTVCallback.onAllTSRecorderEvent(EVENT_RECORDER_STORAGE_UNMOUNT);
					} else {
						mDTVCallback.onRecorderEvent(EVENT_RECORDER_STORAGE_UNMOUNT);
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

			if (isTimeshift) {
				// The existing time-shift file counts as usable space, since the buffer is written
				// again in the same folder.
				File mTimeshiftFile = new File(PVR_EXTERNAL_STORAGE_DIR + "PVR/" + "timeshift.ts");
				if (mTimeshiftFile.exists())
					usableSpace += mTimeshiftFile.length();
				
				// 1GB + 6MB
				if (usableSpace < 1080033280L) {
					Log.d("DTVFunction", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					Log.d("DTVFunction", ">>>>> EVENT_TIMESHIFT_RECORD_START_FAIL_1GB  >>>>>");
					Log.d("DTVFunction", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					isTimeshiftRecordStartFail2GB=true;
					if (mDTVCallback != null)
						mDTVCallback.onTimeShiftEvent(G4EventValue.EVENT_TIMESHIFT_RECORD_START_FAIL_2GB);

					return -1;
				}
			} else {
				// Normal recording fails only when no usable space remains at all.
				if (usableSpace == 0) {
					mIsG4NormalRecording = false;

					if (mDTVCallback != null) {
						if (mIsG4AllTSRecording) {
							mIsG4AllTSRecording = false;
							mDTVCallback.onAllTSRecorderEvent(EVENT_RECORDER_STORAGE_DISK_FULL);
						} else {
							mDTVCallback.onRecorderEvent(EVENT_RECORDER_STORAGE_DISK_FULL);
						}
					}
					return -1;
				}
			}
		}
		return 1;
	}

	/**
	 * G3 check through the primary external storage state; unmounted or removed and read-only
	 * states are reported, and a mounted card fails only with 0 usable bytes. Other states pass.
	 */
	public int getG3ExternalStorageStatus() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_UNMOUNTED.equals(state) || Environment.MEDIA_REMOVED.equals(state)) {
			if (mDTVCallback != null)
				mDTVCallback.onRecorderEvent(EVENT_RECORDER_STORAGE_UNMOUNT);

			return -1;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			if (mDTVCallback != null)
				mDTVCallback.onRecorderEvent(EVENT_RECORDER_STORAGE_READ_ONLY);

			return -1;
		} else if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			File G3ExternalStorage = Environment.getExternalStorageDirectory();
			long totalSpace = G3ExternalStorage.getTotalSpace();
			long usableSpace = G3ExternalStorage.getUsableSpace();
			long freeSpace = G3ExternalStorage.getFreeSpace();

			if (usableSpace == 0) {
				if (mDTVCallback != null)
					mDTVCallback.onRecorderEvent(EVENT_RECORDER_STORAGE_DISK_FULL);

				return -1;
			}
		}
		return 1;
	}

	/**
	 * Lists the multifeed variants of the current service as index and name pairs. The count in
	 * dtv_scan_last_index must match the number of comma-separated names: "a,b,c" with count 3
	 * gives (0,a), (1,b), (2,c); any mismatch or parse failure gives null.
	 */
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
			ch_arr = msg.dtv_scan_result.split(",");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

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

	/**
	 * Swaps to a multifeed variant of the current service; mLastChannelId stays the same and a
	 * failure is only logged.
	 */
	public void multifeedChangeChannel(int multifeed_chid) {
		ChannelInfo ch = GetCurChannel();
		if (ch == null)
			return;

		checkMonitorStopTimer();
		mMsgParam.ChannelLegacyClose();
		mChannelPlayed = 0;
		if (!mMsgParam.OpenMultifeedCh(ch.getFrequency(), ch.getServiceId(), multifeed_chid)
				.equalsIgnoreCase("DTV_SUCCESS")) {
			Log.w("DTVFunction", "Multifeed channel change faild");
		}
	}

	/**
	 * Maps the device's three-letter language code to the service's language names; unmatched
	 * codes become "LT_" plus the upper-case code, so "nld" gives "LT_NLD".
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
		// Puts the service in manual time mode with UTC offset 0 and daylight saving off, adding
		// the device language as first audio and teletext language when that option is set.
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

	/**
	 * Uses the time and offset carried by a time notice. An offset of "60" gives 3600 seconds,
	 * plus 3600 when mDaylightSaving from connect time reads "ON"; an unparsable offset returns
	 * false and leaves mTimeInterval unchanged.
	 */
	private boolean setStreamTimeOffset(String scantime, String utc_offset) {
		setSystemTime(scantime);
		setDefaultTimeOffset();

		try {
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

	/**
	 * Variant for time notices without their own values: reads the scan time and then the config,
	 * and returns false when the scan time is empty or the offset does not parse.
	 */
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
	 * Does nothing when the same channel is already playing. Otherwise stops the monitor, resets
	 * the G4 time-shift flag, closes the old channel and opens the new one; only a successful open
	 * records and stores the last channel.
	 */
	private void runChannelChange(ChannelInfo ch) {
		if (mLastChannelId == ch.getChannelId() && mChannelPlayed == 1)
			return;

		mFirstChannelOpened = true;

		checkMonitorStopTimer();
		if (boardPlatform == BOARD_PLATFORM_G4) {
			if (mPropertyAndDBEnableTimeshift) {
				Log.d("DTVFunction", "=============================== runChannelChange. - reset timeshift");
				if (isEnabledTimeShift) {
					isEnabledTimeShift = false;
				}
			}
		}

		mMsgParam.ChannelLegacyClose();
		mChannelPlayed = 0;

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

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and stores stream time minus device
	 * time in diffTime, so a stream at 12:00:30 and a device at 12:00:00 give 30000; the device
	 * clock is not changed. Empty or unparsable input leaves the fields alone.
	 */
	private void setSystemTime(String utcTime) {
		if (utcTime == null || utcTime.equals(""))
			return;

		try {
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

	/**
	 * Time-shift runs only when both the board property and the stored switch allow it.
	 */
	private void setG4TimeshiftEnable() {
		mPropertyAndDBEnableTimeshift = (mPropertySupportTimeShift && getG4TimeshiftON());
		Log.d("DTVFunction", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> PropertyAndDBEnableTimeshift : " + mPropertyAndDBEnableTimeshift);
	}


	/**
	 * Starts the time-shift buffer on demultiplexer 2 in the PVR folder of the recording root,
	 * once the free-space check passes. After a normal recording, mAfterNormalRecording makes the
	 * start notice delay enabling by 2500 ms. Synchronized because handler messages and the notice
	 * receiver can both call it.
	 */
	private synchronized void startTimeShiftRecording(boolean afterNormalRecording) {
		if (!isEnabledTimeShift) {
			Log.d("DTVFunction", "Time shift recording. Enable Recorder : " + mEnableRecorder);
			if (getG4ExternalStorageStatus(true) > 0 && !isEnabledTimeShift) {
				File mPVRFile = new File(PVR_EXTERNAL_STORAGE_DIR + "PVR/");
				if (!mPVRFile.exists()) {
					mPVRFile.mkdir();
				}
				mMsgParam.startRecording(DEMUX_2, PVR_EXTERNAL_STORAGE_DIR + "PVR/", "timeshift");
				isTimeshiftRecordStartFail2GB=false;
			     if(afterNormalRecording) {
				isEnabledTimeShift = false;
				mAfterNormalRecording=true;
			   }	
			}
		} else {
			Log.d("DTVFunction", "----------------------------------------------------- Already start timeshift recording..");
		}
	}


	/**
	 * Refuses while any G4 recording runs. The flag is set before the storage check so a storage
	 * failure is reported as an all-TS event; the recording starts only with the tuner locked, and
	 * the folder is created when missing.
	 */
	public void startRecordingAllTS(String filePath, String fileName) {
		if (mIsG4NormalRecording || mIsG4AllTSRecording)
			return;

		mIsG4AllTSRecording = true;
		if (getG4ExternalStorageStatus(false) > 0) {
			File recordFileFolder = new File(filePath);
			DTVMsg msg = mMsgParam.getLiveCheckVarious("0", "0", "");
			// 1 means the tuner is locked. Any other value, or none that parses, cancels the all-TS
			// start with event -200.
			int lock = 0;
			try {
				lock = Integer.parseInt(msg.dtv_tuner_locked);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			Log.d("DTVFunction", "startRecordingAllTS. tuner lock : " + lock);
			if (lock == 1) {
				if (!recordFileFolder.exists())
					recordFileFolder.mkdirs();

				mMsgParam.startRecording(DEMUX_ALL_TS, filePath, fileName);
			} else {
				mIsG4AllTSRecording = false;

				if (mDTVCallback != null)
					mDTVCallback.onAllTSRecorderEvent(EVENT_RECORDER_NO_SIGNAL);
			}
		}
	}

	public void stopRecordingAllTS() {
		mMsgParam.stopRecording(DEMUX_ALL_TS);
	}


	/**
	 * Checks in order: a G4 recording already running, the monitor's recorder gate, a radio
	 * service and the storage. A folder created here for a user-locked channel gets an empty
	 * "lock" file. On G4 with time-shift allowed, shifted play and the time-shift recording are
	 * stopped before recording on demultiplexer 1; G3 passes only the path.
	 */
	public void startRecording(String filePath, String fileName) {
		// G3 allows a new start even while the flag is set.
		if (mIsG4NormalRecording && boardPlatform != BOARD_PLATFORM_G3)
			return;

		mIsG4NormalRecording = true;
		ChannelInfo mChannelInfo = null;
		int nStorage = 0;
		mStartTimeShiftRecordingAfterChannelOpenDone = false;

		mChannelInfo = GetCurChannel();

		if (!mEnableRecorder) {
			if (mDTVCallback != null)
				mDTVCallback.onRecorderEvent(EVENT_RECORDER_NO_SIGNAL);
			mIsG4NormalRecording = false;
			return;
		}

		// Radio services cannot be recorded
		if (mChannelInfo != null && mChannelInfo.getServiceType() == 2) {
			if (mDTVCallback != null)
				mDTVCallback.onRecorderEvent(EVENT_RECORDER_ERROR_RADIO_CHANNEL);
			mIsG4NormalRecording = false;
			return;
		}

		if (boardPlatform == BOARD_PLATFORM_G3)
			nStorage = getG3ExternalStorageStatus();
		else if (boardPlatform == BOARD_PLATFORM_G4)
			nStorage = getG4ExternalStorageStatus(false);

		if (nStorage > 0) {
			File recordFileFolder = new File(filePath);
			if (!recordFileFolder.exists()) {
				recordFileFolder.mkdirs();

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

			if (boardPlatform == BOARD_PLATFORM_G4) {

				if (mPropertyAndDBEnableTimeshift) {
					if (isTimeShift) {
						PVR_fileplay_stop();
					}
					if (isEnabledTimeShift) {
						stopTimeShiftRecording();
						// Lets the time-shift stop notice know a normal recording caused the stop.
						mNormalRecordStarting = true;
					}
				}
				mMsgParam.startRecording(DEMUX_1, filePath, fileName);
			} else if (boardPlatform == BOARD_PLATFORM_G3) {
				mMsgParam.startRecording(filePath);
			}
		}
	}


	public void stopRecording() {
		mMsgParam.stopRecording(DEMUX_1);
	}

	/**
	 * Sends a shutdown request to the service core without waiting for a reply.
	 */
	public void shutdownDTVCore() {
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SHUTDOWN";
		req.mCommandType = "REQ";

		mMsgParam.sendDTVMessage(req);
	}

	/**
	 * Matches the platform property ignoring case; an empty or unknown value gives 0, so no
	 * board-specific branch runs.
	 */
	private static int getBoardPlatform() {
		int platform = 0;
		String mStr = SystemProperties.get("ro.board.platform");
		if (mStr != null) {
			Log.d("DTVFunction", "ro.board.platform : " + mStr);
			if (!"".equals(mStr)) {
				if (mStr.toLowerCase().equals("pnx8473")) {
					platform = BOARD_PLATFORM_G3;
				} else if (mStr.toLowerCase().equals("hi3716")) {
					platform = BOARD_PLATFORM_G4;
				}
			}
		}
		return platform;
	}

	/**
	 * True only when the property is exactly "1".
	 */
	public static boolean getUseLCN() {
		String mStr = SystemProperties.get("ro.support.lcn");
		return "1".compareToIgnoreCase(mStr) == 0;
	}

	public static boolean getUseExternEpg() {
		String mStr = SystemProperties.get("ro.support.externepg");
		return "1".compareToIgnoreCase(mStr) == 0;
	}

	/**
	 * True when the property is the number 1; an empty value gives false.
	 */
	private boolean getSupportTimeshift() {
		String mStr = SystemProperties.get("ro.support.timeshift");
		if (mStr == null)
			return false;

		Log.d("DTVFunction", "ro.support.timeshift : " + mStr);
		return !"".equals(mStr) && Integer.parseInt(mStr) == 1;
	}

	private boolean getSupportFirstAudioLangByMenuLang() {
		String mStr = android.os.SystemProperties.get("audiolang.by.menulang");
		if(null != mStr && !"".equals(mStr)) {
			return Integer.parseInt(mStr) == 1;
		}
		return false;
	}

	/**
	 * Plain pass-through calls for recorded file playback; only stop also resets the trick mode.
	 */
	public void PVR_fileplay_start(String file_path, String file_name, long seek_pos) {
		mMsgParam.PVR_fileplay_start(file_path, file_name, seek_pos);
	}

 	public void PVR_fileplay_stop() {
 		mMsgParam.PVR_fileplay_stop();
 		timeshiftTrickMode = 0;
	}
 	
 	public void PVR_fileplay_pause() {
 		mMsgParam.PVR_fileplay_pause();
	}
 	
 	public void PVR_fileplay_resume() {
 		mMsgParam.PVR_fileplay_resume();
	}
 	
 	public void PVR_fileplay_seek(long duration, int option) {
 		mMsgParam.PVR_fileplay_seek(duration, option);
	}

 	public void PVR_fileplay_trickplay(int mode) {
 		mMsgParam.PVR_fileplay_trickplay(mode);
 	}

 	/**
 	 * Starts shifted play only while the time-shift buffer is recording; the monitor stops because
 	 * shifted play has no live signal to poll, and notices restart it.
 	 */
 	public void PVR_timeshift_start() {
 		if(!isEnabledTimeShift) {
 			return;
 		}
		checkMonitorStopTimer();
		
		mMsgParam.PVR_fileplay_start("", "", 0L);
	}

 	/**
 	 * The time-shift play controls below do nothing unless the buffer is recording, and pause and
 	 * resume reset the trick mode to normal speed.
 	 */
 	public void PVR_timeshift_stop() {
 		if(!isEnabledTimeShift) {
 			return;
 		}
 		mMsgParam.PVR_fileplay_stop();
 		timeshiftTrickMode = 0;
 	}
 	
 	public void PVR_timeshift_pause() {
 		if(!isEnabledTimeShift) {
 			return;
 		}
 		mMsgParam.PVR_fileplay_pause();
 		timeshiftTrickMode = 0;
 	}
 	
 	public void PVR_timeshift_resume() {
 		if(!isEnabledTimeShift) {
 			return;
 		}
 		mMsgParam.PVR_fileplay_resume();
 		timeshiftTrickMode = 0;
 	}

 	/**
 	 * Modes run from -4 to 4 and are sent in units of 1024: 0 sends 1024, -2 sends -4096 and 3
 	 * sends 8192. Fast forward during live play is refused and the mode goes back to 0.
 	 */
 	public void PVR_timeshift_trickplay(int mode) {
 		if(!isEnabledTimeShift) {
 			return;
 		}
 		if (Math.abs(mode) > 4) {
 			Log.d("DTVFunction", "PVR_timeshift_trickplay -- Invalid mode : " + mode);
 			return;
 		}
 		timeshiftTrickMode = mode;
 		if( mode == 0 ) {
 			mMsgParam.PVR_fileplay_trickplay(1024);
 		}
 		else if (mode < 0) {
 			// Rewind at 2^|mode| times normal speed
 			mMsgParam.PVR_fileplay_trickplay(-(1 << Math.abs(mode)) * 1024);
 		}
 		else {
 			// don't support fast forward when now live play.
 			if(false == isLivePlay()) {
 				mMsgParam.PVR_fileplay_trickplay((1 << mode) * 1024);
 			}
 			else {
 				// refused: live play goes on at the normal rate
 				timeshiftTrickMode = 0;
 				Log.d("DTVFunction", "----------------------------- now live play, not support fast forward.");
 			}
 		}
 	}
 	
 	/**
 	 * Repeats the free-space warning while the flag remains and the recorder gate is open, unless
 	 * a normal recording runs.
 	 */
 	private void notiTimeshiftRecordStartFail2GB() {
 		if( isTimeshiftRecordStartFail2GB && !mIsG4NormalRecording && mDTVCallback != null && mEnableRecorder) {
 			mDTVCallback.onTimeShiftEvent(G4EventValue.EVENT_TIMESHIFT_RECORD_START_FAIL_2GB_NOTI);
 		}
 	}
 	
	/**
	 * Reading this also fires the free-space warning when it is pending.
	 */
	public boolean isEnabledTimeShift() {
		notiTimeshiftRecordStartFail2GB();
		return isEnabledTimeShift;
	}

	public boolean isTimeShift() {
		return isTimeShift;
	}

	public boolean isLivePlay() {
		return isLivePlay;
	}

	public boolean isTimeShiftPause() {
		return isTimeShiftPause;
	}

	public boolean isTimeShiftTrickPlay() {
		return isTimeShiftTrickPlay;
	}
	
	public int getTimeShiftTrickMode() {
		return timeshiftTrickMode;
	}
	
	private void stopTimeShiftRecording() {
		mMsgParam.stopRecording(DEMUX_2);
	}
	
	/**
	 * Stops the normal recording; with mode false and time-shift allowed for the app's own
	 * package, time-shift recording starts again as an after-recording start.
	 */
	public void stopRecording(boolean mode) {		
		Log.d("DTVFunction", "Stop recording. mode : " + mode);
		mMsgParam.stopRecording(DEMUX_1);
		if(!mode && mPropertyAndDBEnableTimeshift && mCurActivity != null && mCurActivity.getPackageName().compareTo("net.pelbetro.innosat") == 0) {
			startTimeShiftRecording(true);
		} 
	}

	/**
	 * Handles every notice from the DTV service: channel-open results, tuner lock, time, recorder
	 * and playback events. Each result updates the local flags and is passed to the listener.
	 */
	class DTVMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().compareTo("android.dtv.action.DTVMSG") != 0) {
				return;
			}

			// Custom notices carry plain extras instead of an encoded message; a non-zero channel
			// becomes the current one, after a reload with the default filter when "reorder" is
			// set.
			boolean b = intent.getBooleanExtra("custome", false);
			if(b) {
				String sString = intent.getStringExtra("msg");
				if(sString.compareTo("DTV_PLAY_CHANNEL_UPDATE_NOTI_EVENT") == 0) {
					int ch = intent.getIntExtra("channel", 0);
					if(ch != 0 ) {
						int reorder = intent.getIntExtra("reorder", 0);
						
						if(reorder != 0) {
							mChannelList = getChannelInfoList(FilterScheme.SAT_SELECT_ALL, FilterScheme.CH_FILTER_SCHEME_DEFAULT, "", FilterScheme.CH_FILTER_SCHEME_MODE_TVRADIO, true);
						}
						
						mLastChannelId = ch;
					}
				}
				return;
			}
			
			String sString = intent.getStringExtra("msg");

			if(sString == null)
				return;
			DTVMsg indiMsg = new DTVMsg();
			indiMsg.decode(sString);	

			// After each channel open the volume is applied again, G4 refreshes the recording root
			// and time-shift switch and asks for time-shift recording, and the monitor restarts
			// when enabled.
			if(indiMsg.mCommandString.compareTo("DTV_CHANNEL_LEGACY_OPEN_DONE") == 0) {
				setVolumeControl();
				
				// Board platform 2 is G4
				if(boardPlatform == BOARD_PLATFORM_G4) {
					mDeleteTimeshiftFilesCauseCloseChannel = false;
					mStartTimeShiftRecordingAfterChannelOpenDone = false;
					getRecordingUSBPath();
					setG4TimeshiftEnable();
					
					// Message 2 starts time-shift recording
					mTimeShiftHandler.removeMessages(MSG_TIMESHIFT_START_RECORDING_AFTER_CHANNEL_OPEN_DONE);
					mTimeShiftHandler.sendEmptyMessage(MSG_TIMESHIFT_START_RECORDING_AFTER_CHANNEL_OPEN_DONE);
				}
				
				if(mDTVCallback != null) {				
					mDTVCallback.onChannelChangeResult("SUCCESS");
				}
				
				if(mMonitorTuneDecoder == true){
					checkMonitorStopTimer();
					checkMonitorStartTimer();
				}

			} else if ( indiMsg.mCommandString.compareTo("DTV_SCAN_TIME_DONE") == 0) {
				// Nothing to do.
			} else if ( indiMsg.mCommandString.compareTo("DTV_NOTI_DYNAMIC_UPDATE_CHLIST") == 0) {
				// Passes the update on to the app as a broadcast so it can rebuild its list.
				Toast.makeText(mCurActivity, "Updated Channel List...", Toast.LENGTH_LONG).show();
				Intent intent1 = new Intent("net.pelbetro.innosat.broadcast");
				intent1.putExtra("type", "lcn_dynamic_update_chlist");
				mCurActivity.sendBroadcast(intent1);
			} else if ( indiMsg.mCommandString.compareTo("DTV_NOTI_DYNAMIC_UPDATE") == 0) {
				setVolumeControl();
				
				// Marks the current channel complete and sends it to the listener; the cached list
				// must be loaded here.
				int ch_idx = getIndexOfChannelList(mChannelList, mLastChannelId);
				if(ch_idx >= 0) {
					ChannelInfo ch_info = mChannelList.get(ch_idx);
					ch_info.complete_level = ChannelInfo.COMP_LEVEL_SKIN;
					
					if(ch_info != null) {
						if(mDTVCallback != null) {
							mDTVCallback.onChannelInfoUpdate(ch_info);
						}
					}
				}
				
			} else if ( indiMsg.mCommandString.compareTo("DTV_ERASE_ALL_EPG_DONE") == 0) {
				// Nothing to do.
			} else if ( indiMsg.mCommandString.compareTo("DTV_NOTI_TUNE_LOCK") == 0) {

				// An unlocked tuner is reported as disconnected except during shifted play; a
				// locked one as open and complete.
				if(indiMsg.dtv_tuner_locked.equalsIgnoreCase("0")){
					if(mDTVCallback != null && !isTimeShift) {
						mDTVCallback.onChannelReceiveStatus(CHANNEL_RCV_STATUS_DISCONNECTED, false, false);
					}
				} else {
					if(mDTVCallback != null) {
						mDTVCallback.onChannelReceiveStatus(CHANNEL_RCV_STATUS_OPEN_COMP, false, false);
					}
				}
			
			} else if ( indiMsg.mCommandString.compareTo("DTV_NOTI_TIME_INFO") == 0) {
				// Uses the time carried by the notice when both values are present, otherwise
				// re-reads the service config.
				if(indiMsg.dtv_scan_current_utc_time.length() != 0 && indiMsg.dtv_utc_time_offset.length() != 0) {
					setStreamTimeOffset(indiMsg.dtv_scan_current_utc_time, indiMsg.dtv_utc_time_offset);
				} else {
					setStreamTimeOffset();
				}
				
				if(mDTVCallback != null) {
					mDTVCallback.onTimeUpdate();
				}
			} else if ( indiMsg.mCommandString.compareTo("DTV_MOTOR_MOVE_START") == 0) {
				if(mDTVCallback != null) {
					mDTVCallback.onMotorMoveStart();
				}
				
			} else if ( indiMsg.mCommandString.compareTo("DTV_NOTI_RECORD_STATUS") == 0) { 
				if(mDTVCallback != null) {
					Log.d("DTVFunction", "================================================ >>>>>>>> Recorder event "+indiMsg.dtv_record_event_id);
					
					// 400 and above: all-TS recorder events
					if(indiMsg.dtv_record_event_id >= 400) {
						switch(indiMsg.dtv_record_event_id) {
						case G4EventValue.EVENT_RECORDER_ALL_TS_START_SUCCESSFUL:
							mIsG4AllTSRecording = true;
							break;
							
						case G4EventValue.EVENT_RECORDER_ALL_TS_START_FAIL:
						case G4EventValue.EVENT_RECORDER_ALL_TS_STOP_SUCCESSFUL:
						case G4EventValue.EVENT_RECORDER_ALL_TS_STOP_FAIL:
						case G4EventValue.EVENT_RECORDER_ALL_TS_DISK_FULL:
						case G4EventValue.EVENT_RECORDER_ALL_TS_ERROR:
							mIsG4AllTSRecording = false;
							break;
						default:
							break;
						}
						
						mDTVCallback.onAllTSRecorderEvent(indiMsg.dtv_record_event_id);
					// 300 and above: time-shift recorder events
					} else if(indiMsg.dtv_record_event_id >= 300){
						
						switch(indiMsg.dtv_record_event_id) {
						case G4EventValue.EVENT_TIMESHIFT_RECORD_START_SUCCESS:
							// After a normal recording, enabling waits 2500 ms; a direct start
							// enables at once.
							if(mAfterNormalRecording) {
								Log.d("DTVFunction", "=============================================== [EVENT_TIMESHIFT_RECORD_START_SUCCESS()] ENABLE TIMESHIFT AFTER 2500ms." );
								
								mAfterNormalRecording = false;
								// Message 1 enables time-shift
								mTimeShiftHandler.sendEmptyMessageDelayed(MSG_ENABLE_TIMESHIFT, 2500L);
							} else {
								isEnabledTimeShift = true;
							}
							
							isTimeshiftRecordStartFail2GB = false;
							
							break;
							
						// A stop clears the enabled flag and pending enable requests; if the stop
						// followed a channel-open start, the start request is posted again.
						case G4EventValue.EVENT_TIMESHIFT_RECORD_STOP_SUCCESS:
							mTimeShiftHandler.removeMessages(MSG_ENABLE_TIMESHIFT);
							isEnabledTimeShift = false;
							
							if(mNormalRecordStarting) {
								mNormalRecordStarting = false;
								deleteG4TimeshiftFile();
							}
							
							if(mDeleteTimeshiftFilesCauseCloseChannel) {
								mDeleteTimeshiftFilesCauseCloseChannel = false;
								deleteG4TimeshiftFile();
							}
							
							if(mHDMIOff) {
								mHDMIOff = false;
							}
							
							if(mStartTimeShiftRecordingAfterChannelOpenDone && !isEnabledTimeShift) {
								mTimeShiftHandler.removeMessages(MSG_TIMESHIFT_START_RECORDING_AFTER_CHANNEL_OPEN_DONE);
								mTimeShiftHandler.sendEmptyMessage(MSG_TIMESHIFT_START_RECORDING_AFTER_CHANNEL_OPEN_DONE);
							}
							break;
							
						case G4EventValue.EVENT_TIMESHIFT_RECORD_DISK_SLOW:
							if(mDTVCallback != null) {
								mDTVCallback.onRecorderEvent(indiMsg.dtv_record_event_id);
							}
							
							break;
							
						case G4EventValue.EVENT_TIMESHIFT_RECORD_ERROR:
							mTimeShiftHandler.removeMessages(MSG_ENABLE_TIMESHIFT);
							isEnabledTimeShift = false;
							
							break;
							
						default:
							break;
						}				
								
					} else {	
						
						// Disk full ends the normal recording and, when time-shift is allowed for
						// the app's own package, restarts the time-shift buffer.
						if(G4EventValue.EVENT_RECORDER_ERROR_DISK_FULL == indiMsg.dtv_record_event_id) {
							mIsG4NormalRecording = false;
							if(mCurActivity != null) {
								mCurActivity.sendBroadcast(new Intent(REC_STOP_ACTION));
							}
							
							if(mPropertyAndDBEnableTimeshift && boardPlatform == BOARD_PLATFORM_G4 && !isEnabledTimeShift && mCurActivity != null && mCurActivity.getPackageName().compareTo("net.pelbetro.innosat") == 0) {
								startTimeShiftRecording(false);
							}
						} else if((EVENT_RECORDER_STOP_SUCCESSFUL == indiMsg.dtv_record_event_id || G4EventValue.EVENT_RECORDER_STOP_FAIL == indiMsg.dtv_record_event_id) && boardPlatform == BOARD_PLATFORM_G4) {
							mIsG4NormalRecording = false;
							if(mCurActivity != null) {
								mCurActivity.sendBroadcast(new Intent(REC_STOP_ACTION));
							}
							
							if(mHDMIOff) {
								mHDMIOff = false;
								
								// With the power-key HDMI flag set, a failed stop returns without
								// telling the listener.
								if(G4EventValue.EVENT_RECORDER_STOP_FAIL == indiMsg.dtv_record_event_id) {
									return;
								}
								
							}
						} else if(EVENT_RECORDER_START_SUCCESSFUL == indiMsg.dtv_record_event_id && boardPlatform == BOARD_PLATFORM_G4) {
							mIsG4NormalRecording = true;
							if(mCurActivity != null) {
								mCurActivity.sendBroadcast(new Intent(REC_START_ACTION));
							}
						} else if((G4EventValue.EVENT_RECORDER_START_FAIL == indiMsg.dtv_record_event_id) && boardPlatform == BOARD_PLATFORM_G4) {
							mIsG4NormalRecording = false;
						}
						
						mDTVCallback.onRecorderEvent(indiMsg.dtv_record_event_id);
					}
				
				}
				
			} else if ( indiMsg.mCommandString.compareTo("DTV_PVR_FILEPLAY_NOTI_TIME") == 0) {
				if(mDTVCallback != null){
					if(isTimeShift) {
						// Shifted play reports whole seconds from a millisecond position; file
						// play passes total and current unchanged.
						mDTVCallback.onTimeShiftTime(timeshiftTrickMode, (int)indiMsg.dtv_pvr_fileplay_noti_current / 1000);
					}
					else {
						mDTVCallback.onPVRFilePlayTime(indiMsg.dtv_pvr_fileplay_noti_total, indiMsg.dtv_pvr_fileplay_noti_current);
					}
				}
			} else if ( indiMsg.mCommandString.compareTo("DTV_PVR_FILEPLAY_NOTI_EVENT") == 0) {
				if(mDTVCallback != null) {
					Log.d("DTVFunction", "================================================ >>>>>>>> Playback event "+indiMsg.dtv_pvr_fileplay_noti_event);
					
					// 200 and above: time-shift playback events
					if(indiMsg.dtv_pvr_fileplay_noti_event >= 200) {
						switch(indiMsg.dtv_pvr_fileplay_noti_event) {
						case G4TimeshiftPlayEvent.EVENT_PVR_PLAYBACK_PLAY_REACH_REC:
							timeshiftTrickMode = 0;
							if(mDTVCallback != null ) {
								mDTVCallback.onTimeShiftEvent(indiMsg.dtv_pvr_fileplay_noti_event);
							}							
							break;
						
						// Toggles isEnabledTimeShift off and back on after 800 ms while HDMI is
						// on; listeners and the flags then see live play.
						case G4TimeshiftPlayEvent.EVENT_TIMESHIFT_SWITCH_TO_LIVE_SUCCESSFUL:
							if(isEnabledTimeShift && !mHDMIOff) {
								Log.d("DTVFunction", "=============================================== [EVENT_TIMESHIFT_SWITCH_TO_LIVE_SUCCESSFUL] ENABLE TIMESHIFT AFTER 800ms." );
								isEnabledTimeShift = false;
								mTimeShiftHandler.sendEmptyMessageDelayed(MSG_ENABLE_TIMESHIFT, 800L);
							}
							
							mSwitchToLiveInMs = System.currentTimeMillis();
							isLivePlay = true;
							isTimeShift = false;
							isTimeShiftPause = false;
							isTimeShiftTrickPlay = false;
							timeshiftTrickMode = 0;
							
							if(mDTVCallback != null ) {
								mDTVCallback.onTimeShiftEvent(indiMsg.dtv_pvr_fileplay_noti_event);
							}
							break;
						
						case G4TimeshiftPlayEvent.EVENT_TIMESHIFT_SWITCH_TO_LIVE_FAIL:			
							isLivePlay = false;
							isTimeShift = true;
							
							if(mDTVCallback != null ) {
								mDTVCallback.onTimeShiftEvent(indiMsg.dtv_pvr_fileplay_noti_event);	
							}
							
							break;
							
						case G4TimeshiftPlayEvent.EVENT_TIMESHIFT_SWITCH_TO_SHIFTPLAY_SUCCESSFUL:
							isLivePlay = false;
							isTimeShift = true;
							isTimeShiftPause = false;
							isTimeShiftTrickPlay = false;
							
							if(mDTVCallback != null ) {
								mDTVCallback.onTimeShiftEvent(indiMsg.dtv_pvr_fileplay_noti_event);
							}
							
							// The monitor restarts after both the success and the failure of a
							// switch to shifted play.
							checkMonitorStartTimer();
							break;
							
						case G4TimeshiftPlayEvent.EVENT_TIMESHIFT_SWITCH_TO_SHIFTPLAY_FAIL:
							isLivePlay = true;
							isTimeShift = false;
							
							if(mDTVCallback != null ) {
								mDTVCallback.onTimeShiftEvent(indiMsg.dtv_pvr_fileplay_noti_event);
							}
							
							checkMonitorStartTimer();
							break;
							
						case G4TimeshiftPlayEvent.EVENT_TIMESHIFT_PLAY_PAUSE:
							isLivePlay = false;
							isTimeShiftPause = true;
							isTimeShiftTrickPlay = false;
							isTimeShift = true;
							timeshiftTrickMode = 0;
							
							if(mDTVCallback != null ) {
								mDTVCallback.onTimeShiftEvent(indiMsg.dtv_pvr_fileplay_noti_event);	
							}
							
							break;
							
						case G4TimeshiftPlayEvent.EVENT_TIMESHIFT_PLAY_TRICKMODE:
							isTimeShiftTrickPlay = true;
							isTimeShiftPause = false;
							isTimeShift = true;
							isLivePlay = false;
							break;
							
						case G4TimeshiftPlayEvent.EVENT_TIMESHIFT_PLAY_NOT_TRICKMODE:
							timeshiftTrickMode = 0;
							isTimeShiftTrickPlay = false;
							isTimeShift = true;
							isLivePlay = false;
							break;
							
						case G4TimeshiftPlayEvent.EVENT_TIMESHIFT_PLAY_RESUME:
							isTimeShiftPause = false;
							isTimeShiftTrickPlay = false;
							isTimeShift = true;
							isLivePlay = false;
							
							if(mDTVCallback != null ) {
								mDTVCallback.onTimeShiftEvent(indiMsg.dtv_pvr_fileplay_noti_event);
							}
							
							break;
							
						case G4TimeshiftPlayEvent.EVENT_TIMESHIFT_PLAY_SOF:	
							timeshiftTrickMode = 0;
							if(mDTVCallback != null ) {
								mDTVCallback.onTimeShiftEvent(indiMsg.dtv_pvr_fileplay_noti_event);
							}
							
							break;
							
						default:
							break;
						}
					} else {
						mDTVCallback.onPVRFilePlayEvent(indiMsg.dtv_pvr_fileplay_noti_event);
					}
					
				}				
			}
		}
	}

	/**
	 * Channel-list filter: satellite id or SAT_SELECT_ALL, a scheme code, a scheme argument such
	 * as the favorite group number as text, and a TV, radio or both mode. Non-static, so it needs
	 * an enclosing instance.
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
		 * Field-by-field comparison where two null scheme arguments count as equal; filters (3,
		 * FAV, "2", TV) and (3, FAV, "2", TV) match.
		 */
		public boolean equels(FilterScheme right) {
			return sat == right.sat && 
					scheme == right.scheme &&
					(schemeArg ==null?right.schemeArg==null:schemeArg.compareTo(right.schemeArg)==0) &&
					chMode == right.chMode; 
		}
	}
	
	/**
	 * Lookup record of a channel's ids and its position in the channel array, used with the
	 * comparators above.
	 */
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
		 * Numeric text is parsed with Integer.valueOf, so non-numeric text throws
		 * NumberFormatException.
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
		 * Takes the frequency as the satellite/transponder id; the major number stays 0.
		 */
		public FindChannelInfo(ChannelInfo chinfo, int ch_array_index) {
			this.sattp_id = chinfo.getFrequency();
			this.ch_id = chinfo.getChannelId();
			this.net_id = chinfo.getNetworkId();
			this.ts_id = chinfo.getTransportId();
			this.svc_id = chinfo.getServiceId();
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
	 * Event ids from the G4 service: negative ones for normal recording, 300 to 310 for the
	 * time-shift recorder and 400 to 406 for all-TS recording; the notice receiver splits them at
	 * 300 and 400.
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
	 * Playback event ids from 200 up, routed by the notice receiver to time-shift handling.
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
	
	/**
	 * G4 storage events, acted on only for the app's own package and for mount points under the
	 * recording root.
	 */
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
							if(isTimeShift == true) {
								isLivePlay = true;
								isTimeShift = false;
								isTimeShiftPause = false;
								isTimeShiftTrickPlay = false;
								
								PVR_fileplay_stop();
							}
							if(isEnabledTimeShift) {
								mStartTimeShiftRecordingAfterChannelOpenDone = false;
								isEnabledTimeShift = false;	
								stopTimeShiftRecording();
							}
							if(mIsG4NormalRecording)
							{
								mIsG4NormalRecording = false;
								// Passing true stops the normal recording without starting
								// time-shift again on the removed storage.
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
					// The root is looked up again first, so a newly mounted partition can become
					// the recording root before the prefix test.
					DTVFunction.this.getRecordingUSBPath();
					
					// timeshift recording is only restarted on a writable recording storage
					if (path.startsWith(PVR_EXTERNAL_STORAGE_DIR) && !readonly) {
						try {
							ChannelInfo mCI = GetCurChannel();
							
							if (mCI != null && isEnabledTimeShift == false && mCI.getServiceType() != 2 && mPropertyAndDBEnableTimeshift) {
								Log.d("DTVFunction", "======================================================:::::::::::::: StorageReceiver. startTimeShiftRecording().");
								// The 1500 ms delay gives the new mount time before recording
								// starts.
								mTimeShiftHandler.sendEmptyMessageDelayed(MSG_TIMESHIFT_START_RECORDING, 1500);
								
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
						isTimeshiftRecordStartFail2GB = false;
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
	
	/**
	 * On the power-key launcher broadcast, and only when the app's own process is in the
	 * foreground, marks HDMI as off and stops a running normal recording.
	 */
	class HDMIReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(G4_SYSTEM_POWERKEY_LAUNCHER_FINISH)) {
				Log.d("DTVFunction", "======================================================:::::::::::::: LAUNCHER FINISH!!!!!");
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
