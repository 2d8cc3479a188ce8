/*
 * Lists the saved number exceptions from the ExceptionList2 table of the "test2" database and lets
 * the user delete the checked ones. onCreate reads every row newest first, formats both numbers
 * through CheckNumber and hands the items to m_ExceptionAdapter in a multiple-choice ListView. The
 * select-all box, row clicks and the ListView's own checked state are kept in step through each
 * item's m_ischeked flag and the Select_all field. Delete opens an in-layout confirmation popup;
 * confirming removes the checked rows by SN and finishes the activity. The database is opened in
 * onCreate and closed in onDestroy.
 */
package com.meldator.whoareyoulite;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavan.android.ad.AdView;

import java.util.ArrayList;

import net.daum.mobilead.AdConfig;
import net.daum.mobilead.AdHttpListener;
import net.daum.mobilead.MobileAdView;

public class ExceptionList extends Activity implements AdHttpListener {
	/**
	 * Opened in onCreate and closed in onDestroy; delete_list relies on it still being open, so it
	 * may only run between those two calls.
	 */
	private SQLiteDatabase _DB = null;
	ArrayList<m_ExceptionItem> arItem;
	ListView myListView;
	m_ExceptionAdapter myAdapter;
	public ImageView Select_all_box;
	/**
	 * Mirrors the header checkbox image; all_btn_click flips it and m_listener recomputes it
	 * whenever a row is tapped.
	 */
	public Boolean Select_all = false;
	public Button delete_btn = null;
	public Button cancel_btn = null;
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
	      // Re-enables the ad view after a successful download, since the failure handler below
	      // may have disabled it.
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
	      // Whatever the error code, the ad view stays enabled only if it still holds an earlier
	      // ad.
	      if(adView != null && adView.hasAd()) {
	      	adView.setEnabled(true);
	      } else {
	      	adView.setEnabled(false);
	      }
	}
	/**리스트 전부선택, 해제시 이미지 바꾸는 함수*/
	private View.OnClickListener all_btn_click = new View.OnClickListener(){
		public void onClick(View v){
			// The new state is applied to both the adapter items (refresh) and the ListView
			// checked state, because the delete confirmation reads isItemChecked while the rows
			// are drawn from the adapter.
			ExceptionList.this.Select_all = !Select_all;
			if (ExceptionList.this.Select_all)
				ExceptionList.this.Select_all_box.setBackgroundResource(R.drawable.settings_check_on);
			else
				ExceptionList.this.Select_all_box.setBackgroundResource(R.drawable.settings_check_off);
			if(ExceptionList.this.Select_all){
				for(int i = 0; i < myListView.getCount(); i++){
					myAdapter.refresh(i, true);
					myListView.setItemChecked(i, true);
				}
			} else {
				for(int i = 0; i < myListView.getCount(); i++){
					myAdapter.refresh(i, false);
					myListView.setItemChecked(i, false);		
				}
			}
			// One notify after the loop redraws every row at once instead of once per position.
			myAdapter.notifyDataSetChanged();
		}
	};
	
	/**리스트 삭제시 팝업창 
	 * 삭제버튼 클릭시 팝업창이 뜨게하는 함수입니다*/
	private View.OnClickListener delete_btn_click = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup is part of the activity's own layout, so showing it is only a visibility
			// change; the No button hides it again with GONE.
			final RelativeLayout popup = (RelativeLayout)findViewById(R.id.popup);
			final Button yes = (Button)findViewById(R.id.yes);
			Button no = (Button)findViewById(R.id.no);
			TextView popTitle = (TextView) findViewById(R.id.popup_title);
			TextView popText = (TextView) findViewById(R.id.popup_text);
			/**팝업화면의 글씨세팅을 해준다.*/
			popTitle.setText(getString(R.string.delete_title));
			popText.setText(getString(R.string.delete_exception_question));
			popup.setVisibility(View.VISIBLE);
			
			// Both button listeners are set again on each Delete tap, replacing the previous ones
			// rather than stacking.
			yes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ArrayList<String> deleteList = new ArrayList<String>();
					// ListView positions match arSrc indexes because the adapter was built from
					// arItem in cursor order, so each checked position yields its row's SN; with
					// nothing checked the list stays empty and only finish runs.
					for(int i = 0 ; i < myListView.getCount(); i++){
					   if(myListView.isItemChecked(i)){
						   deleteList.add(myAdapter.arSrc.get(i).m_SN);
					   }
					   
					}
					delete_list(deleteList);
					// The activity closes after deleting, so the list is not rebuilt in place.
					finish();
				}
			});
			no.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popup.setVisibility(View.GONE);
				}
			});
		}
	};
	
	/**취소버튼*/
	private View.OnClickListener cancel_btn_click = new View.OnClickListener() {
		public void onClick(View v) {
				finish();
		}
	}; 
	
	private CheckNumber _CheckNumber = null; 
	/**체크리스트*/
	private OnItemClickListener m_listener = new OnItemClickListener() { 
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d("TRACE", Boolean.toString(myListView.isItemChecked(position)) );  
			// Copies the ListView's just-toggled state into the item so the adapter draws the
			// matching check image.
			myAdapter.arSrc.get(position).m_ischeked = myListView.isItemChecked(position);
			myAdapter.notifyDataSetChanged();
			// Unchecking any row while select-all is on clears the header box.
			if(  (Select_all) && ( !myAdapter.arSrc.get(position).m_ischeked)  ){
				Select_all = false;
				Select_all_box.setBackgroundResource(R.drawable.settings_check_off);
			}
			// Only when the tapped row became checked, all rows are scanned; e.g. with 3 rows
			// where rows 0 and 1 are already checked, checking row 2 leaves check true and turns
			// select-all on.
			if(  ( !Select_all ) && ( myListView.isItemChecked(position) )   ){
				Boolean check = true; 
				for(int i = 0; i < myListView.getCount(); i++){
					if(!myListView.isItemChecked(i))
						check = false;
					 
				}
				if(check){
					Select_all = true;
					Select_all_box.setBackgroundResource(R.drawable.settings_check_on);
				}
			}
		}
	}; 
	
	/**DB에서 삭제함수*/	
	public void delete_list(ArrayList<String> deleteList){
		// Runs one parameterised DELETE per SN; an SN with no matching row changes nothing.
		int delete_size = deleteList.size();
		for(int i = 0; i < delete_size; i++){
			_DB.execSQL("DELETE FROM ExceptionList2 WHERE SN=?", new Object[] { deleteList.get(i) });
			Log.d("TRACE",deleteList.get(i));
		}

	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In the lite build the ads layout is added after the delete layout in one RelativeLayout,
		// so it is drawn on top, and findViewById still finds views from both.
		if (Settings.LITE_VERSION) {
			RelativeLayout main = new RelativeLayout(this);

			RelativeLayout inflated = (RelativeLayout) View.inflate(this, R.layout.delete, null);
			main.addView(inflated);
			RelativeLayout inflatedAds = (RelativeLayout) View.inflate(this, R.layout.ads, null);
			main.addView(inflatedAds);

			setContentView(main);
		} else {
			setContentView(R.layout.delete);
		}
		_CheckNumber = new CheckNumber(this);
		((ImageView)findViewById(R.id.title)).setBackgroundResource(R.drawable.exceptionlist_title);
		Select_all_box = (ImageView)findViewById(R.id.SelectAll);
		delete_btn = (Button)findViewById(R.id.Delete);
		cancel_btn = (Button)findViewById(R.id.Cancel);
		
		String number_shown;
		String number_origin;
		_DB = openOrCreateDatabase("test2", MODE_PRIVATE, null);
	    // Column order SN, originalNumber, shownNumber fixes the indexes 0, 1, 2 used below; SN
	    // desc puts the newest entries first.
	    Cursor results = _DB.rawQuery("select SN,originalNumber,shownNumber from ExceptionList2 order by SN desc", null);
	    arItem = new ArrayList<m_ExceptionItem>();
	    if(results.moveToFirst()){   	
	    	do{
    			Log.i("TRACE", "visible");
    			// A null number column becomes an empty string instead of being passed to
    			// setNumber.
    			if( results.getString(2) == null )	 
				{
					number_shown ="";
				}else {
    			number_shown = _CheckNumber.setNumber(results.getString(2));
				}
    			if( results.getString(1) == null )	 
    			{
    				number_origin ="";
    			}else {
        			number_origin = _CheckNumber.setNumber(results.getString(1));
    			}
				// Every item starts unchecked, matching the ListView's initial state.
				m_ExceptionItem item = new m_ExceptionItem(false,
	    				results.getString(0).toString(),
	    				number_origin,
	    				number_shown); 
	    		arItem.add(item);
	    		Log.i("TRACE", "cant visible");				
	    		}while(results.moveToNext());
	    }
	    results.close();
	    myAdapter = new m_ExceptionAdapter(this, R.layout.test_item, arItem); 
		myListView = (ListView) findViewById(R.id.ListView01); 
		myListView.setAdapter(myAdapter);
		myListView.setOnItemClickListener(m_listener);
		// Multiple choice mode makes the ListView keep a checked flag per position, which both
		// click listeners and the delete confirmation read.
		myListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		/**예외인 리스트가 없을 시 화면세팅*/
		if(myListView.getCount() == 0)
			((ImageView)findViewById(R.id.ImageView01)).setVisibility(View.VISIBLE);
		
		/**각종버튼 클릭설정*/
		delete_btn.setOnClickListener(delete_btn_click);
		cancel_btn.setOnClickListener(cancel_btn_click);
		Select_all_box.setOnClickListener(all_btn_click);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Settings.LITE_VERSION) {
			adView = (MobileAdView)findViewById(R.id.adview);
			// The ad view is looked up on each resume, and this activity becomes its listener only
			// when setAds returns more than 55.
			if(AdsHandler.setAds((AdView) findViewById(R.id.ad), (com.admob.android.ads.AdView) findViewById(R.id.admob), adView) > 55) {
				adView.setAdListener(this);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate; delete_list must not run after this.
		_DB.close();
	}
}
