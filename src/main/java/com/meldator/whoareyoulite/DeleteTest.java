/*
 * Lists the rows of the MessageList table in a multiple-choice ListView and deletes the rows the
 * user checks, after a yes/no popup. onCreate opens the database, reads every row in descending SN
 * order into m_Item objects, and wires the buttons. The ListView's checked states decide what gets
 * deleted, and each item's m_ischeked flag is kept in step with them for drawing. The Select_all
 * flag and its image track whether every row is checked, and both the select-all control and
 * single-row taps update them. In the lite build the screen also carries ad views, which onResume
 * sets up, and this activity receives the ad download callbacks.
 */
package com.meldator.whoareyoulite;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

//Delete test class
public class DeleteTest extends Activity implements AdHttpListener
{
	/**
	 * Opened in onCreate and used for every delete; closed in onDestroy.
	 */
	private SQLiteDatabase _DB = null;
	
	/**
	 * One entry per MessageList row, built in onCreate in descending SN order and handed to the
	 * adapter, so list positions follow that order.
	 */
	ArrayList<m_Item> arItem;
	m_Adapter myAdapter;
	ListView myListView;
	/**
	 * True only while the select-all image shows checked; all_btn_click toggles it, and m_listener
	 * clears or sets it after row taps.
	 */
	public Boolean Select_all = false;
	public ImageView Select_all_box;
	public Button delete_btn = null;
	public Button cancel_btn = null;
	MobileAdView adView;
	private CheckNumber _CheckNumber = null;
	
	/**
	 * Shows the popup that is part of the layout instead of a dialog; its yes and no listeners are
	 * attached again on every click, replacing the earlier ones.
	 */
	private OnClickListener delete_btn_click = new OnClickListener()
	{
		public void onClick(View v) 
		{
			
			final RelativeLayout layout = (RelativeLayout)findViewById(R.id.popup);
			 Button  btn_yes    = (Button)findViewById(R.id.yes);
			 Button  btn_no     = (Button)findViewById(R.id.no);
			 TextView title     = (TextView)findViewById(R.id.popup_title);
			 TextView contents  = (TextView)findViewById(R.id.popup_text);
			 
			 title.setText(getString(R.string.delete_title));
		     contents.setText(getString(R.string.delete_question));  //Delete message conform
		     layout.setVisibility(View.VISIBLE);
		     
		     btn_yes.setOnClickListener(new OnClickListener()
		     {
                  @Override
                  public void onClick(View v)
                  {
                      // Collect the SN of every checked position; positions come from the
                      // ListView's check state, so the adapter's arSrc must be in the same order.
                      final ArrayList<String> delete_contens = new ArrayList<String>();
                     for(int i=0;i<myListView.getCount();i++)
                     {
                         if(myListView.isItemChecked(i))
                         {
                             delete_contens.add(myAdapter.arSrc.get(i).m_SN);
                         }
                     }
                      delete_list(delete_contens);
                     // The activity closes right after deleting, so the list is not rebuilt here.
                     finish();
                  }
		     });
		     
		     btn_no.setOnClickListener(new OnClickListener()
		     {
                  @Override
                  public void onClick(View v)
                  {
                      // No only hides the popup; checked rows stay as they are.
                      layout.setVisibility(View.GONE);
                  }
		     });
               
        }
	};
	/**
	 * Runs one parameterized DELETE per SN, each as its own statement; an empty list runs nothing,
	 * and a repeated SN simply matches no row the second time.
	 */
	public void  delete_list(ArrayList<String> target)
	{
	    for(int i=0;i<target.size();i++)
	    {
	        _DB.execSQL("DELETE FROM MessageList WHERE SN=?", new Object[]{target.get(i)});
	        Log.d("TRACE",target.get(i));
	    }
	}
	private OnClickListener all_btn_click = new OnClickListener()
	{
		public void onClick(View v) 
		{
			// Flip the flag first so the image and every row follow its new value; for example,
			// false becomes true and all rows get checked.
			Select_all = !Select_all;
			if(Select_all)
				Select_all_box.setBackgroundResource(R.drawable.settings_check_on);
			else
				Select_all_box.setBackgroundResource(R.drawable.settings_check_off);
			
			if(Select_all)
			{
				for(int i=0;i<myListView.getCount();i++)
				{
					// Both the adapter item, through refresh, and the ListView's own check state
					// are set, because deletion reads the latter.
					myAdapter.refresh(i, true);
					myListView.setItemChecked(i, true);
				}
			}
			else
			{
				for(int i=0;i<myListView.getCount();i++)
				{
					myAdapter.refresh(i, false);
					myListView.setItemChecked(i, false);
				}
			}
			// A single redraw after all rows are updated.
			myAdapter.notifyDataSetChanged();
		}
	};
	private OnClickListener cancel_btn_click = new OnClickListener()
	{
		public void onClick(View v) 
		{
			finish();
		}
	};	
	 public void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 // In the lite build the delete layout and the ad layout are stacked in one RelativeLayout
		 // built in code; otherwise the delete layout is used alone, and both paths must provide
		 // the view ids looked up below.
		 if(Settings.LITE_VERSION)
		 {
			 RelativeLayout main_Layout = new RelativeLayout(this);
			 RelativeLayout history_Layout = (RelativeLayout)View.inflate(this, R.layout.delete, null);
			 RelativeLayout ads_layout = (RelativeLayout)View.inflate(this, R.layout.ads, null);
			 main_Layout.addView(history_Layout);
			 main_Layout.addView(ads_layout);
			 setContentView(main_Layout);
		 }
		 else
			setContentView(R.layout.delete);
			 
		 _CheckNumber = new CheckNumber(this);
		 Select_all_box = (ImageView)findViewById(R.id.SelectAll);
		 delete_btn = (Button)findViewById(R.id.Delete);
		 cancel_btn = (Button)findViewById(R.id.Cancel);
		 // Stays open for the activity's whole life and is used by every delete; onDestroy closes
		 // it.
		 _DB = openOrCreateDatabase("test2",MODE_PRIVATE, null);
		 Cursor c = _DB.rawQuery("select SN,shownNumber,contents,receivedDate from MessageList order by SN desc", null);
		 arItem = new ArrayList<m_Item>();
		 // moveToFirst returns false on an empty table, which leaves arItem empty.
		 if(c.moveToFirst())
		 {
			 do
			 {
				 String number_str = c.getString(1).toString();
				 // The number shown is whatever CheckNumber.setNumber returns for the stored
				 // value.
				 number_str = _CheckNumber.setNumber(number_str);
				 
				 // Contents are passed through CutString.subStr with a limit of 24 and a ".."
				 // suffix before display.
				 String contens_str = CutString.subStr(c.getString(2).toString(),24,"..");
				 Boolean isChecked = false;
				 // SN is kept as a string and later becomes the key passed to delete_list.
				 String sn = c.getString(0).toString();
				 String dates = c.getString(3).toString();
				 m_Item mi = new m_Item(isChecked,sn,number_str,contens_str,dates);
				 arItem.add(mi);
			 }while(c.moveToNext());
		 }
		 c.close();

		 myAdapter = new m_Adapter(this, R.layout.test_item, arItem);
		 myListView = (ListView)findViewById(R.id.ListView01);
		 myListView.setAdapter(myAdapter);
		 myListView.setOnItemClickListener(m_listener);
		 // Multiple choice mode makes the ListView hold a checked state for each position, which
		 // all the listeners read.
		 myListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		 
		 delete_btn.setOnClickListener(delete_btn_click);
		 cancel_btn.setOnClickListener(cancel_btn_click);
		 Select_all_box.setOnClickListener(all_btn_click);
	 }
	 /**
	  * When this runs, the ListView has already toggled the tapped position. Its state is copied
	  * into the item, then Select_all is kept consistent: unchecking any row clears it, and
	  * checking the last unchecked row sets it.
	  */
	 private OnItemClickListener m_listener = new OnItemClickListener()
	 {
		 public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		 {
			Log.d("TRACE",Boolean.toString(myListView.isItemChecked(position)));
			myAdapter.arSrc.get(position).m_ischeked = myListView.isItemChecked(position);
			myAdapter.notifyDataSetChanged();
			if(Select_all)
			{
				if(!myAdapter.arSrc.get(position).m_ischeked)
				{
					Select_all = false;
					Select_all_box.setBackgroundResource(R.drawable.settings_check_off);
				}
			}
			if(Select_all)
				return;
			
			// Only a tap that checked a row can complete the set, so an uncheck stops here.
			if(!myListView.isItemChecked(position))
				return;
			
			Boolean checked = true;
			// Scan every position; for example, with 3 rows and rows 0 and 2 checked, checking row
			// 1 leaves all three checked and turns Select_all on.
			for(int i=0;i<myListView.getCount();i++)
			{
				if(!myListView.isItemChecked(i))
					checked = false;
			}
			
			if(!checked)
				return;
			
			Select_all = true;
			Select_all_box.setBackgroundResource(R.drawable.settings_check_on);
		 }
	 };
	
     @Override
     public void onResume() {
             super.onResume();
     
             if(!Settings.LITE_VERSION)
             	return;
             
             // Kept in a field so the ad callbacks and onConfigurationChanged can reach it.
             adView = (MobileAdView)findViewById(R.id.adview);
             int status = AdsHandler.setAds((AdView)findViewById(R.id.ad),(com.admob.android.ads.AdView)findViewById(R.id.admob),adView);
             
             // The ad listener is registered only when setAds returns more than 55; otherwise no
             // callbacks are attached.
             if (status <= 55)
            	 return;
             
             adView.setAdListener(this);
     }
     
     @Override
     public void onDestroy() {
             super.onDestroy();
             // Closes the database opened in onCreate.
             _DB.close();
     }

     @Override
     public void onConfigurationChanged(Configuration newConfig){
     
             super.onConfigurationChanged(newConfig);
             Log.e("Activity","onConfigurationChanged()");
     
             if(adView != null){
                     Log.e("Activity","onConfigurationChanged() - adview alive");
             }else{
                     Log.e("Activity","onConfigurationChanged() - none adview");
             }
     }


     /**
      * Enables the ad view once an ad has arrived.
      */
     public void didDownloadAd_AdListener() {

             Log.e("Activity","didDownloadAd_AdListener()");

             if(!adView.isEnabled()){

                     adView.setEnabled(true);

             }
     }


     /**
      * Logs a message for each error code it knows; other codes log nothing.
      */
     public void failedDownloadAd_AdListener(int errCode, String errMsg) {

             if(errCode == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INTERNET_PERMISSION_DENIED){

                     Log.e("Activity", " add android.permission.INTENER");

             }else if(errCode == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_HTTPFAILED){

                     Log.e("Activity", " HTTP failed : " + errMsg);

             }else if(errCode == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_SDKEXCEPTION){

                     Log.e("Activity", " SDK exception : "+ errMsg);

             }else if(errCode == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID){

                     Log.e("Activity", " NO client ID : "+ errMsg);

             }else if(errCode == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALID_DEVICE){

                     Log.e("Activity", " invalid device : "+ errMsg);

             }else if(errCode == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALIDAD){

                     Log.e("Activity", " invalid AD : "+ errMsg);

             }else if(errCode == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_WRONGPARAMETER){

                     Log.e("Activity", " wrong parameter : "+ errMsg);

             }

     
             // After logging, the view stays enabled only if it still holds an ad.
             if(adView != null){
                     if(!adView.hasAd()){
                             adView.setEnabled(false);
                     }else{
                             adView.setEnabled(true);
                     }
             }else{
                     adView.setEnabled(false);
             }
     }

}
