/*
 * Loads rows of the MessageList table from the private "test2" database into a list of maps, which
 * a SimpleAdapter displays. The constructor opens the database and fills the list with every row.
 * Append replaces the rows with those matching a search text, and Search empties the list. Each
 * change notifies the adapter, and getSN maps a shown position back to its SN. After Close the
 * loaded rows can still be read, but the list cannot be refilled.
 */
package com.meldator.whoareyoulite;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageList
{
	private Activity								_Activity		= null;
	/**
	 * Each map holds SN, shownNumber and contents, and rows from Refresh also carry date. Rows are
	 * kept in SN-descending order, which is also the adapter's position order.
	 */
	private ArrayList<HashMap<String, String>>		_DataSource		= new ArrayList<HashMap<String, String>>();
	private SQLiteDatabase							_DB				= null;
	public BaseAdapter								Adapter			= null;

	public MessageList( Activity Activity )
	{
		_Activity = Activity;
		_DB = _Activity.openOrCreateDatabase( "test2", Activity.MODE_PRIVATE, null );

		// The from keys and the to view ids pair by index: shownNumber goes to sms_list_number,
		// contents to sms_list_text and date to sms_list_date. SN is stored in each map but not
		// shown.
		Adapter = new SimpleAdapter( _Activity, _DataSource, R.layout.list_item_sms, new String[] { "shownNumber", "contents", "date" }, new int[] { R.id.sms_list_number, R.id.sms_list_text, R.id.sms_list_date } );
		Refresh();
	}

	/**
	 * Returns true when no row matched. The text is wrapped in % so it matches anywhere: "12"
	 * becomes "%12%" and is tested against contents, shownNumber and originalNumber. An empty
	 * search uses LIMIT 0,0, which returns no rows, so it clears the list and returns true.
	 */
	public boolean Append( String search )
	{
		Cursor cursor2;
		boolean nocheck = false;
		_DataSource.clear();

		// the search text is bound as a parameter, not spliced into the SQL
		String pattern = "%" + search + "%";
		String[] args = new String[] { pattern, pattern, pattern };

		if( search.equals("") )
		{
			cursor2 = _DB.rawQuery( "select SN,shownNumber,contents from MessageList where contents like ? or shownNumber like ? or originalNumber like ? order by SN desc LIMIT 0,0", args );
		}
		else
		{
			cursor2 = _DB.rawQuery( "select SN,shownNumber,contents from MessageList where contents like ? or shownNumber like ? or originalNumber like ? order by SN desc", args );
		}
		if( cursor2.getCount() == 0 ) { nocheck = true;}
		if( cursor2.moveToFirst() )
		{
			do
			{
				HashMap<String, String> row = new HashMap<String, String>();

				row.put( "SN", cursor2.getString( 0 ).toString() );
				row.put( "shownNumber", cursor2.getString( 1 ).toString() );
				row.put( "contents", cursor2.getString( 2 ).toString() );

				_DataSource.add( row );
			} while( cursor2.moveToNext() );
		}
		cursor2.close();
		Adapter.notifyDataSetChanged();
		return nocheck;
	}

	/**
	 * Adds rows without clearing first, so it relies on the list being empty, as it is when the
	 * constructor calls it.
	 */
	public void Refresh()
	{
		Cursor cursor = _DB.rawQuery( "select SN,shownNumber,contents,receivedDate from MessageList order by SN desc", null );

		if( cursor.moveToFirst() )
		{
			do
			{
				HashMap<String, String> row = new HashMap<String, String>();

				row.put( "SN", cursor.getString( 0 ).toString() );
				row.put( "shownNumber", cursor.getString( 1 ).toString() );
				row.put( "contents", cursor.getString( 2 ).toString() );
				row.put( "date", cursor.getString( 3 ).toString() );
				_DataSource.add( row );
			} while( cursor.moveToNext() );
		}

		cursor.close();

		Adapter.notifyDataSetChanged();
	}

	/**
	 * The LIMIT 0,0 query yields no rows, so this only empties the list and notifies the adapter.
	 */
	public void Search()
	{
		Cursor cursor = _DB.rawQuery( "select SN,shownNumber,contents from MessageList order by SN desc LIMIT 0,0", null );

		_DataSource.clear();

		if( cursor.moveToFirst() )
		{
			do
			{
				HashMap<String, String> row = new HashMap<String, String>();

				row.put( "SN", cursor.getString( 0 ).toString() );
				row.put( "shownNumber", cursor.getString( 1 ).toString() );
				row.put( "contents", cursor.getString( 2 ).toString() );
				_DataSource.add( row );
			} while( cursor.moveToNext() );
		}

		cursor.close();

		Adapter.notifyDataSetChanged();
	}

	/**
	 * Closes the database. The rows already read stay in the list for getSN.
	 */
	public void Close()
	{
		_DB.close();
	}

	/**
	 * ArrayList.get throws if position is outside the rows currently loaded.
	 */
	public String getSN( int position )
	{
		return _DataSource.get( position ).get( "SN" );
	}
}
