package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.ect.dtv.DTVMsg;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import net.pelbetro.mhegepg.ExternEpgService;

/**
 * Wraps DTV configuration, channel and EPG provider access, teletext/subtitle state and an
 * optional external EPG service for the current activity. Channel list and lock flags are static,
 * so they are shared by every instance.
 */
public class DTVFunction {

	private static DTVMsgParam mMsgParam = null;
	/**
	 * Shared cache of channels. Bulk edits and deletes set it to null, and the EPG queries return
	 * nothing while it is null.
	 */
	public static ArrayList<ChannelInfo> mChannelList = null;

	private static boolean mMenuLockOn = true;
	private static boolean mChannelLockOn = true;
	private static boolean mEditorLockOn = true;

	private Activity mCurActivity = null;
	private DTVListener mDTVCallback = null;

	private boolean mDTVFunctionConnected = false;

	private boolean mTeletextOn = false;
	private boolean mSubtitleOn = false;

	private Handler mUiHandler = null;

	// offset added to the system time to get the broadcast time, in milliseconds
	private long mTimeInterval = 0;

	private Date CurDateStart;
	private Date CurDateEnd;

	private ExternEpgService mExternEpgService = null;
	/**
	 * Read once when the class is initialised, so it cannot change while the process runs.
	 */
	private static final boolean USE_EXTERN_EPG = getUseExternEpg();

	private boolean hideLockChannel = false;

	ServiceConnection externEpgServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mExternEpgService = ExternEpgService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/*
	 * PVR START
	 */

	private static String PVR_EXTERNAL_STORAGE_DIR = null;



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
	 * configured path, so "/mnt/usb/" with "sda/sda1" gives "/mnt/usb/sda/sda1/". Any exception,
	 * including a null path, leaves the configured value as returned.
	 */
	public String getRecordingUSBPath() {
		String rRs = mMsgParam.getDTVConfig();
		DTVMsg indiMsg = new DTVMsg();
		indiMsg.decode(rRs);
		String mount = indiMsg.dtv_recording_path;

		try {
			File mTmp = new File(mount);
			String[] mDeviceSdFiles = mTmp.list();
			if (mDeviceSdFiles != null) {
				for (int j = 0; j < mDeviceSdFiles.length; j++) {
					String tmp = mDeviceSdFiles[j];
					if (tmp.toLowerCase().startsWith("sd")) {
						mTmp = new File(mount + "/" + tmp);
						String mDevicePartition[] = mTmp.list();
						if (mDevicePartition != null) {
							for (int k = 0; k < mDevicePartition.length; k++) {
								String tmp2 = mDevicePartition[k];
								if (tmp2.equals(tmp + "1")) {
									mount = mount + tmp + "/" + tmp2 + "/";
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
		PVR_EXTERNAL_STORAGE_DIR = mount;
		return mount;
	}

	public boolean getG4TimeshiftON() {

		String rRs = mMsgParam.getDTVConfig();
		DTVMsg indiMsg = new DTVMsg();
		indiMsg.decode(rRs);
		String ON = indiMsg.dtv_timeshift_on_off;

		// Case-insensitive, so "ON", "on" and "On" all count as enabled.
		return ON.toLowerCase().equals("on");
	}

	public boolean setG4TimeshiftON(boolean ON) {
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SET_CONFIG";
		req.mCommandType = "REQ";
		req.dtv_timeshift_on_off = (ON ? "ON" : "OFF");
		mMsgParam.setDTVConfig(req);

		return true;
	}

	public int updateChannelListForLocking(boolean val,
			ArrayList<ChannelInfo> channelinfo) {
		return updateChannelListBoolean(true, val, "locking",
				channelinfo);
	}

	/**
	 * Writes the same 0/1 column value to every channel in the list. Provider observers are
	 * unregistered first so these writes do not notify them. Ids go in full batches of 50 while
	 * more than 50 remain, then one OR-joined statement takes the last 1 to 50. For example, 120
	 * channels make two batches and a final 20, and exactly 50 channels make no batch and a final
	 * 50. Returns the list size.
	 */
	private int updateChannelListBoolean(boolean doNotify, boolean val,
			String whatchange, ArrayList<ChannelInfo> channelinfo) {
		mCurActivity.getContentResolver().unregisterContentObserver(
				serviceChannelObserver);
		mCurActivity.getContentResolver().unregisterContentObserver(
				favoriteObserver);

		ContentValues value = new ContentValues();
		value.put(whatchange, val ? 1 : 0);

		String[] ch_ids = new String[50];
		int i = 0;
		while (channelinfo.size() > i + 50) {
			for (int j = 0; j < 50; j++) {
				ch_ids[j] = Integer.toString(channelinfo.get(i + j)
						.getChannelId());
			}
			updateMultiInfo(ch_ids, value);
			i = i + 50;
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

			mCurActivity.getContentResolver().registerContentObserver(
					DTVCPDef.CONTENT_SERVICE_CHANNEL, true,
					serviceChannelObserver);
			mCurActivity.getContentResolver().registerContentObserver(
					DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);

			mChannelList = null;
			if (doNotify && mUiHandler != null) {
				mUiHandler.obtainMessage(0, 8, 1)
						.sendToTarget();
				mUiHandler.obtainMessage(0, 8, 2)
						.sendToTarget();
			}
		}

		return i;
	}

	String multi_channel_query_select_str;

	/**
	 * The selection string must hold exactly one placeholder per entry of ch_id, which is 50 here.
	 */
	private int updateMultiInfo(String[] ch_id, ContentValues set_val) {
		int results = 0;

		results = mCurActivity.getContentResolver().update(
				DTVCPDef.CONTENT_SERVICE_CHANNEL, set_val,
				multi_channel_query_select_str, ch_id);

		return results;
	}

	/**
	 * Same batching as updateChannelListBoolean. Favorites are deleted before channels, and the
	 * same ids are matched against the favorite pid column. Returns the requested count, not the
	 * number of rows deleted.
	 */
	public int deleteChannelList(ArrayList<ChannelInfo> channelinfo) {
			mCurActivity.getContentResolver().unregisterContentObserver(
					serviceChannelObserver);
			mCurActivity.getContentResolver().unregisterContentObserver(
					favoriteObserver);

			String[] ch_ids = new String[50];
			int i = 0;
			while (channelinfo.size() > i + 50) {
				for (int j = 0; j < 50; j++) {
					ch_ids[j] = Integer.toString(channelinfo.get(i + j)
							.getChannelId());
				}
				deleteMulti(ch_ids);
				i = i + 50;
			}

			if (i != channelinfo.size()) {
				String rest_channel = null;
				String rest_favorite = null;
				ch_ids = new String[channelinfo.size() - i];
				int j = 0;
				// Each pass adds one "?" per id, so the clause and the argument array always have
				// the same length.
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
				mUiHandler.obtainMessage(0, 8, 1)
						.sendToTarget();
				mUiHandler.obtainMessage(0, 8, 2)
						.sendToTarget();
			}

		return channelinfo.size();
	}

	/**
	 * Reports at most 10 upcoming or running events for the channel through the callback. It
	 * passes null when not connected, when the channel is null, on query failure, or when no rows
	 * match.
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

		ArrayList<ProgramInfo> _list = new ArrayList<ProgramInfo>();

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
		// The provider stores broadcast time in seconds. With an interval of 3,600,000 ms, this
		// queries 3600 s ahead of the system clock.
		Date broadtime = new Date(sysnow.getTime() + mTimeInterval);

		long curtime = (broadtime.getTime() / 1000);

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

					// Rows are sorted by start time, so identical events are adjacent. Only a row
					// whose times differ from the previous kept row is added. Because the previous
					// values start at 0, a first row with all times 0 is dropped.
					if (previous_startTime != prgInfo.start_time
							|| previous_endTime != prgInfo.end_time
							|| previous_duration != prgInfo.duration) {
						previous_startTime = prgInfo.start_time;
						previous_endTime = prgInfo.end_time;
						previous_duration = prgInfo.duration;

						// Converts back to system-clock seconds, undoing the offset added to the
						// query time.
						prgInfo.start_time -= mTimeInterval / 1000;
						prgInfo.end_time -= mTimeInterval / 1000;

						_list.add(prgInfo);

						add_count++;
					}

					if (!cur.moveToNext()) {
						break;
					}

					i++;

				}

				cur.close();

				if (mDTVCallback != null) {
					mDTVCallback.onCurProgramInfoUpdate(_list);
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
	 * Returns events that overlap [startDate, endDate): they end at or after the start and begin
	 * before the end. Both dates must be non-null. Returns null when nothing matches. If reading
	 * the cursor throws, it returns whatever was collected so far, possibly empty.
	 */
	public ArrayList<ProgramInfo> GetFullProgramInfo(ChannelInfo _new_info,
			Date startDate, Date endDate) {
		if (mChannelList == null || !mDTVFunctionConnected
				|| mCurActivity == null) {
			return null;
		}

		if (_new_info == null) {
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

		// Stores the window in broadcast time, offset by mTimeInterval.
		CurDateStart = new Date(startDate.getTime() + mTimeInterval);
		CurDateEnd = new Date(endDate.getTime() + mTimeInterval);

		long CurTime = (CurDateStart.getTime() / 1000);
		long CurP2Time = (CurDateEnd.getTime() / 1000);

		String selection = " WHERE service_id="
				+ _new_info.getServiceId() + " AND "

				+ "transport_id=" + _new_info.getTransportId()
				+ " AND "

				+ "frequency=" + _new_info.getFrequency()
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

	public void createPSDKObserver() {
		Log.d("DTVFunction", "mDTVFunctionConnected : " + mDTVFunctionConnected);
		if (mDTVFunctionConnected) {
			mMsgParam.createPSDKObserver();
		}
	}

	/**
	 * Quality and strength arrive as decimal strings and are truncated, so "72.9" becomes 72. The
	 * monitor timer is stopped before it is started again.
	 */
	public void CheckSignalStrength() {
		if (mChannelList == null || !mDTVFunctionConnected) {
			Log.w("DTVFunction", "fail"
					+ new Throwable().getStackTrace()[0].getLineNumber());
			return;
		}
		ArrayList<String> signal = mMsgParam.getTunerSignalQuality("", "", "");
		if (mDTVCallback != null) {
			int quality = Float.valueOf(signal.get(0)).intValue();
			int strength = Float.valueOf(signal.get(1)).intValue();
			mDTVCallback.onChannelSignalStrength(quality, strength);
		}

		checkMonitorStopTimer();
		checkMonitorStartTimer();
	}

	/**
	 * On a remote failure the service is unbound and bound again. The new binder arrives later
	 * through onServiceConnected, so this call still returns false.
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
	 * Launches the external EPG screen only when the service reports content. Any failure returns
	 * false.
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
	 * Any decrypted value that is not exactly 4 characters, or a failed decryption, yields "0000".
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
	 * Teletext and subtitles are never both flagged on. Enabling teletext clears mSubtitleOn, and
	 * SubtitleOnOff will not enable subtitles while teletext is on.
	 */
	public void TeletextOnOff(boolean onoff) {
		if (mTeletextOn != onoff) {
			mTeletextOn = onoff;
			if (mTeletextOn && mSubtitleOn) {
				mMsgParam.SubtitleOnOff(onoff);
				mSubtitleOn = false;
			}
			mMsgParam.TeletextOnOff(onoff);

		}
	}

	/**
	 * The key-code and scan-code switches are independent, so one event can send two key requests.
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
			mMsgParam.KeyEventReq("EV_KEY_PRESS", 23);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			mMsgParam.KeyEventReq("EV_KEY_PRESS", 22);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			mMsgParam.KeyEventReq("EV_KEY_PRESS", 20);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mMsgParam.KeyEventReq("EV_KEY_PRESS", 21);
			break;
		}
		switch (scanCode) {
		case 114:// volume down
		case 193:
			mMsgParam.KeyEventReq("EV_KEY_PRESS", 13);
			break;
		case 115:// volume up
		case 191:
			mMsgParam.KeyEventReq("EV_KEY_PRESS", 11);
			break;
		case 185:
		case 192:
			mMsgParam.KeyEventReq("EV_KEY_PRESS", 12);
			break;
		case 186:
		case 190:
			mMsgParam.KeyEventReq("EV_KEY_PRESS", 10);
			break;
		}
	}

	/**
	 * Expects entries separated by ":" and fields by ",". Only entries with exactly three fields
	 * are returned, and a null info string gives an empty list.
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
	 * Applies only when the current package matches the name below. The reply must echo the
	 * requested key name, and any other value or key means false.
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

}
