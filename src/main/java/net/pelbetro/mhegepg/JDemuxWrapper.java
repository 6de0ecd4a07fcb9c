/*
 * Bridges the JDemux section filter library to the EPG code. DTV broadcast messages are relayed
 * into JDemux, and JDemux calls back here as services and transponders start and stop and as
 * filtered sections arrive. On service start the PMT is scanned for a DSM-CC stream that has a
 * carousel identifier; the result is kept as the current stream and announced to a registered
 * Handler. filterStartForDsmcc then opens two section filters on that stream's PID. onSection
 * routes each section to the caller's callback through a table keyed by filter id, until the
 * callback asks to stop.
 */
package net.pelbetro.mhegepg;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.util.Pair;

import java.util.Map;
import java.util.TreeMap;

import net.pelbetro.jdemux.DTVMsgReceiver;
import net.pelbetro.jdemux.JDemux;
import net.pelbetro.jdemux.JDemuxCallback;

import org.xmlpull.v1.XmlPullParser;

public class JDemuxWrapper implements JDemuxCallback{
	private static final String TAG = "MHEG5EPG";
	private static final int CAROUSEL_IDENTIFIER_DESCRIPTOR = 0x13;

	protected static final int FR_STOP_FILTER = 0;
	protected static final int FR_CONTINUE_FILTER = 1;

	protected static final int WHAT_ONREADY_DSMCC = 0xC9;

	/**
	 * Every DTV broadcast node received is passed straight to JDemux, which then drives the
	 * JDemuxCallback methods below.
	 */
	private DTVMsgReceiver mTVReceiver = new DTVMsgReceiver() {
		@Override
		public void onReceiveNode(String command, String type, XmlPullParser parser) {
			mJDemux.onRecieveMsg(command, type, parser);
		}
	};

	private JDemux mJDemux;
	private Handler mCallbackHandler;
	/**
	 * Maps filter id to callback for each filter this class started; onSection looks entries up
	 * here, and clearFilter and an FR_STOP_FILTER return remove them.
	 */
	private TreeMap<Integer, IFunction<ContentValues>> mFilterCallbackTable = new TreeMap<>();

	private int mCurFreqId;
	/**
	 * The DSM-CC stream found in the current service's PMT; null before one is found and after
	 * onStopService.
	 */
	private ElementStream curDsmccEs = null;

	public JDemuxWrapper(Context ctx) {
		mJDemux = new JDemux(this, ctx.getContentResolver());
		mTVReceiver.registerSelfReceiver(ctx);
	}

	/** Unregisters what the constructor registered with ctx. */
	public void release(Context ctx) {
		ctx.unregisterReceiver(mTVReceiver);
	}

	public void connectDTV(IBinder binder) {
		mJDemux.connectDTV(binder);
	}

	public void disconnectDTV() {
		mJDemux.disconnectDTV();
	}

	public void clearFilter() {
		for (Map.Entry<Integer, IFunction<ContentValues>> elem : mFilterCallbackTable.entrySet()) {
			// Always the main demux, matching the demux that filterStartForDsmcc allocates on.
			mJDemux.stopFilter(JDemux.DMX_MAIN, elem.getKey());
			mJDemux.freeFilter(JDemux.DMX_MAIN, elem.getKey());
			Log.i(TAG, "Remove filter - " + elem.getKey());
		}
		// The table is cleared after the loop rather than inside it, so the entry set is not
		// changed while it is being iterated.
		mFilterCallbackTable.clear();
	}

	@Override
	public boolean onPatSection(int demux, byte[] secs, int length, int filterId) {
		return false;
	}

	@Override
	public boolean onSection(int demux, int pid, byte[] secs, int length, int filterId) {
		// Returns true only when filterId is in the table.
		boolean result = false;
		if (mFilterCallbackTable.containsKey(filterId)) {
			// The callback receives the PID, the length and the raw section bytes under the
			// ContentValues keys pid, section_length and section.
			ContentValues arg = new ContentValues();
			arg.put("pid", pid);
			arg.put("section_length", length);
			arg.put("section", secs);
			int ret = mFilterCallbackTable.get(filterId).execute(arg);
			// FR_STOP_FILTER stops and frees the filter on the demux it came from and drops its
			// entry; any other return keeps the filter running.
			if (ret == FR_STOP_FILTER) {
				mJDemux.stopFilter(demux, filterId);
				mJDemux.freeFilter(demux, filterId);
				mFilterCallbackTable.remove(filterId);
			}
			result = true;
		}
		return result;
	}

	@Override
	public boolean onStartService(int demux, int satAngle, int frequency, int sid, int programId, int vpid, int apid, int spid,
			byte[] pmtSection) {
		boolean result = false;
		ElementStream es;
		// curDsmccEs is replaced only when a stream with a positive carousel id is found;
		// otherwise it keeps its previous value.
		es = parsePmtForDsmcc(pmtSection, 0, pmtSection.length);
		if (es != null && es.carousel_id > 0) {
			Log.d(TAG, "found dsmcc section - " + es.es_pid);
			curDsmccEs = es;
			if (mCallbackHandler != null) {
				// The message is posted only if setOnReadyHandler was called before the service
				// started.
				mCallbackHandler.sendEmptyMessage(WHAT_ONREADY_DSMCC);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Scans a PMT section for a stream of type 0x0b, the MPEG-2 type for DSM-CC sections, that
	 * carries a carousel identifier descriptor, and returns its PID and carousel id, or null. A
	 * section shorter than the 12-byte fixed header, or one reaching past the array, gives null.
	 */
	private ElementStream parsePmtForDsmcc(byte[] section, int pos, int sec_size) {
		if (section == null || sec_size < 12 || sec_size > section.length - pos) {
			return null;
		}
		ElementStream retval = new ElementStream();
		retval.carousel_id = -1;
		int offset, i;
		int program_number = ((section[pos+3] & 0xFF) << 8) | (section[pos+4] & 0xFF);
		int program_info_length = ((section[pos+10] & 0x0F) << 8) | (section[pos+11] & 0xFF);
		// section_end excludes the trailing 4-byte CRC, so the stream loop never reads the CRC as
		// an entry.
		int section_end = sec_size - 4;

		// Stream entries begin after the 12-byte header and the program descriptors;
		// program_info_length is the low 12 bits of bytes 10 and 11, e.g. 0xF0 0x06 gives 6 and
		// puts the first entry at byte 18.
		offset = pos + 12 + program_info_length;
		for (; offset + 5 <= section_end;) {
			int es_pid, es_info_length;
			int stream_type = section[offset] & 0xFF;
			es_pid = ((section[offset+1] & 0x1F) << 8) | (section[offset+2] & 0xFF);
			es_info_length = ((section[offset+3] & 0x0F) << 8) | (section[offset+4] & 0xFF);
			offset += 5;
			// When an entry's descriptor length runs past section_end, its descriptors are not
			// parsed, but offset still advances by that length, which ends the loop.
			if (es_info_length != 0 && es_info_length <= section_end - offset) {
				// check whether the selected es container has carousel or not.
				if (stream_type == 0x0b) {
					// Walks the tag-length descriptors; the check idx + 6 <= es_info_length keeps
					// all four identifier bytes inside the descriptor loop before they are read.
					for (int idx = 0; idx + 2 <= es_info_length; ) {
						int tag = section[offset+idx] & 0xFF;
						int len = section[offset+idx+1] & 0xFF;
						if ((tag == CAROUSEL_IDENTIFIER_DESCRIPTOR) && len >= 4 && idx + 6 <= es_info_length) {
							// Reads a big-endian 32-bit identifier, e.g. bytes 00 00 00 04 give 4.
							// A later matching descriptor overwrites an earlier one, and an
							// identifier with the top bit set comes out negative and is rejected
							// below.
							retval.carousel_id = ((section[offset+idx+2] << 24) & 0xFF000000)
									| ((section[offset+idx+3] << 16) & 0xFF0000)
									| ((section[offset+idx+4] << 8) & 0xFF00)
									| (section[offset+idx+5] & 0xFF);
							retval.es_pid = es_pid;
						}
						idx += 2 + len;
					}
				}
			}
			offset += es_info_length;
		}

		// es_pid stays 0 and carousel_id stays -1 when no matching descriptor was seen.
		if (retval.es_pid == 0 || retval.carousel_id <= 0) {
			return null;
		}
		return retval;
	}

	@Override
	public boolean onStartTransponder(int demux, int freqId, int satLongitude, int frequency, int symbolRate,
			String polarity) {
		// getCurFreqId() returns it.
		mCurFreqId = freqId;
		return false;
	}

	@Override
	public boolean onStopService(int demux) {
		// Clearing the stream here makes hasDsmcc false until the next service start finds a
		// carousel.
		curDsmccEs = null;
		return true;
	}

	@Override
	public boolean onStopTransponder(int demux) {
		return false;
	}

	@Override
	public boolean onUpdateService(int demux, int vpid, int apid, int spid) {
		return false;
	}
	/**
	 * Expects onStartService to have found a DSM-CC stream. Starts two filters on its PID, one
	 * with pattern 0x3c and one with 0x3b, each with a full 0xFF mask, and routes both to the same
	 * callback. If the second filter fails, the first stays registered.
	 */
	public void filterStartForDsmcc(IFunction<ContentValues> callback) {
		int newFid;

		newFid = mJDemux.allocFilter(JDemux.DMX_MAIN);
		if (newFid < 0) {
			android.util.Log.e(TAG, "filter alloc fail");
			return;
		}
		int carousel_id = curDsmccEs.carousel_id;
		byte[] mask = new byte[] { (byte) 0xFF };
		byte[] ddb_pattern = new byte[] { (byte) 0x3c };
		int ret = mJDemux.startFilter(JDemux.DMX_MAIN, newFid, curDsmccEs.es_pid, ddb_pattern.length, ddb_pattern, mask);
		if (ret < 0) {
			android.util.Log.e(TAG, "DDB filter create fail");
			mJDemux.freeFilter(JDemux.DMX_MAIN, newFid);
			return;
		}
		// The callback is registered only after startFilter succeeds, so a failed start leaves no
		// table entry.
		mFilterCallbackTable.put(newFid, callback);
		Log.d(TAG, "Add Filter - " + newFid);

		newFid = mJDemux.allocFilter(JDemux.DMX_MAIN);
		if (newFid < 0) {
			android.util.Log.e(TAG, "filter alloc fail");
			return;
		}
		mask = new byte[] { (byte) 0xFF };
		byte[] ddi_pattern = new byte[] { (byte) 0x3b };
		ret = mJDemux.startFilter(JDemux.DMX_MAIN, newFid, curDsmccEs.es_pid, ddi_pattern.length, ddi_pattern, mask);
		if (ret < 0) {
			android.util.Log.e(TAG, "DDI filter create fail");
			mJDemux.freeFilter(JDemux.DMX_MAIN, newFid);
			return;
		}
		mFilterCallbackTable.put(newFid, callback);
		Log.d(TAG, "Add Filter - " + newFid);
	}

	public int getCurFreqId() {
		return mCurFreqId;
	}

	public boolean hasDsmcc() {
		return curDsmccEs != null;
	}

	/**
	 * Returns the pair (carousel id, PID); call it only while hasDsmcc is true.
	 */
	public Pair<Integer, Integer> getDsmcc() {
		return new Pair<Integer, Integer>(curDsmccEs.carousel_id, curDsmccEs.es_pid);
	}

	public void setOnReadyHandler(Handler handler) {
		mCallbackHandler = handler;
	}

	/**
	 * Formats len bytes starting at offset as two-digit hex, each followed by a comma, e.g. {0x05,
	 * 0xAB} gives title + "0x05,0xab,".
	 */
	public static String memPrint(String title, byte[] buf, int offset, int len) {
		StringBuilder buffer = new StringBuilder(16 + (len - offset) * 4);
		buffer.append(title);
		for (int i = offset; i < offset + len; i++) {
			if ((buf[i] & 0xFF) > 0x0F) {
				buffer.append("0x" + Integer.toHexString(buf[i] & 0xFF) + ",");
			} else {
				buffer.append("0x0" + Integer.toHexString(buf[i] & 0xFF) + ",");
			}
		}

		return buffer.toString();
	}
}
