/*
 * Builds command requests for a digital TV service, encodes each one, sends it over an IDTVService
 * binder and, for queries, decodes the reply string into a fresh DTVMsg whose fields the caller
 * reads. Every request goes through sendDTVMessage, which returns null when no service has been
 * set through setDTVService or when the remote call fails. Channel open, close, pause and resume
 * first ask a DTVControlHookUp whether the move is allowed, and afterwards write the new status
 * into it. The display rectangle stored by setScreenSize and the z-order flag stored by
 * ChannelReconfigDisplayScreenParams are shared state read when a channel is opened or
 * reconfigured, so set them before ChannelLegacyOpen for them to take effect.
 */
package com.dorbelia.delivery.dvbs;

import android.ect.dtv.DTVMsg;
import android.ect.dtv.IDTVService;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

class DTVMsgParam {
	
	private static final String TAG = "DTVMsgParam";
	
	private static final boolean DEBUG = false;

	/**
	 * Display rectangle in 1920x1080 coordinates, already scaled by setScreenSize. It starts as
	 * full screen and is sent as the "x,y,w,h" display screen by ChannelLegacyOpen and
	 * ChannelReconfigDisplayScreenParams.
	 */
	private int x = 0, y = 0,w = 1920,h = 1080;
	
	/**
	 * Set only by ChannelReconfigDisplayScreenParams. When false, the main display layer is always
	 * chosen whatever the rectangle is.
	 */
	private boolean zOrderTop = false;

	/**
	 * Null until setDTVService is called; while null, sendDTVMessage sends nothing and returns
	 * null.
	 */
	private IDTVService mDTVService;
	
	public static final String DTV_MODE_DVB_S = "DVB-S";
	public static final String DTV_MODE_IPTV = "IPTV";
	public static final String DTV_MODE_DVB_T = "DVB-T";
	public static final String DTV_MODE_DVB_C = "DVB-C";
	public static final String DTV_MODE_ATSC = "ATSC";
	/**
	 * Only DVB-S is compared anywhere here: in any other mode, ChannelLegacyOpen and getScanTime
	 * send their requests without tuner or service fields.
	 */
	private String dtvmode = DTV_MODE_DVB_S;
	private DTVControlHookUp mHook = null;

	public DTVMsgParam() {
        super();
		// The hook gets a reference to this object; channel open, close, pause and resume all
		// consult it before sending anything.
		mHook = new DTVControlHookUp(this);
    }
	
	public void setDTVService(IDTVService service) {
		this.mDTVService = service;
	}
	
	public String getDtvmode() {
		return dtvmode;
	}

	public void setDtvmode(String dtvmode) {
		this.dtvmode = dtvmode;
	}

	// scales the given rectangle from UI coordinates to 1920x1080 display coordinates
	public void setScreenSize(int m_X,int m_Y,int m_W,int m_H){

		// Each value is first forced into the source range and then scaled with integer
		// arithmetic, multiplying before dividing. For example, on the 1280x720 branch,
		// (640,360,640,360) becomes (960,540,960,540), and an x of 1 becomes 1 because 1920/1280
		// truncates. The bounds are checked one at a time, so x+w may still go past the edge:
		// x=1000 with w=1280 is kept as it is.
		if (DTVFunction.isG4Flatform()) {
			// An out-of-range origin falls back to 0, while an out-of-range or non-positive size
			// falls back to the full width or height.
			if(m_X<0 || m_X>=1280) m_X = 0;
			if(m_Y<0 || m_Y>=720) m_Y = 0;
			if(m_W<=0 || m_W>1280) m_W = 1280;
			if(m_H<=0 || m_H>720) m_H = 720;
	        
			m_X = m_X*1920/1280;
	        m_Y = m_Y*1080/720;
	        m_W = m_W*1920/1280;
	        m_H = m_H*1080/720;
		} else {
			// Other platforms use a 960x540 source space doubled on both axes, so (100,50,480,270)
			// becomes (200,100,960,540).
			if(m_X<0 || m_X>=960) m_X = 0;
			if(m_Y<0 || m_Y>=540) m_Y = 0;
			if(m_W<=0 || m_W>960) m_W = 960;
			if(m_H<=0 || m_H>540) m_H = 540;
	        
			m_X = m_X*1920/960;
	        m_Y = m_Y*1080/540;
	        m_W = m_W*1920/960;
	        m_H = m_H*1080/540;
		}

        x = m_X;
        y = m_Y;
        w = m_W;
        h = m_H;
    }
    
    /**
     * Sends the layer, source and destination strings as given, without scaling, and leaves the
     * stored rectangle unchanged.
     */
    public void setScreenSize(int layer, String src, String dest){    	
    	DTVMsg req = new DTVMsg();
    	req.mCommandString = "DTV_PLAYER_CHANGE_SOURCE_SCREEN";
		req.mCommandType = "REQ";
		req.dtv_player_display_screen_layer = Integer.toString(layer);
		req.dtv_player_source_screen = src;
		req.dtv_player_display_screen = dest;
   	
    	sendDTVMessage(req);
    }
    
    public void ChannelLegacyClose() {
    	// Nothing is sent if the hook refuses the stop. When it is sent, the hook is marked idle
    	// whatever the service replied.
    	if (!mHook.stop()) {
    		Log.w(TAG, "$$ can not stop!");
    		return;
    	}
        	
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_CHANNEL_LEGACY_CLOSE";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		// "CHANGE" is the only difference from ChannelCloseForApp, which sends the same command
		// with stop mode "STOP".
		req.dtv_player_stop_mode = "CHANGE";
		
		sendDTVMessage(req);
		mHook.status = DTVControlHookUp.ST_IDLE;
    }
    
    public void ChannelCloseForApp() {
    	if (!mHook.stop()) {
    		Log.w(TAG, "$$ can not stop!");
    		return;
    	}
        	
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_CHANNEL_LEGACY_CLOSE";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		req.dtv_player_stop_mode = "STOP";
		
		sendDTVMessage(req);
		mHook.status = DTVControlHookUp.ST_IDLE;
    }

    public void DTVPause()
    {
    	// Unlike close and resume, a sent suspend leaves the hook in ST_INIT rather than ST_IDLE.
    	if (!mHook.pause()) {
    		Log.w(TAG, "$$ can not pause!");
    		return;
    	}
        	
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_CHANNEL_LEGACY_SUSPEND";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		
		sendDTVMessage( req );
		mHook.status = DTVControlHookUp.ST_INIT;
    }

    public void DTVResume()
    {
    	// Resume is sent only if the hook allows it, and the status is then set to IDLE.
    	if (!mHook.resume()) {
    		Log.w(TAG, "$$ can not resume!");
    		return;
    	}
        	
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_CHANNEL_LEGACY_RESUME";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		
		sendDTVMessage(req);
		mHook.status = DTVControlHookUp.ST_IDLE;
    }

    /**
     * The CI suspend and resume requests skip the hook entirely and change no status.
     */
    public void DTVCIPause()
    {
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_CI_SUSPEND";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		
		sendDTVMessage( req );
    }
    
    public void DTVCIResume()
    {
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_CI_RESUME";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		
		sendDTVMessage( req );
    }
    
    /**
     * when success return true else return false
     */
    public boolean ChannelLegacyOpen(ChannelInfo newCh){
    	// Fails before the hook is touched when there is no channel.
    	if (newCh == null)
    	{
    		Log.w(TAG, "[Channel_Legacy_Open] No Selected Item");
    		return false;
    	}
    	
    	// A refusal from the hook also returns false, with nothing sent.
    	if (!mHook.play()) {
    		Log.w(TAG, "$$ can not play!");
    		return false;
    	}
        	
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_CHANNEL_LEGACY_OPEN";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		req.dtv_player_user = "PLAYER_USER_LIVE";
		if (dtvmode.equals(DTV_MODE_DVB_S))
		{
			req.dtv_player_mode = "PLAYER_MODE_AV_DVB_S_SI";
			req.dtv_player_tunner_freq = Integer.toString(newCh.getFrequency());
			req.dtv_player_tunner_modulation = newCh.getModulation();
			req.dtv_player_network_id = Integer.toString(newCh.getNetworkId());
			// The channel's service id fills both the service id and the program number.
			req.dtv_player_service_id = Integer.toString(newCh.getServiceId());
			req.dtv_player_program_number = Integer.toString(newCh.getServiceId());
			req.dtv_player_ts_id = Integer.toString(newCh.getTransportId());
			req.dtv_player_program_id = Integer.toString(newCh.getChannelId());
			req.dtv_tp_parameters = newCh.getTpParam();
			req.dtv_player_epg_gather_mode = "DVB_S_SI";
			req.dtv_tuner_lock_check = "ON";
		}
		// The source is always the full 1920x1080 frame; only the display rectangle comes from
		// setScreenSize.
		req.dtv_player_source_screen = "0,0,1920,1080";
		req.dtv_player_display_screen = x + "," + y + "," + w + "," + h;
		req.dtv_player_display_screen_color_key = "0xFFFFFFFF";
		// A full-screen rectangle always uses the main layer, even with zOrderTop set. Any smaller
		// rectangle goes to layer "2" only when zOrderTop is true; for example x=200 with
		// zOrderTop true gives "2".
		if ((x<=0 && y<=0 && w>= 1920 && h>= 1080) || !zOrderTop){
			req.dtv_player_display_screen_layer = "DISPLAY_SCREEN_LAYER_MAIN";
		}else{
			req.dtv_player_display_screen_layer = "2";
		}
		
		// A null reply, meaning no service or a failed remote call, returns false and leaves the
		// hook status unchanged. Any non-null reply counts as success.
		if (sendDTVMessage(req) == null)
			return false;
		mHook.status = DTVControlHookUp.ST_PLAYING;
		return true;
    }

    /**
     * Stores the flag first, so this request and any later ChannelLegacyOpen pick the layer with
     * the same rule from the current rectangle.
     */
    public void ChannelReconfigDisplayScreenParams(boolean zordertop){
    	this.zOrderTop = zordertop;
		DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_CHANNEL_RECONFIG_DISPLAY_SCREEN_PARAMETERS";
		req.mCommandType = "REQ";
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		req.dtv_player_source_screen = "0,0,1920,1080";
		req.dtv_player_display_screen = x + "," + y + "," + w + "," + h;
		req.dtv_player_display_screen_color_key = "0xFFFFFFFF";
		if ((x<=0 && y<=0 && w>= 1920 && h>= 1080) || !zOrderTop){
			req.dtv_player_display_screen_layer = "DISPLAY_SCREEN_LAYER_MAIN";
		}else{
			req.dtv_player_display_screen_layer = "2";
		}
		
		sendDTVMessage(req);
    }
    
    /**
     * Unlike ChannelLegacyOpen, this does not check curCh for null. It asks for a scan-time pass
     * with EPG gathering off, and only in DVB-S mode does it add the tuner frequency and
     * modulation.
     */
    public void getScanTime(ChannelInfo curCh){
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SCAN_TIME";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		req.dtv_player_user = "PLAYER_USER_SCAN_TIME";
		
		if (dtvmode.equals(DTV_MODE_DVB_S))
		{
			req.dtv_player_mode = "PLAYER_MODE_AV_DVB_S_SI";
			req.dtv_player_tunner_freq = Integer.toString(curCh.getFrequency());
			req.dtv_player_tunner_modulation = curCh.getModulation();
			req.dtv_player_epg_gather_mode = "NONE";
			req.dtv_tuner_lock_check = "ON";
		}
		
		sendDTVMessage(req);
    }
    
    /**
     * Sends the same DTV_SCAN_TIME command, but as the info user, and reads the current UTC time
     * from the decoded reply. A null or empty value is only logged and is still returned to the
     * caller.
     */
    public String getScanTimeInfo() {
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SCAN_TIME";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		req.dtv_player_user = "PLAYER_USER_SCAN_TIME_INFO";
		
		String rRs = sendDTVMessage(req);
		DTVMsg indiMsg = new DTVMsg();
        indiMsg.decode(rRs);
        
        if (indiMsg.dtv_scan_current_utc_time == null) {
        	Log.v(TAG, "[getScanTimeInfo] indiMsg.dtv_scan_current_utc_time = null");
        } else if (indiMsg.dtv_scan_current_utc_time.equals("")) {
        	Log.v(TAG, "[getScanTimeInfo] indiMsg.dtv_scan_current_utc_time = \"\"");
        }
        
    	return indiMsg.dtv_scan_current_utc_time;
    }
    
    /**
     * Returns a two-element list: index 0 is the reply's SNR and index 1 its BER, in either case
     * as the raw decoded string.
     */
    public ArrayList<String> getTunerSignalQuality(String freq, String modulation, String tpParams){
    	
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_GET_TUNER_STAT_INFO";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_mode = "PLAYER_MODE_AV_DVB_S_SI";
		req.dtv_tuner_freq = freq;
		req.dtv_tuner_modulation = modulation;
		req.dtv_tuner_bandwidth = "";
		req.dtv_tuner_symbolrate = "";
		req.dtv_tp_parameters = tpParams;
		// An empty frequency turns the tuner lock check off; any other value turns it on.
		if (freq.equals("")){
			req.dtv_tuner_lock_check = "OFF";
		}else{
			req.dtv_tuner_lock_check = "ON";
		}
		
		String rRs = sendDTVMessage(req);
		DTVMsg indiMsg = new DTVMsg();
        indiMsg.decode(rRs);
        ArrayList<String> ret_val = new ArrayList<String>();
        ret_val.add(indiMsg.dtv_tuner_snr);
        ret_val.add(indiMsg.dtv_tuner_ber);
                
        return ret_val;
    }
    
    /**
     * Returns the whole decoded reply so the caller can read whichever live-check fields it needs.
     */
    public DTVMsg getLiveCheckVarious(String freq, String modulation, String tpParams){
    	
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_CHECK_LIVE";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		req.dtv_player_mode = "PLAYER_MODE_AV_DVB_S_SI";
		req.dtv_tuner_freq = freq;
		req.dtv_tuner_modulation = modulation;
		req.dtv_tp_parameters = tpParams;
		
		String rRs = sendDTVMessage(req);
		DTVMsg indiMsg = new DTVMsg();
        indiMsg.decode(rRs);
        
    	return indiMsg;
    }
    
    /**
     * Returns the raw, undecoded reply. getMenuChannelLock decodes it itself.
     */
    public String getDTVConfig(){
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_GET_CONFIG";
		req.mCommandType = "REQ";
		
		return sendDTVMessage(req);
    }
    
    /**
     * The caller builds the entire request, including the command string; it is passed on
     * unchanged and the reply is dropped.
     */
    public void setDTVConfig(DTVMsg req){    	
    	sendDTVMessage(req);
    }

    /**
     * Sends a key/value pair and returns the decoded reply.
     */
    public DTVMsg stackVariable(String key, String val){
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_STACK_VARIABLE";
		req.mCommandType = "REQ";
		
		req.dtv_key_name = key;
		req.dtv_key_value = val;
		Log.i("dtvdev", "command = "+req.mCommandString);
		
		String rRs = sendDTVMessage(req);
		DTVMsg indiMsg = new DTVMsg();
        indiMsg.decode(rRs);
        
    	return indiMsg;
    }
    
    public DTVMsg getAudioList(){
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_GET_AUDIO";
		req.mCommandType = "REQ";
		String rs = sendDTVMessage(req);
		DTVMsg indiMsg = new DTVMsg();
        indiMsg.decode(rs);
		return indiMsg;
    }
    
    /**
     * Returns the command result field of the decoded reply rather than the whole message.
     */
    public String setAudio(String pid, String lang, String stereo){
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SET_AUDIO";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		req.dtv_audio_pid = pid;
		req.dtv_audio_lang = lang;
		req.dtv_audio_type = stereo;
				
		String rs = sendDTVMessage(req);
		DTVMsg indiMsg = new DTVMsg();
        indiMsg.decode(rs);
		
		return indiMsg.mCommandResult;
    }

    /**
     * Sends only the pid and codec, without the demux and player names used by setAudio.
     */
    public String setAudioMediaPlayer(String pid, String codec){
    	DTVMsg req = new DTVMsg();
    	req.mCommandString = "DTV_SET_AUDIO_MEDIAPLAYER";
    	req.mCommandType = "REQ";
    	req.dtv_audio_pid = pid;
    	req.dtv_audio_codec = codec;
    	
    	String rs = sendDTVMessage(req);
	    DTVMsg indiMsg = new DTVMsg();
	    indiMsg.decode(rs);
	    
    	return indiMsg.mCommandResult;
    }
    
    /**
     * The level comes back as the reply's string field, without being parsed.
     */
    public String getVolume(){
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_GET_VOLUME";
		req.mCommandType = "REQ";
		
		String rs = sendDTVMessage(req);
		DTVMsg indiMsg = new DTVMsg();
        indiMsg.decode(rs);
		
		return indiMsg.dtv_volume_level;
    }
    
    /**
     * The level string is passed through unchecked; setMute sends its flag string the same way.
     */
    public void setVolume(String newvol){
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SET_VOLUME";
		req.mCommandType = "REQ";
		
		req.dtv_volume_level = newvol;		
		sendDTVMessage(req);
    }
    
    public void setMute(String newstate){
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SET_MUTE";
		req.mCommandType = "REQ";
		
		req.dtv_volume_mute_flag = newstate;		
		sendDTVMessage(req);
    }
    
    /**
     * Queries the main live player with the audio flag and returns only its status field. The raw
     * and decoded replies are logged at verbose level.
     */
    public String getPlayerStatus(){
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_GET_PLAYER_STAT_INFO";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_mode = "PLAYER_MODE_AV_DVB_S_SI";
		req.dtv_player_name = "PLAYER_MAIN";
		req.dtv_player_user = "PLAYER_USER_LIVE";
		req.dtv_player_avflag = "PLAYER_AUDIO";
		
    	String rRs = sendDTVMessage(req);
    	Log.v(TAG, "[getPlayerStatus] called...rRs =  " + rRs);
    	DTVMsg indiMsg = new DTVMsg();
        indiMsg.decode(rRs);
        Log.v(TAG, "[getPlayerStatus] called...indiMsg =  " + indiMsg);
        Log.v(TAG, "[getPlayerStatus] called...status =  " + indiMsg.dtv_player_status);
    	
    	return indiMsg.dtv_player_status;
    }
    
    /**
     * The integer key value is sent as its decimal string.
     */
    public void KeyEventReq(String key_name, int key_value){
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_KEY_EVENT";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";		
		req.dtv_key_name = key_name;
		req.dtv_key_value = Integer.toString(key_value);
		
		sendDTVMessage(req);
    }

    public DTVMsg getSubtitle(){
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_GET_SUBTITLE";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		
		String resStr = sendDTVMessage(req);
		Log.i(TAG, "=========> " + resStr);
		DTVMsg resMsg = new DTVMsg();
		resMsg.decode(resStr);
		return resMsg;
    }

    /**
     * Returns the command result of the decoded reply. The type and language strings are sent as
     * given.
     */
    public String setSubtitle(String typeStr, String langcode){
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SET_SUBTITLE";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		req.dtv_subtitle_lang = langcode;
		req.dtv_subtitle_type = typeStr;
		
		String rs = sendDTVMessage(req);
		DTVMsg indiMsg = new DTVMsg();
        indiMsg.decode(rs);
		
		return indiMsg.mCommandResult;
    }
    
   
    public void SubtitleOnOff(boolean onoff){
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_SUBTITLE_ON_OFF";
		req.mCommandType = "REQ";
		
		// The boolean becomes the literal "ON" or "OFF"; TeletextOnOff and SetClosedCaption map
		// their flags the same way.
		if (onoff)
			req.dtv_subtitle_on_off = "ON";
		else
			req.dtv_subtitle_on_off = "OFF";
		
		sendDTVMessage(req);
    }
    
    public void TeletextOnOff(boolean onoff){
    	DTVMsg req = new DTVMsg();
		req.mCommandString = "DTV_TELETEXT_ON_OFF";
		req.mCommandType = "REQ";
		
		if (onoff)
			req.dtv_teletext_on_off = "ON";
		else
			req.dtv_teletext_on_off = "OFF";
		
		sendDTVMessage(req);
    }
    
    public void SetClosedCaption(boolean on_off, String cc_type) {
    	DTVMsg req = new DTVMsg();
    	req.mCommandString = "DTV_SET_CLOSEDCAPTION";
    	req.mCommandType = "REQ";
    	req.dtv_demux_name = "DEMUX_MAIN";
    	req.dtv_player_name = "PLAYER_MAIN";
    	if(on_off) {
        	req.dtv_cc_on_off = "ON";
    	} else {
        	req.dtv_cc_on_off = "OFF";
    	}
    	req.dtv_cc_type = cc_type;
    	
    	sendDTVMessage(req);
    }
    
    /**
     * Returns the raw reply string, which is null if nothing was sent.
     */
    public String GetClosedCaption() {
    	DTVMsg req = new DTVMsg();
    	req.mCommandString = "DTV_GET_CLOSEDCAPTION";
    	req.mCommandType = "REQ";
    	req.dtv_demux_name = "DEMUX_MAIN";
    	req.dtv_player_name = "PLAYER_MAIN";
    	
    	return sendDTVMessage(req);
    }
    
    /**
     * Asks for the multifeed channels of one service on one frequency and logs the raw reply
     * before decoding it.
     */
    public DTVMsg GetMultifeedChs(int freq, int sid) {
    	DTVMsg req = new DTVMsg();
    	req.mCommandString = "DTV_MULTIFEED_GET_CHS";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		req.dtv_player_tunner_freq = Integer.toString(freq);
		req.dtv_player_service_id = Integer.toString(sid);
		
		String resStr = sendDTVMessage(req);
		Log.i(TAG, "GetMultifeedChs =========> " + resStr);
		DTVMsg resMsg = new DTVMsg();
		resMsg.decode(resStr);
		return resMsg;
    }
    
    /**
     * The chosen feed index travels in the scan-index field of the request.
     */
    public String OpenMultifeedCh(int freq, int sid, int ch) {
    	DTVMsg req = new DTVMsg();
    	req.mCommandString = "DTV_MULTIFEED_CHANNEL_OPEN";
		req.mCommandType = "REQ";
		
		req.dtv_demux_name = "DEMUX_MAIN";
		req.dtv_player_name = "PLAYER_MAIN";
		req.dtv_player_tunner_freq = Integer.toString(freq);
		req.dtv_player_service_id = Integer.toString(sid);
		req.dtv_scan_index = Integer.toString(ch);
		
		String rs = sendDTVMessage(req);
		DTVMsg indiMsg = new DTVMsg();
        indiMsg.decode(rs);
		
		return indiMsg.mCommandResult;
    }
    
    /**
     * Index 0 is the first part of the menu lock value, index 1 the channel lock and index 2 the
     * second part of the menu lock; each defaults to true and is cleared unless the value is
     * exactly "ON". For example "ON:OFF" clears index 2, and "OFF" alone clears only index 0.
     */
    public boolean[] getMenuChannelLock(){
    	boolean[] ret = new boolean[3];  
    	ret[0] = true; ret[1] = true; ret[2] = true;
    	
    	String rRs = getDTVConfig();
		DTVMsg indiMsg = new DTVMsg();
        indiMsg.decode(rRs);
    	
    	String dtv_menu_lock = indiMsg.dtv_menu_lock;
    	if (dtv_menu_lock != null){
    		String[] menulock_split = dtv_menu_lock.split(":");
    		// A value with three or more colon-separated parts matches neither branch, so both
    		// menu entries stay true. An empty string splits into one empty part and clears index
    		// 0.
    		if(menulock_split.length == 1){
    			if(!menulock_split[0].equals("ON"))    				ret[0] = false;
    		}else if(menulock_split.length == 2){
    			if(!menulock_split[0].equals("ON"))
    				ret[0] = false;
    			
    			if(!menulock_split[1].equals("ON"))
    				ret[2] = false;
    		}

    	}
    	
    	if (!indiMsg.dtv_channel_lock.equals("ON"))  		ret[1] = false;
    	
    	return ret;
    }

    /**
     * Every request funnels through here. The message is encoded only when a service is present,
     * and both a missing service and a RemoteException, which is logged, yield null.
     */
    public String sendDTVMessage(DTVMsg _msg){

		String resStr = null;
		if(mDTVService != null){
			String reqStr = _msg.encode();
			try {
				resStr = mDTVService.sendDTVMsg(reqStr);
			} catch (RemoteException e) {
				Log.e(TAG, "[sendDTVMessage] request msg send error ", e.fillInStackTrace());
			}
		}
		
		return resStr;
	}
	
	public void sendByteArrayToCore(int cmd,byte[] data,int length) {
	}

    /**
     * This overload sends only the file name. The three-argument form adds the path and demux
     * number, which stopRecording also uses to pick the recording.
     */
    public void startRecording(String fileName) {
    	DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_RECORDING_START";
        req.mCommandType = "REQ";
        req.dtv_recording_FileName = fileName;
        sendDTVMessage(req);
    }

    public void startRecording(String demux_num, String filePath, String fileName) {
    	DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_RECORDING_START";
        req.mCommandType = "REQ";
        req.dtv_recording_FilePath = filePath;
        req.dtv_recording_FileName = fileName;
        req.dtv_recording_demux_num = demux_num;
        sendDTVMessage(req);
    }

    public void stopRecording(String demux_num) {
    	DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_RECORDING_STOP";
        req.mCommandType = "REQ";
        req.dtv_recording_demux_num = demux_num;
        sendDTVMessage(req);
    }

    public void createPSDKObserver() {
    	DTVMsg req = new DTVMsg();
    	req.mCommandString = "DTV_CREATE_PSDK_OBSERVER";
    	req.mCommandType = "REQ";
    	sendDTVMessage(req);
    }
    
    /**
     * The start position is sent as a decimal string. The other file-play controls send bare
     * commands, except seek and trick mode, which add their numbers as strings.
     */
    public void PVR_fileplay_start(String file_path, String file_name, long position){
    	DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_PVR_FILEPLAY_START";
        req.mCommandType = "REQ";
        req.dtv_pvr_fileplay_filepath = file_path;
        req.dtv_pvr_fileplay_filename = file_name;
        req.dtv_pvr_fileplay_position = Long.toString(position);
        sendDTVMessage(req);
    }
    
    public void PVR_fileplay_stop(){
    	DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_PVR_FILEPLAY_STOP";
        req.mCommandType = "REQ";
        sendDTVMessage(req);
    }
    
    public void PVR_fileplay_pause(){
    	DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_PVR_FILEPLAY_PAUSE";
        req.mCommandType = "REQ";
        sendDTVMessage(req);
    }
    
    public void PVR_fileplay_resume(){
    	DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_PVR_FILEPLAY_RESUME";
        req.mCommandType = "REQ";
        sendDTVMessage(req);
    }
    
    /**
     * The position and the whence value are forwarded as decimal strings, with no check of their
     * range.
     */
    public void PVR_fileplay_seek(long position, int whence){
    	DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_PVR_FILEPLAY_SEEK";
        req.mCommandType = "REQ";
        req.dtv_pvr_fileplay_seek_position = Long.toString(position);
        req.dtv_pvr_fileplay_seek_whence = Integer.toString(whence);
        sendDTVMessage(req);
    }
    
    public void PVR_fileplay_trickplay(int mode){
    	DTVMsg req = new DTVMsg();
        req.mCommandString = "DTV_PVR_FILEPLAY_TRICK";
        req.mCommandType = "REQ";        
        req.dtv_pvr_fileplay_trickmode = Integer.toString(mode);
        sendDTVMessage(req);    	
    }
    
}
