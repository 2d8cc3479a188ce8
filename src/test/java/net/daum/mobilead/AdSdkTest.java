/*
 * Runs the ad view against a local HTTP ad server. Before each test the SDK's host and path are
 * pointed at that server, a client id is set, and an empty Activity is made to host the view.
 * After each test the server stops and every SDK setting is put back. Fetches finish off the test
 * thread, so tests poll with await while draining the main looper, and they read outcomes from
 * heard.
 */
package net.daum.mobilead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.daum.mobilead_private.AdClickViewActivity;
import net.daum.mobilead_private.AdServerSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MobileAdView fetching, showing and clicking ads from the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
	AdServer server;
	Activity host;
	/**
	 * Every counted listener outcome in order: "did" for a fetched ad, or "failed" with its code.
	 * next reads the entry added after its call. The list is copy-on-write because the listener
	 * may be called off the test thread.
	 */
	final List<String> heard = new CopyOnWriteArrayList<String>();
	String lastDescription;
	final AdHttpListener listener = new AdHttpListener() {
		public void didDownloadAd_AdListener() {
			heard.add("did");
		}

		public void failedDownloadAd_AdListener(int reason, String description) {
			lastDescription = description;
			// A reason of 0 or less is kept only as the description and is not counted, so next
			// keeps waiting past it.
			if (reason > 0)
				heard.add("failed " + reason);
		}
	};

	@Before
	public void startServer() throws Exception {
		server = new AdServer();
		AdServerSetting.pointAt(server);
		AdConfig.setClientId("test-client");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// An installed app holds the normal permissions of its manifest; the host grants none.
		shadowOf(host.getApplication()).grantPermissions(Manifest.permission.INTERNET);
	}

	@After
	public void stopServer() {
		server.stop();
		AdServerSetting.reset();
	}

	/**
	 * Makes a new ad view the host's whole content and drains the main looper so the work done on
	 * attach runs.
	 */
	MobileAdView shown() {
		MobileAdView view = new MobileAdView(host);
		host.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** Lets the ad SDK's worker and the main looper run until done holds, or fails. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 25 ms, about five seconds, before the final check fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * The first call on a view sets the listener, which starts a fetch, as the refresh test's
	 * request count shows. Later calls ask for another ad with getAd. The result is the first
	 * outcome heard after the call.
	 */
	String next(MobileAdView view) throws InterruptedException {
		int before = heard.size();
		if (view.getAdListener() == null)
			view.setAdListener(listener);
		else
			view.getAd();
		await(() -> heard.size() > before);
		return heard.get(before);
	}

	@Test
	public void fetchesParsesAndShowsTextThenBannerAd() throws Exception {
		MobileAdView view = shown();
		assertEquals("did", next(view));
		// The first request's query begins with the client id set in startServer.
		assertTrue(server.requests.get(0).startsWith("client=test-client&udid="));
		assertTrue(view.hasAd());
		assertEquals(View.VISIBLE, view.mTextAdLayout.getVisibility());
		assertEquals("Stand-in text ad", view.mAdText.getText().toString());
		assertEquals(View.INVISIBLE, view.mBannerAdLayout.getVisibility());

		// Changing the server's type makes the next reply carry a banner, which must replace the
		// text layout.
		server.type = "B";
		assertEquals("did", next(view));
		assertEquals(View.VISIBLE, view.mBannerAdLayout.getVisibility());
		assertEquals(View.INVISIBLE, view.mTextAdLayout.getVisibility());
		assertTrue(view.mBannerImage.getBackground() != null);

		server.type = "T";
		server.text = "A";
		assertEquals("a one-character text", "did", next(view));
		assertEquals("A", view.mAdText.getText().toString());
	}

	@Test
	public void failuresReachTheListenerWithTheirCodes() throws Exception {
		// With no client id the fetch fails with code 3, and nothing reaches the server.
		AdConfig.setClientId(null);
		assertEquals("no client id", "failed 3", next(shown()));
		assertTrue(server.requests.isEmpty());
		AdConfig.setClientId("test-client");

		server.status = 500;
		assertEquals("server error", "failed 2", next(shown()));
		server.status = 200;
		server.type = "X";
		assertEquals("no valid ad", "failed 2", next(shown()));
		assertTrue(lastDescription, lastDescription.endsWith("There's no received AD"));
		server.type = "T";
		server.imageType = "image/jpeg";
		assertEquals("images neither PNG nor GIF", "failed 5", next(shown()));
		server.imageType = "image/png";
		server.emptyImages = true;
		assertEquals("images that do not decode", "failed 5", next(shown()));

		shadowOf(host.getApplication()).denyPermissions(Manifest.permission.INTERNET);
		assertEquals("no INTERNET permission", "failed 1", next(shown()));
	}

	@Test
	public void clickOpensTheAdByItsKindAndGetsTheTrace() throws Exception {
		MobileAdView view = shown();
		assertEquals("did", next(view));
		// The first click opens the ad's click URL in a view intent and sends one GET to the trace
		// URL from the reply.
		view.performClick();
		Intent web = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.company.example/ad", web.getDataString());
		assertEquals("/trace?ad=1", server.traces.get(0));

		// Setting mClickURL directly tests the other kinds. tel opens the dialler and market opens
		// a view intent, each posting a trace. ftp starts nothing and posts no trace, leaving
		// three traces in all.
		view.mClickURL = "tel:0101234";
		view.performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(host).getNextStartedActivity().getAction());
		view.mClickURL = "market://details?id=x";
		view.performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());
		view.mClickURL = "ftp://nothing";
		view.performClick();
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals("an unknown kind posts no trace", 3, server.traces.size());
	}

	/**
	 * Intervals are clamped into 12 to 120 seconds, and 0 is also raised to 12, unless the test
	 * app id is in use.
	 */
	@Test
	public void refreshFollowsTheClampedInterval() throws Exception {
		MobileAdView view = shown();
		assertEquals(60, view.getRequestInterval());
		view.setRequestInterval(5);
		assertEquals(12, view.getRequestInterval());
		view.setRequestInterval(300);
		assertEquals(120, view.getRequestInterval());
		view.setRequestInterval(0);
		assertEquals(12, view.getRequestInterval());
		assertEquals("did", next(view));
		// After a fetch, the next fetch is scheduled on timerTask.
		assertTrue("the next request is scheduled", view.timerTask != null && !view.timerTask.isCancelled());
		// requestFreshAd does nothing here, since the clamp turned 0 into 12; the server still
		// holds only the first request.
		view.requestFreshAd();
		assertEquals("by hand only at interval 0", 1, server.requests.size());

		// Under the test app id an interval of 0 stays 0, so only requestFreshAd fetches again.
		AdServerSetting.useTestAppId();
		MobileAdView manual = shown();
		manual.setRequestInterval(0);
		assertEquals(0, manual.getRequestInterval());
		manual.setAdListener(listener);
		assertEquals(1, server.requests.size());
		manual.requestFreshAd();
		await(() -> server.requests.size() == 2);

		// At an interval of 1 the view keeps fetching on its own. Disabling it cancels the pending
		// refresh, and enabling it starts refreshing again.
		MobileAdView quick = shown();
		quick.setRequestInterval(1);
		quick.setAdListener(listener);
		await(() -> server.requests.size() == 4);
		quick.setEnabled(false);
		// As when the user comes back later: the cancelled refresh has wound up by then.
		await(() -> quick.timerTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
		quick.setEnabled(true);
		await(() -> server.requests.size() >= 6);
	}

	/**
	 * makeAdsParam builds the request query. For a missing or empty client id it returns null and
	 * puts 3 in error[0].
	 */
	@Test
	public void requestCarriesTheAdConfigSettings() {
		int[] error = new int[1];
		AdConfig.setClientId("client 1");
		String plain = AdConfig.makeAdsParam(host, error, 0, 0).toString();
		// The space in the client id is encoded as +.
		assertTrue(plain, plain.startsWith("?client=client+1&udid="));
		assertTrue(plain.contains("&test=no&"));
		// Width and height are left out when passed as 0.
		assertFalse("no size before layout", plain.contains("&w="));

		// The device's own udid is taken back out of the query and listed as a test device, which
		// turns test to yes.
		String udid = URLDecoder.decode(plain.split("&udid=")[1].split("&")[0]);
		AdConfig.setTestDevice(new String[] { "another", udid });
		AdConfig.setTestAction(AdConfig.ACTION_CALL);
		AdConfig.setGender(AdConfig.TargetGenderIsFemale);
		AdConfig.setBirthday(1990, 3, 5);
		AdConfig.setKeyword("news");
		AdConfig.setQuery("phone");
		String full = AdConfig.makeAdsParam(host, error, 320, 50).toString();
		for (String part : new String[] { "&test=yes", "&birth=199035000", "&gen=f", "&keys=news", "&q=phone_c", "&w=320&h=50" })
			assertTrue(part + " in " + full, full.contains(part));

		// A gender other than the defined ones is left out of the query.
		AdConfig.setGender("x");
		AdConfig.setClientId("");
		assertNull("an empty client id counts as none", AdConfig.makeAdsParam(host, error, 0, 0));
		assertEquals(3, error[0]);
		AdConfig.setClientId("client 1");
		assertFalse(AdConfig.makeAdsParam(host, error, 0, 0).toString().contains("&gen="));
	}

	@Test
	public void adClickViewShowsTheGivenPage() {
		Activity page = Robolectric.buildActivity(AdClickViewActivity.class,
				new Intent().putExtra("webview_url", "http://www.company.example/landing")).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.company.example/landing", shadowOf(web).getLastLoadedUrl());
	}
}
