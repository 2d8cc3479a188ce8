/*
 * Loads every MessageList row of the private "test2" database into a list of string maps. That
 * list backs a multiple-choice SimpleAdapter that shows each row's shownNumber. The constructor
 * opens the database, builds the adapter and fills the list. getSN maps a list position back to
 * its SN so the chosen rows can be passed to delete_list.
 */
package com.meldator.whoareyoulite;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class DeleteList {
	private ArrayList<HashMap<String, String>> _DataSource = null;
	private Activity _Activity = null;
	private SQLiteDatabase _DB = null;
    /**
     * Holds _DataSource by reference, so Refresh fills that list and then calls
     * notifyDataSetChanged to redraw.
     */
    public BaseAdapter Adapter = null;
    public SimpleCursorAdapter ca = null;
    public String[] list = null, list_num = null;
    
    
    public DeleteList(Activity activity)
    {
    	_DataSource = new ArrayList<HashMap<String,String>>();
    	_Activity = activity;
        _DB = _Activity.openOrCreateDatabase("test2", Activity.MODE_PRIVATE, null);
      
        Adapter = new SimpleAdapter(_Activity, _DataSource,
				android.R.layout.simple_list_item_multiple_choice, new String[] { "shownNumber" },
				new int[] { android.R.id.text1 });
        Refresh();
        
    }
    
    public void Refresh()
    {
        // Rows come in descending SN order, which fixes the list positions getSN reads. Each map
        // holds SN, shownNumber, contents and a "Bool" entry set to "false". Rows are appended,
        // and nothing here removes earlier entries.
        String selectAllQuery = "select SN,shownNumber,contents from MessageList order by SN desc";
        Cursor cursor = _DB.rawQuery(selectAllQuery, null);
        if(cursor.moveToFirst())
        {
        	do {
        		HashMap<String, String> row = new HashMap<String, String>();
        		row.put("SN", cursor.getString(0).toString());
        		row.put("Bool", "false");
        		row.put("shownNumber", cursor.getString(1).toString());
        		row.put("contents", cursor.getString(2).toString());
    			_DataSource.add(row);
			} while (cursor.moveToNext());
        }
        cursor.close();
        
        Adapter.notifyDataSetChanged();
    }
    
    
    public void delete_list(ArrayList<String> list)
    {
    	// Runs one DELETE per SN in the list, and an empty list deletes nothing. _DataSource and
    	// the adapter are not changed here.
    	for(int i=0;i < list.size();i++)
    	{
    		String DeleteQuery = "DELETE FROM MessageList WHERE SN=?";
    		_DB.execSQL(DeleteQuery, new Object[] { list.get(i) });
    		Log.d("TRACE", list.get(i)); 
    	}
    }
    
    
    /**
     * The position is an index into _DataSource in Refresh order; an index outside the list
     * throws.
     */
    public String getSN(int position){
    	return _DataSource.get(position).get("SN");
    }
	

}
