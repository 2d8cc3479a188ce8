/*
 * Turns an ad XML feed, read by a SAX parser, into MobileAd objects that are appended to the list
 * given to the second constructor. startElement raises an in_* flag for each known child element,
 * characters writes text into the current ad's matching field while that flag is up, and
 * endElement lowers it again. When an AD closes, it is validated and then added. The version
 * attribute of DAP is copied into each ad, and endDocument empties the list unless a DAP closed
 * and the last COLL seen was named MOBILEAD.
 */
package net.daum.mobilead_private;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class XMLContentHandler extends DefaultHandler
{
	/**
	 * The ad being built. It is null between AD elements or once the ad has been rejected, which
	 * makes characters ignore the rest of that AD.
	 */
	private MobileAd newAd = null;
	private ArrayList<MobileAd> arrAds = null;
	
	/**
	 * Each in_* flag is true only while the parser is inside the element of that name, and
	 * characters routes text by these flags.
	 */
	private boolean in_type;
	private boolean in_text;
	private boolean in_curl;
	private boolean in_turl;
	private boolean in_ctype;
	private boolean in_imgUrl;
	private boolean in_ctypeimgUrl;
	private boolean in_bgimgUrl;
	private boolean in_bgcolor;
	private boolean in_txcolor;

	/**
	 * Holds the version attribute of the DAP element, which is copied into every AD started after
	 * it.
	 */
	private String tempVersion;
	private boolean isFinished;
	private boolean isMobileAd;

	/**
	 * Set from the type value and used to pick the validation rule. It is not reset per AD, so an
	 * AD with no type element uses the rule of the AD before it.
	 */
	private boolean isBannerAd;

	public XMLContentHandler()
	{
		super();
	}//XMLContentHandler

	public XMLContentHandler(final ArrayList<MobileAd> arrAds)
	{
		super();
		this.arrAds = arrAds;
	}//XMLContentHandler

	/**
	 * Nulls newAd when required fields are missing. Type B needs a non-empty image. Type T needs a
	 * non-empty image, ctypeimg and text, plus bgcolor and txcolor being present.
	 */
	private void checkValidation()
	{
		if(newAd==null)
			return;

		boolean valid = false;
		if(this.isBannerAd)
		{
			if(newAd.imgUrl!=null && newAd.imgUrl.length()>0)
				valid = true;
		}
		else
		{
			if( newAd.imgUrl()!=null && newAd.imgUrl().length()>0 &&
				newAd.ctypeimgUrl()!=null && newAd.ctypeimgUrl().length()>0 &&
				newAd.text()!=null && newAd.text().length()>0 &&
				newAd.bgcolor()!=null && newAd.txcolor()!=null)
				valid = true;
		}

		if(valid)
			return;

		newAd = null;
	}//checkValidation

	@Override
	public void characters(final char[] ch, final int start, final int length)
	{
		String value = new String(ch, start, length);
		if(value!=null && value.length()>0)
		{
			if(newAd==null)
				return;

			if(in_type)
			{
				// Only B, b, T or t are accepted. For example, "X" sets newAd to null, so the
				// whole AD is skipped.
				if(value.equals("B") || value.equals("b"))	//Banner Ad
				{
					this.isBannerAd = true;
					newAd.type = value;
				}//if
				else if(value.equals("T") || value.equals("t"))
				{
					this.isBannerAd = false;
					newAd.type = value;
				}//else if
				else
					newAd = null;
			}//if

			// Text and the URLs join chunks that SAX splits across calls. The other fields keep the
			// last chunk.
			if(in_text)
			{
				if(newAd.text==null)
					newAd.text = value;
				else
					newAd.text = new StringBuilder().append(newAd.text).append(value).toString();
			}//if

			if(in_imgUrl)
				newAd.imgUrl = newAd.imgUrl==null ? value : newAd.imgUrl + value;

			if(in_ctypeimgUrl)
				newAd.ctypeimgUrl = newAd.ctypeimgUrl==null ? value : newAd.ctypeimgUrl + value;

			if(in_bgimgUrl)
				newAd.bgimgUrl = newAd.bgimgUrl==null ? value : newAd.bgimgUrl + value;

			if(in_curl)
				newAd.curl = newAd.curl==null ? value : newAd.curl + value;

			if(in_turl)
				newAd.turl = newAd.turl==null ? value : newAd.turl + value;

			if(in_ctype)
				newAd.ctype = value;

			if(in_bgcolor)
			{
				try
				{
					newAd.bgcolor = value;
				}//try
				catch(final IllegalArgumentException e)
				{
					newAd.bgcolor = null;
				}//catch
			}//if

			if(in_txcolor)
			{
				try
				{
					newAd.txcolor = value;
				}//try
				catch(final IllegalArgumentException e)
				{
					newAd.txcolor = null;
				}//catch
			}//if
		}//if
		else
		{
			// A zero-length chunk inside type, curl or turl discards the ad.
			if(newAd==null)
				return;
			if(in_type || in_curl || in_turl)
				newAd = null;
		}//else
	}//characters

	/**
	 * Calling removeAll on the list with itself empties it, which also drops entries the caller
	 * put there before parsing.
	 */
	@Override
	public void endDocument() throws SAXException
	{
		// keep the ads only if a complete MOBILEAD collection was parsed
		if(!isFinished || !isMobileAd)
			arrAds.removeAll(arrAds);
	}//endDocument

	@Override
	public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException
	{
		if(localName.equals("DAP"))
		{
			isFinished = true;
			return;
		}//if

		if(localName.equals("AD"))
		{
			// checkValidation may null newAd, in which case nothing is added.
			checkValidation();

			if(newAd==null)
				return;

			// Each AD is validated and added when it closes, and then let go, so every AD of a
			// COLL is kept and none is added twice.
			arrAds.add(newAd);
			newAd = null;
			return;
		}//if

		// Closing a COLL changes nothing, so isMobileAd keeps the value from the last COLL opened.
		if(localName.equals("COLL"))
			return;

		if(localName.equals("type"))
		{
			in_type = false;
			return;
		}//if

		if(localName.equals("text"))
		{
			in_text = false;
			return;
		}//if

		if(localName.equals("image"))
		{
			in_imgUrl = false;
			return;
		}//if

		if(localName.equals("ctypeimg"))
		{
			in_ctypeimgUrl = false;
			return;
		}//if

		if(localName.equals("bgimg"))
		{
			in_bgimgUrl = false;
			return;
		}//if

		if(localName.equals("curl"))
		{
			in_curl = false;
			return;
		}//if

		if(localName.equals("turl"))
		{
			in_turl = false;
			return;
		}//if

		if(localName.equals("ctype"))
		{
			in_ctype = false;
			return;
		}//if

		if(localName.equals("bgcolor"))
		{
			in_bgcolor = false;
			return;
		}//if

		if(localName.equals("txcolor"))
		{
			in_txcolor = false;
			return;
		}//if
	}//endElement

	@Override
	public void startDocument() throws SAXException
	{
		// Clears the flags and the parse status at the start of each document, so one handler can
		// parse several feeds in turn.
		in_type = false;
		in_text = false;
		in_curl = false;
		in_turl = false;
		in_ctype = false;
		in_imgUrl = false;
		in_ctypeimgUrl = false;
		in_bgimgUrl = false;
		in_bgcolor = false;
		in_txcolor = false;

		tempVersion = null;

		isFinished = false;
		isMobileAd = false;

		isBannerAd = false;
	}//startDocument

	@Override
	public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException
	{
		if(localName.equals("DAP"))
		{
			tempVersion = atts.getValue("version");
			// Cleared here so that only a DAP which reaches its closing tag counts as finished.
			isFinished = false;
			return;
		}//if

		if(localName.equals("COLL"))
		{
			// The name must equal MOBILEAD exactly, in upper case, and a later COLL with another
			// name sets this back to false.
			if("MOBILEAD".equals(atts.getValue("name")))
				isMobileAd = true;
			else
				isMobileAd = false;

			return;
		}//if

		if(localName.equals("AD"))
		{
			// Any unfinished ad is dropped and replaced. The version is copied only if DAP had a
			// version attribute.
			newAd = new MobileAd();

			if(tempVersion==null)
				return;

			newAd.version = tempVersion;
			return;
		}//if

		if(localName.equals("type"))
		{
			in_type = true;
			return;
		}//if

		if(localName.equals("text"))
		{
			in_text = true;
			return;
		}//if

		if(localName.equals("image"))
		{
			in_imgUrl = true;
			return;
		}//if

		if(localName.equals("ctypeimg"))
		{
			in_ctypeimgUrl = true;
			return;
		}//if

		if(localName.equals("bgimg"))
		{
			in_bgimgUrl = true;
			return;
		}//if

		if(localName.equals("curl"))
		{
			in_curl = true;
			return;
		}//if

		if(localName.equals("turl"))
		{
			in_turl = true;
			return;
		}//if

		if(localName.equals("ctype"))
		{
			in_ctype = true;
			return;
		}//if

		if(localName.equals("bgcolor"))
		{
			in_bgcolor = true;
			return;
		}//if

		if(localName.equals("txcolor"))
		{
			in_txcolor = true;
			return;
		}//if
	}//startElement
}
