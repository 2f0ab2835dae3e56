/*
 * Reads a notifications XML stream into a list of MetNotification objects and returns it without
 * storing anything. parse(Context, InputStream) opens a pull parser with namespace processing off,
 * moves to the root tag, and hands over to readNotifications. readNotifications collects one
 * object per <notification> element and fills in its start and end dates from attributes.
 * readNotification fills the remaining fields from child elements through small per-tag readers,
 * all built on the overridden readText, while skip throws away any subtree it does not know.
 */
package org.torvodex.android.met.content.parse;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.torvodex.android.met.data.MetNotification;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NotificationParser extends BaseParser {

    // We don't use XML namespaces
    private static final String ns = null;

    @Override
    public void parse(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {

    }

    @Override
    public List<MetNotification> parse(Context context, InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(in, null);
            // This moves from the document start to the root element's start tag, which
            // readNotifications expects to be current.
            parser.nextTag();
            return readNotifications(parser);
        } finally {
            // The stream is closed in finally, so it is closed when parsing throws as well as when
            // it returns.
            in.close();
        }
    }

    private List<MetNotification> readNotifications(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<MetNotification> listOfEntries = new ArrayList<>();

        // The require only runs when the root name matches "notifications" ignoring case; any
        // other root is still scanned for <notification> children.
        if (parser.getName().equalsIgnoreCase("notifications")) {
            parser.require(XmlPullParser.START_TAG, ns, "notifications");
        }
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equals("notification")) {
                // get attributes
                String startDate = parser.getAttributeValue(null, "startDate");
                String endDate = parser.getAttributeValue(null, "endDate");
                // add entry to list
                MetNotification notification = readNotification(parser);
                notification.setStartDate(startDate);
                notification.setEndDate(endDate);

                listOfEntries.add(notification);
            } else {
                skip(parser);
            }
        }
        return listOfEntries;
    }

//    <notification id="0001">
//        <display>false</display>
//        <title>ALL-IOS-Quoth</title>
//        <type>ALL-ANDROID</type>
//        <link></link>
//        <image></image>
//        <text>Here is the short version of the developer's letter thing</text>
//    </notification>

    public MetNotification readNotification(XmlPullParser parser) throws IOException, XmlPullParserException {
        MetNotification notification = new MetNotification();
        parser.require(XmlPullParser.START_TAG, ns, "notification");
        boolean isAndroid = false;

        // The loop checks the end tag's name because the children of <android> are read inline
        // rather than skipped. For example, in
        // <notification><android><title>X</title></android></notification> the title is read,
        // </android> does not stop the loop, and </notification> does.
        while (parser.next() != XmlPullParser.END_TAG || !parser.getName().equals("notification")) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                if (isAndroid && parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("android")) {
                    isAndroid = false;
                }
                continue;
            }

            String name = parser.getName();
            // Nothing is skipped here, so the following loop passes read the <android> element's
            // children into the same notification; a tag that appears both inside and outside it
            // calls its setter twice.
            if (name.equals("android")) {
                isAndroid = true;
            } else if (name.equals("text")) {
                notification.setText(readNotificationText(parser));
            } else if (name.equals("title")) {
                notification.setTitle(readNotificationTitle(parser));
            } else if (name.equals("type")) {
                notification.setType(readNotificationType(parser));
            } else if (name.equals("id")) {
                // The id comes from a child <id> element; an id attribute on <notification>, as in
                // the sample above, is not read.
                notification.setId(readNotificationId(parser));
            } else if (name.equals("link")) {
                notification.setAppLink(readAppLink(parser));
            } else if( name.equals("display")) {
                // Only the text "true", in any letter case, makes the notification active; empty
                // text gives false, and a missing <display> never calls setActive.
                boolean isActive = readText(parser).equalsIgnoreCase("true");
                notification.setActive(isActive);
            }  else {
                skip(parser);
            }

        }  //end while
        return notification;
    }

    private String readNotificationId(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "id");
        // readText leaves the parser on </id>, which the next require confirms. For an empty
        // <id></id>, readText returns "" and the parser is already on the end tag, so the check
        // still passes.
        String id = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "id");
        return id.trim();
    }

    // title, type, text
    private String readNotificationType(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "type");
        String type = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "type");
        return type.trim();
    }

    private String readNotificationTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "title");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "title");
        return title.trim();
    }

    private String readNotificationText(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "text");
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "text");
        return text.trim();
    }

    private String readAppLink(XmlPullParser parser) throws IOException, XmlPullParserException {
        String link = "";
        parser.require(XmlPullParser.START_TAG, ns, "link");
        link = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "link");
        // Unlike the other readers, the link is returned untrimmed.
        return link;
    }


    //this is only valid when the tag pattern looks like this
    //<summary type="text">Lehmon...</summary>
    //Lehmon.. is the text

    @Override
    protected String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For <title>Hi</title>, next() gives TEXT "Hi" and nextTag() reaches </title>. For an
        // empty element, next() is already the END_TAG, so the result stays "" and the parser
        // stays there.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    @Override
    protected  void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts open elements below the start tag, for example <a><b/></a>: <b> makes it 2,
        // </b> makes it 1, </a> makes it 0. The parser is left on the skipped element's own end
        // tag.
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
