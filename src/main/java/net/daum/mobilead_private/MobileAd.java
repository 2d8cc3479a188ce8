/*
 * Holds one ad's parsed fields and downloaded image bytes. Fields are package-visible, so code in
 * this package such as AdHttpContext writes them directly, while other code reads them through
 * same-named accessors. type decides which images are fetched: T ads use bgimg, ctypeimg and img,
 * B ads only img. Each buffer stays null until its download succeeds.
 */
package net.daum.mobilead_private;

import org.apache.http.util.ByteArrayBuffer;

final public class MobileAd {
	
	String text = null;
	String type = null;
	String bgcolor = null;
	String txcolor = null;
	String curl = null;
	String turl = null;
	String ctype = null;
	String imgUrl = null;
	String ctypeimgUrl = null;
	String bgimgUrl = null;
	ByteArrayBuffer img = null;
	ByteArrayBuffer ctypeimg = null;
	ByteArrayBuffer bgimg = null;

	String version = null;
	
	public String bgcolor() {
		return bgcolor;
	}
	public ByteArrayBuffer bgimg() {
		return bgimg;
	}
	public String bgimgUrl() {
		return bgimgUrl;
	}
	public String ctype() {
		return ctype;
	}
	public ByteArrayBuffer ctypeimg() {
		return ctypeimg;
	}
	public String ctypeimgUrl() {
		return ctypeimgUrl;
	}
	public String curl() {
		return curl;
	}
	public ByteArrayBuffer img() {
		return img;
	}
	public String imgUrl() {
		return imgUrl;
	}
	public String text() {
		return text;
	}
	public String turl() {
		return turl;
	}
	public String txcolor() {
		return txcolor;
	}
	public String type() {
		return type;
	}
	
}
