package android.ect.dtv;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Stand-in for the DTV service's content provider (authority android.ect.dtv.DTVContentProvider),
 * over SQLite: the channel, favourite, app key/value, EPG, satellite, network and bouquet tables
 * with the columns that the code names. Projection, selection, arguments and sort order go to
 * SQLite as they come; changes are notified. The calls that plain SQL can't take as they come are
 * handled as their callers mean them: the favourite delete whose selection is "group", the
 * service_channel_move update, and program_event queries whose selection and order already hold
 * WHERE and ORDER BY.
 */
public class DTVContentProvider extends ContentProvider {
	protected SQLiteDatabase db;

	/** the tables and views, created on a new database */
	protected String[] schema() {
		String fav = "";
		for (int i = 1; i <= 18; i++)
			fav += ", fav_" + i + " INTEGER DEFAULT 0";
		return new String[] {
			"CREATE TABLE tb_dtv_service_channel (channel_id INTEGER PRIMARY KEY, service_id INTEGER, network_id INTEGER,"
				+ " transport_id INTEGER, service_name TEXT, service_type INTEGER, frequency INTEGER, majorchnum INTEGER,"
				+ " favor INTEGER DEFAULT 0, locking INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0, resolution INTEGER DEFAULT 0,"
				+ " ca_mode INTEGER DEFAULT 0, nvideo INTEGER, naudio INTEGER, nsubtitle INTEGER, nttx INTEGER,"
				+ " video_pid INTEGER, audio_pid INTEGER, pcr_pid INTEGER, \"desc\" TEXT)",
			"CREATE TABLE dtv_favorite (pid INTEGER" + fav + ")",
			"CREATE VIEW channel_favorite AS SELECT * FROM tb_dtv_service_channel JOIN dtv_favorite ON channel_id = pid",
			"CREATE TABLE favorite_name (f_index INTEGER, name TEXT)",
			"CREATE TABLE app_db (keytext TEXT, value TEXT)",
			"CREATE TABLE tb_dtv_program_event (service_id INTEGER, network_id INTEGER, transport_id INTEGER,"
				+ " event_id INTEGER, frequency INTEGER, title TEXT, start_time INTEGER, end_time INTEGER, duration INTEGER,"
				+ " event_type INTEGER, synopsis TEXT)",
			"CREATE TABLE tb_dtv_sat (id INTEGER)",
			"CREATE TABLE tb_dtv_network (id INTEGER)",
			"CREATE TABLE tb_dtv_bouquet (id INTEGER)",
		};
	}

	/** the table or view of a path */
	protected String table(Uri uri) {
		String path = uri.getPathSegments().get(0);
		switch (path) {
		case "service_channel": return "tb_dtv_service_channel";
		case "favorite": return "dtv_favorite";
		case "program_event": return "tb_dtv_program_event";
		case "sat": return "tb_dtv_sat";
		case "network": return "tb_dtv_network";
		case "bouquet": return "tb_dtv_bouquet";
		case "channel_favorite": case "favorite_name": case "app_db": return path;
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String sql : schema())
			db.execSQL(sql);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c;
		if (selection != null && selection.trim().toUpperCase().startsWith("WHERE")) {
			String cols = projection == null ? "*" : String.join(",", projection);
			c = db.rawQuery("SELECT " + cols + " FROM " + table(uri) + " " + selection + " "
					+ (sortOrder == null ? "" : sortOrder), selectionArgs);
		} else {
			c = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		}
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, Long.toString(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n;
		if (uri.getPathSegments().get(0).equals("service_channel_move")) {
			n = move(values, selection);
			uri = Uri.withAppendedPath(Uri.parse("content://" + uri.getAuthority()), "service_channel");
		} else {
			n = db.update(table(uri), values, selection, selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	/**
	 * Moves the channels fr-0, fr-1, ... (in that order) to the place of the channel that the
	 * selection names, and numbers the list anew.
	 */
	private int move(ContentValues values, String selection) {
		ArrayList<Long> order = new ArrayList<Long>();
		Cursor c = db.query("tb_dtv_service_channel", new String[] { "channel_id" }, null, null, null, null,
				"majorchnum, channel_id");
		while (c.moveToNext())
			order.add(c.getLong(0));
		c.close();
		c = db.query("tb_dtv_service_channel", new String[] { "channel_id" }, selection, null, null, null, null);
		int to = c.moveToFirst() ? order.indexOf(c.getLong(0)) : order.size();
		c.close();
		ArrayList<Long> moved = new ArrayList<Long>();
		for (int i = 0; values.containsKey("fr-" + i); i++)
			moved.add(values.getAsLong("fr-" + i));
		order.removeAll(moved);
		order.addAll(Math.min(Math.max(to, 0), order.size()), moved);
		db.beginTransaction();
		try {
			for (int i = 0; i < order.size(); i++)
				db.execSQL("UPDATE tb_dtv_service_channel SET majorchnum=? WHERE channel_id=?",
						new Object[] { i + 1, order.get(i) });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return moved.size();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n;
		if ("group".equals(selection)) {
			// the rows held by this group alone go; the others leave the group
			n = db.delete(table(uri), selectionArgs[0], null);
			ContentValues none = new ContentValues();
			none.put(selectionArgs[1], 0);
			db.update(table(uri), none, null, null);
		} else {
			n = db.delete(table(uri), selection, selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/" + uri.getAuthority() + "." + uri.getPathSegments().get(0);
	}
}
