/*
 * Shows a screen with three panels (settings, about and help), of which only one is visible at a
 * time, chosen by tab buttons along the top. onCreate builds the layout and loads the shared
 * preferences before calling init, because init reads four stored values into fields and sets the
 * check images to match. Taps flip those fields and images in memory, and onPause writes all four
 * back. The help panel slides between seven images as numbered buttons are tapped, and ignores
 * taps while an incoming slide is running. When LITE_VERSION is set, an ads layout sits over the
 * screen, onResume sets it up, and the activity receives the ad view's load callbacks.
 */
package com.meldator.whoareyoulite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsavan.android.ad.AdView;

import net.daum.mobilead.AdConfig;
import net.daum.mobilead.AdHttpListener;
import net.daum.mobilead.MobileAdView;

public class Settings extends Activity implements AdHttpListener {

    /**
     * Picks the layout in onCreate and decides whether onResume sets up ads.
     */
    public static final Boolean LITE_VERSION = true;

	/**
	 * Preference keys; init reads them and onPause writes them, so a key changed here orphans
	 * values already stored under the old one.
	 */
	public static final String PREF_APP_USE = "app_use";
	public static final String PREF_POPUP_USE = "popup_use";
	public static final String PREF_INTERTNET_USE = "internet_use";
	public static final String PREF_EXCEPTION_CASE = "exception_case";

	SharedPreferences prefs;

	/**
	 * Working copies of the stored flags; they change only in memory until onPause saves them.
	 */
	Boolean boolean_app_use;
	Boolean boolean_popup_use;
	Boolean boolean_internet_use;

	/**
	 * 1 selects the check_shown option and 0 the check_original option; init draws any stored
	 * value other than 1 as the original option.
	 */
	int integer_exception_case;

	ImageView img_internet_use;
	ImageView img_popup_use;
	ImageView img_app_use;

	/**
	 * Text labels beside the two option images; they route to the same cases as the images, so
	 * tapping a label selects its option.
	 */
	TextView img_shown2;
	TextView img_original2;

	ImageView img_original;
	ImageView img_shown;

	ImageView img_exception_list;

	Button btn_settings;
	Button btn_about;
	Button btn_back;
	Button btn_help;

	ScrollView sv_settings;
	ScrollView sv_about;
	ScrollView sv_help;

	Button btn_homepage;
	Button btn_contact;
	Button btn_cs;
	Button btn_twitter;

	ImageView help_button_1;
	ImageView help_button_2;
	ImageView help_button_3;
	ImageView help_button_4;
	ImageView help_button_5;
	ImageView help_button_6;
	ImageView help_button_7;

	ImageView help_image_1;
	ImageView help_image_2;
	ImageView help_image_3;
	ImageView help_image_4;
	ImageView help_image_5;
	ImageView help_image_6;
	ImageView help_image_7;

	/**
	 * Number, 1 through 7, of the help image now shown; the constructor starts it at 1, and
	 * help_btn_click assigns only 1 to 7.
	 */
	int help_value;

	Animation ani_left_in;
	Animation ani_left_out;
	Animation ani_right_in;
	Animation ani_right_out;

	MobileAdView adView;
	
	/**
	 * Set while an incoming help slide runs, so help_btn_click can drop taps until it ends.
	 */
	Boolean doing_Animation;

	/**
	 * Attached only to the two incoming animations, so the flag follows the image sliding in and
	 * not the one sliding out.
	 */
	private AnimationListener m_AnimationListener = new AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			doing_Animation = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			doing_Animation = true;
		}

	};

	private OnClickListener help_btn_click = new OnClickListener() {
		public void onClick(View v) {

			// Leaves the buttons and help_value alone while a slide is in progress, so two
			// transitions never overlap.
			if (doing_Animation)
				return;

			// Turns every button off first, so the switch below only has to light the one tapped.
			help_button_1.setBackgroundResource(R.drawable.btn_1_off);
			help_button_2.setBackgroundResource(R.drawable.btn_2_off);
			help_button_3.setBackgroundResource(R.drawable.btn_3_off);
			help_button_4.setBackgroundResource(R.drawable.btn_4_off);
			help_button_5.setBackgroundResource(R.drawable.btn_5_off);
			help_button_6.setBackgroundResource(R.drawable.btn_6_off);
			help_button_7.setBackgroundResource(R.drawable.btn_7_off);

			int previous_value = help_value;

			switch (v.getId()) {
			case R.id.btn_1:
				help_value = 1;
				help_button_1.setBackgroundResource(R.drawable.btn_1_on);
				break;
			case R.id.btn_2:
				help_value = 2;
				help_button_2.setBackgroundResource(R.drawable.btn_2_on);
				break;
			case R.id.btn_3:
				help_value = 3;
				help_button_3.setBackgroundResource(R.drawable.btn_3_on);
				break;
			case R.id.btn_4:
				help_value = 4;
				help_button_4.setBackgroundResource(R.drawable.btn_4_on);
				break;
			case R.id.btn_5:
				help_value = 5;
				help_button_5.setBackgroundResource(R.drawable.btn_5_on);
				break;
			case R.id.btn_6:
				help_value = 6;
				help_button_6.setBackgroundResource(R.drawable.btn_6_on);
				break;
			case R.id.btn_7:
				help_value = 7;
				help_button_7.setBackgroundResource(R.drawable.btn_7_on);
				break;
			}

			// Tapping the button already selected relights it but starts no animation.
			if (previous_value == help_value)
				return;

			// Going to a lower number uses the right animations and a higher number the left ones;
			// from 2 to 5, for example, HelpChangeImage gets left = true.
			if (previous_value > help_value) {
				HelpChangeImage(previous_value, help_value, false);
			} else if (previous_value < help_value) {
				HelpChangeImage(previous_value, help_value, true);
			}
		}
	};

	/**
	 * One listener serves the tab buttons, the back button, the three toggles and the two
	 * exception options, telling them apart by view id.
	 */
	private OnClickListener m_clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				// Passing 0 for both animations closes the screen with no exit transition.
				overridePendingTransition(0, 0);
				break;
			case R.id.btn_settings:
				// Each tab case makes its own panel visible, hides the other two, and highlights
				// only its own tab.
				sv_settings.setVisibility(View.VISIBLE);
				sv_about.setVisibility(View.GONE);
				sv_help.setVisibility(View.GONE);

				btn_settings.setBackgroundResource(R.drawable.settings_on);
				btn_about.setBackgroundResource(R.layout.btn_about);
				btn_help.setBackgroundResource(R.layout.btn_help);
				break;

			case R.id.btn_help:
				sv_settings.setVisibility(View.GONE);
				sv_about.setVisibility(View.GONE);
				sv_help.setVisibility(View.VISIBLE);

				btn_settings.setBackgroundResource(R.layout.btn_settings);
				btn_about.setBackgroundResource(R.layout.btn_about);
				btn_help.setBackgroundResource(R.drawable.help_on);
				break;

			case R.id.btn_info:
				sv_settings.setVisibility(View.GONE);
				sv_about.setVisibility(View.VISIBLE);
				sv_help.setVisibility(View.GONE);

				btn_settings.setBackgroundResource(R.layout.btn_settings);
				btn_about.setBackgroundResource(R.drawable.info_on);
				btn_help.setBackgroundResource(R.layout.btn_help);
				break;

			case R.id.img_app_use:
				// Unboxes the field, so init must have loaded it from the preferences before any
				// tap arrives.
				boolean_app_use = !boolean_app_use;

				if (boolean_app_use)
					img_app_use.setBackgroundResource(R.drawable.settings_check_on);
				else
					img_app_use.setBackgroundResource(R.drawable.settings_check_off);
				break;
			case R.id.img_popup_use:
				boolean_popup_use = !boolean_popup_use;

				if (boolean_popup_use)
					img_popup_use.setBackgroundResource(R.drawable.settings_check_on);
				else
					img_popup_use.setBackgroundResource(R.drawable.settings_check_off);
				break;
			case R.id.img_intenet_use:
				boolean_internet_use = !boolean_internet_use;

				if (boolean_internet_use)
					img_internet_use.setBackgroundResource(R.drawable.settings_check_on);
				else
					img_internet_use.setBackgroundResource(R.drawable.settings_check_off);
				break;
			// The option image and its text label share a case, so either one selects the option
			// and redraws both images as a pair.
			case R.id.check_original:
			case R.id.settings_text_09:
				integer_exception_case = 0;
				img_shown.setBackgroundResource(R.drawable.exception_case_off);
				img_original.setBackgroundResource(R.drawable.exception_case_on);
				break;
			case R.id.check_shown:
			case R.id.settings_text_10:
				integer_exception_case = 1;
				img_shown.setBackgroundResource(R.drawable.exception_case_on);
				img_original.setBackgroundResource(R.drawable.exception_case_off);
				break;
			}
		}

	};

	/**
	 * Hides help image before, shows help image now, and plays the out and in animations on them.
	 * Both numbers must be 1 through 7, or the view stays null and is dereferenced; help_btn_click
	 * only passes values from that range.
	 */
	final void HelpChangeImage(int before, int now, Boolean left) {

		ImageView beforeImage = null;
		ImageView nowImage = null;

		switch (before) {
		case 1:
			beforeImage = help_image_1;
			break;
		case 2:
			beforeImage = help_image_2;
			break;
		case 3:
			beforeImage = help_image_3;
			break;
		case 4:
			beforeImage = help_image_4;
			break;
		case 5:
			beforeImage = help_image_5;
			break;
		case 6:
			beforeImage = help_image_6;
			break;
		case 7:
			beforeImage = help_image_7;
			break;
		}

		switch (now) {
		case 1:
			nowImage = help_image_1;
			break;
		case 2:
			nowImage = help_image_2;
			break;
		case 3:
			nowImage = help_image_3;
			break;
		case 4:
			nowImage = help_image_4;
			break;
		case 5:
			nowImage = help_image_5;
			break;
		case 6:
			nowImage = help_image_6;
			break;
		case 7:
			nowImage = help_image_7;
			break;
		}

		// Visibility sets the final state at once; the animations only draw the slide between the
		// two images.
		beforeImage.setVisibility(ImageView.INVISIBLE);
		nowImage.setVisibility(ImageView.VISIBLE);

		if (left) {
			beforeImage.startAnimation(ani_left_out);
			nowImage.startAnimation(ani_left_in);
		} else {
			beforeImage.startAnimation(ani_right_out);
			nowImage.startAnimation(ani_right_in);
		}
	}

	/**
	 * Wires the about panel's four buttons: two open a web address in a viewer, and two open the
	 * message composer through sendEmailOrMessage.
	 */
	private void about_init() {
		btn_homepage = (Button) findViewById(R.id.btn_homepage);
		btn_contact = (Button) findViewById(R.id.btn_contact);
		btn_cs = (Button) findViewById(R.id.btn_cs);
		btn_twitter = (Button) findViewById(R.id.btn_twitter);

		btn_homepage.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.company.example");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}

		});

		btn_contact.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 이메일 보내기
				sendEmailOrMessage("contact@company.example");
			}

		});

		btn_cs.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 이메일 보내기
				sendEmailOrMessage("contact@company.example");
			}

		});

		btn_twitter.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Uri uri = Uri.parse("http://twitter.com/sample_account");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}

		});
	}

	// 이메일,메세지를 보내는 창 처리 함수
	void sendEmailOrMessage(String address) {
		// Builds a plain-text ACTION_SEND with an empty subject and body and the one address in
		// EXTRA_EMAIL. It then wraps the intent in a chooser, so the user picks the sending app on
		// every tap.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.addCategory(Intent.CATEGORY_DEFAULT);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		startActivity(Intent.createChooser(emailIntent, "How do you want to send message?"));
	}

	/**
	 * All seven numbered buttons share help_btn_click, which tells them apart by view id.
	 */
	private void help_init() {
		help_image_1 = (ImageView) findViewById(R.id.help_image_1);
		help_image_2 = (ImageView) findViewById(R.id.help_image_2);
		help_image_3 = (ImageView) findViewById(R.id.help_image_3);
		help_image_4 = (ImageView) findViewById(R.id.help_image_4);
		help_image_5 = (ImageView) findViewById(R.id.help_image_5);
		help_image_6 = (ImageView) findViewById(R.id.help_image_6);
		help_image_7 = (ImageView) findViewById(R.id.help_image_7);

		help_button_1 = (ImageView) findViewById(R.id.btn_1);
		help_button_1.setOnClickListener(help_btn_click);
		help_button_2 = (ImageView) findViewById(R.id.btn_2);
		help_button_2.setOnClickListener(help_btn_click);
		help_button_3 = (ImageView) findViewById(R.id.btn_3);
		help_button_3.setOnClickListener(help_btn_click);
		help_button_4 = (ImageView) findViewById(R.id.btn_4);
		help_button_4.setOnClickListener(help_btn_click);
		help_button_5 = (ImageView) findViewById(R.id.btn_5);
		help_button_5.setOnClickListener(help_btn_click);
		help_button_6 = (ImageView) findViewById(R.id.btn_6);
		help_button_6.setOnClickListener(help_btn_click);
		help_button_7 = (ImageView) findViewById(R.id.btn_7);
		help_button_7.setOnClickListener(help_btn_click);
	}

	/**
	 * Runs when an ad loads; it enables the ad view only if it is not already enabled.
	 */
	@Override
	public void didDownloadAd_AdListener() {
		Log.e("Activity", "didDownloadAd_AdListener()");
		if (adView.isEnabled())
			return;

		adView.setEnabled(true);
	}

	/**
	 * Logs a message for each known error code and nothing for any other code. It then disables
	 * the ad view when it has no ad and enables it when it does.
	 */
	@Override
	public void failedDownloadAd_AdListener(int code, String text) {
		String result;
		if (code == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INTERNET_PERMISSION_DENIED) {
			result = " add android.permission.INTENER";
			Log.e("Activity", result);
		} else if (code == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_HTTPFAILED) {
			result = " HTTP failed : " + text;
			Log.e("Activity", result);
		} else if (code == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_SDKEXCEPTION) {
			result = " SDK exception : " + text;
			Log.e("Activity", result);
		} else if (code == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID) {
			result = " NO client ID : " + text;
			Log.e("Activity", result);
		} else if (code == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALID_DEVICE) {
			result = " invalid device : " + text;
			Log.e("Activity", result);
		} else if (code == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALIDAD) {
			result = " invalid AD : " + text;
			Log.e("Activity", result);
		} else if (code == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_WRONGPARAMETER) {
			result = " wrong parameter : " + text;
			Log.e("Activity", result);
		}

		if (adView == null || !adView.hasAd()) {
			adView.setEnabled(false);
		} else {
			adView.setEnabled(true);
		}
	}

	/**
	 * Sets the starting help image to 1 and clears the animation flag before onCreate runs; the
	 * flag is a Boolean and is unboxed in help_btn_click, so it must not be null.
	 */
	public Settings() {
		help_value = 1;
		doing_Animation = false;
	}

	/**
	 * Must run after prefs is assigned. The defaults are all flags on and option 0 when nothing is
	 * stored yet, and the images are drawn from the loaded values before any tap can change them.
	 */
	public void init() {
		img_app_use = (ImageView) findViewById(R.id.img_app_use);
		img_popup_use = (ImageView) findViewById(R.id.img_popup_use);
		img_internet_use = (ImageView) findViewById(R.id.img_intenet_use);
		img_original = (ImageView) findViewById(R.id.check_original);
		img_shown = (ImageView) findViewById(R.id.check_shown);
		img_original2 = (TextView) findViewById(R.id.settings_text_09);
		img_shown2 = (TextView) findViewById(R.id.settings_text_10);
		boolean_app_use = prefs.getBoolean(PREF_APP_USE, true);
		boolean_popup_use = prefs.getBoolean(PREF_POPUP_USE, true);
		boolean_internet_use = prefs.getBoolean(PREF_INTERTNET_USE, true);
		integer_exception_case = prefs.getInt(PREF_EXCEPTION_CASE, 0);

		if (boolean_app_use)
			img_app_use.setBackgroundResource(R.drawable.settings_check_on);
		else
			img_app_use.setBackgroundResource(R.drawable.settings_check_off);

		if (boolean_popup_use)
			img_popup_use.setBackgroundResource(R.drawable.settings_check_on);
		else
			img_popup_use.setBackgroundResource(R.drawable.settings_check_off);

		if (boolean_internet_use)
			img_internet_use.setBackgroundResource(R.drawable.settings_check_on);
		else
			img_internet_use.setBackgroundResource(R.drawable.settings_check_off);

		if (integer_exception_case == 1) {
			img_shown.setBackgroundResource(R.drawable.exception_case_on);
			img_original.setBackgroundResource(R.drawable.exception_case_off);
		} else {
			img_shown.setBackgroundResource(R.drawable.exception_case_off);
			img_original.setBackgroundResource(R.drawable.exception_case_on);
		}

		img_popup_use.setOnClickListener(m_clickListener);
		img_app_use.setOnClickListener(m_clickListener);
		img_internet_use.setOnClickListener(m_clickListener);
		img_shown.setOnClickListener(m_clickListener);
		img_original.setOnClickListener(m_clickListener);
		img_shown2.setOnClickListener(m_clickListener);
		img_original2.setOnClickListener(m_clickListener);
	}

	/**
	 * Only logs whether adView is set; onResume assigns it, and only in lite mode.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Log.e("Activity", "onConfigurationChanged()");
		if (adView != null) {
			Log.e("Activity", "onConfigurationChanged() - adview alive");
		} else {
			Log.e("Activity", "onConfigurationChanged() - none adview");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The settings layout is added first and the ads layout second, so the ads are drawn above
		// the settings content in the same RelativeLayout.
		if (LITE_VERSION) {
			RelativeLayout base = new RelativeLayout(this);
			RelativeLayout main = (RelativeLayout) View.inflate(this, R.layout.settings, null);
			RelativeLayout ads = (RelativeLayout) View.inflate(this, R.layout.ads, null);
			base.addView(main);
			base.addView(ads);
			setContentView(base);
		} else {
			setContentView(R.layout.settings);
		}

		
		// Loaded here, before init, because init reads it at once.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		init();

		img_exception_list = (ImageView) findViewById(R.id.btn_exception_list);

		RelativeLayout btn_list = (RelativeLayout) findViewById(R.id.rl_settings_5);
		// Lights the exception-list image on press and restores it on release or cancel. Returning
		// false leaves the event unconsumed, so the click listener below still fires.
		btn_list.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					img_exception_list.setBackgroundResource(R.drawable.btn_exception_list_on);
				}
				if (action == MotionEvent.ACTION_UP) {
					img_exception_list.setBackgroundResource(R.drawable.btn_exception_list_off);
				}
				if (action == MotionEvent.ACTION_CANCEL) {
					img_exception_list.setBackgroundResource(R.drawable.btn_exception_list_off);
				}
				return false;
			}

		});
		
		// Opens the ExceptionList screen, which pauses this one, so onPause saves the current
		// values first.
		btn_list.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Settings.this, ExceptionList.class);
				startActivity(intent);

			}

		});
		
		btn_settings = (Button) findViewById(R.id.btn_settings);
		btn_about = (Button) findViewById(R.id.btn_info);
		btn_help = (Button) findViewById(R.id.btn_help);

		btn_settings.setOnClickListener(m_clickListener);
		btn_about.setOnClickListener(m_clickListener);
		btn_help.setOnClickListener(m_clickListener);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(m_clickListener);

		sv_settings = (ScrollView) findViewById(R.id.sv_settings);
		sv_about = (ScrollView) findViewById(R.id.sv_about);
		sv_help = (ScrollView) findViewById(R.id.sv_help);

		// Loaded once and reused for every help transition, so a new slide restarts the same
		// Animation object.
		ani_left_in = AnimationUtils.loadAnimation(this, R.anim.help_left_in);
		ani_left_out = AnimationUtils.loadAnimation(this, R.anim.help_left_out);
		ani_right_in = AnimationUtils.loadAnimation(this, R.anim.help_right_in);
		ani_right_out = AnimationUtils.loadAnimation(this, R.anim.help_right_out);

		ani_left_in.setAnimationListener(m_AnimationListener);
		ani_right_in.setAnimationListener(m_AnimationListener);

		// Runs after the animations are loaded so the help buttons never trigger a slide with null
		// animations.
		help_init();
		about_init();

	}

	@Override
	public void onPause() {
		super.onPause();

		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(PREF_APP_USE, boolean_app_use);
		editor.putBoolean(PREF_POPUP_USE, boolean_popup_use);
		editor.putBoolean(PREF_INTERTNET_USE, boolean_internet_use);
		editor.putInt(PREF_EXCEPTION_CASE, integer_exception_case);

		editor.commit();

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Without lite mode there is no ad layout, so adView stays null.
		if (!LITE_VERSION)
			return;

		// Looked up on every resume, not once in onCreate.
		adView = (MobileAdView) findViewById(R.id.adview);

		// 광고 뷰 설정
		int rand = AdsHandler.setAds((AdView) findViewById(R.id.ad), (com.admob.android.ads.AdView) findViewById(R.id.admob), adView);

		// When the value returned by AdsHandler.setAds is 55 or less, no listener is set on
		// adView; with 56 or more, this activity gets the load callbacks above.
		if (rand <= 55)
			return;

		// 애드뷰 리스너 부분
		adView.setAdListener(this);
	}

}
