package com.meldator.whoareyoulite;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

/**
 * Formats a stored number for display the Korean way, for example 01012345678 as 010-1234-5678.
 * Text that is no phone number comes back unchanged.
 */
public class CheckNumber {
	public CheckNumber(Context context) {
	}

	public String setNumber(String number) {
		String formatted = PhoneNumberUtils.formatNumber(number, "KR");
		return formatted == null ? number : formatted;
	}
}
