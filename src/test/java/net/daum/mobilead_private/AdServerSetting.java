package net.daum.mobilead_private;

import adserver.AdServer;

import java.util.GregorianCalendar;

import net.daum.mobilead.AdConfig;

/** Points the ad SDK at the stand-in ad server through AdCommon, and puts every setting back. */
public final class AdServerSetting {
	public static void pointAt(AdServer server) {
		AdCommon.set("host", server.host());
		AdCommon.set("path", AdServer.PATH);
	}

	/** The SDK's test app id, under which any refresh interval and requestFreshAd are allowed. */
	public static void useTestAppId() {
		AdCommon.set("appid", "net.daum.test");
	}

	public static void reset() {
		AdCommon.set("protocol", "http://");
		AdCommon.set("host", "m.adtc.daum.net");
		AdCommon.set("path", "/mobilead");
		AdCommon.set("test", "false");
		AdCommon.set("appid", null);
		AdConfig.setClientId(null);
		AdConfig.setGender(null);
		AdConfig.setBirthday((GregorianCalendar) null);
		AdConfig.setKeyword(null);
		AdConfig.setQuery(null);
		AdConfig.setTestDevice(null);
		AdConfig.setTestAction(null);
	}
}
