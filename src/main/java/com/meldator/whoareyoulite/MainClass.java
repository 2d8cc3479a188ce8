/*
 * Shows the stored message list and a pop-up menu panel that leads to the settings, search and
 * delete screens. In the lite build the list layout and an ad layout are stacked in one
 * RelativeLayout; otherwise only the list layout is set. The menuClick flag tracks whether the
 * panel is open. The menu button, the Menu and Back keys and onPause each keep that flag, the
 * panel's visibility and the button background in step. onResume builds a fresh MessageList and
 * onPause closes it, and tapping a row opens ContentView with that row's SN.
 */
package com.meldator.whoareyoulite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galsavan.android.ad.AdView;

import net.daum.mobilead.AdConfig;
import net.daum.mobilead.AdHttpListener;
import net.daum.mobilead.MobileAdView;

public class MainClass extends Activity implements AdHttpListener
{
	/**
	 * Rebuilt on every onResume, so it always holds a freshly read list; it is null until the
	 * first resume.
	 */
	MessageList				_MessageList	= null;
	private ListView		_ListView		= null;
	SharedPreferences		prefs;
	Button					btn_menu;
	RelativeLayout			menu_layout;
	Button					menu_settings;
	Button					menu_search;
	Button					menu_delete;
	Button					banner2;
	/**
	 * True while the menu panel is shown; each path that shows or hides rl_menu also updates this
	 * flag and the btn_menu background.
	 */
	Boolean					menuClick		= false;

	MobileAdView			adView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate( Bundle icicle )
	{
		super.onCreate( icicle );

		if( Settings.LITE_VERSION == true )
		{
			// Both inflated layouts go into the same RelativeLayout, and the ad layout is added
			// second, so it is drawn on top of the list.
			RelativeLayout layout = new RelativeLayout( this );
			final RelativeLayout listRoot = (RelativeLayout) View.inflate( this, R.layout.messagelist_lite, null );
			final RelativeLayout adsRoot = (RelativeLayout) View.inflate( this, R.layout.ads, null );
			layout.addView( listRoot );
			layout.addView( adsRoot );

			setContentView( layout );
		}
		else
			setContentView( R.layout.messagelist_lite );

		// btn_menu and the other views are found in both branches, since each one sets
		// messagelist_lite as content, either directly or inside the wrapper.
		btn_menu = (Button) findViewById( R.id.btn_menu );
		btn_menu.setOnClickListener( new OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				// menu_layout is assigned further down in onCreate, but this listener only reads
				// it on a click, which happens after onCreate has finished.
				if( menuClick == true )
				{
					menu_layout.setVisibility( View.GONE );
					menuClick = false;
					btn_menu.setBackgroundResource( R.layout.btn_content_menu );
				}
				else
				{
					menu_layout.setVisibility( View.VISIBLE );
					menuClick = true;
					btn_menu.setBackgroundResource( R.drawable.btn_content_menu_on );
				}
			}
		} );

		menu_layout = (RelativeLayout) findViewById( R.id.rl_menu );

		menu_settings = (Button) findViewById( R.id.menu_settings );
		menu_settings.setOnClickListener( new OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( MainClass.this, Settings.class );
				startActivity( intent );
			}
		} );
		menu_search = (Button) findViewById( R.id.menu_search );
		menu_search.setOnClickListener( new OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( MainClass.this, Search.class );
				startActivity( intent );
			}
		} );
		menu_delete = (Button) findViewById( R.id.menu_delete );
		menu_delete.setOnClickListener( new OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( MainClass.this, DeleteTest.class );
				startActivity( intent );
			}
		} );
	}

	/**
	 * Returning true consumes the key. With the panel open, Menu or Back only closes the panel, so
	 * Back does not leave the screen. With the panel closed, Menu opens it, and any other key gets
	 * the default handling.
	 */
	public boolean onKeyDown( int keyCode, KeyEvent msg )
	{
		boolean evtCheck;

		if( menuClick == true && ( keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK ) )
		{
			menu_layout.setVisibility( View.GONE );
			menuClick = false;
			btn_menu.setBackgroundResource( R.layout.btn_content_menu );
			evtCheck = true;
		}
		else if( keyCode == KeyEvent.KEYCODE_MENU )
		{
			menu_layout.setVisibility( View.VISIBLE );
			menuClick = true;
			btn_menu.setBackgroundResource( R.drawable.btn_content_menu_on );
			evtCheck = true;
		}
		else
			evtCheck = super.onKeyDown( keyCode, msg );
		return evtCheck;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The panel is always closed on pause, so the screen comes back with it hidden. The list's
		// database is closed too, as onResume opens a new one.
		_MessageList.Close();
		menuClick = false;
		menu_layout.setVisibility( View.GONE );
		btn_menu.setBackgroundResource( R.layout.btn_content_menu );
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.i( "TRACE", "OnResume" );

		// A new MessageList is made on each resume, which reopens the database and reads every
		// row, so changes made on other screens show up on return.
		_MessageList = new MessageList( this );
		_ListView = (ListView) findViewById( R.id.ListView01 );
		_ListView.setAdapter( _MessageList.Adapter );
		_ListView.setOnItemClickListener( m_listener );

		// The empty-list image is made visible when no rows were read, and hidden when there are rows.
		if( _ListView.getCount() == 0 )
			( (ImageView) findViewById( R.id.ImageView01 ) ).setVisibility( View.VISIBLE );
		else
			( (ImageView) findViewById( R.id.ImageView01 ) ).setVisibility( View.GONE );

		// The ad views exist only in the ads layout inflated for the lite build, so the non-lite
		// build stops here.
		if( Settings.LITE_VERSION == false )
			return;

		adView = (MobileAdView) findViewById( R.id.adview );

		AdView m_adView = (AdView) findViewById( R.id.ad );
		com.admob.android.ads.AdView m_adView2 = (com.admob.android.ads.AdView) findViewById( R.id.admob );

		// The ad listener is registered only when setAds returns a value above 55.
		int valueReturn = AdsHandler.setAds( m_adView, m_adView2, adView );

		if( valueReturn > 55 )
			adView.setAdListener( MainClass.this );
	}

	private OnItemClickListener	m_listener	= new OnItemClickListener()
											{
												@Override
												public void onItemClick( AdapterView<?> a, View v, int position, long id )
												{
													// Positions follow the same row order the adapter
													// shows, so the "SN" extra is the SN of the tapped
													// row.
													String SN = _MessageList.getSN( position );
													Intent intent = new Intent( MainClass.this, ContentView.class );
													intent.putExtra( "SN", SN );
													startActivity( intent );
												}
											};

	/**
	 * Only logs whether an ad view has been looked up; adView is set in onResume in the lite build
	 * only, so it stays null otherwise.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		Log.e( "Activity", "onConfigurationChanged()" );

		if( adView != null )
			Log.e( "Activity", "onConfigurationChanged() - adview alive" );
		else
			Log.e( "Activity", "onConfigurationChanged() - none adview" );
	}

	/**
	 * After a successful download the ad view is re-enabled, unless it is already enabled.
	 */
	public void didDownloadAd_AdListener()
	{
		Log.e( "Activity", "didDownloadAd_AdListener()" );

		if( adView.isEnabled() )
			return;

		adView.setEnabled( true );
	}

	/**
	 * Logs the error by its code; codes not listed here log nothing. The ad view is then disabled
	 * if it holds no ad, and enabled if it still has one.
	 */
	public void failedDownloadAd_AdListener( int errMsgId, String errMsg )
	{
		switch( errMsgId )
		{
			case AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INTERNET_PERMISSION_DENIED:
				Log.e( "Activity", " add android.permission.INTENER" );
				break;
			case AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_HTTPFAILED:
				Log.e( "Activity", " HTTP failed : " + errMsg );
				break;
			case AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_SDKEXCEPTION:
				Log.e( "Activity", " SDK exception : " + errMsg );
				break;
			case AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID:
				Log.e( "Activity", " NO client ID : " + errMsg );
				break;
			case AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALID_DEVICE:
				Log.e( "Activity", " invalid device : " + errMsg );
				break;
			case AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALIDAD:
				Log.e( "Activity", " invalid AD : " + errMsg );
				break;
			case AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_WRONGPARAMETER:
				Log.e( "Activity", " wrong parameter : " + errMsg );
				break;
		}

		if( adView != null && !adView.hasAd() )
		{
			adView.setEnabled( false );
		}
		else
		{
			adView.setEnabled( true );
		}
	}
}
