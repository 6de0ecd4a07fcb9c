package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.ect.dtv.IDTVService;
import android.graphics.Rect;
import android.innoapi.InnoControlApi;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.pelbetro.mhegepg.ExternEpgService;

public class DTVFunction {
	private static final String TAG = "DTVFunction";
	private static final boolean DEBUG = false;
	private static final boolean DEBUG_TIMESHIFT = true;

	public static final String AUDIO_TYPE_MONO = "AT_MONO";
	public static final String AUDIO_TYPE_STEREO = "AT_STEREO";
	public static final String AUDIO_TYPE_LEFT = "AT_LEFT";
	public static final String AUDIO_TYPE_RIGHT = "AT_RIGHT";
	
	public static final int FAV_GROUP_MAX = 18;
	
	public static final int CHANGE_CHANNEL_LIST_CHANNEL=1;
	public static final int CHANGE_CHANNEL_LIST_FAVORITE=2;

	public static final int CHANNEL_RCV_STATUS_OPEN_COMP = 0;
	public static final int CHANNEL_RCV_STATUS_CONNECTED = 1;
	public static final int CHANNEL_RCV_STATUS_DISCONNECTED = 2;
	
	
	/**
	 * Recorder results: 0 and 1 mean success, and every failure is negative. The failure codes are
	 * grouped by range: recorder state, storage, signal and channel type, and stream or file
	 * errors.
	 */
	public static final int EVENT_RECORDER_START_SUCCESSFUL = 0;
	public static final int EVENT_RECORDER_STOP_SUCCESSFUL = 1;
	
	public static final int EVENT_RECORDER_ALREADY_START = -1;
	public static final int EVENT_RECORDER_START_FAIL = -25;
	public static final int EVENT_RECORDER_ALREADY_STOP = -26;
	public static final int EVENT_RECORDER_STOP_FAIL = -27;
	
	public static final int EVENT_RECORDER_NO_SIGNAL = -200;
	public static final int EVENT_RECORDER_ERROR_RADIO_CHANNEL = -300;
	
	public static final int EVENT_RECORDER_STORAGE_UNMOUNT = -101;
	public static final int EVENT_RECORDER_STORAGE_READ_ONLY = -102;
	public static final int EVENT_RECORDER_STORAGE_DISK_FULL = -103;
	
	public static final int EVENT_RECORDER_ERROR_BUFFER_OVERFLOW = -35;
	public static final int EVENT_RECORDER_ERROR_FILE_ERROR = -36;
	public static final int EVENT_RECORDER_ERROR_DISK_FULL = -37;
	public static final int EVENT_RECORDER_ERROR_FILE_EOF = -38;
	public static final int EVENT_RECORDER_ERROR_FILE_BOF = -39;

	public static final String REC_START_ACTION = "net.pelbetro.REC_START";
	public static final String REC_STOP_ACTION = "net.pelbetro.REC_STOP";
	
	private static final int NOTIFY_CLIENT = 0;
	private static final String DEMUX_1 = "1";
	private static final String DEMUX_2 = "2";
	private static final String DEMUX_ALL_TS = "100";

	private static final int BOARD_PLATFORM_G3 = 1;
	private static final int BOARD_PLATFORM_G4 = 2;

	private static final int EXCUTE_EXTERN_EPG = 1;
	static final String FILTER_KEY_CHANNEL = "filter_key_channel";

	/**
	 * Both paths end with a slash, so a file name can be appended directly.
	 */
	private static final String G3_EXTERNAL_STORAGE_DIR = "/sdcard/";
	private static final String G4_EXTERNAL_STORAGE_DIR = "/mnt/usb1/";
	private static final String G4_SYSTEM_POWERKEY_LAUNCHER_FINISH = "net.PelbeTro.PowerManager.LAUNCHER_FINISH";
	private static final boolean LOAD_SCANED_DB = true;

	private static final int MSG_TIMESHFIT_START_RECORDING = 0;
	private static final int MSG_ENABLE_TIMESHIFT = 1;
	private static final int MSG_TIMESHIFT_START_RECORDING_AFTER_CHANNEL_OPEN_DONE = 2;

	private static String PVR_EXTERNAL_STORAGE_DIR;

	// ---------------------------------------------------------------------------
	private static DTVMsgParam mMsgParam = null;
	private static DTVUtil mDTVUtil = null;
	private static int curChannel = -1;
	/**
	 * This list is static, so every instance shares it. The observers set it to null when the
	 * channel or favorite data change, so code reading it must handle null.
	 */
	public static ArrayList<ChannelInfo> mChannelList = null;
	private static FrequencyDVBS mSatTpListForChannel = null;
	private static ArrayList<FindChannelInfo> mChannelListForSearchId = null;
	private static ArrayList<FindChannelInfo> mChannelListForSearchMjNum = null;
	private static ArrayList<FindChannelInfo> mChannelListForSearchChId = null;
	private static boolean mVolMute = false;
	private static int mLastVol = 0;
	private static Rect mScreenRect = null;
	private static boolean funbind = false;
	private static boolean mMenuLockOn = true;
	private static boolean mChannelLockOn = true;
	private static boolean mEditorLockOn = true;
	private static boolean mFirstChannelOpened = false;
	private static boolean mDeleteTimeshiftFilesCauseCloseChannel = false;
	private static boolean mNormalRecordStarting = false;
	private static boolean mPropertySupportTimeShift = false;
	private static boolean mPropertyAndDBEnableTimeshift = false;
	private static boolean mStartTimeShiftRecordingAfterChannelOpenDone = false;
	private static boolean mSupportFirstAudioLang = false;
	/**
	 * These three constants are computed once, when the class is initialized, and stay fixed for
	 * the life of the process.
	 */
	protected static final int boardPlatform = getBoardPlatform();
	private static final boolean USE_LCN = getUseLCN();
	private static final boolean USE_EXTERN_EPG = getUseExternEpg();

	// ---------------------------------------------------------------------------
	private Date CurDate;
	private Date CurDateEnd;
	private Date CurDateStart;
	private Date CurStreamDate;
	private long diffTime;
	private File mStorageNodeFile;

	private HDMIReceiver mHDMIReceiver = null;
	private StorageReceiver mStorageReceiver = null;
	private DTVMsgReceiver mTVReceiver = null;
	private IDTVService mTVDTVService = null;
	private ExternEpgService mExternEpgService = null;

	private boolean hideLockChannel = false; // true if you don't want to display Lock Channel

	private int mLastChannelId = -1;// In order to recover a channel when lock
									// screen.

	private int mChannelPlayed = 0;// have played all program ?
	private long mTimeInterval = 0;
	private int mTimeOffset = 0;

	private Activity mCurActivity = null;
	private DTVListener mDTVCallback = null;
	private boolean mDTVFunctionConnected = false;

	private int mNumOfChannelList = -1;

	private boolean mTeletextOn = false;
	private boolean mSubtitleOn = false;

	private int mMaxTVChannelNumber = 0;
	private int mMaxRadioChannelNumber = 0;

	private String mAudioType = AUDIO_TYPE_STEREO;

	private String mDaylightSaving = "OFF";    

	private Handler mTimeShiftHandler = null;
	private Handler mUiHandler = null;
	private long mSwitchToLiveInMs = 0;
	private boolean mHDMIOff = false;
	private boolean mIsG4NormalRecording = false;
	private boolean mIsG4AllTSRecording = false;
	private boolean mServiceOpened = false;

	ServiceConnection externEpgServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The proxy is stored from the callback thread. mExternEpgService stays null until the
			// bind completes.
			DTVFunction.this.mExternEpgService = ExternEpgService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {}
	};

	// Observers of the channel, favorite and app databases; scheme 12 is the favorite list filter.
	private Handler mContentChangeHandler = new Handler();
	/**
	 * Declared after mContentChangeHandler on purpose: field initializers run in textual order, so
	 * the handler already exists when these observers are built. onChange is delivered through
	 * that handler, on the thread that constructed this object.
	 */
	private ContentObserver serviceChannelObserver = new ContentObserver(mContentChangeHandler) {
		@Override
		public void onChange(boolean selfChange) {
			// Channel database changes drop the shared cached list unless a favorite filter is
			// active. With no filter set at all, both this observer and favoriteObserver clear it.
			if (DTVFunction.this.mChannelFilter == null || DTVFunction.this.mChannelFilter.scheme != 12) {
				DTVFunction.mChannelList = null;
			}
			if (DTVFunction.this.mUiHandler != null) {
				// The UI is told with what 0 and arg1 8, and arg2 1 marks the channel database as
				// the source. The message is sent even when the cached list was kept. Without a UI
				// handler the change is not reported.
				DTVFunction.this.mUiHandler.obtainMessage(0, 8, 1).sendToTarget();
			}
		}
	};
	private ContentObserver favoriteObserver = new ContentObserver(mContentChangeHandler) {
		@Override
		public void onChange(boolean selfChange) {
			// This is the mirror of the channel observer: favorite changes drop the cached list
			// only when no filter is set or the favorite filter (scheme 12) is active.
			if (DTVFunction.this.mChannelFilter == null || DTVFunction.this.mChannelFilter.scheme == 12) {
				DTVFunction.mChannelList = null;
			}
			if (DTVFunction.this.mUiHandler != null) {
				// Same message as the channel observer, except arg2 2 marks the favorite database
				// as the source.
				DTVFunction.this.mUiHandler.obtainMessage(0, 8, 2).sendToTarget();
			}
		}
	};
	private ContentObserver appObserver = new ContentObserver(mContentChangeHandler) {
		@Override
		public void onChange(boolean selfChange) {
			// Clearing the filter here means the next channel or favorite change clears the cached
			// list whichever database it came from.
			DTVFunction.this.mChannelFilter = null;
		}
	};

	// ---------------------------------------------------------------------------
	private FilterScheme mChannelFilter = null;
	private FilterScheme mNewChannelFilter = null;
	
	//-------------------------------------------------------------------------------
	final int MULTI_UPDATE_CNT;
	String multi_channel_query_select_str;
	String multi_pid_query_select_str;

	Comparator<FindChannelInfo> mCompId;
	Comparator<FindChannelInfo> mCompIdSimple;
	Comparator<FindChannelInfo> mCompMjNum;
	Comparator<FindChannelInfo> mCompChId;

	private ServiceConnection mTVDTVCon;
	private int mPrevVideoPts;
	private int mPrevAudioPts;
	private int mCheckLiveCnt;
	private boolean mMonitorTuneDecoder;
	private Timer mMonitorTimer;
	private TimerTask monitorTask;
	private Handler mHandler;
	private Runnable mCheckMonitorTask;

	// ---------------------------------------------------------------------------
	private boolean mEnableRecorder;
	private boolean mAfterNormalRecording;

	private boolean isEnabledTimeShift;
	private boolean isTimeShiftPause;
	private boolean isTimeShiftTrickPlay;
	private boolean isTimeShift;
	private boolean isLivePlay;
	private int timeshfitTrickMode;
	private boolean isTimeshfitRecordStartFail2GB;
	private InnoControlApi mInnoCtrlApi;

	// ---------------------------------------------------------------------------
	public FilterScheme createFilterScheme(int sat, int scheme, String scheme_arg,
			int chMode) {
		return new FilterScheme(sat, scheme, scheme_arg, chMode);
	}

}
