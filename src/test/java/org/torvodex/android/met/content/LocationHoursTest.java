/*
 * Checks the hours line that LocationHoursRetrieve builds for a location at chosen weekdays, times
 * and locales. HoursApplication adds three locations to the index before the app loads it: a full
 * week without Monday, the same week with a closed date, and a Saturday that ends at 12:30. The
 * @Before method waits until the provider holds the "shut" location. Each test then moves the
 * clock by replacing the default time zone with one that has a computed offset. The @After method
 * restores the saved zone and locale, so later tests see the real clock.
 */
package org.torvodex.android.met.content;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.torvodex.android.met.TestMetApplication;
import org.torvodex.android.met.data.MetAPIContract;

/**
 * The hours line of a location, read from the index as the app loads it, at chosen days and times:
 * the clock is set through the default time zone, from which the app takes today's date and time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocationHoursTest.HoursApplication.class)
public class LocationHoursTest {

    /**
     * The index file is in the documents directory passed to prepareContent. The test locations
     * are added to it there.
     */
    public static class HoursApplication extends TestMetApplication {
        @Override
        protected void prepareContent(File documents) throws IOException {
            File index = new File(documents, "index.xml");
            // This week has no Monday element; the app reports that day as "Closed on Mondays".
            String week = "<hours><day name=\"sunday\" open=\"11:00:00\" close=\"17:00:00\"/>"
                    + "<day name=\"tuesday\" open=\"10:00:00\" close=\"17:30:00\"/>"
                    + "<day name=\"wednesday\" open=\"10:00:00\" close=\"17:30:00\"/>"
                    + "<day name=\"thursday\" open=\"10:00:00\" close=\"17:30:00\"/>"
                    + "<day name=\"friday\" open=\"10:00:00\" close=\"17:30:00\"/>"
                    + "<day name=\"saturday\" open=\"10:00:00\" close=\"21:00:00\"/></hours>";
            // The closing tag is replaced by the new locations followed by the tag itself, so the
            // document stays well formed.
            replaceIn(index, "</locations>", "<location name=\"test\">" + week + "</location>"
                    + "<location name=\"shut\">" + week + "<closedDates><date>{{D+0}}</date></closedDates></location>"
                    + "<location name=\"noon\"><hours><day name=\"saturday\" open=\"10:00:00\" close=\"12:30:00\"/></hours></location>"
                    + "</locations>");
        }
    }

    private TimeZone mZone;
    private Locale mLocale;
    private Context mContext;

    @Before
    public void loadLocations() {
        // The zone and locale are saved before any test changes them, so restoreClock can put them
        // back.
        mZone = TimeZone.getDefault();
        mLocale = Locale.getDefault();
        mContext = RuntimeEnvironment.getApplication();
        // The locations load in the background. The test waits until a query by the id "shut"
        // returns a row, which shows the test locations are in the table.
        TestMetApplication.waitUntil(() -> {
            Cursor c = mContext.getContentResolver().query(MetAPIContract.LocationColumns.CONTENT_URI, null,
                    "id=?", new String[]{"shut"}, null);
            boolean loaded = c.getCount() > 0;
            c.close();
            return loaded;
        });
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(mZone);
        Locale.setDefault(mLocale);
    }

    /** Moves the local clock to that day of this week, at that time, by the default zone's offset. */
    private void setNow(int dayOfWeek, int hour, int minute) {
        // Takes today's date in the real zone, then moves to the requested weekday within the same
        // Calendar week.
        Calendar day = Calendar.getInstance(mZone);
        day.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        // Builds the wanted wall-clock reading as a UTC instant, with seconds and milliseconds at
        // zero, e.g. Saturday 20:59:00.000.
        Calendar wall = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        wall.clear();
        wall.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), hour, minute);
        // java.time, which has no room for such an offset, goes by the id
        TimeZone.setDefault(new SimpleTimeZone((int) (wall.getTimeInMillis() - System.currentTimeMillis()), "UTC"));
    }

    private String hoursAt(int dayOfWeek, int hour, int minute) {
        setNow(dayOfWeek, hour, minute);
        // A new retriever is built on each call, after setNow has moved the clock.
        return new LocationHoursRetrieve().getHoursForToday(mContext, "test");
    }

    @Test
    public void openTodayShowsTodaysHoursAndADayWithoutHoursIsClosed() {
        // 20:59 on Saturday is before the 21:00 close, so today's hours are shown.
        assertEquals("Open today 10:00 AM - 9:00 PM", hoursAt(Calendar.SATURDAY, 20, 59));
        assertEquals("Closed on Mondays", hoursAt(Calendar.MONDAY, 12, 0));
    }

    @Test
    public void fromClosingTimeOnTheNextDaysHoursAreShown() {
        // Friday closes at 17:30. At exactly 17:30 the next day's hours are shown, so the closing
        // minute already counts as closed.
        assertEquals("Open tomorrow 10:00 AM - 9:00 PM", hoursAt(Calendar.FRIDAY, 17, 30));
        // After Sunday's 17:00 close the next day is Monday, which has no hours.
        assertEquals("Closed on Mondays", hoursAt(Calendar.SUNDAY, 18, 0));
        // Saturday's tomorrow is Sunday, at the start of the week
        assertEquals("Open tomorrow 11:00 AM - 5:00 PM", hoursAt(Calendar.SATURDAY, 22, 0));
    }

    @Test
    public void theClosingTimeHoldsInAnyLocaleAndAtTwelve() {
        // Under a Korean default locale the expected text is still English, with AM and PM.
        Locale.setDefault(Locale.KOREA);
        assertEquals("Open today 10:00 AM - 9:00 PM", hoursAt(Calendar.SATURDAY, 20, 0));
        Locale.setDefault(mLocale);
        // The noon location closes at 12:30, which must read 12:30 PM and not AM.
        setNow(Calendar.SATURDAY, 11, 0);
        assertEquals("Open today 10:00 AM - 12:30 PM", new LocationHoursRetrieve().getHoursForToday(mContext, "noon"));
    }

    @Test
    public void onAClosedDateTheLocationIsClosedToday() {
        // setNow keeps today's weekday, so the date stays today and only the time moves to noon.
        setNow(Calendar.getInstance(mZone).get(Calendar.DAY_OF_WEEK), 12, 0);
        assertEquals("Closed Today", new LocationHoursRetrieve().getHoursForToday(mContext, "shut"));
        // also where the device writes its digits in another script
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        assertEquals("Closed Today", new LocationHoursRetrieve().getHoursForToday(mContext, "shut"));
    }
}
