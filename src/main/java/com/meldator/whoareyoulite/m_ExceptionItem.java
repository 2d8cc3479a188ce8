/*
 * Stores one row for m_ExceptionAdapter; the constructor copies origin into both m_phone and
 * m_origin.
 */
package com.meldator.whoareyoulite;

class m_ExceptionItem
{
	
	String m_SN;
	String m_origin;
	String m_phone;
	String m_shown;
	Boolean m_ischeked;
	public m_ExceptionItem(Boolean ischeked, String m_SN, String origin, String show)
	{
		m_ischeked = ischeked;
		this.m_SN = m_SN;
		this.m_phone = origin;
		this.m_origin = origin;
		this.m_shown = show;	
	}
}
