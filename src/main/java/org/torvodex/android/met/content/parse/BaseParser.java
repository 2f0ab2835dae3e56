/*
 * Base for the XML pull parsers. It holds an accessibility flag, two do-nothing parse entry points
 * for subclasses to override, and helpers that read element text and skip subtrees. read and skip
 * both leave the parser on the END_TAG of the element they started on, which keeps callers'
 * next()-until-END_TAG loops aligned.
 */
package org.torvodex.android.met.content.parse;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseParser<T> {

    private boolean mIsAccessibilityParser;

    /**
     * Returns this so the flag can be set and parse called in one chain.
     */
    public BaseParser setIsAccessibilityParser(boolean isAccessibilityParser) {
        mIsAccessibilityParser = isAccessibilityParser;
        return this;
    }

    public boolean getIsAccessibilityParser() {
        return mIsAccessibilityParser;
    }

    public T parse (Context context, InputStream inStream)
            throws XmlPullParserException, IOException {
        return null;
    }

    public void parse (Context context, XmlPullParser parser)
            throws XmlPullParserException, IOException {}

    protected String read(XmlPullParser parser, String endpointTag)
            throws IOException, XmlPullParserException {
        String value;
        // Only for itemValue: an empty <itemValue/> is moved to its END_TAG by nextTag and gives
        // "". Every other tag goes through readText, then the require confirms the parser ended on
        // that tag's END_TAG.
        if ("itemValue".equals(endpointTag) && parser.isEmptyElementTag()) {
            parser.nextTag();
            value = "";
        } else {
            parser.require(XmlPullParser.START_TAG, null, endpointTag);
            value = readText(parser, endpointTag);
            parser.require(XmlPullParser.END_TAG, null, endpointTag);
        }
        return value;
    }

    /**
     * Reads a single TEXT event. If the element is empty, it returns "" with the parser on
     * whatever event next() produced. Errors inside are caught and printed, and the text gathered
     * so far is returned.
     */
    protected String readText(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        String result = "";
        try {
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                parser.nextTag();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Reads text up to the end tag named endpointTag, turning nested br tags into line breaks.
     */
    protected String readText(XmlPullParser parser, String endpointTag)
            throws IOException, XmlPullParserException {
        String result = "";
        try {
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                parser.nextTag();
            }

            String name = parser.getName();
            // Collects text until the END_TAG named endpointTag. For example, "a<br/>b" yields
            // "a\nb" and "<br/>b" yields "\nb".
            while (!name.equals(endpointTag)) {
                // An empty <br/> produces both a START_TAG and an END_TAG named br. Only the start
                // adds the line break, so each br counts once.
                if ((parser.getEventType() == XmlPullParser.START_TAG) &&
                        "br".equals(name)) {
                    result += "\n";
                }
                // Text after any nested tag is appended. Tags other than br only update name, so
                // their text is kept but the tags themselves are dropped.
                parser.next();
                if (parser.getEventType() == XmlPullParser.TEXT) {
                    result += parser.getText();
                } else if ((parser.getEventType() == XmlPullParser.START_TAG) ||
                        (parser.getEventType() == XmlPullParser.END_TAG)) {
                    name = parser.getName();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Must start on a START_TAG. depth counts open elements: for <a><b/></a>, b's start makes 2,
     * b's end makes 1 and a's end makes 0. The parser is left on a's END_TAG.
     */
    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
