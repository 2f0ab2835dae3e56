package org.torvodex.android.met.content.parse;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads index.xml (and accessibilityStrings.xml with the accessibility flag set) by handing each
 * child of the root to its own parser. Errors are not caught: IndexRequest reports them as a
 * failed request.
 */
public class IndexParser extends BaseParser<Void> {

    public IndexParser() {}

    @Override
    public Void parse(Context context, InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        // On the root start tag; each sub-parser leaves the parser on its element's end tag.
        parser.nextTag();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("appConfig")) {
                new AppConfigParser().setIsAccessibilityParser(getIsAccessibilityParser()).parse(context, parser);
            } else if (name.equals("frames")) {
                new FrameParser().parse(context, parser);
            } else if (name.equals("dashboard")) {
                new DashboardParser().parse(context, parser);
            } else if (name.equals("locations")) {
                new LocationParser().parse(context, parser);
            } else if (name.equals("uiTexts")) {
                new UITextParser().setIsAccessibilityParser(getIsAccessibilityParser()).parse(context, parser);
            } else {
                skip(parser);
            }
        }
        return null;
    }
}
