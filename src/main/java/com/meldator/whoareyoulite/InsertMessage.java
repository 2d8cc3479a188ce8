/*
 * Handles one incoming message passed in intent extras: it stores the original number, shown
 * number, contents and a formatted receive time in the MessageList table of "test2", then
 * optionally shows a popup with both numbers. onCreate loads the layout and reads the
 * exception_case and internet_use preferences before calling thisMain, which depends on them.
 * thisMain drops the message without storing it when internet use is off and the origin starts
 * with 1571, or when the origin or shown number matches an ExceptionList2 row of the chosen
 * exception case. The popup's buttons either open MainClass or just close.
 */
package com.meldator.whoareyoulite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavan.android.ad.AdView;

import java.util.Calendar;

import net.daum.mobilead.AdConfig;
import net.daum.mobilead.AdHttpListener;
import net.daum.mobilead.MobileAdView;

public class InsertMessage extends Activity implements AdHttpListener {
	private SQLiteDatabase _DB = null;
	String LOG_TAG = "SUB";
	SharedPreferences prefs;
	/**
	 * 0 compares the origin number against exceptionCase 0 rows; any other value compares the
	 * shown number against exceptionCase 1 rows.
	 */
	int integer_exception_case;
	/**
	 * Defaults to true; only when false does the 1571 prefix filter in thisMain apply.
	 */
	Boolean boolean_internet_use;
	/**가라번호 및 원번호를 보여줄 View*/
	TextView origin_view;
	TextView shown_view;
	Button look_button;
	Button cancel_button;
	MobileAdView adView;
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("Activity", "onConfigurationChanged()");
        if(adView != null) { 
        	Log.e("Activity", "onConfigurationChanged() - adview alive");
        } else {
        	Log.e("Activity", "onConfigurationChanged() - none adview");
        }
	}
	
	@Override
	public void didDownloadAd_AdListener() {
		  Log.e("Activity", "didDownloadAd_AdListener()");
	      if(adView.isEnabled() != true) adView.setEnabled(true);
	}

	@Override
	public void failedDownloadAd_AdListener(int error, String msg) {
	      if(error == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INTERNET_PERMISSION_DENIED){
	         Log.e("Activity", " add android.permission.INTENER");           
	      }else if(error == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_HTTPFAILED){
	         Log.e("Activity", " HTTP failed : " + msg);
	      }else if(error == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_SDKEXCEPTION){
	         Log.e("Activity", " SDK exception : " + msg);
	      }else if(error == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID){
	         Log.e("Activity", " NO client ID : " + msg); 
	      }else if(error == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALID_DEVICE){
	         Log.e("Activity", " invalid device : " + msg); 
	      }else if(error == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALIDAD){
	         Log.e("Activity", " invalid AD : " + msg); 
	      }else if(error == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_WRONGPARAMETER){
	         Log.e("Activity", " wrong parameter : " + msg);             
	      }
	      if(adView != null && adView.hasAd()) {
	      	adView.setEnabled(true);
	      } else {
	      	adView.setEnabled(false);
	      }
	}
	private CheckNumber _CheckNumber = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**메세지가 왔을 시 팝업을 세팅을 해주는 부분입니다*/
		if (Settings.LITE_VERSION) {
			RelativeLayout main = new RelativeLayout(this);

			RelativeLayout inflated = (RelativeLayout) View.inflate(this, R.layout.clearview_lite, null);
			main.addView(inflated);
			RelativeLayout inflatedAds = (RelativeLayout) View.inflate(this, R.layout.ads, null);
			main.addView(inflatedAds);

			setContentView(main);
		} else {
			setContentView(R.layout.clearview_lite);
		}
		Log.i(LOG_TAG, "In InsertMessage");
		
		
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		// Both preferences are read once here, before thisMain uses them.
		integer_exception_case = prefs.getInt("exception_case", 0);
		boolean_internet_use = prefs.getBoolean("internet_use", true);
		
		thisMain();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (Settings.LITE_VERSION) {
			adView = (MobileAdView)findViewById(R.id.adview);
			if(AdsHandler.setAds((AdView) findViewById(R.id.ad), (com.admob.android.ads.AdView) findViewById(R.id.admob), adView) > 55) {
				adView.setAdListener(this);
			}
		}
	}
	
	public void thisMain(){
		_CheckNumber = new CheckNumber(this);
		
		final String shown_text = getIntent().getExtras().getString("shown");
		final String origin_text = getIntent().getExtras().getString("origin");
		final String contents = getIntent().getExtras().getString("contents");
		// The stored time is when this activity runs, not a time carried by the message.
		final String received_date = now_time();
		Boolean internet_check = false; 
		// with internet use off, numbers starting with 1571 are dropped
		if(!boolean_internet_use){
			String sub_origin = "";
			// Only the first four characters are compared, so origins shorter than four never
			// match; e.g. "15710000" gives "1571" and the message is dropped.
			if(origin_text.length() >= 4){
				for(int i=0; i<4; i++){
					char a=origin_text.charAt(i);
					sub_origin += a;
				}
				if(sub_origin.equals("1571"))
					internet_check = true;
			}
		}
		if(internet_check){
			// Finishing here skips opening the database entirely, so nothing needs closing on this
			// path.
			this.finish();
		}
		else{
		
		_DB = openOrCreateDatabase("test2", MODE_PRIVATE, null); 
		// Both tables are created if missing, with the same schema as Loading.makeTable, so
		// storing works even when the start-up screens never ran.
		_DB.execSQL("Create Table IF NOT EXISTS MessageList (SN integer Primary Key AutoIncrement,originalNumber varchar,shownNumber varchar,contents varchar,receivedDate varchar)");
		_DB.execSQL("Create Table IF NOT EXISTS ExceptionList2 (SN integer Primary Key AutoIncrement,originalNumber varchar,shownNumber varchar,exceptionCase integer)");
		
		Boolean duplicate = false;
		Cursor cursor;
		//shown 이랑 exception 비교하기
		if(integer_exception_case == 0){        //원번호 예외일 시 실행
			// The column's integer affinity makes the text '0' match a stored 0.
			cursor = _DB.rawQuery("Select originalNumber,exceptionCase from ExceptionList2 where exceptionCase='0'", null);
			if(cursor.moveToFirst()){		
				do{
					// Exact string equality on the raw number from the intent; a stored exception
					// in another format will not match.
					if(origin_text.equals(cursor.getString(0).toString()))
						duplicate = true;
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		else{      //가라번호 예외일 시 실행
			cursor = _DB.rawQuery("Select shownNumber,exceptionCase from ExceptionList2 where exceptionCase='1'", null);
			if(cursor.moveToFirst()){		
				do{
					if(shown_text.equals(cursor.getString(0).toString()))
						duplicate = true;
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		/**예외처리된 번호인지 아닌지를 가려낸다, duplicate가 true시 아무작업 하지않음*/
		if(!duplicate){
		// Bound parameters store the contents exactly as received, quotes included.
		_DB.execSQL("Insert into MessageList (originalNumber,shownNumber,contents,receivedDate) values (?,?,?,?)",
				new Object[] { origin_text, shown_text, contents, received_date });
		// Closed right after the insert, since the popup only needs the intent extras and
		// CheckNumber.
		_DB.close();
		  boolean popup_use=getIntent().getExtras().getBoolean("popup_use");
		  // With popup_use false the message is already stored and the activity simply finishes.
		  if(popup_use){
		     // Formatting is for display only; the database keeps the raw numbers.
		     final String origin_number_temp = _CheckNumber.setNumber( origin_text );
		     final String shown_number_temp = _CheckNumber.setNumber( shown_text );
		     
		     origin_view = (TextView)findViewById(R.id.origintext);
		     shown_view  = (TextView)findViewById(R.id.showntext);
		     look_button = (Button)findViewById(R.id.look_button);
		     cancel_button = (Button)findViewById(R.id.close_button);
		     origin_view.setText(getString(R.string.real_number) + origin_number_temp);
		     shown_view.setText(getString(R.string.fake_number) + shown_number_temp);
		     look_button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Opens the main screen and then closes this popup activity.
						Intent open_main = new Intent(InsertMessage.this, MainClass.class);
						startActivity(open_main);
						InsertMessage.this.finish();
					}
			 });
			 cancel_button.setOnClickListener(new View.OnClickListener() {
				 	public void onClick(View v){
				 		InsertMessage.this.finish();
				 	}
			 });
		    }else InsertMessage.this.finish();
		}
		else{
			// An exception match stores nothing: the database is closed and the activity ends.
			_DB.close();
			InsertMessage.this.finish();
		}
		}
	}
	
	/**시간 구하기*/
	public String now_time(){
		// Builds "MM/DD  <am/pm>  hh:mm" with zero padding and no year; e.g. 3:05 PM on 7 March
		// gives month 2+1=3 as "03/", day "07", the pm string, hour "03" and minute "05", so
		// "03/07  <pm>  03:05".
		String date = "";
		int month;
		int day;
		int ampm;
		String ap_String = "";
		int hour;
		int min;
		
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1 below.
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DATE);
		ampm = cal.get(Calendar.AM_PM);
		if(ampm == Calendar.AM)
			ap_String = getString(R.string.am);
		else
			ap_String = getString(R.string.pm);
		// Calendar.HOUR is the 12-hour value from 0 to 11.
		hour = cal.get(Calendar.HOUR);
		// Calendar.HOUR gives 0 for the noon and midnight hours, which the clock shows as 12.
		if( hour == 0 )
			hour = 12;
		min = cal.get(Calendar.MINUTE);
		
		if( (month+1) < 10 ){
			date += "0";
			date += (month+1);
			date += "/";
		}
		else{
			date += (month+1);
			date += "/";
		}
		if( day<10 ){
			date += "0";
			date += day;
			date += "  ";
			date += ap_String;
		}
		else{
			date += day;
			date += "  ";
			date += ap_String;
		}
		if( hour<10 ){
			date += "  0";
			date += hour;
			date += ":";
		}
		else{
			date += "  ";
			date += hour;
			date += ":";
		}
		if(min<10){
			date += "0";
			date += min;
		}
		else{
			date += min;
		}
		return date;
	}
}
