package com.meldator.whoareyoulite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.daum.mobilead.AdConfig;
import net.daum.mobilead.AdHttpListener;
import net.daum.mobilead.AdSdkTest;
import net.daum.mobilead.MobileAdView;
import net.daum.mobilead_private.AdServerSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen shows one of the three ad views, and above 55 listens to the ad SDK. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	static final Intent[] SCREENS = {
			new Intent().setClassName("com.meldator.whoareyoulite", MainClass.class.getName()),
			new Intent().setClassName("com.meldator.whoareyoulite", ContentView.class.getName()).putExtra("SN", "1"),
			new Intent().setClassName("com.meldator.whoareyoulite", Search.class.getName()),
			new Intent().setClassName("com.meldator.whoareyoulite", DeleteTest.class.getName()),
			new Intent().setClassName("com.meldator.whoareyoulite", ExceptionList.class.getName()),
			ReceiveTest.caught("0101", "0102", true),
			new Intent().setClassName("com.meldator.whoareyoulite", Settings.class.getName()) };

	AdServer server;

	/** The ad SDK as a device runs it: pointed at the stand-in server, with a client id. */
	void serve() throws Exception {
		server = new AdServer();
		AdServerSetting.pointAt(server);
		AdConfig.setClientId("test-client");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
	}

	@After
	public void resetSdk() {
		if (server != null)
			server.stop();
		AdServerSetting.reset();
	}

	@SuppressWarnings("unchecked")
	static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static int shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	/** Opens the screen until its draw lands above 55, that is until it listens to the ad SDK. */
	static Activity drawingTheMobileAd(Intent intent) throws Exception {
		for (int i = 0; i < 60; i++) {
			Activity screen = open(intent);
			if (((MobileAdView) screen.findViewById(R.id.adview)).getAdListener() == screen)
				return screen;
		}
		throw new AssertionError("no draw above 55");
	}

	/** Waits until the ad view shows its text ad (layout 0) or its banner ad (layout 1). */
	static void await(MobileAdView view, int layout) throws InterruptedException {
		AdSdkTest.await(() -> view.getChildAt(layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void eachScreenShowsOneAdViewAndListensOnlyAboveFiftyFive() throws Exception {
		TestData.tables();
		for (Intent intent : SCREENS) {
			boolean mobile = false, other = false;
			for (int i = 0; i < 60 && !(mobile && other); i++) {
				Activity screen = open(intent);
				MobileAdView adView = (MobileAdView) screen.findViewById(R.id.adview);
				int others = (shown(screen, R.id.ad) == View.VISIBLE ? 1 : 0) + (shown(screen, R.id.admob) == View.VISIBLE ? 1 : 0);
				if (adView.getAdListener() == screen) {
					mobile = true;
					assertEquals(0, others);
					assertEquals("the SDK's failure disables it", View.GONE, adView.getVisibility());
				} else {
					other = true;
					assertEquals(1, others);
					assertNull(adView.getAdListener());
					assertEquals(View.GONE, adView.getVisibility());
				}
			}
			assertTrue(intent.getComponent().getShortClassName(), mobile && other);
		}
	}

	@Test
	public void eachScreenEnablesTheAdViewOnDownloadAndDisablesItOnFailure() throws Exception {
		TestData.tables();
		serve();
		server.status = 500;
		for (Intent intent : SCREENS) {
			Activity screen = drawingTheMobileAd(intent);
			View adView = screen.findViewById(R.id.adview);
			((AdHttpListener) screen).failedDownloadAd_AdListener(2, "HTTP failed");
			assertEquals("no ad yet: disabled", View.GONE, adView.getVisibility());
			((AdHttpListener) screen).didDownloadAd_AdListener();
			assertEquals(View.VISIBLE, adView.getVisibility());
		}
	}

	@Test
	public void aScreenDrawingTheMobileAdShowsServerAdsAndOpensTheClick() throws Exception {
		TestData.tables();
		serve();
		MainClass main = (MainClass) drawingTheMobileAd(SCREENS[0]);
		MobileAdView adView = (MobileAdView) main.findViewById(R.id.adview);
		await(adView, 0);
		assertEquals(View.VISIBLE, adView.getVisibility());
		assertEquals("Stand-in text ad", ((TextView) ((ViewGroup) adView.getChildAt(0)).getChildAt(2)).getText().toString());
		main.failedDownloadAd_AdListener(2, "HTTP failed");
		assertEquals("a shown ad keeps the view", View.VISIBLE, adView.getVisibility());
		adView.performClick();
		assertEquals("http://www.company.example/ad", shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals(1, server.traces.size());

		server.type = "B";
		Activity settings = drawingTheMobileAd(SCREENS[6]);
		MobileAdView banner = (MobileAdView) settings.findViewById(R.id.adview);
		await(banner, 1);
		assertSame(settings, banner.getAdListener());
		assertEquals(View.VISIBLE, banner.getVisibility());
	}
}
