package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.ect.dtv.DTVMsg;
import android.ect.dtv.IDTVService;
import android.graphics.Rect;
import android.innoapi.InnoControlApi;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Config;
import android.util.Log;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class DTVFunction {

	public static ArrayList<ChannelInfo> mChannelList = null;
	private static boolean mVolMute = false;
	private static int mLastVol = 0;

	private static boolean funbind = false;
	private static Rect mScreenRect = null;

	private static DTVUtil mDTVUtil = null;

	private static DTVMsgParam mMsgParam = null;
	
    private static boolean mMenuLockOn = true;
    private static boolean mChannelLockOn = true;
    private static boolean mEditorLockOn = true;
    
    private static boolean mNormalRecordStarting = false;
    private static boolean mPropertySupportTimeShift = false;
    private static boolean mPropertyAndDBEnableTimeshift = false;
    private static boolean mStartTimeShiftRecordingAfterChannelOpenDone = false;

    private static boolean mSupportFirstAudioLang = false;
    
    private static String PVR_EXTERNAL_STORAGE_DIR;
    
    protected static final int boardPlatform = getBoardPlatform();
    private static final boolean USE_EXTERN_EPG = getUseExternEpg();

    private IDTVService mTVDTVService = null;
    private int mLastChannelId = -1;
    private long mTimeInterval = 0;
    private int mTimeOffset = 0;
    private Activity mCurActivity = null;
    private DTVListener mDTVCallback = null;
    private boolean mDTVFunctionConnected = false;
    private String mDaylightSaving = "OFF";
    private Handler mTimeShiftHandler = null;
    private Handler mUiHandler = null;
    private boolean mServiceOpened = false;
    
    final int MULTI_UPDATE_CNT = 50;
    
    /**
     * Holds exactly 50 placeholders, 4 rows of 12 plus 2, matching MULTI_UPDATE_CNT; a batch must
     * bind exactly that many arguments, so change both together.
     */
    String multi_channel_query_select_str = "channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR "
		 					  + "channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR "
		 					  + "channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR "
		 					  + "channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR "
							  + "channel_id=? OR channel_id=?";         
    /**
     * Holds the same 50 placeholders as the channel query and must stay in step with
     * MULTI_UPDATE_CNT.
     */
    String multi_pid_query_select_str = "pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR "
    					 + "pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR "
						 + "pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR "
						 + "pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? OR "
						 + "pid=? OR pid=?";
    
    Comparator<FindChannelInfo> mCompId = new Comparator<FindChannelInfo>() {  
        public int compare(FindChannelInfo u1, FindChannelInfo u2) {  
        	// Orders by satellite TP id, then service id, then network id, then transport id; the
        	// later keys only matter when all earlier ones are equal.
        	return u1.getSatTpId() == u2.getSatTpId() ? (u1.getServiceId() == u2.getServiceId() ? 
        			u1.getNetworkId() == u2.getNetworkId() ? u1.getTransportId()-u2.getTransportId() : u1.getNetworkId()-u2.getNetworkId() : u1.getServiceId()-u2.getServiceId()) : 
        			u1.getSatTpId()-u2.getSatTpId();   
        }   
    };  
    
    Comparator<FindChannelInfo> mCompIdSimple = new Comparator<FindChannelInfo>() {  
        public int compare(FindChannelInfo u1, FindChannelInfo u2) {  
        	// Keys only on satellite TP id and service id, so entries differing only in network or
        	// transport id compare as equal.
        	return u1.getSatTpId() == u2.getSatTpId() ? u1.getServiceId()-u2.getServiceId() : u1.getSatTpId()-u2.getSatTpId();   
        }   
    };  
    
    Comparator<FindChannelInfo> mCompMjNum = new Comparator<FindChannelInfo>() {  
        public int compare(FindChannelInfo u1, FindChannelInfo u2) {  
        	return u1.getMajorNumber()-u2.getMajorNumber();   
           }   
    }; 
    
    Comparator<FindChannelInfo> mCompChId = new Comparator<FindChannelInfo>() {  
        public int compare(FindChannelInfo u1, FindChannelInfo u2) {  
        	return u1.getChannelId()-u2.getChannelId();   
           }   
    }; 
    
    private ServiceConnection mTVDTVCon = new ServiceConnection() {

	public void onServiceDisconnected(ComponentName name) {
		mTVDTVService = null;
		mDTVFunctionConnected = false;
		if (mDTVCallback != null) {
			mDTVCallback.onDisconnected();
	        }
		}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		mTVDTVService = IDTVService.Stub.asInterface(binder);
		mMsgParam.setDTVService(mTVDTVService);
		String scanTime = mMsgParam.getScanTimeInfo();
		setSystemTime(scanTime);
		setDefaultTimeOffset(); 

		DTVMsg indiMsg = new DTVMsg();
		indiMsg.decode(mMsgParam.getDTVConfig());
		
		mDaylightSaving = indiMsg.dtv_daylight_saving;
		
		try {
			// The offset arrives in minutes and is stored in seconds, e.g. "540" becomes 32400. On
			// a parse failure the previous value is kept.
			mTimeOffset = Integer.valueOf(indiMsg.dtv_utc_time_offset) * 60; 
	    } catch (NumberFormatException e) {
	    }
		
		// Daylight saving adds one hour (3600 s) to whatever offset is held, even when the parse
		// above failed.
		if (indiMsg.dtv_daylight_saving.equalsIgnoreCase("ON")) {
			mTimeOffset += 3600;
	    }
		
		if (indiMsg.dtv_menu_lock != null) {
			// The value is either "menu" or "menu:editor". Any part other than exactly "ON" clears
			// that lock. Locks are only ever cleared here, never set back.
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
			// Unlike the menu lock, this comparison ignores case.
			if (!indiMsg.dtv_channel_lock.equalsIgnoreCase("ON")) {
				mChannelLockOn = false;
			}
		}
		
		mDTVFunctionConnected = true;
		
		String lastvol = mMsgParam.getVolume();
		try {
			// A non-numeric stored volume leaves the previous mLastVol in place.
			mLastVol = Integer.parseInt(lastvol);
		} catch (NumberFormatException e) {
		}
		final AudioManager am = (AudioManager) mCurActivity.getSystemService(Context.AUDIO_SERVICE);			
		// The system mute state wins: when muted, the saved volume is not pushed to the service or
		// the stream.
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
			// An empty list is stored as null, so callers test mChannelList for null rather than
			// for size 0.
			mChannelList = getChannelInfoList("", false);
			if (mChannelList.size() == 0){
				mChannelList = null ;
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		long load_time = SystemClock.uptimeMillis() - load_start_time;

    	// Must run after mTimeOffset is final, since the difference depends on it.
    	mTimeInterval = mDTVUtil.GetDifferenceTime(mMsgParam.getScanTimeInfo(), mTimeOffset);
    	
    	
    	int chid = -1;
    	// The last channel is only restored when channels exist; otherwise it stays -1.
    	if (mChannelList != null && mChannelList.size() > 0) {
            try {
                chid = Integer.parseInt(indiMsg.dtv_last_channel);
            }catch (NumberFormatException e) {
                  e.printStackTrace();
                  chid = -1;
            }
    	}
    	mLastChannelId = chid;
    	if (boardPlatform == 2) {
    		if (mCurActivity != null && mCurActivity.getPackageName().compareTo("net.pelbetro.innosat") == 0) {
    			getRecordingUSBPath();
    			setG4TimeshiftEnable();
    			mNormalRecordStarting = false;
    			Log.d("DTVFunction", "======================================== G4 external storage path = "+PVR_EXTERNAL_STORAGE_DIR+" Timeshift DB enable : "+getG4TimeshiftON());
    			deleteG4TimeshiftFile();
    		}
    	}		
    	
    	// onConnected is reported only once the service has been opened.
    	if (mDTVCallback != null) {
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
    private Runnable mCheckMonitorTask = new Runnable() {
        public void run() {
        	ChannelInfo ch = GetCurChannel();
        	DTVMsg msg;
        	if (ch != null) {
            	msg = mMsgParam.getLiveCheckVarious(Integer.toString(ch.getFrequency()), "0", ch.getTpParam());
        	} else {
            	msg = mMsgParam.getLiveCheckVarious("0","0","");
        	}
        	// When the query succeeds, the stall flags, recorder flag and listener calls below are
        	// updated from this sample.
        	if(msg.mResult=="DTV_FAIL") {
        		Log.w("DTVFunction", "getLiveCheckVarious() fail");
        	} else {
            	mCheckLiveCnt++;
            	int tuner_snr = 0;
            	int tuner_ber = 0;
            	int tuner_locked = 0;
            	int video_pts = 0;
            	int audio_pts = 0;
            	// If any field fails to parse, all of them fall back to 0, so the sample is
            	// treated as tuner unlocked.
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
                // Stall detection starts only from the third successful poll. A flag is set when
                // the PTS has not moved since the previous poll.
                if (mCheckLiveCnt > 2) {
                	if (mPrevVideoPts == video_pts)
                		bScrV = true;
                	if (mPrevAudioPts == audio_pts)
                		bScrA = true;
                }
            	mPrevVideoPts = video_pts;
            	mPrevAudioPts = audio_pts;
            	// With the tuner unlocked the recorder is always enabled. Below SNR 60, status 2
            	// is reported and the strength is zeroed. During timeshift that status is not
            	// sent.
            	if (tuner_locked == 0) {
            		mEnableRecorder = true;
            		if (tuner_snr < 60) {
                    	if (mDTVCallback != null) {
                    		// snr < 60: report bad signal
                    		if (!isTimeShift) {
                                mDTVCallback.onChannelReceiveStatus(2, bScrV, bScrA);
                    		}
                    		mDTVCallback.onChannelSignalStrength(0, 0);
                        }
            		} else {
                    	if (mDTVCallback != null) {
                        	// snr >= 60: report good signal
                    		mDTVCallback.onChannelReceiveStatus(1, bScrV, bScrA);
                    		mDTVCallback.onChannelSignalStrength(tuner_snr, tuner_ber);
                        }
            		}
            	} else {
            		// While locked, the recorder is disabled only when both video and audio PTS
            		// have stalled.
            		if(bScrV == false || bScrA == false)
            			mEnableRecorder = true;
            		else
            			mEnableRecorder = false;
                	Log.d("DTVFunction", "Tuner lock, enable recorder : "+mEnableRecorder+" isTimeshift : "+isTimeShift+" isEnabledTimeShift : "+isEnabledTimeShift);
                	if (mDTVCallback != null) {
                		if (!isTimeShift) {
                    		mDTVCallback.onChannelReceiveStatus(1, bScrV, bScrA);
                		}
                		mDTVCallback.onChannelSignalStrength(tuner_snr, tuner_ber);
                    }
            	}
        	}
        }     
	};
	private boolean mEnableRecorder = false;
	private boolean mAfterNormalRecording = false;
	private boolean isEnabledTimeShift = false;
	private boolean isTimeShiftPause = false;
	private	boolean isTimeShiftTrickPlay = false;
	private boolean isTimeShift = false;
	private boolean isLivePlay = true;
	private int timeshfitTrickMode = 0;
	private boolean isTimeshfitRecordStartFail2GB = false;
	private InnoControlApi mInnoCtrlApi;
	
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
			// Any tuner type other than 3, or a failure reading it, finishes the activity. The
			// constructor then returns before the remaining setup runs.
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
    	
		// The timeshift support property is read only on platform 2.
		if (boardPlatform == 1) {
    		PVR_EXTERNAL_STORAGE_DIR = "/sdcard/";
    	} else if (boardPlatform == 2) {
    		PVR_EXTERNAL_STORAGE_DIR = "/mnt/usb1/";
    		mPropertySupportTimeShift = getSupportTimeshift();
    	} else {
    		PVR_EXTERNAL_STORAGE_DIR = "/sdcard/";
    	}
        
    	mSupportFirstAudioLang = getSupportFirstAudioLangByMenuLang();
    	// A null rect keeps the previously stored static screen rect.
    	if (rect != null) {
    		mScreenRect = rect;
    	}
		mDTVUtil = new DTVUtil();
		
        // Only message 0 with arg1 8 is forwarded; arg2 is passed through to the listener.
        mUiHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        switch (msg.arg1) {
                            case 8:
                                    if (mDTVCallback != null) {
                                    	mDTVCallback.onChannelInfoListUpdate(msg.arg2);
                                    }
                                break;
                        }
                        break;
                 }
            }
        };
		mTimeShiftHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0 starts timeshift recording, 1 marks timeshift enabled, 2 schedules recording when
			// the conditions below hold.
			switch (msg.what) {
			case 0:
				startTimeShiftRecording(false);
				break;
			case 1: //enable timeshift
				Log.d("DTVFunction", "=============================================== ENABLE TIMESHIFT.");
				isEnabledTimeShift = true;
				break;
			case 2: //start timeshift recording
				// Requires timeshift not already enabled, a current channel and a service type
				// other than 2.
				if (!isEnabledTimeShift && GetCurChannel() != null && GetCurChannel().getServiceType()!=2) {
					if (boardPlatform == 2) {
						if (mPropertyAndDBEnableTimeshift && mCurActivity != null && mCurActivity.getPackageName().compareTo("net.pelbetro.innosat") == 0) {
							mStartTimeShiftRecordingAfterChannelOpenDone = true;
							Log.d("DTVFunction", "==================================:::::::::::::: MsgNameDef_DTV_CHANNEL_LEGACY_OPEN_DONE. startTimeShiftRecording(). CLASS NAME : "+mCurActivity.getClass().getName());
							// Posting with zero delay starts the recording on a later turn of this
							// handler rather than inside this message.
							mTimeShiftHandler.sendEmptyMessageDelayed(0, 0);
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

	public void AddListener(DTVListener listener) {
		try {
			// Applies the same tuner type check as the constructor before accepting a listener.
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
	 * The rect is always stored but applied only while funbind is set.
	 */
	public void setScreenSize(Rect rect) {
		mScreenRect = rect;
    	if (funbind) {
    		// A null rect means full screen: 960x540 on platform 1, 1280x720 on platform 2. On
    		// other platforms no size is sent, but the reconfig below still runs.
    		if (mScreenRect == null) {
    			if (boardPlatform == 1) {
    	    		mMsgParam.setScreenSize(0, 0, 960, 540);
    			}else if (boardPlatform == 2) {
    				mMsgParam.setScreenSize(0, 0, 1280, 720);
    			}
    		} else {
        		mMsgParam.setScreenSize(mScreenRect.left, mScreenRect.top, mScreenRect.width(), mScreenRect.height());
    		}
			mMsgParam.ChannelReconfigDisplayScreenParams(false);
    	}
	}
	
	public void setScreenSize(int layer, Rect srcRect, Rect destRect) {
    	// -1 and values above 2 fall back to layer 0. Other negative values pass through.
    	if (layer == -1 || layer > 2) {
    		layer = 0;
    	}
		String dest;
		// This overload sends corners as left,top,right,bottom, not width and height.
		// Rect(100,50,740,410) becomes "100,50,740,410".
		if (destRect == null) {
			dest = "0,0,1920,1080";
		} else {
			dest = destRect.left + "," + destRect.top + "," + destRect.right + "," + destRect.bottom;
		}
		// srcRect has no null fallback, unlike destRect.
		String src = srcRect.left + "," + srcRect.top + "," + srcRect.right + "," + srcRect.bottom;
		mMsgParam.setScreenSize(layer, src, dest);
	}
	
	public void setzOrderTop(boolean top) {
    	// Display changes are only sent to the service while funbind is set.
    	if (funbind) {
			mMsgParam.ChannelReconfigDisplayScreenParams(top);
    	}
	}

}
