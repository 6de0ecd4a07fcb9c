/*
 * Reads and writes the set-top box's DTV settings by sending encoded DTVMsg requests to a bound
 * IDTVService: PIN code, recording path, timeshift, freeze mode, menu, editor and channel locks,
 * the hide-locked-channel flag and the NZ region. The constructor gates use and starts the
 * service, and OpenDTVService binds to it. Once onServiceConnected runs, it loads the stored
 * config into the static lock flags and reports them through the listener's onConnectedSetting.
 * Until then the config getters return defaults and the setters return false. Config values travel
 * as DTV_GET_CONFIG and DTV_SET_CONFIG messages, while the hide flag and region use
 * DTV_STACK_VARIABLE key/value exchanges.
 */
package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.ect.dtv.DTVMsg;
import android.ect.dtv.IDTVService;
import android.innoapi.InnoControlApi;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Config;
import android.util.Log;

public class DTVFunctionSetting {
/////////////////////////////////////////////////////////////////////////////////////
//   
//  Public API 
//
/////////////////////////////////////////////////////////////////////////////////////
	

	public DTVFunctionSetting(Activity _this, DTVListener listener) {
		// If the tuner check fails or throws, the activity is finished and mCurActivity stays
		// null, so the methods guarded by mCurActivity != null do nothing afterwards.
		mInnoCtrlApi = new InnoControlApi(_this);
		try
		{
			// only a verified satellite hybrid box may use this class
			if( Config.HYBRIDSTB_TUNER_TYPE == 3 && mInnoCtrlApi.isVerifyHybrid(3) == true )
			{
				
			}
			else
			{
				_this.finish();
				return;
			}
		}
		catch(Exception e)
		{
			_this.finish();
			return;
		}
		mCurActivity = _this;
		mDTVCallback = listener;
		// The service is started here and only bound later; new Intent(String) uses the interface
		// name as the intent action.
		Intent serviceIntent = new Intent(IDTVService.class.getName());
		_this.startService(serviceIntent);
	}

	public void OpenDTVService() {
		// funbind prevents a second bindService call. It is set only after bindService returns
		// without throwing, and it stays true after onServiceDisconnected until CloseDTVService
		// clears it.
		if (funbind == false && mCurActivity != null) {

			try {
				mCurActivity.bindService(
						new Intent(IDTVService.class.getName()), mTVDTVCon, Activity.BIND_AUTO_CREATE);
				funbind = true;
			} catch (Exception e) {
				return;
			}
		}
	}

	public void CloseDTVService() {
		if (funbind == true && mCurActivity != null) {
			try {
				// An unbind exception is ignored and funbind is still cleared, so the next
				// OpenDTVService binds again.
				mCurActivity.unbindService(mTVDTVCon);
			} catch (Exception e) {
			}
			funbind = false;
		}
	}

	public String getChannelLockPinCode() {
		// Returns "fail" when not connected. Once connected, any decrypt error, or a decrypted
		// result whose length is not 4, gives "0000"; for example, a decrypted "12345" becomes
		// "0000".
		String deccode = "fail";
		if (mDTVFunctionConnected == true && mCurActivity != null) {
			String rRs = getDTVConfig();
			DTVMsg indiMsg = new DTVMsg();
			indiMsg.decode(rRs);
			String pincode = indiMsg.dtv_pin_code;

			try {
				deccode = SimpleCrypto.decrypt("InnoHybridiss10br", pincode);
				if (deccode.length() != 4) {
					deccode = "0000";
				}
			} catch (Exception e) {
				deccode = "0000";
				e.printStackTrace();
			}
		}
		return deccode;
	}

	public boolean setChannelLockPinCode(String pincode) {
		boolean result = false;
		if (mDTVFunctionConnected == true && mCurActivity != null) {
			DTVMsg req = new DTVMsg();
			req.mCommandString = "DTV_SET_CONFIG";
			req.mCommandType = "REQ";
			String enccode = "0000";
			try {
				// If encryption throws, the plain placeholder "0000" is what gets stored in the
				// PIN field.
				enccode = SimpleCrypto.encrypt("InnoHybridiss10br", pincode);
			} catch (Exception e) {
				enccode = "0000";
				e.printStackTrace();
			}
			req.dtv_pin_code = enccode;
			setDTVConfig(req);
			// true only means the connection checks passed; setDTVConfig discards the service's
			// reply, so the result does not reflect what the service did.
			result = true;
		}
		return result;
	}

	public boolean setRecordingUSBPath(String path) {
		boolean result = false;
		if (mDTVFunctionConnected == true && mCurActivity != null) {
			DTVMsg req = new DTVMsg();
			req.mCommandString = "DTV_SET_CONFIG";
			req.mCommandType = "REQ";
			req.dtv_recording_path = path;
			setDTVConfig(req);
			// Besides storing the path in the service config, the path is also handed to
			// DTVFunction.setRecordingStorage.
			DTVFunction.setRecordingStorage(path);
			result = true;
		}
		return result;
	}
	
	public boolean setG4TimeshiftON(boolean ON) {
		boolean result = false;
		if (mDTVFunctionConnected == true && mCurActivity != null) {
			DTVMsg req = new DTVMsg();
			req.mCommandString = "DTV_SET_CONFIG";
			req.mCommandType = "REQ";
			req.dtv_timeshift_on_off = ON ? "ON" : "OFF";
			setDTVConfig(req);
			result = true;
		}
		return result;
	}

	public String getRecordingUSBPath() {
		String dtv_recording_path = "fail";
		if (mDTVFunctionConnected == true && mCurActivity != null) {
			String rRs = getDTVConfig();
			DTVMsg indiMsg = new DTVMsg();
			indiMsg.decode(rRs);
			dtv_recording_path = indiMsg.dtv_recording_path;
		}
		return dtv_recording_path;
	}

	public boolean getG4TimeshiftON() {
		boolean isOn = false;
		if (mDTVFunctionConnected == true && mCurActivity != null) {
			String rRs = getDTVConfig();
			DTVMsg indiMsg = new DTVMsg();
			indiMsg.decode(rRs);
			// Compared ignoring case, unlike freeze mode, which needs an exact "ON".
			isOn = (indiMsg.dtv_timeshift_on_off.toLowerCase().equals("on"));
		}
		return isOn;
	}
	
	
	public boolean getChannelStopFreezeMode() {
		// Defaults to true when not connected, whereas getG4TimeshiftON defaults to false.
		boolean result = true;
		if (mDTVFunctionConnected == true && mCurActivity != null) {
			String rRs = getDTVConfig();
			DTVMsg indiMsg = new DTVMsg();
			indiMsg.decode(rRs);
			Log.i(TAG,"getChannelStopFreezeMode() : "+indiMsg.dtv_stop_freeze);
			result = (indiMsg.dtv_stop_freeze.equals("ON"));
		}
		return result;
	}

	public boolean setChannelStopFreezeMode(boolean onoff) {
		boolean result = false;
		if (mDTVFunctionConnected == true && mCurActivity != null) {
			DTVMsg req = new DTVMsg();
			req.mCommandString = "DTV_SET_CONFIG";
			req.mCommandType = "REQ";
			req.dtv_stop_freeze = onoff ? "ON" : "OFF";
			Log.i(TAG,"setChannelStopFreezeMode() : "+req.dtv_stop_freeze);
			
			setDTVConfig(req);
			result = true;
		}
		return result;
	}

	public boolean getMenuLock() {
		// Returns the cached static flag without querying the service, so it reflects the last
		// onServiceConnected load or setter call.
		return mMenuLockOn;
	}

	public boolean setMenuLock(boolean onoff) {
		boolean result = false;
		if (mDTVFunctionConnected == true && mCurActivity != null) {
			DTVMsg req = new DTVMsg();
			req.mCommandString = "DTV_SET_CONFIG";
			req.mCommandType = "REQ";
			// Menu and editor locks share one dtv_menu_lock string, so the cached editor flag is
			// sent alongside the new menu value; for example, onoff true with the editor lock off
			// sends "ON:OFF".
			req.dtv_menu_lock = (onoff ? "ON":"OFF") + ":" + (mEditorLockOn ? "ON":"OFF");
			setDTVConfig(req);
			// The cache changes only after the request is sent, and only when connected.
			mMenuLockOn = onoff;
			result = true;
		}
		return result;
	}

	public boolean getChannelLock() {
		return mChannelLockOn;
	}

	public boolean setChannelLock(boolean onoff) {
		boolean result = false;
		if (mDTVFunctionConnected == true && mCurActivity != null) {
			DTVMsg req = new DTVMsg();
			req.mCommandString = "DTV_SET_CONFIG";
			req.mCommandType = "REQ";
			req.dtv_channel_lock = onoff ? "ON" : "OFF";
			Log.i(TAG,"setChannelLock() : "+req.dtv_channel_lock);
			setDTVConfig(req);
			mChannelLockOn = onoff;
			result = true;
		}
		return result;
	}

	public boolean getEditorLock() {
		return mEditorLockOn;
	}

	public boolean setEditorLock(boolean onoff) {
		boolean result = false;
		if (mDTVFunctionConnected == true && mCurActivity != null) {
			DTVMsg req = new DTVMsg();
			req.mCommandString = "DTV_SET_CONFIG";
			req.mCommandType = "REQ";
			// Mirrors setMenuLock, keeping the cached menu flag in the first half of the shared
			// string.
			req.dtv_menu_lock = (mMenuLockOn?"ON":"OFF") + ":" + (onoff ? "ON":"OFF");
			setDTVConfig(req);
			mEditorLockOn = onoff;
			result = true;
		}
		return result;
	}
	public boolean setChannelLockHide( boolean hideLockChannel) {

		// Not guarded by the connection checks. The result is true only when the reply echoes this
		// key with a value of ON in any case, so requesting OFF gives false unless the reply still
		// says ON.
		DTVMsg indiMsg = stackVariable("dtv_hide_lock_channel", hideLockChannel ? "ON":"OFF");
		boolean retval = false;
		if("dtv_hide_lock_channel".compareTo(indiMsg.dtv_key_name) == 0 &&  "ON".equalsIgnoreCase(indiMsg.dtv_key_value) == true)
		{
			retval = true;
		}
		return retval;
	}

	/**
	 * getNZLocation returns indexes into this array.
	 */
	public static String[] getNZLocationList() {
		return NZLocation;
	}

	public int getNZLocation() {
		// Reads the region by sending the key with an empty value and parsing the reply's value.
		// For example, "3" gives 3, while null or non-numeric text gives NZLocation.length - 1 =
		// 19, the "All Free Channels" entry.
		DTVMsg indiMsg = stackVariable("dtv_nz_location", "");
		String loc = indiMsg.dtv_key_value;
		int pos = 0;
		try {
			pos = Integer.parseInt(loc);
		} catch (Exception e) {
			e.printStackTrace();
			pos = NZLocation.length - 1;
		}
		return pos;
	}

	public int setNZLocation(int pos) {
		// The reply is ignored and 0 is returned regardless.
		stackVariable("dtv_nz_location", Integer.toString(pos));
		return 0;
	}

	/**
	 * Sends one key/value pair as a DTV_STACK_VARIABLE request and returns the decoded reply;
	 * callers read dtv_key_name and dtv_key_value from it.
	 */
	private DTVMsg stackVariable(String key, String val) {
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_STACK_VARIABLE";
		req.mCommandType = "REQ";
		req.dtv_key_name = key;
		req.dtv_key_value = val;
		String rRs = sendDTVMessage(req);
		DTVMsg indiMsg = new DTVMsg();
		indiMsg.decode(rRs);
		return indiMsg;
	}
	
	/**
	 * Returns the raw encoded config reply, or null when the service is unbound or the remote call
	 * fails; callers decode it into a DTVMsg.
	 */
	private String getDTVConfig()
	{
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_GET_CONFIG";
		req.mCommandType = "REQ";
		return sendDTVMessage(req);
	}

	private void setDTVConfig(DTVMsg req)
	{
		sendDTVMessage(req);	
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	//   
	//  Private
	//
	/////////////////////////////////////////////////////////////////////////////////////
	private static final boolean DEBUG = false;
	private static final String TAG = "DTVFunctionSetting";
	
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; sendDTVMessage sends nothing
	 * while it is null.
	 */
	private IDTVService mTVDTVService = null;
	private InnoControlApi mInnoCtrlApi;
	private Activity mCurActivity = null;
	/**
	 * Gate for the DTV_GET_CONFIG and DTV_SET_CONFIG methods; true only between onServiceConnected
	 * and onServiceDisconnected.
	 */
	private boolean mDTVFunctionConnected = false;
	
	private DTVListener mDTVCallback = null;
	/**
	 * True from a successful bindService until CloseDTVService.
	 */
	private boolean funbind = false;

	/**
	 * These start as true. onServiceConnected sets them from the stored config, and the setters
	 * either way.
	 */
	private static boolean mMenuLockOn = true;
	private static boolean mChannelLockOn = true;
	private static boolean mEditorLockOn = true;

	/**
	 * Twenty region names; the last entry is the fallback getNZLocation returns when the stored
	 * value does not parse.
	 */
	private static final String[] NZLocation = { "Northland", "Auckland",
			"Waikato", "Rotorua", "Bay Of Plenty", "Taupo", "Gisborne",
			"Napier", "Hastings", "Taranaki", "Wanganui", "Manawatu",
			"Wairarapa", "Wellington", "West Coast", "Canterbury",
			"Southern Lakes", "Otago", "Southland", "All Free Channels" };

	
	private ServiceConnection mTVDTVCon = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			boolean freezemode =false;

			// The service reference must be set before getDTVConfig is called, because
			// sendDTVMessage returns null without it.
			mTVDTVService = IDTVService.Stub.asInterface(binder);
			mDTVFunctionConnected = true;
			
			String rRs = getDTVConfig();
			DTVMsg indiMsg = new DTVMsg();
			indiMsg.decode(rRs);


			// Freeze mode is reported true only for an exact "ON"; a missing field leaves it
			// false.
			if(indiMsg.dtv_stop_freeze != null)
				if(indiMsg.dtv_stop_freeze.equals("ON"))
					freezemode = true;			
			
			// menu lock is stored as "MENU" or "MENU:EDITOR"
			if (indiMsg.dtv_menu_lock != null) {
				String menulock_split[] = indiMsg.dtv_menu_lock.split(":");

				// One part sets only the menu flag, two parts set both flags, and any other count
				// leaves the cached flags unchanged. For example, "ON:OFF" gives menu true and
				// editor false, while "OFF" keeps the editor flag as it was.
				if (menulock_split.length == 1) {
					if (menulock_split[0].equals("ON") == true) {
						mMenuLockOn = true;
					} else {
						mMenuLockOn = false;
					}
				} else if (menulock_split.length == 2) {
					if (menulock_split[0].equals("ON") == true) {
						mMenuLockOn = true;
					} else {
						mMenuLockOn = false;
					}
					if (menulock_split[1].equals("ON") == true) {
						mEditorLockOn = true;
					} else {
						mEditorLockOn = false;
					}
				}
			}
			// A missing field keeps the cached channel lock, which starts true.
			if (indiMsg.dtv_channel_lock != null) {
				if (indiMsg.dtv_channel_lock.equals("ON") == true) {
					mChannelLockOn = true;
				} else {
					mChannelLockOn = false;
				}
			}

			// The hide flag is not read from the config message; it is queried separately as a
			// stack variable, and its result only chooses the last argument of onConnectedSetting.
			indiMsg = stackVariable("dtv_hide_lock_channel", "");
			Log.i("voider", "dtv_key_name = " + indiMsg.dtv_key_name
					+ " dtv_key_value = " + indiMsg.dtv_key_value);
			if ("dtv_hide_lock_channel".compareTo(indiMsg.dtv_key_name) == 0
					&& "ON".equalsIgnoreCase(indiMsg.dtv_key_value) == true) {
				mDTVCallback.onConnectedSetting(freezemode,mMenuLockOn, mChannelLockOn, mEditorLockOn,
					true);
			} else {
				mDTVCallback.onConnectedSetting(freezemode,mMenuLockOn, mChannelLockOn, mEditorLockOn,
						false);
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName _compName) {
			// funbind is left set, so OpenDTVService will not rebind until CloseDTVService runs.
			mTVDTVService = null;
			mDTVFunctionConnected = false;
		}
	};

	

	

	/**
	 * Encodes the request and returns the service's raw reply. It returns null when unbound, or
	 * when the remote call throws RemoteException, which is logged.
	 */
	private String sendDTVMessage(DTVMsg _msg) {
		String response = null;
		if (mTVDTVService != null) {
			String reqStr = _msg.encode();
			try {
				response = mTVDTVService.sendDTVMsg(reqStr);	
			} catch (RemoteException e) {
				Log.e(TAG, "[sendDTVMessage] request msg send error ",
						e.fillInStackTrace());
			}
		}
		return response;
	}

	

	
	
	
}
