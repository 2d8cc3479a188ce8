/*
 * Binds m_ExceptionItem rows to a ListView in the same way as m_Adapter. A recycled row is reused,
 * otherwise the layout is inflated. text1 then shows the real_number label followed by m_origin,
 * text2 shows the fake_number label followed by m_shown, and the check drawable follows
 * m_ischeked. refresh writes the flag into the shared list in place, and the change appears when
 * the row is next drawn.
 */
package com.meldator.whoareyoulite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class m_ExceptionAdapter extends BaseAdapter {
	LayoutInflater inflater ;
	Context maincon;
	ArrayList<m_ExceptionItem> arSrc ;
	int layout ;

	public m_ExceptionAdapter(Context context, int alayout, ArrayList<m_ExceptionItem> aarSrc) {
		maincon = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)  ; 
		arSrc = aarSrc ; 
		layout = alayout ;
	}

	public int getCount() {
		return arSrc.size() ;
	}

	public Object getItem(int position) {
		return null ;
	}

	public long getItemId(int position) {
		return position ;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}

		TextView origin = ((TextView)convertView.findViewById(R.id.text1));
    	// Labels are read from string resources on every bind and joined directly to the number,
    	// with no separator added between them.
    	String realNumber = this.maincon.getString(R.string.real_number);
    	origin.setText(realNumber + arSrc.get(position).m_origin);
    	TextView shown = ((TextView)convertView.findViewById(R.id.text2));
    	String fakeNumber = this.maincon.getString(R.string.fake_number);
    	shown.setText(fakeNumber + arSrc.get(position).m_shown);
		
		ImageView checkView = (ImageView)(convertView.findViewById(R.id.CheckButton2));

		// Show the on or off check background according to this item's ischeck.
		if(arSrc.get(position).m_ischeked){ 
			checkView.setBackgroundResource(R.drawable.settings_check_on);
		}else{
			checkView.setBackgroundResource(R.drawable.settings_check_off);
		}
		return convertView;
	}

	public void refresh(int position, Boolean isChecked){
		arSrc.get(position).m_ischeked = isChecked; 
	}


}
