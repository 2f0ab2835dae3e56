/*
 * Builds raw SQL strings over events_today_xml and answers provider queries for today's events.
 * query either selects one row by the "id" query parameter, or splits the rest of today into
 * morning, afternoon and evening windows, adds tomorrow when today is sparse, and hands the
 * resulting cursors in order to a NotificationMergeCursor. Every range is computed from the device
 * clock and default time zone when the string is built, so two calls a moment apart can differ.
 * The range helpers return fragments that start with " BETWEEN" and end in a space, which the
 * select methods splice between a column name and "ORDER BY".
 */
package org.torvodex.android.met.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.torvodex.android.met.data.DbManager;

public class TodayEventsQueryCreator implements DbManager.QueryCreator{

    /**
     * Sign multipliers for getEventDateRange: PAST moves the upper bound back in time and pins it
     * to 00:00, FUTURE moves it forward and pins it to 23:59.
     */
    static final int PAST = -1;
    static final int FUTURE = 1;

    @Override
    public Cursor query(SQLiteDatabase db, ContentResolver cr, Uri endPointUri) {
        Cursor c;
        // An empty or absent id falls through to the time-window path; a non-empty one returns
        // only the matching row, and no_headers plays no part.
        if(!TextUtils.isEmpty(endPointUri.getQueryParameter("id"))) {
            c = db.rawQuery(selectEventById(endPointUri.getQueryParameter("id")), null);
        } else {
            // time to do fun things with headers
            boolean suppressHeaders = endPointUri.getBooleanQueryParameter("no_headers", false);
            ArrayList<Cursor> cs = new ArrayList<>();
            int numEvents = 0;
            // The hour (0–23) decides which windows still lie ahead; at 15, for example, the
            // morning block is skipped, the afternoon covers 14:59–16:59 and the evening covers
            // 16:59 to 00:59 of the next day.
            int currentHour = getCurrentHour();

            if(currentHour < 12) {
                // At hour 9 this spans 08:59–11:59, because the morning window starts at the
                // current hour rather than at midnight.
                Cursor morning = db.rawQuery(selectEventsForPeriod(currentHour, 11), null);
                numEvents += morning.getCount();
                addHeaderIfNotEmpty(cs, morning, "This Morning", suppressHeaders);
            }
            if(currentHour < 17) {
                // Math.max moves the start to the current hour once it is afternoon, so earlier
                // afternoon hours are not queried; before noon the start is 12, which gives 11:59.
                Cursor afternoon = db.rawQuery(selectEventsForPeriod(Math.max(12, currentHour), 16), null);
                numEvents += afternoon.getCount();
                addHeaderIfNotEmpty(cs, afternoon, "This Afternoon", suppressHeaders);
            }
            // HOUR_OF_DAY never exceeds 23, so the evening window is queried on every call; its
            // end hour of 24 is rolled by the lenient Calendar to 00:59 of the next day.
            if(currentHour < 24) {
                Cursor evening = db.rawQuery(selectEventsForPeriod(Math.max(17, currentHour), 24), null);
                numEvents += evening.getCount();
                addHeaderIfNotEmpty(cs, evening, "This Evening", suppressHeaders);
            }
            // numEvents counts only today's rows; with five or fewer, the whole of tomorrow is
            // appended after the evening block, and tomorrow's rows are not added to the count.
            if(numEvents <= 5) {
                Cursor tomorrow = db.rawQuery(selectAllOfTomorrow(), null);
                addHeaderIfNotEmpty(cs, tomorrow, "Tomorrow", suppressHeaders);
            }
            // The array order is the order built above: each non-empty period's header, when
            // headers are on, comes directly before that period's rows.
            c = new NotificationMergeCursor(cs.toArray(new Cursor[cs.size()]));
        }
        return c;
    }

    /**
     * A null cursor is dropped, and an empty one is still added but without a header. suppress
     * removes every header but keeps the data cursors.
     */
    private void addHeaderIfNotEmpty(ArrayList<Cursor> cursorList, Cursor toAdd, String label, boolean suppress) {
        if(toAdd != null){
            if(toAdd.getCount() > 0 && !suppress) {
                cursorList.add(new HeaderCursor(label));
            }
            cursorList.add(toAdd);
        }
    }

    /**
     * Filters on start time, where the other selects filter on end time, and sorts only by start;
     * it relies on the trailing space from getRangeForPeriod before ORDER BY.
     */
    public String selectEventsForPeriod(int start,int end) {
        String sql_string = "SELECT * FROM events_today_xml" +
                " WHERE startDateMilli" + getRangeForPeriod(start, end) +
                "ORDER BY startDateMilli ASC" +
                " ;";
        return sql_string;
    }

     /**
      * Matches rows whose end time falls between now and 23:59 today, so an event already under
      * way is kept and a finished one is dropped; rows are sorted by type descending, ignoring
      * case, then by start time.
      */
     public String selectEventsForThisMorning() {
        String sql_string = "SELECT * FROM events_today_xml" +
                " WHERE endDateMilli" + getFutureDateRange(0,0,0)  +
                "ORDER BY type COLLATE NOCASE DESC, startDateMilli ASC" +
                ";";
        return sql_string;
    }

    /**
     * Uses the same window and ordering as selectEventsForThisMorning.
     */
    public String selectAllOfToday() {
        String sql_string = "SELECT * FROM events_today_xml" +
                " WHERE endDateMilli" + getFutureDateRange(0,0,0) +
                "ORDER BY type COLLATE NOCASE DESC, startDateMilli ASC" +
                ";";
        return sql_string;
    }

    public String selectEventsWithInRange(String rangeStart, String rangeEnd) {
        String sql_string = "SELECT * FROM events_today_xml" +
                " WHERE endDateMilli" + getFutureDateRange(0,0,0) +
                "ORDER BY type COLLATE NOCASE DESC, startDateMilli ASC" +
                ";";
        return sql_string;
    }

    /**
     * Matches rows whose end time falls between now and 12:00 tomorrow, with the same
     * type-then-start ordering.
     */
    public String selectAllOfTodayAndTomorrowMorning() {
        String sql_string = "SELECT * FROM events_today_xml" +
                " WHERE endDateMilli" + getRangeForTomorrowMorning() +
                "ORDER BY type COLLATE NOCASE DESC, startDateMilli ASC" +
                ";";
        return sql_string;
    }

    /**
     * Matches rows whose end time falls anywhere in tomorrow (00:00–23:59); query uses this for
     * its fallback block.
     */
    public String selectAllOfTomorrow(){
        String sql_string = "SELECT * FROM events_today_xml" +
                " WHERE endDateMilli" + getRangeForTomorrow() +
                "ORDER BY type COLLATE NOCASE DESC, startDateMilli ASC" +
                ";";
        return sql_string;
    }

    /**
     * sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so the id is
     * compared as a text literal; String.valueOf turns null into the text "null".
     */
    public String selectEventById(String eventId) {
        String sql_string = "SELECT * FROM events_today_xml" +
                " WHERE id = " + DatabaseUtils.sqlEscapeString(String.valueOf(eventId)) +
                ";";
        return sql_string;
    }

    private String getTwoWeeksAgoInMillis() {
        return "" + (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14));

    }

    private String getTwoWeeksFromNowInMillis() {
        return "" + (System.currentTimeMillis() + TimeUnit.DAYS.toMillis(14));
    }

    private String getTodaysDate() {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(cal.getTime());
    }

    private String getFutureDateRange(int start, int duration, int buffer_hours) {
        return getEventDateRange(start, duration, buffer_hours, FUTURE);
    }

    private String getPastDateRange(int start, int duration, int buffer_hours) {
        return getEventDateRange(start, duration, buffer_hours, PAST);
    }

    private long getCurrentTime(){
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    /**
     * The lower bound is now plus start days. The upper bound moves by the sign times (start +
     * duration days + buffer hours), then its hour and minute are replaced while seconds and
     * milliseconds stay from now. Example: FUTURE with 0,1,0 gives now to tomorrow 23:59, and
     * 0,0,0 gives now to today 23:59.
     */
    private String getEventDateRange(int start, int duration, int buffer_hours, int future_or_past) {
        String data_range = " BETWEEN ";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getCurrentTime() + TimeUnit.DAYS.toMillis(start));
        data_range += cal.getTimeInMillis();
        long milliDuration = future_or_past * (TimeUnit.DAYS.toMillis(start + duration) + TimeUnit.HOURS.toMillis(buffer_hours));
        cal.setTimeInMillis(getCurrentTime() + milliDuration);
        if(future_or_past == PAST) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
        } else {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
        }
        data_range += " AND " + cal.getTimeInMillis() + " ";

        return data_range;
    }

    /**
     * Both bounds fall on today at minute 59, with the start set one hour early, so start 12 and
     * end 16 give 11:59–16:59. A start of 0 sets hour -1, which the lenient Calendar turns into
     * 23:59 of the previous day; seconds and milliseconds keep their current values.
     */
    private String getRangeForPeriod(int start, int end) {
        String data_range = " BETWEEN ";

        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DATE);
        cal.set(Calendar.DAY_OF_MONTH, today);
        cal.set(Calendar.HOUR_OF_DAY, start - 1);
        cal.set(Calendar.MINUTE, 59);
        data_range += cal.getTimeInMillis();

        cal.set(Calendar.DAY_OF_MONTH, today);
        cal.set(Calendar.HOUR_OF_DAY, end);
        cal.set(Calendar.MINUTE, 59);
        data_range += " AND " + cal.getTimeInMillis() + " ";

        return data_range;
    }
    /**
     * The lower bound is the exact current time and the upper bound is tomorrow at 12:00.
     * DAY_OF_MONTH set to today+1 rolls over month ends, so 31 January becomes 1 February.
     */
    private String getRangeForTomorrowMorning() {
        String data_range = " BETWEEN ";

        Calendar cal = Calendar.getInstance();
        data_range += getCurrentTime();

        int today = cal.get(Calendar.DATE);
        cal.set(Calendar.DAY_OF_MONTH, today + 1);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        data_range += " AND " + cal.getTimeInMillis() + " ";

        return data_range;
    }

    /**
     * Covers tomorrow from 00:00 to 23:59, both bounds carrying the current seconds and
     * milliseconds; the second pair of sets changes only the hour and minute, so the day stays on
     * tomorrow.
     */
    private String getRangeForTomorrow() {
        String data_range = " BETWEEN ";

        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DATE);
        cal.set(Calendar.DAY_OF_MONTH, today + 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        data_range += cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        data_range += " AND " + cal.getTimeInMillis() + " ";

        return data_range;
    }

    /**
     * Returns the hour in 24-hour form (0–23) in the default time zone, read afresh on each call.
     */
    public int getCurrentHour() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.HOUR_OF_DAY);
    }
}
