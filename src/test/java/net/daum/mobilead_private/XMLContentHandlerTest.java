/*
 * Feeds hand-built ad replies through a namespace-aware SAX reader into XMLContentHandler and
 * checks which ads land in the list it is given. A text ad is kept only when its text, type image
 * and text colour are present, and a banner only when it has its image. Ads of other types, and
 * ads in other collections, are dropped.
 */
package net.daum.mobilead_private;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The rules by which an ad reply is accepted, parsed as AdHttpContext parses it. */
public class XMLContentHandlerTest {
	/**
	 * A complete text ad. Tests remove one element with replace to see the ad refused.
	 */
	static final String TEXT_AD = "<type>T</type><text>hi</text><image>i</image><ctypeimg>c</ctypeimg>"
			+ "<curl>u</curl><turl>t</turl><bgcolor>#FFFFFF</bgcolor><txcolor>#000000</txcolor>";

	/**
	 * Wraps the AD body in DAP and COLL elements under the given collection name. The handler adds
	 * each accepted ad to ads, so an empty list means the ad was refused.
	 */
	static ArrayList<MobileAd> parse(String collection, String ad) throws Exception {
		ArrayList<MobileAd> ads = new ArrayList<MobileAd>();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XMLReader reader = spf.newSAXParser().getXMLReader();
		reader.setContentHandler(new XMLContentHandler(ads));
		reader.parse(new InputSource(new StringReader("<DAP version=\"1.0\"><COLL name=\"" + collection + "\"><AD>" + ad + "</AD></COLL></DAP>")));
		return ads;
	}

	@Test
	public void textAdNeedsBothImagesTextAndColours() throws Exception {
		MobileAd ad = parse("MOBILEAD", TEXT_AD).get(0);
		assertEquals("T|hi|i|c|u|t|#FFFFFF|#000000", ad.type() + "|" + ad.text() + "|" + ad.imgUrl() + "|" + ad.ctypeimgUrl() + "|"
				+ ad.curl() + "|" + ad.turl() + "|" + ad.bgcolor() + "|" + ad.txcolor());
		// Removing the text colour, the type image or the text each makes the handler refuse the
		// text ad.
		assertTrue(parse("MOBILEAD", TEXT_AD.replace("<txcolor>#000000</txcolor>", "")).isEmpty());
		assertTrue(parse("MOBILEAD", TEXT_AD.replace("<ctypeimg>c</ctypeimg>", "")).isEmpty());
		assertTrue(parse("MOBILEAD", TEXT_AD.replace("<text>hi</text>", "")).isEmpty());
	}

	@Test
	public void bannerAdNeedsOnlyItsImage() throws Exception {
		assertEquals("B", parse("MOBILEAD", "<type>B</type><image>b</image>").get(0).type());
		// Without an image the banner is refused.
		assertTrue(parse("MOBILEAD", "<type>B</type>").isEmpty());
	}

	@Test
	public void aCollectionKeepsEveryAdWithWholeUrls() throws Exception {
		// The body closes the first AD and opens a second, so one collection holds two ads. The
		// &amp; checks that an entity inside a URL is joined back into one string, since SAX may
		// deliver text in several pieces.
		ArrayList<MobileAd> ads = parse("MOBILEAD", TEXT_AD.replace("<curl>u</curl>", "<curl>http://x/?a=1&amp;b=2</curl>")
				+ "</AD><AD><type>B</type><image>b</image>");
		assertEquals(2, ads.size());
		assertEquals("http://x/?a=1&b=2", ads.get(0).curl());
		assertEquals("B", ads.get(1).type());
	}

	@Test
	public void otherTypesAndCollectionsAreDropped() throws Exception {
		assertTrue(parse("MOBILEAD", TEXT_AD.replace("<type>T</type>", "<type>X</type>")).isEmpty());
		// A collection name other than MOBILEAD yields nothing, even for a valid ad.
		assertTrue(parse("OTHER", TEXT_AD).isEmpty());
	}
}
