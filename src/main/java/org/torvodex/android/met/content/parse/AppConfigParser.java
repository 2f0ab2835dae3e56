/*
 * Walks one appConfig XML element with a pull parser and turns its children into content-provider
 * rows. URL children become itemName/itemValue rows in the UI text table, and each uiMessage
 * becomes a row in the UI message table. A uiTexts subtree is handed to a UITextParser that
 * carries this parser's accessibility flag. The content resolver is fetched at the start of
 * parse(Context, XmlPullParser) and cleared at its end, and every private helper inserts through
 * it, so they only work during that call. Children that are not recognised are consumed whole by
 * skip so the loop stays aligned.
 */
package org.torvodex.android.met.content.parse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.torvodex.android.met.data.MetAPIContract;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppConfigParser extends BaseParser {

    /**
     * Set only while parse(Context, XmlPullParser) runs. The private read helpers depend on it
     * being non-null.
     */
    private ContentResolver mContentResolver;

    public AppConfigParser() {}

    @Override
    public Object parse (Context context, InputStream inStream)
            throws XmlPullParserException, IOException {

        // The stream entry point does no parsing and returns null. Content is read only through
        // the XmlPullParser overload.
        return null;
    }

    @Override
    public void parse(Context context, XmlPullParser parser)
            throws XmlPullParserException, IOException {

        mContentResolver = context.getContentResolver();

        // Precondition: the parser sits on the appConfig start tag. Each branch consumes its child
        // through to that child's END_TAG, so the first END_TAG this loop sees is appConfig's own.
        parser.require(XmlPullParser.START_TAG, null, "appConfig");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String appConfigTag = parser.getName();
            if (appConfigTag.equals("putConstantsInAppDelegateHeader")) {
                // Parsed but not stored
                Boolean.parseBoolean(read(parser, "putConstantsInAppDelegateHeader"));
            } else if (appConfigTag.equals("googleAnalyticsKey")) {
                read(parser, "googleAnalyticsKey");
            } else if (appConfigTag.equals("purchaseTicketURL")){
                // The stored itemName does not always copy the tag's spelling. purchaseTicketURL
                // is saved as "purchaseTicketsUrl" and ticketEventsURL as "ticketsEventsUrl",
                // while termsURL stays "termsURL". Readers must use the stored names.
                String purchaseTicketURL = read(parser, "purchaseTicketURL");
                // One insert per occurrence, so a tag that appears twice is inserted twice.
                mContentResolver.insert(MetAPIContract.UITextColumns.CONTENT_URI,
                        getLinkValues(purchaseTicketURL, "purchaseTicketsUrl"));
            } else if (appConfigTag.equals("termsURL")){
                String termsURL = read(parser, "termsURL");
                mContentResolver.insert(MetAPIContract.UITextColumns.CONTENT_URI,
                        getLinkValues(termsURL, "termsURL"));
            } else if (appConfigTag.equals("privacyURL")){
                String privacyURL = read(parser, "privacyURL");
                mContentResolver.insert(MetAPIContract.UITextColumns.CONTENT_URI,
                        getLinkValues(privacyURL, "privacyUrl"));
            } else if (appConfigTag.equals("todayEventsURL")){
                String todayEventsURL = read(parser, "todayEventsURL");
                mContentResolver.insert(MetAPIContract.UITextColumns.CONTENT_URI,
                        getLinkValues(todayEventsURL, "todayEventsUrl"));
            } else if (appConfigTag.equals("memberEventsURL")){
                String memberEventsURL = read(parser, "memberEventsURL");
                mContentResolver.insert(MetAPIContract.UITextColumns.CONTENT_URI,
                        getLinkValues(memberEventsURL, "memberEventsUrl"));
            } else if (appConfigTag.equals("ticketEventsURL")){
                String ticketEventsURL = read(parser, "ticketEventsURL");
                mContentResolver.insert(MetAPIContract.UITextColumns.CONTENT_URI,
                        getLinkValues(ticketEventsURL, "ticketsEventsUrl"));
            } else if (appConfigTag.equals("dynamicMessageMinimum")){
                Integer.parseInt(read(parser, "dynamicMessageMinimum"));
            } else if (appConfigTag.equals("dataSources")){
                readDataSources(parser);
            } else if (appConfigTag.equals("uiTexts")){
                // The nested parser reads the uiTexts subtree from the same XmlPullParser and must
                // leave it on uiTexts' END_TAG for this loop to continue correctly.
                new UITextParser().setIsAccessibilityParser(getIsAccessibilityParser()).parse(context, parser);
            } else if (appConfigTag.equals("uiMessages")){
                readUiMessages(parser);

            } else {
                skip(parser);
            }
        }
        // Released once the appConfig element has been fully read.
        mContentResolver = null;
    }

    /**
     * Builds the two-column row shape shared by every link row here: itemName holds the key and
     * itemValue holds the URL text.
     */
    private ContentValues getLinkValues(String linkURL, String linkName) {
        ContentValues values = new ContentValues();
        values.put("itemName", linkName);
        values.put("itemValue", linkURL);
        return values;
    }

    /**
     * Only dataURL children are kept, each stored as a "dataUrl" row. Several dataURL elements
     * insert several rows under the same itemName.
     */
    private void readDataSources(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "dataSources");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String dataSourcesTag = parser.getName();
            if (dataSourcesTag.equals("dataURL")) {
                String dataURL = read(parser, "dataURL");
                mContentResolver.insert(MetAPIContract.UITextColumns.CONTENT_URI,
                        getLinkValues(dataURL, "dataUrl"));
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "dataSources");

    }

    /**
     * Each uiMessage child becomes one row in the UI message table. The return value is always
     * null.
     */
    private String readUiMessages(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "uiMessages");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("uiMessage")) {
                // Attributes can only be read while the parser is on the start tag, so type is
                // taken before readUiMessage moves past it. If the attribute is absent, the value
                // is null.
                String type = parser.getAttributeValue(null,"type");
                ContentValues values = readUiMessage(parser);
                values.put("type", type);
                mContentResolver.insert(
                        MetAPIContract.UIMessageColumns.CONTENT_URI, values);
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "uiMessages");

        return null;
    }

    /**
     * Gathers the message text and button columns of one uiMessage into a single ContentValues. A
     * repeated message tag overwrites the earlier text.
     */
    private ContentValues readUiMessage(XmlPullParser parser) throws IOException, XmlPullParserException {
        ContentValues values = new ContentValues();
        parser.require(XmlPullParser.START_TAG, null, "uiMessage");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String messageTag = parser.getName();
            if (messageTag.equals("message")) {
                String message = read(parser, "message");
                values.put("message", message);
            }  else if (messageTag.equals("buttons")){
                readButtons(values, parser);
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "uiMessage");
        return values;
    }

    private String readButtons(ContentValues values, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "buttons");
        // Buttons are numbered from 1 in document order, and readButton uses the number to choose
        // its column pair. The method returns null.
        int count = 0;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("button")) {
                count++;
                readButton(count, values, parser);
            } else {
                    skip(parser);
            }
        }
        return null;

    }

    private String readButton(
            int count,
            ContentValues values,
            XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, "button");
        // The type attribute is read before readText moves the parser off the start tag.
        String buttonType = parser.getAttributeValue(null,"type");
        // For <button type="x">OK</button>, readText returns "OK" and leaves the parser on the
        // END_TAG. For an empty <button/>, next() lands directly on END_TAG and "" is returned, so
        // the require below still holds.
        String buttonText = readText(parser);
        // Only the first two buttons are stored
        if (count == 1) {
            values.put("buttonLabelOne", buttonText);
            values.put("buttonTypeOne", buttonType);
        } else if (count == 2){
            values.put("buttonLabelTwo", buttonText);
            values.put("buttonTypeTwo", buttonType);
        }
        parser.require(XmlPullParser.END_TAG, null, "button");
        return buttonText;
    }
}
