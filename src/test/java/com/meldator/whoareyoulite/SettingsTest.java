/*
 * Drives the Settings activity under Robolectric by tapping its views. It checks the result
 * through the resource id each background was built from, through visibility, through the
 * animation attached to a view, and through the activities Settings starts. Options changed by
 * taps are read back only after the activity pauses, first by a broadcast to the receiver and then
 * by a second Settings. The help test moves the shadow clock and pulls frames by hand, so a slide
 * can start and end inside the test.
 */
package com.meldator.whoareyoulite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Transformation;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** Settings with its options, help pages and about links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Builds Settings from an explicit intent and runs setup (create, start and resume), so its
	 * views and listeners exist. The controller is returned so a test can pause the activity
	 * later.
	 */
	static ActivityController<Settings> open() {
		return Robolectric.buildActivity(Settings.class, new Intent(RuntimeEnvironment.getApplication(), Settings.class)).setup();
	}

	/**
	 * Reads the drawable resource id that Robolectric's shadow recorded when the background was
	 * loaded. Only backgrounds loaded from a resource carry such an id.
	 */
	static int drawn(Settings settings, int id) {
		return shadowOf(settings.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * One drawn frame of a view's slide after time has passed, as the screen would draw it (the
	 * host's own frames run on a clock that lags, and end a slide the moment it starts).
	 */
	static void frame(Settings settings, int id, int millis) {
		// The shadow clock moves first, so uptimeMillis below returns the advanced time. A frame
		// at 0 starts the slide at the current time, and a later frame at 500 lands at or past its
		// end.
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		// The first getTransformation call fixes the start time, and reaching the end fires the
		// animation listener's end callback. The Transformation itself is discarded.
		settings.findViewById(id).getAnimation().getTransformation(SystemClock.uptimeMillis(), new Transformation());
	}

	/**
	 * performClick runs the view's OnClickListener directly, with no touch events.
	 */
	static void click(Settings settings, int id) {
		settings.findViewById(id).performClick();
	}

	/**
	 * Taps four options, pauses, then checks the stored values, the receiver's silence with
	 * app_use off, and the state a fresh Settings shows.
	 */
	@Test
	public void changedOptionsAreSavedOnPauseAndReachTheReceiver() {
		ActivityController<Settings> controller = open();
		Settings settings = controller.get();
		// With no stored preferences, app use starts checked and the original-number exception
		// case starts selected.
		assertEquals(R.drawable.settings_check_on, drawn(settings, R.id.img_app_use));
		assertEquals(R.drawable.exception_case_on, drawn(settings, R.id.check_original));
		click(settings, R.id.img_app_use);
		click(settings, R.id.img_popup_use);
		click(settings, R.id.img_intenet_use);
		// check_shown and check_original act as a pair of choices. After this tap check_shown is
		// on, stored as exception_case 1, and a later tap on settings_text_09 moves the choice
		// back.
		click(settings, R.id.check_shown);
		assertEquals(R.drawable.settings_check_off, drawn(settings, R.id.img_app_use));
		assertEquals(R.drawable.exception_case_on, drawn(settings, R.id.check_shown));
		// The preferences are read only after pause, the point at which Settings stores them.
		controller.pause();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		// Defaults of true make each assertFalse prove that a value was written rather than
		// missing.
		assertFalse(prefs.getBoolean("app_use", true));
		assertFalse(prefs.getBoolean("popup_use", true));
		assertFalse(prefs.getBoolean("internet_use", true));
		// The default of 0 likewise shows that 1 was written.
		assertEquals(1, prefs.getInt("exception_case", 0));
		// An SMS broadcast carrying one PDU from ReceiveTest, delivered once the main looper is
		// idled. With app_use off, no activity may be started.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { ReceiveTest.bytes(ReceiveTest.SHOWN_AND_ORIGIN) });
		settings.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("app_use off stops the receiver", shadowOf(settings.getApplication()).getNextStartedActivity());

		// A second Settings must load the saved values when it is created.
		Settings again = open().get();
		assertEquals(R.drawable.settings_check_off, drawn(again, R.id.img_popup_use));
		assertEquals(R.drawable.settings_check_off, drawn(again, R.id.img_intenet_use));
		assertEquals(R.drawable.exception_case_on, drawn(again, R.id.check_shown));
		assertEquals(R.drawable.exception_case_off, drawn(again, R.id.check_original));
		// Tapping the label text, not only the check image, selects the original-number case.
		click(again, R.id.settings_text_09);
		assertEquals(R.drawable.exception_case_on, drawn(again, R.id.check_original));
	}

	/**
	 * Each tab button shows its own scroll view, hides the other pages and switches its own
	 * background to the on drawable.
	 */
	@Test
	public void tabsShowOnePageEach() {
		Settings settings = open().get();
		click(settings, R.id.btn_help);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.sv_help).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.sv_settings).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.sv_about).getVisibility());
		assertEquals(R.drawable.help_on, drawn(settings, R.id.btn_help));
		click(settings, R.id.btn_info);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.sv_about).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.sv_help).getVisibility());
		assertEquals(R.drawable.info_on, drawn(settings, R.id.btn_info));
		click(settings, R.id.btn_settings);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.sv_settings).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.sv_about).getVisibility());
		assertEquals(R.drawable.settings_on, drawn(settings, R.id.btn_settings));
	}

	/**
	 * The direction of the slide follows the page number. A higher page comes in with ani_left_in.
	 * A lower one comes in with ani_right_in while the old page leaves with ani_right_out. Taps
	 * are ignored while doing_Animation is true.
	 */
	@Test
	public void helpPagesSlideByDirectionAndIgnoreTapsWhileSliding() {
		Settings settings = open().get();
		click(settings, R.id.btn_help);
		click(settings, R.id.btn_3);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.help_image_3).getVisibility());
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.help_image_1).getVisibility());
		assertSame(settings.ani_left_in, settings.findViewById(R.id.help_image_3).getAnimation());
		assertEquals(R.drawable.btn_3_on, drawn(settings, R.id.btn_3));
		assertEquals(R.drawable.btn_1_off, drawn(settings, R.id.btn_1));

		// The frame at 0 starts the slide and sets doing_Animation. Until the slide ends, btn_5
		// must change nothing.
		frame(settings, R.id.help_image_3, 0);
		assertTrue(settings.doing_Animation);
		click(settings, R.id.btn_5);
		assertEquals("a tap while sliding is ignored", View.INVISIBLE, settings.findViewById(R.id.help_image_5).getVisibility());
		// 500 ms later the slide has ended and doing_Animation is cleared, so taps work again.
		frame(settings, R.id.help_image_3, 500);
		assertFalse(settings.doing_Animation);

		click(settings, R.id.btn_2);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.help_image_2).getVisibility());
		assertSame(settings.ani_right_in, settings.findViewById(R.id.help_image_2).getAnimation());
		assertSame(settings.ani_right_out, settings.findViewById(R.id.help_image_3).getAnimation());
		frame(settings, R.id.help_image_2, 0);
		frame(settings, R.id.help_image_2, 500);
		// The animation is cleared by hand, so the null check below shows whether tapping the
		// current page attaches a new one.
		settings.findViewById(R.id.help_image_2).clearAnimation();
		click(settings, R.id.btn_2);
		assertNull("the same page starts no slide", settings.findViewById(R.id.help_image_2).getAnimation());
		assertEquals(R.drawable.btn_2_on, drawn(settings, R.id.btn_2));
	}

	/**
	 * The homepage and the second link open ACTION_VIEW on their URLs. Contact and cs wrap a mail
	 * in a chooser, and back finishes Settings.
	 */
	@Test
	public void aboutLinksOpenTheWebAndMail() {
		Settings settings = open().get();
		click(settings, R.id.btn_homepage);
		Intent page = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.company.example", page.getDataString());
		click(settings, R.id.btn_twitter);
		assertEquals("http://twitter.com/sample_account", shadowOf(settings).getNextStartedActivity().getDataString());
		click(settings, R.id.btn_contact);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent travels in the chooser's EXTRA_INTENT, with the address as the first
		// entry of EXTRA_EMAIL.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		click(settings, R.id.btn_cs);
		// For btn_cs only the chooser action is checked.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
		click(settings, R.id.btn_back);
		assertTrue(settings.isFinishing());
	}
}
