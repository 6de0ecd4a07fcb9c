/*
 * Declares the string names of messages as public static constants, with no methods and no
 * instance state. Every value equals its constant's name with the MsgNameDef_ prefix removed, and
 * no two constants share a value, so code that compares an incoming name against these fields can
 * tell each one apart. The constants fall into blocks by topic: EPG access, channel playback,
 * scanning, recording, PVR file playback, teletext and captions, dynamic update, SSU, JCAS and EPG
 * erase. Because they are compile-time string constants, other classes inline the values, so a
 * changed value only takes effect once those classes are recompiled.
 */
package android.ect.dtv;

public class DTVDef {

	/**
	 * These two are declared static final while the rest are final static; Java treats both orders
	 * the same, so all fields behave alike.
	 */
	public static final String MsgNameDef_DTV_EPG_SOCK_INIT = "DTV_EPG_SOCK_INIT";
	public static final String MsgNameDef_DTV_QUERY_EPG_DB = "DTV_QUERY_EPG_DB";

	/**
	 * When adding an entry, keep the value equal to the constant name minus MsgNameDef_, the
	 * pattern every field here follows, and keep it distinct from all other values.
	 */
	public final static String MsgNameDef_DTV_INIT = "DTV_INIT";
	public final static String MsgNameDef_DTV_CHANNEL_PREPARE = "DTV_CHANNEL_PREPARE";
	/**
	 * This and DTV_CHANNEL_PREPARE form a pair told apart only by the _DONE suffix; several later
	 * names follow the same request and _DONE pattern, and each side is a separate string that
	 * must be matched in full.
	 */
	public final static String MsgNameDef_DTV_CHANNEL_PREPARE_DONE = "DTV_CHANNEL_PREPARE_DONE";
	/**
	 * The legacy channel block has five names, and only OPEN has a _DONE sibling.
	 */
	public final static String MsgNameDef_DTV_CHANNEL_LEGACY_SUSPEND = "DTV_CHANNEL_LEGACY_SUSPEND";
	public final static String MsgNameDef_DTV_CHANNEL_LEGACY_RESUME = "DTV_CHANNEL_LEGACY_RESUME";
	public final static String MsgNameDef_DTV_CHANNEL_LEGACY_OPEN = "DTV_CHANNEL_LEGACY_OPEN";
	public final static String MsgNameDef_DTV_CHANNEL_LEGACY_OPEN_DONE = "DTV_CHANNEL_LEGACY_OPEN_DONE";
	public final static String MsgNameDef_DTV_CHANNEL_LEGACY_CLOSE = "DTV_CHANNEL_LEGACY_CLOSE";
	public final static String MsgNameDef_DTV_CI_SUSPEND = "DTV_CI_SUSPEND";
	public final static String MsgNameDef_DTV_CI_RESUME = "DTV_CI_RESUME";
	/**
	 * Another request and _DONE pair, this time for the channel snapshot.
	 */
	public final static String MsgNameDef_DTV_CHANNEL_TAKE_SNAPSHOT = "DTV_CHANNEL_TAKE_SNAPSHOT";
	public final static String MsgNameDef_DTV_CHANNEL_TAKE_SNAPSHOT_DONE = "DTV_CHANNEL_TAKE_SNAPSHOT_DONE";
	public final static String MsgNameDef_DTV_DESTROY = "DTV_DESTROY";
	public final static String MsgNameDef_DTV_KEY_EVENT = "DTV_KEY_EVENT";
	public final static String MsgNameDef_DTV_CHECK_LIVE = "DTV_CHECK_LIVE";
	public final static String MsgNameDef_DTV_SHUTDOWN = "DTV_SHUTDOWN";
	/**
	 * Like the other DTV_NOTI_ names further down (record status, caption, tune lock, parental
	 * rating, time info, dynamic update, SSU), this value starts with DTV_NOTI_.
	 */
	public final static String MsgNameDef_DTV_NOTI_STATUS = "DTV_NOTI_STATUS";
	public final static String MsgNameDef_DTV_NOTI_RECORD_STATUS = "DTV_NOTI_RECORD_STATUS";
	public final static String MsgNameDef_DTV_DIALOG_OPEN = "DTV_DIALOG_OPEN";
	public final static String MsgNameDef_DTV_DIALOG_CLOSE = "DTV_DIALOG_CLOSE";
	public final static String MsgNameDef_DTV_SET_MUTE = "DTV_SET_MUTE";
	public final static String MsgNameDef_DTV_SET_VOLUME = "DTV_SET_VOLUME";
	public final static String MsgNameDef_DTV_SET_LED = "DTV_SET_LED";
	public final static String MsgNameDef_DTV_SET_FP_7SEG = "DTV_SET_FP_7SEG";
	public final static String MsgNameDef_DTV_GET_MW_STATUS = "DTV_GET_MW_STATUS";
	public final static String MsgNameDef_DTV_GET_VOLUME = "DTV_GET_VOLUME";
	public final static String MsgNameDef_DTV_SET_CONFIG = "DTV_SET_CONFIG";
	public final static String MsgNameDef_DTV_GET_CONFIG = "DTV_GET_CONFIG";
	public final static String MsgNameDef_DTV_GET_TUNER_STAT_INFO = "DTV_GET_TUNER_STAT_INFO";
	public final static String MsgNameDef_DTV_GET_PLAYER_STAT_INFO = "DTV_GET_PLAYER_STAT_INFO";
	public final static String MsgNameDef_DTV_GET_SUBTITLE = "DTV_GET_SUBTITLE";
	public final static String MsgNameDef_DTV_SET_SUBTITLE = "DTV_SET_SUBTITLE";
	public final static String MsgNameDef_DTV_GET_AUDIO = "DTV_GET_AUDIO";
	public final static String MsgNameDef_DTV_SET_AUDIO = "DTV_SET_AUDIO";
	public final static String MsgNameDef_DTV_SET_AUDIO_MEDIAPLAYER = "DTV_SET_AUDIO_MEDIAPLAYER";
	/**
	 * Longest value in the class; comparisons need the exact text, case included, just as with the
	 * short ones.
	 */
	public final static String MsgNameDef_DTV_CHANNEL_RECONFIG_DISPLAY_SCREEN_PARAMETERS = "DTV_CHANNEL_RECONFIG_DISPLAY_SCREEN_PARAMETERS";
	public final static String MsgNameDef_DTV_PLAY_CHANNEL_UPDATE_NOTI_EVENT = "DTV_PLAY_CHANNEL_UPDATE_NOTI_EVENT";
	/**
	 * The six scan names share the DTV_SCAN_SERVICE_CHANNEL prefix and differ only in the suffix
	 * (none, DONE, RESULT, CANCEL, SAVE, START), so a prefix test alone cannot tell them apart.
	 */
	public final static String MsgNameDef_DTV_SCAN_SERVICE_CHANNEL = "DTV_SCAN_SERVICE_CHANNEL";
	public final static String MsgNameDef_DTV_SCAN_SERVICE_CHANNEL_DONE = "DTV_SCAN_SERVICE_CHANNEL_DONE";
	public final static String MsgNameDef_DTV_SCAN_SERVICE_CHANNEL_RESULT = "DTV_SCAN_SERVICE_CHANNEL_RESULT";
	public final static String MsgNameDef_DTV_SCAN_SERVICE_CHANNEL_CANCEL = "DTV_SCAN_SERVICE_CHANNEL_CANCEL";
	public final static String MsgNameDef_DTV_SCAN_SERVICE_CHANNEL_SAVE = "DTV_SCAN_SERVICE_CHANNEL_SAVE";
	public final static String MsgNameDef_DTV_SCAN_SERVICE_CHANNEL_START = "DTV_SCAN_SERVICE_CHANNEL_START";
	/**
	 * A separate scan pair for time, which does not share the service channel prefix.
	 */
	public final static String MsgNameDef_DTV_SCAN_TIME = "DTV_SCAN_TIME";
	public final static String MsgNameDef_DTV_SCAN_TIME_DONE = "DTV_SCAN_TIME_DONE";
	/**
	 * The DTV_RECORDING_ names and the DTV_CHANNEL_RECORD_ names below are spelled differently,
	 * RECORDING against RECORD, so the two sets never compare equal.
	 */
	public final static String MsgNameDef_DTV_RECORDING_START = "DTV_RECORDING_START";
	public final static String MsgNameDef_DTV_RECORDING_STOP = "DTV_RECORDING_STOP";
	/**
	 * Record START is the only record name here with a _DONE sibling; SUSPEND, RESUME and STOP
	 * have none.
	 */
	public final static String MsgNameDef_DTV_CHANNEL_RECORD_START = "DTV_CHANNEL_RECORD_START";
	public final static String MsgNameDef_DTV_CHANNEL_RECORD_START_DONE = "DTV_CHANNEL_RECORD_START_DONE";
	public final static String MsgNameDef_DTV_CHANNEL_RECORD_SUSPEND = "DTV_CHANNEL_RECORD_SUSPEND";
	public final static String MsgNameDef_DTV_CHANNEL_RECORD_RESUME = "DTV_CHANNEL_RECORD_RESUME";
	public final static String MsgNameDef_DTV_CHANNEL_RECORD_STOP = "DTV_CHANNEL_RECORD_STOP";
	public final static String MsgNameDef_DTV_CREATE_PSDK_OBSERVER = "DTV_CREATE_PSDK_OBSERVER";

	/**
	 * Two names for multifeed, one to open a channel and one ending in GET_CHS.
	 */
	public final static String MsgNameDef_DTV_MULTIFEED_CHANNEL_OPEN = "DTV_MULTIFEED_CHANNEL_OPEN";
	public final static String MsgNameDef_DTV_MULTIFEED_GET_CHS = "DTV_MULTIFEED_GET_CHS";

	/**
	 * Eight PVR file play names share the DTV_PVR_FILEPLAY_ prefix, including two NOTI_ names for
	 * time and event.
	 */
	public final static String MsgNameDef_DTV_PVR_FILEPLAY_START = "DTV_PVR_FILEPLAY_START";
	public final static String MsgNameDef_DTV_PVR_FILEPLAY_TRICK = "DTV_PVR_FILEPLAY_TRICK";
	public final static String MsgNameDef_DTV_PVR_FILEPLAY_SEEK = "DTV_PVR_FILEPLAY_SEEK";
	public final static String MsgNameDef_DTV_PVR_FILEPLAY_STOP = "DTV_PVR_FILEPLAY_STOP";
	public final static String MsgNameDef_DTV_PVR_FILEPLAY_NOTI_TIME = "DTV_PVR_FILEPLAY_NOTI_TIME";
	public final static String MsgNameDef_DTV_PVR_FILEPLAY_NOTI_EVENT = "DTV_PVR_FILEPLAY_NOTI_EVENT";
	public final static String MsgNameDef_DTV_PVR_FILEPLAY_RESUME = "DTV_PVR_FILEPLAY_RESUME";
	public final static String MsgNameDef_DTV_PVR_FILEPLAY_PAUSE = "DTV_PVR_FILEPLAY_PAUSE";

	/**
	 * Teletext, subtitle and closed caption names come in GET and SET forms, with separate ON_OFF
	 * names for teletext and subtitle.
	 */
	public final static String MsgNameDef_DTV_GET_TELETEXT = "DTV_GET_TELETEXT";
	public final static String MsgNameDef_DTV_SET_TELETEXT = "DTV_SET_TELETEXT";
	public final static String MsgNameDef_DTV_TELETEXT_ON_OFF = "DTV_TELETEXT_ON_OFF";
	public final static String MsgNameDef_DTV_SUBTITLE_ON_OFF = "DTV_SUBTITLE_ON_OFF";
	public final static String MsgNameDef_DTV_GET_CLOSEDCAPTION = "DTV_GET_CLOSEDCAPTION";
	public final static String MsgNameDef_DTV_SET_CLOSEDCAPTION = "DTV_SET_CLOSEDCAPTION";
	public final static String MsgNameDef_DTV_NOTI_CAPTION = "DTV_NOTI_CAPTION";
	public final static String MsgNameDef_DTV_SERVICE_CHANNEL_INFO_UPDATED = "DTV_SERVICE_CHANNEL_INFO_UPDATED";

	public final static String MsgNameDef_DTV_NOTI_TUNE_LOCK = "DTV_NOTI_TUNE_LOCK";
	public final static String MsgNameDef_DTV_NOTI_PARENTAL_RATING = "DTV_NOTI_PARENTAL_RATING";

	public final static String MsgNameDef_DTV_NOTI_TIME_INFO = "DTV_NOTI_TIME_INFO";

	/**
	 * Dynamic update has CANCEL and DONE siblings plus two DTV_NOTI_ names; the spaces used for
	 * indenting the CANCEL line do not affect the constant.
	 */
	public final static String MsgNameDef_DTV_DYNAMIC_UPDATE = "DTV_DYNAMIC_UPDATE";
    public final static String MsgNameDef_DTV_DYNAMIC_UPDATE_CANCEL = "DTV_DYNAMIC_UPDATE_CANCEL";
	public final static String MsgNameDef_DTV_DYNAMIC_UPDATE_DONE = "DTV_DYNAMIC_UPDATE_DONE";
	public final static String MsgNameDef_DTV_NOTI_DYNAMIC_UPDATE = "DTV_NOTI_DYNAMIC_UPDATE";
	public final static String MsgNameDef_DTV_NOTI_DYNAMIC_UPDATE_CHLIST = "DTV_NOTI_DYNAMIC_UPDATE_CHLIST";
	public final static String MsgNameDef_DTV_GET_VER_INFO = "DTV_GET_VER_INFO";
	public final static String MsgNameDef_DTV_GET_NET_INFO = "DTV_GET_NET_INFO";
	public final static String MsgNameDef_DTV_STACK_VARIABLE = "DTV_STACK_VARIABLE";

	/**
	 * Two SSU notification names and two SSU commands, START and CANCEL, all ending in SSU.
	 */
	public final static String MsgNameDef_DTV_NOTI_NEW_SSU = "DTV_NOTI_NEW_SSU";
	public final static String MsgNameDef_DTV_NOTI_SSU_DONE = "DTV_NOTI_SSU_DONE";
    public final static String MsgNameDef_DTV_START_NEW_SSU = "DTV_START_NEW_SSU";
    public final static String MsgNameDef_DTV_CANCEL_NEW_SSU = "DTV_CANCEL_NEW_SSU";

	public final static String MsgNameDef_DTV_ACT_MOTOR_12 = "DTV_ACT_MOTOR_12";

	public final static String MsgNameDef_DTV_RECOVERY_TO_FACTORY_MODE = "DTV_RECOVERY_TO_FACTORY_MODE";

	/**
	 * Eight names share the DTV_JCAS_ prefix, including INITIALIZE and FINALIZE alongside
	 * SERVICE_OPEN and SERVICE_CLOSE.
	 */
	public final static String MsgNameDef_DTV_JCAS_SERVICE_OPEN = "DTV_JCAS_SERVICE_OPEN";
	public final static String MsgNameDef_DTV_JCAS_SERVICE_CLOSE = "DTV_JCAS_SERVICE_CLOSE";
	public final static String MsgNameDef_DTV_JCAS_ADD_SECTION_FILTER = "DTV_JCAS_ADD_SECTION_FILTER";
	public final static String MsgNameDef_DTV_JCAS_DEL_SECTION_FILTER = "DTV_JCAS_DEL_SECTION_FILTER";
	public final static String MsgNameDef_DTV_JCAS_SECTION_ARRIVAL = "DTV_JCAS_SECTION_ARRIVAL";
	public final static String MsgNameDef_DTV_JCAS_SET_CW = "DTV_JCAS_SET_CW";
	public final static String MsgNameDef_DTV_JCAS_INITIALIZE = "DTV_JCAS_INITIALIZE";
	public final static String MsgNameDef_DTV_JCAS_FINALIZE = "DTV_JCAS_FINALIZE";
	/**
	 * A request and _DONE pair for erasing all EPG data.
	 */
	public final static String MsgNameDef_DTV_ERASE_ALL_EPG = "DTV_ERASE_ALL_EPG";
	public final static String MsgNameDef_DTV_ERASE_ALL_EPG_DONE = "DTV_ERASE_ALL_EPG_DONE";

	/**
	 * The last two names stand alone, with no _DONE or NOTI_ sibling.
	 */
	public final static String MsgNameDef_DTV_DVB_CI_MMI_TUNNEL = "DTV_DVB_CI_MMI_TUNNEL";
	public final static String MsgNameDef_DTV_PLAYER_CHANGE_SOURCE_SCREEN = "DTV_PLAYER_CHANGE_SOURCE_SCREEN";

}
