/*
 * An Android ad view that fetches ads over HTTP and shows each one either as a text ad (icon, text
 * and a type badge) or as a banner image, in two stacked child layouts of which at most one is
 * visible. A fetch starts in getAd, which builds the request parameters and runs a WorkerThread on
 * a new thread; the worker posts a Message to mHttpHandler, which fills the matching layout on the
 * handler's thread, calls the listener and schedules the next refresh. Refreshes come from an
 * AsyncTask whose background step only schedules a one-shot java.util.Timer. The shared timerTask
 * field is checked before any new timer is created and is also captured by each worker, so a
 * response from an outdated request is dropped. adRetriveTime and adPresentTime track how long the
 * current ad has been shown across disable and enable, so re-enabling resumes the rest of the
 * interval.
 */
package net.daum.mobilead;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.daum.mobilead_private.AdCommon;
import net.daum.mobilead_private.AdHttpContext;
import net.daum.mobilead_private.AdTHttpContext;
import net.daum.mobilead_private.MobileAd;

import org.apache.http.util.ByteArrayBuffer;

public class MobileAdView extends RelativeLayout {
	/**
	 * Refresh intervals are in seconds; the timers multiply them by 1000 for the Timer delay.
	 */
	private final int DEFAULT_REFRESH_INTERVAL = 60;
	private final int MININTERVAL = 12;
	private final int MAXINTERVAL = 120;
	private final int ZERO_REFRESH_INTERVAL = 0;
	/**
	 * Sentinel meaning no automatic refresh. setRequestInterval clamps other values to 12..120, so
	 * through that method only the test app id branch can store 0 or this value, and once stored
	 * it is never changed there.
	 */
	private final int NEVER_REFRESH_INTERVAL = 65526;

	int mRefreshInterval = DEFAULT_REFRESH_INTERVAL;

	enum TIMERTASK_PROGRESS {
		TIMERTASK_PROGRESS_NONE, TIMERTASK_PROGRESS_READY, TIMERTASK_PROGRESS_RUNNING, TIMERTASK_PROGRESS_CANCELED, TIMERTASK_PROGRESS_FINISH
	}

	TIMERTASK_PROGRESS mCurrentProgress = TIMERTASK_PROGRESS.TIMERTASK_PROGRESS_NONE;

	/**
	 * Sizes in dp; initView multiplies them by the display density to get pixels.
	 */
	private final int ICONIMG_SIZE = 38;
	private final int TYPEIMG_SIZE = 27;
	private final int GRAND_MARGIN = 24;
	private final int SMALL_MARGIN = 5;
	private final int LARGE_MARGIN = 7;

	RelativeLayout mTextAdLayout = null;
	ImageView mIconImage = null;
	TextView mAdText = null;
	ImageView mTextTypeImage = null;
	RelativeLayout mBannerAdLayout = null;
	ImageView mBannerImage = null;

	private Context mParentContext = null;
	private AttributeSet mAttrs = null;

	/**
	 * Colors are kept as strings and passed to Color.parseColor when views are styled.
	 */
	String mAdBackgroundColor;
	String mAdTextColor;
	private String mSubTextColor;

	/**
	 * Both URLs are replaced each time mHttpHandler accepts an ad; the click handler opens
	 * mClickURL and posts mTURL.
	 */
	String mClickURL = null;
	String mTURL = null;

	AdHttpListener mAdListener = null;

	/**
	 * When a flag is set, makeTextAdView keeps the caller's color instead of the color sent with
	 * the ad.
	 */
	boolean mUserInputBgColor = false;
	boolean mUserInputTextColor = false;
	private boolean mUserInputSubTextColor = false;

	/**
	 * adRetriveTime is a millisecond timestamp of when the ad was shown or the view re-enabled;
	 * adPresentTime is the number of whole seconds already shown, added on each disable.
	 */
	long adRetriveTime = 0;
	long adPresentTime = 0;

	/**
	 * Measured once, on the first text ad, and reused to size the text of every later ad.
	 */
	int textviewW = 0;
	int textviewH = 0;

	private String targetua = null;

	AsyncTask<Void, Void, Void> timerTask = null;
	Thread worker = null;

	public MobileAdView( Context context ) {
		this(context, null, 0);
	}

	public MobileAdView( Context context, AttributeSet attrs ) {
		this(context, attrs, 0);
	}

	/**
	 * setBgColor must run before initView so that colors given in XML are already stored when the
	 * child views are built; it also applies the XML refresh interval through setRequestInterval.
	 */
	public MobileAdView( Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);

		mParentContext = context;
		mAttrs = attrs;
		setBgColor(mParentContext, mAttrs);
		initView();
		targetUa();

	}

	/**
	 * Creates a WebView only to read the platform's default user agent, which both HTTP contexts
	 * send with their requests.
	 */
	void targetUa() {
		targetua = (new WebView( getContext() )).getSettings().getUserAgentString();
	}

	/**
	 * Overloads the View method with a String version: it only stores the value and marks it as
	 * set by the user. After construction the new color shows up on the next text ad.
	 */
	public void setBackgroundColor( String bgColor ) {
		mAdBackgroundColor = bgColor;
		mUserInputBgColor = true;
	}

	public void setSubTextColor( String subTextColor ) {
		mSubTextColor = subTextColor;
		mUserInputSubTextColor = true;
	}

	public void setAdTextColor( String adTextColor ) {
		mAdTextColor = adTextColor;
		mUserInputTextColor = true;
	}

	public String getBackgroundColor() {
		return mAdBackgroundColor;

	}

	public String getSubTextColor() {
		return mSubTextColor;
	}

	public String getAdTextColor() {
		return mAdTextColor;
	}

	public int getRequestInterval() {
		return mRefreshInterval;
	}

	/**
	 * Example: 5 is stored as 12, 300 as 120, and 60 as 60. The test app id stores the value
	 * unclamped, including 0 or the NEVER value.
	 */
	public void setRequestInterval( int interval ) {

		/* 테스트 아이디일 경우 설정한 횟수대로 설정해주자 */
		if( "net.daum.test".equals(AdCommon.get("appid")) ) {
			mRefreshInterval = interval;
			return;
		}
		/* 갱신 주기가 NEVER로 설정되어 있으면 더 이상 변경하지 않는다. */
		if( mRefreshInterval == NEVER_REFRESH_INTERVAL )
			return;

		if( interval < MININTERVAL )
			mRefreshInterval = MININTERVAL;
		else if( interval > MAXINTERVAL )
			mRefreshInterval = MAXINTERVAL;
		else
			mRefreshInterval = interval;
	}

	@Override
	public void setVisibility( int visibility ) {
		super.setVisibility(visibility);
	}

	/**
	 * <pre>
	 * AdHttpListener 인터페이스를 구현한 리스너를 설정한다.
	 * failedDownloadAd_AdListener(int reason, String description)의 reason:
	 * 				// 0:정상적으로 Listener 등록해제 
	 * 				// 1:Application 퍼미션 부족  
	 * 				//    Internet Permission이 필요합니다. 
	 * 				// 2:프로토콜 에러 네트워크 전송에서 에러가 발생 
	 * 				//    Exception에러가 발생  
	 * 				// 3:Daum에서 발급한 Client ID가 필요합니다.
	 * 				// 4:에뮬레이터 에러 emulator, simulator 상에서 실행  
	 * 				// 5:요청한 광고가 존재하지 않습니다. 
	 * 				// 6:파라미터 읽기 실패. Config 데이터를 확인할 것.
	 * 리스너를 null로 설정하면 광고 타이머를 취소한다.
	 * </pre>
	 *
	 * @param listener
	 *            광고에 대한 응답수신과 리스너 해제를 처리하기 위한리스너를 설정한다.
	 */
	public void setAdListener( AdHttpListener listener ) {

		// Passing the current listener again does nothing, so no second fetch or timer is started.
		if( listener == mAdListener ) {

			return;
		}

		mAdListener = listener;

		// Clearing the listener stops the pending refresh by cancelling the timer task.
		if( listener == null ) {

			if( timerTask == null ) {
				return;
			}

			timerTask.cancel(true);

			return;
		} else if( !hasAd() && getVisibility() == INVISIBLE ) {
			getAd();
			return;
		}

		// 광고의 Hidden일 경우에는 아무런 시도를 하지 않는다.
		if( getVisibility() != VISIBLE ) {

			return;
		}
		/* 갱신주기를 0으로 설정했을 경우 getAd() 요청하지 않는다. */
		if( mRefreshInterval == ZERO_REFRESH_INTERVAL )
			return;
		/* 갱신주기를 NEVER로 설정했을 경우 getAd() 요청하지 않는다. */
		if( mRefreshInterval == NEVER_REFRESH_INTERVAL )
			return;

		// check timer status
		if( timerTask != null ) {
			// While the timer task has not finished, another fetch is not started here.
			if( timerTask.getStatus() == AsyncTask.Status.PENDING ) {
				return;
			}

			if( timerTask.getStatus() == AsyncTask.Status.RUNNING ) {
				return;
			}
		}

		// With an ad on screen, checkAdValidation decides between fetching now and waiting out the
		// rest of the interval.
		if( hasAd() == true ) {
			checkAdValidation();
		} else {
			getAd();
		}

	}

	@Override
	public void setEnabled( boolean enabled ) {
		// Visibility doubles as the enabled state: disabling an already GONE view or enabling an
		// already VISIBLE one returns early.
		if( !enabled && getVisibility() == View.GONE )
			return;
		if( enabled && getVisibility() == View.VISIBLE )
			return;

		super.setEnabled(enabled);

		// Disabling hides the view, stops the timer and adds the shown time. Example: shown at 0
		// ms and disabled at 25,400 ms adds 25 seconds.
		if( enabled == false ) {
			setVisibility(GONE);
			// when disabled, stop adtimer
			if( timerTask != null )
				timerTask.cancel(true);

			if( hasAd() == true ) {
				adPresentTime += ((System.currentTimeMillis() - adRetriveTime) / 1000);
			}
		} else {
			// The clock restarts here, so the next disable adds only the time since this
			// re-enable.
			setVisibility(VISIBLE);
			adRetriveTime = System.currentTimeMillis();
			if( mAdListener == null )
				return;
			/* 갱신주기를 0으로 설정했을 경우 getAd() 요청하지 않는다. */
			if( mRefreshInterval == ZERO_REFRESH_INTERVAL )
				return;
			/* 갱신주기를 NEVER로 설정했을 경우 getAd() 요청하지 않는다. */
			if( mRefreshInterval == NEVER_REFRESH_INTERVAL )
				return;

			// check timer status
			if( timerTask != null ) {
				if( timerTask.getStatus() == AsyncTask.Status.PENDING ) {
					return;
				}

				if( timerTask.getStatus() == AsyncTask.Status.RUNNING ) {
					return;
				}
			}

			if( hasAd() == true ) {
				checkAdValidation();
			} else {
				getAd();
			}
		}

	}

	// get ads
	final void getAd() {

		// 테스트를 위한 필요한 코드
		if( "net.daum.test".equals(AdCommon.get("appid")) ) {
			// With the test app id, the listener is first told -1 with no text; the request still
			// goes ahead.
			if( mAdListener != null )
				mAdListener.failedDownloadAd_AdListener(-1, null);
		}

		// Check Listener
		if( mAdListener == null ) {
			return;
		}

		if( mParentContext.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED ) {
			if( mAdListener == null ) {
				return;
			}

			mAdListener.failedDownloadAd_AdListener(AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INTERNET_PERMISSION_DENIED, "Application needs Internet Permission");
			return;
		}
		// Make Parameters
		int[] errorCode = new int[1];
		errorCode[0] = AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_NONE;
		StringBuilder _sb = null;

		// Uses the view's current size, which is 0 by 0 before the first layout pass.
		_sb = AdConfig.makeAdsParam(mParentContext, errorCode, getWidth(), getHeight());

		if( _sb == null ) {
			// 1. null check
			if( mAdListener == null ) {
				return;
			}

			// 2. error handle
			if( errorCode[0] == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALID_DEVICE ) {
				mAdListener.failedDownloadAd_AdListener(errorCode[0], "Have to run on a simulator or a device");
				return;
			}

			// 3. error handle
			if( errorCode[0] == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID ) {
				mAdListener.failedDownloadAd_AdListener(errorCode[0], "Need Client ID assigned by Daum");
				return;
			}

			// 4. error handle
			mAdListener.failedDownloadAd_AdListener(AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_WRONGPARAMETER, "Failed read parameter. Please check config data");
			return;
		}
		// 테스트를 위한 필요한 코드
		if( "net.daum.test".equals(AdCommon.get("appid")) ) {
			mAdListener.failedDownloadAd_AdListener(-1, "INFO:SDK::request URL - " + AdCommon.get("protocol") + AdCommon.get("host")
					+ AdCommon.get("path") + _sb.toString());
		}

		// listen events and call resuest ads
		WorkerThread _worker = new WorkerThread(mHttpHandler, _sb.toString(), targetua);
		worker = new Thread(_worker);
		worker.start();

	}

	/**
	 * Sends the trace URL of the current ad. It is called just before the click intent starts and
	 * is skipped when the URL is null or empty.
	 */
	private void postTrace() {
		if( mTURL == null )
			return;
		if( mTURL.length() <= 0 )
			return;

		AdTHttpContext httpContext = new AdTHttpContext();
		httpContext.postTrace(mTURL, targetua);
	}

	// control ad timer to stop current timer

	final void startAdTimer() {

		// A new timer is not created while one is pending or running. A cancelled task is replaced.
		if( timerTask != null ) {
			if( timerTask.getStatus() == AsyncTask.Status.PENDING ) {
				return;
			}

			if( timerTask.getStatus() == AsyncTask.Status.RUNNING ) {
				return;
			}
		}

		// Builds and starts a fresh refresh task with the delay taken from mRefreshInterval. The
		// existing check above keeps a single unfinished task at a time.
		timerTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Void doInBackground( Void... params ) {

				// doInBackground returns right after scheduling. The Timer thread calls
				// publishProgress after mRefreshInterval seconds (60 gives 60000 ms), then ends.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						publishProgress();
						timer.cancel();
					}
				}, mRefreshInterval * 1000);

				return null;
			}

			@Override
			protected void onProgressUpdate( Void... values ) {
				// Runs on the main thread when the Timer fires. By then doInBackground has long
				// returned, so the task normally reports FINISHED and getAd runs; a cancelled task
				// fetches nothing.
				if( timerTask.isCancelled() )
					return;

				if( timerTask.getStatus() == AsyncTask.Status.PENDING ) {
					return;
				}

				if( timerTask.getStatus() == AsyncTask.Status.RUNNING ) {
					return;
				}

				getAd();
			}

			@Override
			protected void onCancelled() {
				if( mAdListener == null )
					return;

				// On cancel the listener gets the NONE code with a null description.
				mAdListener.failedDownloadAd_AdListener(AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_NONE, null);
			}

		};
		timerTask.execute(new Void[] { null });
	}

	/**
	 * Same as startAdTimer, but the delay is reTime seconds. checkAdValidation uses it to resume a
	 * partly shown ad.
	 */
	private void reStartAdTimer( int reTime ) {

		if( timerTask != null ) {
			if( timerTask.getStatus() == AsyncTask.Status.PENDING ) {
				return;
			}

			if( timerTask.getStatus() == AsyncTask.Status.RUNNING ) {
				return;
			}
		}

		timerTask = new AsyncTask<Void, Void, Void>() {

			// Copies reTime into the task. Example: an interval of 60 with 25 seconds already
			// shown gives 35, so the Timer waits 35000 ms.
			private int intervalValue = reTime;

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Void doInBackground( Void... params ) {

				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						publishProgress();
						timer.cancel();
					}
				}, intervalValue * 1000);

				return null;
			}

			@Override
			protected void onProgressUpdate( Void... values ) {
				if( timerTask.isCancelled() )
					return;

				if( timerTask.getStatus() == AsyncTask.Status.PENDING ) {
					return;
				}

				if( timerTask.getStatus() == AsyncTask.Status.RUNNING ) {
					return;
				}

				getAd();
			}

			@Override
			protected void onCancelled() {

				if( mAdListener == null )
					return;

				mAdListener.failedDownloadAd_AdListener(AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_NONE, null);
			}

		};
		timerTask.execute(new Void[] { null });
	}

	/**
	 * Reads custom attributes whose namespace is built from the app's package name. Empty or
	 * missing values leave the defaults. refreshInterval defaults to 60 and is clamped by
	 * setRequestInterval.
	 */
	private void setBgColor( Context context, AttributeSet attrs ) {
		// created from code without XML attributes
		if( attrs == null )
			return;

		String xmlns = "http://schemas.android.com/apk/res/" + mParentContext.getPackageName();
		String setBgColor = attrs.getAttributeValue(xmlns, "adbgcolor");
		if( setBgColor != null && setBgColor.length() > 0 ) {
			this.setBackgroundColor(setBgColor);
		}

		String adTextColor = attrs.getAttributeValue(xmlns, "adTextColor");
		if( adTextColor != null && adTextColor.length() > 0 ) {
			this.setAdTextColor(adTextColor);
		}

		String subTextColor = attrs.getAttributeValue(xmlns, "subTextColor");
		if( subTextColor != null && subTextColor.length() > 0 ) {
			this.setSubTextColor(subTextColor);
		}

		String keyword = attrs.getAttributeValue(xmlns, "keywords");
		if( keyword != null && keyword.length() > 0 )
			AdConfig.setKeyword(keyword);

		int refreshInterval = attrs.getAttributeIntValue(xmlns, "refreshInterval", DEFAULT_REFRESH_INTERVAL);
		setRequestInterval(refreshInterval);
	}

	/**
	 * An ad counts as present only while one of the two child layouts is VISIBLE. Both start
	 * INVISIBLE, and the handler shows one and hides the other.
	 */
	public boolean hasAd() {
		if( mTextAdLayout != null && mTextAdLayout.getVisibility() == VISIBLE ) {
			return true;
		}

		if( mBannerAdLayout != null && mBannerAdLayout.getVisibility() == VISIBLE ) {
			return true;
		}

		return false;
	}

	void initView() {

		// Density turns the dp constants into pixels. The screen width, not the view width, bounds
		// the text area.
		float density = mParentContext.getResources().getDisplayMetrics().density;
		int widthPixcel = mParentContext.getResources().getDisplayMetrics().widthPixels;

		// TextAdView여러구성
		mTextAdLayout = new RelativeLayout(getContext());
		mTextAdLayout.setGravity(Gravity.CENTER);
		if( mAdBackgroundColor != null ) {
			mTextAdLayout.setBackgroundColor(Color.parseColor(mAdBackgroundColor));
		}

		addView(mTextAdLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mIconImage = new ImageView(getContext());
		mTextAdLayout.addView(mIconImage, new LayoutParams((int) (ICONIMG_SIZE * density), (int) (ICONIMG_SIZE * density)));

		mTextTypeImage = new ImageView(getContext());
		mTextAdLayout.addView(mTextTypeImage, new LayoutParams((int) (TYPEIMG_SIZE * density), (int) (TYPEIMG_SIZE * density)));

		mAdText = new TextView(getContext());
		mAdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
		mAdText.setMaxLines(2);

		mAdText.setHorizontallyScrolling(false);
		mAdText.setTypeface(null, Typeface.BOLD);
		if( mAdTextColor != null ) {
			mAdText.setTextColor(Color.parseColor(mAdTextColor));
		}

		mAdText.setMaxHeight((int) (ICONIMG_SIZE * density));

		int imgWidthSize = ((LayoutParams) mTextTypeImage.getLayoutParams()).width
				+ ((LayoutParams) mIconImage.getLayoutParams()).width + (int) (GRAND_MARGIN * density);

		// The text width is the screen width minus both images and the 24 dp margin. Example:
		// density 2 and width 720 give 54 + 76 + 48 = 178, so the text gets 542 px.
		mTextAdLayout.addView(mAdText, new LayoutParams(widthPixcel - imgWidthSize, LayoutParams.MATCH_PARENT));

		// gravity - mIconImage
		((LayoutParams) mIconImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		((LayoutParams) mIconImage.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		((LayoutParams) mIconImage.getLayoutParams()).leftMargin = (int) (SMALL_MARGIN * density);
		((LayoutParams) mIconImage.getLayoutParams()).rightMargin = (int) (LARGE_MARGIN * density);

		// gravity - mAdText
		mIconImage.setId(mIconImage.hashCode());
		((LayoutParams) mAdText.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, mIconImage.getId());
		((LayoutParams) mAdText.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);

		// gravity - mTextTypeImage
		((LayoutParams) mTextTypeImage.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		((LayoutParams) mTextTypeImage.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		((LayoutParams) mTextTypeImage.getLayoutParams()).leftMargin = (int) (LARGE_MARGIN * density);
		((LayoutParams) mTextTypeImage.getLayoutParams()).rightMargin = (int) (SMALL_MARGIN * density);

		// BannerAdView구성
		mBannerAdLayout = new RelativeLayout(getContext());
		// The banner layout fills the same area as the text layout, on top of it.
		mBannerAdLayout.setGravity(Gravity.CENTER);

		addView(mBannerAdLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mBannerImage = new ImageView(getContext());
		mBannerAdLayout.addView(mBannerImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		((LayoutParams) mBannerAdLayout.getLayoutParams()).addRule(RelativeLayout.BELOW);

		// Both layouts start hidden, so hasAd is false until the first ad is accepted.
		mTextAdLayout.setVisibility(View.INVISIBLE);
		mBannerAdLayout.setVisibility(View.INVISIBLE);
		// Taps anywhere on the view go to startClickAction.
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick( View v ) {
				startClickAction();
			}
		});
	}

	final void startClickAction() {

		if( mClickURL == null ) {
			return;
		}

		if( mClickURL.length() <= 0 ) {
			return;
		}

		// parse click URL
		Intent intent = null;

		if( mClickURL.startsWith("http://market") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
			Uri uri = Uri.parse(mClickURL);
			intent = new Intent(Intent.ACTION_VIEW, uri);
		} else if( mClickURL.startsWith("tel:") ) {
			Uri uri = Uri.parse(mClickURL);
			intent = new Intent(Intent.ACTION_DIAL, uri);
		} else if( mClickURL.startsWith("http://") ) { // 인터넷 브라우저
			Uri uri = Uri.parse(mClickURL);
			intent = new Intent(Intent.ACTION_VIEW, uri);
		} else if( mClickURL.startsWith("market://") ) { // 마켓
			Uri uri = Uri.parse(mClickURL);
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}

		if( intent == null ) {
			return;
		}

		// Post Trace
		postTrace();
		// Start Activity
		mParentContext.startActivity(intent);
	}

	/**
	 * Example with an interval of 60: after 70 seconds shown, a new ad is fetched now; after 25
	 * seconds, the timer resumes with the remaining 35.
	 */
	void checkAdValidation() {
		if( adPresentTime >= mRefreshInterval ) {
			if( timerTask == null ) {
				getAd();
				return;
			}

			// A fetch starts only when no timer task is running; otherwise that task's pending
			// fire handles the refresh.
			if( timerTask != null && timerTask.getStatus() != AsyncTask.Status.RUNNING ) {
				getAd();
				return;
			}

			return;
		}
		// adPresnet < mRefreshInterval 일때
		reStartAdTimer(mRefreshInterval - (int) adPresentTime);

	}

	/**
	 * Manual fetch, honored only when the interval is 0, a listener is set and the view is
	 * VISIBLE.
	 */
	public void requestFreshAd() {
		// 갱신주기를 0으로 설정했을 경우 자동 요청을 하지 않지만 개발자가 필요 하면 불러줄수 있다.
		if( mRefreshInterval != ZERO_REFRESH_INTERVAL )
			return;
		if( mAdListener == null )
			return;

		if( getVisibility() != VISIBLE )
			return;

		getAd();
	}

	// Http Handler
	@SuppressLint("HandlerLeak")
	Handler mHttpHandler = new Handler() {
		// Caps the characters-per-line divisor used to size the text in makeTextAdView.
		private final int HALF = 18;

		@Override
		public void handleMessage( Message msg ) {
			// Results are discarded when there is no listener or the view is not VISIBLE, and no
			// new timer is started in that case.
			if( mAdListener == null ) {
				return;
			}
			// 광고의 Hidden일 경우에는 아무런 시도를 하지 않는다.
			if( getVisibility() != VISIBLE ) {
				return;
			}

			boolean _ret = false;
			// Success with arg1 equal to 1 carries a MobileAd in obj. A type other than "T" or "B"
			// leaves _ret false and is reported as INVALIDAD.
			if( msg.what == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_NONE ) {
				if( msg.arg1 == 1 ) {
					MobileAd _arg = (MobileAd) msg.obj;

					if( _arg.type().equals("T") ) // Text
						_ret = this.makeTextAdView(_arg);
					else if( _arg.type().equals("B") ) // Banner
						_ret = this.makeBannerAdView(_arg);

					if( _ret == true ) {

						// 노출시간 업데이트
						adRetriveTime = System.currentTimeMillis();
						// Showing a new ad restarts the exposure count that checkAdValidation
						// compares with the interval.
						adPresentTime = 0;

						// 광고클릭 URL과 트레이스 URL 업데이트
						mClickURL = _arg.curl();
						mTURL = _arg.turl();

						// 리스너 콜백
						mAdListener.didDownloadAd_AdListener();
					} else {
						mAdListener.failedDownloadAd_AdListener(AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALIDAD, null);
					}
				} // end arg1 == 1
				else {

					// A NONE code without an ad attached is passed to the listener unchanged.
					mAdListener.failedDownloadAd_AdListener(msg.what, null);
				}
			} // end what == 0
			else if( msg.what == AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_SDKEXCEPTION ) {
				// Configuration
				mAdListener.failedDownloadAd_AdListener(msg.what, msg.arg1 + " " + msg.arg2 + " " + msg.obj);
			} else {

				mAdListener.failedDownloadAd_AdListener(msg.what, msg.arg1 + " " + msg.arg2 + " " + msg.obj);
			}

			// check timer status
			if( mRefreshInterval == ZERO_REFRESH_INTERVAL )
				return;
			if( mRefreshInterval == NEVER_REFRESH_INTERVAL )
				return;

			// Every handled result, success or failure, schedules the next refresh unless the
			// interval is 0 or NEVER. startAdTimer itself skips this while a task is still pending
			// or running.
			startAdTimer();
		}

		// Decodes the ad's image bytes. Returns null for missing or empty data or bytes
		// BitmapFactory cannot decode.
		Drawable imageFromDaumAd( ByteArrayBuffer bab ) {
			BitmapDrawable _ret = null;
			if( bab != null && bab.length() > 0 ) {
				byte[] _data = bab.toByteArray();
				Bitmap _bm = BitmapFactory.decodeByteArray(_data, 0, _data.length);
				if( _bm != null )
					_ret = new BitmapDrawable(_bm);
			}

			return _ret;
		}

		// A banner is accepted only when its image decodes; otherwise the current layouts stay
		// unchanged.
		boolean makeBannerAdView( MobileAd anAd ) {
			boolean _ret = false;

			Drawable bannerImage = imageFromDaumAd(anAd.img());
			if( bannerImage != null ) {
				mBannerImage.setBackgroundDrawable(bannerImage);
				// Visibility
				mTextAdLayout.setVisibility(View.INVISIBLE);
				mBannerAdLayout.setVisibility(View.VISIBLE);
				_ret = true;
			}

			return _ret;
		}

		// The icon and type images are required; the background image is optional. The ad's colors
		// are used only where the user set none.
		boolean makeTextAdView( MobileAd anAd ) {
			boolean _ret = false;

			Drawable iconImage = imageFromDaumAd(anAd.img());
			Drawable typeImage = imageFromDaumAd(anAd.ctypeimg());
			Drawable adImage = imageFromDaumAd(anAd.bgimg());

			if( iconImage == null || typeImage == null ) {
				return _ret;
			}

			_ret = true;

			// 백그랜드 색 업데이트
			if( mUserInputBgColor == false ) {
				if( anAd.bgcolor() != null ) {
					mAdBackgroundColor = anAd.bgcolor();
				}
			}

			if( mUserInputTextColor == false ) {
				if( anAd.txcolor() != null ) {
					mAdTextColor = anAd.txcolor();
				}
			}

			// 광고 데이터를 내부 뷰로 전달한다.
			mIconImage.setBackgroundDrawable(iconImage);
			mTextTypeImage.setBackgroundDrawable(typeImage);

			mAdText.setTextColor(Color.parseColor(mAdTextColor));

			Rect rect = null;

			int size = 0;
			// Worked example: a 30-character text gives orgSize 15. With textviewW of 600 px, size
			// is 40, limited to textviewH. A 50-character text gives 25, capped to 18. A one-character
			// text gives 1.
			int s2 = Math.max(anAd.text().length() / 2, 1);
			int orgSize = s2 > HALF ? HALF : s2;

			// Measurement happens only while textviewH is 0. The line height minus 4 caps the
			// size, and the text view's width is divided by the character count.
			if( textviewH == 0 ) {
				rect = new Rect();
				mAdText.getLineBounds(0, rect);
				// 폰트 크기를 평균 글자 숫자 기준으로 맞춘다.
				textviewH = mAdText.getLineHeight() - 4;
				textviewW = mAdText.getWidth();
			}

			size = textviewW / orgSize;
			mAdText.setTextSize(size >= textviewH ? textviewH : size);

			mAdText.setText(anAd.text());

			// 배경 이미지 설정
			if( mUserInputBgColor == false && adImage != null )
				mTextAdLayout.setBackgroundDrawable(adImage);
			else
				mTextAdLayout.setBackgroundColor(Color.parseColor(mAdBackgroundColor));

			// Visibility
			mTextAdLayout.setVisibility(View.VISIBLE);
			mBannerAdLayout.setVisibility(View.INVISIBLE);

			return _ret;
		}
	};

	// Worker!
	class WorkerThread implements Runnable {
		private Handler eventHandler = null;
		private String adParams = null;
		private boolean mRun;
		private ArrayList<MobileAd> arrAds = null;
		private AdHttpContext httpContext = null;

		public WorkerThread(Handler hander, String params, String targetUa) {
			eventHandler = hander;
			adParams = params;
			mRun = true;
			arrAds = new ArrayList<MobileAd>();
			httpContext = new AdHttpContext(arrAds, mAdListener, timerTask, targetUa);
		}

		/**
		 * Drops the result if the listener or the timer task changed after the request began.
		 * Example: replacing the listener mid-request discards the old response.
		 */
		public void postHandlerMessage( Message message ) {
			// 현재의 리스너와 등록된 리스너가 같은지를 검사한다.
			if( httpContext.registeredListener() != mAdListener ) {
				return;
			}
			// 현재의 Request 객체와 등록된 Request 객체가 같은지를 검사한다.
			if( httpContext.requestTimer() != timerTask ) {
				return;
			}

			eventHandler.sendMessage(message);
		}

		public void run() {
			try {
				if( mRun == false ) {
					return;
				}
				// The full request URL is the configured protocol, host and path followed by the
				// parameter string from getAd.
				String serverName = AdCommon.get("protocol") + AdCommon.get("host") + AdCommon.get("path") + adParams;
				// Request
				httpContext.requestAds(serverName);

				if( mRun == true ) {
					if( httpContext.httpResponseResult() == HttpURLConnection.HTTP_OK ) {
						// 결과를 이벤트 핸들러에 전송
						MobileAd _ad = arrAds.get(0);
						if( _ad != null ) {
							if( httpContext.currentProcess() == AdHttpContext.PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_FINISH ) {
								postHandlerMessage(eventHandler.obtainMessage(AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_NONE, 1, 0, _ad));
							} else {
								postHandlerMessage(eventHandler.obtainMessage(AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALIDAD, httpContext.httpResponseResult(),
										0, ":486"));
							}
						} else {
							postHandlerMessage(eventHandler.obtainMessage(AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALIDAD, httpContext.httpResponseResult(),
									0, ":490"));
						} // if(_ad != null)
					} else {

						postHandlerMessage(eventHandler.obtainMessage(AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_HTTPFAILED, httpContext.httpResponseResult(),
								0, " :494 "));
					}
				}
			} catch (Exception e) {

				// Any exception during the request or parsing is reported as HTTPFAILED with the
				// exception text as its description.
				postHandlerMessage(eventHandler.obtainMessage(AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_HTTPFAILED, httpContext.httpResponseResult(), 0, e
						.toString()));
			}

			// Set only after one run, so the checks above see true during the first run.
			mRun = false;
		}
	}

	public AdHttpListener getAdListener() {
		return this.mAdListener;
	}

}
