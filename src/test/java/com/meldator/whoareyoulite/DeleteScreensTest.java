package com.meldator.whoareyoulite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deleting messages in DeleteTest, and the exception list. */
@RunWith(RobolectricTestRunner.class)
public class DeleteScreensTest {

	static int drawn(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The check that the list itself shows on a row, once its pending redraw has run. */
	static int shownCheck(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return drawn(list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.CheckButton2));
	}

	static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	@Test
	public void deleteTestDeletesTheCheckedMessages() {
		TestData.message("0102", "0101", "one");
		TestData.message("0202", "0212345678", "abcdefghijklmnopqrstuvwxyz0123");
		TestData.message("0302", "0301", "three");
		DeleteTest screen = open(DeleteTest.class);
		ListView list = (ListView) screen.findViewById(R.id.ListView01);
		assertEquals(3, list.getCount());
		View second = row(list, 1);
		assertEquals("02-1234-5678", ((TextView) second.findViewById(R.id.text1)).getText().toString());
		assertEquals("abcdefghijklmnopqrstuvwx..", ((TextView) second.findViewById(R.id.text2)).getText().toString());
		assertEquals("01/02  AM  09:30", ((TextView) second.findViewById(R.id.text3)).getText().toString());
		assertEquals(R.drawable.settings_check_off, drawn(second.findViewById(R.id.CheckButton2)));

		tap(list, 0);
		tap(list, 2);
		assertEquals("a tapped row shows its check", R.drawable.settings_check_on, shownCheck(list, 0));
		assertEquals(R.drawable.settings_check_off, shownCheck(list, 1));
		screen.findViewById(R.id.Delete).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.popup).getVisibility());
		assertEquals("Delete", ((TextView) screen.findViewById(R.id.popup_title)).getText().toString());
		assertEquals("Delete the chosen messages?", ((TextView) screen.findViewById(R.id.popup_text)).getText().toString());
		screen.findViewById(R.id.yes).performClick();
		assertEquals("2", TestData.column("select SN from MessageList"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void selectAllFollowsRowsAndAnEmptySelectionDeletesNothing() {
		TestData.message("0102", "0101", "one");
		TestData.message("0202", "0201", "two");
		DeleteTest screen = open(DeleteTest.class);
		ListView list = (ListView) screen.findViewById(R.id.ListView01);
		View all = screen.findViewById(R.id.SelectAll);
		tap(list, 0);
		assertEquals(R.drawable.settings_check_off, drawn(all));
		tap(list, 1);
		assertEquals("every row checked turns select-all on", R.drawable.settings_check_on, drawn(all));
		tap(list, 1);
		assertEquals(R.drawable.settings_check_off, drawn(all));
		assertFalse(list.isItemChecked(1));
		all.performClick();
		assertTrue(list.isItemChecked(0) && list.isItemChecked(1));
		all.performClick();
		assertFalse(list.isItemChecked(0) || list.isItemChecked(1));
		assertEquals(R.drawable.settings_check_off, drawn(row(list, 0).findViewById(R.id.CheckButton2)));

		screen.findViewById(R.id.Delete).performClick();
		screen.findViewById(R.id.no).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.popup).getVisibility());
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.Delete).performClick();
		screen.findViewById(R.id.yes).performClick();
		assertEquals("1,2", TestData.column("select SN from MessageList"));
		assertTrue(screen.isFinishing());
		DeleteTest cancelled = open(DeleteTest.class);
		cancelled.findViewById(R.id.Cancel).performClick();
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void cutStringCutsAsciiAndKoreanAndKeepsShortText() {
		assertEquals("abcdefghijklmnopqrstuvwx..", CutString.subStr("abcdefghijklmnopqrstuvwxyz0123", 24, ".."));
		assertEquals("가나다라마바사아자..", CutString.subStr("가나다라마바사아자차카타", 24, ".."));
		assertEquals("short", CutString.subStr("short", 24, ".."));
		assertEquals("", CutString.subStr(null, 24, ".."));
	}

	@Test
	public void exceptionListFromSettingsDeletesTheCheckedNumbers() {
		Settings settings = open(Settings.class);
		settings.findViewById(R.id.rl_settings_5).performClick();
		assertEquals(ExceptionList.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		TestData.exception("01012345678", " ", 0);
		TestData.exception(" ", "0212345678", 1);
		ExceptionList screen = open(ExceptionList.class);
		assertEquals(R.drawable.exceptionlist_title, drawn(screen.findViewById(R.id.title)));
		assertEquals(View.GONE, screen.findViewById(R.id.ImageView01).getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.ListView01);
		assertEquals(2, list.getCount());
		View newest = row(list, 0);
		assertEquals("Real number:  ", ((TextView) newest.findViewById(R.id.text1)).getText().toString());
		assertEquals("Shown number: 02-1234-5678", ((TextView) newest.findViewById(R.id.text2)).getText().toString());
		assertEquals("Real number: 010-1234-5678", ((TextView) row(list, 1).findViewById(R.id.text1)).getText().toString());

		tap(list, 0);
		assertEquals("a tapped row shows its check", R.drawable.settings_check_on, shownCheck(list, 0));
		assertEquals(R.drawable.settings_check_off, shownCheck(list, 1));
		screen.findViewById(R.id.Delete).performClick();
		assertEquals("Delete the chosen numbers from the exception list?", ((TextView) screen.findViewById(R.id.popup_text)).getText().toString());
		screen.findViewById(R.id.yes).performClick();
		assertEquals("1", TestData.column("select SN from ExceptionList2"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void exceptionListShowsTheEmptyImageSelectsAllAndCancels() {
		TestData.tables();
		ExceptionList empty = open(ExceptionList.class);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.ImageView01).getVisibility());
		empty.findViewById(R.id.Cancel).performClick();
		assertTrue(empty.isFinishing());

		TestData.exception("0102", " ", 0);
		TestData.exception("0202", " ", 0);
		ExceptionList screen = open(ExceptionList.class);
		ListView list = (ListView) screen.findViewById(R.id.ListView01);
		screen.findViewById(R.id.SelectAll).performClick();
		assertEquals(R.drawable.settings_check_on, drawn(screen.findViewById(R.id.SelectAll)));
		tap(list, 0);
		assertEquals("unchecking a row clears select-all", R.drawable.settings_check_off, drawn(screen.findViewById(R.id.SelectAll)));
		screen.findViewById(R.id.Delete).performClick();
		screen.findViewById(R.id.yes).performClick();
		assertEquals("the unchecked newest row stays", "2", TestData.column("select SN from ExceptionList2"));
	}
}
