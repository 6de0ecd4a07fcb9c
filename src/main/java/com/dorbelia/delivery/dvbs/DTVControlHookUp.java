/*
 * Tracks a three-step playback state, ST_INIT to ST_IDLE to ST_PLAYING, and each call returns
 * whether it changed the state. play from ST_INIT calls param.DTVResume first, and pause from
 * ST_PLAYING calls param.ChannelCloseForApp before returning to ST_INIT.
 */
package com.dorbelia.delivery.dvbs;

class DTVControlHookUp {
	public int status;
	final static int ST_INIT = 0;
	final static int ST_IDLE = ST_INIT+1;
	final static int ST_PLAYING = ST_IDLE+1;
	private DTVMsgParam param;
	public DTVControlHookUp(DTVMsgParam p){
		param=p;
		status=ST_INIT;
	}
	boolean resume(){
		if(status<=ST_INIT)
		{
			status=ST_IDLE;
			return true;
		}
		return false;
	}
	boolean play(){
		if(status<=ST_IDLE)
		{
			if(status!=ST_IDLE){
				param.DTVResume();			
			}
			status = ST_PLAYING;
			return true;
		}
		return false;
	}	
	boolean stop(){
		if(status==ST_PLAYING)
		{
			status = ST_IDLE;
			return true;
		}
		return false;
	}
	boolean pause(){
		if(status>=ST_IDLE)
		{
			if(status!=ST_IDLE){
				param.ChannelCloseForApp();			
			}
			status=ST_INIT;
			return true;
		}
		return false;
	}

}
