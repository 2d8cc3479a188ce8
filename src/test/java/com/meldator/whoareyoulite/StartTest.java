/*
 * Follows the app's real start, beginning with the manifest's launcher intent, which opens
 * Loading; the test then checks that the test2 tables exist. Each screen's hand-over is awaited
 * and the intent it started is opened, through Loading2 to MainClass, whose list rows are printed.
 * A second test walks every nested class of R by reflection and checks that each name the
 * resources resolve maps to the same id as its field.
 */
package com.meldator.whoareyoulite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start as a user sees it: the launcher activity of the manifest, then each hand-over. Also
 * the README's start command, so it prints each activity reached and MainClass's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Opens the activity through AdsTest.open and prints the class reached, so the run output
	 * shows each step.
	 */
	private static Activity start(Intent intent) throws Exception {
		Activity activity = AdsTest.open(intent);
		System.out.println("Reached: " + activity.getClass().getSimpleName());
		return activity;
	}

	/**
	 * Waits in real time, then drains the main looper so posted work runs. The screen must have
	 * finished itself, and the intent it started is returned for the next start.
	 */
	private static Intent handOver(Activity activity) throws Exception {
		Thread.sleep(1800);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launcherReachesMainClassThroughBothLoadingScreens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

		Activity loading = start(launch);
		assertEquals(Loading.class, loading.getClass());
		// Looks both tables up in sqlite_master of the test2 database that Loading opened.
		SQLiteDatabase db = app.openOrCreateDatabase("test2", 0, null);
		Cursor tables = db.rawQuery("select name from sqlite_master where type='table' and name in ('ExceptionList2','MessageList')", null);
		assertEquals(2, tables.getCount());
		tables.close();
		db.close();

		Activity loading2 = start(handOver(loading));
		assertEquals(Loading2.class, loading2.getClass());
		Activity main = start(handOver(loading2));
		assertEquals(MainClass.class, main.getClass());

		ListView list = (ListView) main.findViewById(R.id.ListView01);
		System.out.println("MainClass rows: " + list.getCount());
		// Rows are built straight from the adapter, passing null so no view is reused. Each row's
		// number, text and date are printed.
		for (int i = 0; i < list.getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.sms_list_number)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.sms_list_text)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.sms_list_date)).getText());
		}
	}

	@Test
	public void everyResourceTheApkHoldsHasTheIdOfRJava() throws Exception {
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		int held = 0;
		// getClasses returns R's public nested classes, and each class's simple name serves as the
		// resource type for getIdentifier.
		for (Class<?> type : R.class.getClasses())
			for (java.lang.reflect.Field field : type.getFields()) {
				int found = res.getIdentifier(field.getName(), type.getSimpleName(), "com.meldator.whoareyoulite");
				// Names the resources do not resolve give 0 and are skipped, as are fields that
				// are not int, such as arrays.
				if (found == 0 || field.getType() != int.class)
					continue;
				assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), found);
				held++;
			}
		// Requiring more than 150 matches guards against a loop that checked nothing.
		assertTrue(held > 150);
	}
}
