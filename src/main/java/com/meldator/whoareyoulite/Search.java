/*
 * Message search screen. In lite builds an ad strip sits under the search layout. The screen binds
 * a MessageList adapter to the list and runs an initial Search. Pressing the search button or
 * Enter reruns Append with the typed text, and the "no message" image shows whenever Append
 * reports nothing found. Tapping a row opens ContentView for that row's SN. In lite builds,
 * onResume passes the ad views to AdsHandler and may register this activity as the Daum ad
 * listener, whose callbacks then switch the ad view on or off. onDestroy closes the message list.
 */
package com.meldator.whoareyoulite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galsavan.android.ad.AdView;

import net.daum.mobilead.AdConfig;
import net.daum.mobilead.AdHttpListener;
import net.daum.mobilead.MobileAdView;

public class Search extends Activity implements AdHttpListener {	
	/**
	 * Assigned only in onResume of lite builds, so it stays null in other builds and before the
	 * first onResume.
	 */
	MobileAdView adView;
	
	MessageList _MessageList = null;
    EditText _edTitle = null;
    ListView _ListView = null;
    
    Button btn_back;
    Button btn_search;
    ImageView btn_x;
    
    ImageView noMessage;
    
    public Search() {}	

	/**
	 * Enables the ad view once an ad has downloaded; the early return skips the call when it is
	 * already enabled.
	 */
	public void didDownloadAd_AdListener() {

		Log.e("Activity", "didDownloadAd_AdListener()");

		if (adView.isEnabled() == true) return;

		adView.setEnabled(true);
	}

	/**
	 * Logs one line for each known error code, and codes not listed log nothing. The view stays
	 * enabled only if it still holds an earlier ad; otherwise it is disabled.
	 */
	public void failedDownloadAd_AdListener(int errorCode, String message) {

		if (errorCode == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INTERNET_PERMISSION_DENIED) {
			Log.e("Activity", " add android.permission.INTENER");	
		} else if (errorCode == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_HTTPFAILED) {
			Log.e("Activity", " HTTP failed : "+message);	
		} else if (errorCode == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_SDKEXCEPTION) {
			Log.e("Activity", " SDK exception : "+message);		
		}else if(errorCode == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID) {
			Log.e("Activity", " NO client ID : "+message);	
		}else if(errorCode == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALID_DEVICE) {
			Log.e("Activity", " invalid device : "+message);	
		}else if(errorCode == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALIDAD) {
			Log.e("Activity", " invalid AD : "+message);	
		}else if(errorCode == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_WRONGPARAMETER) {
			Log.e("Activity", " wrong parameter : "+message);	
		}


		if (adView == null)  {

			adView.setEnabled(false);

		} else if (adView.hasAd() == true) {
			adView.setEnabled(true);
		}
		else {
			adView.setEnabled(false);			
		}
	}
    
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Log.e("Activity", "onConfigurationChanged()");

		if (adView != null) {

			Log.e("Activity", "onConfigurationChanged() - adview alive");

		} else {

			Log.e("Activity", "onConfigurationChanged() - none adview");

		}
		
		//
		// no more action at all, just like, as if nothing happens
		//
    }
	
    // 메시지 선택시...
    private OnItemClickListener m_listener = new OnItemClickListener() { 
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {    
        	// The clicked position indexes straight into MessageList, and the SN found there is
        	// passed to ContentView under the "SN" extra.
        	String SN = _MessageList.getSN(position);
        	
        	Intent i = new Intent(Search.this, ContentView.class);
            	i.putExtra("SN", SN);
        	startActivity(i);
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // The search and ad layouts are inflated separately and stacked in one RelativeLayout.
	    // Because findViewById searches the whole tree, the lookups below work in both builds.
	    if(Settings.LITE_VERSION) {
			RelativeLayout mainLayout = new RelativeLayout(this);
	    
			RelativeLayout searchLayout, adsLayout;
			
			searchLayout = (RelativeLayout) View.inflate(this, R.layout.search, null);
			adsLayout = (RelativeLayout) View.inflate(this, R.layout.ads, null);
			
			mainLayout.addView(searchLayout);
			mainLayout.addView(adsLayout);
	    
			setContentView(mainLayout);			
	    } else {
			setContentView(R.layout.search);
	    }
	    
	    noMessage = (ImageView) findViewById(R.id.ImageView01);
	    // Hidden at start and shown only after a search that finds nothing.
	    noMessage.setVisibility(View.GONE);

	    _MessageList = new MessageList(Search.this);
	    _edTitle = (EditText) findViewById(R.id.SearchValue);
	    _edTitle.setOnKeyListener(on_KeyEvent);
	    
	    _ListView = (ListView) findViewById(R.id.ListView01);          
	    // The adapter is bound before Search() runs, so the list shows the results of that first
	    // call.
	    _ListView.setAdapter(_MessageList.Adapter); 
	    
	    _ListView.setOnItemClickListener(m_listener);      
	    
	    _MessageList.Search();
	    
	    btn_back = (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	            finish();
	            // Zero animations after finish close the screen without a transition.
	            overridePendingTransition(0, 0);
			}
        });
        
        // 검색 버튼 클릭
        btn_search = (Button)findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The keyboard is hidden through the button's window token. Append returns true
				// when the query matched no message, and that result toggles the empty image.
				_ListView.setVisibility(View.VISIBLE);
   			    // 입력메서드 스트림 가져오기
   			    InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
   			 
   			    // 입력창 감추기
   			    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
   			    
   			    // 메시지 있는 아이템만 검색
				boolean isEmpty = _MessageList.Append(_edTitle.getText().toString());
				
				if(isEmpty == true) {
					noMessage.setVisibility(View.VISIBLE);
				} else {
					noMessage.setVisibility(View.GONE);
				}	
			}
        });
        
        // X 버튼 클릭
        btn_x = (ImageView)findViewById(R.id.btn_x);
        btn_x.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text also fires afterTextChanged with length 0, which hides the X
				// as well, so both paths agree.
				_edTitle.setText("");
				btn_x.setVisibility(View.INVISIBLE);
			}
        });
        
        // 검색창 클릭
        _edTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the field to edit hides any earlier "no message" image.
				noMessage.setVisibility(View.GONE);
			}
        });
        
        // 검색창 값 변경 이벤트 (X 버튼 표시위한..)
        _edTitle.addTextChangedListener(new TextWatcher() {
			 
            public void afterTextChanged(Editable s) {
            	// The X shows only while the field has text. For example, typing "a" makes the
            	// length 1 and shows it; deleting back to 0 hides it.
            	if(s.length() == 0) {
            		btn_x.setVisibility(View.INVISIBLE);
            	} else {
            		btn_x.setVisibility(View.VISIBLE);
            	}
            }
            
            public void beforeTextChanged(CharSequence s,int start,int count, int after) {
            }
            
            public void onTextChanged(CharSequence s,int start,int count,int after) {
            }
        });
	}
	
	// 검색창에서 엔터누를때 이벤트 처리
	private OnKeyListener on_KeyEvent = new OnKeyListener() {
	   	//   Enter 칠때 이벤트 처리
	    	public boolean onKey(View v, int keyCode, KeyEvent event) 
	    	{
	    		boolean bProcessed = false;
	    		
	    		// Only the key-down of Enter is handled. It runs the same search as the button and
	    		// returns true so the EditText does not also process that event. Other keys return
	    		// false and keep normal typing.
	    		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
	    		{
	    			_ListView.setVisibility(View.VISIBLE);   
					boolean isEmpty = _MessageList.Append(_edTitle.getText().toString());
					if(isEmpty == true) {
						noMessage.setVisibility(View.VISIBLE);
					} else {
						noMessage.setVisibility(View.GONE);
					}	
	   			    // 입력메서드 스트림 가져오기
	   			    InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
	   			 
	   			    // 입력창 감추기
	   			    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    			bProcessed = true;
	    		}	    	
	    		return bProcessed;
	    	}
	    };
	    
	    @Override
		public void onResume() {

	    	super.onResume();
	    	
	   		// Non-lite builds have no ad views, so nothing below applies.
	   		if(!Settings.LITE_VERSION) return;
	   		
	   		adView = (MobileAdView) findViewById(R.id.adview);
	   		
	   		// AdsHandler.setAds receives all three ad views. When its result is 55 or less, this
	   		// activity is not set as the Daum ad listener, and the callbacks above never fire.
	   		if(AdsHandler.setAds((AdView)findViewById(R.id.ad), (com.admob.android.ads.AdView)findViewById(R.id.admob), adView) <= 55) return;
	   		
	   		adView.setAdListener(this);
	    
	    }

	    @Override
		public void onDestroy() {
	    	super.onDestroy();
	    	// Closes the message list when the activity goes away, after the superclass teardown.
	    	_MessageList.Close();
	    }
}
