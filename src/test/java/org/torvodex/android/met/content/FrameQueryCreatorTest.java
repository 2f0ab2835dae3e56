/*
 * Checks the cursors that the Today events and Exhibitions query creators build over an in-memory
 * SQLite database, including the header rows placed between groups. card creates a table through
 * CardTableCreator and inserts one row into it. event places a one-hour event at a local hour,
 * counted in days from today. rows turns any cursor into a list of ids and "#"-prefixed header
 * texts, so a whole result can be compared in order. The today query runs with its current hour
 * overridden, so the part of the day it sees does not depend on the real clock.
 */
package org.torvodex.android.met.content;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torvodex.android.met.data.CardTableCreator;

/** The rows and headers that the Today and Exhibitions frames get from their query creators. */
@RunWith(RobolectricTestRunner.class)
public class FrameQueryCreatorTest {
    /**
     * SQLiteDatabase.create(null) opens a database held only in memory, so each test instance
     * starts with no tables.
     */
    private final SQLiteDatabase mDb = SQLiteDatabase.create(null);

    private void card(String table, String id, String tags, long start, long end) {
        new CardTableCreator(table).create(mDb);
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("tags", tags);
        cv.put("startDateMilli", start);
        cv.put("endDateMilli", end);
        mDb.insert(table, null, cv);
    }

    /** Ids of the rows, with "#" and the text for header rows. */
    static List<String> rows(Cursor c) {
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            // A header row becomes "#" plus its text, e.g. "#This Morning". Any other row becomes
            // the value of its id column.
            rows.add(HeaderCursor.isHeader(c) ? "#" + HeaderCursor.getHeader(c) : c.getString(c.getColumnIndex("id")));
        }
        return rows;
    }

    /** Local time today (+ days) at the hour, as the events' start. */
    private static long at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls the month and year over when needed, so days=1 on the last day of a
        // month gives the first day of the next.
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        // Only the minutes are set to zero; seconds and milliseconds keep the values they had at
        // the call. The two calls in event can therefore differ by a few milliseconds.
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    private void event(String id, int days, int hour) {
        // The end is one hour after the start and tags is null. Events only need their times here.
        card("events_today_xml", id, null, at(days, hour), at(days, hour) + TimeUnit.HOURS.toMillis(1));
    }

    /** The today's-events rows as they are at the given hour of the day. */
    private List<String> today(final int hour, String uri) {
        // The anonymous subclass overrides getCurrentHour, which fixes the creator's current hour
        // to the given value.
        TodayEventsQueryCreator creator = new TodayEventsQueryCreator() {
            @Override
            public int getCurrentHour() {
                return hour;
            }
        };
        // No content resolver is passed. The URI alone picks the table and options such as
        // no_headers.
        return rows(creator.query(mDb, null, Uri.parse(uri)));
    }

    @Test
    public void todaysEventsComeUnderTheirPartOfTheDayAndTomorrowWhenTodayHasFew() {
        String uri = "content://org.torvodex.android.met.content/events_today_xml";
        event("morning", 0, 9);
        event("evening", 0, 19);
        event("tomorrow", 1, 10);
        // an empty part of the day gets no header
        assertEquals(asList("#This Morning", "morning", "#This Evening", "evening", "#Tomorrow", "tomorrow"),
                today(0, uri));
        event("afternoon", 0, 15);
        // at two the morning is over
        assertEquals(asList("#This Afternoon", "afternoon", "#This Evening", "evening", "#Tomorrow", "tomorrow"),
                today(14, uri));
        // The no_headers=true query parameter drops the header rows but keeps the same order.
        assertEquals(asList("morning", "afternoon", "evening", "tomorrow"), today(0, uri + "?no_headers=true"));
        event("evening2", 0, 20);
        event("evening3", 0, 21);
        // Today now holds six events: morning, afternoon and four in the evening.
        event("evening4", 0, 22);
        // six events left today: tomorrow is left out
        assertEquals(asList("#This Morning", "morning", "#This Afternoon", "afternoon",
                "#This Evening", "evening", "evening2", "evening3", "evening4"), today(0, uri));
    }

    @Test
    public void exhibitionsListRecentlyOpenedFeaturedThenClosingSoonFeaturedThenTheRest() {
        // All dates are set relative to now, so each card falls in the same group whatever day the
        // test runs.
        long now = System.currentTimeMillis();
        long day = TimeUnit.DAYS.toMillis(1);
        String table = "exhibitions_xml";
        // Opened 300 days ago and closing in 50 days: neither recently opened nor closing soon,
        // and not featured.
        card(table, "later-plain", "", now - 300 * day, now + 50 * day);
        card(table, "closing-plain", "", now - 300 * day, now + 3 * day);
        card(table, "closing-featured", "featured", now - 300 * day, now + 5 * day);
        card(table, "running-featured", "featured", now - 300 * day, now + 200 * day);
        card(table, "new-plain", "", now - 2 * day, now + 30 * day);
        // opened recently and closing soon: listed once, with the recently opened
        card(table, "new-featured", "featured", now - 3 * day, now + 7 * day);

        // Unlike the today query, this one is given the application's content resolver along with
        // the URI.
        Cursor c = new ExhibitionQueryCreator().query(mDb, RuntimeEnvironment.getApplication().getContentResolver(),
                Uri.parse("content://org.torvodex.android.met.content/exhibitions_xml"));
        // new-plain opened only two days ago, yet it is listed among the rest because it is not
        // featured.
        assertEquals(asList("new-featured", "closing-featured", "running-featured", "closing-plain", "new-plain",
                "later-plain"), rows(c));
    }
}
