package net.inndodigital.search;

import android.ect.dtv.DTVContentProvider;
import android.net.Uri;

/**
 * Stand-in for the scan-result provider (authority net.inndodigital.search.RESULT), over SQLite:
 * the satellites and transponders that the scan found, with the columns that the code names.
 */
public class SearchResultProvider extends DTVContentProvider {

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE sat_search_result (id INTEGER PRIMARY KEY, name TEXT, longitude INTEGER, lnb_frequency INTEGER,"
				+ " diseqc_mode INTEGER, diseqc_value TEXT, lnb_power TEXT, lnb_22khz TEXT)",
			"CREATE TABLE tp_search_result (_id INTEGER PRIMARY KEY, sat_id INTEGER, id INTEGER, frequency INTEGER,"
				+ " symbol_rate INTEGER, polarity TEXT, transmission TEXT, modulation TEXT, fec TEXT, pilot TEXT)",
		};
	}

	@Override
	protected String table(Uri uri) {
		String path = uri.getPathSegments().get(0);
		if (path.equals("sat_search_result") || path.equals("tp_search_result"))
			return path;
		throw new IllegalArgumentException("Unknown URI " + uri);
	}
}
