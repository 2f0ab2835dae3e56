/*
 * Copies an artwork's detail fields, such as medium, dimensions, dating and credit, from a details
 * element onto a Card. The Card is either supplied by the caller or created empty by the
 * no-argument constructor. parse returns nothing, so the caller sees the results only through the
 * Card it holds. Children with no matching setter go to skip.
 */
package org.torvodex.android.met.content.parse;

import android.content.Context;

import java.io.IOException;

import org.torvodex.android.met.data.Card;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GalleryParser extends BaseParser {

	/**
	 * Each parse call writes into this same card, so a second parse overwrites any field it meets
	 * again and leaves the others as they were.
	 */
	private Card mCard;

	public GalleryParser() {
		// Every field of this fresh card that the details element does not mention keeps the Card
		// default.
		mCard = new Card();
	}
	
	public GalleryParser(Card card) {
		// The caller's own card is written to in place by parse.
		mCard = card;
	}
	
	@Override
	public void parse(Context context, XmlPullParser parser) throws IOException, XmlPullParserException {
    	// Expects the parser on a details START_TAG; the loop ends at the first END_TAG it reaches
    	// at this level, which closes details.
    	parser.require(XmlPullParser.START_TAG, null, "details");
    	
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("medium")) {
	        	String medium = read(parser, "medium");
	        	mCard.setMedium(medium);
            } else if (name.equals("dimensions")) {
	        	String dimensions = read(parser, "dimensions");
	        	mCard.setDimensions(dimensions);
            } else if (name.equals("accessionNumber")) {
	        	String accessionNumber = read(parser, "accessionNumber");
	        	mCard.setAccessionNumber(accessionNumber);
            } else if (name.equals("reign")) {
	        	String reign = read(parser, "reign");
	        	mCard.setReign(reign);
            } else if (name.equals("dynasty")) {
	        	String dynasty = read(parser, "dynasty");
	        	mCard.setDynasty(dynasty);
            } else if (name.equals("culture")) {
	        	String culture = read(parser, "culture");
	        	mCard.setCulture(culture);
            } else if (name.equals("geography")) {
	        	String geography = read(parser, "geography");
	        	mCard.setGeography(geography);
            } else if (name.equals("classification")) {
	        	String classification = read(parser, "classification");
	        	mCard.setClassification(classification);
            } else if (name.equals("dated")) {
	        	String dated = read(parser, "dated");
	        	mCard.setDated(dated);
            } else if (name.equals("creditLine")) {
	        	String creditLine = read(parser, "creditLine");
	        	// creditLine is stored through setCredit, so it fills the card's credit field.
	        	mCard.setCredit(creditLine);
            } else if (name.equals("copyright")) {
	        	String copyright = read(parser, "copyright");
	        	mCard.setCopyright(copyright);
            } else if (name.equals("galleryLabel")) {
	        	String galleryLabel = read(parser, "galleryLabel");
	        	mCard.setGalleryLabel(galleryLabel);
	        } else {
                skip(parser);
            }
        }
	}
}
