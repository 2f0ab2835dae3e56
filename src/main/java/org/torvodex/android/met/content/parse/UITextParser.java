/*
 * Reads a UI text XML stream and writes each <item> found inside a <uiText> element as one row
 * through the content resolver. parse(Context, InputStream) sets up a pull parser with namespaces
 * off and moves to the root tag. It then hands over to parse(Context, XmlPullParser), closes the
 * stream and returns null. That overload walks the root's children, readUiText walks each <uiText>
 * block, and readUiTextItem gathers an item's child fields and inserts them. The resolver is kept
 * in a field so the item reader can reach it without the Context.
 */
package org.torvodex.android.met.content.parse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.torvodex.android.met.data.MetAPIContract;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UITextParser extends BaseParser<Void> {

    // We don't use XML namespaces
    private static final String ns = null;
    /**
     * This field is set at the start of both parse overloads, before any item is read, and
     * readUiTextItem relies on it.
     */
    private ContentResolver mContentResolver;

    @Override
    public Void parse(Context context, InputStream in) throws XmlPullParserException, IOException {
        mContentResolver = context.getContentResolver();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            parse(context, parser);
        } finally {
            in.close();
        }
        return null;
    }

    @Override
    public void parse (Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
        // It is set again here because this overload can be called directly, with a parser already
        // on the parent's start tag, without going through the stream overload.
        mContentResolver = context.getContentResolver();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("uiText")) {
                readUiText(parser);
            } else {
                skip(parser);
            }

        }
    }

    private String readUiText(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "uiText");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("item")) {
                readUiTextItem(parser);
            } else {
                skip(parser);
            }

        }
        // This confirms the loop ended on </uiText>, the element's own end tag.
        parser.require(XmlPullParser.END_TAG, null, "uiText");
        return null;
    }

    // itemName, itemValue, accessibilityLabel, accessibilityHint.
    private String readUiTextItem(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "item");

        // A new ContentValues is made for each item, so a field missing from one item is left out
        // of its row instead of being carried over from the item before.
        ContentValues values = new ContentValues();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equals("itemName")) {
                String itemName = read(parser, "itemName");
                values.put("itemName", itemName);
                if ("ShopLabel".equals(itemName)) {
                    boolean b = true;
                    System.out.print(b);
                }
            } else if (tag.equals("itemValue")) {
                String itemValue = read(parser, "itemValue");
                values.put("itemValue", itemValue);
            } else if (tag.equals("accessibilityLabel")) {
                String accLabel = read(parser, "accessibilityLabel");
                values.put("accessibilityLabel", accLabel);
            } else if (tag.equals("accessibilityHint")) {
                String accHint = read(parser, "accessibilityHint");
                values.put("accessibilityHint", accHint);
            } else {
                skip(parser);
            }

        }
        String test = values.getAsString("itemName");
        if ("ShopLabel".equals(test)) {
            boolean b = true;
            System.out.print(b);
        }

        // accessibility texts replace existing rows, regular texts are inserted
        mContentResolver.insert(MetAPIContract.UITextColumns.CONTENT_URI.buildUpon()
                .appendQueryParameter("op",
                        getIsAccessibilityParser() ? "replace" : "insert").build(), values);
        // This confirms the parser ended on </item> after the field loop.
        parser.require(XmlPullParser.END_TAG, null, "item");
        return null;
    }

}
