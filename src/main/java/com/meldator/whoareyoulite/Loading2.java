/*
 * Second start-up screen: shows the loading2 layout for 1500 ms, then a timer task finishes it and
 * opens MainClass, unless onDestroy cancels the timer first.
 */
package com.meldator.whoareyoulite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class Loading2 extends Activity {
	Timer timer = new Timer();
	public class Finish extends TimerTask { 
		public void run(){
			Loading2.this.finish();
			Intent intent = new Intent(Loading2.this, MainClass.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading2);
		timer.schedule(new Finish(),1500);
	}
	/**
	 * Leaving during the start-up screen cancels the hand-over, so MainClass does not open later.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		timer.cancel();
	}
}
