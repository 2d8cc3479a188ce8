/*
 * Shows a full-screen WebView that loads the URL given in the launching intent's "webview_url"
 * extra, with a client that keeps the default page start and finish behavior.
 */
package net.daum.mobilead_private;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 클릭 시 실행하는 WebView
public final class AdClickViewActivity extends Activity {
	private WebView mAdsWebView = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
        Context context = this.getApplication().getApplicationContext();
        
        mAdsWebView = new WebView(context);
        mAdsWebView.setWebViewClient(new AdWebViewClient());
        // The launching intent must carry extras with this key: getExtras returns null when there
        // are none, and this line then throws.
        mAdsWebView.loadUrl(extras.getString("webview_url"));
          
        setContentView(mAdsWebView);
    }	
	
	/**
	 * Setting any WebViewClient makes links open inside this WebView rather than in an external
	 * browser.
	 */
	final private class AdWebViewClient extends WebViewClient {
		
        public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
		}
					       
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        }        
    }  	
}
