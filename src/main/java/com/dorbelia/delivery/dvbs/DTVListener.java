/*
 * Callback interface for DTV service events: connection state, clock and programme guide updates,
 * channel info and reception status, recording, timeshift and PVR playback, and channel search and
 * motor progress. DTVFunctionSetting calls only onConnectedSetting, after its service connection
 * has loaded the stored freeze mode, the menu, channel and editor locks, and the
 * hide-locked-channel flag.
 */
package com.dorbelia.delivery.dvbs;

import android.os.IBinder;

import java.util.ArrayList;

public interface DTVListener {
	public void onConnected(boolean connected, IBinder callback);
	public void onDisconnected();
	/**
	 * The last argument is true only when the service reports dtv_hide_lock_channel as ON,
	 * compared ignoring case.
	 */
	public void onConnectedSetting(boolean freezeMode,boolean menuLockMode, boolean channelLockMode, boolean editLockMode, boolean hideLockChannel);
	public void onTimeUpdate();
	public void onCurProgramInfoUpdate(ArrayList<ProgramInfo> proglist);
	public void onChannelInfoListUpdate(int channelcount);
	public void onChannelInfoUpdate(ChannelInfo chinfo);
	public void onChannelReceiveStatus(int status, boolean videoScrambled, boolean audioScrambled);
	public void onAllTSRecorderEvent(int state);
	public void onRecorderEvent(int state);
	public void onTimeShiftEvent(int state);
	public void onTimeShiftTime(int starttime, int endtime);
	public void onChannelReceiveStatusAV(String videopid, String audiopid);
	public void onChannelChangeResult(String resultmessage);
	public void onPVRFilePlayEvent(int state);
	public void onPVRFilePlayTime(long curtime, long duration);
	public void onChannelSearchResult(String serviceType, String major, String minor, String serviceName, boolean isNewChannel);
	public void onChannelSignalStrength(int strength, int quality);
	public void onMotorMoveStart();
	public void onChannelSearchStatus(int satid, int tpid, int tpIndex, int tpTotal);
	public void onChannelNitSearchCompleted(ArrayList<STP_INFO> tpinfo);
	public void onChannelSearchCompleted();
	public void onChannelSaveCompleted();
	/**
	 * Distinct int codes 0 to 8, named after the connection, channel and time callbacks above.
	 */
	public static final int ON_CONNECTED = 0;
	public static final int ON_DISCONNECTED = 1;
	public static final int ON_CHANNEL_CHANGE_RESULT = 2;
	public static final int ON_CHANNEL_RECEIVE_STATUS = 3;
	public static final int ON_CHANNEL_RECEIVE_STATUS_AV = 4;
	public static final int ON_TIMEUPDATE = 5;
	public static final int ON_CHANNEL_INFOUPDATE = 6;
	public static final int ON_CUR_PROGRAM_INFOUPDATE = 7;
	public static final int ON_CHANNEL_INFO_LISTUPDATE = 8;
}
