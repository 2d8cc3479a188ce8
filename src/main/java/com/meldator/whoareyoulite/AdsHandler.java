package com.meldator.whoareyoulite;

import android.view.View;

import net.daum.mobilead.MobileAdView;

/**
 * Shows one of the three ad views of layout ads and hides the other two.
 */
public class AdsHandler {
	/**
	 * Draws a number from 0 to 99: 0..27 shows the Galsavan view, 28..55 the AdMob view and
	 * 56..99 the MobileAdView. The number is returned, so a caller can tell whether the
	 * MobileAdView was chosen (above 55).
	 */
	public static int setAds(com.galsavan.android.ad.AdView galsavan, com.admob.android.ads.AdView admob, MobileAdView mobileAd) {
		int value = (int) (Math.random() * 100);
		galsavan.setVisibility(value <= 27 ? View.VISIBLE : View.GONE);
		admob.setVisibility(value > 27 && value <= 55 ? View.VISIBLE : View.GONE);
		mobileAd.setVisibility(value > 55 ? View.VISIBLE : View.GONE);
		return value;
	}
}
