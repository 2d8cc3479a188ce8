/*
 * Stores one message row for m_Adapter: check flag, SN, sender, body and date, all set once by the
 * constructor.
 */
package com.meldator.whoareyoulite;

class m_Item
{
	String m_SN;
	String m_from;
	String m_contents;
	String m_date;
	Boolean m_ischeked;
	public m_Item(Boolean ischeked, String m_SN, String from, String contents, String date)
	{
		this.m_ischeked = ischeked;
		this.m_SN = m_SN;
		this.m_from = from;
		this.m_contents = contents;
		this.m_date = date;
		
	}
}
