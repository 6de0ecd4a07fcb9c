/*
 * Maps DVB triplets to channels and drives the TV service for the EPG engine. It looks up channel
 * ids in the DTV content provider, reports the current channel as argument text, sets the video
 * window and retunes. A window stored by videoPrepare takes effect only when videoPlay is called.
 */
package net.pelbetro.mhegepg;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;

import com.dorbelia.delivery.dvbs.ChannelInfo;
import com.dorbelia.delivery.dvbs.DTVFunction;

import java.util.ArrayList;

public class MhegBackend {
	private final int mSortScheme = DTVFunction.FilterScheme.CH_FILTER_SCHEME_DEFAULT;
	private final int mSortSatID = DTVFunction.FilterScheme.SAT_SELECT_ALL;
	private final int mSortModeTVRADIO = DTVFunction.FilterScheme.CH_FILTER_SCHEME_MODE_TVRADIO;
	protected ArrayList<ChannelInfo> mListChannelInfo = null;

	private DTVFunction dtvApi;
	private Context mCtx;

	private final String AUTHORITY = "android.ect.dtv.DTVContentProvider";
	private final Uri channel_uri = Uri.parse("content://" + AUTHORITY + "/service_channel");
	private final String[] channel_proj = { "channel_id" };

	int video_x, video_y, video_width, video_height;

	public MhegBackend(Context ctx, DTVFunction dtv) {
		mCtx= ctx;
		dtvApi = dtv;
	}

	/**
	 * Returns the channel_id of the first provider row matching the IDs, or 0 when no row matches.
	 * A negative tsid leaves the transport out of the selection, e.g. (-1, 2, 100) gives
	 * "network_id=2 AND service_id=100".
	 */
	public int getProgramId(int tsid, int onid, int sid) {
		int progId = 0;
		String argString;
		if (tsid < 0) {
			argString = "network_id=" + onid + " AND service_id=" + sid;
		} else {
			argString = "transport_id=" + tsid + " AND network_id=" + onid + " AND service_id=" + sid;
		}
		Cursor cur = mCtx.getContentResolver().query(channel_uri, channel_proj, argString, null, null);
		if (cur != null && cur.moveToFirst()) {
			progId = cur.getInt(0);
			cur.close();
		} else {
			Log.w("Service not found %s", argString);
			if (cur != null) {
				cur.close();
			}
		}
		return progId;
	}

	public String curProgramInfo() {
		StringArgument result = new StringArgument();
		ChannelInfo ch = dtvApi.GetCurChannel();
		// Produces one line per field, e.g. "-P 12\n-n 2\n-t 5\n-s 100\n".
		result.add("-P", ch.getChannelId());
		result.add("-n", ch.getNetworkId());
		result.add("-t", ch.getTransportId());
		result.add("-s", ch.getServiceId());
		return result.resultOut();
	}

	public void videoPrepare(int x, int y, int width, int height) {
		video_x = x;
		video_y = y;
		video_width = width;
		video_height = height;
	}
	public void videoPlay(int tsid, int onid, int service_id) {
		// Width and height are turned into right and bottom edges, e.g. 652, 56, 434, 223 gives
		// Rect(652, 56, 1086, 279).
		dtvApi.setScreenSize(new Rect(video_x, video_y, video_x + video_width, video_y + video_height));
		dtvApi.setzOrderTop(true);
	}

	public void videoStop() {
		dtvApi.setzOrderTop(false);
	}

	/**
	 * Does nothing when the triplet maps to no channel (id 0). The channel is searched first in
	 * the list under MainActivity.mOrgFilter and, if absent there, in a list over all satellites
	 * with the default scheme. The first match is tuned and announced by broadcast; a match in the
	 * second list also carries an extra reorder flag.
	 */
	public void retune(int tsid, int onid, int service_id) {
		ChannelInfo chInfo;
		int progId = getProgramId(tsid, onid, service_id);
		if (progId > 0) {
			Intent intent;
			mListChannelInfo = dtvApi.getChannelInfoList(MainActivity.mOrgFilter);
			if (mListChannelInfo != null) {
				for (ChannelInfo ch : mListChannelInfo) {
					if (ch.getChannelId() == progId) {
						Log.i("Change Channel : %s", ch.getServiceName());
						chInfo = ch;
						dtvApi.ChannelChange(chInfo);
						intent = new Intent("android.dtv.action.DTVMSG");
						intent.putExtra("custome", true);
						intent.putExtra("msg", "DTV_PLAY_CHANNEL_UPDATE_NOTI_EVENT");
						intent.putExtra("channel", progId);
						mCtx.sendBroadcast(intent);
						// Returning on the first match means the wider second search runs only
						// when the filtered list lacks the channel.
						return;
					}
				}

			}

			mListChannelInfo = dtvApi.getChannelInfoList(mSortSatID, mSortScheme, "", mSortModeTVRADIO, true);
			if (mListChannelInfo != null) {
				for (ChannelInfo ch : mListChannelInfo) {
					if (ch.getChannelId() == progId) {
						Log.i("Change Channel And Filter : %s", ch.getServiceName());
						chInfo = ch;
						dtvApi.ChannelChange(chInfo);
						intent = new Intent("android.dtv.action.DTVMSG");
						intent.putExtra("custome", true);
						intent.putExtra("msg", "DTV_PLAY_CHANNEL_UPDATE_NOTI_EVENT");
						intent.putExtra("channel", progId);
						intent.putExtra("reorder", 1);
						mCtx.sendBroadcast(intent);
						return;
					}
				}
			}
		}
	}
}
