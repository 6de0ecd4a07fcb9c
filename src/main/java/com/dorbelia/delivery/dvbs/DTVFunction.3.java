package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.ect.dtv.DTVMsg;
import android.ect.dtv.IDTVService;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Config;
import android.util.Log;
import java.util.ArrayList;

import net.pelbetro.mhegepg.ExternEpgService;

public class DTVFunction{
	// msg_param encapsulates Message Handling Between Java and Native
	private static DTVMsgParam mMsgParam = null;

	private static int curChannel = -1;	// current Channel ID
        
	public static ArrayList<ChannelInfo> mChannelList = null;

	/** Satellite Frequency List for Channel Changing */
	private static FrequencyDVBS		mSatTpListForChannel = null;

	// ChannelInfo[]를 검색 속도를 높히기 위해 아래의 List로 기록
	private static ArrayList<FindChannelInfo>	mChannelListForSearchId = null;
	private static ArrayList<FindChannelInfo>	mChannelListForSearchMjNum = null;
	private static ArrayList<FindChannelInfo>	mChannelListForSearchChId = null;

	private static boolean mVolMute = false;
	private static int mLastVol = 0;

	private static Rect mScreenRect = null;

	private static boolean funbind = false;
	private static boolean mMenuLockOn = true;
	private static boolean mChannelLockOn = true;
	private static boolean mEditorLockOn = true;
	private static boolean mFirstChannelOpened = false;

	private static boolean mDeleteTimeshiftFilesCauseCloseChannel = false;
	private static boolean mPropertyAndDBEnableTimeshift = false;
	private static boolean mStartTimeShiftRecordingAfterChannelOpenDone = false;

	private StorageReceiver mStorageReceiver = null;
	private HDMIReceiver mHDMIReceiver = null;
	private DTVMsgReceiver mTVReceiver = null;
	private boolean hideLockChannel = false;
	private long diffTime;
        private int mLastChannelId = -1;
	private int mChannelPlayed = 0;
	private Activity mCurActivity = null;
	private DTVListener mDTVCallback = null;

	private boolean mDTVFunctionConnected = false;
	private int mNumOfChannelList = -1;       // same to mChannelList.length (a count of whole channels)
	private int mMaxTVChannelNumber = 0;
	private int mMaxRadioChannelNumber = 0;

	private String mAudioType = "AT_STEREO";

	protected final static int boardPlatform = getBoardPlatform();
	private final static boolean USE_EXTERN_EPG = getUseExternEpg();

	private Handler mTimeShiftHandler = null;

        private boolean mHDMIOff = false;

	private boolean mIsG4NormalRecording = false;

	private boolean mServiceOpened = false;

	ServiceConnection externEpgServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mExternEpgService = ExternEpgService.Stub.asInterface(service);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {			
		}
	};

	private ContentObserver appObserver = new ContentObserver(mContentChangeHandler) {
		@Override
		public void onChange(boolean selfChange) {
			mChannelFilter = null;
		}
	};

	private ServiceConnection mTVDTVCon;

	/** timeshift */
	private boolean isEnabledTimeShift;
	private boolean isTimeShiftPause;
	private boolean isTimeShiftTrickPlay;
	private boolean isTimeShift;
	private boolean isLivePlay;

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

		if (boardPlatform == 2) { // g4
			Log.d("DTVFunction", "=================================================>>>>>>>>>>>>>>> Storage register receiver.");
			mStorageReceiver = new StorageReceiver();
			IntentFilter storageFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			storageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			storageFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			storageFilter.addDataScheme("file");
			mCurActivity.registerReceiver(mStorageReceiver, storageFilter);

			mHDMIReceiver = new HDMIReceiver();
			IntentFilter HDMIFilter = new IntentFilter("net.PelbeTro.PowerManager.LAUNCHER_FINISH");
			mCurActivity.registerReceiver(mHDMIReceiver, HDMIFilter);
		}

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
			if (boardPlatform == 1) {           // g3 
				mMsgParam.setScreenSize(0, 0, 960, 540); // Video Screen Size for DTV 960x540
			} else if (boardPlatform == 2) {    // g4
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

		mSatTpListForChannel = new FrequencyDVBS();

		DTVChInfoQueryBuffer.getInstance().activity(mCurActivity, mSatTpListForChannel);

		SatTpResolver sattp_resolver = new SatTpResolver(mCurActivity);

		if (sattp_resolver.getSatDB(mSatTpListForChannel) == true) {
			if (sattp_resolver.getTpDB(mSatTpListForChannel) == false)         {
				mSatTpListForChannel.Clear();
				mSatTpListForChannel = null;
			}
		} else {                                 
			mSatTpListForChannel.Clear();
			mSatTpListForChannel = null;
		}

		long load_start_time = SystemClock.uptimeMillis();
                mChannelList = null;
                mChannelList = getChannelInfoList("", false);
                if (mChannelList.size() == 0) {
                	mChannelList = null;
                }
		long loadElapsed = SystemClock.uptimeMillis() - load_start_time;
		mServiceOpened = true;
	}
	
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
		if (boardPlatform == 2 && mPropertyAndDBEnableTimeshift) {
			Log.d("DTVFunction", "=======================:::::::::::::: CloseDTVService. - reset timeshift");

			if (isTimeShift) {
				isLivePlay = true;
				isTimeShift = false;
				isTimeShiftPause = false;
				isTimeShiftTrickPlay = false;

				if (mDTVCallback != null) {
					mDTVCallback.onTimeShiftEvent(201);
				}
			}

			if (isEnabledTimeShift) {
				isEnabledTimeShift = false;
			}
		}
		checkMonitorStopTimer();
		mMsgParam.ChannelCloseForApp();
		SubtitleOnOff(false);
		TeletextOnOff(false);
		mMsgParam.DTVPause();
		
		DTVChInfoQueryBuffer.getInstance().deactivity();
		if (funbind == true) {
			try {
				mCurActivity.unregisterReceiver(mTVReceiver);

				switch (boardPlatform) {
				case 2:     // g4
					mCurActivity.unregisterReceiver(mStorageReceiver);
					mCurActivity.unregisterReceiver(mHDMIReceiver);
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

		mNumOfChannelList = -1;
		mMaxTVChannelNumber = 0;
		mMaxRadioChannelNumber = 0;
		mFirstChannelOpened = false;	
	}

	
	public void OpenChannel() {
		mFirstChannelOpened = false;
		mMsgParam.DTVResume();
		mChannelPlayed = 0;
		
		AudioManager am = (AudioManager) mCurActivity.getSystemService(Context.AUDIO_SERVICE);
		if (am != null) {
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
			if (isHideLockChannel() != bkHideLockChannel) {
				mChannelList = null;
			}
                        if(mChannelList == null) {
                                                getChannelInfoList("", false);
	                         }
		}
	}

	
	public void CloseChannel() {
		/** timeshift */
		if (boardPlatform == 2 && mPropertyAndDBEnableTimeshift) {
			Log.d("DTVFunction", "=======================:::::::::::::: CloseChannel. - reset timeshift");

			mStartTimeShiftRecordingAfterChannelOpenDone = false;
			mTimeShiftHandler.removeMessages(2);
			mTimeShiftHandler.removeMessages(1);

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
		mCurActivity.getContentResolver().registerContentObserver(DTVCPDef.CONTENT_APP, true, appObserver);
		if (mDTVFunctionConnected) {
			checkMonitorStopTimer();
			mMsgParam.ChannelCloseForApp();
			SubtitleOnOff(false);
			TeletextOnOff(false);
			mMsgParam.DTVPause();
			mChannelList = null;
			if (!mIsG4NormalRecording && !isEnabledTimeShift) {
				if (mHDMIOff && boardPlatform == 2) {
					mHDMIOff = false;
				}
			}
		}
	}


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

	public void StopChannel() {

		if (mChannelList != null && mDTVFunctionConnected) {
			checkMonitorStopTimer();
			mMsgParam.ChannelLegacyClose();
			mChannelPlayed = 0;
		}
	}

	

	public ChannelInfo GetCurChannel() {

		ChannelInfo retval = null;

		if ((mChannelList != null) && mDTVFunctionConnected) {
                     if (mLastChannelId != -1) {
                          int ch_idx = getIndexOfChannelList(mChannelList, mLastChannelId);
                          if(ch_idx >= 0) {
                          retval = (ChannelInfo)mChannelList.get(ch_idx);
                          }
                     }
		}

		return retval;
	}

	public ChannelInfo GetChannelInfo(int channel_id) {

		ChannelInfo retval = null;

		if ((mChannelList != null) && mDTVFunctionConnected) {
                     int ch_idx = getIndexOfChannelList(mChannelList, channel_id);
                     if(ch_idx >= 0) {
			  retval = (ChannelInfo)mChannelList.get(ch_idx);
                     }
		}
		return retval;
	}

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

	
	public ChannelInfo makeNullChannel(String inStr) {
		return new ChannelInfo(-1, 0, 0, 0, 0, 0, inStr, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", 8191, 8191, 8191, "");
	}

	public String GetSatName(int inSatId) {
		return (mSatTpListForChannel != null && mDTVFunctionConnected) ? mSatTpListForChannel.GetSatName(inSatId) : null;
	}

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

	public STP_INFO GetTpInfo(int sat_id, int tp_id) {
		STP_INFO retval = null;

		if (mSatTpListForChannel != null && mDTVFunctionConnected) {
			int tpIndex = mSatTpListForChannel.GetTpIndex(sat_id, tp_id);
			if (tpIndex >= 0) {
				retval = (STP_INFO)mSatTpListForChannel.virtual_tp.get(tpIndex);  //TP info at the found index
			} else {
				retval = null;
			}
		}
		return retval;
	}
	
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
			String[] audio_arr = (String[])null;
			try {
				audio_arr = audioMsg.dtv_audio_info.split(":");
			} catch (Exception e) {
				e.printStackTrace();
			}

			for (int i=0; i<audio_arr.length; i++) {
				audio_str_pair = (String[])null;
				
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

	public void SetAudio(String channel_id, String apid, String language, String stereo) {
		String ret = mMsgParam.setAudio(apid, language, stereo);

		if (ret.equalsIgnoreCase("DTV_SUCCESS")) {
			mAudioType = stereo;
		}
	}

	public void SetAudio(String channel_id, String apid, String language) {
		SetAudio(channel_id, apid, language, mAudioType);
	}
	
	public boolean SetAudioMediaPlayer(String pid, String codec) {
		String ret = mMsgParam.setAudioMediaPlayer(pid, codec);
		if (ret.equalsIgnoreCase("DTV_SUCCESS")) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean UpdateChannelInfo(ChannelInfo curch, String new_name, String new_lock, String new_hide) {
		boolean bRet = false;

		if ((mChannelList != null) && mDTVFunctionConnected) {
			if (mCurActivity != null && (curch != null) && (new_name != null || new_lock != null || new_hide != null)) {
				bRet = curch.updateInfo(new_name, (new_lock.equals("1") ? true : false), (new_hide.equals("1") ? true : false));	
			}
		}
		return bRet;
	}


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
	

	private boolean isCorrectSatId(int sat_id) {
		boolean result = true;

		if (sat_id != -1) {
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
}
