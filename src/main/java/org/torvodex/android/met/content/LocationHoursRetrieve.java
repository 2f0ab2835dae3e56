/*
 * Produces a display string for a location's opening hours from its JSON stored in the location
 * table. After the row is looked up by id, the JSON is turned into a Location. The method picks
 * the Location.Day for the current weekday and month. If today's closing time has passed, it
 * switches to tomorrow's entry and labels the hours as tomorrow's. A closed day or a missing entry
 * yields a "Closed ..." message.
 */
package org.torvodex.android.met.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.lorretor.android.parser.json.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.ExceptionSender;
import org.torvodex.android.met.data.Location;
import org.torvodex.android.met.data.MetAPIContract;

@SuppressWarnings("WeakerAccess")
public class LocationHoursRetrieve {

    /**
     * Gets the hours for today based on the current system date and the hours for the day in the Calendar
     */
    public String getHoursForToday(Context context, String locationId) {
        // Default returned when the cursor is null, no row matches, or an exception is caught
        // below.
        String result = context.getString(R.string.time_currently_not_available);

        ContentResolver contentResolver = context.getContentResolver();
        String where = "id" + "=?";
        Cursor cursor = contentResolver.query(MetAPIContract.LocationColumns.CONTENT_URI, null, where, new String[]{locationId}, null);
        if(cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The whole location is stored as JSON in the "data" column.
                String json = cursor.getString(cursor.getColumnIndex("data"));
                Location location = JSON.toObject(json, Location.class);
                if (location.isClosedToday()) {
                    result = "Closed Today";
                } else {
                    // since calendar starts days of the week at 1 - 7, we need to subtract 1 to start at zero
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                    // since calendar starts at January as 0, we need to add 1 to the month number to get the actual number
                    int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                    Location.Day dayOfWeek = location.getDayForMonth(day, month);
                    if (dayOfWeek != null) {
                        try {
                            String open_today;
                            // After today's closing time, tomorrow's hours are shown instead of
                            // today's.
                            if (isClosed(context, dayOfWeek)) {
                                open_today = context.getString(R.string.open_tomorrow);
                                // Wraps the week: day 6 becomes (6 + 1) % 7 = 0, so the lookup
                                // moves to day 0.
                                dayOfWeek = location.getDayForMonth((day + 1) % 7, month);
                            } else {
                                open_today = context.getString(R.string.open_today);
                            }
                            // Only the tomorrow lookup can make this null, since today's entry was
                            // checked above, so the message names the next day.
                            if (dayOfWeek == null) {
                                result = "Closed on " + capitalizeName(Location.getNameOfDay((day + 1) % 7)) + "s";
                            } else {
                                // Joins the label and both times, e.g. "09:30 AM" to "5:00 PM"
                                // becomes label + " 9:30 AM - 5:00 PM".
                                result = open_today + " " + truncateLeadingZeros(dayOfWeek.getOpen()) + " - " + truncateLeadingZeros(dayOfWeek.getClose());
                            }
                        } catch (Throwable t) {
                            ExceptionSender.send(context, t, "LocationHoursRetrieve-getHoursForToday-Failed", false);
                        }
                    } else {
                        // Here today has no entry, so the message names today's weekday.
                        result = "Closed on " + capitalizeName(Location.getNameOfDay(day)) + "s";
                    }
                }
            }
            cursor.close();
        }
        return result;
    }

    private String truncateLeadingZeros(String time) {
        // Removes only the zeros at the start, e.g. "09:30 AM" becomes "9:30 AM"; a null time
        // becomes an empty string.
        return (time == null)?"":time.replaceFirst("0*","");
    }

    /**
     * Turns "MONDAY" into "Monday". A null or empty name throws inside the try, and the name is
     * returned unchanged.
     */
    private String capitalizeName(String name) {
        try {
            name = name.substring(0,1).toUpperCase() + name.substring(1).toLowerCase();
        } catch (Throwable t) {
            System.err.println("LocationHoursRetrieve: capitalization of " + name + " failed");
        }
        return name;
    }

    /**
     * The closing string is read as LocationParser writes it, an hour from 1 to 12 with an English
     * AM/PM marker, e.g. "5:30 PM" or "12:30 PM".
     */
    private boolean isClosed(Context context, Location.Day dayOfWeek) {
        // Moves the parsed closing time onto today's date and compares it with now. For example, a
        // closing time of "5:30 PM" at 6:00 PM returns true.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);

        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);

        try {
            Date parse = format.parse(dayOfWeek.getClose());
            // The parse yields a time on the epoch's date, so the year, month and date of today
            // are copied back in.
            calendar.setTime(parse);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, date);
        } catch (ParseException e) {
            ExceptionSender.send(context, e, "IndexRequest-onProcessInBackground-Failed", false);
            e.printStackTrace();
        }

        long closingTime = calendar.getTimeInMillis();
        long currentTime = System.currentTimeMillis();

        return currentTime >= closingTime;
    }
}
