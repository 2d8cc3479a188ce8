/*
 * Gives tests direct access to the test2 database of the test application. Each helper opens it
 * and creates both tables if they are missing, so rows can be seeded before the app reads them and
 * read back through column. Every call opens and closes its own connection.
 */
package com.meldator.whoareyoulite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

/** Rows in the app's "test2" database, made and read the way the app's own SQL does. */
final class TestData {
	private static SQLiteDatabase open() {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("test2", 0, null);
		// IF NOT EXISTS lets every open run these statements whether or not the tables already
		// exist.
		db.execSQL("Create Table IF NOT EXISTS ExceptionList2 (SN integer Primary Key AutoIncrement,originalNumber varchar,shownNumber varchar,exceptionCase integer)");
		db.execSQL("Create Table IF NOT EXISTS MessageList (SN integer Primary Key AutoIncrement,originalNumber varchar,shownNumber varchar,contents varchar,receivedDate varchar)");
		return db;
	}

	static void tables() {
		open().close();
	}

	static void message(String origin, String shown, String contents) {
		SQLiteDatabase db = open();
		// Every message gets the same fixed receivedDate text. The other values are bound as
		// arguments, so quotes in them need no escaping.
		db.execSQL("Insert into MessageList (originalNumber,shownNumber,contents,receivedDate) values (?,?,?,'01/02  AM  09:30')",
				new Object[] { origin, shown, contents });
		db.close();
	}

	static void exception(String origin, String shown, int exceptionCase) {
		SQLiteDatabase db = open();
		db.execSQL("Insert into ExceptionList2 (originalNumber,shownNumber,exceptionCase) values (?,?,?)",
				new Object[] { origin, shown, exceptionCase });
		db.close();
	}

	/** The first column of every row that sql selects, joined by commas. */
	static String column(String sql) {
		SQLiteDatabase db = open();
		Cursor c = db.rawQuery(sql, null);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext())
			out.append(out.length() == 0 ? "" : ",").append(c.getString(0));
		c.close();
		db.close();
		return out.toString();
	}
}
