/*
 * Binds a list of m_Item rows to a ListView. getView inflates the given layout only when no
 * recycled view is passed in, then fills three text fields from m_from, m_contents and m_date, and
 * picks the on or off check drawable from m_ischeked. The adapter keeps the caller's own list, so
 * refresh changes an item in place. Nothing here calls notifyDataSetChanged, so the new state
 * shows only when the row is next bound.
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

class m_Adapter extends BaseAdapter {
   LayoutInflater inflater ;
   Context maincon;
   ArrayList<m_Item> arSrc ;
   int layout ;

   public m_Adapter(Context context, int alayout, ArrayList<m_Item> aarSrc) {
    maincon = context;
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)  ; 
    arSrc = aarSrc ; 
    layout = alayout ;
   }
   
   public void set_image(int checkingPosition, boolean isCheked){
   }

   public int getCount() {
    return arSrc.size() ;
   }

   public Object getItem(int position) {
    // Always returns null, so callers cannot fetch rows through the adapter and must read the list
    // they passed in.
    return null ;
   }

   public long getItemId(int position) {
    // The row position doubles as its id, so ids shift when items are added or removed.
    return position ;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
    
    if (convertView == null) {
     convertView = inflater.inflate(layout, parent, false);
    }
    
    ((TextView)convertView.findViewById(R.id.text1)).setText(arSrc.get(position).m_from) ;
    ((TextView)convertView.findViewById(R.id.text2)).setText(arSrc.get(position).m_contents) ;
    ((TextView)convertView.findViewById(R.id.text3)).setText(arSrc.get(position).m_date) ;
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
