package net.daum.mobilead;

/**
 * Receives the outcome of each ad request made by MobileAdView. The reason codes of
 * failedDownloadAd_AdListener are those of AdConfig.AD_DOWNLOAD_ERROR.
 */
public interface AdHttpListener {
	void didDownloadAd_AdListener();

	void failedDownloadAd_AdListener(int reason, String description);
}
