package net.daum.mobilead_private;

/**
 * Failure of one step of an ad download: kind names the step's error ("http error", "server
 * error", ...), the message says what went wrong.
 */
public class MobileAdSDKException extends Exception {
	private static final long serialVersionUID = 1L;

	public MobileAdSDKException(String kind, String message) {
		super(kind + ": " + message);
	}
}
