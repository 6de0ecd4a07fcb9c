package android.ect.dtv;

import android.net.Uri;

/**
 * <code>DTVCPDef</code> holds the definitions of the DTV content provider.
 */
public class DTVCPDef {

	public static final String DATABASE_NAME = "dtv_epg.db";
	/**
	 * Built from DATABASE_NAME when the class loads, giving "/data/ect_dtv/dtv_epg.db", so
	 * renaming the database file also moves this path.
	 */
	public static final String DB_PATH = "/data/ect_dtv/" + DATABASE_NAME;
	public static final int DATABASE_VERSION = 2;
	/**
	 * Every URI and type string below embeds this value, so changing it changes all of them at
	 * once; Android routes a content URI only to a provider declared with the same authority.
	 */
	public static final String AUTHORITY = "android.ect.dtv.DTVContentProvider";

	// Table name define
	public static final String TB_SERVICE_CHANNEL = "tb_dtv_service_channel";
	public static final String TB_PROGRAM_EVENT = "tb_dtv_program_event";
	public static final String TB_NETWORK = "tb_dtv_network";
	public static final String TB_ATSC_RATING = "tb_dtv_atsc_rating";
	public static final String TB_DVB_BUQUET = "tb_dtv_bouquet";
    public static final String TB_SAT = "tb_dtv_sat";

	// URI path and content type name define
	public static final Uri CONTENT_SERVICE_CHANNEL = Uri.parse("content://"
			+ AUTHORITY + "/service_channel");
	/**
	 * For example, this evaluates to
	 * "vnd.android.cursor.service_channel/android.ect.dtv.DTVContentProvider"; the other type
	 * strings follow the same prefix-plus-authority form.
	 */
	public static final String CONTENT_TYPE_SERVICE_CHANNEL = "vnd.android.cursor.service_channel/"
			+ AUTHORITY;

	public static final Uri CONTENT_PROGRAM_EVENT = Uri.parse("content://"
			+ AUTHORITY + "/program_event");
	public static final String CONTENT_TYPE_PROGRAM_EVENT = "vnd.android.cursor.program_event/"
			+ AUTHORITY;

	public static final Uri CONTENT_NETWORK = Uri.parse("content://"
			+ AUTHORITY + "/network");
	public static final String CONTENT_TYPE_NETWORK = "vnd.android.cursor.network/"
			+ AUTHORITY;

	public static final Uri CONTENT_ATSC_RATING = Uri.parse("content://"
			+ AUTHORITY + "/atsc_rating");
	public static final String CONTENT_TYPE_ATSC_RATING = "vnd.android.cursor.atsc_rating/"
			+ AUTHORITY;

	public static final Uri CONTENT_BUQUET = Uri.parse("content://"
			+ AUTHORITY + "/bouquet");
	public static final String CONTENT_TYPE_BUQUET = "vnd.android.cursor.buquet/"
			+ AUTHORITY;

	public static final Uri CONTENT_SAT = Uri.parse("content://"
			+ AUTHORITY + "/sat");
	public static final String CONTENT_TYPE_SAT = "vnd.android.cursor.sat/"
			+ AUTHORITY;
    
	public static final Uri CONTENT_FAVORITE = Uri.parse("content://"
			+ AUTHORITY + "/favorite");
    
	public static final Uri CONTENT_CHANNEL_FAVORITE = Uri.parse("content://"
			+ AUTHORITY + "/channel_favorite");

}
