/*
 * Reads one dashboard element and inserts one row into the feed table for each feed child. Each
 * row carries the dashboard's id attribute, the name read so far, and the feed's frequency, type
 * and path text. A name element must come before the feeds; otherwise their title is null. Several
 * feeds produce several rows that share the same id and title.
 */
package org.torvodex.android.met.content.parse;

import android.content.ContentValues;
import android.content.Context;

import java.io.IOException;

import org.torvodex.android.met.data.MetAPIContract;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DashboardParser extends BaseParser {
	
	public DashboardParser() {
		
	}
	
	@Override
	public void parse(Context context, XmlPullParser parser) throws IOException, XmlPullParserException {
		String name = null, slug = null;
		
        parser.require(XmlPullParser.START_TAG, null, "dashboard");
        // The id attribute can only be read while the parser stands on the dashboard START_TAG, so
        // it is taken before the loop moves on.
        slug = parser.getAttributeValue(null, "id");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            
            String tag = parser.getName();
            if ( tag.equals("name")) {
            	name = read(parser, "name");
            } else if ( tag.equals("feed")) {
            	
            	// A new ContentValues for each feed keeps one feed's columns from carrying over
            	// into the next row.
            	ContentValues values = new ContentValues();
        		values.put("id", slug);
            	values.put("title", name);
            	readFeed(values,parser);
            	context.getContentResolver().insert(MetAPIContract.FeedColumns.CONTENT_URI, values);
            }
            else {
            	skip(parser);
            }
        }          
        
        parser.require(XmlPullParser.END_TAG, null, "dashboard");
	}
	
    private void readFeed(ContentValues values, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "feed");
        // Both attributes are taken on the START_TAG, before readText advances the parser; an
        // absent attribute is stored as null.
        String updateFrequency = parser.getAttributeValue(null, "updateFrequency");
        String feedType = parser.getAttributeValue(null, "type");
        
		values.put("frequency", updateFrequency);
    	values.put("type", feedType);
        
        String path = readText(parser);
		values.put("path", path);       
        parser.require(XmlPullParser.END_TAG, null, "feed");
    }
 
}
