/*
 * Holds process-wide settings for the ad server URL parts, test flag and app id in a static map,
 * writable only within this package.
 */
package net.daum.mobilead_private;

import java.util.HashMap;
import java.util.Map;

final public class AdCommon {
	private static Map<String,String> map = new HashMap<String, String>();
	static 
	{ 
		map.put("protocol", "http://");
		map.put("host", "m.adtc.daum.net");
		map.put("path", "/mobilead");
		map.put("test", "false");
		map.put("appid", null);
	}
	public static String get(String key)
	{
		return map.get(key);
	}
	protected static void set(String key, String value)
	{
		map.put(key, value);
	}
	/**
	 * In milliseconds; used as both the connect and the read timeout.
	 */
	final static int CLICK_REQUEST_TIMEOUT = 100000; // timeout 100초 
}
