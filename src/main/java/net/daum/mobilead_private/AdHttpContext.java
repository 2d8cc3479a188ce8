/*
 * Fetches an ad list as XML over HTTP GET, parses it with SAX into the caller's MobileAd list,
 * then downloads the images the first ad needs into that ad's byte buffers. requestAds drives the
 * flow: requestBody fetches and parses, then requestAdImage picks a downloader, and every
 * downloader goes through requestHttpContext and setDownloadMediaInfo. mCurrentProcess records the
 * step reached and drops to NONE on any failure, while result keeps the last HTTP status. Every
 * call blocks on the network on the calling thread.
 */
package net.daum.mobilead_private;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.daum.mobilead.AdHttpListener;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class AdHttpContext 
{
	/**
	 * NONE is the starting value and the value after any failure. BODY holds while the XML is
	 * fetched and after it parses, there is one state per image download, and FINISH is set once
	 * every image the ad needs is present.
	 */
	public enum PROCESS_DOWNLOAD_AD {
		PROCESS_DOWNLOAD_AD_NONE,
		PROCESS_DOWNLOAD_AD_BODY,
		PROCESS_DOWNLOAD_AD_BG,
		PROCESS_DOWNLOAD_AD_ICON,
		PROCESS_DOWNLOAD_AD_BANNER,
		PROCESS_DOWNLOAD_AD_TYPEIMG,
		PROCESS_DOWNLOAD_AD_FINISH
	}
	
	// fields
	private ArrayList<MobileAd> arrAds = null;
	/**
	 * Only handed back through registeredListener; nothing here notifies it.
	 */
	private AdHttpListener adListener = null;
	/**
	 * Only handed back through requestTimer; nothing here starts or cancels it.
	 */
	private AsyncTask<Void, Void, Void> timerTask = null;
	/**
	 * HTTP status of the last response any step received; 0 until the first one.
	 */
	private int result = 0;
	/**
	 * Sent as the User-Agent header on every request when non-empty.
	 */
	private String targetCon = null;
	private PROCESS_DOWNLOAD_AD mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;

	// constructor
	public AdHttpContext()
	{
	}
	/**
	 * Stores the caller's list itself, not a copy: the SAX handler receives it, and requestAds
	 * reads its first ad and empties it on failure, so the caller sees every change.
	 */
	public AdHttpContext(ArrayList<MobileAd> arrAds)
	{
		this.arrAds = arrAds;
		
	}
	public AdHttpContext(ArrayList<MobileAd> arrAds, AdHttpListener adListener,	AsyncTask<Void, Void, Void> timerTask, String targetCon) {
		this.arrAds = arrAds;
		this.adListener = adListener;
		this.timerTask = timerTask;
		this.targetCon = targetCon;
	}
	
	public PROCESS_DOWNLOAD_AD currentProcess()
	{
		return mCurrentProcess;
	}
	
	public int httpResponseResult()
	{
		return result;
	}
	
	public AdHttpListener registeredListener()
	{
		return adListener;
	}
	
	/**
	 * Sets the step state before downloading so the shared icon/banner downloader can tell the two
	 * apart. An unknown imgType does nothing and leaves the state alone, and a null one throws
	 * NullPointerException.
	 */
	public void requestAdImage(MobileAd mobileAd, String imgType) throws MobileAdSDKException
	{
		if (imgType.equals("typeimg")) { // T or B 광고 타입별 아이콘 이미지를 URL로부터 다운로드한다.
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_TYPEIMG;
			this.requestTypeImage(mobileAd, mobileAd.ctypeimgUrl());
		}
		
		else if (imgType.equals("bg")) { // T 광고에서 사용할 배경 이미지를 URL로부터 다운로드한다.
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_BG;
			this.requestBgImage(mobileAd, mobileAd.bgimgUrl());
		}
		
		else if (imgType.equals("icon")) { // T 광고에서 사용할 아이콘 이미지를 URL로부터 다운로드한다.
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_ICON;
			this.requestIconBannerImage(mobileAd, mobileAd.imgUrl());
		}
		
		else if (imgType.equals("banner")) { // B 광고에서 사용할 배너 이미지를 URL로부터 다운로드한다.
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_BANNER;
			// Same download as icon; only the BANNER state lets requestIconBannerImage finish
			// without waiting for the type image.
			this.requestIconBannerImage(mobileAd, mobileAd.imgUrl());

		}
	}

	// XML Body를 파싱하여 획득한 이미지 URL을 파싱하여 이미지를 다운 받는다.
	public void requestAds(String body) throws MobileAdSDKException
	{
		// Any MobileAdSDKException raised inside, including the one built below, passes through
		// the catch at the end before it reaches the caller.
		try {
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_BODY;
			requestBody(body);
			
			// received AD does not exist
			if(mCurrentProcess == PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE || arrAds.isEmpty()) {
				// Empties the list before failing when parsing produced no ad.
				arrAds.clear();
				MobileAdSDKException exception = new MobileAdSDKException("http error", "There's no received AD");
				exception.printStackTrace();
				throw exception;
			}
			
			// Only the first ad's images are downloaded; any further ads stay as parsed.
			MobileAd mobileAd = arrAds.get(0);
			if(mobileAd == null)
			{
				// A null first entry ends the flow with state BODY and no images, without an
				// exception.
				return;
			}
				
			// T or t ads fetch bg (only when a URL is given), then typeimg, then icon, skipping
			// images already present. Because typeimg runs first, the icon download sees ctypeimg
			// set and moves to FINISH; with no images yet, the state goes BG, TYPEIMG, ICON,
			// FINISH. B or b ads fetch only the banner, and any other type fetches nothing,
			// leaving the state at BODY.
			if(mobileAd.type().equals("T") || mobileAd.type().equals("t")) {
				if(mobileAd.bgimgUrl() != null) {
					// 배경 이미지가 있고, 이미지 객체가 아직 할당되지 않았으면
					if(mobileAd.bgimg() == null) 
						requestAdImage(mobileAd, "bg");
				}
				// 아이콘 이미지
				// 아이콘 이미지 객체가 아직 할당되지 않은 경우에만	
				if(mobileAd.ctypeimg() == null)
					requestAdImage(mobileAd, "typeimg");
				// 배너 이미지 객체가 아직 할당되지 않은 경우에만	
				if(mobileAd.img() == null)
					requestAdImage(mobileAd, "icon");							
			} else if(mobileAd.type().equals("B") || mobileAd.type().equals("b")) { 
				// 배너 이미지 객체가 아직 할당되지 않은 경우에만	
				if(mobileAd.img() == null)
					requestAdImage(mobileAd, "banner");							
			}
			
		}	
		catch(MobileAdSDKException exception) {
			// Every failure path in requestBody and the downloaders sets NONE before throwing, so
			// any failure discards the parsed ads. The no-ad case above arrives with its list
			// already emptied.
			if(mCurrentProcess == PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE) {
				arrAds.clear();
			}
			exception.printStackTrace();
			throw exception;
		}
	}
	
	// internal
	void requestBody(String body) throws MobileAdSDKException
	{
		// body is the request URL: it goes straight into an HttpGet, and the XML reply is parsed
		// as it streams in.
		try
		{
			// Execute the request
			HttpResponse response = requestHttpContext(body);
			
			if(response != null) {
				this.result = response.getStatusLine().getStatusCode();
				// Only a 200 reply is parsed; any other status becomes a server error carrying the
				// code.
				if(this.result == HttpStatus.SC_OK) {
					InputStream inputStream = response.getEntity().getContent();
					if(inputStream != null) {
			            SAXParserFactory spf = SAXParserFactory.newInstance();
			            // XMLContentHandler matches local names, which a parser reports only when
			            // namespace aware (Android's is by default, the JDK's is not).
			            spf.setNamespaceAware(true);
			            SAXParser sp = spf.newSAXParser();
			            XMLReader xr = sp.getXMLReader();
			            // 외부 엔티티는 읽지 않는다.
			            xr.setEntityResolver(new EntityResolver() {
			            	// Returning an empty source for every public and system id makes each
			            	// external DTD or entity resolve to nothing, so parsing opens no other
			            	// URL or file.
			            	public InputSource resolveEntity(String publicId, String systemId) {
			            		return new InputSource(new StringReader(""));
			            	}
			            });
			            
			            /* Create a new ContentHandler and apply it to the XML-Reader*/
			            ContentHandler contentHandler = new XMLContentHandler(this.arrAds);
			            // The handler receives the shared arrAds list, which requestAds reads once
			            // parsing ends.
			            xr.setContentHandler(contentHandler);
			            
			            /* Parse the xml-data from our URL. */
			            xr.parse(new InputSource(inputStream));
					}
					else {
						this.mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
						MobileAdSDKException exception = new MobileAdSDKException("server error", "There is no advertisement");
						exception.printStackTrace();
						throw exception;
					}
				}
				else {
					this.mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
					MobileAdSDKException exception = new MobileAdSDKException("server error", "server doesn't response : " + this.result);
					exception.printStackTrace();
					throw exception;
				}           
			}
			else {
				this.mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
				MobileAdSDKException exception = new MobileAdSDKException("HTTP error", "server doesn't response");
				exception.printStackTrace();
				throw exception;
			}
		}
		catch (Exception ex) {
			// Also catches the exceptions thrown just above. Every failure therefore leaves as a
			// new http error whose message is the original's toString, with state NONE.
			this.mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
			ex.printStackTrace();
			throw new MobileAdSDKException("http error", ex.toString());
		}
	}
	
	// internal
	private void requestBgImage(MobileAd mobileAd, String strUrl) throws MobileAdSDKException {
		// Downloads bgimgUrl into bgimg. Unlike the other downloaders it never sets FINISH, so
		// after success the state stays BG.
		try
		{
			HttpResponse response = requestHttpContext(strUrl);
			
			if(response != null) {
				this.result = response.getStatusLine().getStatusCode();
				if(this.result == HttpStatus.SC_OK) {
					ImageData imageData = setDownloadMediaInfo(response);
					Log.e("requestBGimage", "imagedata :" + imageData + " url:" + strUrl);
					// setDownloadMediaInfo gives null when Content-Length is missing or the type
					// is not PNG or GIF. The image is then skipped with no exception, leaving
					// bgimg null.
					if (imageData == null) return;
					if (imageData.getData() == null) return;
					InputStream inputStream = imageData.getData();
					// This is only the buffer's starting capacity: the loop reads to end of stream
					// and the buffer grows. With Content-Length 5000 and 1024 bytes available now,
					// capacity starts at 1024 and all 5000 bytes are still read. A non-numeric
					// length throws NumberFormatException, which is reported as an http error.
					int contentLen = Math.min(Integer.parseInt(imageData.getLength()), inputStream.available());
					ByteArrayBuffer bbuf = new ByteArrayBuffer(contentLen);
					while(true) {
						int i = inputStream.read();
					    if(i==-1) break;
					    bbuf.append((byte)i);
					}
					// Assigned only after the whole stream has been read, so a read failure leaves
					// bgimg unset.
					mobileAd.bgimg = bbuf;
				}
				else {
					mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
					MobileAdSDKException exception = new MobileAdSDKException("server error", "server doesn't response : " + this.result);
					exception.printStackTrace();
					throw exception;
				}           
			}
			else {
				mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
				MobileAdSDKException exception = new MobileAdSDKException("network error", "server doesn't response");
				exception.printStackTrace();
				throw exception;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
			throw new MobileAdSDKException("http error", ex.toString());
		}
		
	}
	
	// internal
	private void requestIconBannerImage(MobileAd mobileAd, String strUrl) throws MobileAdSDKException {
		// Downloads imgUrl into img for both the ICON and the BANNER step, with the same byte
		// handling as requestBgImage.
		try
		{
			HttpResponse response = requestHttpContext(strUrl);
			
			if(response != null) {
				this.result = response.getStatusLine().getStatusCode();
				if(this.result == HttpStatus.SC_OK) {
					ImageData imageData = setDownloadMediaInfo(response);
					if (imageData == null) return;
					if (imageData.getData() == null) return;
					InputStream inputStream = imageData.getData();
					int contentLen = Math.min(Integer.parseInt(imageData.getLength()), inputStream.available());
					ByteArrayBuffer bbuf = new ByteArrayBuffer(contentLen);
					while(true) {
						int i = inputStream.read();
					    if(i==-1) break;
					    bbuf.append((byte)i);
					}
					mobileAd.img = bbuf;
					
					// A banner ad needs only this image, so it finishes here. An icon ad finishes
					// only if its type image is already present; otherwise the state stays ICON.
					if(mCurrentProcess == PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_BANNER) {
						mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_FINISH; // 배너광고만 다운로드 하므로 finish.
					}
					else {
						if(mobileAd.ctypeimg() == null)  // 아이콘 이미지가 준비되지 않았으면 아무것도 하지 않는다. 두 이미지 다 준비되면 finish.
							return;
						else
							mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_FINISH;
					}
					
				}
				else {
					mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
					MobileAdSDKException exception = new MobileAdSDKException("server error", "server doesn't response : " + this.result);
					exception.printStackTrace();
					throw exception;
				}           
			}
			else {
				this.mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
				MobileAdSDKException exception = new MobileAdSDKException("network error", "server doesn't response");
				exception.printStackTrace();
				throw exception;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
			throw new MobileAdSDKException("http error", ex.toString());
		}
		
	}
	
	// internal
	private void requestTypeImage(MobileAd mobileAd, String strUrl) throws MobileAdSDKException {
		// Downloads ctypeimgUrl into ctypeimg and finishes when img is already present; otherwise
		// the state stays TYPEIMG until the icon download completes the pair.
		try
		{
			HttpResponse response = requestHttpContext(strUrl);
			
			if(response != null) {
				this.result = response.getStatusLine().getStatusCode();
				if(this.result == HttpStatus.SC_OK) {
					ImageData imageData = setDownloadMediaInfo(response);
					if (imageData == null) return;
					if (imageData.getData() == null) return;
					InputStream inputStream = imageData.getData();
					int contentLen = Math.min(Integer.parseInt(imageData.getLength()), inputStream.available());
					ByteArrayBuffer bbuf = new ByteArrayBuffer(contentLen);
					while(true) {
						int i = inputStream.read();
					    if(i==-1) break;
					    bbuf.append((byte)i);
					}
					mobileAd.ctypeimg = bbuf;
					// img 객체가 할당되지 않았다면 더이상 아무것도 하지 않는다. 두 이미지 다 준비되면 finish.
					if(mobileAd.img() == null)	
						return;
					else
						mCurrentProcess =	PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_FINISH;
				}
				else {
					mCurrentProcess =	PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
					MobileAdSDKException exception = new MobileAdSDKException("server error", "server doesn't response : " + this.result);
					exception.printStackTrace();
					throw exception;
				}           
			}
			else {
				mCurrentProcess =	PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
				MobileAdSDKException exception = new MobileAdSDKException("HTTP error", "server doesn't response");
				exception.printStackTrace();
				throw exception;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			mCurrentProcess =	PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
			throw new MobileAdSDKException("http error", ex.toString());
		}
		
	}
	
	// internal
	HttpResponse requestHttpContext(String body) throws Exception {
		// Each call makes a new DefaultHttpClient with connect and read timeouts of
		// CLICK_REQUEST_TIMEOUT milliseconds (100 s).
		HttpResponse response = null;
		try {
			// Set the request to the admanager (GET!) ... the request params will be posted in this request...
			HttpGet httpGet = new HttpGet(body);
			
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = AdCommon.CLICK_REQUEST_TIMEOUT;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = AdCommon.CLICK_REQUEST_TIMEOUT;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			// targetCon : http header에 user-agent로 지정한다.
			// user-agent는 null로 들어올 수도 있다.
			if(targetCon != null && targetCon.length() > 0)
				httpGet.setHeader("User-Agent", targetCon);
			
			// Execute the request
			response = new DefaultHttpClient(httpParameters).execute(httpGet);				
		}
		catch (Exception ex) {
			// The state drops to NONE before the exception goes on to the downloader, which wraps
			// it as an http error.
			mCurrentProcess = PROCESS_DOWNLOAD_AD.PROCESS_DOWNLOAD_AD_NONE;
			throw ex;
		}
		
		return response;
	}
	
	public AsyncTask<Void, Void, Void> requestTimer() { 
		return timerTask;
	}
	
	// internal 다운로드에대한 정보(content, type, size)를 설정한다.
	ImageData setDownloadMediaInfo(HttpResponse response) throws Exception {
		// Returns null unless the reply has a Content-Length header and a Content-Type containing
		// image/png or image/gif. The check uses contains, so a value such as "image/png;
		// charset=binary" also matches.
		ImageData imageData = null;
		try {
			ImageData downloadData = new ImageData();
			
			// get content length
			Header contentLength = response.getLastHeader("Content-Length");
			
			// Without Content-Length the image counts as unusable, even if the body and type are
			// fine.
			if(contentLength != null) {
				// set media length
				downloadData.setLength(contentLength.getValue());
				
				// set data
				downloadData.setData(response.getEntity().getContent());
				
				Header contentType = response.getLastHeader("Content-Type");
				
				if(contentType != null) {
					// png, gif 이미지만 사용한다.
					if(contentType.getValue().contains("image/png")) {
						downloadData.setMime("image/png");
						imageData = downloadData;
					}
					else if(contentType.getValue().contains("image/gif")) {
						downloadData.setMime("image/gif");
						imageData = downloadData;
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		
		return imageData;
	}	
	
}
