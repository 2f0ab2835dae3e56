/*
 * Reads a locations XML document from a pull parser already on its <locations> start tag, and
 * stores each <location> element as one row in the location content provider. For each location,
 * readLocation builds a Location object from the child elements: latitude and longitude text, one
 * list of days per <hours> block, and the <closedDates> list. That object is serialized to a JSON
 * string and inserted, together with the element's name attribute, as the "id" and "data" columns.
 * Each method expects the parser on its element's start tag and returns with it on the matching
 * end tag, which lets the caller's loop carry on from there.
 */
package org.torvodex.android.met.content.parse;

import android.content.ContentValues;
import android.content.Context;

import com.lorretor.android.parser.json.JSON;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.torvodex.android.met.data.Location;
import org.torvodex.android.met.data.MetAPIContract;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for location xml.
 *
 */
public class LocationParser extends BaseParser {

    @Override
    public void parse(Context context, XmlPullParser  parser) throws IOException, XmlPullParserException {
        //<locations>
        parser.require(XmlPullParser.START_TAG, null, "locations");
        // The loop ends at the first END_TAG on this level, which is </locations>, because each
        // child element is consumed in full by readLocation or skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            //start reading all locations
            //<location name="lehman">
            ContentValues cv = new ContentValues();
            // The name is read before the tag check, while the parser is still on the start tag;
            // it is only used when this element is a <location>.
            String name = parser.getAttributeValue(null, "name");
            cv.put("id", name);

            if (parser.getName().equals("location")) {
                Location location = readLocation(cv, parser);
                // The whole parsed Location goes into one JSON string, so coordinates, hours and
                // closed dates all live in the single "data" column.
                String jsonLoc = JSON.toJSONString(location);
                cv.put("data", jsonLoc);
                // There is one insert per <location> element, in document order.
                context.getContentResolver().insert(MetAPIContract.LocationColumns.CONTENT_URI, cv);
            } else {
                //<museum>The Met Cloisters</museum>
                skip(parser);
            }
        }
    }

    public Location readLocation(ContentValues cv, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "location");
        Location location = new Location();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            //        <latitude>42.868822</latitude>
            //        <longitude>-81.950076</longitude>
            String tag = parser.getName();
            if (tag.equals("latitude")) {
                location.setLatitude(read(parser,"latitude"));
            } else if (tag.equals("longitude")) {
                location.setLongitude(read(parser,"longitude"));
            } else if (tag.equals("hours")) {
                // The months attribute is read here because readHours moves the parser past the
                // <hours> start tag; every day of the block gets this same string.
                String months = parser.getAttributeValue(null, "months");
                ArrayList<Location.Day> days = readHours(parser, months);
                // A location with several <hours> blocks, each covering its own set of months,
                // calls addDays once per block.
                location.addDays(days);
            } else if (tag.equals("closedDates")) {
                ArrayList<String> dates = readClosedDates(parser);
                // Dates are kept as the raw element text, for example "12-25-2015", with no date
                // parsing.
                location.setCloseDates(dates);
            } else {
                skip(parser);
            }
        }
        return location;
    }

    /**
     * <hours months="January February March April July August September October December">
     *     <day name="monday" open="10:00:00" close="17:00:00" />
     *     <day name="tuesday" open="10:00:00" close="17:00:00" />
     *     <day name="wednesday" open="10:00:00" close="21:00:00" />
     *     <day name="thursday" open="10:00:00" close="17:00:00" />
     *     <day name="friday" open="10:00:00" close="17:00:00" />
     *     <day name="saturday" open="10:00:00" close="17:00:00" />
     *     <day name="sunday" open="13:00:00" close="17:00:00" />
     * </hours>
     */
    private ArrayList<Location.Day> readHours(XmlPullParser parser, String months) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "hours");

        ArrayList<Location.Day> days = new ArrayList<Location.Day>();
        String tag = "";
        // nextTag skips whitespace and lands on the first <day> start tag, or on </hours> when the
        // block has no days, in which case the loop below never runs.
        parser.nextTag();//get to first <day>
        tag = parser.getName();

        while (tag.equals("day")) {
            //            <day name="monday" open="10:00:00" close="17:00:00" />
            Location.Day day = new Location.Day();
            day.setMonths(months);
            day.setName(parser.getAttributeValue(null, "name"));
            String close = parser.getAttributeValue(null, "close");
            String open = parser.getAttributeValue(null, "open");
            Date closeD = null;
            Date openD = null;
            try {
                closeD = new SimpleDateFormat("HH:mm:ss").parse(close);
                openD = new SimpleDateFormat("HH:mm:ss").parse(open);
                // Converts 24-hour to 12-hour text, e.g. "17:00:00" becomes "5:00 PM" and
                // "13:00:00" becomes "1:00 PM", in English whatever the default locale, as
                // LocationHoursRetrieve reads it back. A time that fails to parse leaves the
                // day's hours null.
                String closeStr = new SimpleDateFormat("h:mm a", Locale.US).format(closeD);
                String openStr = new SimpleDateFormat("h:mm a", Locale.US).format(openD);
                day.setOpen(openStr);
                day.setClose(closeStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The day is added whether or not its times parsed.
            days.add(day);
            // Each self-closing <day/> still yields a START_TAG and an END_TAG, so two nextTag
            // calls are needed: the first reaches </day> and the second reaches the next <day> or
            // </hours>. The loop then ends on </hours>.
            parser.nextTag();
            parser.nextTag();
            tag = parser.getName();
        }
        return days;
    }



    private ArrayList<String> readClosedDates(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "closedDates");

        ArrayList<String> dates = new ArrayList<String>();
        // The loop collects only <date> children, in document order, and stops at </closedDates>;
        // an empty element gives an empty list.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            //        <date>01-01-2015</date>
            //        <date>07-04-2015</date>
            //        <date>11-24-2015</date>
            //        <date>12-25-2015</date>
            if (parser.getName().equals("date")) {
                dates.add(read(parser,"date"));
            } else {
                skip(parser);
            }
        }
        return dates;
    }

}
