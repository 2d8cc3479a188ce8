/*
 * Offers a second delete screen, where a DeleteList helper supplies both the adapter and the SN
 * for each position, and the user picks rows in a multiple-choice ListView. The select-all
 * CheckBox sets the check state of every row, and single-row taps keep the box in step. Delete
 * gathers the SNs of the checked positions, passes them to DeleteList.delete_list and closes
 * without asking for confirmation.
 */
package com.meldator.whoareyoulite;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

//Delete view class
public class DeleteView extends Activity
{
	public CheckBox Select_all_box;
	public Button delete_btn = null;
	public Button cancel_btn = null;
	DeleteList _DeleteList = null;
	ListView _ListView = null;
	private OnClickListener all_btn_click = new OnClickListener()
	{
		public void onClick(View v) 
		{
			// The CheckBox has already toggled when onClick runs, so its new state is copied to
			// every row.
			if(Select_all_box.isChecked())
			{
				for(int i=0;i<_ListView.getCount();i++)
				{
					_ListView.setItemChecked(i, true);
				}
			}
			else
			{
				for(int i=0;i<_ListView.getCount();i++)
				{
					_ListView.setItemChecked(i, false);
				}
			}
		}
	};
	private OnClickListener delete_btn_click = new OnClickListener()
	{
		public void onClick(View v) 
		{
			ArrayList<String> delete_contens = new ArrayList<String>();
			// Positions are mapped to SNs through getSN, so DeleteList's order must match its
			// adapter's.
			for(int i=0;i<_ListView.getCount();i++)
			{
				Log.i("TRACE",Boolean.toString(_ListView.isItemChecked(i)));
				if(_ListView.isItemChecked(i))
				{
					// Only checked positions contribute an SN; if none are checked, delete_list
					// gets an empty list.
					String sn = _DeleteList.getSN(i);
					delete_contens.add(sn);
				}
			}
			_DeleteList.delete_list(delete_contens);
			finish();
		}
	};
	private OnClickListener cancel_btn_click = new OnClickListener()
	{
		public void onClick(View v) 
		{
			finish();
		}
	};	
	 public void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.delete);
		 
		 Select_all_box = (CheckBox)findViewById(R.id.SelectAll);
		 delete_btn = (Button)findViewById(R.id.Delete);
		 cancel_btn = (Button)findViewById(R.id.Cancel);
		 
		 _DeleteList = new DeleteList(this);
		 _ListView = (ListView)findViewById(R.id.ListView01);
		 _ListView.setAdapter(_DeleteList.Adapter);
		 _ListView.setOnItemClickListener(m_listener);
		 _ListView.setFocusable(true);
		 _ListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		 
		 delete_btn.setOnClickListener(delete_btn_click);
		 cancel_btn.setOnClickListener(cancel_btn_click);
		 Select_all_box.setOnClickListener(all_btn_click);	
	 }
	 private OnItemClickListener m_listener = new OnItemClickListener()
	 {
		 public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		 {
			 // Unchecking any row clears the box; checking a row that leaves every row checked
			 // ticks it. For example, with 2 rows and the first checked, checking the second ticks
			 // the box.
			 if(Select_all_box.isChecked())
			 {
				 if(!_ListView.isItemChecked(position))
				 {
					 Select_all_box.setChecked(false);
				 }
			 }
			 if(!Select_all_box.isChecked())
			 {
				 if(_ListView.isItemChecked(position))
				 {
					 boolean checked = true;
					 for(int i=0;i<_ListView.getCount();i++)
					 {
						 if(!_ListView.isItemChecked(i))
						 {
							 checked = false;
						 }
					 }
					 if(checked)
						 Select_all_box.setChecked(true);
				 }
			 }
			 Log.i("TRACE",Boolean.toString(_ListView.isItemChecked(position)));
			 Log.i("TRACE",Integer.toString(position));
		 }
	 };
}
