/*
 * Receives a broadcast and only writes one info log line; the intent is never read.
 */
package com.meldator.whoareyoulite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class mmsReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context c, Intent i) {
		Log.i("TRACE","INCOMMING~~~~~~~~~~~");
	}
}
