package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class DTVFunction {
    String multi_channel_query_select_str;
    String multi_pid_query_select_str;
    private FilterScheme mChannelFilter = null;
    private Activity mCurActivity = null;
    private Handler mUiHandler = null;
    public static ArrayList<ChannelInfo> mChannelList = null;

    public int appendChannelToFavorite(int group, ChannelInfo ch) {
        int result;

        // group is zero-based and maps to columns fav_1..fav_18. Only the upper bound is checked.
        if (group >= 18 || ch == null) {
            Log.w("DTVFunction", "illegal arguments");
            result = 0;
        } else {
            ContentValues values = new ContentValues();
            int cnt = 0;
            int max = 0;
            Cursor c = mCurActivity.getContentResolver().query(DTVCPDef.CONTENT_FAVORITE,
                    new String[]{
                        "count(*)"
                    },
                    "PID=" + ch.getChannelId(), null, null);
            if (c.moveToFirst()) {
                cnt = c.getInt(0);
            } else {
                Log.w("DTVFunction", "DB count read error");
            }
            c.close();
            // Only integer values count toward the max. With no such row, getInt reads the NULL
            // max as 0, so the first member gets order 1.
            c = mCurActivity.getContentResolver().query(
                    DTVCPDef.CONTENT_FAVORITE,
                    new String[]{
                            "max(fav_" + (group + 1) + ")"
                    },
                    "typeof(fav_" + (group + 1) + ")='integer'", null, null);
            if (c.moveToFirst()) {
                max = c.getInt(0);
            }
            c.close();
            // When no favorite row exists for this channel, one is inserted with every other group
            // set to 0.
            if (cnt <= 0) {
                for (int i = 0; i < 18; i++) {
                    if (i == group) {
                        values.put("fav_" + (i + 1), Integer.valueOf(max + 1));
                        continue;
                    }
                    values.put("fav_" + (i + 1), Integer.valueOf(0));
                }
                values.put("PID", Integer.valueOf(ch.getChannelId()));
                mCurActivity.getContentResolver().insert(DTVCPDef.CONTENT_FAVORITE, values);
                // The channel's favorite flag is set only when the database does not already
                // report it.
                if (!isFavoriteFromDB(ch)) {
                    ch.updateInfo(null, ch.isUserLock(), ch.isUserHidden(), true);
                }
            } else {
                // An existing row gets max+1 in this group even if it is already a member, which
                // moves it to the end.
                values.put("fav_" + (group + 1), max + 1);
                mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, values,
                        "PID=" + ch.getChannelId(), null);
                if (!isFavoriteFromDB(ch)) {
                    ch.updateInfo(null, ch.isUserLock(), ch.isUserHidden(), true);
                }
            }
            result = 1;
        }

        return result;
    }

    public int changeFavoriteChannelOrder(int group, int src, int dest) {
        int result = 0;
        if (group >= 18 || src == dest || src < 0 || dest < 0) {
            Log.w("DTVFunction", "invalid argument " + group + " " + src + " " + dest);
            result = 0;
        } else {
            // Observers are detached while the rows are rewritten one by one, and re-attached on
            // every return path below, so that the batch does not fire a notification per update.
            mCurActivity.getContentResolver().unregisterContentObserver(serviceChannelObserver);
            mCurActivity.getContentResolver().unregisterContentObserver(favoriteObserver);

            String group_s = new String("fav_" + (group + 1));
            int low_order;
            int order_offset = 0;

            if (src < dest) {
                low_order = src;
            } else {
                low_order = dest;
            }
            if (src < dest) {
                order_offset = dest - src;
            } else {
                order_offset = src - dest;
            }
            // Add one so both end rows are fetched. For example, src 2 and dest 5 give LIMIT 2,4,
            // which is positions 2..5.
            order_offset = order_offset + 1;
            // the LIMIT clause is appended to the sort order to fetch only the affected range
            Cursor cur = mCurActivity.getContentResolver().query(
                    DTVCPDef.CONTENT_FAVORITE,
                    new String[]{
                            "pid", group_s
                    },
                    group_s + ">0",
                    null,
                    group_s + " limit " + low_order + "," + order_offset);
            ArrayList<Pair<Integer, Integer>> fav_list = new ArrayList<Pair<Integer, Integer>>();
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    fav_list.add(new Pair<Integer, Integer>(cur.getInt(0), cur.getInt(1)));
                    cur.moveToNext();
                }
                cur.close();
            } else {
                Log.w("DTVFunction", "cursor fail");
                cur.close();
                // The early return must re-register both observers too.
                mCurActivity.getContentResolver().registerContentObserver(
                        DTVCPDef.CONTENT_SERVICE_CHANNEL, true, serviceChannelObserver);
                mCurActivity.getContentResolver().registerContentObserver(
                        DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);
                return 0;
            }

            ContentValues cv = new ContentValues();
            int replace_order;
            // Rotate the range. Each later row takes the order one below its own, and the first
            // row (src) takes the last row's order. Example: A..D at 3..6 become B=3, C=4, D=5,
            // A=6.
            if (src < dest) {
                replace_order = 0;
                for (int i = 1; i < fav_list.size(); i++) {
                    replace_order = fav_list.get(i).second;
                    cv.put(group_s, replace_order - 1);
                    mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                            "pid=" + fav_list.get(i).first, null);
                }
                cv.put(group_s, replace_order);
                mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                        "pid=" + fav_list.get(0).first, null);
            } else {
                // Rotate the other way. Each row but the last moves up by one, and the last row
                // (src) takes the first row's order. Example: A..D at 3..6 become A=4, B=5, C=6,
                // D=3.
                replace_order = fav_list.get(0).second;
                for (int i = 0; i < (fav_list.size() - 1); i++) {
                    cv.put(group_s, fav_list.get(i).second + 1);
                    mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                            "pid=" + fav_list.get(i).first, null);
                }
                cv.put(group_s, replace_order);
                mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                        "pid=" + fav_list.get(fav_list.size() - 1).first, null);
            }

            // The static cached list is dropped only when the current filter scheme is 12.
            if (mChannelFilter.scheme == 12) {
                mChannelList = null;
            }

            mCurActivity.getContentResolver().registerContentObserver(
                    DTVCPDef.CONTENT_SERVICE_CHANNEL, true, serviceChannelObserver);
            mCurActivity.getContentResolver().registerContentObserver(
                    DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);
            if (mUiHandler != null) {
                mUiHandler.obtainMessage(0, 8, 2).sendToTarget();
            }

            result = 1;
        }

        return result;
    }

    public int changeMultiFavoriteChannelOrder(int group, List<Integer> src, int dest) {
        int result = 0;
        if (group >= 18 || src.size() == 0 || dest < 0) {
            Log.w("DTVFunction", "invalid argument " + group + " " + dest);
            result = 0;
        } else {
            mCurActivity.getContentResolver().unregisterContentObserver(serviceChannelObserver);
            mCurActivity.getContentResolver().unregisterContentObserver(favoriteObserver);

            String group_s = new String("fav_" + (group + 1));
            List<Integer> fav_set = new ArrayList<Integer>(src);
            fav_set.add(dest);
            // Sorting gives the range bounds as the first and last entries and is required by the
            // binarySearch below.
            Collections.sort(fav_set);
            int low_order = fav_set.get(0);
            int high_order = fav_set.get(fav_set.size() - 1);
            int order_offset = 0;

            for (int i = 0; i < fav_set.size(); i++) {
                if (fav_set.get(i) == dest) {
                    break;
                }
            }
            order_offset = high_order - low_order;
            Cursor cur = mCurActivity.getContentResolver().query(
                    DTVCPDef.CONTENT_FAVORITE,
                    new String[]{
                            "pid", group_s
                    },
                    group_s + ">0",
                    null,
                    group_s + " limit " + low_order + "," + (order_offset + 1));
            List<Pair<Integer, Integer>> fav_list = new ArrayList<Pair<Integer, Integer>>();
            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    fav_list.add(new Pair<Integer, Integer>(cur.getInt(0), cur.getInt(1)));
                    cur.moveToNext();
                }
                cur.close();
            } else {
                Log.w("DTVFunction", "cursor fail");
                cur.close();
                mCurActivity.getContentResolver().registerContentObserver(
                        DTVCPDef.CONTENT_SERVICE_CHANNEL, true, serviceChannelObserver);
                mCurActivity.getContentResolver().registerContentObserver(
                        DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);
                return 0;
            }

            ContentValues cv = new ContentValues();
            int replace_order, dest_pid;
            int unmoved_after_order;
            // Numbering restarts at the lowest order in the fetched range, so rows outside
            // low_order..high_order keep their values.
            replace_order = fav_list.get(0).second;
            // fav_list starts at position fav_set.get(0), so this index picks the destination row.
            // For example, positions 2..5 with dest 4 gives index 2.
            dest_pid = fav_list.get(dest - fav_set.get(0)).first;
            unmoved_after_order = 0;
            // moved channels met before the destination, written right after it
            List<Integer> leaved_fav = new ArrayList<Integer>();

            // Walk the fetched rows in position order and renumber them from replace_order. Moved
            // rows seen before dest are held back and written straight after dest. Unmoved rows
            // keep their relative order. Example: pids A..D at orders 1..4, src [0,1], dest 3
            // becomes C=1, D=2, A=3, B=4.
            for (int i = 0; i < fav_list.size(); i++) {
                if (fav_list.get(i).first == dest_pid) {
                    Log.i("voider", "dest input pid=" + fav_list.get(i).first + " num=" + replace_order);
                    cv.put(group_s, replace_order++);
                    mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                            "pid=" + fav_list.get(i).first, null);
                    // Reserve room after dest for every moved row. The first unmoved row after
                    // dest takes this value. Stored orders are above zero, so this value is
                    // nonzero from here on, which is how the branches below tell "after dest" from
                    // "before dest".
                    unmoved_after_order = replace_order + src.size();
                    for (int pid : leaved_fav) {
                        cv.put(group_s, replace_order++);
                        mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv, "pid=" + pid, null);
                        unmoved_after_order--;
                    }
                } else if (Collections.binarySearch(fav_set, fav_set.get(0) + i) >= 0) {
                    if (unmoved_after_order == 0) {
                        leaved_fav.add(fav_list.get(i).first);
                    } else {
                        cv.put(group_s, replace_order++);
                        mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                                "pid=" + fav_list.get(i).first, null);
                    }
                } else {
                    // An unmoved row after dest is numbered past the moved block. Before dest, it
                    // simply closes up the gap the held-back rows left.
                    if (unmoved_after_order > 0) {
                        cv.put(group_s, unmoved_after_order++);
                        mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                                "pid=" + fav_list.get(i).first, null);
                    } else {
                        cv.put(group_s, replace_order++);
                        mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, cv,
                                "pid=" + fav_list.get(i).first, null);
                    }
                }

            }

            if (mChannelFilter.scheme == 12) {
                mChannelList = null;
            }

            mCurActivity.getContentResolver().registerContentObserver(
                    DTVCPDef.CONTENT_SERVICE_CHANNEL, true, serviceChannelObserver);
            mCurActivity.getContentResolver().registerContentObserver(
                    DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);
            if (mUiHandler != null) {
                mUiHandler.obtainMessage(0, 8, 2).sendToTarget();
            }

            // The count of src entries is returned, not 1.
            result = src.size();
        }

        return result;
    }

    public int removeChannelListFromFavorite(int group, ArrayList<ChannelInfo> chlist) {
        int result = 0;
        if (group >= 18 || chlist == null) {
            Log.w("DTVFunction", "illegal arguments");
            result = 0;
        } else {
            mCurActivity.getContentResolver().unregisterContentObserver(serviceChannelObserver);
            mCurActivity.getContentResolver().unregisterContentObserver(favoriteObserver);

            ArrayList<ChannelInfo> delete_list = new ArrayList<ChannelInfo>();
            ArrayList<ChannelInfo> update_favor_list = new ArrayList<ChannelInfo>();
            ArrayList<ChannelInfo> update_list = new ArrayList<ChannelInfo>();
            Hashtable<Integer, ChannelInfo> ch_hash = new Hashtable<Integer, ChannelInfo>();

            // Keyed by channel id, so a later duplicate id in chlist replaces an earlier one.
            // Matched ids are removed so each is handled once.
            for (ChannelInfo ch : chlist)
                ch_hash.put(ch.getChannelId(), ch);

            Cursor cur = mCurActivity.getContentResolver().query(
                    DTVCPDef.CONTENT_FAVORITE, new String[]{
                            "pid", "fav_" +
                                    (group + 1),
                            "fav_1+fav_2+fav_3+fav_4+fav_5+fav_6+fav_7+fav_8+fav_9+fav_10+fav_11+fav_12+fav_13+fav_14+fav_15+fav_16+fav_17+fav_18"
                    },
                    null, null, null);

            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    int pid = cur.getInt(0);
                    int update_field = cur.getInt(1);
                    int row_sum = cur.getInt(2);
                    ChannelInfo ch = ch_hash.get(pid);
                    if (ch != null) {
                        ch_hash.remove(pid);
                        // Rows whose value in this group is 0 are left alone.
                        if (update_field > 0) {
                            // only in this group: the whole row can go
                            if (update_field == row_sum)
                                delete_list.add(ch);
                            // Rows queued for deletion also get this group's column cleared first.
                            update_list.add(ch);
                        }
                    }
                    cur.moveToNext();
                }
            }
            cur.close();

            ContentValues values = new ContentValues();
            for (ChannelInfo ch : update_list) {
                values.put("fav_" + (group + 1), 0);
                mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, values, "PID=?",
                        new String[]{
                            Integer.toString(ch.getChannelId())
                        });
                if (ch.isFavorite()) {
                    update_favor_list.add(ch);
                }
            }

            for (ChannelInfo ch : delete_list) {
                mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_FAVORITE, "PID=?",
                        new String[]{
                            Integer.toString(ch.getChannelId())
                        });
                if (ch.isFavorite()) {
                    update_favor_list.add(ch);
                }
            }

            updateChannelListBoolean(false, false, "favor", update_favor_list);

            mCurActivity.getContentResolver().registerContentObserver(
                    DTVCPDef.CONTENT_SERVICE_CHANNEL, true, serviceChannelObserver);
            mCurActivity.getContentResolver().registerContentObserver(
                    DTVCPDef.CONTENT_FAVORITE, true, favoriteObserver);

            // Here the cache is cleared whatever the filter scheme is.
            mChannelList = null;

            if (mUiHandler != null) {
                mUiHandler.obtainMessage(0, 8, 1).sendToTarget();
                mUiHandler.obtainMessage(0, 8, 2).sendToTarget();
            }

            result = 1;
        }

        return result;
    }

    public int removeChannelFromFavorite(int group, ChannelInfo ch) {
        int result;
        if (group >= 18 || ch == null) {
            Log.w("DTVFunction", "illegal arguments");
            result = 0;
        } else {
            ContentValues values = new ContentValues();
            values.put("fav_" + (group + 1), 0);
            mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE, values,
                    "PID=" + ch.getChannelId(), null);

            // The sum is 0 only when no group still holds the channel. The row itself is kept with
            // all zeros.
            String[] columns = new String[]{
                "fav_1+fav_2+fav_3+fav_4+fav_5+fav_6+fav_7+fav_8+fav_9+fav_10"
                        + "+fav_11+fav_12+fav_13+fav_14+fav_15+fav_16+fav_17+fav_18"
            };
            Cursor cur = mCurActivity.getContentResolver().query(DTVCPDef.CONTENT_FAVORITE,
                    columns,
                    "PID=" + ch.getChannelId(), null, null);
            if (cur.moveToFirst()) {
                if (cur.getInt(0) == 0 && (isFavoriteFromDB(ch))) {
                    ch.updateInfo(null, ch.isUserLock(), ch.isUserHidden(), false);
                }
            } else {
                Log.w("DTVFunction", "DB read error");
            }
            cur.close();

            result = 1;
        }
        return result;
    }

    public int deleteFavoriteGroup(int group) {
        int result = 0;

        // This method returns -1 for a bad group and 0 otherwise, unlike the 1 the other methods
        // return.
        if (group >= 18) {
            Log.w("DTVFunction", "illegal arguments");
            result = -1;
        } else {
            // This builds a condition for rows held by this group alone. For group 1 it reads
            // "fav_1<1 AND fav_2>0 AND fav_3<1 ...".
            String select_update_fav = "";
            for (int i = 0; i < 18; i++) {
                if (i > 0) {
                    select_update_fav += " AND ";
                }
                if (i == group) {
                    select_update_fav += "fav_" + (i + 1) + ">0";
                } else {
                    select_update_fav += "fav_" + (i + 1) + "<" + 1;
                }
            }

            final String[] arg = new String[]{
                select_update_fav, "fav_" + (group + 1)
            };

            // The selection is the word "group", with the condition and the column name passed as
            // its arguments.
            mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_FAVORITE, "group", arg);
        }

        return result;
    }

    public ArrayList<ChannelInfo> getFavoriteChannelList(int group) {
        return getFavoriteChannelList(group, true);
    }

    public ArrayList<ChannelInfo> getFavoriteChannelList(int group, boolean saveDb) {
        ArrayList<ChannelInfo> list;

        // An out-of-range group gives an empty list rather than null.
        if (group >= 18) {
            Log.w("DTVFunction", "illegal arguments");
            list = new ArrayList<ChannelInfo>();
        } else {
            // The group is passed one-based as a string.
            list = getChannelInfoList(-1, 12, Integer.toString(group + 1),
                    2,
                    saveDb);
        }

        return list;
    }

    public String setNameFavoriteGroup(int group, String newName) {
        String ret = null;

        if (group >= 18 || newName == null) {
            Log.w("DTVFunction", "setNameFavoriteGroup(" + group + ", " + newName + ")");
        } else {
            // f_index is the zero-based group, unlike the one-based fav_ columns. An existing name
            // is updated, otherwise a row is inserted.
            Cursor cur = mCurActivity.getContentResolver().query(
                    DTVCPDef.CONTENT_FAVORITE_NAME,
                    new String[]{
                        "name"
                    },
                    "f_index=" + group,
                    null,
                    null);
            // null is returned when the query gives no cursor or the arguments are rejected.
            if (cur != null) {
                if (cur.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("name", newName);
                    mCurActivity.getContentResolver().update(DTVCPDef.CONTENT_FAVORITE_NAME,
                            values, "f_index=" + group, null);
                    ret = newName;
                    cur.close();
                } else {
                    cur.close();
                    ContentValues values = new ContentValues();
                    values.put("f_index", group);
                    values.put("name", newName);
                    mCurActivity.getContentResolver().insert(DTVCPDef.CONTENT_FAVORITE_NAME,
                            values);
                    ret = newName;
                }
            }
        }

        return ret;
    }

    public String getNameFavoriteGroup(int group) {
        String ret = null;

        if (group >= 18) {
            Log.w("DTVFunction", "getNameFavoriteGroup(" + group + ")");
        } else {
            Cursor cur = mCurActivity.getContentResolver().query(
                    DTVCPDef.CONTENT_FAVORITE_NAME,
                    new String[]{
                        "name"
                    },
                    "f_index=" + group,
                    null,
                    null);
            if (cur != null) {
                // null is returned only without a cursor. With no stored row, group 0 reads as "F
                // 1".
                if (cur.moveToFirst()) {
                    ret = cur.getString(0);
                } else {
                    // default name when none has been stored
                    ret = "F " + (group + 1);
                }
                cur.close();
            }
        }

        return ret;
    }

    public boolean existChannelInFavorite(ChannelInfo ch, int group) {
        final String[] projection = new String[]{
            "count(*)"
        };

        // The group is not range-checked here. The result is false when no cursor or no row comes
        // back.
        final String selection = "fav_" + (group + 1) + ">0" + " AND pid=" + ch.getChannelId();
        boolean ret = false;

        Cursor cur = mCurActivity.getContentResolver().query(
                DTVCPDef.CONTENT_CHANNEL_FAVORITE, projection, selection, null, null);
        if (cur != null && cur.moveToFirst()) {
            int sum = cur.getInt(0);
            cur.close();

            ret = (sum > 0) ? true : false;
        }

        return ret;
    }

    public int countFavoriteChannelList(int group) {
        final String[] projection = new String[]{
            "count(*)"
        };

        final String selection = "fav_" + (group + 1) + ">0";
        int result = 0;

        Cursor cur = mCurActivity.getContentResolver().query(
                DTVCPDef.CONTENT_CHANNEL_FAVORITE,
                projection, selection, null, "majorchnum");
        // 0 is returned when no cursor or row comes back. The sort order does not change a count.
        if (cur != null && cur.moveToFirst()) {
            result = cur.getInt(0);
            cur.close();
        }

        return result;
    }

    public int moveChannelList(ArrayList<ChannelInfo> from, ChannelInfo to) {
        ContentValues values = new ContentValues();

        int i = 0;
        for (ChannelInfo ch : from) {
            // Source ids are sent as "fr-0", "fr-1", and so on in list order. The destination
            // travels in the selection. The method always returns 0.
            values.put("fr-" + i, ch.getChannelId());
            i++;
        }

        mCurActivity.getContentResolver().update(
                DTVCPDef.CONTENT_SERVICE_CHANNEL_MOVE,
                values, "channel_id=" + Integer.toString(to.getChannelId()), null);

        return 0;
    }

    int deleteMulti(String[] ch_ids) {

        // Both deletes bind the same ch_ids, so each selection must take that many arguments.
        // Favorite rows go first, and only the channel delete count is returned.
        mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_FAVORITE,
                multi_pid_query_select_str,
                ch_ids);
        return mCurActivity.getContentResolver().delete(DTVCPDef.CONTENT_SERVICE_CHANNEL,
                multi_channel_query_select_str,
                ch_ids);
    }
}
