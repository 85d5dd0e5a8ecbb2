/*
 * Maps the JVM default locale to a short code: exact ja_JP or ja gives ja, zh_TW gives zh_TW, and
 * anything else gives en.
 */
package com.melraro.android.yubisashi.lib.settings;

import java.util.Locale;

public class Lang {

	public static final String JA = "ja";

	static public String getTerminalLang()
	{
		final Locale	LANG = Locale.getDefault();

		return LANG.equals(Locale.JAPAN) ? JA :
				LANG.equals(Locale.JAPANESE) ? JA :
					LANG.equals(Locale.ENGLISH) ? "en" :
						LANG.equals(Locale.TAIWAN) ? "zh_TW" : "en" ;
	}
}
