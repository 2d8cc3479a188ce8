package com.meldator.whoareyoulite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The message list, reading a message and search. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName() + " " + next.getStringExtra("SN");
	}

	static void key(Activity activity, int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static ContentView read(String sn) {
		return Robolectric.buildActivity(ContentView.class, new Intent().putExtra("SN", sn)).setup().get();
	}

	static void fling(Activity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void mainClassListsNewestFirstAndOpensWhatIsTapped() {
		TestData.message("0102", "0101", "older");
		TestData.message("0202", "0201", "newer");
		MainClass main = Robolectric.buildActivity(MainClass.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.ListView01);
		assertEquals(2, list.getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("0201", ((TextView) first.findViewById(R.id.sms_list_number)).getText().toString());
		assertEquals("newer", ((TextView) first.findViewById(R.id.sms_list_text)).getText().toString());
		assertEquals("01/02  AM  09:30", ((TextView) first.findViewById(R.id.sms_list_date)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.ImageView01).getVisibility());

		list.performItemClick(first, 1, 1);
		assertEquals(".ContentView 1", started(main));
		click(main, R.id.btn_menu);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_menu).getVisibility());
		click(main, R.id.menu_settings);
		assertEquals(".Settings null", started(main));
		click(main, R.id.menu_search);
		assertEquals(".Search null", started(main));
		click(main, R.id.menu_delete);
		assertEquals(".DeleteTest null", started(main));
	}

	@Test
	public void mainClassMenuPanelFollowsButtonKeysAndPause() throws Exception {
		TestData.tables();
		ActivityController<MainClass> controller = Robolectric.buildActivity(MainClass.class).setup();
		MainClass main = controller.get();
		View panel = main.findViewById(R.id.rl_menu);
		assertEquals("empty list shows the image", View.VISIBLE, main.findViewById(R.id.ImageView01).getVisibility());
		key(main, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, panel.getVisibility());
		key(main, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(main.isFinishing());
		click(main, R.id.btn_menu);
		click(main, R.id.btn_menu);
		assertEquals(View.GONE, panel.getVisibility());
		key(main, KeyEvent.KEYCODE_MENU);
		MessageList read = main._MessageList;
		controller.pause();
		assertEquals(View.GONE, panel.getVisibility());
		java.lang.reflect.Field db = MessageList.class.getDeclaredField("_DB");
		db.setAccessible(true);
		assertFalse("pause closes the list's database", ((android.database.sqlite.SQLiteDatabase) db.get(read)).isOpen());
		TestData.message("0102", "0101", "caught");
		controller.resume();
		assertEquals(1, ((ListView) main.findViewById(R.id.ListView01)).getCount());
		assertEquals("a resume with rows hides the image", View.GONE, main.findViewById(R.id.ImageView01).getVisibility());
		key(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}

	@Test
	public void contentViewShowsTheMessageAndAnswersFlingsAndDeletes() {
		TestData.message("0102", "0101", "older");
		TestData.message("01012345678", "0212345678", "hello");
		TestData.message("0302", "0301", "newer");
		ContentView view = read("2");
		assertEquals("Real number: 010-1234-5678", text(view, R.id.origin));
		assertEquals("Shown number: 02-1234-5678", text(view, R.id.shown));
		assertEquals("hello", text(view, R.id.contents));
		assertEquals("01/02  AM  09:30", text(view, R.id.date));

		click(view, R.id.btn_answer);
		Intent answer = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, answer.getAction());
		assertEquals("sms:01012345678", answer.getDataString());
		assertEquals("", answer.getStringExtra("sms_body"));
		click(view, R.id.btn_forward);
		Intent forward = shadowOf(view).getNextStartedActivity();
		assertEquals("sms:", forward.getDataString());
		assertEquals("\n[RE]hello", forward.getStringExtra("sms_body"));
		click(view, R.id.btn_answer_with_message);
		Intent withMessage = shadowOf(view).getNextStartedActivity();
		assertEquals("sms:01012345678", withMessage.getDataString());
		assertEquals("\n[RE]hello", withMessage.getStringExtra("sms_body"));

		fling(view, 100, 500);
		assertEquals("right opens the older one", ".ContentView 1", started(view));
		assertTrue(view.isFinishing());
		ContentView again = read("2");
		fling(again, 500, 100);
		assertEquals("left opens the newer one", ".ContentView 3", started(again));

		ContentView doomed = read("2");
		click(doomed, R.id.btn_delete);
		assertEquals(View.VISIBLE, doomed.findViewById(R.id.popup).getVisibility());
		assertEquals("Delete the chosen messages?", text(doomed, R.id.popup_text));
		click(doomed, R.id.yes);
		assertEquals("1,3", TestData.column("select SN from MessageList"));
		assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
		assertTrue(doomed.isFinishing());
	}

	@Test
	public void contentViewEndsInternetMarkAndPanel() {
		TestData.message("15711234", "0101", "first");
		TestData.message("0202", "0201", "last");
		ContentView first = read("1");
		assertEquals("Real number: 1571-1234 (internet)", text(first, R.id.origin));
		fling(first, 100, 500);
		assertEquals("This is the first message.", ShadowToast.getTextOfLatestToast());
		assertNull(started(first));
		ContentView last = read("2");
		assertEquals("Real number: 0202", text(last, R.id.origin));
		fling(last, 500, 100);
		assertEquals("This is the last message.", ShadowToast.getTextOfLatestToast());
		assertNull(started(last));

		View panel = last.findViewById(R.id.rl_menu);
		key(last, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, panel.getVisibility());
		key(last, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, panel.getVisibility());
		click(last, R.id.btn_menu);
		click(last, R.id.btn_cancel);
		assertEquals(View.GONE, panel.getVisibility());
		assertFalse(last.isFinishing());
		click(last, R.id.btn_back);
		assertTrue(last.isFinishing());
	}

	@Test
	public void contentViewAddsTheSenderToTheExceptionListOnce() {
		TestData.message("0102", "0101", "hello");
		ContentView view = read("1");
		click(view, R.id.btn_add_exception);
		assertEquals("Add this number to the exception list?", text(view, R.id.popup_text));
		click(view, R.id.yes);
		assertEquals(View.GONE, view.findViewById(R.id.popup).getVisibility());
		assertEquals("The real number was added to the exception list.", ShadowToast.getTextOfLatestToast());
		click(view, R.id.btn_add_exception);
		click(view, R.id.yes);
		assertEquals("This number was added before.", ShadowToast.getTextOfLatestToast());
		click(view, R.id.btn_add_exception);
		click(view, R.id.no);
		assertEquals(View.GONE, view.findViewById(R.id.popup).getVisibility());
		assertEquals("0102| |0", TestData.column("select originalNumber||'|'||shownNumber||'|'||exceptionCase from ExceptionList2"));

		android.preference.PreferenceManager.getDefaultSharedPreferences(view).edit().putInt("exception_case", 1).commit();
		ContentView shownCase = read("1");
		click(shownCase, R.id.btn_add_exception);
		click(shownCase, R.id.yes);
		assertEquals("The shown number was added to the exception list.", ShadowToast.getTextOfLatestToast());
		assertEquals("0102| |0, |0101|1", TestData.column("select originalNumber||'|'||shownNumber||'|'||exceptionCase from ExceptionList2"));
	}

	@Test
	public void searchMatchesContentsAndNumbersAndOpensWhatIsTapped() {
		TestData.message("0102", "0101", "hello there");
		TestData.message("0202", "0201", "bye");
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		EditText field = (EditText) search.findViewById(R.id.SearchValue);
		ListView list = (ListView) search.findViewById(R.id.ListView01);
		View x = search.findViewById(R.id.btn_x);
		assertEquals(View.INVISIBLE, x.getVisibility());
		field.setText("hel");
		assertEquals(View.VISIBLE, x.getVisibility());
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, list.getCount());
		assertEquals(View.GONE, search.findViewById(R.id.ImageView01).getVisibility());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(".ContentView 1", started(search));

		x.performClick();
		assertEquals("", field.getText().toString());
		assertEquals(View.INVISIBLE, x.getVisibility());
		click(search, R.id.btn_back);
		assertTrue(search.isFinishing());
	}

	@Test
	public void searchShowsNoResultsForEmptyQueryOrNoMatch() {
		TestData.message("0102", "0101", "hello");
		TestData.message("0202", "0201", "bye");
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		EditText field = (EditText) search.findViewById(R.id.SearchValue);
		ListView list = (ListView) search.findViewById(R.id.ListView01);
		View none = search.findViewById(R.id.ImageView01);
		assertEquals(0, list.getCount());
		click(search, R.id.btn_search);
		assertEquals(View.VISIBLE, none.getVisibility());
		field.setText("0202");
		click(search, R.id.btn_search);
		assertEquals("original number matches", 1, list.getCount());
		assertEquals(View.GONE, none.getVisibility());
		field.setText("010");
		click(search, R.id.btn_search);
		assertEquals("shown number matches", 1, list.getCount());
		field.setText("nothing");
		click(search, R.id.btn_search);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, none.getVisibility());
	}
}
