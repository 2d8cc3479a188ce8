/*
 * Carries a downloaded image's stream, its Content-Length header text and its MIME type between
 * AdHttpContext's download steps; the reader parses the length string itself.
 */
package net.daum.mobilead_private;

import java.io.InputStream;

public final class ImageData {
	
	private InputStream data = null;
	private String length = null;
	private String mime = null;

	protected InputStream getData() {
		return data;
	}
	protected String getLength() {
		return length;
	}
	protected String getMime() {
		return mime;
	}

	protected void setData(InputStream data) {
		this.data = data;
	}
	protected void setLength(String length) {
		this.length = length;
	}
	protected void setMime(String mime) {
		this.mime = mime;
	}
}
