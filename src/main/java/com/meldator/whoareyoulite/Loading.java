/*
 * Start-up screen that creates the ExceptionList2 and MessageList tables in "test2" if missing,
 * shows the main layout, and after 1500 ms finishes itself and opens Loading2.
 */
package com.meldator.whoareyoulite;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class Loading extends Activity {
	Timer timer = new Timer();
	public class Finish extends TimerTask { 
		/**
		 * Runs on the Timer's own thread, not the UI thread.
		 */
		public void run(){
			Loading.this.finish();
			Intent intent = new Intent(Loading.this, Loading2.class);
			startActivity(intent);
		}
	}
	private SQLiteDatabase _DB = null;
	private void makeTable(){
		// Opened and closed within this call; only the table creation is needed here.
		_DB = openOrCreateDatabase("test2", MODE_PRIVATE, null);
		_DB.execSQL("Create Table IF NOT EXISTS ExceptionList2 (SN integer Primary Key AutoIncrement,originalNumber varchar,shownNumber varchar,exceptionCase integer)");
		_DB.execSQL("Create Table IF NOT EXISTS MessageList (SN integer Primary Key AutoIncrement,originalNumber varchar,shownNumber varchar,contents varchar,receivedDate varchar)");
		_DB.close();
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.main);
		 makeTable();
		 timer.schedule(new Finish(),1500);  
	}
	/**
	 * Leaving during the start-up screen cancels the hand-over, so Loading2 does not open later.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		timer.cancel();
	}

}
