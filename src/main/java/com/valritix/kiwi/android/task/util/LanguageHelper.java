/*
 * Reports the device's default-locale language either as its ISO code or, for a fixed table of
 * three languages built once at class load, as an upper-case name.
 */
package com.valritix.kiwi.android.task.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageHelper {

	private static final int DEFAULT_CAPACITY = 3;
	
	private static final Map<String, String> localeMap = generateMaps();
	
	public static String getDeviceLanguage() {
		
		String locale = Locale.getDefault().getLanguage();
		// Returns null for any language outside the table, for example "de"; "it" gives "ITALIAN".
		return localeMap.get(locale);
	}
	
	public static String getDeviceLanguageISO() {
		
		return Locale.getDefault().getLanguage();
	}
	
	private static Map<String, String> generateMaps() {
		
		HashMap<String, String> languagesMap = new HashMap<String, String>(DEFAULT_CAPACITY);
		languagesMap.put("en", "ENGLISH");
		languagesMap.put("it", "ITALIAN");
		languagesMap.put("fr", "FRENCH");
		return languagesMap;
	}
}
