package com.meldator.whoareyoulite;

/**
 * A message sent from the internet carries a number starting with 1571, the same prefix that
 * InsertMessage drops when internet_use is off.
 */
public class CheckInternet {
	public static boolean checkInternet(String number) {
		return number.startsWith("1571");
	}
}
