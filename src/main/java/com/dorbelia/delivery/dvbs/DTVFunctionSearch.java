/*
 * Drives satellite channel scanning through a bound IDTVService. Requests go out as encoded DTVMsg
 * objects via sendDTVMessage, and the service's replies come back as broadcasts to
 * DTVMsgSearchReceiver, which advances a per-transponder scan loop and reports to a DTVListener.
 * The expected call order is: construct, AddListener, OpenDTVServiceSearch, wait for the
 * listener's onConnected, StartChannelSearchAutomode, then SaveSearchedChannel or
 * NoSaveSearchedChannel, and finally CloseDTVServiceSearch. Pausing diverts scan replies into a
 * ring buffer that ResumeSearchChannel replays in order. It also edits the channel and favorite
 * tables through the content provider, drives a DiSEqC motor and computes the DiSEqC 1.3 value
 * from satellite and antenna positions.
 */
package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.ect.dtv.DTVMsg;
import android.ect.dtv.IDTVService;
import android.innoapi.InnoControlApi;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Config;
import android.util.Log;

import java.util.ArrayList;

public class DTVFunctionSearch {
	private static DTVMsgParam mMsgParam = null;
	private static DTVUtil mDTVUtil = null;

	private static final String TAG = "DTVFunctionSearch";
	private static final boolean DEBUG = false;

    public static final int SEARCH_TYPE_SCRAMBLE_ALL = 0;
    public static final int SEARCH_TYPE_SCRAMBLE_FTA_ONLY = 1;
    public static final int SEARCH_TYPE_SCRAMBLE_SCR_ONLY = 2;

    private static final boolean SCAN_CANCEL_NOT_SAVED = false;

    private boolean funbind = false;
    /**
     * Static, so every instance shares it. It makes onChannelSearchCompleted fire only once per
     * search, whether the last transponder finishes or a DTV_SCAN_CANCEL broadcast arrives first.
     */
    private static boolean mSearchCompleted = false;

	private DTVMsgSearchReceiver mTVReceiver = null;
	private IDTVService mDTVSearchService = null;

	/**
	 * m_frIdx is the position in arCsManualItems of the transponder now being scanned, and
	 * m_csTotal is the list size taken at start. StopChannelSearchAutomode sets m_frIdx to
	 * m_csTotal so that the next finished transponder ends the search.
	 */
	private int m_frIdx = 0, m_csTotal = 0;
    /**
     * Holds one list per NIT section number reported in dtv_scan_index, so only sections 0 to 2
     * are kept. processMsgScanChannelDone merges them in index order into mNitResult.
     */
    ArrayList[] mNitTmpResult = new ArrayList[3];
    ArrayList<STP_INFO> mNitResult = new ArrayList<STP_INFO>();
	ArrayList<ChannelManualItem> arCsManualItems = null;
	
	Activity mCurActivity = null;
	FrequencyDVBS mSatTpListForSearch = null;
	DTVListener m_callback = null;
	/**
	 * Encoded frequency of the transponder in progress. DONE messages for any other frequency are
	 * ignored, and an empty string means no transponder is being scanned.
	 */
	String m_search_now_freq = "";
    private boolean mPauseSearch = false;
    private boolean mNitSearchMode = false;
    private int mFtaSearchType = SEARCH_TYPE_SCRAMBLE_ALL;

	private boolean mDTVFunctionSearchConnected = false;
	/**
	 * Channel counts from the last reorder reply, which SaveSearchedChannel passes on. Every
	 * per-transponder scan request resets them to zero.
	 */
	private int mMajorTvNumber = 0;
	private int mMajorRadioNumber = 0;
	
	private final int MIN_TV_CHANNEL = 0;
	private final int MIN_RADIO_CHANNEL = 6000;
	
	/**
	 * Batch size for deleteChannelList2. It must equal the number of placeholders in the two
	 * selection strings below, because both are bound to the same 50-element argument array.
	 */
	final int MULTI_UPDATE_CNT = 50;
	String multi_channel_query_select_str = "channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? "
		+ "OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? "
		+ "OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? "
		+ "OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? "
		+ "OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? "
		+ "OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? "
		+ "OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? "
		+ "OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? "
		+ "OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? "
		+ "OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=? OR channel_id=?";
	String multi_pid_query_select_str = "pid=? OR pid=? OR pid=? OR pid=? OR pid=? "
		+ "OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? "
		+ "OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? "
		+ "OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? "
		+ "OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? "
		+ "OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? "
		+ "OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? "
		+ "OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? "
		+ "OR pid=? OR pid=? OR pid=? OR pid=? OR pid=? "
		+ "OR pid=? OR pid=? OR pid=? OR pid=? OR pid=?";

    public static final int DISEQC_MOTOR_TO_EAST = 1;
    public static final int DISEQC_MOTOR_TO_WEST = 2;
    final String MOTOR_STR_GOTO="GOTO";
    final String MOTOR_STR_STORE="STORE";
    final String MOTOR_STR_DRIVE_E="DRIVE_E";
    final String MOTOR_STR_DRIVE_W="DRIVE_W";
    final String MOTOR_STR_LIMIT_E="LIMIT_E";
    final String MOTOR_STR_LIMIT_W="LIMIT_W";
    final String MOTOR_STR_LIMIT_OFF="LIMIT_OFF";
    final String MOTOR_STR_HALT="HALT";

	private static final String DTV_MODE_DVB_S = "DVB-S";

	private InnoControlApi mInnoCtrlApi;

	private ServiceConnection mTVDTVSearchCon = new ServiceConnection() {
		// Marks the object connected, which every scan, delete and reorder method checks before
		// acting. It also resets the scan index and hands the binder to the listener with false as
		// the first argument.
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mDTVSearchService = IDTVService.Stub.asInterface(binder);
			m_frIdx = 0;
			mDTVFunctionSearchConnected = true;
			if (m_callback != null) {
				m_callback.onConnected(false, binder);
			}
		}

		// Clears the connection flag and the service stub, so later requests are skipped and
		// sendDTVMessage returns null.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mDTVFunctionSearchConnected = false;
			mDTVSearchService = null;
			m_frIdx = 0;
		}
	};

	/**
	 * One transponder to scan, flattened from the satellite and transponder lists of a
	 * FrequencyDVBS. startSearch uses satid, tpid, modulation and tp_params to build the scan
	 * request.
	 */
	class ChannelManualItem
	{
		boolean checked = false;
		int satid, tpid, diseqc_mode;
		String satname, frequency, lnbpower, lnb22khz;
		String modulation, symbolrate, polarization, transmission, fec, diseqc_value, pilot, tp_params;

		public ChannelManualItem(int _satid, int _tpid, String _satname, String _lnbpower,
				String _22khz, int _diseqc_mode, String _diseqc_value, String _frequency,
				String  _symbolrate, String _polarization, String _transmission,
				String _modulation, String _fec, String _pilot, String _tp_params)
		{
			satid = _satid;
			tpid = _tpid;
			satname = _satname;
			frequency = _frequency;
			modulation = _modulation;
			lnbpower = _lnbpower;
			lnb22khz = _22khz;
			diseqc_mode = _diseqc_mode;
			diseqc_value = _diseqc_value;
			symbolrate = _symbolrate;
			polarization = _polarization;
			fec = _fec;
			transmission = _transmission;
			pilot = _pilot;
			tp_params = _tp_params;
		}
	}


	/**
	 * Finishes the activity and returns early, leaving mCurActivity null, when
	 * Config.HYBRIDSTB_TUNER_TYPE is not 3 or reading it throws. Otherwise it keeps the activity
	 * and starts the service named after IDTVService, which OpenDTVServiceSearch later binds to.
	 */
	public DTVFunctionSearch(Activity _this)
	{
		mInnoCtrlApi = new InnoControlApi(_this);
		// Leave when the box is not configured with the expected tuner type
		try {
			if (Config.HYBRIDSTB_TUNER_TYPE != 3) {
				_this.finish();
				return;
			}
		} catch (Exception e) {
			_this.finish();
			return;
		}
		mCurActivity = _this;
		Intent serviceIntent = new Intent(IDTVService.class.getName());
		_this.startService(serviceIntent);
	}
	
	/**
	 * Stores the listener that receives connection, progress, result and save callbacks. Several
	 * of those calls have no null check, so the listener must be set before scanning. The
	 * tuner-type check from the constructor is repeated here and in the open and close methods.
	 */
	public void AddListener(DTVListener listener)
	{
		try {
			if (Config.HYBRIDSTB_TUNER_TYPE != 3) {
				mCurActivity.finish();
				return;
			}
		} catch (Exception e) {
			mCurActivity.finish();
			return;
		}
		m_callback = listener;
	}
	
	public boolean IsConnected()
	{
		return mDTVFunctionSearchConnected;
	}
	
	/**
	 * Registers the receiver for service messages and scan cancels, then binds the service.
	 * funbind keeps a second call from registering or binding twice. The connection completes
	 * later, in the ServiceConnection.
	 */
	public void OpenDTVServiceSearch()
	{
		try {
			if (Config.HYBRIDSTB_TUNER_TYPE != 3) {
				mCurActivity.finish();
				return;
			}
		} catch (Exception e) {
			mCurActivity.finish();
			return;
		}
		if(!funbind)
		{
			mTVReceiver = new DTVMsgSearchReceiver();
			IntentFilter iFilter = new IntentFilter("android.dtv.action.DTVMSG");
			iFilter.addAction("DTV_SCAN_CANCEL");
			mCurActivity.registerReceiver(mTVReceiver, iFilter);
			
			mCurActivity.bindService(new Intent(IDTVService.class.getName()), mTVDTVSearchCon, Context.BIND_AUTO_CREATE);
			funbind = true;
		}
	}
	
	/**
	 * Unregisters and unbinds only if a bind was made, then drops the transponder list and the
	 * FrequencyDVBS reference. After reopening, a new search must therefore be started from
	 * scratch.
	 */
	public void CloseDTVServiceSearch()
	{
		try {
			if (Config.HYBRIDSTB_TUNER_TYPE != 3) {
				mCurActivity.finish();
				return;
			}
		} catch (Exception e) {
			mCurActivity.finish();
			return;
		}
		if(funbind)
		{
	        if (mTVReceiver != null) {
	        	mCurActivity.unregisterReceiver(mTVReceiver);
	        }
	        if (mTVDTVSearchCon != null) {
	        	mCurActivity.unbindService(mTVDTVSearchCon);
	        }
	        mTVReceiver = null;
			funbind = false;
		}
		if(arCsManualItems != null)
		{
			arCsManualItems.clear();
		}
		arCsManualItems = null;
		if(mSatTpListForSearch != null)
		{
			mSatTpListForSearch = null;
		}
	}
	
	//===== Disqeq 1.3
		static float DSEC_Get_STABAngle (float satPos, float stbLong, float stbLati) 
		{
		    // Computes the antenna rotation angle in degrees for a satellite longitude and the
		    // receiver's longitude and latitude, returning 1000 as an error value. Inputs beyond
		    // ±180 or ±90 degrees, a longitude gap over 65 degrees after wrapping, or a result
		    // over 65 degrees all give 1000, which getDiseqc13Value turns into null.
		    double angOCB, sidePP_, sideCP_, sideP_H, sidePH, sideCH, sideBH, sidePB;
		    double sideOP,sideOB, arcCOS, angXX;
		    float ret = 0;

		    double satellitePosition = satPos;
		    double antennaLongitude = stbLong;
		    double antennaLatitude = stbLati;

		    if ((Math.abs(satPos) > 180) ) 
		    {
		       satellitePosition = 1000;
		    }
		    
		    if ((Math.abs(stbLong) > 180) ) 
			{
				antennaLongitude = 1000;
			}

		    if ((Math.abs(stbLati) > 90) )
			{
		        antennaLatitude = 1000;
			}
		    
		    if ((satellitePosition > 999) || (antennaLongitude > 999) || (antennaLatitude > 999)) 
		    {
		     ret = 1000;
		    } 
		    else 
		    {
		        if ((satellitePosition > 999) || (antennaLongitude > 999) || (antennaLatitude > 999)) 
				{
		            satellitePosition = 0;
		        }
		        
		        if ((satellitePosition > 999) || (antennaLongitude > 999) || (antennaLatitude > 999)) 
				{
		            antennaLongitude = 0;
		        }
		        
		        if ((satellitePosition > 999) || (antennaLongitude > 999) || (antennaLatitude > 999)) 
				{
		            antennaLatitude = 0;
				}
	
		        // Folds the longitude gap into 0 to 180. For example, 170 and -170 give 340, which
		        // becomes 20.
		        angOCB = (satellitePosition - antennaLongitude);
		        angOCB = Math.abs(angOCB);
				if (angOCB > 180) 
				{
					angOCB = 360 - angOCB;
				}
				if (angOCB > 65) /*error condition*/
				{
					ret = 1000;
				}
				else 
				{
					if (angOCB > 65) 
					{
						angOCB=0;
					}
									
					// Builds the triangle sides between the receiver, a point on its axis and the
					// satellite from the fixed radii and the two angles. These lengths feed the
					// cosine rule below.
					sidePP_ = 6378 * Math.sin ((3.141592654 * antennaLatitude)/180);
					sideCP_ = Math.sqrt (6378*6378 - sidePP_*sidePP_);
					
					sideP_H = sideCP_ * Math.sin ((3.141592654 * angOCB)/180);
					sidePH = Math.sqrt (sidePP_*sidePP_ + sideP_H*sideP_H);
					sideCH = Math.sqrt (6378*6378 - sidePH*sidePH);	
					sideBH = 42164.2 - sideCH;
					sidePB = Math.sqrt (sideBH*sideBH + sidePH*sidePH);
					
					sideOP = (Math.sqrt ((42164.2 - sideCP_)*(42164.2 - sideCP_) + sidePP_*sidePP_));
					sideOB = (Math.sqrt (42164.2*(84328.4 - (84328.4 *Math.cos ((3.141592654*angOCB)/180)))));
					
					// Cosine rule for the angle between sides sidePB and sideOP, opposite sideOB.
					// The next line converts the result from radians to degrees.
					arcCOS = Math.acos((sidePB*sidePB+sideOP*sideOP-sideOB*sideOB)/(2*sidePB*sideOP));
					angXX = (180*arcCOS)/3.141592654;
					
					if (Math.abs(angXX) > 65) 
					{
						ret = 1000;
					} 
					else 
					{                                                                		  
						if (Math.abs(angXX) > 65) 
						{
							angXX = 0;
						}

		                // Makes the angle negative unless the satellite has a greater longitude
		                // than the receiver in the southern hemisphere, or a smaller one in the
		                // northern hemisphere. At latitude 0 the angle is always negated.
		                if (((satellitePosition > antennaLongitude ? 1:0 ) * (antennaLatitude < 0 ? 1:0 ) + ( (satellitePosition < antennaLongitude ? 1:0) * (antennaLatitude > 0 ? 1:0 ) )) <= 0) 
						{
							angXX = -angXX;                                       
						}           
		                
						// These two checks flip the sign back when receiver and satellite lie on
						// opposite sides of the 180 meridian beyond ±89.9. There the plain
						// comparison of longitudes is reversed by the wrap.
						if ( (( antennaLongitude > 89.9 ? 1:0)*( satellitePosition < -89.9 ? 1:0 )) > 0 ) 
						{
							angXX = - angXX;
						}
		
						if ( ((antennaLongitude < -89.9 ? 1:0)*( satellitePosition > 89.9 ? 1:0)) > 0 ) 
						{
							angXX = - angXX;
						}
										
						ret = (float)angXX;
					}
				}
		    }
		    return ret;
		}


		/**
		 * Rounds degrees to whole tenths, with halves going away from zero, and keeps the sign.
		 * For example, 9.75 gives 975 and then 98, while -9.5 gives 950, then 95, then -95. The
		 * float product is truncated to int first.
		 */
		static int DSEC_CutDegree (float iDeg) 
		{
		    int c;

		    c = Math.abs((int)(100.0*iDeg));                           // carry off integer tail = over 2 digit
		                                              // roll off / eliminate small tail ...
		    if (Math.abs(c % 10) >= 5) 
		    {
		        c = (c + 10)/10;    // put tail -> will be the high byte digit
		    } else 
		    {
		        c = (c)/10;         // cut off tail -> will be the high byte digit
		    }

		    /* Put angle resolution = 0.1 degr */
		    if (iDeg < 0) 
		    {
		        c = -1*c;
		    }
		    return c;
		}

		/**
		 * Whole degrees of a tenths value, with the sign dropped. For example, -98 gives 9.
		 */
		static int STAB_GetHiDegree (int iTenDeg) 
		{  // e.g 126 or 96 -> 12 or 9
		    return (Math.abs(iTenDeg)/10);
		}


		/**
		 * Turns the tenths digit into sixteenths, rounded on the decimal digit after it. For
		 * example, 123 gives 3*16=48 and then 5, and 126 gives 96 and then 10.
		 */
		static int STAB_GetLoDegree (int iTenDeg) 
		{  // e.g 126 or 96 -> 6 or 6
		    int convHex = (Math.abs(iTenDeg) % 10) * 16;

		    if ((convHex % 10) >= 5) 
		    {
		       convHex = 1 + (convHex/10);
		    } else 
		    {
		       convHex = convHex/10;
		    }
		    return convHex;
		}


		/**
		 * Packs a tenths angle into a 16-bit value. The top is 0xD000 for zero or positive angles
		 * and 0xE000 for negative ones, whole degrees are shifted left four bits, and the
		 * sixteenths fill the low four bits. For 123 that is 0xD000 | 0xC0 | 5 = 0xD0C5; for -123
		 * it is 0xE0C5.
		 */
		static int STAB_GetXX (int iTenDeg) 
		{
		
		    /* double Degree Single Degree   degree Hi deg Lo deg
		        0xDX           0x0X      ->     3  N    N    N  */
		    int ret = 0xD000;

		    if (iTenDeg < 0) 
		    {
		       ret = 0xE000;
		    }
		    ret = ret | ((STAB_GetHiDegree(iTenDeg) & 0xFF) << 4);
		    ret = ret | (STAB_GetLoDegree(iTenDeg) & 0x0F);

		    return ret;
		}


		/**
		 * Chains the angle, rounding and packing steps and returns the 16-bit result as a decimal
		 * string. For example, an angle of 12.3 degrees gives 123, then 0xD0C5, then "53445". It
		 * returns null when the angle function reports its 1000 error value.
		 */
		public static String getDiseqc13Value(float satposition, float stblongitute, float stblatitude)
		{
				float dsd;

				dsd = DSEC_Get_STABAngle(satposition, stblongitute, stblatitude);

				if (dsd > 999)
				{
					return null;
				} else
				{
					int iDegree = STAB_GetXX( DSEC_CutDegree(dsd) );
					return Integer.toString(0xFFFF & iDegree);
				}
		}
	
	
	public void StartChannelSearchAutomode(FrequencyDVBS _freqDVBS)
	{
		StartChannelSearchAutomode(_freqDVBS, false, SEARCH_TYPE_SCRAMBLE_ALL);
	}	
		
	/**
	 * Rebuilds arCsManualItems from the FrequencyDVBS, sends the AUTO scan config with a scan
	 * timeout of "30", erases all EPG data and starts the first transponder. When the service is
	 * not connected, only the mode flags and the completion flag are set and nothing is scanned.
	 */
	public void StartChannelSearchAutomode(FrequencyDVBS _freqDVBS, boolean nit, int fta)
	{
		mSearchCompleted = false;
        mNitSearchMode = nit;
        mFtaSearchType = fta;
		if (mDTVFunctionSearchConnected)
		{
			arCsManualItems = new ArrayList<ChannelManualItem>();
			if(mSatTpListForSearch != null)
			{
				mSatTpListForSearch = null;
			}
			mSatTpListForSearch = _freqDVBS;
			DTVMsg req = new DTVMsg();
			req.mCommandString = "DTV_SET_CONFIG";
			req.mCommandType = "REQ";
			req.dtv_dvb_scan_timeout = "30";
			req.dtv_scan_mode = "AUTO";
			sendDTVMessage(req);

			int satindex;
			int ni;
			arCsManualItems.clear();
			for (ni = 0; ni < mSatTpListForSearch.virtual_tp.size(); ni++)
			{
				satindex = mSatTpListForSearch.GetSatIndex(mSatTpListForSearch.virtual_tp.get(ni).satid);
				// Transponders whose satid has no matching satellite are skipped, so m_csTotal can
				// be smaller than virtual_tp.size().
				if(satindex >= 0)
				{
					arCsManualItems.add(new ChannelManualItem(
												mSatTpListForSearch.virtual_tp.get(ni).satid,
												mSatTpListForSearch.virtual_tp.get(ni).tpid,
												mSatTpListForSearch.virtual_sat.get(satindex).satname,
												mSatTpListForSearch.virtual_sat.get(satindex).lnb_power,
												mSatTpListForSearch.virtual_sat.get(satindex).lnb_22khz,
												mSatTpListForSearch.virtual_sat.get(satindex).lnb_DiSEqCMode,
												mSatTpListForSearch.virtual_sat.get(satindex).lnb_DiSEqCValue,
												String.valueOf(mSatTpListForSearch.virtual_tp.get(ni).frequency),
												String.valueOf(mSatTpListForSearch.virtual_tp.get(ni).symbolrate),
												mSatTpListForSearch.virtual_tp.get(ni).polarization,
												mSatTpListForSearch.virtual_tp.get(ni).transmission,
												mSatTpListForSearch.virtual_tp.get(ni).modulation,
												mSatTpListForSearch.virtual_tp.get(ni).fec,
												mSatTpListForSearch.virtual_tp.get(ni).pilot,
												mSatTpListForSearch.GetTpParams(ni)
												));
				}
			}

			m_frIdx = 0;
			cmdEraseAllEPG();
			m_csTotal = arCsManualItems.size();
			m_search_now_freq = "";
			mPauseSearch = false;
			startSearch();
		}
	}
	
	/**
	 * Ends the search by moving the index past the list, so the next matching DONE completes it in
	 * startSearch. While paused, DONE messages are only queued, so this clears the pause and
	 * broadcasts DTV_SCAN_CANCEL, which the receiver turns into an immediate completion.
	 */
	public void StopChannelSearchAutomode()
	{
	    m_frIdx = m_csTotal;
	    if (mPauseSearch) {
	    	mPauseSearch = false;
	        Intent intent = new Intent("DTV_SCAN_CANCEL");
	        if (mCurActivity != null) {
	        	mCurActivity.sendBroadcast(intent);
	        }
	    } else {
		    mPauseSearch = false;
	    }
	}

    /**
     * Only sets the flag. The service keeps scanning, and the receiver queues the scan messages it
     * gets in mPauseHandler until ResumeSearchChannel is called.
     */
    public void PauseSearchChannel() {
        mPauseSearch = true;
    }

    /**
     * Clears the flag first, so new messages go straight to processing, then starts replaying the
     * queue one message per handler turn.
     */
    public void ResumeSearchChannel() {
        mPauseSearch = false;
        mPauseHandler.sendEmptyMessage(MSG_RESUME_SCAN);
    }

    /**
     * Asks the service to store the scan using the counts kept from the last reorder, then sets
     * the last-channel config to "0". Completion arrives later as
     * DTV_SCAN_SERVICE_CHANNEL_SAVE_COMPLETE.
     */
    public void SaveSearchedChannel() {
        if (mDTVFunctionSearchConnected) {
            cmdSaveChannelScan(mMajorTvNumber, mMajorRadioNumber);
            cmdClearLastChannel();
        }
    }

    /**
     * Tells the service to drop the scan results instead of saving them.
     */
    public void NoSaveSearchedChannel() {
        if (mDTVFunctionSearchConnected) {
            cmdCancelChannelScan();
        }
    }

    /**
     * Wraps the satellite and transponder in a temporary FrequencyDVBS so that GetTpParams(0) can
     * format the tuning parameters. It then queries tuner status at that frequency with lock
     * checking on.
     */
    public void CheckSignalStrength(SSAT_INFO satinfo, STP_INFO tpinfo) {
        if (mDTVFunctionSearchConnected) {
            FrequencyDVBS sattp = new FrequencyDVBS();
            sattp.virtual_sat.add(satinfo);
            sattp.virtual_tp.add(tpinfo);
            getTunerSignalQuality(String.valueOf(tpinfo.frequency), tpinfo.modulation, sattp.GetTpParams(0));
            sattp.Clear();
        }
    }

    /**
     * An empty frequency turns lock checking off and reads the current tuner status. SNR and BER
     * come back as strings and are parsed as floats, then truncated, so "12.7" is reported as 12.
     * This call needs a listener to be set.
     */
    public void CheckSignalStrength() {
        if (mDTVFunctionSearchConnected) {
            ArrayList<String> signal = getTunerSignalQuality("", "", "");
            m_callback.onChannelSignalStrength(Float.valueOf(signal.get(0)).intValue(), Float.valueOf(signal.get(1)).intValue());
        }
    }

	/**
	 * Counts channels by the encoded frequency column, which holds satid in the upper 16 bits and
	 * tpid in the lower 16. For example, satid 2 with tpid 5 matches exactly 131077, while tpid 0
	 * matches every value strictly between 131072 and 196608. A satid of 0 or below, a null cursor
	 * or any exception gives 0.
	 */
	public int getChannelCnt(int satid, int tpid) {
		Cursor cur = null;

		try {
			Uri myUri = DTVCPDef.CONTENT_SERVICE_CHANNEL;

			if (satid <= 0) {
		        return 0;
		    }

	        String selection;
	        String whereargs[];
	        if(tpid == 0)
	        {
			    selection = "frequency>? AND frequency<?";
			    whereargs = new String[] { Integer.toString(satid<<16), Integer.toString((satid+1)<<16) };
		    }
		    else
		    {
			    selection = "frequency=?";
			    whereargs = new String[] { Integer.toString((satid<<16) | (0xffff & tpid)) };
		    }

			cur = mCurActivity.getContentResolver().query(myUri, null, selection, whereargs, null);
			if (cur != null) {
				int count = cur.getCount();
				cur.close();
				return count;
			}
		} catch (Exception e) {
			if(cur != null)
				cur.close();
		}

		return 0;
	}

	/**
	 * Same query and result as getChannelCnt.
	 */
	private int countChannelList(int satid, int tpid) {
		Cursor cur = null;

		try {
			Uri myUri = DTVCPDef.CONTENT_SERVICE_CHANNEL;

			if (satid <= 0) {
		        return 0;
		    }

	        String selection;
	        String whereargs[];
	        if(tpid == 0)
	        {
			    selection = "frequency>? AND frequency<?";
			    whereargs = new String[] { Integer.toString(satid<<16), Integer.toString((satid+1)<<16) };
		    }
		    else
		    {
			    selection = "frequency=?";
			    whereargs = new String[] { Integer.toString((satid<<16) | (0xffff & tpid)) };
		    }

			cur = mCurActivity.getContentResolver().query(myUri, null, selection, whereargs, null);
			if (cur != null) {
				int count = cur.getCount();
				cur.close();
				return count;
			}
		} catch (Exception e) {
			if(cur != null)
				cur.close();
		}

		return 0;
	}

	/**
	 * Deletes the satellite's or transponder's channels using the same frequency ranges as
	 * getChannelCnt. It first deletes favorites whose pid equals one of those channel_id values,
	 * comparing each channel row against every favorite row and deleting one favorite per call. It
	 * returns true only if the channel delete removed rows; any exception, such as a null cursor,
	 * gives false.
	 */
	private boolean deleteChannelList(int satid, int tpid) {
		boolean ret = false;
		try {
			Uri myUri = DTVCPDef.CONTENT_SERVICE_CHANNEL;

			if (satid <= 0) {
		        return ret;
		    }

	        String where;
	        String args[];
	        if(tpid == 0)
	        {
			    where = "frequency > ? and frequency < ?";
			    args = new String[] { Integer.toString(satid<<16), Integer.toString((satid+1)<<16) };
		    }
		    else
		    {
			    where = "frequency = ?";
			    args = new String[] { Integer.toString((satid<<16) | (0xffff & tpid)) };
		    }

	        Cursor channel_cur = mCurActivity.getContentResolver().query(myUri, new String[] { "channel_id" }, where, args, null);
		    Cursor fav_cur = mCurActivity.getContentResolver().query(DTVCPDef.CONTENT_FAVORITE, new String[] { "pid" }, null, null, null);
	        ArrayList<Integer> del_list = new ArrayList<Integer>();

			if (channel_cur.moveToFirst()) 
			{
				while (channel_cur.isAfterLast() == false) 
				{
	                if (fav_cur.moveToFirst()) {
			    	    while (fav_cur.isAfterLast() == false) 
				        {
					        if (channel_cur.getInt(0) == fav_cur.getInt(0)) {
						        del_list.add(fav_cur.getInt(0));
					        }
					        fav_cur.moveToNext();
				        }
	                }
	                channel_cur.moveToNext();
				}
			}
			channel_cur.close();
			fav_cur.close();

	        for (int pid : del_list) {
	        	mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_FAVORITE, "pid=?", new String[] { Integer.toString(pid) });
			}

			if (mCurActivity.getContentResolver().delete(myUri, where, args) > 0) {
		    	ret = true;
		    }
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * Deletes channel ids 50 at a time, from favorites by pid and from channels by channel_id,
	 * using the fixed selection strings. The remainder gets a selection built to its size. With
	 * 120 channels the loop runs at idx 0 and 50 and the tail takes 20; with exactly 100 the loop
	 * runs once and the tail takes 50; with 0 nothing is sent and the result is false. True means
	 * a delete was sent, not that rows were removed.
	 */
	private boolean deleteChannelList2(int satid, int tpid) {
		boolean ret = false;
		if (satid <= 0) {
		    return ret;
		}

		try {
	        String where;
	        String args[];
	        if(tpid == 0)
	        {
			    where = "frequency > ? and frequency < ?";
			    args = new String[] { Integer.toString(satid<<16), Integer.toString((satid+1)<<16) };
		    }
		    else
		    {
			    where = "frequency = ?";
			    args = new String[] { Integer.toString((satid<<16) | (0xffff & tpid)) };
		    }

	        Cursor channel_cur = mCurActivity.getContentResolver().query(DTVCPDef.CONTENT_SERVICE_CHANNEL, new String[] { "channel_id" }, where, args, null);

	        int cnt = channel_cur.getCount();
		    channel_cur.moveToFirst();
		    String[] ch_ids = new String[MULTI_UPDATE_CNT];
		    int idx;
		    // The strict > means the loop never consumes the last ids, so the tail branch always
		    // handles the final 1 to 50.
		    for (idx = 0 ; cnt > idx + MULTI_UPDATE_CNT; idx += MULTI_UPDATE_CNT) {
		    	for (int i = 0; i < MULTI_UPDATE_CNT; i++) {
		    		ch_ids[i] = Integer.toString(channel_cur.getInt(0));
		    		channel_cur.moveToNext();
		    	}
				mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_FAVORITE, multi_pid_query_select_str, ch_ids);
				mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_SERVICE_CHANNEL, multi_channel_query_select_str, ch_ids);
			    ret = true;
		    }
		    if (idx != cnt) {
		    	String rest_channel = null;
		    	String rest_favorite = null;
		    	ch_ids = new String[cnt - idx];
		    	for (int i = 0; idx < cnt; i++, idx++) {
		    		if (rest_channel == null) {
		    			rest_channel = "channel_id=?";
		    			rest_favorite = "pid=?";
		    		} else {
		    			rest_channel += " OR channel_id=?";
		    			rest_favorite += " OR pid=?";
		    		}
		    		ch_ids[i] = Integer.toString(channel_cur.getInt(0));
		    		channel_cur.moveToNext();
		    	}
				mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_FAVORITE, rest_favorite, ch_ids);
				mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_SERVICE_CHANNEL, rest_channel, ch_ids);
			    ret = true;
		    }
		    channel_cur.close();
		} catch (Exception e) {
		}
		Log.d(TAG, "deleteChannelList2 - 100");

		return ret;
	}

	/**
	 * Clears the favorite, program event, satellite, network, CONTENT_BUQUET and channel tables
	 * without conditions. It then resets the stored channel filter under keytext
	 * filter_key_channel to "all:default::tvradio". It returns false only when not connected or
	 * when no activity is set.
	 */
	public boolean DeleteAllChannel()
	{
		boolean bRet = true;
		if (mDTVFunctionSearchConnected && mCurActivity != null) {
			mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_FAVORITE,null,null);
			mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_PROGRAM_EVENT,null,null);
			mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_SAT,null,null);
			mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_NETWORK,null,null);
			mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_BUQUET,null,null);
			mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_SERVICE_CHANNEL,null,null);

			ContentValues values = new ContentValues();
			values.put("value", "all:default::tvradio");
			mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_APP, values, "keytext=?", new String[] {"filter_key_channel"});
		} else {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Deletes each listed satellite's channels with tpid 0, covering all its transponders, then
	 * resets the channel filter as DeleteAllChannel does. It returns true when any batch delete
	 * was sent.
	 */
	public boolean DeleteChannelSat(ArrayList<SSAT_INFO> satlist)
	{
		boolean ret = false;
		if (mDTVFunctionSearchConnected && mCurActivity != null && satlist != null) {
			for (SSAT_INFO satinfo : satlist) {
				if (deleteChannelList2(satinfo.getSatid(), 0)) {
					ret = true;
				}
			}

			ContentValues values = new ContentValues();
			values.put("value", "all:default::tvradio");
			mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_APP, values, "keytext=?", new String[] {"filter_key_channel"});
		}

		return ret;
	}
	
	/**
	 * Deletes per transponder through deleteChannelList, which also removes matching favorites. It
	 * returns true if at least one transponder lost rows. The filter is reset even when nothing
	 * was deleted.
	 */
	public boolean DeleteChannelTp(ArrayList<STP_INFO> tplist)
	{
		boolean ret = false;
		if (mDTVFunctionSearchConnected && mCurActivity != null && tplist != null) {
			for (STP_INFO tpinfo : tplist) {
				if (deleteChannelList(tpinfo.getSatid(), tpinfo.getTpid())) {
					ret = true;
				}
			}

			ContentValues values = new ContentValues();
			values.put("value", "all:default::tvradio");

			mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_APP, values, "keytext=?", new String[] {"filter_key_channel"});
		}

		return ret;
	}
	
	/**
	 * Asks the service to renumber channels in the given satellite order and scheme. It returns
	 * true when the reply reports at least one TV or radio channel. The counts are kept in
	 * mMajorTvNumber and mMajorRadioNumber for SaveSearchedChannel.
	 */
	public boolean ReOrderChannelList(String sat_order, String order_scheme, String order_scheme_arg)
	{
		boolean ret = false;
		if (mDTVFunctionSearchConnected && mCurActivity != null)
		{
			int chnum;
			Integer tvnum = 0, radionum = 0;
			chnum = reOrderChannelList(tvnum, radionum, sat_order, order_scheme, order_scheme_arg);
			if (chnum > 0)
			{
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Logs channels sorted by majorchnum, but only the first row of each run of equal frequencies,
	 * because a row is printed only when its frequency differs from the one before. It returns
	 * true when at least one row existed.
	 */
	public boolean DumpTestChannelList()
	{
		Log.v(TAG, "[DumpTestChannelList] start...");
		if (mDTVFunctionSearchConnected && mCurActivity != null)
		{
			boolean bRet = false; 
			Uri myUri = DTVCPDef.CONTENT_SERVICE_CHANNEL;
			String[] projection = new String[] {"service_id","network_id","transport_id","majorchnum","frequency"};
			String sortOrder = "majorchnum ASC";
			Cursor cur = null;

		    try {
		    	cur = mCurActivity.getContentResolver().query(myUri, projection, null, null, sortOrder);

			    if (cur == null) {
		    		Log.w(TAG, "[DumpTestChannelList] No Record!!!");
			    } else {
				    Log.w(TAG, "[DumpTestChannelList] Record = " + cur.getCount());
				    if (cur.moveToFirst()) {
				    	int prev_freq = 0;
					    do {
					    	if (prev_freq != cur.getInt(4)) {
					    		Log.d(TAG, "CH : svc=" + cur.getInt(0) + ", net=" + cur.getInt(1) + ", ts=" + cur.getInt(2) + ", mj=" + cur.getInt(3) + ", freq=" + cur.getInt(4));
					    		prev_freq = cur.getInt(4);
					    	}
				    	} while (cur.moveToNext() && cur != null);
				    	cur.close();
				        bRet = true;
			        } else {
				    	cur.close();
				    }
			    }
		    } catch (Exception e) {
			    if (cur != null) {
				    cur.close();
			    }
		    }
		    return bRet;
		}
		Log.w(TAG, "fail");
		return false;
	}
	
	/**
	 * Asks the service to suspend the main demux and player; DTVResume reverses this.
	 */
	public void DTVPause()
	{
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_CHANNEL_LEGACY_SUSPEND";
		req.mCommandType = "REQ";
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		sendDTVMessage(req);
	}

	public void DTVResume()
	{
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_CHANNEL_LEGACY_RESUME";
		req.mCommandType = "REQ";
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		sendDTVMessage(req);
	}

	//===== Private functions =====
	private String sendDTVMessage(DTVMsg _msg)
	{
		// Encodes the request, sends it over the binder and returns the service's reply string. It
		// returns null when not bound or when the remote call throws, so callers that decode the
		// reply get no separate error signal.
		String s = null;
		if(mDTVSearchService != null)
		{
			String sReq = _msg.encode();
			try {
				s = mDTVSearchService.sendDTVMsg(sReq);
			} catch (RemoteException e) {
			}
		}
			
		return s;
	}	

	/**
	 * Sends DTV_REORDER_CH and waits for the reply, then parses TV and radio counts from it into
	 * the two fields. A missing or non-numeric count throws NumberFormatException to the caller.
	 */
	private int reOrderChannelList(Integer tvnum, Integer radionum, String sat_order, String order_scheme, String order_scheme_arg)
	{
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_REORDER_CH";
		req.mCommandType = "REQ";
		req.dtv_order_sat = sat_order;
		req.dtv_order_by = order_scheme;
		req.dtv_order_by_arg = order_scheme_arg;

		String rs = sendDTVMessage(req);
        Log.i(TAG, String.valueOf(rs));

		DTVMsg indiMsg = new DTVMsg();
		indiMsg.decode(rs);

		tvnum = mMajorTvNumber = Integer.parseInt(indiMsg.dtv_ret_tv_num);
		radionum = mMajorRadioNumber = Integer.parseInt(indiMsg.dtv_ret_radio_num);

		return tvnum + radionum;
	}

	/**
	 * Past the end of the list, it resets the index and frequency and calls
	 * onChannelSearchCompleted once per search. Otherwise it requests the next transponder and
	 * reports its 1-based position out of m_csTotal. The frequency uses the same satid/tpid
	 * encoding as the channel table and is remembered so that processMsgScanChannelDone can match
	 * the DONE reply.
	 */
	private void startSearch()
	{
		if(arCsManualItems != null)
		{
			int ntotalcount = arCsManualItems.size(); 
			if ( m_frIdx >= ntotalcount)
			{
				m_frIdx = 0;
				m_search_now_freq = "";
                if (!mSearchCompleted) {
                    mSearchCompleted = true;
                    if (mNitResult.size() > 0) {
                        Log.e(TAG, "Search may have canceled.");
                    }
			        m_callback.onChannelSearchCompleted();
                }
	    	    mNitResult.clear();
			}
			else
			{
                mNitResult.clear();
		        ChannelManualItem scanItem = arCsManualItems.get(m_frIdx);
		        String strFrequency = Integer.toString( (scanItem.satid << 16) | (0xffff & scanItem.tpid));
		        cmdChannelSearch( strFrequency, scanItem.modulation, (m_frIdx + 1) , m_csTotal, scanItem.tp_params, mNitSearchMode, mFtaSearchType );
			    m_callback.onChannelSearchStatus(scanItem.satid, scanItem.tpid, m_frIdx + 1, m_csTotal);
			    m_search_now_freq = strFrequency;
			}
		}
	}
	
	/**
	 * Builds the passive scan request for one transponder, with lock checking on and EPG gathering
	 * off. NIT scanning follows the nit flag. The filter is set to fta or scramble only for those
	 * two search types and left unset for SEARCH_TYPE_SCRAMBLE_ALL. The stored channel counts are
	 * reset to zero here.
	 */
	private void cmdChannelSearch(String freq, String modulation, int index, int last_index, String tp_params, boolean nit, int searchOnlyFta)
	{
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SCAN_SERVICE_CHANNEL";
		req.mCommandType = "REQ";
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		
		req.dtv_player_user = "PLAYER_USER_SCAN_CHANNEL";
		req.dtv_player_mode = "PLAYER_MODE_AV_DVB_S_SI";
		
		req.dtv_player_epg_gather_mode = "NONE";
		req.dtv_tuner_lock_check = "ON";
		if (nit) {
			req.dtv_scan_nit_on_off = "ON";
		} else {
			req.dtv_scan_nit_on_off = "OFF";
		}
		req.dtv_player_tunner_freq = freq;
		req.dtv_player_tunner_modulation = modulation;
		req.dtv_tp_parameters = tp_params;
		if (searchOnlyFta == SEARCH_TYPE_SCRAMBLE_FTA_ONLY) {
			req.dtv_scan_filter = "fta";
		} else if (searchOnlyFta == SEARCH_TYPE_SCRAMBLE_SCR_ONLY) {
			req.dtv_scan_filter = "scramble";
		}
		req.dtv_scan_index = String.valueOf(index);
		req.dtv_scan_last_index = String.valueOf(last_index);
		req.dtv_scan_action = "PASSIVE";	// Active Scan or Passive Scan 
		mMajorRadioNumber = 0;
		mMajorTvNumber = 0;
		sendDTVMessage(req);
	}

	/**
	 * Same request as cmdChannelSearch, but with the action set to ACTIVE and no index, last index
	 * or scramble filter.
	 */
	private void cmdActiveSearch(String freq, String modulation, String tp_params, boolean nit)
	{
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SCAN_SERVICE_CHANNEL";
		req.mCommandType = "REQ";
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		
		req.dtv_player_user = "PLAYER_USER_SCAN_CHANNEL";
		req.dtv_player_mode = "PLAYER_MODE_AV_DVB_S_SI";
		
		req.dtv_player_epg_gather_mode = "NONE";
		req.dtv_tuner_lock_check = "ON";
		if (nit) {
			req.dtv_scan_nit_on_off = "ON";
		} else {
			req.dtv_scan_nit_on_off = "OFF";
		}
		req.dtv_player_tunner_freq = freq;
		req.dtv_player_tunner_modulation = modulation;
		req.dtv_tp_parameters = tp_params;
		req.dtv_scan_action = "ACTIVE";	// Active Scan or Passive Scan 
		mMajorRadioNumber = 0;
		mMajorTvNumber = 0;
		sendDTVMessage(req);
	}
	
	private void cmdEraseAllEPG()
	{
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_ERASE_ALL_EPG";
		req.mCommandType = "REQ";

		sendDTVMessage(req);
	}
	
	private void cmdCancelChannelScan()
	{
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SCAN_SERVICE_CHANNEL_CANCEL";
		req.mCommandType = "REQ";
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";

		sendDTVMessage(req);
	}

	private void cmdSaveChannelScan(int tv_number , int radio_number)
	{
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SCAN_SERVICE_CHANNEL_SAVE";
		req.mCommandType = "REQ";
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		// The TV and radio counts travel in the scan index fields of the request.
		req.dtv_scan_index = Integer.toString(tv_number);
		req.dtv_scan_last_index = Integer.toString(radio_number);

		sendDTVMessage(req);
	}

	private void cmdClearLastChannel() {
        DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_SET_CONFIG";
        req.mCommandType = "REQ";
        req.dtv_last_channel = "0";
        sendDTVMessage(req);
	}

	//==================================================
	public ArrayList<String> getTunerSignalQuality(String freq, String modulation, String tpParams) {
		// Queries tuner status and returns a two-element list: the SNR string, then the BER
		// string. Lock checking is on only when a frequency is given. Bandwidth and symbol rate
		// are sent empty, and the parameters come from tpParams.
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_GET_TUNER_STAT_INFO";
		req.mCommandType = "REQ";
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_mode = "PLAYER_MODE_AV_DVB_S_SI";
		req.dtv_tuner_freq=freq;
		req.dtv_tuner_modulation= modulation;
		req.dtv_tuner_bandwidth= "";
		req.dtv_tuner_symbolrate = "";
		req.dtv_tp_parameters = tpParams;
		req.dtv_tuner_lock_check=freq.equals("") ? "OFF" : "ON"; // ON/OFF
	
		String rRs = sendDTVMessage(req);
	
		DTVMsg indiMsg = new DTVMsg();
		indiMsg.decode(rRs);
	
		ArrayList<String> ret_val = new ArrayList<String>();
		ret_val.add(indiMsg.dtv_tuner_snr);
		ret_val.add(indiMsg.dtv_tuner_ber);

		return ret_val;
	}

    /**
     * All motor commands go out as DTV_ACT_MOTOR_12 with a command word and an optional argument,
     * and they return true whatever the service replies. This one sends GOTO with argument 0.
     */
    public boolean moveToZeroDiseqcMotor() {
        DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_ACT_MOTOR_12";
        req.mCommandType = "REQ";
        req.dtv_motor_cmd = MOTOR_STR_GOTO;
        req.dtv_motor_arg1 = "0";
    
        sendDTVMessage(req);

        return true;
    }

    public boolean moveDiseqcMotor(int direction, int step) {
        DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_ACT_MOTOR_12";
        req.mCommandType = "REQ";
        // Any direction other than DISEQC_MOTOR_TO_EAST drives west; step is sent as a decimal
        // string.
        if (direction == DISEQC_MOTOR_TO_EAST) {
            req.dtv_motor_cmd = MOTOR_STR_DRIVE_E;
        } else {
            req.dtv_motor_cmd = MOTOR_STR_DRIVE_W;
        }
        req.dtv_motor_arg1 = Integer.toString(step);

        sendDTVMessage(req);

        return true;
    }

    public boolean stopDiseqcMotor() {
        DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_ACT_MOTOR_12";
        req.mCommandType = "REQ";
        req.dtv_motor_cmd = MOTOR_STR_HALT;
    
        sendDTVMessage(req);

        return true;
    }

    public boolean saveDiseqcMotorPosition(int pos) {
        DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_ACT_MOTOR_12";
        req.mCommandType = "REQ";
        // Sends STORE with pos as its argument.
        req.dtv_motor_cmd = MOTOR_STR_STORE;
        req.dtv_motor_arg1 = Integer.toString(pos);
    
        sendDTVMessage(req);

        return true;
    }

    public boolean setDiseqcMotorLimit(int direction) {
        DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_ACT_MOTOR_12";
        req.mCommandType = "REQ";
        // As in moveDiseqcMotor, any direction other than east sets the west limit.
        if (direction == DISEQC_MOTOR_TO_EAST) {
            req.dtv_motor_cmd = MOTOR_STR_LIMIT_E;
        } else {
            req.dtv_motor_cmd = MOTOR_STR_LIMIT_W;
        }
    
        sendDTVMessage(req);

        return true;
    }

    public boolean freeDiseqcMotorLimit() {
        DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_ACT_MOTOR_12";
        req.mCommandType = "REQ";
        req.dtv_motor_cmd = MOTOR_STR_LIMIT_OFF;
    
        sendDTVMessage(req);

        return true;
    }
	//===== Delivery Public Control Const (Disecq) =====

    public static final int DISEQ_MODE_NONE     = 0x0000;
	public static final int DISEQ_MODE_10       = 0x000A;      // DiSEqC 1.0
	public static final int DISEQ_MODE_11       = 0x000B;      // DiSEqC 1.1
	public static final int DISEQ_MODE_MOTOR    = 0x000C;      // DiSEqC 1.2 motor
	public static final int DISEQ_MODE_USALS    = 0x000D;      // DiSEqC 1.2 motor USALS
	public static final int DISEQ_MODE_UNICABLE = 0x0013;
	
	//===== Delivery Functions =====
	class DTVMsgSearchReceiver extends BroadcastReceiver {
		/**
		 * Service messages arrive encoded in the msg extra and are dispatched by command string.
		 * While paused, the three scan messages go through mPauseHandler so they can be replayed
		 * in arrival order. Save completion and tuner status always go straight to the listener.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().compareTo("android.dtv.action.DTVMSG") == 0)
			{
				String msg = intent.getStringExtra("msg");
				if(msg != null)
				{
		    	    DTVMsg indiMsg = new DTVMsg();
			        indiMsg.decode(msg);
					if(indiMsg.mCommandString.compareTo("DTV_ERASE_ALL_EPG_DONE") == 0)
					{
						// nothing to do
					}
					else if(indiMsg.mCommandString.compareTo("DTV_SCAN_SERVICE_CHANNEL_DONE") == 0)
					{
                        if (mPauseSearch) {
                            Message pausemsg = mPauseHandler.obtainMessage(MSG_PAUSE_SCAN_SERVICE_CHANNEL_DONE,indiMsg);
                            mPauseHandler.sendMessage(pausemsg);
                        } else {
						    processMsgScanChannelDone(indiMsg);
                        }
					}
					else if(indiMsg.mCommandString.compareTo("DTV_SCAN_SERVICE_CHANNEL_RESULT") == 0)
					{
                        if (mPauseSearch) {
                            Message pausemsg = mPauseHandler.obtainMessage(MSG_PAUSE_SCAN_SERVICE_CHANNEL_RESULT,indiMsg);
                            mPauseHandler.sendMessage(pausemsg);
                        } else {
						    processMsgScanChannelResult(indiMsg);
                        }
					}
					else if(indiMsg.mCommandString.compareTo("DTV_SCAN_NIT_INFO_RESULT") == 0)
					{
                        if (mPauseSearch) {
                            Message pausemsg = mPauseHandler.obtainMessage(MSG_PAUSE_SCAN_NIT_INFO_RESULT,indiMsg);
                            mPauseHandler.sendMessage(pausemsg);
                        } else {
						    processMsgScanNitInfoResult(indiMsg);
                        }
					}
					else if(indiMsg.mCommandString.compareTo("DTV_SCAN_SERVICE_CHANNEL_SAVE_COMPLETE") == 0)
					{
						if(m_callback != null)
						{
							m_callback.onChannelSaveCompleted();
						}
					}
					else if(indiMsg.mCommandString.compareTo("DTV_GET_TUNER_STAT_INFO") == 0)
					{
						if (m_callback != null)
						{
							m_callback.onChannelSignalStrength(Float.valueOf(indiMsg.dtv_tuner_snr).intValue(), Float.valueOf(indiMsg.dtv_tuner_ber).intValue());
						}
					}
				}
			} else if (intent.getAction().compareTo("DTV_SCAN_CANCEL") == 0) {
				// A cancel after completion is ignored, so a listener never gets two completion
				// calls for one search.
				if (!mSearchCompleted) {
					m_frIdx = 0;
					m_search_now_freq = "";
                    mSearchCompleted = true;
					m_callback.onChannelSearchCompleted();
                    if (mNitResult != null) {
					    mNitResult.clear();
					}
				}
            }
		}
	}

    /**
     * The first three codes tag which processing method a queued message is replayed through, and
     * MSG_RESUME_SCAN drives the replay. The parallel arrays form a ring buffer in which one slot
     * stays empty to tell full from empty, so at most 255 messages wait.
     */
    private final int MSG_PAUSE_SCAN_SERVICE_CHANNEL_DONE = 100;
    private final int MSG_PAUSE_SCAN_SERVICE_CHANNEL_RESULT = 101;
    private final int MSG_PAUSE_SCAN_NIT_INFO_RESULT = 102;
    private final int MSG_RESUME_SCAN = 200;
    private final int MAX_MSG_QUEUE = 256;
    private DTVMsg mStackHandlerMsg[] = new DTVMsg[MAX_MSG_QUEUE];
    private int mStackHandler[] = new int[MAX_MSG_QUEUE];
    private int mStackHandlerRear = 0;
    private int mStackHandlerFront = 0;

    // Queues scan messages while paused and replays them one by one on resume
    Handler mPauseHandler = new Handler() {
        // Pause codes append the message and its code at the rear, and are dropped when the buffer
        // is full. MSG_RESUME_SCAN processes only the front entry and posts itself again until the
        // buffer is empty, then resets both indices to 0.
        public void handleMessage(android.os.Message msg) {  
            super.handleMessage(msg);
            switch(msg.what) {
                case MSG_PAUSE_SCAN_SERVICE_CHANNEL_DONE:
                case MSG_PAUSE_SCAN_SERVICE_CHANNEL_RESULT:
                case MSG_PAUSE_SCAN_NIT_INFO_RESULT:
                    if ((mStackHandlerRear + 1) % MAX_MSG_QUEUE != mStackHandlerFront) {
                        mStackHandlerMsg[mStackHandlerRear] = (DTVMsg)msg.obj;
						mStackHandler[mStackHandlerRear] = msg.what;
						mStackHandlerRear = (mStackHandlerRear + 1) % MAX_MSG_QUEUE;
                    }
                    break;
                case MSG_RESUME_SCAN:
                    if (mStackHandlerFront != mStackHandlerRear) {
	                    switch (mStackHandler[mStackHandlerFront]) {
                            case MSG_PAUSE_SCAN_SERVICE_CHANNEL_DONE:
                                processMsgScanChannelDone(mStackHandlerMsg[mStackHandlerFront]);
                                break;
                            case MSG_PAUSE_SCAN_SERVICE_CHANNEL_RESULT:
                                processMsgScanChannelResult(mStackHandlerMsg[mStackHandlerFront]);
                                break;
                            case MSG_PAUSE_SCAN_NIT_INFO_RESULT:
                                processMsgScanNitInfoResult(mStackHandlerMsg[mStackHandlerFront]);
					            break;
					    }
					    mStackHandlerFront = (mStackHandlerFront + 1) % MAX_MSG_QUEUE;
					    if (mStackHandlerFront == mStackHandlerRear) {
					        mStackHandlerRear = mStackHandlerFront = 0;
					    } else {
                            mPauseHandler.sendEmptyMessage(MSG_RESUME_SCAN);
                        }
                    }
                    break;
            }
        }
    };

	/**
	 * Ignores a DONE whose frequency is not the one in progress. In NIT mode it appends the
	 * section lists in index order, stopping at the first slot never created, clears each one, and
	 * passes mNitResult to the listener. startSearch clears that same list right afterwards, so
	 * the listener must copy anything it keeps. It then moves on to the next transponder.
	 */
	private void processMsgScanChannelDone(DTVMsg indiMsg)
	{
		String freq;

		freq = indiMsg.dtv_scanned_freq;
		if (m_search_now_freq.equalsIgnoreCase(freq))
		{
			if (mNitSearchMode) {
				for (ArrayList<STP_INFO> result : mNitTmpResult) {
					if (result == null) {
						break;
					} else {
						mNitResult.addAll(result);
						result.clear();
					}
				}
				m_callback.onChannelNitSearchCompleted(mNitResult);
			}
			m_frIdx++;
			startSearch();     // start next fr index tp
		}
	}

	/**
	 * Service results are not reported during NIT searches. Service type "2" is reported as RADIO
	 * and anything else as TV; the new-channel flag is true only for "1".
	 */
	private void processMsgScanChannelResult(DTVMsg indiMsg)
	{
		if (mNitSearchMode) {
		} else {
			if ((indiMsg.dtv_scannned_service_type).equalsIgnoreCase("2")) {
				m_callback.onChannelSearchResult("RADIO",indiMsg.dtv_scanned_major, indiMsg.dtv_scanned_minor, indiMsg.dtv_scannned_service_name, indiMsg.dtv_scannned_new_channel.equals("1"));
			} else {
				m_callback.onChannelSearchResult("TV", indiMsg.dtv_scanned_major, indiMsg.dtv_scanned_minor, indiMsg.dtv_scannned_service_name, indiMsg.dtv_scannned_new_channel.equals("1"));
			}
		}
	}

    /**
     * Records one transponder found in the NIT under the section number from dtv_scan_index,
     * tagged with the satellite and transponder being scanned. A FEC code outside 0 to 9, or one
     * that fails to parse, becomes AUTO. If frequency, symbol rate or section fails to parse, or
     * frequency or symbol rate is 0, nothing is added. A section of 3 or more is logged and
     * dropped.
     */
    private void processMsgScanNitInfoResult(DTVMsg indiMsg) {
    	try {
            ChannelManualItem item = arCsManualItems.get(m_frIdx);
            String fecArray[] = {"AUTO", "1/2", "2/3", "3/4", "5/6", "7/8", "8/9", "3/5", "6/7", "9/10"};
            int fec = 0, section_num = 0;
            int nit_freq, nit_symbol;
            try {
                fec = Integer.parseInt(indiMsg.dtv_scanned_nit_fec);
                if (fec < 0 || fec > 9) {
                    fec = 0;
				}
            } catch (Exception e) {}
            try {
                nit_freq = Integer.parseInt(indiMsg.dtv_scanned_nit_freq);
                nit_symbol = Integer.parseInt(indiMsg.dtv_scanned_nit_symbol);
                section_num = Integer.parseInt(indiMsg.dtv_scan_index);
            } catch (Exception e) {
				nit_freq = nit_symbol = 0;
            }
            if (nit_freq != 0 && nit_symbol != 0) {
				if (mNitTmpResult.length <= section_num) {
                    Log.e(TAG, "ERROR:::: NIT Section so much!!!!!!!!!! " + section_num);
				} else {
			   		if (mNitTmpResult[section_num] == null) {
			   			mNitTmpResult[section_num] = new ArrayList<STP_INFO>();
			   		}
			   		ArrayList<STP_INFO> result = mNitTmpResult[section_num];
	                // Frequency is divided by 100 and symbol rate by 1000, so 1175000 becomes
	                // 11750. A code of "0" means H, DVBS or QPSK; anything else means V, DVBS2 or
	                // 8PSK.
	                result.add(new STP_INFO(item.satid,
	                                                item.tpid,
	                                                nit_freq/100,
	                                                nit_symbol/1000, 
							                        indiMsg.dtv_scanned_nit_polar.compareTo("0") == 0 ? "H" : "V", 
							                        indiMsg.dtv_scanned_nit_sys.compareTo("0") == 0 ? "DVBS" : "DVBS2", 
							                        indiMsg.dtv_scanned_nit_type.compareTo("0") == 0 ? "QPSK" : "8PSK", 
							                        fecArray[fec],
							                        item.pilot));
				}
	        }
    	} catch (Exception e) {}
    }
}
