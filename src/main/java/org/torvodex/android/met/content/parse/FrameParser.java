/*
 * Reads a frames element and inserts one row into the frame table for each frame child. Each row
 * holds the frame's id attribute, its name (stored as title), its color, and its feed's update
 * frequency and path. The top, mid and bottom message sections are each stored as a JSON array
 * string of objects with message and active fields. Children that are not recognised at any level
 * are passed to skip.
 */
package org.torvodex.android.met.content.parse;

import android.content.ContentValues;
import android.content.Context;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.torvodex.android.met.data.MetAPIContract;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FrameParser extends BaseParser {

	public FrameParser() {
		
	}
	
	@Override
	public void parse(Context context, XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, "frames");
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            
            String name = parser.getName();
            if (name.equals("frame")) {

            	// The id attribute is read while the parser is still on the frame START_TAG,
            	// because readFrame moves the parser away from it.
            	String slug = parser.getAttributeValue(null, "id");

            	ContentValues values = new ContentValues();
        		values.put("id", slug);

                // readFrame fills values in place; the row is inserted only after the whole frame
                // has been read.
                readFrame(values, parser);
        		context.getContentResolver().insert(MetAPIContract.FrameColumns.CONTENT_URI, values);
            } else {
            	skip(parser);
            }
        }          
	}
	
    private void readFrame(ContentValues values,  XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "frame");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
  
            if (name.equals("messages")) {
            	
                readMessages(values, parser);
                
            } else if (name.equals("feed")) {
                
                readFeed(values, parser);

            } else if (name.equals("name")) {
                
            	String title = read(parser, "name");
            	// ContentValues keeps one value per key, so if a frame has repeated name or color
            	// elements, the last one is kept.
            	values.put("title", title);

            } else if (name.equals("color")) {
                
            	String color = read(parser, "color");
            	values.put("color", color);

            } else {
            	skip(parser);
            }
        }          
    }
    
    /**
     * Reads one section's messages and stores them as a JSON string under the column. It also
     * returns the array, and the end-tag check confirms the parser has reached the section's
     * close.
     */
    private JSONArray readMessageSection(ContentValues values, XmlPullParser parser, String tag, String column) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        JSONArray messages = readMessage(parser);
        values.put(column, messages.toString());
        parser.require(XmlPullParser.END_TAG, null, tag);
        return messages;
    }
   
    private void readMessages(ContentValues values, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "messages");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            
            String name = parser.getName();
            if (name.equals("top")) {
                
                // Each section's tag name is also used as its column name.
                readMessageSection(values, parser, "top", "top");

            } else if (name.equals("mid")) {
                
                readMessageSection(values, parser, "mid", "mid");
                
            } else if (name.equals("bottom")) {
                
                readMessageSection(values, parser, "bottom", "bottom");
                
            } else {
            	skip(parser);
            }
        }          
   }
   
    private JSONArray readMessage(XmlPullParser parser) throws IOException, XmlPullParserException {
        JSONArray jsonArray = new JSONArray();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("message")) {
            	
                JSONObject jsonObject = null;
                // The attribute is taken before readText moves the parser off the message
                // START_TAG.
                String active = parser.getAttributeValue(null, "active");
                String message = readText(parser);
				try {
					jsonObject = new JSONObject();
					jsonObject.put("message", message);
					// Only the literal "false", in any letter case, makes a message inactive:
					// active="FALSE" gives false, while a missing attribute (null) or "no" gives
					// true.
					jsonObject.put("active", !"false".equalsIgnoreCase(active));
					
					jsonArray.put(jsonObject);

				} catch (JSONException e) {
					// A message whose JSON object cannot be built is left out, and the remaining
					// messages are still read.
					e.printStackTrace();
				}       
            } else {
            	skip(parser);
            }
        }        
        return jsonArray;
    }

    private void readFeed(ContentValues values, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "feed");
        String updateFrequency = parser.getAttributeValue(null, "updateFrequency");
    	// The frequency is stored under the key updateFrequency; a missing attribute is put as
    	// null.
    	values.put("updateFrequency", updateFrequency);
        
        String path = readText(parser);  
		values.put("path", path);
		
        parser.require(XmlPullParser.END_TAG, null, "feed");
    }
}
