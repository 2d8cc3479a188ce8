/*
 * Shows one stored message from the MessageList table of the private "test2" database, chosen by
 * the "SN" intent extra, with its real number, shown number, body and received date. onCreate
 * reads that row and finds the neighbouring SNs used for swipe navigation. It also wires buttons
 * that open SMS compose screens, delete the row, or add a number to ExceptionList2 behind a yes/no
 * popup that both actions share. Fields filled in onCreate (SN, the numbers, contents, beforeSN,
 * afterSN and the database handle) are read later by the listeners, delete_message and
 * exception_add. In the lite build, onResume also sets up the ad views.
 */
package com.meldator.whoareyoulite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavan.android.ad.AdView;

import net.daum.mobilead.AdConfig;
import net.daum.mobilead.AdHttpListener;
import net.daum.mobilead.MobileAdView;

public class ContentView extends Activity implements AdHttpListener{
	/**
	 * Neighbouring message SNs found in onCreate; an empty string means there is no neighbour in
	 * that direction, and the fling handler then shows a toast instead of opening another message.
	 */
	String beforeSN="",afterSN="";
	private GestureDetector mGestures = null;
	private CheckNumber _CheckNumber=null;
	public String SN="",originalNumber="",shownNumber="",contents="";
	private TextView origin_tv,shown_tv,content_tv,date_tv;
	private SQLiteDatabase _DB = null;
	Button banner2,btn_back,btn_menu;
	/**
	 * Mirrors whether menu_layout is visible; the menu button, the cancel button and onKeyDown
	 * each change the visibility, this flag and the button background together so the three stay
	 * in step.
	 */
	Boolean menuClick = false;
	RelativeLayout menu_layout;
	//ad
	MobileAdView adView;

	SharedPreferences prefs;
	/**
	 * Read once in onCreate from the default preferences (0 when unset); exception_add matches on
	 * the real number when it is 0 and on the shown number for any other value.
	 */
	int integer_exception_case;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// In the lite build the message layout and the ad layout are both inflated into one
		// RelativeLayout container, so the ad views that onResume looks up exist; otherwise only
		// the message layout is set.
		if(Settings.LITE_VERSION) {
			RelativeLayout container = new RelativeLayout(this);
			RelativeLayout content = (RelativeLayout) View.inflate(this, R.layout.content_lite, null);
			container.addView(content);
			RelativeLayout ad = (RelativeLayout) View.inflate(this, R.layout.ads, null);
			container.addView(ad);
			setContentView(container);
		}else {
			setContentView(R.layout.content_lite);
		}
		
		//exception case
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		integer_exception_case = prefs.getInt("exception_case", 0);

		//btn_back
		btn_back = (Button)findViewById(R.id.btn_back);
		// Calling overridePendingTransition(0,0) right after finish suppresses the default exit
		// animation.
		btn_back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
				overridePendingTransition(0,0);
				
			}
		});

		//btn_menu
		btn_menu = (Button)findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (menuClick) {
					menu_layout.setVisibility(View.GONE);
					menuClick = false;
					btn_menu.setBackgroundResource(R.layout.btn_content_menu);
				} else {
					menu_layout.setVisibility(View.VISIBLE);
					menuClick = true;
					btn_menu.setBackgroundResource(R.drawable.btn_content_menu_on);
				}
			}
		});

		//menu_layout
		menu_layout = (RelativeLayout)findViewById(R.id.rl_menu);
		
		// 전화번호 체크 모듈
		_CheckNumber = new CheckNumber(this);

		// DB 생성
		_DB = this.openOrCreateDatabase("test2", MODE_PRIVATE, null);
		// 이전 히스토리를 통한 SN을 받아옴.
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		// The "SN" extra is the key for the queries below and for delete_message.
		SN = extras.getString("SN");
		String receivedDate = "";

		// DB 로부터 SN에 매칭된 원번호,관리번호,내용,받은시간을 읽어옴
		String selectAllQuery = "Select SN,originalNumber,shownNumber,contents,receivedDate from MessageList where SN=?";
		Cursor RecordSet = _DB.rawQuery(selectAllQuery, new String[] { SN });
		// If several rows share this SN, the loop leaves the values of the last one; if none
		// match, the fields keep their empty defaults.
		if (RecordSet.moveToFirst()) {
			do {
				originalNumber = RecordSet.getString(1).toString();
				shownNumber = RecordSet.getString(2).toString();
				contents = RecordSet.getString(3).toString();
				receivedDate = RecordSet.getString(4).toString();
			} while (RecordSet.moveToNext());
		}
		RecordSet.close();

		// Both numbers go through CheckNumber.setNumber only for display; the raw originalNumber
		// and shownNumber fields are what the SMS buttons and exception_add use.
		String realNumber = _CheckNumber.setNumber(originalNumber);
		String fakeNumber = _CheckNumber.setNumber(shownNumber);

		origin_tv = (TextView) findViewById(R.id.origin);
		shown_tv = (TextView) findViewById(R.id.shown);
		content_tv = (TextView) findViewById(R.id.contents);
		date_tv = (TextView) findViewById(R.id.date);

		// When CheckInternet.checkInternet reports true for the formatted real number, the
		// internet suffix string is appended to its label.
		if (CheckInternet.checkInternet(realNumber)) {
			origin_tv.setText(getString(R.string.real_number) + realNumber + getString(R.string.internet));
		} else {
			origin_tv.setText(getString(R.string.real_number) + realNumber);
		}
		shown_tv.setText(getString(R.string.fake_number) + fakeNumber);
		content_tv.setText(contents);
		date_tv.setText(receivedDate);

		// 이전 메세지의 SN값을 가져옴.
		Boolean LastCheck = false;
		// Walks SNs in descending order and stores the SN of the row that comes right after the
		// current one. Example with SNs 5,4,3 and current 4: at 4 the flag turns on, at 3 beforeSN
		// becomes 3 and the flag turns off again. If the current SN is the last row, beforeSN
		// stays empty.
		String BeforeQuery = "select SN from MessageList order by SN desc";
		RecordSet = _DB.rawQuery(BeforeQuery, null);
		if (RecordSet.moveToFirst()) {
			do {
				if (LastCheck) {
					beforeSN = RecordSet.getString(0).toString();
				}
				if (SN.equals(RecordSet.getString(0).toString()))
					LastCheck = true;
				else
					LastCheck = false;

			} while (RecordSet.moveToNext());
		}
		RecordSet.close();

		// 다음 메세지의 SN값을 가져옴.
		Boolean FirstCheck = false;
		// Same scan without ORDER BY, so afterSN is the SN of whichever row SQLite returns right
		// after the current one in this unordered result.
		String AfterQuery = "select SN from MessageList";
		RecordSet = _DB.rawQuery(AfterQuery, null);
		if (RecordSet.moveToFirst()) {
			do {
				if (FirstCheck) {
					afterSN = RecordSet.getString(0).toString();
				}
				if (SN.equals(RecordSet.getString(0).toString()))
					FirstCheck = true;
				else
					FirstCheck = false;

			} while (RecordSet.moveToNext());
		}
		RecordSet.close();

		// Fed from onTouchEvent. A positive horizontal velocity opens beforeSN and a negative one
		// opens afterSN, each in a new ContentView whose onCreate reruns all the lookups, and the
		// current one finishes. A velocity of exactly zero does nothing.
		mGestures =
				new GestureDetector(new SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							float velocityY) {
						Log.d("TRACE", "gesture");

						if (velocityX > 0) {
							if (beforeSN.equals("")) {
								Toast.makeText(ContentView.this, R.string.first_message, Toast.LENGTH_LONG).show();
							} else {
								Intent intentTmp = new Intent(ContentView.this, ContentView.class);
								intentTmp.putExtra("SN", beforeSN);
								startActivity(intentTmp);
								overridePendingTransition(R.anim.slide_right_out,R.anim.slide_right);
								
								finish();
								Log.d("TRACE", "Rigth");
							}
						} else if (velocityX < 0) {
							if (afterSN.equals("")) {
								Toast.makeText(ContentView.this, R.string.last_message, Toast.LENGTH_LONG).show();
							} else {
								Intent intentTmp = new Intent(ContentView.this, ContentView.class);
								intentTmp.putExtra("SN", afterSN);
								startActivity(intentTmp);
								finish();
								Log.d("TRACE", "Left");
							}
						}
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});

		Button btnAnswer = (Button) findViewById(R.id.btn_answer);
		btnAnswer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the SMS composer addressed to the raw original number, with an empty body.
				String SmsToUri = "sms:" + originalNumber;
				Uri SmsToNumber = Uri.parse(SmsToUri);

				Intent intent = new Intent(Intent.ACTION_SENDTO, SmsToNumber);
				intent.putExtra("sms_body", "");
				startActivity(intent);
			}
		});

		Button btnForward = (Button) findViewById(R.id.btn_forward);
		btnForward.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The URI has no recipient, so the user picks one; the body quotes the message
				// after a newline and an [RE] marker.
				String SmsToUri = "sms:";
				Uri SmsToNumber = Uri.parse(SmsToUri);

				Intent intent = new Intent(Intent.ACTION_SENDTO, SmsToNumber);
				intent.putExtra("sms_body", "\n[RE]" + contents);
				startActivity(intent);
			}
		});

		Button btnAnswerWithMessage = (Button) findViewById(R.id.btn_answer_with_message);
		btnAnswerWithMessage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Combines both other buttons: addressed to the original number and prefilled with
				// the quoted message.
				String SmsToUri = "sms:" + originalNumber;
				Uri SmsToNumber = Uri.parse(SmsToUri);

				Intent intent = new Intent(Intent.ACTION_SENDTO, SmsToNumber);
				intent.putExtra("sms_body", "\n[RE]" + contents);
				startActivity(intent);
			}
		});

		Button btnDelete = (Button) findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				delete_check();
			}
		});

		Button btnAddException = (Button) findViewById(R.id.btn_add_exception);
		btnAddException.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				exception_check();
			}
		});
		Button btnCancel = (Button)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				menu_layout.setVisibility(View.GONE);
				menuClick = false;
				btn_menu.setBackgroundResource(R.layout.btn_content_menu);
			}
		});
		
	}

	/**
	 * Shows the shared popup with delete wording. delete_check and exception_check reuse the same
	 * popup, yes and no views, so each call replaces the yes listener, and the dialog opened last
	 * decides what yes does.
	 */
	public void delete_check() {
	    final RelativeLayout popup = (RelativeLayout)this.findViewById(R.id.popup);
		Button yes = (Button)this.findViewById(R.id.yes);
		Button no = (Button)this.findViewById(R.id.no);
		popup.setVisibility(View.VISIBLE);
				
		TextView title_tv = (TextView)findViewById(R.id.popup_title);
		TextView text_tv = (TextView)findViewById(R.id.popup_text);
		
		title_tv.setText(getString(R.string.delete_title));
		text_tv.setText(getString(R.string.delete_question));
		
		yes.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// delete_message finishes the activity, so the popup is not hidden here.
				delete_message();
			}
		});
		
		no.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				popup.setVisibility(View.GONE);
			}
		});
    }
	/**
	 * Deletes every MessageList row with this SN, then finishes, returning to the previous screen.
	 */
	public void delete_message() {	
		String DeleteQuery = "DELETE FROM MessageList WHERE SN=?";
		_DB.execSQL(DeleteQuery, new Object[] { SN });
		Toast.makeText(ContentView.this, getString(R.string.delete_confirm), Toast.LENGTH_LONG).show();
		finish();
	} 
	
	/**
	 * Uses the same popup as delete_check; here yes adds the exception and hides the popup, and
	 * the activity stays open.
	 */
	public void exception_check() {
	    final RelativeLayout popup = (RelativeLayout)this.findViewById(R.id.popup);
		Button yes = (Button)this.findViewById(R.id.yes);
		Button no = (Button)this.findViewById(R.id.no);
		popup.setVisibility(View.VISIBLE);
				
		TextView title_tv = (TextView)findViewById(R.id.popup_title);
		TextView text_tv = (TextView)findViewById(R.id.popup_text);
		
		title_tv.setText(getString(R.string.add_title));
		text_tv.setText(getString(R.string.add_question));
		
		yes.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				exception_add();
				popup.setVisibility(View.GONE);
			}
		});
		
		no.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				popup.setVisibility(View.GONE);
			}
		});
    }
	
	/**
	 * Looks for a duplicate before inserting. With integer_exception_case 0 it compares
	 * originalNumber with the originalNumber column of rows whose exceptionCase is '0'; otherwise
	 * it compares shownNumber with the shownNumber column of '1' rows. A match only shows the
	 * add_before toast.
	 */
	public void exception_add() {

		Boolean check = false;
		
		if(integer_exception_case==0){
	     	String selectAllQuery = "Select originalNumber,exceptionCase from ExceptionList2 where exceptionCase='0'";
			Cursor RecordSet = _DB.rawQuery(selectAllQuery, null);
			if (RecordSet.moveToFirst()) {
				do {
					if(originalNumber.equals(RecordSet.getString(0).toString()))
						check=true;
				} while (RecordSet.moveToNext());
			} 
			RecordSet.close();
		}
		else{
	     	String selectAllQuery = "Select shownNumber,exceptionCase from ExceptionList2 where exceptionCase='1'";
			Cursor RecordSet = _DB.rawQuery(selectAllQuery, null);
			if (RecordSet.moveToFirst()) {
				do {
					if(shownNumber.equals(RecordSet.getString(0).toString()))
						check=true;
				} while (RecordSet.moveToNext());
			} 
			RecordSet.close();				
		}
				
		if(check){
			Toast.makeText(ContentView.this, getString(R.string.add_before), Toast.LENGTH_LONG).show();
		}
		else{
			if(integer_exception_case==0) {
				// The unused number column is filled with a single space, and exceptionCase
				// records which column the entry matches on.
				String insertQuery = "Insert into ExceptionList2 (originalNumber,shownNumber,exceptionCase) values(?,' ','0')";						
				_DB.execSQL(insertQuery, new Object[] { originalNumber });
				Toast.makeText(ContentView.this, getString(R.string.add_real_confirm), Toast.LENGTH_LONG).show();
			}
			else{
				String insertQuery = "Insert into ExceptionList2 (originalNumber,shownNumber,exceptionCase) values(' ',?,'1')";						
				_DB.execSQL(insertQuery, new Object[] { shownNumber });
				Toast.makeText(ContentView.this, getString(R.string.add_fake_confirm), Toast.LENGTH_LONG).show();
			}
		}
    } 

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e("Activity", "onConfigurationChanged()");
		if (adView != null) Log.e("Activity", "onConfigurationChanged() - adview alive");
		else Log.e("Activity", "onConfigurationChanged() - none adview");
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// mGestures is set at the end of onCreate. From then on each touch goes to the detector
		// and its result is returned, instead of the default handler's.
		if (mGestures != null) { // 제스처가 등록되어 있으면
			result = mGestures.onTouchEvent(event);
		}
		else {
			result = super.onTouchEvent(event);
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// While the menu is open, both menu and back close it and consume the key, so back does
		// not leave the activity; when it is closed, menu opens it and back falls through to the
		// default handling.
		if(menuClick && (	keyCode == KeyEvent.KEYCODE_MENU||keyCode==KeyEvent.KEYCODE_BACK)){
			menu_layout.setVisibility(View.GONE);
			menuClick = false;
			btn_menu.setBackgroundResource(R.layout.btn_content_menu);
			return true;
		}
		else if(keyCode==KeyEvent.KEYCODE_MENU){
			menu_layout.setVisibility(View.VISIBLE);
			menuClick = true;
			btn_menu.setBackgroundResource(R.drawable.btn_content_menu_on);
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the handle opened in onCreate; listeners that query _DB must not run after this.
		_DB.close();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Ads are set up only in the lite build, where onCreate inflated the ad layout.
		if(!Settings.LITE_VERSION) return;

		adView = (MobileAdView) findViewById(R.id.adview);
		AdView ad = (AdView) findViewById(R.id.ad);
		com.admob.android.ads.AdView admob = (com.admob.android.ads.AdView) findViewById(R.id.admob);
		// AdsHandler.setAds is given the three ad views and returns a status; only a status above
		// 55 makes this activity the MobileAdView listener.
		int display_status = AdsHandler.setAds(ad, admob, adView);
		if(display_status <= 55) return;
		
		adView.setAdListener(this);
	}
	
	@Override
	public void didDownloadAd_AdListener() {
		Log.e("Activity", "didDownloadAd_AdListener()");
		// Enables the ad view on the first successful download; later calls find it already
		// enabled and return.
		if (adView.isEnabled()) {
			return;
		}

		adView.setEnabled(true);
	}

	@Override
	public void failedDownloadAd_AdListener(int errorType, String errorMsg) {
		// Each known error type is only logged; afterwards the view is enabled or disabled
		// according to whether it already holds an ad.
		if (errorType == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INTERNET_PERMISSION_DENIED) {
			Log.e("Activity", " add android.permission.INTENER");
		} else if (errorType == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_HTTPFAILED) {
			Log.e("Activity", " HTTP failed : "+errorMsg);
		} else if (errorType == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_SDKEXCEPTION) {
			Log.e("Activity", " SDK exception : "+errorMsg);
		} else if (errorType == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID) {
			Log.e("Activity", " NO client ID : "+errorMsg);
		} else if (errorType == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALID_DEVICE) {
			Log.e("Activity", " invalid device : "+errorMsg);
		} else if (errorType == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALIDAD) {
			Log.e("Activity", " invalid AD : "+errorMsg);
		} else if (errorType == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_WRONGPARAMETER) {
			Log.e("Activity", " wrong parameter : "+errorMsg);
		}

		if (adView == null || !adView.hasAd()) {
			adView.setEnabled(false );
		} else {
			adView.setEnabled(true);
		}
	}
}
