/*
 * Converts a DTV service message between its public fields and its XML wire text. encode writes
 * the command header from the m-prefixed fields, then uses reflection to write one para per public
 * field whose name starts with dtv_ and whose value is set, so a new field travels without further
 * code. decode goes the other way through parseMessage, setting each para's field by name with
 * set. Afterwards it puts "" into a header left empty and its default into each ABSENT field the
 * text left out. decode never clears: a dtv_ field set earlier and not named in the new text keeps
 * its value.
 */
package android.ect.dtv;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * One message to or from the DTV service: a request (REQ), its reply (RES) or an indication (IND).
 * On the wire it is
 * <pre>
 * &lt;dtvmsg&gt;&lt;command name="DTV_GET_VOLUME" type="RES" result="DTV_SUCCESS" value=""/&gt;
 * &lt;parameters&gt;&lt;para name="dtv_volume_level" value="12"/&gt;&lt;/parameters&gt;&lt;/dtvmsg&gt;
 * </pre>
 * Each para is named after the field that carries it; encode sends the fields that were set.
 */
public class DTVMsg {
	/**
	 * The command name, written as the command's name attribute; decode leaves "" here when the
	 * text is no message.
	 */
	public String mCommandString;
	public String mCommandType;
	/** result status of a reply, DTV_SUCCESS or DTV_FAIL; mResult holds the same */
	public String mCommandResult;
	/**
	 * encode writes this as the result only when mCommandResult is null; decode always sets both
	 * to the same value.
	 */
	public String mResult;
	/** result value of a reply: a filter id, a section, 0 for success */
	public String mResultValue;

	/**
	 * Each dtv_ field travels under its own name, so renaming one changes the wire name; null
	 * means absent and is not sent.
	 */
	public String dtv_TS_buffering_delay, dtv_audio_codec, dtv_audio_count, dtv_audio_info, dtv_audio_lang;
	public String dtv_audio_pid, dtv_audio_pts, dtv_audio_type, dtv_cc_on_off, dtv_cc_type, dtv_channel_lock;
	public String dtv_daylight_saving, dtv_demux_name, dtv_dvb_scan_timeout, dtv_first_audio_language;
	public String dtv_jcas_ecw_hexstr, dtv_jcas_es_pid, dtv_jcas_filter_pid, dtv_jcas_filtering_id;
	public String dtv_jcas_ocw_hexstr, dtv_jcas_section_hexstr, dtv_jdemux_filter_mask, dtv_jdemux_filter_value;
	public String dtv_key_name, dtv_key_value, dtv_last_channel, dtv_menu_lock, dtv_motor_arg1, dtv_motor_cmd;
	public String dtv_order_by, dtv_order_by_arg, dtv_order_sat, dtv_pin_code, dtv_player_avflag;
	public String dtv_player_display_screen, dtv_player_display_screen_color_key;
	public String dtv_player_display_screen_layer, dtv_player_epg_gather_mode, dtv_player_mode, dtv_player_name;
	public String dtv_player_network_id, dtv_player_program_id, dtv_player_program_number;
	public String dtv_player_service_id, dtv_player_source_screen, dtv_player_status, dtv_player_stop_mode;
	public String dtv_player_ts_id, dtv_player_tunner_freq, dtv_player_tunner_modulation, dtv_player_user;
	public String dtv_pvr_fileplay_filename, dtv_pvr_fileplay_filepath, dtv_pvr_fileplay_position;
	public String dtv_pvr_fileplay_seek_position, dtv_pvr_fileplay_seek_whence, dtv_pvr_fileplay_trickmode;
	public String dtv_recording_FileName, dtv_recording_FilePath, dtv_recording_demux_num, dtv_recording_path;
	public String dtv_ret_radio_num, dtv_ret_tv_num, dtv_scan_action, dtv_scan_current_utc_time;
	public String dtv_scan_filter, dtv_scan_index, dtv_scan_last_index, dtv_scan_mode, dtv_scan_nit_on_off;
	public String dtv_scan_result, dtv_scanned_freq, dtv_scanned_major, dtv_scanned_minor, dtv_scanned_nit_fec;
	public String dtv_scanned_nit_freq, dtv_scanned_nit_polar, dtv_scanned_nit_symbol, dtv_scanned_nit_sys;
	public String dtv_scanned_nit_type, dtv_scannned_new_channel, dtv_scannned_service_name;
	public String dtv_scannned_service_type, dtv_stop_freeze, dtv_subtitle_count, dtv_subtitle_info;
	public String dtv_subtitle_lang, dtv_subtitle_on_off, dtv_subtitle_type, dtv_teletext_lang;
	public String dtv_teletext_on_off, dtv_timeshift_on_off, dtv_timezone_mode, dtv_tp_parameters;
	public String dtv_tuner_bandwidth, dtv_tuner_ber, dtv_tuner_freq, dtv_tuner_lock_check, dtv_tuner_locked;
	public String dtv_tuner_modulation, dtv_tuner_snr, dtv_tuner_symbolrate, dtv_utc_time_offset, dtv_video_pts;
	public String dtv_volume_level, dtv_volume_mute_flag;

	/**
	 * Primitive fields are never null, so encode leaves them out when they are 0 and a zero cannot
	 * be sent; decode parses them in set.
	 */
	public int dtv_record_event_id;
	public int dtv_pvr_fileplay_noti_event;
	public long dtv_pvr_fileplay_noti_current;
	public long dtv_pvr_fileplay_noti_total;

	/**
	 * Values a field takes when a decoded message leaves it out, for the readers that use it
	 * unchecked; the other fields stay null (absent).
	 */
	private static final HashMap<String, String> ABSENT = new HashMap<String, String>();
	static {
		// A key here that is not a public field name makes every decode throw
		// IllegalStateException, since getField fails in the loop that applies these defaults.
		for (String f : new String[] { "dtv_key_name", "dtv_scan_current_utc_time", "dtv_utc_time_offset",
				"dtv_scannned_service_type", "dtv_scannned_new_channel", "dtv_recording_path" })
			ABSENT.put(f, "");
		for (String f : new String[] { "dtv_daylight_saving", "dtv_timeshift_on_off", "dtv_stop_freeze" })
			ABSENT.put(f, "OFF");
		for (String f : new String[] { "dtv_tuner_locked", "dtv_tuner_snr", "dtv_tuner_ber", "dtv_ret_tv_num",
				"dtv_ret_radio_num" })
			ABSENT.put(f, "0");
		ABSENT.put("dtv_channel_lock", "ON");
	}

	/**
	 * The parameters element is always written, even when empty, because parseMessage treats a
	 * text without it as no message. The paras follow the order that getFields returns.
	 */
	public String encode() {
		StringBuilder sb = new StringBuilder("<dtvmsg><command");
		attr(sb, "name", mCommandString);
		attr(sb, "type", mCommandType);
		// mCommandResult wins over mResult, so a caller may set either one.
		attr(sb, "result", mCommandResult != null ? mCommandResult : mResult);
		attr(sb, "value", mResultValue);
		sb.append("/><parameters>");
		try {
			for (Field f : getClass().getFields()) {
				Object v = f.get(this);
				// Skips the m-prefixed header fields, unset strings, and int or long fields
				// holding zero; an empty string is still sent. Example: dtv_record_event_id = -31
				// is boxed to an Integer that does not equal 0, so it is written.
				if (!f.getName().startsWith("dtv_") || v == null || v.equals(0) || v.equals(0L))
					continue;
				sb.append("<para");
				attr(sb, "name", f.getName());
				attr(sb, "value", v.toString());
				sb.append("/>");
			}
		} catch (IllegalAccessException e) {
			// Reading one of this object's own public fields does not normally fail; the checked
			// exception is rewrapped so encode needs no throws clause.
			throw new IllegalStateException(e);
		}
		return sb.append("</parameters></dtvmsg>").toString();
	}

	/**
	 * Appends name="value" with &, < , > and the double quote escaped, so free text round-trips
	 * through the parser. A null value writes nothing, not even the name. Example: A&B <"1"> is
	 * written as A&amp;B &lt;&quot;1&quot;&gt;.
	 */
	private static void attr(StringBuilder sb, String name, String value) {
		if (value == null)
			return;
		sb.append(' ').append(name).append("=\"");
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		sb.append('"');
	}

	/**
	 * Fills this message from its wire form. Never throws: null or text that is no message leaves
	 * the fields absent.
	 */
	public void decode(String xml) {
		// parseMessage always leaves arg[3] non-null; the other three stay null when the text is
		// no message, and the defaults further down replace them.
		String[] arg = new String[4];
		Node params = parseMessage(xml, arg);
		mCommandString = arg[0];
		mCommandType = arg[1];
		mCommandResult = mResult = arg[2];
		mResultValue = arg[3];
		// Walks only the direct children of parameters: text nodes, and elements whose name is not
		// para in any case, are skipped.
		for (Node n = params == null ? null : params.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !n.getNodeName().equalsIgnoreCase("para"))
				continue;
			String name = ((Element) n).getAttribute("name");
			String value = ((Element) n).getAttribute("value");
			try {
				set(name, value);
			} catch (Exception e) {
				// a name that is no field, or a number that does not parse: ignored
			}
		}
		// Still null only when parseMessage found no message; an attribute that is merely missing
		// already reads as "".
		if (mCommandString == null) mCommandString = "";
		if (mCommandType == null) mCommandType = "";
		if (mCommandResult == null) mCommandResult = mResult = "";
		// A default goes only into a field that is still null, so a value the text sent, even "",
		// is kept.
		try {
			for (String f : ABSENT.keySet()) {
				Field field = getClass().getField(f);
				if (field.get(this) == null)
					field.set(this, ABSENT.get(f));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the field of that name from its wire value. */
	void set(String name, String value) throws Exception {
		// Looks up a public field of DTVMsg. An unknown name throws NoSuchFieldException and a bad
		// number throws NumberFormatException; decode ignores both. Example: "5000000000" parses
		// into a long field but fails for an int one.
		Field f = DTVMsg.class.getField(name);
		if (f.getType() == int.class)
			f.setInt(this, Integer.parseInt(value));
		else if (f.getType() == long.class)
			f.setLong(this, Long.parseLong(value));
		else
			f.set(this, value);
	}

	/**
	 * Reads a message: arg[0] the command, arg[1] the type, arg[2] the result status and arg[3] the
	 * result value ("" when it has none). Returns the parameters element, or null when the text is
	 * no message; arg[3] is never left null.
	 */
	public static Node parseMessage(String xml, String[] arg) {
		// Set before any return, so that arg[3] is never left null.
		arg[3] = "";
		if (xml == null)
			return null;
		try {
			// Any parse failure, such as plain text or a cut-off tag, reaches the catch and gives
			// null.
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			// Takes the first command and the first parameters element found anywhere under the
			// root, whatever the root is called.
			Element cmd = (Element) root.getElementsByTagName("command").item(0);
			Node params = root.getElementsByTagName("parameters").item(0);
			if (cmd == null || params == null)
				return null;
			arg[0] = cmd.getAttribute("name");
			arg[1] = cmd.getAttribute("type");
			arg[2] = cmd.getAttribute("result");
			// A missing attribute reads as "", so a reply with no value gives arg[3] = "". arg[0]
			// to arg[2] are assigned only on this path.
			arg[3] = cmd.getAttribute("value");
			return params;
		} catch (Exception e) {
			return null;
		}
	}
}
