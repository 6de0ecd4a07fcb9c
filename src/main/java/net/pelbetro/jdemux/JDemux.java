/*
 * Connects a DTV service to a JDemuxCallback for demultiplexer control. Incoming indications reach
 * onRecieveMsg with an XML pull parser and are looked up by a "command:type" key in a map filled
 * at construction. One handler per message reads the "para" name/value attributes and, if the
 * required fields are present, calls the matching callback, sometimes after resolving satellite
 * and transponder data through content provider queries. Outgoing requests build a DTVMsg, send it
 * through the DtvMsgParam created in connectDTV, and mostly decode the reply with
 * parseDtvResultReturn. connectDTV must therefore run before any request method, because mDtvMsg
 * stays null until then.
 */
package net.pelbetro.jdemux;

import android.content.ContentResolver;
import android.database.Cursor;
import android.ect.dtv.DTVMsg;
import android.ect.dtv.IDTVService;
import android.net.Uri;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Overrides connectDTV, disconnectDTV and onRecieveMsg from DTVClass; the handlers and request
 * methods below all depend on the fields set in the constructor and in connectDTV.
 */
public class JDemux extends DTVClass {
    /**
     * A compile-time constant; while true, setControlWord, the filter methods, setTSBuffering and
     * getPmtRequest write their arguments to the log.
     */
    protected final static boolean DEBUG=true;
    protected final static String TAG = "JDEMUX";
    private JDemuxCallback mCallback;
    private IDTVService mDtv;
    private ContentResolver mContentResolver;
    /**
     * Created in connectDTV and used by every request method to send a DTVMsg over mDtv and get
     * back the reply text.
     */
    private DtvMsgParam mDtvMsg;

    public static final int DMX_MAIN = 0;
    public static final int DMX_USER = 1;
    /**
     * Each name's position is its demux number. getDemuxNum maps a name back to 0 or 1, and the
     * request methods send DMX_NAME_ARR[dmx_id], so DMX_MAIN and DMX_USER must stay equal to their
     * positions here.
     */
    private static final String DMX_NAME_ARR[] = new String[] {"DEMUX_MAIN", "DMX_USER"};
    //error code
    private static final int JDEMUX_ERR_ILL_ARG = -3;
    /**
     * parseDtvResultReturn returns -2 when the reply's command or type does not match or its value
     * is not an integer; -3 comes only from the argument check in startFilter.
     */
    private static final int JDEMUX_ERR_RESULT_PARSING = -2;

    /**
     * Java runs field initializers before the constructor body, so the process_* handler fields
     * are already non-null when the constructor stores them here, even though they are declared
     * further down.
     */
    private HashMap<String, IFunction> messageDelegate = new HashMap<String, IFunction>();

    public JDemux(JDemuxCallback callback, ContentResolver contentResolver){
        mCallback = callback;
        mContentResolver = contentResolver;

        // Only these seven IND messages are registered; any other command/type pair reaching
        // onRecieveMsg finds no entry and is ignored.
        messageDelegate.put(getDelegateKey("DTV_JDEMUX_SERVICE_OPEN", "IND"), process_service_open_ind);
        messageDelegate.put(getDelegateKey("DTV_JDEMUX_SERVICE_CLOSE", "IND"), process_service_close_ind);

        messageDelegate.put(getDelegateKey("DTV_JDEMUX_TRANSPONDER_OPEN", "IND"), process_tp_open_ind);
        messageDelegate.put(getDelegateKey("DTV_JDEMUX_TRANSPONDER_CLOSE", "IND"), process_tp_close_ind);

        messageDelegate.put(getDelegateKey("DTV_JDEMUX_SERVICE_UPDATE", "IND"), process_service_update_ind);
        messageDelegate.put(getDelegateKey("DTV_JDEMUX_SECTION", "IND"), process_section_ind);
        messageDelegate.put(getDelegateKey("DTV_JDEMUX_ON_PAT", "IND"), process_on_pat);
    }

    /**
     * Example: ("DTV_JDEMUX_SECTION", "IND") gives "DTV_JDEMUX_SECTION:IND". Registration and
     * dispatch both build keys here, so they match exactly, case included.
     */
    private static String getDelegateKey(String comm, String type){
        return comm + ":" + type;
    }

    /**
     * Wraps the binder as IDTVService and creates the DtvMsgParam used by every request method;
     * calling it again replaces both.
     */
    @Override
    public IDTVService connectDTV(IBinder dtv) {
        Log.d(TAG, "connectDTV()");
        mDtv = IDTVService.Stub.asInterface(dtv);
        mDtvMsg = new DtvMsgParam();
        return mDtv;
    }

    /**
     * Only the service reference is cleared; mDtvMsg is kept, so a request method called
     * afterwards hands sendDtvMessage a null mDtv.
     */
    @Override
    public void disconnectDTV() {
        Log.d(TAG, "disconnectDTV()");
        mDtv = null;
    }

    @Override
    public void onRecieveMsg(String opName, String opType, XmlPullParser parser) {
        // A message missing its parser, name or type is dropped before dispatch, and a key with no
        // registered handler falls through silently.
        if(parser == null || opName == null || opType == null) return;
        Log.d(TAG, "command : " + opName); Log.d(TAG, "type : " + opType);

        final String key = getDelegateKey(opName, opType);
        if(messageDelegate.containsKey(key)){
            messageDelegate.get(key).execute(opName, opType, parser);
        }
    }

    // DTV_JDEMUX_SERVICE_OPEN IND
    private IFunction process_service_open_ind = new IFunction(){
        // Requires the demux name, the program id and the PMT bytes. The video, audio and subtitle
        // PIDs are optional and stay 0x1fff when absent. The channel is resolved and
        // onStartService called only when all three required fields were seen.
        @Override
        public void execute(String opName, String opType, XmlPullParser parser){
            int demux_num = -1;
            int program_id = -1;
            int vpid = 0x1fff;
            int apid = 0x1fff;
            int spid = 0x1fff;
            byte[] pmt = null;
            try{
                // Every handler starts this way: skipToParameter moves past a "parameters" start
                // tag, nextTag steps to the first child, and the loop then reads events until
                // next() returns an END_TAG.
                if(!skipToParameter(parser)) return;
                parser.nextTag();
                while(parser.next() != XmlPullParser.END_TAG){
                    if(parser.getEventType() != XmlPullParser.START_TAG) continue;
                    if(parser.getName().equals("para")){
                        String parm_name = parser.getAttributeValue(null, "name");
                        String parm_value = parser.getAttributeValue(null, "value");
                        if(parm_name.equalsIgnoreCase("dtv_demux_name"))
                            demux_num = getDemuxNum(parm_value);
                        else if(parm_name.equalsIgnoreCase("dtv_player_program_id"))
                            program_id = Integer.parseInt(parm_value);
                        else if(parm_name.equalsIgnoreCase("dtv_jcas_section_hexstr"))
                            pmt = DtvMsgParam.text2byte(parm_value);
                        else if(parm_name.equalsIgnoreCase("dtv_jdemux_vpid"))
                            vpid = Integer.parseInt(parm_value);
                        else if(parm_name.equalsIgnoreCase("dtv_jdemux_apid"))
                            apid = Integer.parseInt(parm_value);
                        else if(parm_name.equalsIgnoreCase("dtv_jdemux_spid"))
                            spid = Integer.parseInt(parm_value);
                        else
                            Log.w(TAG, " **[process_service_open_ind] decode - not required field [ " + parm_name +" ]");
                        // Consumes the end tag of the empty "para" element; without this step the
                        // next call to next() would return that END_TAG and end the loop after the
                        // first parameter.
                        parser.nextTag();
                    }
                }
            }catch(Exception e){
                // A parse error, or a NumberFormatException from Integer.parseInt, is only
                // printed. Fields read before the failure keep their values, and the
                // required-field check below still runs on them.
                e.printStackTrace();
            }
            // -1 and null mark a field as not received. getDemuxNum also returns -1 for an
            // unrecognised name, so such a name counts as missing.
            if(demux_num == -1 || program_id == -1 || pmt == null){
                Log.w(TAG, "onRecieveMsg() Lack of parameter");
            }else{
                // getChInfo runs three provider queries; if any of them finds no row, null comes
                // back and the indication ends with no callback.
                ChannelInfo ch = getChInfo(program_id);
                if(ch == null){
                    Log.w(TAG, "Channel is null : "+program_id);
                    return;
                }
                mCallback.onStartService(demux_num, ch.getSatAngle(), ch.getFrequency(), ch.getSid(), program_id, vpid, apid, spid, pmt);
            }
        }
    };

    // DTV_JDEMUX_SERVICE_CLOSE IND
    private IFunction process_service_close_ind = new IFunction(){
        @Override
        public void execute(String opName, String opType,
                XmlPullParser parser) {
            int demux_num = -1;
            try{
                if(!skipToParameter(parser)) return;
                parser.nextTag();
                while(parser.next() != XmlPullParser.END_TAG){
                    if(parser.getEventType() != XmlPullParser.START_TAG) continue;
                    if(parser.getName().equals("para")){
                        String parm_name = parser.getAttributeValue(null, "name");
                        String parm_value = parser.getAttributeValue(null, "value");
                        if(parm_name.equalsIgnoreCase("dtv_demux_name"))
                            demux_num = getDemuxNum(parm_value);
                        else
                            Log.w(TAG, " **[process_service_close_ind] decode - not required field [ " + parm_name +" ]");
                        parser.nextTag();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // Only the demux name is required; a missing or unrecognised name logs a warning
            // instead of calling onStopService.
            if(demux_num == -1){
                Log.w(TAG, "process_service_close_ind() Lack of parameter");
            }else{
                mCallback.onStopService(demux_num);
            }
        }
    };

    // DTV_JDEMUX_TRANSPONDER_OPEN IND
    private IFunction process_tp_open_ind = new IFunction(){
        @Override
        public void execute(String opName, String opType, XmlPullParser parser){
            int demux_num = -1;
            // Holds a packed reference, with the satellite id in the high 16 bits and the
            // transponder id in the low 16 bits, which is split below.
            int freq_id = -1;
            try{
                if(!skipToParameter(parser)) return;
                parser.nextTag();
                while(parser.next() != XmlPullParser.END_TAG){
                    if(parser.getEventType() != XmlPullParser.START_TAG) continue;
                    if(parser.getName().equals("para")){
                        String parm_name = parser.getAttributeValue(null, "name");
                        String parm_value = parser.getAttributeValue(null, "value");
                        if(parm_name.equalsIgnoreCase("dtv_demux_name"))
                            demux_num = getDemuxNum(parm_value);
                        else if(parm_name.equalsIgnoreCase("dtv_player_tunner_freq"))
                            freq_id = Integer.parseInt(parm_value);
                        else
                            Log.w(TAG, " **[process_tp_open_ind] decode - not required field [ " + parm_name + " ]");
                        parser.nextTag();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            if(demux_num == -1 || freq_id == -1){
                Log.w(TAG, "process_tp_open_ind() Lack of parameter");
            }else{
                // Example: freq_id 0x00030005 gives sat_id 3 and tp_id 5. The 0xffff mask keeps
                // sat_id within 0..65535 even when freq_id is negative.
                int sat_id = ((freq_id >> 16) & 0xffff);
                int tp_id = (freq_id & 0xffff);
                Uri uri = Uri.parse("content://net.inndodigital.search.RESULT/sat_search_result");
                // Reads the satellite's longitude by id. A null cursor or an empty result closes
                // any cursor and ends the handler without a callback.
                Cursor cur = mContentResolver.query(uri, new String[]{"longitude"}, "id="+sat_id, null, null);
                if(cur == null || cur.moveToFirst() == false){
                    Log.w(TAG, "sat db query fail");
                    if(cur != null) cur.close();
                    return;
                }
                int sat_longi = cur.getInt(0);
                cur.close();

                uri = Uri.parse("content://net.inndodigital.search.RESULT/tp_search_result");
                // Transponder rows are matched on both tp_id and sat_id. The columns are then read
                // by position, so frequency, symbol_rate and polarity must stay in this projection
                // order.
                cur = mContentResolver.query(uri, new String[]{"frequency", "symbol_rate", "polarity"}, "id="+tp_id+" and sat_id="+sat_id, null, null);
                if(cur == null || cur.moveToFirst() == false){
                    Log.w(TAG, "sat db query fail");
                    if(cur != null) cur.close();
                    return;
                }
                int frequency = cur.getInt(0);
                int symbol = cur.getInt(1);
                String pol = cur.getString(2);
                cur.close();

                mCallback.onStartTransponder(demux_num, freq_id, sat_longi, frequency, symbol, pol);
            }
        }
    };

    // DTV_JDEMUX_TRANSPONDER_CLOSE IND
    private IFunction process_tp_close_ind = new IFunction(){
        @Override
        public void execute(String opName, String opType, XmlPullParser parser){
            int demux_num = -1;
            try{
                if(!skipToParameter(parser)) return;
                parser.nextTag();
                while(parser.next() != XmlPullParser.END_TAG){
                    if(parser.getEventType() != XmlPullParser.START_TAG) continue;
                    if(parser.getName().equals("para")){
                        String parm_name = parser.getAttributeValue(null, "name");
                        String parm_value = parser.getAttributeValue(null, "value");
                        if(parm_name.equalsIgnoreCase("dtv_demux_name"))
                            demux_num = getDemuxNum(parm_value);
                        else
                            Log.w(TAG, " **[process_tp_close_ind] decode - not required field [ " + parm_name + " ]");
                        parser.nextTag();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // A missing or unrecognised demux name only logs a warning, and onStopTransponder is
            // not called.
            if(demux_num == -1) Log.w(TAG, "process_service_close_ind() Lack of parameter");
            else mCallback.onStopTransponder(demux_num);
        }
    };

    // DTV_JDEMUX_SERVICE_UPDATE
    private IFunction process_service_update_ind = new IFunction(){
        @Override
        public void execute(String opName, String opType, XmlPullParser parser){
            // Only the demux name is required here; any PID absent from the message reaches
            // onUpdateService as 0x1fff.
            int demux_num = -1;
            int vpid = 0x1fff;
            int apid = 0x1fff;
            int spid = 0x1fff;
            try{
                if(!skipToParameter(parser)) return;
                parser.nextTag();
                while(parser.next() != XmlPullParser.END_TAG){
                    if(parser.getEventType() != XmlPullParser.START_TAG) continue;
                    if(parser.getName().equals("para")){
                        String parm_name = parser.getAttributeValue(null, "name");
                        String parm_value = parser.getAttributeValue(null, "value");
                        if(parm_name.equalsIgnoreCase("dtv_demux_name"))
                            demux_num = getDemuxNum(parm_value);
                        else if(parm_name.equalsIgnoreCase("dtv_jcas_section_hexstr"))
                            DtvMsgParam.text2byte(parm_value);
                        else if(parm_name.equalsIgnoreCase("dtv_jdemux_vpid"))
                            vpid = Integer.parseInt(parm_value);
                        else if(parm_name.equalsIgnoreCase("dtv_jdemux_apid"))
                            apid = Integer.parseInt(parm_value);
                        else if(parm_name.equalsIgnoreCase("dtv_jdemux_spid"))
                            spid = Integer.parseInt(parm_value);
                        else
                            Log.w(TAG, " **[process_service_update_ind] decode - not required field [ " + parm_name + " ]");
                        parser.nextTag();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            if(demux_num == -1){
                Log.w(TAG, "onRecieveMsg() Lack of parameter");
            }else{
                mCallback.onUpdateService(demux_num, vpid, apid, spid);
            }
        }
    };

    // DTV_JDEMUX_SECTION
    private IFunction process_section_ind = new IFunction(){
        @Override
        public void execute(String opName, String opType, XmlPullParser parser){
            // All four fields are required before onSection is called. The section value is
            // Base64-decoded here, while the PMT and PAT handlers decode the same parameter name
            // with DtvMsgParam.text2byte.
            int demux_num = -1;
            int filtering_id = -1;
            int pid = -1;
            byte[] section = null;
            try{
                if(!skipToParameter(parser)) return;
                parser.nextTag();
                while(parser.next() != XmlPullParser.END_TAG){
                    if(parser.getEventType() != XmlPullParser.START_TAG) continue;
                    if(parser.getName().equals("para")){
                        String parm_name = parser.getAttributeValue(null, "name");
                        String parm_value = parser.getAttributeValue(null, "value");
                        if(parm_name.equalsIgnoreCase("dtv_demux_name"))
                            demux_num = getDemuxNum(parm_value);
                        else if(parm_name.equalsIgnoreCase("dtv_jcas_filtering_id"))
                            filtering_id = Integer.parseInt(parm_value);
                        else if(parm_name.equalsIgnoreCase("dtv_jcas_filter_pid"))
                            pid = Integer.parseInt(parm_value);
                        else if(parm_name.equalsIgnoreCase("dtv_jcas_section_hexstr"))
                            section = Base64.decode(parm_value, Base64.DEFAULT);
                        else
                            Log.w(TAG, " **[process_section_ind] decode - not required field [ " + parm_name + " ]");
                        parser.nextTag();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // The length passed is the whole decoded array, so the callback receives
            // section.length bytes starting at index 0.
            if( demux_num != -1 && pid != -1 && filtering_id != -1 && section != null)
                mCallback.onSection(demux_num, pid, section, section.length, filtering_id);
            else
                Log.w(TAG, "onRecieveMsg() Lack of parameter");
        }
    };


    // DTV_JDEMUX_ON_PAT
    private IFunction process_on_pat = new IFunction(){
        @Override
        public void execute(String opName, String opType, XmlPullParser parser){
            int demux_num = -1;
            byte[] section = null;
            try{
                if(!skipToParameter(parser)) return;
                parser.nextTag();
                while(parser.next() != XmlPullParser.END_TAG){
                    if(parser.getEventType() != XmlPullParser.START_TAG) continue;
                    if(parser.getName().equals("para")){
                        String parm_name = parser.getAttributeValue(null, "name");
                        String parm_value = parser.getAttributeValue(null, "value");
                        if(parm_name.equalsIgnoreCase("dtv_demux_name"))
                            demux_num = getDemuxNum(parm_value);
                        else if(parm_name.equalsIgnoreCase("dtv_jcas_section_hexstr"))
                            section = DtvMsgParam.text2byte(parm_value);
                        else
                            Log.w(TAG, " **[process_on_pat] decode - not required field [ " + parm_name + " ]");
                        parser.nextTag();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // Requires the demux name and the section; the trailing 0 is a fixed argument passed
            // with every PAT callback.
            if( demux_num != -1 && section != null)
                mCallback.onPatSection(demux_num, section, section.length, 0);
            else
                Log.w(TAG, "onRecieveMsg() Lack of parameter");
        }
    };


    /**
     * Advances the parser while its current event is a "parameters" start tag and returns true
     * once it is not. Every handler returns without a callback when this returns false.
     */
    private static boolean skipToParameter(final XmlPullParser parser) throws XmlPullParserException, IOException{
        while(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("parameters")){
            if(parser.getEventType() == XmlPullParser.END_DOCUMENT){
                Log.w(TAG, "parsing error");
                return false;
            }else parser.next();
        }
        return true;
    }

    /**
     * Compares names ignoring case: "dmx_user" gives 1, "DEMUX_MAIN" gives 0, and any other string
     * or null gives -1.
     */
    private int getDemuxNum(String demux){
        for(int i = 0; i < DMX_NAME_ARR.length; i++)
            if(DMX_NAME_ARR[i].equalsIgnoreCase(demux)) return i;
        return -1;
    }

    /**
     * Turns a channel id into the service id, satellite longitude and transponder frequency
     * through three chained queries. The packed frequency column of the first query supplies the
     * keys for the other two, and the method returns null at the first query that yields no row.
     */
    private ChannelInfo getChInfo(final int prog_id){
        ChannelInfo info = null;
        Uri uri = Uri.parse("content://android.ect.dtv.DTVContentProvider/service_channel");
        String[] projection = {"service_id","frequency","favor","locking","resolution","ca_mode","nvideo","naudio","nsubtitle","nttx","desc"};
        // Of this projection only service_id and frequency are read, at positions 0 and 1.
        Cursor cur = mContentResolver.query(uri, projection, "channel_id="+prog_id, null, null);
        if(cur == null || cur.moveToFirst() == false){
            Log.w(TAG, "channel db query fail");
            if(cur != null) cur.close();
            return null;
        }
        int sid = cur.getInt(0);
        int frequency = cur.getInt(1);
        // Uses the same packing as the transponder-open indication: for example 0x00020010 yields
        // sat_id 2 and tp_id 16.
        int sat_id = ((frequency >> 16) & 0xffff);
        int tp_id = (frequency & 0xffff);
        cur.close();

        uri = Uri.parse("content://net.inndodigital.search.RESULT/sat_search_result");
        cur = mContentResolver.query(uri, new String[]{"longitude"}, "id="+sat_id, null, null);
        if(cur == null || cur.moveToFirst() == false){
            Log.w(TAG, "sat db query fail");
            if(cur != null)cur.close();
            return null;
        }
        int sat_longi = cur.getInt(0);
        cur.close();

        uri = Uri.parse("content://net.inndodigital.search.RESULT/tp_search_result");
        cur = mContentResolver.query(uri, new String[]{"frequency"}, "id="+tp_id+" and sat_id="+sat_id, null, null);
        if(cur == null || cur.moveToFirst() == false){
            Log.w(TAG, "sat db query fail");
            if(cur != null) cur.close();
            return null;
        }
        // frequency is reused here, so it now holds the transponder table's frequency column
        // rather than the packed id.
        frequency = cur.getInt(0);
        cur.close();

        info = new ChannelInfo(prog_id);
        info.mAngle = sat_longi;
        info.mFrequency = frequency;
        info.mSid = sid;
        return info;
    }

    /**
     * Set the even and odd Control Words(CW) for the Descrambler.
     * @param dmx_id: demux index (DMX_MAIN or DMX_USER).
     * @param es_pid: media's packet ID.
     * @param even: even control word
     * @param odd: odd control word
     * @return true: success, otherwise: fail.
     */
    public boolean setControlWord(int dmx_id, int es_pid, byte[] even, byte[] odd){
        // even and odd must be non-null, because their lengths are read for this log line before
        // any check. While DEBUG is true, the full control words are logged in hex through
        // memPrint.
        if(DEBUG) Log.d(TAG, "setControlWord(es:"+es_pid+", "+memPrint("even:",even,0,even.length)+", "+memPrint("odd:",odd,0,odd.length));
        boolean ret = true;
        // dmx_id has to be DMX_MAIN or DMX_USER; a value of 2 or more returns false without
        // sending anything.
        if(dmx_id >= DMX_NAME_ARR.length){
            Log.w(TAG, "Illegal Dmx id:"+dmx_id);
            return false;
        }
        DTVMsg msg = new DTVMsg();
        msg.mCommandString = "DTV_JDEMUX_SET_CW";
        msg.mCommandType = "REQ";
        msg.dtv_demux_name = DMX_NAME_ARR[dmx_id];
        msg.dtv_jcas_es_pid = Integer.toString(es_pid);
        msg.dtv_jcas_ecw_hexstr = DtvMsgParam.byte2text(even, 0, even.length);
        msg.dtv_jcas_ocw_hexstr = DtvMsgParam.byte2text(odd, 0, odd.length);

        String res = mDtvMsg.sendDtvMessage(mDtv, msg);
        // Success needs a DTV_JDEMUX_SET_CW RES reply whose value parses to 0. A mismatched reply
        // gives -2, and any nonzero value gives false.
        if(parseDtvResultReturn(res, msg.mCommandString) != 0) ret = false;

        return ret;
    }


    /**
     * Returns the value parsed from the service's reply, or -2 when the reply does not match.
     * dmx_id indexes DMX_NAME_ARR directly, so it must be 0 or 1.
     */
    public int allocFilter(int dmx_id){
        if(DEBUG) Log.d(TAG, "allocFilter : "+dmx_id);
        DTVMsg msg = new DTVMsg();
        msg.mCommandString = "DTV_JDEMUX_ALLOC_FILTER";
        msg.mCommandType = "REQ";
        msg.dtv_demux_name = DMX_NAME_ARR[dmx_id];

        String res = mDtvMsg.sendDtvMessage(mDtv, msg);
        return parseDtvResultReturn(res, msg.mCommandString);
    }


    public int startFilter(int dmx_id, int filter_id, int pid, int len, byte[] value, byte[] mask){
        if(DEBUG) Log.d(TAG, "start filter_id="+Integer.toString(filter_id)+" pid=0x"+Integer.toHexString(pid));

        // len must be at least 1 and dmx_id below 2; if either fails, -3 is returned and no
        // message is sent.
        if((dmx_id >= DMX_NAME_ARR.length) || (len < 1)){
            Log.w(TAG, "Illegal argument...");
            return JDEMUX_ERR_ILL_ARG;
        }
        DTVMsg msg = new DTVMsg();
        msg.mCommandString = "DTV_JDEMUX_START_FILTER";
        msg.mCommandType = "REQ";
        msg.dtv_demux_name = DMX_NAME_ARR[dmx_id];
        msg.dtv_jcas_filtering_id = Integer.toString(filter_id);
        msg.dtv_jcas_filter_pid = Integer.toString(pid);
        // value and mask are encoded over the same range, offset 0 and length len, so both are
        // sent with equal length.
        msg.dtv_jdemux_filter_value = DtvMsgParam.byte2text(value, 0, len);
        msg.dtv_jdemux_filter_mask = DtvMsgParam.byte2text(mask, 0, len);

        String res = mDtvMsg.sendDtvMessage(mDtv, msg);
        return parseDtvResultReturn(res, msg.mCommandString);
    }

    /**
     * Handles the reply the same way as allocFilter, and sends filter_id as decimal text in the
     * filtering-id field.
     */
    public int stopFilter(int dmx_id, int filter_id){
        if(DEBUG) Log.d(TAG, "stop filter_id="+Integer.toString(filter_id));
        DTVMsg msg = new DTVMsg();
        msg.mCommandString = "DTV_JDEMUX_STOP_FILTER";
        msg.mCommandType = "REQ";
        msg.dtv_demux_name = DMX_NAME_ARR[dmx_id];
        msg.dtv_jcas_filtering_id = Integer.toString(filter_id);

        String res = mDtvMsg.sendDtvMessage(mDtv, msg);
        return parseDtvResultReturn(res, msg.mCommandString);
    }

    /**
     * Sends the free request for filter_id on the given demux and returns the parsed reply value,
     * or -2 for a mismatched reply.
     */
    public int freeFilter(int dmx_id, int filter_id){
        if(DEBUG) Log.d(TAG, "free filter_id="+Integer.toString(filter_id));
        DTVMsg msg = new DTVMsg();
        msg.mCommandString = "DTV_JDEMUX_FREE_FILTER";
        msg.mCommandType = "REQ";
        msg.dtv_demux_name = DMX_NAME_ARR[dmx_id];
        msg.dtv_jcas_filtering_id = Integer.toString(filter_id);

        String res = mDtvMsg.sendDtvMessage(mDtv, msg);
        return parseDtvResultReturn(res, msg.mCommandString);
    }

    /**
     * Unlike the filter requests, this one discards the reply, so the caller sees no result; delay
     * is sent as decimal text.
     */
    public void setTSBuffering(int delay){
        if(DEBUG) Log.d(TAG, "setTSDelay: "+delay);
        DTVMsg msg = new DTVMsg();
        msg.mCommandString = "DTV_SET_TS_BUFFERING";
        msg.mCommandType = "REQ";
        msg.dtv_TS_buffering_delay = Integer.toString(delay);

        mDtvMsg.sendDtvMessage(mDtv, msg);
    }

    /**
     * Requests the PMT(Program Map Table) section.
     * @return: null: error, others: pmt section
     */
    public byte[] getPmtRequest(){
        byte[] ret = null;
        if(DEBUG) Log.d(TAG, "getPmtRequest");
        DTVMsg msg = new DTVMsg();

        msg.mCommandString = "DTV_JDEMUX_GET_PMT";
        msg.mCommandType = "REQ";

        // Reads the reply differently from parseDtvResultReturn: command and type are not
        // compared. arg[3] is Base64-decoded only when it is longer than 8 characters, and
        // otherwise null is returned.
        String res = mDtvMsg.sendDtvMessage(mDtv, msg);
        String[] arg = new String[4];
        arg[1] = "";
        arg[0] = "";
        DTVMsg.parseMessage(res, arg);
        if(arg[3].length() > 8) ret = Base64.decode(arg[3], Base64.DEFAULT);

        return ret;
    }


    /* helper function */
    private int parseDtvResultReturn(final String xml_res, final String result_command){
        // Starts at -2, so a mismatched reply and a value that fails to parse both end as -2.
        int ret = JDemux.JDEMUX_ERR_RESULT_PARSING;
        String[] arg = new String[4];
        arg[1] = "";
        arg[0] = "";
        DTVMsg.parseMessage(xml_res, arg);

        // Accepts only a reply whose command equals the request's command, ignoring case, and
        // whose type is RES. For example, sending DTV_JDEMUX_STOP_FILTER and getting back an IND
        // returns -2.
        if(!(result_command.equalsIgnoreCase(arg[0]) && "RES".equalsIgnoreCase(arg[1])))
            return ret;

        try{
            // arg[3] carries the result value: "0" gives 0, while "abc" or null throws, is
            // printed, and leaves -2.
            ret = Integer.parseInt(arg[3]);
        }catch (Exception e){e.printStackTrace();}
        return ret;
    }

    // collects the name/value pairs of the "para" nodes of a RES message
    private Map<String, String> parseDtvResult(final String xml_res, final String res_command){
        // Returns null when parseMessage yields no node or the reply is not a RES for res_command;
        // otherwise it returns a map, which can be partial when a "para" is malformed.
        Map<String, String> result = null;
        String[] arg = new String[4];
        Node node = DTVMsg.parseMessage(xml_res, arg);
        if(node == null)
            return result;
        if(!(res_command.equalsIgnoreCase(arg[0]) && "RES".equalsIgnoreCase(arg[1])))
            return result;

        // TreeMap keeps the names sorted; when a parameter name repeats, the last value wins.
        result = new TreeMap<String, String>();		// red black tree
        try{
            NodeList child_list = node.getChildNodes();
            for(int i = 0; i < child_list.getLength(); i++){
                Node pnode = child_list.item(i);
                // Only direct children named "para", in any case, are used; text and other nodes
                // between them are skipped.
                if(!pnode.getNodeName().equalsIgnoreCase("para")) continue;
                NamedNodeMap attributes = pnode.getAttributes();
                Node parm_nameNode = attributes.getNamedItem("name");
                Node parm_valueNode = attributes.getNamedItem("value");
                // A "para" without a name or value attribute makes getNamedItem return null and
                // throws here. The catch ends the loop, so earlier pairs stay in the map and later
                // ones are lost.
                String parm_name = parm_nameNode.getTextContent();
                String parm_value = parm_valueNode.getTextContent();
                result.put(parm_name, parm_value);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The signature shared by all seven indication handlers; onRecieveMsg passes its own three
     * arguments straight through.
     */
    interface IFunction{
        void execute(String opName, String opType, XmlPullParser xml);
    }

    /**
     * Appends each byte as lowercase hex with a "0x" prefix and a trailing comma; for example,
     * prefix "even:" with bytes {0x0A, 0xFF} gives "even:0x0a,0xff,".
     */
    protected static String memPrint(String string, byte[] value, int offset, int length){
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append(string);
        {
            // The > 0xf test adds a leading zero to values 0..15 so every byte prints as two
            // digits; value must hold at least offset+length bytes.
            for (int i=offset; i<(offset+length); i++)
                if ((value[i]&0xFF) > 0xf)
                    sbuilder.append("0x" + Integer.toHexString(value[i]&0xff) + ",");
                else sbuilder.append("0x0" + Integer.toHexString(value[i]&0xff) + ",");
        }
        return sbuilder.toString();
    }
}
