/*
 * Reads satellite and transponder search results from a content provider that serves two tables
 * under one authority. getSatDB and getTpDB copy every row into a FrequencyDVBS through AddSatInfo
 * and AddTpInfo, while the getDBfor methods return single records, names or a list instead. Every
 * query method stores its cursor in the shared mResult field, walks it and closes it before a
 * normal return, so calls on one instance must not overlap. clearDB empties both tables. The
 * Activity passed to the constructor supplies the ContentResolver for every call.
 */
package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

class SatTpResolver {
	
	private static final boolean LOGD = false;
	private static final String TAG = "SatTpResolver";
	
	/**
	 * Cursor of the query currently running; each query method reassigns it and closes it before
	 * returning normally, so it holds nothing useful between calls.
	 */
	private Cursor mResult;
	private Activity mContext = null;
	
	public SatTpResolver(Activity context) {
		mContext = context;
	}

	private static final String DATABASE_TABLE_SAT_SEARCH_RESULT = "sat_search_result";
	private static final String KEY_SATELLITE_ID = "id";
    private static final String KEY_SATELLITE_NAME = "name";
    private static final String KEY_SATELLITE_LONGITUDE = "longitude";
    private static final String KEY_SATELLITE_LNB_FREQUENCY = "lnb_frequency";
    private static final String KEY_SATELLITE_LNB_DISEQC_MODE = "diseqc_mode";
    private static final String KEY_SATELLITE_LNB_DISEQC_VAL = "diseqc_value";
    private static final String KEY_SATELLITE_LNB_POWER = "lnb_power";
    private static final String KEY_SATELLITE_LNB_22KHz = "lnb_22khz";
	private static final String DATABASE_TABLE_TP_SEARCH_RESULT = "tp_search_result";
	private static final String KEY_ID = "_id";
    private static final String KEY_TRANSPONDER_SAT_ID = "sat_id";
    private static final String KEY_TRANSPONDER_ID = "id";
    private static final String KEY_TRANSPONDER_FREQUENCY = "frequency";
    private static final String KEY_TRANSPONDER_SYMBOL_RATE = "symbol_rate";
    private static final String KEY_TRANSPONDER_POLARITY = "polarity";
    private static final String KEY_TRANSPONDER_TRANSMISSION = "transmission";
    private static final String KEY_TRANSPONDER_MODULATION = "modulation";
    private static final String KEY_TRANSPONDER_FEC = "fec";
    private static final String KEY_TRANSPONDER_PILOT = "pilot";	

	private static final String AUTHORITY = "net.inndodigital.search.RESULT";
	public static final Uri SAT_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + DATABASE_TABLE_SAT_SEARCH_RESULT);
	public static final Uri TP_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + DATABASE_TABLE_TP_SEARCH_RESULT);

	/**
	 * Readers look up each column by name with getColumnIndexOrThrow, so the order of names in
	 * these arrays does not matter to them.
	 */
	private static final String[] SAT_PROJECTION = new String[] { KEY_SATELLITE_ID,
            KEY_SATELLITE_NAME, KEY_SATELLITE_LONGITUDE, KEY_SATELLITE_LNB_FREQUENCY,
            KEY_SATELLITE_LNB_DISEQC_MODE, KEY_SATELLITE_LNB_DISEQC_VAL,
            KEY_SATELLITE_LNB_POWER, KEY_SATELLITE_LNB_22KHz };

    private static final String[] TP_PROJECTION = new String[] { KEY_ID,
            KEY_TRANSPONDER_SAT_ID, KEY_TRANSPONDER_ID, KEY_TRANSPONDER_FREQUENCY,
            KEY_TRANSPONDER_SYMBOL_RATE, KEY_TRANSPONDER_POLARITY,
            KEY_TRANSPONDER_TRANSMISSION, KEY_TRANSPONDER_MODULATION,
            KEY_TRANSPONDER_FEC, KEY_TRANSPONDER_PILOT };
	
	/**
	 * Appends every satellite row to sattplist in cursor order and returns true; returns false
	 * without touching sattplist when the query gives a null cursor or no rows.
	 */
	public boolean getSatDB(FrequencyDVBS sattplist) {
		int i=0;
		mResult = mContext.getContentResolver().query(SAT_CONTENT_URI,
				SAT_PROJECTION, null, null, null);
		// A null cursor and an empty one both count as failure; an empty cursor is still closed
		// before returning.
		if((mResult == null) || (mResult.getCount() <= 0)) {
			if(mResult != null) {
				mResult.close();
			}
			return false;
		}
		mResult.moveToFirst();
		// The loop runs getCount times and calls moveToNext after each row, so every row is read
		// exactly once, starting from moveToFirst.
		for(i = 0; i < mResult.getCount(); i++) {
			int id = mResult.getInt(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_ID));
			String name = mResult.getString(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_NAME));
			int longitude = mResult.getInt(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_LONGITUDE));
			int lnb_freq = mResult.getInt(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_LNB_FREQUENCY));
			String lnb_power = mResult.getString(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_LNB_POWER));
			String lnb_22khz = mResult.getString(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_LNB_22KHz));
			int lnb_diseqc_mode = mResult.getInt(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_LNB_DISEQC_MODE));
			String diseqc_val = mResult.getString(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_LNB_DISEQC_VAL));
			
			// AddSatInfo takes the DiSEqC mode and value before LNB power and 22 kHz, which is not
			// the order the columns are read in.
			sattplist.AddSatInfo(id, name, longitude, lnb_freq,
					lnb_diseqc_mode, diseqc_val, lnb_power, lnb_22khz);
			mResult.moveToNext();
		}
		mResult.close();

		return true;

	}
	
	/**
	 * Same pattern as getSatDB for the transponder table: each row goes to AddTpInfo, and the
	 * method returns false on a null or empty result.
	 */
	public boolean getTpDB(FrequencyDVBS sattplist) {
		int i=0;
		mResult = mContext.getContentResolver().query(TP_CONTENT_URI, TP_PROJECTION, null, null, null);
		if((mResult == null) || (mResult.getCount() <= 0)) {
			if(mResult != null) {
				mResult.close();
			}
			return false;
		}
		mResult.moveToFirst();
		for(i = 0; i < mResult.getCount(); i++) {
			int sat_id = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_SAT_ID));
			int id = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_ID));
			int freq = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_FREQUENCY));
			int symbol_rate = mResult.getInt(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_SYMBOL_RATE));
			String polarity = mResult.getString(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_POLARITY));
			String fec = mResult.getString(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_FEC));
			String transmission = mResult.getString(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_TRANSMISSION));
			String modulation = mResult.getString(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_MODULATION));
			String pilot = mResult.getString(mResult.getColumnIndexOrThrow(KEY_TRANSPONDER_PILOT));
			// AddTpInfo receives transmission and modulation before fec, unlike the read order
			// above.
			sattplist.AddTpInfo(sat_id, id, freq, symbol_rate, polarity,
					transmission, modulation, fec, pilot);
			mResult.moveToNext();
		}
		mResult.close();
		return true;
	}
	
	/**
	 * Returns one entry per satellite holding only id and name. The other constructor slots, which
	 * getDBforSatInfo fills with longitude, LNB frequency, DiSEqC mode, DiSEqC value, power and 22
	 * kHz, are set to -1, -1, 0 and nulls. With no rows the list is empty but never null.
	 */
	public ArrayList <SSAT_INFO> getDBforAllSatName() {
		final String[] projection = new String[] { KEY_SATELLITE_ID, 
				KEY_SATELLITE_NAME };

		mResult = mContext.getContentResolver().query(SAT_CONTENT_URI,
				projection, null, null, null);
		ArrayList <SSAT_INFO> satInfoList = new ArrayList <SSAT_INFO>();

		if((mResult == null) || (mResult.getCount() <= 0)) {
			if(mResult != null) {
				mResult.close();
			}
		} else {
			mResult.moveToFirst();
			for(int i = 0; i < mResult.getCount(); i++) {
				int id = mResult.getInt(mResult
						.getColumnIndexOrThrow(KEY_SATELLITE_ID));
				String name = mResult.getString(mResult
						.getColumnIndexOrThrow(KEY_SATELLITE_NAME));
				
				satInfoList.add(new SSAT_INFO(id, name, -1, -1, 0, null, null, null));
				mResult.moveToNext();
			}
			mResult.close();
		}
		
		return satInfoList;
	}

	/**
	 * The selection is built by concatenation, so ID 3 gives "id=3". Returns the name only when
	 * exactly one row matches; otherwise it returns null.
	 */
	public String getDBforSatName(int ID) {
		final String[] projection = new String[] { KEY_SATELLITE_NAME };

		mResult = mContext.getContentResolver().query(SAT_CONTENT_URI,
				projection, KEY_SATELLITE_ID + "=" + ID, null, null);
		
		String satName = null;

		if ((mResult == null) || (mResult.getCount() != 1)) { // error case : not have or have two or
										// more record
			if(mResult != null) {
				mResult.close();
			}
		} else {
			mResult.moveToFirst();
			// Count is exactly 1 on this branch, so the loop body runs once.
			for (int i = 0; i < mResult.getCount(); i++) {
				satName = mResult.getString(mResult
						.getColumnIndexOrThrow(KEY_SATELLITE_NAME));
				mResult.moveToNext();
			}
			mResult.close();
		}
		return satName;
	}

	/**
	 * Returns every satellite column for sat_id packed into an SSAT_INFO, or null unless exactly
	 * one row matches.
	 */
	public SSAT_INFO getDBforSatInfo(int sat_id) {
		mResult = mContext.getContentResolver().query(SAT_CONTENT_URI,
				SAT_PROJECTION, KEY_SATELLITE_ID + "=" + sat_id, null, null);
		
		SSAT_INFO sat_info = null;

		if ((mResult == null) || (mResult.getCount() != 1)) { // error case : not have or have two or
										// more record
			if(mResult != null) {
				mResult.close();
			}
		} else {
			mResult.moveToFirst();
			int id = mResult.getInt(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_ID));
			String name = mResult.getString(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_NAME));
			int longituge = mResult.getInt(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_LONGITUDE));
			int lnb_freq = mResult.getInt(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_LNB_FREQUENCY));
			String lnb_power = mResult.getString(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_LNB_POWER));
			String lnb_22khz = mResult.getString(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_LNB_22KHz));
			int diseqc_mode = mResult.getInt(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_LNB_DISEQC_MODE));
			String lnb_diseqc_val = mResult.getString(mResult
					.getColumnIndexOrThrow(KEY_SATELLITE_LNB_DISEQC_VAL));
			sat_info = new SSAT_INFO(id, name, longituge, lnb_freq, diseqc_mode,
					lnb_diseqc_val, lnb_power, lnb_22khz);
			mResult.moveToNext();
			mResult.close();
		}
		return sat_info;
	}

	/**
	 * The selection ANDs both keys: sat_id 2 and tp_id 5 give "sat_id=2 and id=5". The resulting
	 * STP_INFO takes its two ids from the arguments, not from the row.
	 */
	public STP_INFO getDBforTpInfo(int sat_id, int tp_id) {
		mResult = mContext.getContentResolver().query(
				TP_CONTENT_URI,
				TP_PROJECTION,
				KEY_TRANSPONDER_SAT_ID + "=" + sat_id + " and " + KEY_TRANSPONDER_ID + "=" + tp_id,
				null, null);

		STP_INFO stp_Info = null;

		if ((mResult == null) || (mResult.getCount() != 1)) { // error case : not have or have two or
										// more record
			if(mResult != null) {
				mResult.close();
			}
		} else {
			mResult.moveToFirst();
			mResult.moveToFirst();
			int freq = mResult.getInt(mResult
					.getColumnIndexOrThrow(KEY_TRANSPONDER_FREQUENCY));
			int symbol_rate = mResult.getInt(mResult
					.getColumnIndexOrThrow(KEY_TRANSPONDER_SYMBOL_RATE));
			String polarity = mResult.getString(mResult
					.getColumnIndexOrThrow(KEY_TRANSPONDER_POLARITY));
			String transmission = mResult.getString(mResult
					.getColumnIndexOrThrow(KEY_TRANSPONDER_TRANSMISSION));
			String modulation = mResult.getString(mResult
					.getColumnIndexOrThrow(KEY_TRANSPONDER_MODULATION));
			String fec = mResult.getString(mResult
					.getColumnIndexOrThrow(KEY_TRANSPONDER_FEC));
			String pilot = mResult.getString(mResult
					.getColumnIndexOrThrow(KEY_TRANSPONDER_PILOT));
			stp_Info = new STP_INFO(sat_id, tp_id, freq, symbol_rate,
					polarity, transmission, modulation, fec, pilot);
			mResult.moveToNext();
			mResult.close();
		}
		return stp_Info;
	}
	
	/**
	 * Deletes all rows from both tables, satellites first and then transponders, because each
	 * delete passes a null where clause.
	 */
	public void clearDB() {
		mContext.getContentResolver().delete(SAT_CONTENT_URI, null, null);
		mContext.getContentResolver().delete(TP_CONTENT_URI, null, null);
	}
}
