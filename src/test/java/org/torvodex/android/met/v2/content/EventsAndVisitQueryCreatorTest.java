/*
 * Builds card tables in an in-memory SQLite database and checks the rows three query creators
 * return: member events, featured events and Visit. Rows are turned into short strings ("id/type"
 * or "#header"), so one list comparison checks order, grouping into months and extra rows
 * together. Dates are built from the current clock, so the event and artwork rows fall into the
 * expected months and days on any run.
 */
package org.torvodex.android.met.v2.content;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torvodex.android.met.content.HeaderCursor;
import org.torvodex.android.met.data.CardTableCreator;

/** The rows that the member / featured events and Visit frames get from their query creators. */
@RunWith(RobolectricTestRunner.class)
public class EventsAndVisitQueryCreatorTest {
    /**
     * create(null) gives an in-memory database, so each test instance starts empty.
     */
    private final SQLiteDatabase mDb = SQLiteDatabase.create(null);

    /**
     * The table is set up through CardTableCreator before every insert, so tests insert into any
     * table without preparing it.
     */
    private void card(String table, String id, String type, String startDate, long start, long end, boolean series,
            boolean first) {
        new CardTableCreator(table).create(mDb);
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("type", type);
        cv.put("startDate", startDate);
        cv.put("startDateMilli", start);
        cv.put("endDateMilli", end);
        cv.put("isEventSeries", series);
        cv.put("isFirstEvent", first);
        mDb.insert(table, null, cv);
    }

    /** Rows as "id", with "#" and the text for header rows and "/type" when the row has a type. */
    private static List<String> rows(Cursor c) {
        // A column index of -1 means this row's cursor has no type column, and then no "/type" is
        // added.
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            int type = c.getColumnIndex("type");
            rows.add(HeaderCursor.isHeader(c) ? "#" + HeaderCursor.getHeader(c)
                    : c.getString(c.getColumnIndex("id")) + (type < 0 ? "" : "/" + c.getString(type)));
        }
        return rows;
    }

    @Test
    public void memberAndFeaturedEventsComeUnderTheirMonthAfterTheNotAMemberRow() {
        // month is the current year and month as a "yyyy-MM-" prefix, for example "2031-04-".
        Calendar now = Calendar.getInstance();
        String month = String.format("%d-%02d-", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        // Every event that should show ends a day from now, so none of them counts as ended.
        long future = now.getTimeInMillis() + TimeUnit.DAYS.toMillis(1);
        Calendar later = (Calendar) now.clone();
        // Eleven months ahead lands on the month before this one in the next year, so it sorts
        // after this month's rows under a header of its own.
        later.add(Calendar.MONTH, 11);
        for (String table : asList("events_members_xml", "events_special_xml")) {
            // Inserted out of order; startDateMilli (500, 1000, 1500, 2000, 3000) is what puts
            // "first" before "second".
            card(table, "second", "event", month + "20T10:00:00", 2000, future, false, false);
            card(table, "first", "event", month + "10T10:00:00", 1000, future, true, true);
            // a later event of a series, and one that has ended
            card(table, "series-later", "event", month + "12T10:00:00", 1500, future, true, false);
            // Its end is a minute ago, so this event is left out.
            card(table, "ended", "event", month + "01T10:00:00", 500, now.getTimeInMillis() - 60000, false, false);
            // eleven months ahead: the month before this one, next year
            card(table, "later", "event", String.format("%tY-%<tm-15T10:00:00", later), 3000, future, false, false);
        }
        // the frame's filter, as FrameFragmentCreator gives it to event frames
        String where = "?where=" + Uri.encode("isEventSeries = 0 OR isFirstEvent = 1");
        // The header text is the full month name from DateFormatSymbols in the default locale.
        String header = "#" + new DateFormatSymbols().getMonths()[now.get(Calendar.MONTH)];
        String laterHeader = "#" + new DateFormatSymbols().getMonths()[later.get(Calendar.MONTH)];

        Cursor c = new MemberEventsQueryCreator("events_members_xml").query(mDb, null,
                Uri.parse("content://org.torvodex.android.met.content/events_members_xml" + where));
        // The member events query puts the not-a-member row before the first month header.
        assertEquals(asList("null_card/not_a_member", header, "first/event", "second/event", laterHeader, "later/event"),
                rows(c));
        c = new FeaturedEventsQueryCreator("events_special_xml").query(mDb, null,
                Uri.parse("content://org.torvodex.android.met.content/events_special_xml" + where));
        // Featured events give the same rows without that row.
        assertEquals(asList(header, "first/event", "second/event", laterHeader, "later/event"), rows(c));
    }

    @Test
    public void visitListsTheThreeBuildingsThenTodaysArtworkOfTheDay() {
        Calendar day = Calendar.getInstance();
        // Artwork of the day cards are matched by date text only, so their millisecond columns are
        // zero.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        day.add(Calendar.DATE, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        card("aotd_xml", "obj-yesterday", "AOTD", yesterday + "T00:00:00", 0, 0, false, false);
        card("aotd_xml", "obj-today", "AOTD", today + "T00:00:00", 0, 0, false, false);
        VisitQueryCreator creator = new VisitQueryCreator(RuntimeEnvironment.getApplication());
        String uri = "content://org.torvodex.android.met.content/visit_xml";

        // Yesterday's card is left out; only the card dated today follows the three building rows.
        // The building rows have no type column, so they show as bare ids.
        Cursor c = creator.query(mDb, null, Uri.parse(uri));
        assertEquals(asList("met.visit", "breuer.visit", "clositers.visit", "obj-today/AOTD"), rows(c));
        List<String> locations = new ArrayList<>();
        // The first three rows are the buildings; each gives its tags, image name and title.
        for (c.moveToFirst(); c.getPosition() < 3; c.moveToNext()) {
            locations.add(c.getString(c.getColumnIndex("tags")) + " " + c.getString(c.getColumnIndex("image"))
                    + " " + c.getString(c.getColumnIndex("title")));
        }
        // Only Fifth Avenue is tagged featured_location, and the image values are drawable names.
        // With ?aotd=true the query returns the artwork of the day alone.
        assertEquals(asList("featured_location locationimagefifthavenue The Met Fifth Avenue",
                "location locationimagebreuer The Met Breuer", "location locationimagecloisters The Met Cloisters"),
                locations);
        // the Visit frame's cards for the details screen: the artwork of the day alone
        assertEquals(asList("obj-today/AOTD"), rows(creator.query(mDb, null, Uri.parse(uri + "?aotd=true"))));
    }
}
