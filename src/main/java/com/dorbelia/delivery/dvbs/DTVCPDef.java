/*
 * Collects the fixed names shared by code that reaches the channel and EPG store: the database
 * file name and path, table names, the content provider authority, and the MIME type strings and
 * content URIs built from that authority.
 */
package com.dorbelia.delivery.dvbs;

import android.net.Uri;

public class DTVCPDef {

	// Database Definitions -----------------------------------------------
	
	public static final int DATABASE_VERSION = 2;
	/**
	 * DB_PATH repeats DATABASE_NAME as its last segment, so renaming one means changing the other
	 * to match.
	 */
	public static final String DATABASE_NAME = "dtv_epg.db";
	public static final String DB_PATH = "/data/ect_dtv/dtv_epg.db";
	
	// Table names
	public static final String TB_SERVICE_CHANNEL = "tb_dtv_service_channel";
	/**
	 * These table names are SQL identifiers and differ from the URI path segments below; for
	 * example, TB_DVB_BUQUET names tb_dtv_bouquet, while the MIME type says buquet.
	 */
	public static final String TB_PROGRAM_EVENT = "tb_dtv_program_event";
	public static final String TB_NETWORK = "tb_dtv_network";
	public static final String TB_DVB_BUQUET = "tb_dtv_bouquet";
	public static final String TB_SAT = "tb_dtv_sat";
	public static final String TB_FAVORITE = "dtv_favorite";
	
	// Content Provider definition ----------------------------------------

	// Content Provider base strings
	public static final String AUTHORITY = "android.ect.dtv.DTVContentProvider";
	/**
	 * Each MIME type string appends AUTHORITY after the slash, so changing the authority changes
	 * every type and every URI together.
	 */
	public static final String CONTENT_TYPE_SERVICE_CHANNEL =
							"vnd.android.cursor.service_channel/"+AUTHORITY;
	public static final String CONTENT_TYPE_PROGRAM_EVENT =
							"vnd.android.cursor.program_event/"+AUTHORITY;
	public static final String CONTENT_TYPE_NETWORK =
							"vnd.android.cursor.network/"+AUTHORITY;
	public static final String CONTENT_TYPE_BUQUET =
							"vnd.android.cursor.buquet/"+AUTHORITY;
	public static final String CONTENT_TYPE_SAT =
							"vnd.android.cursor.sat/"+AUTHORITY;
	public static final String CONTENT_TYPE_FAVORITE =
							"vnd.android.cursor.favorite/"+AUTHORITY;

	// URI
	public static final Uri CONTENT_SERVICE_CHANNEL = Uri.parse(
							"content://"+AUTHORITY+"/service_channel");
	/**
	 * CONTENT_SERVICE_CHANNEL, the plain form without a suffix, is the URI DTVChInfoQueryBuffer
	 * uses both to read a channel row and to write its name and flags.
	 */
	public static final Uri CONTENT_SERVICE_CHANNEL_SINGEL =Uri.parse("content://"+AUTHORITY+"/service_channel_singel");
	public static final Uri CONTENT_SERVICE_CHANNEL_MOVE = Uri.parse("content://"+ AUTHORITY+"/service_channel_move");
	
	public static final Uri CONTENT_PROGRAM_EVENT = Uri.parse(
							"content://"+AUTHORITY+"/program_event");
	public static final Uri CONTENT_NETWORK = Uri.parse(
							"content://"+AUTHORITY+"/network");
	public static final Uri CONTENT_BUQUET = Uri.parse(
							"content://"+AUTHORITY+"/bouquet");
	public static final Uri CONTENT_SAT = Uri.parse(
							"content://"+AUTHORITY+"/sat");
	public static final Uri CONTENT_SERVICE_CHANNEL2 = Uri.parse(
							"content://"+AUTHORITY+"/service_channel2");
	public static final Uri CONTENT_FAVORITE =Uri.parse("content://"+AUTHORITY+"/favorite");
	public static final Uri CONTENT_CHANNEL_FAVORITE =Uri.parse("content://"+AUTHORITY+"/channel_favorite");
	public static final Uri CONTENT_FAVORITE_NAME =Uri.parse("content://"+AUTHORITY+"/favorite_name");

	/**
	 * CONTENT_APP shares the authority but uses an app_db path rather than one of the table-backed
	 * paths above.
	 */
	public static final Uri CONTENT_APP =Uri.parse("content://"+AUTHORITY+"/app_db");
}
