/*
 * Holds process-wide ad targeting and test settings in static fields and turns them into the query
 * string of an ad request. Public setters store client id, location permission, birthday, gender,
 * keyword, query, test devices and test action. makeAdsParam first fills unset values once from
 * the application's manifest meta-data. It then appends the encoded parameters in a fixed order,
 * including a hashed device id and, when allowed, the last known location. Because all state is
 * static and unsynchronized, every caller in the process shares the same settings.
 */
package net.daum.mobilead;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.daum.mobilead_private.AdCommon;

public class AdConfig {
	
	/**
	 * Error codes that makeAdsParam writes into result[0]; within this class only UNKNOWN_CLIENTID
	 * and INVALID_DEVICE are set.
	 */
	public interface AD_DOWNLOAD_ERROR{
		int AD_DOWNLOAD_ERROR_NONE							= 0;
		int AD_DOWNLOAD_ERROR_INTERNET_PERMISSION_DENIED	= 1;
		int AD_DOWNLOAD_ERROR_HTTPFAILED					= 2;
		int AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID				= 3;
		int AD_DOWNLOAD_ERROR_INVALID_DEVICE				= 4;
		int AD_DOWNLOAD_ERROR_INVALIDAD						= 5;
		int AD_DOWNLOAD_ERROR_WRONGPARAMETER 				= 6;
		int AD_DOWNLOAD_ERROR_SDKEXCEPTION					= 7;
	}
	
	private static final String SDK_VERSION = "1.1";
	
	// Gender 
	public static final String TargetGenderIsMale = "m";
	public static final String TargetGenderIsFemale = "f";
	
	// test
	public static final String TEST_EMULATOR = "Unknown DeviceID";
	
	// AD
	private static Calendar mTargetBirth_O = null;
	private static String mTargetGender_O = null;
	
	// Location
	private static Location mloc_O = null;
	/**
	 * Whether makeAdsParam adds location parameters; set either by the public setter or by
	 * manifest meta-data.
	 */
	private static boolean mUseLocation_M = false;
	/**
	 * Becomes true on the first setAllowUseOfLocation call, so that a later manifest read cannot
	 * override the caller's choice.
	 */
	private static boolean mUserCheckLocation = false;
	
	// Parameter
	private static String mClientId_M = null;
	private static String mQuery_M = null;
	private static String mKeyword_M = null;
	private static String OUPUT_TYPE = "xml";
	
	/**
	 * Position (1 to 4) in the automatic test-action cycle; it advances once per test-device
	 * request that has no fixed test action.
	 */
	private static int mTestActionType = 1;
	private static String[] mTestDeviceList = null;
	/**
	 * Suffix form ("_w", "_c", "_a", "_i") of the chosen test action, or null for the automatic
	 * cycle.
	 */
	private static String mTestAction_M = null;
	
	public static final String ACTION_URL = "url";
	public static final String ACTION_CALL = "call";
	public static final String ACTION_MARKET = "app";
	public static final String ACTION_BANNER = "banner";
	
	/**
	 * Set before the manifest lookup, so the lookup runs at most once per process, even when it
	 * fails or finds no meta-data.
	 */
	private static boolean mCheckedApplicationInfo = false;
	
	private static void checkApplicationInfo(Context context){
		if(mCheckedApplicationInfo == true){
			return;
		}
		mCheckedApplicationInfo = true;
		
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			return;
		}
		
		if(ai.metaData == null){
			return;
		}
		
		// A client id from the manifest fills in only when none was set in code; a value set later
		// through setClientId still replaces it.
		String sCheckClientId = AdConfig.getClientId();
		if(sCheckClientId == null || sCheckClientId.length() <= 0){
			String clientId = ai.metaData.getString("MOBILEAD_CLIENT_ID");
			if(clientId != null && clientId.length() > 0){
				setClientId(clientId);
			}
		}
		
		if(mUserCheckLocation == true){
			// already called setAllowUseOfLocation
			return;
		}
		
		// Defaults to false when the meta-data key is absent, which also marks location as
		// user-checked from here on.
		boolean bUseLocation = ai.metaData.getBoolean("MOBILEAD_ALLOW_LOCATION", false);
		setAllowUseOfLocation(bUseLocation);
	}

	/**
	 * Returns the query string starting with "?", or null after writing an error code into
	 * result[0]; result must have at least one element, and it is left untouched on success.
	 */
	protected static StringBuilder makeAdsParam(Context context, int[] result, int nWidth, int nHeight) {
		StringBuilder sb = new StringBuilder();
		
		checkApplicationInfo(context);
		
		sb.append("?client=");
		
		// Client-ID
		String scid = AdConfig.getClientId();
		
		if(scid == null || scid.length() <= 0){
			result[0] = AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID;
			return null;
		}
		
		sb.append(URLEncoder.encode(scid));
		
		// UDID -> use MD5	
		String szMD5 = getDeviceUID(context);
		if(szMD5 == null){
			result[0] = AdConfig.AD_DOWNLOAD_ERROR.AD_DOWNLOAD_ERROR_INVALID_DEVICE;
			return null;
		}
		sb.append("&udid="); sb.append(URLEncoder.encode(szMD5));
		
		// Contents Type
		sb.append("&ct=AA");
		
		// 테스트기기인지 구분
		boolean bTestDevice = isTestDevice(context);
		sb.append("&test=");
		sb.append(URLEncoder.encode(bTestDevice == true? "yes" : "no"));
		
		// Device Name
		sb.append("&dev=");
		sb.append(URLEncoder.encode(Build.MODEL));
		
		// OS Version
		sb.append("&osver=");
		sb.append(URLEncoder.encode(Build.VERSION.RELEASE));
		
		// Output Type
		sb.append("&output=");
		sb.append(URLEncoder.encode(OUPUT_TYPE));
		
		// Location
		if(mUseLocation_M == true){
			// Skips location when the device id fell back to the emulator marker, meaning
			// ANDROID_ID was null.
			if(!szMD5.equals(AdConfig.TEST_EMULATOR)){
				// If neither provider has a last known fix, latitude and longitude are still sent
				// as 0 and loc_ts is omitted.
				getLocation(context);
				
				double latitude = getLatitude();
				double longitude = getLongitude();
											
				sb.append("&loc_la=" + latitude);
				sb.append("&loc_lo=" + longitude);
				
				String sts = getLocationTime();
				if(sts != null && sts.length() > 0){
					sb.append("&loc_ts=");
					sb.append(URLEncoder.encode(sts));
				}
			}
		}
		
		// Add Target Birthday
		if(mTargetBirth_O != null){
			// Fields are not zero-padded, so 1990-03-05 00:00:00 becomes "199035000".
			StringBuilder tb = new StringBuilder();
			tb.append(mTargetBirth_O.get(Calendar.YEAR));
			tb.append((mTargetBirth_O.get(Calendar.MONTH) + 1));
			tb.append(mTargetBirth_O.get(Calendar.DAY_OF_MONTH));
			tb.append(mTargetBirth_O.get(Calendar.HOUR_OF_DAY));
			tb.append(mTargetBirth_O.get(Calendar.MINUTE));
			tb.append(mTargetBirth_O.get(Calendar.SECOND));
			
			sb.append("&birth=");
			sb.append(URLEncoder.encode(tb.toString()));
		}
		
		// Gender
		String gender = AdConfig.getGender();
		if(gender != null && gender.length() > 0)
		{
			sb.append("&gen=");
			sb.append(URLEncoder.encode(gender));
		}
		
		// Keyword
		String keyword = AdConfig.getKeyword();
		if(keyword != null && keyword.length() > 0){
			sb.append("&keys=");
			sb.append(URLEncoder.encode(keyword));
		}
		
		// Query
		String query = AdConfig.getSearchQuery();
		
		// Add test query
		if(bTestDevice == true){
			// A fixed action from setTestAction wins; otherwise the cycle yields _w, _c, _a, _i
			// and then wraps back to _w on the fifth request.
			String testAction = mTestAction_M;
			
			if(testAction == null || testAction.length() <= 0){
				// auto test
				switch(mTestActionType){
				case 1:
					testAction = "_w";
					mTestActionType++;
					break;
				case 2:
					testAction = "_c";
					mTestActionType++;
					break;
				case 3:
					testAction = "_a";
					mTestActionType++;
					break;
				case 4:
					testAction = "_i";
					mTestActionType = 1;
					break;
				}
			}
			
			
			// On a test device q is always sent, with the action suffix appended to any query,
			// e.g. "shoes" becomes "shoes_c".
			sb.append("&q=");
			if(query != null && query.length() > 0){
				sb.append(URLEncoder.encode(query + testAction));
			}
			else{
				sb.append(URLEncoder.encode(testAction));
			}
		}
		else if(query != null && query.length() > 0)
		{
			sb.append("&q=");
			sb.append(URLEncoder.encode(query));
		}
		
		// Output encoding
		sb.append("&oe=");
		sb.append(URLEncoder.encode("utf8"));
	
		sb.append("&ie=");
		sb.append(URLEncoder.encode("utf8"));
		
		// SDK version
		sb.append("&sdkver=");
		sb.append(URLEncoder.encode(SDK_VERSION));
		
		// Size is sent only when both dimensions are non-zero; a single zero drops both.
		if(nWidth != 0 && nHeight != 0){
			sb.append("&w=" + nWidth);
			sb.append("&h=" + nHeight);
		}
		
		return sb;
	}
	
	/**
	 * Prefers the GPS fix and asks the network provider only when GPS has none; the result
	 * replaces mloc_O on each call.
	 */
	private static void getLocation(Context context){
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		
		mloc_O = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(mloc_O != null){
			return;
		}
		mloc_O = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
	
	private static double getLatitude(){
		double latitude = 0;
		
		if(mloc_O != null){
			latitude = mloc_O.getLatitude();
		}
		
		return latitude;
	}
	
	private static double getLongitude(){
		double longitude = 0;
		
		if(mloc_O != null){
			longitude = mloc_O.getLongitude();
		}
		
		return longitude;
	}
	
	/**
	 * Formats the fix time in the default time zone using the same unpadded field concatenation as
	 * the birthday.
	 */
	private static String getLocationTime(){
		String szRet = null;
		if(mloc_O != null){
			long ts = mloc_O.getTime();
			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(ts);
			
			StringBuilder sb = new StringBuilder();
			sb.append(date.get(Calendar.YEAR));
			sb.append(date.get(Calendar.MONTH) + 1);
			sb.append(date.get(Calendar.DAY_OF_MONTH));
			sb.append(date.get(Calendar.HOUR_OF_DAY));
			sb.append(date.get(Calendar.MINUTE));
			sb.append(date.get(Calendar.SECOND));
			
			szRet = sb.toString();
		}
		
		return szRet;
	}
	
	/**
	 * Returns the uppercase 32-digit hex MD5 of ANDROID_ID, left-padded with zeros by %032X. If
	 * ANDROID_ID is null, it returns the TEST_EMULATOR text instead, and it returns null only when
	 * MD5 is unavailable.
	 */
	private static String getDeviceUID(Context context){
		String szId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
		if(szId == null){
			szId = TEST_EMULATOR;
		}
		else{
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(szId.getBytes(), 0, szId.length());
				szId = String.format("%032X", new BigInteger(1, md.digest()));
			} catch (NoSuchAlgorithmException e) {
				return null;
			}
		}
		
		return szId;
	}
	
	/*
	 *	Public Methods
	 */
	public static void setAllowUseOfLocation(boolean bAllowUseOfLocation){
		// Records that the app chose explicitly, which makes checkApplicationInfo skip the
		// manifest flag.
		if(mUserCheckLocation == false){
			mUserCheckLocation = true;
		}
		
		mUseLocation_M = bAllowUseOfLocation;
	}
	
	public static String getClientId(){
		return mClientId_M;
	}
	
	public static void setClientId(String szClientId){
		// An empty string clears the id, and null also leaves it null, so any empty value counts
		// as unset.
		if(szClientId != null && szClientId.length() <= 0){
			mClientId_M = null;
			return;
		}
		mClientId_M = szClientId;
	}
	
	public static void setBirthday(int nYear, int nMonth, int nDayOfMonth){
		// Month 0~11
		mTargetBirth_O = new GregorianCalendar(nYear, (nMonth - 1), nDayOfMonth);
	}
	
	public static void setBirthday(GregorianCalendar calendar){
		mTargetBirth_O = calendar;
	}
	
	public static GregorianCalendar getBirthday(){
		// The cast succeeds for values stored by either setter, since both store a
		// GregorianCalendar.
		return (GregorianCalendar)mTargetBirth_O;
	}
	
	public static void setGender(String szGender){
		if(szGender == null || szGender.length() <= 0){
			mTargetGender_O = null;
			return;
		}
		
		// Only "m" and "f" are kept; any other value clears the gender rather than being sent.
		if(szGender.equals(TargetGenderIsMale) || szGender.equals(TargetGenderIsFemale)){
			mTargetGender_O = szGender;
			return;
		}
		
		mTargetGender_O = null;
	}
	
	public static String getGender(){
		return mTargetGender_O;
	}
	
	public static void setKeyword(String szKeyword){
		// As with the client id, an empty keyword is stored as null, so makeAdsParam omits the
		// parameter.
		if(szKeyword != null && szKeyword.length() <= 0){
			mKeyword_M = null;
			return;
		}
		
		mKeyword_M = szKeyword;
	}
	
	public static String getKeyword(){
		return mKeyword_M;
	}
	
	public static void setQuery(String szQuery){
		// An empty query is stored as null; on a test device the test suffix is then sent alone as
		// q.
		if(szQuery != null && szQuery.length() <= 0){
			mQuery_M = null;
			return;
		}
		
		mQuery_M = szQuery;
	}
	
	public static String getSearchQuery(){
		return mQuery_M;
	}
	
	public static void setTestDevice(String[] testDeviceList){
		// Entries must match getDeviceUID output, i.e. the uppercase MD5 hex or the emulator
		// marker, not the raw ANDROID_ID.
		mTestDeviceList = testDeviceList;
	}
	
	private static boolean isTestDevice(Context context){
		boolean ret = false;
		
		// When AdCommon holds an appid, its "test" value alone decides, and the device list is
		// ignored.
		if(AdCommon.get("appid") != null){
			if(AdCommon.get("test").equals("true")){
				ret = true;
			}
			else{
				ret = false;
			}
		}
		else{
			if(mTestDeviceList != null && mTestDeviceList.length > 0){
				String szCurDevice = getDeviceUID(context);
				
				for(int i=0;i<mTestDeviceList.length;i++){
					ret = mTestDeviceList[i].equals(szCurDevice);
					if(ret == true){
						// Setting i to the length ends the loop after the first match, so ret
						// stays true.
						i = mTestDeviceList.length;
					}
				}
			}
		}
		
		return ret;
	}
	
	public static void setTestAction(String action){
		if(action == null || action.length() <= 0){
			mTestAction_M = null;
			return;
		}
		
		// Maps each public action name to the suffix that makeAdsParam appends; an unknown name
		// clears the fixed action.
		if(action.equals(ACTION_URL)){
			mTestAction_M = "_w";
		}
		else if(action.equals(ACTION_CALL)){
			mTestAction_M = "_c";
		}
		else if(action.equals(ACTION_MARKET)){
			mTestAction_M = "_a";
		}
		else if(action.equals(ACTION_BANNER)){
			mTestAction_M = "_i";
		}
		else{
			mTestAction_M = null;
		}
	}
	
	public static String getTestAction(){
		String action = null;
		
		// Reverses setTestAction's mapping and returns null when no fixed action is set.
		if(mTestAction_M == null){
			return action;
		}
		
		if(mTestAction_M.equals("_w")){
			action = ACTION_URL;
		}
		else if(mTestAction_M.equals("_c")){
			action = ACTION_CALL;
		}
		else if(mTestAction_M.equals("_a")){
			action = ACTION_MARKET;
		}
		else if(mTestAction_M.equals("_i")){
			action = ACTION_BANNER;
		}
		
		return action;
	}
}
