package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;
import java.util.ArrayList;
import java.util.Hashtable;

public class DTVFunction {
    public static ArrayList<ChannelInfo> mChannelList = null;
    /**
     * Fixed once when the class loads and shared by every instance.
     */
    private final static  boolean USE_LCN = DTVFunction.getUseLCN();
    private boolean hideLockChannel = false;
    private Activity mCurActivity = null;
    private boolean mDTVFunctionConnected = false;
    private Handler mUiHandler = null;
    private FilterScheme mChannelFilter = null;
    private FilterScheme mNewChannelFilter = null;

    public FilterScheme getChannelInfoListScheme()
    {
        // The stored value is read only once; later calls return the cached filter. Values that do
        // not split into exactly four parts fall back to all satellites, default order and TV plus
        // radio.
        if (mChannelFilter == null) {
            Cursor c = mCurActivity.getContentResolver().query(DTVCPDef.CONTENT_APP, new String[] {"value"}, "keytext=?", new String[] {"filter_key_channel"}, null);
            int tmp_sat_id = -1;
            int tmp_scheme = 0;
            String tmp_scheme_arg = "";
            int tmp_ch_mode = 2;
            if (c.moveToFirst()) {
                String[] strs = c.getString(0).split(":");
                if (strs.length == 4) {
                    String s = strs[0];
                    if (s.equals("all"))
                        tmp_sat_id = -1;
                    else {
                        try {
                            // An unparsable id leaves tmp_sat_id at -1, meaning all satellites.
                            tmp_sat_id = Integer.parseInt(s);
                        } catch (NumberFormatException e) {
                        }
                    }
                    s = strs[1];
                    // Unrecognised scheme or mode strings keep the defaults 0 and 2.
                    if (s.equals("default"))
                        tmp_scheme = 0;
                    else if (s.equals("alphabet"))
                        tmp_scheme = 2;
                    else if (s.equals("alphabet_reverse"))
                        tmp_scheme = 3;
                    else if (s.equals("hd"))
                        tmp_scheme = 4;
                    else if (s.equals("sd"))
                        tmp_scheme = 5;
                    else if (s.equals("scramble"))
                        tmp_scheme = 9;
                    else if (s.equals("fta"))
                        tmp_scheme = 8;
                    else if (s.equals("fav"))
                        tmp_scheme = 12;
                    tmp_scheme_arg = strs[2];
                    s = strs[3];
                    if (s.equals("tv"))
                        tmp_ch_mode = 0;
                    else if (s.equals("radio"))
                        tmp_ch_mode = 1;
                    else if (s.equals("tvradio"))
                        tmp_ch_mode = 2;
                }
            }
            c.close();
            mChannelFilter = new FilterScheme(tmp_sat_id,tmp_scheme,tmp_scheme_arg,tmp_ch_mode);
        }
        return mChannelFilter;
    }

    public FilterScheme setChannelInfoListScheme(int sat_id, int scheme, String scheme_arg, int ch_mode, boolean saveScheme)
    {
        FilterScheme filter = null;
        // Rejected arguments return null with nothing saved, and the pending filter stays as it
        // was.
        if (isCorrectSatId(sat_id) == false)
            return null;

        String scheme_str;
        switch (scheme) {
            case 0:
                scheme_str = "default";
                break;
            case 2:
                scheme_str = "alphabet";
                break;
            case 3:
                scheme_str = "alphabet_reverse";
                break;
            case 4:
                scheme_str = "hd";
                break;
            case 5:
                scheme_str = "sd";
                break;
            case 6:
                scheme_str = "hd-sd";
                break;
            case 7:
                scheme_str = "sd-hd";
                break;
            case 9:
                scheme_str = "scramble";
                break;
            case 8:
                scheme_str = "fta";
                break;
            case 12:
                scheme_str = "fav";
                break;
            default:
                return null;
        }

        if (ch_mode != 0 && ch_mode != 1 && ch_mode != 2)
            return null;

        String ch_mode_str = "";
        switch (ch_mode) {
            case 0:
                ch_mode_str = "tv";
                break;
            case 1:
                ch_mode_str = "radio";
                break;
            case 2:
                ch_mode_str = "tvradio";
                break;
        }

        if (saveScheme) {
            ContentResolver cr = mCurActivity.getContentResolver();
            String[] projection = new String[] { "value" };
            Cursor c = cr.query(DTVCPDef.CONTENT_APP, projection, "keytext=?", new String[] {"filter_key_channel"}, null);
            // Stored as "sat:scheme:arg:mode". If scheme_arg contains ':', the stored value no
            // longer splits into four parts and is read back as the defaults.
            String value = ((sat_id == -1) ? "all" : Integer.toString(sat_id)) + ":" + scheme_str + ":" + scheme_arg + ":" + ch_mode_str;
            if (c.moveToFirst()) {
                ContentValues cv = new ContentValues();
                cv.put("value", value);
                cr.update(DTVCPDef.CONTENT_APP, cv, "keytext=?", new String[] {"filter_key_channel"});
            }
            else {
                ContentValues cv = new ContentValues();
                cv.put("keytext", "filter_key_channel");
                cv.put("value", value);
                cr.insert(DTVCPDef.CONTENT_APP, cv);
            }
            c.close();
        }

        filter = new FilterScheme(sat_id,scheme,scheme_arg,ch_mode);
        // Only the pending filter changes here. mChannelFilter takes it over on the next
        // getChannelInfoList call.
        mNewChannelFilter = filter;

        return filter;
    }

    public FilterScheme setChannelInfoListScheme(int sat_id, int scheme, String scheme_arg, int ch_mode)
    {
        return setChannelInfoListScheme(sat_id, scheme, scheme_arg, ch_mode, true);
    }

    public ArrayList<ChannelInfo> getChannelInfoList(String appendSelection, boolean alphabetsort)
    {
        ArrayList<ChannelInfo> list;

        if (mDTVFunctionConnected == false || mCurActivity == null)
            return new ArrayList<ChannelInfo>();

        // The cached list is shared by all instances. It is reused only when the applied filter
        // equals the pending one; appendSelection and alphabetsort are not part of this check.
        if (DTVFunction.mChannelList != null && mChannelFilter != null && mChannelFilter.equals(mNewChannelFilter))
            return DTVFunction.mChannelList;

        if (mNewChannelFilter == null)
            mNewChannelFilter = this.getChannelInfoListScheme();
        mChannelFilter = mNewChannelFilter;
        Uri myUri = DTVCPDef.CONTENT_SERVICE_CHANNEL;
        // The favourites scheme reads from the favourites view, whose rows carry the fav_N columns
        // used for filtering and ordering.
        if (mChannelFilter.getScheme() == 12)
            myUri = DTVCPDef.CONTENT_CHANNEL_FAVORITE;
        String[] projection;
        // Column order must match the sequential idx reads below. majorchnum is read last and only
        // when USE_LCN is set.
        projection = new String[] {"channel_id", "service_id", "transport_id", "service_name", "service_type", "ca_mode", "frequency", "locking", "resolution", "hidden", "favor", "majorchnum"};
        String selection = "";
        String query_sel = this.getQuerySelection(mChannelFilter);
        if (appendSelection != null && appendSelection.length() > 0) {
            selection = appendSelection;
            if (query_sel.length() > 0)
                selection += " AND " + query_sel;
            if (hideLockChannel) {
                if (selection.length() > 0)
                    selection += " AND locking<>1";
                else
                    selection = "locking<>1";
            }
        }
        else {
            if (query_sel.length() > 0)
                selection = query_sel;
            if (hideLockChannel) {
                if (selection.length() > 0)
                    selection += " AND locking<>1";
                else
                    selection = "locking<>1";
            }
        }

        Cursor cur;
        if (alphabetsort) {
            FilterScheme tempfilter = new FilterScheme(0, 2, "", 0);
            cur = mCurActivity.getContentResolver().query(myUri, projection, selection, null, this.getQueryOrder(tempfilter));
            // Clearing the pending filter makes the cache check fail on the next call, so that
            // list is rebuilt in the filter's own order rather than this alphabetical one.
            mNewChannelFilter = null;
        }
        else
            cur = mCurActivity.getContentResolver().query(myUri, projection, selection, null, this.getQueryOrder(mChannelFilter));

        if (cur != null && cur.moveToFirst()) {
            mCurActivity.getContentResolver();
            list = new ArrayList<ChannelInfo>(cur.getCount());

            int idx;
            int i = 0;
            while (cur.isAfterLast() == false) {
                idx = 0;
                ChannelInfo ch = new ChannelInfo(cur.getInt(idx++));
                ch.setServiceId(cur.getInt(idx++));
                ch.setTransportId(cur.getInt(idx++));
                ch.setServiceName(cur.getString(idx++));
                ch.setServiceType(cur.getInt(idx++));
                ch.setCaMode(cur.getInt(idx++) == 1);
                ch.setFrequency(cur.getInt(idx++));
                ch.setUserLock(cur.getInt(idx++) == 1);
                ch.setResolution(cur.getInt(idx++));
                ch.setUserHidden(cur.getInt(idx++) == 1);
                ch.setFavorite(cur.getInt(idx++) == 1);
                ch._index = i;
                if (DTVFunction.USE_LCN)
                    ch.mChannelNumber = cur.getInt(idx++);
                else
                    ch.mChannelNumber = i + 1;
                list.add(ch);
                cur.moveToNext();
                i++;
            }

            cur.close();
            DTVFunction.mChannelList = list;
            return DTVFunction.mChannelList;
        }
        if (cur != null)
            cur.close();
        list = new ArrayList<ChannelInfo>();
        // An empty or failed query still caches an empty list.
        DTVFunction.mChannelList = list;

        return list;
    }

    private String getQueryOrder(FilterScheme filter)
    {
        String ret_order;
        if (filter == null)
            ret_order = "majorchnum";
        else {
            switch (filter.getScheme()) {
                case 2:
                    ret_order = "upper(service_name)";
                    break;
                case 3:
                    ret_order = "upper(service_name) DESC";
                    break;
                case 10:
                    ret_order = "ca_mode DESC";
                    break;
                case 11:
                    ret_order = "ca_mode";
                    break;
                case 6:
                    ret_order = "resolution DESC";
                    break;
                case 7:
                    ret_order = "resolution";
                    break;
                case 12:
                    // The scheme argument names the favourite column. For example, "3" orders by
                    // fav_3.
                    ret_order = "fav_" + filter.getSchemeArg();
                    break;
                default:
                    ret_order = "majorchnum";
                    break;
            }
        }

        return ret_order;
    }

    private String getQuerySelection(FilterScheme filter)
    {
        String select = "";
        // With no filter, only non-radio services are selected.
        if (filter == null)
            select = "service_type!=2";
        else {
            if (filter.getSat() != -1) {
                // the satellite id is held in the upper 16 bits of the frequency column
                int sid = filter.getSat() << 16;
                // The satellite id lives in the upper 16 bits of frequency, so each satellite owns
                // a 65536-wide band. For example, sat 5 gives sid 327680 and matches frequencies
                // 327680 to 393215.
                select = "frequency>=" + sid + " AND frequency <" + (sid + 65536);
            }
            switch (filter.getScheme()) {
                case 9:
                    if (select.length() > 0)
                        select += " AND ca_mode=1";
                    else
                        select = "ca_mode=1";
                    break;
                case 8:
                    if (select.length() > 0)
                        select += " AND ca_mode=0";
                    else
                        select = "ca_mode=0";
                    break;
                case 4:
                    if (select.length() > 0)
                        select += " AND resolution=1";
                    else
                        select = "resolution=1";
                    break;
                case 5:
                    if (select.length() > 0)
                        select += " AND resolution=0";
                    else
                        select = "resolution=0";
                    break;
                case 12:
                    // The favourites scheme replaces the selection built so far, so the satellite
                    // range is not part of this condition.
                    select = "fav_" + filter.getSchemeArg() + ">0";
                    break;
                default:
                    break;
            }
            // Mode 0 excludes service_type 2, mode 1 keeps only service_type 2, and mode 2 adds no
            // condition.
            if (filter.getChMode() == 0) {
                if (select.length() > 0)
                    select += " AND service_type!=2";
                else
                    select = "service_type!=2";
            }
            else if (filter.getChMode() == 1) {
                if (select.length() > 0)
                    select += " AND service_type=2";
                else
                    select = "service_type=2";
            }
        }

        return select;
    }

    public ArrayList<ChannelInfo> getChannelInfoList()
    {
        return getChannelInfoList("",false);
    }

    public ArrayList<ChannelInfo> getChannelInfoList(int sat_id, int scheme, String scheme_arg, int ch_mode)
    {
        return getChannelInfoList(sat_id, scheme, scheme_arg, ch_mode, true);
    }

    public ArrayList<ChannelInfo> getChannelInfoList(int sat_id, int scheme, String scheme_arg, int ch_mode, boolean saveScheme)
    {
        ArrayList<ChannelInfo> list;

        if (mDTVFunctionConnected == false || mCurActivity == null)
            return new ArrayList<ChannelInfo>();

        // A null argument is treated as empty, so it compares equal to a stored empty argument.
        if (scheme_arg == null)
            scheme_arg = "";

        if (DTVFunction.mChannelList != null && mChannelFilter != null && mChannelFilter.getSat() == sat_id && mChannelFilter.getScheme() == scheme && mChannelFilter.getSchemeArg().compareTo(scheme_arg) == 0 && mChannelFilter.getChMode() == ch_mode)
            return DTVFunction.mChannelList;

        // If the scheme is invalid, setChannelInfoListScheme changes nothing and the list is built
        // from the previous pending filter.
        if (mChannelFilter == null || mChannelFilter.getSat() != sat_id || mChannelFilter.getScheme() != scheme || mChannelFilter.getSchemeArg().compareTo(scheme_arg) != 0 || mChannelFilter.getChMode() != ch_mode)
            this.setChannelInfoListScheme(sat_id, scheme, scheme_arg, ch_mode, saveScheme);
        list = getChannelInfoList("",false);

        return list;
    }

    public ArrayList<ChannelInfo> getChannelInfoList(FilterScheme filter)
    {

        return getChannelInfoList(filter.getSat(), filter.getScheme(), filter.getSchemeArg(), filter.getChMode());
    }

    public int[] checkAlpahbetInChannelList(ArrayList<ChannelInfo> list)
    {
        // Slots 0 to 25 flag letters A to Z case-insensitively, and slot 26 flags any other first
        // character. For example, "bbc" sets slot 1. Every service name must be non-empty.
        int[] ret = new int[27];
        for (ChannelInfo ch : list) {
            int c = (int) ch.getServiceName().charAt(0);
            if (c >= 65 && c <=90)
                ret[c - 65] = 1;
            else if (c >= 97 && c <= 122)
                ret[c - 97] = 1;
            else
                ret[26] = 1;
        }
        return ret;
    }

    public ArrayList<ChannelInfo> getChannelInfoAlphabet(String alphabet)
    {
        if (alphabet == null) {
            android.util.Log.w("DTVFunction", "getChannelInfoAlphabet() illegal argument");
            return new ArrayList<ChannelInfo>();
        }

        // "ETC" keeps names whose first character is not a letter, and "ALL" returns the shared
        // cached list itself.
        if (alphabet.equals("ETC")) {
            ArrayList<ChannelInfo> list_etc = new ArrayList<ChannelInfo>();
            ArrayList<ChannelInfo> list = getChannelInfoList("",true);
            int idx = 0;
            for (ChannelInfo ch : list) {
                char c = ch.getServiceName().charAt(0);
                c = Character.toUpperCase(c);
                if (c >= 'A' && c <= 'Z')
                    continue;
                // Renumbering is done on new objects, so the entries of the shared cached list
                // keep their own index and number.
                ChannelInfo nch = new ChannelInfo(ch);
                nch._index = idx;
                nch.mChannelNumber = idx + 1;
                list_etc.add(nch);
                idx++;
            }

            return list_etc;
        }
        else if (alphabet.equals("ALL")) {
            ArrayList<ChannelInfo> list_all = getChannelInfoList("",true);
            return list_all;
        }

        ArrayList<ChannelInfo> list = getChannelInfoList("",true);
        ArrayList<ChannelInfo> list_alpha = new ArrayList<ChannelInfo>();
        int idx = 0;
        for (ChannelInfo ch : list) {
            // This is a case-insensitive prefix match, so alphabet may be longer than one letter.
            if (ch.getServiceName().toLowerCase().startsWith(alphabet.toLowerCase()) == true) {
                ChannelInfo nch = new ChannelInfo(ch);
                nch._index = idx;
                nch.mChannelNumber = idx + 1;
                list_alpha.add(nch);
                idx++;
            }
        }

        return list_alpha;
    }

    boolean isFavoriteFromDB(ChannelInfo ch)
    {
        boolean retval = false;
        String[] projection = new String[] { "favor" };
        Cursor c = mCurActivity.getContentResolver().query(DTVCPDef.CONTENT_SERVICE_CHANNEL, projection, "channel_id=" + Integer.toString(ch.getChannelId()), null, null);
        // A missing row is logged and reported as not favourite.
        if (c.moveToFirst()) {
            if (c.getInt(0) > 0)
                retval = true;
        }
        else
            android.util.Log.w("DTVFunction", "isFavoriteFromDB() DB read error");

        return retval;
    }

    public int appendChannelListToFavorite(int fav_id, ArrayList<ChannelInfo> chlist)
    {
        // fav_id is zero-based for columns fav_1 to fav_18. It returns 0 when rejected and 1
        // otherwise.
        if (fav_id >= 18 || chlist == null) {
            android.util.Log.w("DTVFunction", "illegal arguments");
            return 0;
        }

        int i = 0;
        // Observers are detached while the tables are rewritten so these writes do not trigger
        // refreshes one by one. They are reattached before the UI is told to reload.
        mCurActivity.getContentResolver().unregisterContentObserver(serviceChannelObserver);
        mCurActivity.getContentResolver().unregisterContentObserver(favoriteObserver);
        ArrayList<ChannelInfo> update_favor_list = new ArrayList<ChannelInfo>();
        ArrayList<Pair<ChannelInfo, Integer> > update_list = new ArrayList<Pair<ChannelInfo, Integer> >();
        Hashtable<Integer, Pair<ChannelInfo, Integer> > ch_hash = new Hashtable<Integer, Pair<ChannelInfo, Integer> >(chlist.size());
        for (ChannelInfo ch : chlist) {
            Integer key = ch.getChannelId();
            // A channel id listed twice keeps only its last pair, but i still advances, so later
            // positions shift.
            ch_hash.put(key, new Pair<ChannelInfo, Integer>(ch, i));
            i++;
        }
        Cursor cur = mCurActivity.getContentResolver().query(DTVCPDef.CONTENT_FAVORITE, new String[] {"pid", "fav_" + Integer.toString(fav_id + 1)}, null, null, null);
        // Channels that already have a favourite row leave the hash. Only those whose value in
        // this column is 0 are updated, so existing positions are kept. Whatever stays in the hash
        // has no row yet and is inserted below.
        if (cur.moveToFirst()) {
            while (cur.isAfterLast() == false) {
                int pid_key = cur.getInt(0);
                Pair<ChannelInfo,Integer> ch = ch_hash.get(Integer.valueOf(pid_key));
                if (ch != null) {
                    ch_hash.remove(Integer.valueOf(pid_key));
                    if (cur.getInt(1) == 0)
                        update_list.add(ch);
                }
                cur.moveToNext();
            }
        }
        cur.close();

        int counter = 0;
        // The typeof test keeps null and non-integer cells out of max(). When no cell qualifies,
        // counter stays 0 and numbering starts at 1.
        cur = mCurActivity.getContentResolver().query(DTVCPDef.CONTENT_FAVORITE, new String[] {"max(fav_" + Integer.toString(fav_id + 1) + ")"}, "typeof(fav_" + Integer.toString(fav_id + 1) + ")='integer'", null, null);
        if (cur.moveToFirst())
            counter = cur.getInt(0);
        cur.close();
        ContentValues values = new ContentValues();
        // The same ContentValues is reused; each put overwrites the single favourite key.
        for (Pair<ChannelInfo, Integer> ch : update_list) {
            // New positions continue after the highest integer already stored, offset by the
            // channel's place in chlist. For example, a max of 4 and the third list entry (index
            // 2) gives 7. Entries skipped because they already had a position leave gaps.
            values.put("fav_" + Integer.toString(fav_id + 1), counter + 1 + ch.second);
            mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, values, "PID=?", new String[] {Integer.toString(ch.first.getChannelId())});
            // Channels whose favor flag is not yet set are collected so the flag can be updated
            // for all of them in one call.
            if (ch.first.isFavorite() == false)
                update_favor_list.add(ch.first);
        }
        values.clear();
        if (ch_hash.size() > 0) {
            // Inserted rows get 0 in all 18 favourite columns except the target one.
            for (i = 0; i < 18; i++)
                values.put("fav_" + Integer.toString(i + 1), 0);
            ContentValues[] values_arr = new ContentValues[ch_hash.size()];
            i = 0;
            for (Pair<ChannelInfo, Integer> ch : ch_hash.values()) {
                ContentValues cv = new ContentValues(values);
                cv.put("PID", ch.first.getChannelId());
                cv.put("fav_" + Integer.toString(fav_id + 1), counter + 1 + ch.second);
                values_arr[i++] = cv;
                if (ch.first.isFavorite() == false)
                    update_favor_list.add(ch.first);
            }
            mCurActivity.getContentResolver().bulkInsert(DTVCPDef.CONTENT_FAVORITE, values_arr);
        }

        updateChannelListBoolean(false, true, "favor", update_favor_list);
        mCurActivity.getContentResolver().registerContentObserver(DTVCPDef.CONTENT_SERVICE_CHANNEL, true, serviceChannelObserver);
        mCurActivity.getContentResolver().registerContentObserver(DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);
        // This drops the shared cache so the next list request reloads from the provider.
        mChannelList = null;
        if (mUiHandler != null) {
            mUiHandler.obtainMessage(0, 8, 1).sendToTarget();
            mUiHandler.obtainMessage(0, 8, 2).sendToTarget();
        }

        return 1;
    }
}
