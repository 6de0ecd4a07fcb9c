/*
 * Reads and writes single channel rows through the service channel content URI, serving
 * ChannelInfo's lazy loading and updates. One shared instance holds a ContentResolver and a
 * FrequencyDVBS helper supplied by activity. Until activity runs, or after deactivity, query
 * returns null and update does nothing. query turns a row into a full ChannelInfo, adding
 * modulation and transponder parameters looked up from the packed frequency.
 */
package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

class DTVChInfoQueryBuffer {
	private static final String TAG="DTVChInfoQueryBuffer";
	private static DTVChInfoQueryBuffer instance=null;
	
	private ArrayList<ChannelInfo> channelBuf = new ArrayList<ChannelInfo>(20);
	/**
	 * The column order fixes the cursor indexes read in query, from 0 for channel_id to 18 for
	 * desc; reordering or inserting a column means renumbering every getInt and getString there.
	 */
	private String[] projection = new String[]{"channel_id", "service_id", "network_id", "transport_id",
			"service_name", "service_type","frequency",
			"favor","locking", "resolution", "ca_mode",
			"nvideo","naudio","nsubtitle","nttx",
			"video_pid","audio_pid","pcr_pid","desc"
	};
	private ContentResolver mCr;		// Content resolver to search Channel Info Table
	private FrequencyDVBS mTpListHelper=null;
	
	private DTVChInfoQueryBuffer(){
	}
	/**
	 * The unlocked null test skips the lock once the instance exists, and the second test inside
	 * the lock keeps two racing threads from each creating one.
	 */
	public static DTVChInfoQueryBuffer getInstance(){
		if(instance==null){
			synchronized(DTVChInfoQueryBuffer.class){
				if(instance==null){
					instance = new DTVChInfoQueryBuffer();
				}
			}
		}
		return instance;
	}
	public void activity(Activity mCurActivity,FrequencyDVBS tplist){
		mTpListHelper=tplist;
		mCr=mCurActivity.getContentResolver(); 
	}
	/**
	 * Drops the resolver and the helper, so later query and update calls return early.
	 */
	public void deactivity(){
		mCr=null;
		channelBuf.clear();
		mTpListHelper=null;
	}
	public void reset(){
		channelBuf.clear();
	}
	
	public ChannelInfo query(int chid){
		if(mCr==null){
			return null;
		}
		ChannelInfo ch=null;
		Cursor cur=mCr.query(DTVCPDef.CONTENT_SERVICE_CHANNEL, projection,
					"channel_id=" + chid, null, null);
		// If several rows match, each one builds a new ChannelInfo and the last is returned; no
		// rows leaves ch null.
		if(cur!=null && cur.moveToFirst()){
			while(!cur.isAfterLast()){
				int freq=cur.getInt(6);
				int sat_id =(freq>>16)&0xffff;
				int tp_id=freq&0xffff;
				String mod="";
				String param="";
				// Modulation and parameters stay empty strings unless the helper is set, both ids
				// are above zero and GetTpIndex finds the transponder.
				if(mTpListHelper!=null && sat_id>0 && tp_id>0)
				{
					int tp_index = mTpListHelper.GetTpIndex(sat_id,tp_id);
					if(tp_index>-1){
						mod=mTpListHelper.virtual_tp.get(tp_index).modulation;
						param=mTpListHelper.GetTpParams(tp_index);
					}
				}
				ch=new ChannelInfo(cur.getInt(0),sat_id,tp_id,
					cur.getInt(1), cur.getInt(2), cur.getInt(3),
					cur.getString(4), cur.getInt(5),freq,
					cur.getInt(7), cur.getInt(8), cur.getInt(9),cur.getInt(10),
					cur.getInt(11),cur.getInt(12),cur.getInt(13),
					cur.getInt(14),
					mod,param,
					cur.getInt(15),
					cur.getInt(16),
					cur.getInt(17),
					cur.getString(18)
				);
				cur.moveToNext();
			}
		}
		if(cur!=null){
			cur.close();
		}
		return ch;
	}
	public void update(int chid,String ch_name,boolean lock,boolean hidden,boolean fav){
		if(mCr==null){
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("service_name", ch_name);
		cv.put("locking", lock? 1:0);
		// hidden is written here but is not in projection, so query never reads it back, and a
		// ChannelInfo built there has mUserHidden false.
		cv.put("hidden",hidden? 1:0);
		cv.put("favor", fav?1:0);
		mCr.update(DTVCPDef.CONTENT_SERVICE_CHANNEL, cv,"channel_id="+ chid, null);
	}
}
