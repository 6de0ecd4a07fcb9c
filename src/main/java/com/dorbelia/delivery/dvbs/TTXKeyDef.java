/*
 * Teletext helpers: integer key codes for teletext commands, a translator from Android digit key
 * codes to those codes, and two converters between LT_-prefixed language tokens and English
 * language names. Each member is static, so the class is used without an instance.
 */
package com.dorbelia.delivery.dvbs;

import android.view.KeyEvent;

class TTXKeyDef {
	public static final int TTX_EV_KEY_PRESS = 1;
	public static final int KEY_TTX_SUBPAGE = 4;
	public static final int KEY_TTX_RED = 10;
	public static final int KEY_TTX_GREEN = 11;
	public static final int KEY_TTX_YELLOW = 12;
	public static final int KEY_TTX_BLUE = 13;
	public static final int KEY_TTX_LEFT = 20;
	public static final int KEY_TTX_RIGHT = 21;
	public static final int KEY_TTX_UP = 22;
	public static final int KEY_TTX_DOWN = 23;
	/**
	 * Digit codes run in order, so KEY_TTX_n equals 30 + n for n from 0 to 9.
	 */
	public static final int KEY_TTX_0 = 30;
	public static final int KEY_TTX_1 = 31;
	public static final int KEY_TTX_2 = 32;
	public static final int KEY_TTX_3 = 33;
	public static final int KEY_TTX_4 = 34;
	public static final int KEY_TTX_5 = 35;
	public static final int KEY_TTX_6 = 36;
	public static final int KEY_TTX_7 = 37;
	public static final int KEY_TTX_8 = 38;
	public static final int KEY_TTX_9 = 39;
	public static final int KEY_TTX_CHUP = 50;
	public static final int KEY_TTX_CHDOWN = 51;
	public static final int KEY_BACK = 52;
	public static final int KEY_OK = 53;

  /**
   * Matches sixteen LT_ tokens case-insensitively to display names, so "lt_german" gives "German".
   * Any other token yields an empty string. A null argument throws NullPointerException from
   * equalsIgnoreCase.
   */
  public static String getLanguage(String str_lang) {
    if (str_lang.equalsIgnoreCase("LT_KOREAN"))
      str_lang = "Korean";
    else if (str_lang.equalsIgnoreCase("LT_ENGLISH"))
      str_lang = "English";
    else if (str_lang.equalsIgnoreCase("LT_GERMAN"))
      str_lang = "German";
    else if (str_lang.equalsIgnoreCase("LT_SPANISH"))
      str_lang = "Spanish";
    else if (str_lang.equalsIgnoreCase("LT_FINNISH"))
      str_lang = "Finnish";
    else if (str_lang.equalsIgnoreCase("LT_NORWEGIAN"))
      str_lang = "Norwegian";
    else if (str_lang.equalsIgnoreCase("LT_SWEDISH"))
      str_lang = "Swedish";
    else if (str_lang.equalsIgnoreCase("LT_FRENCH"))
      str_lang = "French";
    else if (str_lang.equalsIgnoreCase("LT_TURKISH"))
      str_lang = "Turkish";
    else if (str_lang.equalsIgnoreCase("LT_ITALIAN"))
      str_lang = "Italian";
    else if (str_lang.equalsIgnoreCase("LT_PORTUGUESE"))
      str_lang = "Portuguese";
    else if (str_lang.equalsIgnoreCase("LT_RUSSIAN"))
      str_lang = "Russian";
    else if (str_lang.equalsIgnoreCase("LT_POLISH"))
      str_lang = "Polish";
    else if (str_lang.equalsIgnoreCase("LT_GREEK"))
      str_lang = "Greek";
    else if (str_lang.equalsIgnoreCase("LT_DANISH"))
      str_lang = "Danish";
    else if (str_lang.equalsIgnoreCase("LT_HUNGARIAN"))
      str_lang = "Hungarian";
    else {
      // An unknown token maps to an empty string, whereas the reverse mapping below falls back to
      // English.
      str_lang = "";
    }
    return str_lang;
  }

	/**
	 * The inverse of getLanguage for the same sixteen names, also matched case-insensitively.
	 */
	public static String getDTVLanguageByLocale(String str_lang) {
		if(str_lang.equalsIgnoreCase("Korean"))
			str_lang = "LT_KOREAN";
		else if(str_lang.equalsIgnoreCase("English"))
			str_lang = "LT_ENGLISH";
		else if(str_lang.equalsIgnoreCase("German"))
			str_lang = "LT_GERMAN";
		else if(str_lang.equalsIgnoreCase("Spanish"))
			str_lang = "LT_SPANISH";
		else if(str_lang.equalsIgnoreCase("Finnish"))
			str_lang = "LT_FINNISH";
		else if(str_lang.equalsIgnoreCase("Norwegian"))
			str_lang = "LT_NORWEGIAN";
		else if(str_lang.equalsIgnoreCase("Swedish"))
			str_lang = "LT_SWEDISH";
		else if(str_lang.equalsIgnoreCase("French"))
			str_lang = "LT_FRENCH";
		else if(str_lang.equalsIgnoreCase("Turkish"))
			str_lang = "LT_TURKISH";
		else if(str_lang.equalsIgnoreCase("Italian"))
			str_lang = "LT_ITALIAN";
		else if(str_lang.equalsIgnoreCase("Portuguese"))
			str_lang = "LT_PORTUGUESE";
		else if(str_lang.equalsIgnoreCase("Russian"))
			str_lang = "LT_RUSSIAN";
		else if(str_lang.equalsIgnoreCase("Polish"))
			str_lang = "LT_POLISH";
		else if(str_lang.equalsIgnoreCase("Greek"))
			str_lang = "LT_GREEK";
		else if(str_lang.equalsIgnoreCase("Danish"))
			str_lang = "LT_DANISH";
		else if(str_lang.equalsIgnoreCase("Hungarian"))
			str_lang = "LT_HUNGARIAN";
		else {
			// Unknown names fall back to LT_ENGLISH, so "Dutch" becomes LT_ENGLISH and then
			// "English" through getLanguage. A round trip through both methods therefore never
			// ends empty.
			str_lang = "LT_ENGLISH";
		}
	
		return str_lang;
	}
	
	/**
	 * Maps Android KEYCODE_0 through KEYCODE_9 to KEY_TTX_0 through KEY_TTX_9, so KEYCODE_7 gives
	 * 37. Any other key returns 0, which equals none of the constants in this class, so callers
	 * can treat 0 as "not a digit".
	 */
	public static int getTtxDigit(int key_code) {
		int ttxDigit = 0;
		switch(key_code) {
			case KeyEvent.KEYCODE_0:
				ttxDigit =  KEY_TTX_0;
				break;
			case KeyEvent.KEYCODE_1:
				ttxDigit =  KEY_TTX_1;
				break;
			case KeyEvent.KEYCODE_2:
				ttxDigit =  KEY_TTX_2;
				break;
			case KeyEvent.KEYCODE_3:
				ttxDigit =  KEY_TTX_3;
				break;
			case KeyEvent.KEYCODE_4:
				ttxDigit =  KEY_TTX_4;
				break;
			case KeyEvent.KEYCODE_5:
				ttxDigit =  KEY_TTX_5;
				break;
			case KeyEvent.KEYCODE_6:
				ttxDigit =  KEY_TTX_6;
				break;
			case KeyEvent.KEYCODE_7:
				ttxDigit =  KEY_TTX_7;
				break;
			case KeyEvent.KEYCODE_8:
				ttxDigit =  KEY_TTX_8;
				break;
			case KeyEvent.KEYCODE_9:
				ttxDigit =  KEY_TTX_9;
				break;
			// Non-digit keys leave ttxDigit at its initial 0.
			default:
		}		
		return ttxDigit;
	}
}
