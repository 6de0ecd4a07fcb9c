package android.ect.dtv;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.pelbetro.jdemux.DtvMsgParam;

/**
 * Stand-in for the box's DTV middleware service (tuner, demux, player, recorder), which is a
 * device and is not rebuilt. It answers each request with a RES of the same command and
 * DTV_SUCCESS, keeps the dtv_ values that requests set and puts them into its replies, and keeps
 * the requests it received, in order. Its demux works on a transport stream that it is handed:
 * opening a channel opens the service of the stream's PAT, and section filters get the sections
 * of the stream that match, in stream order. Indications go out as the broadcast
 * android.dtv.action.DTVMSG with the String extra msg.
 */
public class DTVService extends IDTVService.Stub {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** the requests received, in order */
	public final ArrayList<DTVMsg> requests = new ArrayList<DTVMsg>();
	/** the dtv_ values kept */
	public final HashMap<String, String> values = new HashMap<String, String>();
	/** the stack variables kept, by name */
	public final HashMap<String, String> stack = new HashMap<String, String>();
	private final TreeMap<Integer, byte[][]> mFilters = new TreeMap<Integer, byte[][]>();
	private final TreeMap<Integer, Integer> mFilterPids = new TreeMap<Integer, Integer>();
	private int mNextFilter = 0;
	private boolean mPlaying = false;
	/** the stream's sections, each with its PID, in stream order */
	private final ArrayList<Object[]> mSections = new ArrayList<Object[]>();
	private byte[] mPmt;

	public DTVService(Context context) {
		mContext = context;
	}

	/** The transport stream that the tuner delivers (188-byte packets). */
	public void setTransportStream(byte[] ts) {
		mSections.clear();
		HashMap<Integer, java.io.ByteArrayOutputStream> open = new HashMap<Integer, java.io.ByteArrayOutputStream>();
		for (int p = 0; p + 188 <= ts.length; p += 188) {
			if (ts[p] != 0x47)
				continue;
			int pid = ((ts[p + 1] & 0x1f) << 8) | (ts[p + 2] & 0xff);
			boolean start = (ts[p + 1] & 0x40) != 0;
			int off = p + 4;
			if ((ts[p + 3] & 0x20) != 0)
				off += 1 + (ts[p + 4] & 0xff);
			if ((ts[p + 3] & 0x10) == 0 || off >= p + 188)
				continue;
			java.io.ByteArrayOutputStream buf = open.get(pid);
			if (start) {
				int pointer = ts[off++] & 0xff;
				if (buf != null)
					buf.write(ts, off, Math.min(pointer, p + 188 - off));
				collect(pid, buf);
				off += pointer;
				buf = new java.io.ByteArrayOutputStream();
				open.put(pid, buf);
			}
			if (buf != null)
				buf.write(ts, off, p + 188 - off);
			collect(pid, buf);
		}
	}

	/** Moves every whole section at the front of buf into the stream's sections. */
	private void collect(int pid, java.io.ByteArrayOutputStream buf) {
		if (buf == null)
			return;
		byte[] b = buf.toByteArray();
		int off = 0;
		while (off + 3 <= b.length && (b[off] & 0xff) != 0xff) {
			int len = 3 + (((b[off + 1] & 0x0f) << 8) | (b[off + 2] & 0xff));
			if (off + len > b.length)
				break;
			byte[] section = new byte[len];
			System.arraycopy(b, off, section, 0, len);
			mSections.add(new Object[] { pid, section });
			off += len;
		}
		buf.reset();
		if (off + 3 <= b.length && (b[off] & 0xff) != 0xff)
			buf.write(b, off, b.length - off);
	}

	/** The PMT section of the program, as the stream's PAT gives it, or null. */
	private byte[] findPmt(int program) {
		for (Object[] pat : mSections) {
			byte[] s = (byte[]) pat[1];
			if ((Integer) pat[0] != 0 || s[0] != 0)
				continue;
			for (int i = 8; i + 4 <= s.length - 4; i += 4) {
				if ((((s[i] & 0xff) << 8) | (s[i + 1] & 0xff)) != program)
					continue;
				int pmtPid = ((s[i + 2] & 0x1f) << 8) | (s[i + 3] & 0xff);
				for (Object[] pmt : mSections) {
					byte[] t = (byte[]) pmt[1];
					if ((Integer) pmt[0] == pmtPid && t[0] == 2)
						return t;
				}
			}
		}
		return null;
	}

	@Override
	public String sendDTVMsg(String msg) {
		DTVMsg req = new DTVMsg();
		req.decode(msg);
		requests.add(req);
		DTVMsg res = new DTVMsg();
		String command = req.mCommandString;
		if (command.equals("DTV_STACK_VARIABLE")) {
			if (!"".equals(req.dtv_key_value))
				stack.put(req.dtv_key_name, req.dtv_key_value);
			res.dtv_key_name = req.dtv_key_name;
			res.dtv_key_value = stack.get(req.dtv_key_name);
		} else {
			values.putAll(paras(msg));
			for (Map.Entry<String, String> e : values.entrySet())
				set(res, e.getKey(), e.getValue());
		}
		if (command.equals("DTV_CHANNEL_LEGACY_OPEN")) {
			indicate("DTV_CHANNEL_LEGACY_OPEN_DONE");
			mPmt = findPmt(Integer.parseInt(req.dtv_player_program_number));
			if (mPmt != null)
				indicate("DTV_JDEMUX_SERVICE_OPEN", "dtv_demux_name", "DEMUX_MAIN", "dtv_player_program_id",
						req.dtv_player_program_id, "dtv_jcas_section_hexstr", DtvMsgParam.byte2text(mPmt, 0, mPmt.length));
		} else if (command.equals("DTV_JDEMUX_ALLOC_FILTER")) {
			res.mResultValue = Integer.toString(mNextFilter++);
		} else if (command.equals("DTV_JDEMUX_START_FILTER")) {
			int id = Integer.parseInt(req.dtv_jcas_filtering_id);
			mFilters.put(id, new byte[][] { DtvMsgParam.text2byte(req.dtv_jdemux_filter_value),
					DtvMsgParam.text2byte(req.dtv_jdemux_filter_mask) });
			mFilterPids.put(id, Integer.parseInt(req.dtv_jcas_filter_pid));
			play();
			res.mResultValue = "0";
		} else if (command.equals("DTV_JDEMUX_STOP_FILTER") || command.equals("DTV_JDEMUX_FREE_FILTER")) {
			mFilters.remove(Integer.parseInt(req.dtv_jcas_filtering_id));
			res.mResultValue = "0";
		} else if (command.equals("DTV_JDEMUX_GET_PMT")) {
			res.mResultValue = mPmt == null ? "" : Base64.encodeToString(mPmt, Base64.NO_WRAP);
		} else if (command.startsWith("DTV_JDEMUX_")) {
			res.mResultValue = "0";
		}
		res.mCommandString = command;
		res.mCommandType = "RES";
		res.mCommandResult = "DTV_SUCCESS";
		return res.encode();
	}

	/**
	 * Sends the stream's sections to the filters that are running, in stream order, once the
	 * filters started in one go are all in place, as a demux does.
	 */
	private void play() {
		if (mPlaying)
			return;
		mPlaying = true;
		mHandler.post(new Runnable() {
			public void run() {
				mPlaying = false;
				for (Object[] s : mSections) {
					byte[] section = (byte[]) s[1];
					for (Map.Entry<Integer, byte[][]> f : new TreeMap<Integer, byte[][]>(mFilters).entrySet()) {
						if (!mFilterPids.get(f.getKey()).equals(s[0]) || !matches(section, f.getValue()[0], f.getValue()[1]))
							continue;
						indicate("DTV_JDEMUX_SECTION", "dtv_demux_name", "DEMUX_MAIN", "dtv_jcas_filtering_id",
								f.getKey().toString(), "dtv_jcas_filter_pid", s[0].toString(), "dtv_jcas_section_hexstr",
								Base64.encodeToString(section, Base64.NO_WRAP));
					}
				}
			}
		});
	}

	private static boolean matches(byte[] section, byte[] value, byte[] mask) {
		for (int i = 0; i < value.length; i++)
			if (i >= section.length || (section[i] & mask[i]) != (value[i] & mask[i]))
				return false;
		return true;
	}

	/** Sends an indication with the given name/value pairs. */
	public void indicate(String command, String... paras) {
		DTVMsg ind = new DTVMsg();
		ind.mCommandString = command;
		ind.mCommandType = "IND";
		for (int i = 0; i + 1 < paras.length; i += 2)
			set(ind, paras[i], paras[i + 1]);
		mContext.sendBroadcast(new Intent("android.dtv.action.DTVMSG").putExtra("msg", ind.encode()));
	}

	/** The requests received with this command, in order. */
	public ArrayList<DTVMsg> requests(String command) {
		ArrayList<DTVMsg> list = new ArrayList<DTVMsg>();
		for (DTVMsg m : requests)
			if (m.mCommandString.equals(command))
				list.add(m);
		return list;
	}

	/** The paras that the message carries (not the values decode gives absent fields). */
	private static Map<String, String> paras(String msg) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		org.w3c.dom.Node params = DTVMsg.parseMessage(msg, new String[4]);
		for (org.w3c.dom.Node n = params.getFirstChild(); n != null; n = n.getNextSibling()) {
			org.w3c.dom.Element e = (org.w3c.dom.Element) n;
			map.put(e.getAttribute("name"), e.getAttribute("value"));
		}
		return map;
	}

	private static void set(DTVMsg msg, String name, String value) {
		try {
			msg.set(name, value);
		} catch (Exception e) {
			throw new IllegalArgumentException(name, e);
		}
	}
}
