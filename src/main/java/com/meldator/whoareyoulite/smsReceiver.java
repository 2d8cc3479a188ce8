/*
 * Handles an incoming SMS broadcast while the app_use preference is on. It decodes the PDUs, works
 * out a shown number and an originating number, joins the message bodies, and starts InsertMessage
 * with these values plus the popup_use flag. A message whose shown and originating numbers match
 * is dropped. So is a broadcast with no extras, no PDUs, or a first PDU that can't be read.
 */
package com.meldator.whoareyoulite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.util.Log;

public class smsReceiver extends BroadcastReceiver{
    String LOG_TAG = "SUB";

    @Override
    public void onReceive(Context context, Intent intent) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Log.i(LOG_TAG, "In smsReceiver");
        
        // Both preferences default to true, so messages are handled until the user turns app_use
        // off.
        if(pref.getBoolean("app_use", true)==false) { 
            return;
        }
        
        Boolean popup_use = pref.getBoolean("popup_use", true);
        
        Bundle mBundle = intent.getExtras();
        SmsMessage[] messages = null;
        String smsFrom = "";
        String smsShown = "";
        String smsContents = "";
        
        if( mBundle == null) return;

        Log.i(LOG_TAG, "Bundle is not null");
        Object pdusExtra = mBundle.get("pdus");
        if (!(pdusExtra instanceof Object[])) return;
        Object[] pdus = (Object[]) pdusExtra;
        // The first PDU gives the numbers; the bodies of all PDUs of a multipart message are joined.
        if (pdus.length == 0 || !(pdus[0] instanceof byte[])) return;
        
        messages = new SmsMessage[pdus.length];
        messages[0] = SmsMessage.createFromPdu((byte[]) pdus[0]);
        if (messages[0] == null || messages[0].getMessageBody() == null) return;

        // The address may carry "shown;origin" separated by a semicolon.
        String[] smsFromParts = (smsFrom + messages[0].getOriginatingAddress()).split(";");
        
        if(smsFromParts.length==1) {
            Log.i(LOG_TAG, "Number of smsFromParts is only one");
            // With a single part, the display address becomes the shown number and the originating
            // address the origin; the equality check below decides whether they count as
            // different.
            if(messages[0].getDisplayOriginatingAddress()!=null) { // Shown number is exist!
                Log.d(LOG_TAG, "It's Shown number is exist");
                smsShown = messages[0].getDisplayOriginatingAddress();
                Log.d(LOG_TAG, smsShown);
                smsFrom = messages[0].getOriginatingAddress();
                Log.d(LOG_TAG, smsFrom);
            } else {
                Log.d(LOG_TAG, "It's Shown number is null");
                smsShown = "발신자 정보 없음"; 
                smsFrom = messages[0].getOriginatingAddress();
            }

        } else if(smsFromParts.length==2) {
            Log.i(LOG_TAG, "Number of smsFromParts is two");
            smsShown = smsFromParts[0];
            smsFrom = smsFromParts[1];
        }
        smsContents = messages[0].getMessageBody();
        // A later PDU that fails to parse or has no body is skipped rather than ending the
        // handling, so the joined text can lack that part.
        for (int i = 1; i < pdus.length; i++) {
            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            if (messages[i] != null && messages[i].getMessageBody() != null) smsContents += messages[i].getMessageBody();
        }
        
    // Only a message whose shown number differs from its origin gets past this check to the
    // activity.
    if(smsShown.equals(smsFrom)){
          Log.i(LOG_TAG, "It's same number");
          return;
        } else { 
          Log.d(LOG_TAG, "It's different number");
        }

        final Intent insertIntent = new Intent(context, InsertMessage.class);
        // A receiver has no task of its own, so the activity needs a new task.
        insertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        insertIntent.putExtra("shown", smsShown);
        insertIntent.putExtra("origin", smsFrom);
        insertIntent.putExtra("contents", smsContents);
        insertIntent.putExtra("popup_use", popup_use);
        context.startActivity(insertIntent);
    }
}
