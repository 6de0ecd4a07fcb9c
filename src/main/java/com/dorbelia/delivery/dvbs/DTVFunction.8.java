package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.ect.dtv.DTVMsg;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;
import java.util.ArrayList;

public class DTVFunction {

	private static DTVMsgParam mMsgParam = null;
	private boolean mMonitorTuneDecoder;
	private boolean mEnableRecorder;
	public static ArrayList<ChannelInfo> mChannelList = null;

	private boolean mAfterNormalRecording; 	
	private long mSwitchToLiveInMs = 0;

	private static boolean mDeleteTimeshiftFilesCauseCloseChannel = false;
	private static boolean mNormalRecordStarting = false;
	private static boolean mPropertyAndDBEnableTimeshift = false;
	private static boolean mStartTimeShiftRecordingAfterChannelOpenDone = false;
	protected static final int boardPlatform = getBoardPlatform();
	private int     mLastChannelId = -1;
	private boolean isEnabledTimeShift;
	private boolean isTimeShift;
	private boolean isLivePlay;
	private boolean isTimeShiftPause;
	private boolean isTimeShiftTrickPlay;
	private int timeshfitTrickMode;
	private boolean isTimeshfitRecordStartFail2GB;

	private Activity mCurActivity = null;
	private DTVListener mDTVCallback = null;

	private boolean mHDMIOff = false;

	private boolean mIsG4NormalRecording = false;
	private boolean mIsG4AllTSRecording  = false;

	private boolean getSupportFirstAudioLangByMenuLang() {
		String mStr = android.os.SystemProperties.get("audiolang.by.menulang");
		if(null != mStr && !"".equals(mStr)) {
			return Integer.parseInt(mStr) == 1;
		}
		return false;
	}

	public void PVR_fileplay_start(String file_path, String file_name, long seek_pos) {
		mMsgParam.PVR_fileplay_start(file_path, file_name, seek_pos);
	}

 	public void PVR_fileplay_stop() {
 		mMsgParam.PVR_fileplay_stop();
 		timeshfitTrickMode = 0;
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
 	 * Every time-shift control is a no-op until isEnabledTimeShift is set by recorder event 300 or
 	 * by handler message 1.
 	 */
 	public void PVR_timeshift_start() {
 		if(!isEnabledTimeShift) {
 			return;
 		}
		// The monitor timer is stopped before playback starts; playback events 203 and 204 start
		// it again.
		checkMonitorStopTimer();
		
		// Time-shift start reuses the file-play call, with an empty path and name and position 0.
		mMsgParam.PVR_fileplay_start("", "", 0L);
	}

 	public void PVR_timeshift_stop() {
 		if(!isEnabledTimeShift) {
 			return;
 		}
 		mMsgParam.PVR_fileplay_stop();
 		timeshfitTrickMode = 0;
 	}
 	
 	public void PVR_timeshift_pause() {
 		if(!isEnabledTimeShift) {
 			return;
 		}
 		mMsgParam.PVR_fileplay_pause();
 		timeshfitTrickMode = 0;
 	}
 	
 	public void PVR_timeshift_resume() {
 		if(!isEnabledTimeShift) {
 			return;
 		}
 		mMsgParam.PVR_fileplay_resume();
 		timeshfitTrickMode = 0;
 	}

 	public void PVR_timeshift_trickplay(int mode) {
 		if(!isEnabledTimeShift) {
 			return;
 		}
 		// Mode is limited to -4..4, so the shift below is at most 1 << 4. For example, mode -3
 		// sends -(8) * 1024 = -8192 and mode 2 sends 4096.
 		if (Math.abs(mode) > 4) {
 			Log.d("DTVFunction", "PVR_timeshift_trickplay -- Invalid mode : " + mode);
 			return;
 		}
 		timeshfitTrickMode = mode;
 		if( mode == 0 ) {
 			// Mode 0 sends 1024, the normal rate; every other rate is a power-of-two multiple of
 			// it.
 			mMsgParam.PVR_fileplay_trickplay(1024);
 		}
 		else if (mode < 0) {
 			// Rewind at 2^|mode| times normal speed
 			mMsgParam.PVR_fileplay_trickplay(-(1 << Math.abs(mode)) * 1024);
 		}
 		else {
 			// don't support fast forward when now live play.
 			if(false == isLivePlay()) {
 				// timeshfitTrickMode was already set to mode above, so it holds the requested
 				// forward mode even when this call is not made.
 				mMsgParam.PVR_fileplay_trickplay((1 << mode) * 1024);
 			}
 			else {
 				Log.d("DTVFunction", "----------------------------- now live play, not support fast forward.");
 			}
 		}
 	}
 	
	private Handler mTimeShiftHandler = null;
	
 	private void notiTimeshiftRecordStartFail2GB() {
 		// Event 310 is sent only while the 2GB start-failure flag is set, no normal recording is
 		// running and the recorder is enabled; event 300 clears the flag.
 		if( isTimeshfitRecordStartFail2GB && !mIsG4NormalRecording && mDTVCallback != null && mEnableRecorder) {
 			mDTVCallback.onTimeShiftEvent(310);
 		}
 	}
 	
	/**
	 * This is not a plain getter, because each call may send event 310 to the listener again.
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
		return timeshfitTrickMode;
	}
	
	private void stopTimeShiftRecording() {
		mMsgParam.stopRecording("2");
	}
	
	/**
	 * Normal recording is stopped with "1" and time-shift recording with "2". Passing false
	 * restarts time-shift recording when the property and DB flag is set and the package matches;
	 * passing true leaves it stopped.
	 */
	public void stopRecording(boolean mode) {		
		Log.d("DTVFunction", "Stop recording. mode : " + mode);
		mMsgParam.stopRecording("1");
		if(!mode && mPropertyAndDBEnableTimeshift && mCurActivity != null && mCurActivity.getPackageName().compareTo("net.pelbetro.innosat") == 0) {
			startTimeShiftRecording(true);
		} 
	}

	class DTVMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().compareTo("android.dtv.action.DTVMSG") != 0) {
				return;
			}

			// Two message forms arrive: custom ones carry plain extras, and the rest carry an
			// encoded DTVMsg in "msg".
			boolean b = intent.getBooleanExtra("custome", false);
			if(b) {
				String sString = intent.getStringExtra("msg");
				if(sString.compareTo("DTV_PLAY_CHANNEL_UPDATE_NOTI_EVENT") == 0) {
					int ch = intent.getIntExtra("channel", 0);
					// Channel 0, which is also the default when the extra is absent, leaves
					// mLastChannelId unchanged.
					if(ch != 0 ) {
						int reorder = intent.getIntExtra("reorder", 0);
						
						if(reorder != 0) {
							// A non-zero reorder reloads the list before mLastChannelId changes,
							// so later index lookups use the new order.
							mChannelList = getChannelInfoList(-1, 0, "", 2, true);
						}
						
						mLastChannelId = ch;
					}
				}
				return;
			}
			
			String sString = intent.getStringExtra("msg");

			// A broadcast without "msg" is ignored.
			if(sString == null)
				return;
			DTVMsg indiMsg = new DTVMsg();
			indiMsg.decode(sString);	

			if(indiMsg.mCommandString.compareTo("DTV_CHANNEL_LEGACY_OPEN_DONE") == 0) {
				setVolumeControl();
				
				// Board platform 2 is G4
				if(boardPlatform == 2) {
					// Both flags are reset on every channel open, so a delete or restart requested
					// for the previous channel does not carry over.
					mDeleteTimeshiftFilesCauseCloseChannel = false;
					mStartTimeShiftRecordingAfterChannelOpenDone = false;
					getRecordingUSBPath();
					setG4TimeshiftEnable();
					
					// Message 2 starts time-shift recording
					mTimeShiftHandler.removeMessages(2);
					mTimeShiftHandler.sendEmptyMessage(2);
				}
				
				if(mDTVCallback != null) {				
					mDTVCallback.onChannelChangeResult("SUCCESS");
				}
				
				if(mMonitorTuneDecoder == true){
					// Stopping before starting restarts the monitor timer from zero on each
					// channel open.
					checkMonitorStopTimer();
					checkMonitorStartTimer();
				}

			} else if ( indiMsg.mCommandString.compareTo("DTV_SCAN_TIME_DONE") == 0) {
				// Nothing to do.
			} else if ( indiMsg.mCommandString.compareTo("DTV_NOTI_DYNAMIC_UPDATE_CHLIST") == 0) {
				Toast.makeText(mCurActivity, "Updated Channel List...", Toast.LENGTH_LONG).show();
				Intent intent1 = new Intent("net.pelbetro.innosat.broadcast");
				intent1.putExtra("type", "lcn_dynamic_update_chlist");
				mCurActivity.sendBroadcast(intent1);
			} else if ( indiMsg.mCommandString.compareTo("DTV_NOTI_DYNAMIC_UPDATE") == 0) {
				setVolumeControl();
				
				int ch_idx = getIndexOfChannelList(mChannelList, mLastChannelId);
				if(ch_idx >= 0) {
					ChannelInfo ch_info = mChannelList.get(ch_idx);
					ch_info.complete_level = 0;
					
					if(ch_info != null) {
						if(mDTVCallback != null) {
							mDTVCallback.onChannelInfoUpdate(ch_info);
						}
					}
				}
				
			} else if ( indiMsg.mCommandString.compareTo("DTV_ERASE_ALL_EPG_DONE") == 0) {
				// Nothing to do.
			} else if ( indiMsg.mCommandString.compareTo("DTV_NOTI_TUNE_LOCK") == 0) {

				// Loss of lock is reported as status 2 only outside time-shift; a regained lock is
				// always reported as 0.
				if(indiMsg.dtv_tuner_locked.equalsIgnoreCase("0")){
					if(mDTVCallback != null && !isTimeShift) {
						mDTVCallback.onChannelReceiveStatus(2, false, false);
					}
				} else {
					if(mDTVCallback != null) {
						mDTVCallback.onChannelReceiveStatus(0, false, false);
					}
				}
			
			} else if ( indiMsg.mCommandString.compareTo("DTV_NOTI_TIME_INFO") == 0) {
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
						case 400:
							mIsG4AllTSRecording = true;
							break;
							
						case 401:
						case 402:
						case 403:
						case 404:
						case 405:
							mIsG4AllTSRecording = false;
							break;
						default:
							break;
						}
						
						mDTVCallback.onAllTSRecorderEvent(indiMsg.dtv_record_event_id);
					// 300 and above: time-shift recorder events
					} else if(indiMsg.dtv_record_event_id >= 300){
						
						switch(indiMsg.dtv_record_event_id) {
						case 300:
							// After a normal recording, enabling is deferred 2500 ms through
							// message 1; otherwise it is enabled at once. Events 302 and 308
							// remove message 1, so a pending enable cannot fire after recording
							// stops.
							if(mAfterNormalRecording) {
								Log.d("DTVFunction", "=============================================== [EVENT_TIMESHIFT_RECORD_START_SUCCESS()] ENABLE TIMESHIFT AFTER 2500ms." );
								
								mAfterNormalRecording = false;
								// Message 1 enables time-shift
								mTimeShiftHandler.sendEmptyMessageDelayed(1, 2500L);
							} else {
								isEnabledTimeShift = true;
							}
							
							isTimeshfitRecordStartFail2GB = false;
							
							break;
							
						case 302:
							mTimeShiftHandler.removeMessages(1);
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
							
							// isEnabledTimeShift was cleared just above, so only the restart flag
							// decides this.
							if(mStartTimeShiftRecordingAfterChannelOpenDone && !isEnabledTimeShift) {
								mTimeShiftHandler.removeMessages(2);
								mTimeShiftHandler.sendEmptyMessage(2);
							}
							break;
							
						case 307:
							if(mDTVCallback != null) {
								mDTVCallback.onRecorderEvent(indiMsg.dtv_record_event_id);
							}
							
							break;
							
						case 308:
							mTimeShiftHandler.removeMessages(1);
							isEnabledTimeShift = false;
							
							break;
							
						default:
							break;
						}				
								
					} else {	
						
						// Event -31 ends normal recording. On platform 2, with time-shift enabled
						// by property and DB and the matching package, time-shift recording is
						// restarted with false.
						if(-31 == indiMsg.dtv_record_event_id) {
							mIsG4NormalRecording = false;
							if(mCurActivity != null) {
								mCurActivity.sendBroadcast(new Intent("net.pelbetro.REC_STOP"));
							}
							
							if(mPropertyAndDBEnableTimeshift && boardPlatform == 2 && !isEnabledTimeShift && mCurActivity != null && mCurActivity.getPackageName().compareTo("net.pelbetro.innosat") == 0) {
								startTimeShiftRecording(false);
							}
						} else if((1 == indiMsg.dtv_record_event_id || -8 == indiMsg.dtv_record_event_id) && boardPlatform == 2) {
							mIsG4NormalRecording = false;
							if(mCurActivity != null) {
								mCurActivity.sendBroadcast(new Intent("net.pelbetro.REC_STOP"));
							}
							
							if(mHDMIOff) {
								mHDMIOff = false;
								
								// With HDMI off, event -8 returns here, so onRecorderEvent below
								// is not called for it.
								if(-8 == indiMsg.dtv_record_event_id) {
									return;
								}
								
							}
						} else if(0 == indiMsg.dtv_record_event_id && boardPlatform == 2) {
							mIsG4NormalRecording = true;
							if(mCurActivity != null) {
								mCurActivity.sendBroadcast(new Intent("net.pelbetro.REC_START"));
							}
						} else if((-7 == indiMsg.dtv_record_event_id) && boardPlatform == 2) {
							mIsG4NormalRecording = false;
						}
						
						// mDTVCallback is non-null here because of the enclosing check.
						mDTVCallback.onRecorderEvent(indiMsg.dtv_record_event_id);
					}
				
				}
				
			} else if ( indiMsg.mCommandString.compareTo("DTV_PVR_FILEPLAY_NOTI_TIME") == 0) {
				if(mDTVCallback != null){
					if(isTimeShift) {
						// Integer division drops the remainder; for example, 65432 gives 65.
						mDTVCallback.onTimeShiftTime(timeshfitTrickMode, (int)indiMsg.dtv_pvr_fileplay_noti_current / 1000);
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
						case 200:
							timeshfitTrickMode = 0;
							if(mDTVCallback != null ) {
								mDTVCallback.onTimeShiftEvent(indiMsg.dtv_pvr_fileplay_noti_event);
							}							
							break;
						
						case 201:
							// Switching to live turns time-shift off and re-enables it 800 ms
							// later through message 1. This is skipped while HDMI is off, and the
							// state flags below are reset either way.
							if(isEnabledTimeShift && !mHDMIOff) {
								Log.d("DTVFunction", "=============================================== [EVENT_TIMESHIFT_SWITCH_TO_LIVE_SUCCESSFUL] ENABLE TIMESHIFT AFTER 800ms." );
								isEnabledTimeShift = false;
								mTimeShiftHandler.sendEmptyMessageDelayed(1, 800L);
							}
							
							mSwitchToLiveInMs = System.currentTimeMillis();
							isLivePlay = true;
							isTimeShift = false;
							isTimeShiftPause = false;
							isTimeShiftTrickPlay = false;
							timeshfitTrickMode = 0;
							
							if(mDTVCallback != null ) {
								mDTVCallback.onTimeShiftEvent(indiMsg.dtv_pvr_fileplay_noti_event);
							}
							break;
						
						case 202:			
							isLivePlay = false;
							isTimeShift = true;
							
							if(mDTVCallback != null ) {
								mDTVCallback.onTimeShiftEvent(indiMsg.dtv_pvr_fileplay_noti_event);	
							}
							
							break;
							
						case 203:
							isLivePlay = false;
							isTimeShift = true;
							isTimeShiftPause = false;
							isTimeShiftTrickPlay = false;
							
							if(mDTVCallback != null ) {
								mDTVCallback.onTimeShiftEvent(indiMsg.dtv_pvr_fileplay_noti_event);
							}
							
							checkMonitorStartTimer();
							break;
							
						case 204:
							isLivePlay = true;
							isTimeShift = false;
							
							if(mDTVCallback != null ) {
								mDTVCallback.onTimeShiftEvent(indiMsg.dtv_pvr_fileplay_noti_event);
							}
							
							checkMonitorStartTimer();
							break;
							
						case 205:
							isLivePlay = false;
							isTimeShiftPause = true;
							isTimeShiftTrickPlay = false;
							isTimeShift = true;
							timeshfitTrickMode = 0;
							
							if(mDTVCallback != null ) {
								mDTVCallback.onTimeShiftEvent(indiMsg.dtv_pvr_fileplay_noti_event);	
							}
							
							break;
							
						case 206:
							// Trick-play start and end (206, 207) update state only and are not
							// forwarded to the listener.
							isTimeShiftTrickPlay = true;
							isTimeShiftPause = false;
							isTimeShift = true;
							isLivePlay = false;
							break;
							
						case 207:
							timeshfitTrickMode = 0;
							isTimeShiftTrickPlay = false;
							isTimeShift = true;
							isLivePlay = false;
							break;
							
						case 209:
							isTimeShiftPause = false;
							isTimeShiftTrickPlay = false;
							isTimeShift = true;
							isLivePlay = false;
							
							if(mDTVCallback != null ) {
								mDTVCallback.onTimeShiftEvent(indiMsg.dtv_pvr_fileplay_noti_event);
							}
							
							break;
							
						case 208:	
							timeshfitTrickMode = 0;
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
}
