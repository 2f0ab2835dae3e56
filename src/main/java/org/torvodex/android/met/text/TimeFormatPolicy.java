/*
 * Parses timestamp strings in the form yyyy-MM-dd'T'HH:mm:ss with a numeric zone offset, and turns
 * them into display text and into comparisons with the current time. getInstance lazily creates an
 * instance that holds the parsers and formatters. The output formatter's pattern is mutable shared
 * state: getDate and getTimeElapsed switch it and then reset it to the default, while applyPattern
 * leaves it changed for every later call that formats with it. Most methods swallow parse failures
 * and return a fallback such as "", null, -1 or true instead of throwing.
 */
package org.torvodex.android.met.text;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeFormatPolicy
{

    private static TimeFormatPolicy instance;

    /**
     * Creates the instance lazily on first call, with no synchronisation.
     */
    public static TimeFormatPolicy getInstance()
    {
        if (instance == null)
        {
            instance = new TimeFormatPolicy();
        }
        return instance;
    }

    /**
     * Input date format with a time zone offset.
     */
    private final SimpleDateFormat mInputDateFormat;
    /**
     * Used only as the fallback parser for strings that have no zone offset. It reads them in the
     * device's default zone.
     */
    private final SimpleDateFormat mInputDateFormatWithoutZone;
    /**
     * Its pattern can be changed at runtime by getDate, applyPattern and getTimeElapsed. Every
     * method that formats with it sees the current pattern.
     */
    private final SimpleDateFormat mOutputDateFormat;
    private final SimpleDateFormat mNewYearDateFormat;
    private final SimpleDateFormat mEventTimeDateFormat;
    private final SimpleDateFormat mMonthDateFormat;

    private static final String DEFAULT_PATTERN = "'Through' MMMM d";
    public static final String EVENT_DETAILS_DATE_PATTERN = "EEE, MMM d";
    public static final String FOR_MEMBERS_DATE_PATTERN = "MMM d";

    public TimeFormatPolicy()
    {
        mInputDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        mInputDateFormatWithoutZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

        mOutputDateFormat = new SimpleDateFormat(
                DEFAULT_PATTERN, Locale.getDefault());
        mNewYearDateFormat = new SimpleDateFormat(
                "'Through' MMMM yyyy", Locale.getDefault());
        // The newline between the time and the AM/PM marker is kept by getFormattedEventTime and
        // removed by getEventDetailsTime.
        mEventTimeDateFormat = new SimpleDateFormat("h:mm \n a", Locale.getDefault());
        mMonthDateFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
    }

    /**
     * Applies the given pattern for this one call and then restores DEFAULT_PATTERN, even when
     * parsing fails. An empty pattern uses the default. An empty date, or one that cannot be
     * parsed, gives null.
     */
    public String getDate(String date, String pattern) {
        String result = null;
        if(!TextUtils.isEmpty(date)){
            if(!TextUtils.isEmpty(pattern))
                mOutputDateFormat.applyPattern(pattern);

            try {
                result = mOutputDateFormat.format(mInputDateFormat.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            mOutputDateFormat.applyPattern(DEFAULT_PATTERN);
        }
        return result;
    }

    /**
     * The pattern stays in place until it is changed again, and it affects later calls to
     * getFormattedDate, getStartTimeRelativeToNow and formatDifferentYear.
     */
    public void applyPattern(String pattern)
    {
        mOutputDateFormat.applyPattern(pattern);
    }

    /**
     * Gives "" if the time cannot be parsed. A null start time makes the parser throw
     * NullPointerException, which is caught and logged.
     */
    public String getFormattedDate(String startTime)
    {
        String returnDate = "";
        try
        {
            Date date = mInputDateFormat.parse(startTime);
            returnDate = mOutputDateFormat.format(date);
        }
        catch (ParseException e)
        {

        }
        catch (NullPointerException e)
        {
            returnDate = "";
            Log.e(TimeFormatPolicy.class.getSimpleName(),
                    "Time was not provided for a card");
        }
        return returnDate;
    }

    /**
     * Builds "weekday, month day", a blank line, then the start time, followed by " - " and the
     * end time unless the two input strings are exactly equal. Any parse failure gives null.
     */
    public String getEventDetailsTime(String startDate, String endDate)
    {
        String date = null;
        try
        {

            SimpleDateFormat eventDateFormat = new SimpleDateFormat("EEE, MMM d");
            date = eventDateFormat.format(mInputDateFormat.parse(startDate));

            // "h:mm \n a" produces text like "7:30 \n PM". Removing the newline leaves a double
            // space, which the second replace collapses to "7:30 PM".
            date += "\n\n" + mEventTimeDateFormat.format(mInputDateFormat.parse(startDate)).replace("\n", "").replace("  ", " ");

            if (!startDate.equals(endDate))
            {
                date += " - " + mEventTimeDateFormat.format(mInputDateFormat.parse(endDate)).replace("\n", "").replace("  ", " ");
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    public Date parse(String startDate) throws ParseException
    {
        return mInputDateFormat.parse(startDate);
    }

    /**
     * Gives "now" for times at or after the present, "N seconds ago" up to and including 60
     * seconds, then minutes, then hours up to and including 24, and after that a "MMM d" date. The
     * units are truncated: for example, 5400 seconds becomes 90 minutes and then "1 hrs ago".
     * Input that cannot be parsed gives "".
     */
    public String getTimeElapsed(String publishedAt)
    {
        String returnString = "";
        try
        {
            // Its own parser, so the shared one keeps its offset pattern and zone.
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            inputDateFormat.setTimeZone(TimeZone.getTimeZone("Z"));
            Date published = inputDateFormat.parse(publishedAt);
            long difference = System.currentTimeMillis()
                    - published.getTime();
            difference = TimeUnit.MILLISECONDS.toSeconds(difference);

            if (difference > TimeUnit.MINUTES.toSeconds(1))
            {
                difference = TimeUnit.SECONDS.toMinutes(difference);

                if (difference > TimeUnit.HOURS.toMinutes(1))
                {
                    difference = TimeUnit.MINUTES.toHours(difference);
                    if (difference > TimeUnit.DAYS.toHours(1))
                    {
                        // Switches the shared formatter for this one format call and resets it
                        // straight after.
                        applyPattern(FOR_MEMBERS_DATE_PATTERN);
                        returnString = mOutputDateFormat.format(published);
                        applyPattern(DEFAULT_PATTERN);
                    }
                    else
                    {
                        returnString = difference + " hrs ago";
                    }
                }
                else
                {
                    returnString = difference + " mins ago";

                }
            }
            else
            {
                if (difference <= 0)
                {
                    returnString = "now";
                }
                else
                {
                    returnString = difference + " seconds ago";
                }
            }
        } catch (ParseException e)
        {

        }

            return returnString;
    }

    /**
     * Past start times give "Now". Future times give the current output pattern's text in lower
     * case. Input that cannot be parsed gives "".
     */
    public String getStartTimeRelativeToNow(String startDate)
    {
        String retValue = "";
        long currentTime = System.currentTimeMillis();
        try
        {
            Date date = mInputDateFormat.parse(startDate);
            if (currentTime > date.getTime())
            {
                retValue = "Now";
            }
            else
            {
                retValue = mOutputDateFormat.format(date)
                        .toLowerCase();
            }
        }
        catch (ParseException e)
        {

        }
        return retValue;
    }

    /**
     * Past times give "Now", and times three days or more ahead give "Future". Within three days,
     * a "This" or "Tomorrow" prefix is added only when the weekday is today or the next day, and
     * then Evening (from 17:00), Afternoon (from 12:00) or Morning follows. For example, 18:00 on
     * the next day gives "Tomorrow Evening", and 10:00 two days out gives just "Morning". Input
     * that cannot be parsed gives "".
     */
    public String getTimeOfDayRelativeToNow(String startDate){
        String retValue = "";
        long currentTime = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_WEEK)-1;
        try {
            start.setTime(mInputDateFormat.parse(startDate));

            if(start.getTimeInMillis() < currentTime){
                retValue = "Now";
            }else{
                int startDay = start.get(Calendar.DAY_OF_WEEK)-1;
                int hour = start.get(Calendar.HOUR_OF_DAY);
                if(Math.abs(start.getTimeInMillis() - currentTime) < TimeUnit.DAYS.toMillis(3)){
                    if(startDay == day){
                        retValue += "This ";
                    }else if(startDay == (day+1)%7){
                        retValue += "Tomorrow ";
                    }
                    if(hour >= 17){
                        retValue += "Evening";
                    }else if(hour >= 12){
                        retValue += "Afternoon";
                    }else{
                        retValue += "Morning";
                    }
                }else{
                    retValue = "Future";
                }
            }
        }catch(ParseException e){
        }
        return retValue;
    }

    /**
     * Empty input gives -1. Any failure of the offset parser falls back to the zone-less parser,
     * which also gives -1 if it fails.
     */
    public long getTimeInMilliseconds(String startDate)
    {
        long retValue = -1;
        if (!TextUtils.isEmpty(startDate))
        {
            Calendar cal = Calendar.getInstance();
            try
            {
                cal.setTime(mInputDateFormat.parse(startDate));
                retValue = cal.getTimeInMillis();
            } catch (Throwable e)
            {
                retValue = getTimeInMillisecondsWithoutZone(startDate);
            }
        }
        return retValue;
    }

    public long getTimeInMillisecondsWithoutZone(String endDate)
    {
        long retValue = -1;
        if (!TextUtils.isEmpty(endDate))
        {
            Calendar end = Calendar.getInstance();
            try
            {
                end.setTime(mInputDateFormatWithoutZone.parse(endDate));
                retValue = end.getTimeInMillis();
            }
            catch (Throwable e)
            {

            }
        }
        return retValue;

    }


    /**
     * Null input or input that cannot be parsed counts as already passed.
     */
    public boolean isDatePassed(String toCompare)
    {
        Date date = null;
        boolean isPast = true;
        if(toCompare != null){
            try
            {

                date = mInputDateFormat.parse(toCompare);
                isPast = date.before(new Date());

            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        return isPast;
    }

    /**
     * An end date in a year after the current one is shown as "Through MMMM yyyy". Other years use
     * the current output pattern. If the end date cannot be parsed, year stays 0 and the raw end
     * string is returned. When start and end fall on the same calendar day, the "Through " prefix
     * is removed.
     */
    public String formatDifferentYear(String start, String end)
    {
        String newValue = end;
        if (!TextUtils.isEmpty(end))
        {

            Date date = null;
            Calendar now = Calendar.getInstance();
            int currentYear = now.get(Calendar.YEAR);
            int year = 0;
            boolean isOneDayEvent = false;

            try
            {
                date = mInputDateFormat.parse(end);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                year = cal.get(Calendar.YEAR);

                if (!TextUtils.isEmpty(start))
                {
                    // One day only when year, month and day of month are all equal.
                    int endDate = cal.get(Calendar.DATE);
                    int endMonth = cal.get(Calendar.MONTH);
                    cal.setTime(mInputDateFormat.parse(start));
                    int startDate = cal.get(Calendar.DATE);
                    isOneDayEvent = (startDate == endDate && cal.get(Calendar.MONTH) == endMonth
                            && cal.get(Calendar.YEAR) == year);
                }

            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            if (year != 0)
            {
                if (year > currentYear)
                {
                    newValue = mNewYearDateFormat.format(date);

                }
                else
                {
                    newValue = mOutputDateFormat.format(date);

                }
            }

            if (isOneDayEvent)
            {

                newValue = newValue.replace("Through ", "");

            }
        }
        return newValue;
    }

    /**
     * The "Now" check comes from getStartTimeRelativeToNow. Otherwise the event-time pattern is
     * used with its newline kept and AM/PM in lower case, for example "7:30 \n pm".
     */
    public String getFormattedEventTime(String startTime)
    {
        String retValue = "";
        String replacement = getStartTimeRelativeToNow(startTime);
        if (replacement.equals("Now"))
        {
            retValue = replacement;
        }
        else
        {
            try
            {
                Date date = mInputDateFormat.parse(startTime);
                retValue = mEventTimeDateFormat.format(date);
                retValue = retValue.replace("AM", "am").replace("PM", "pm");
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        return retValue;
    }

    /**
     * Compares month names only, so years are ignored. Two empty or unparseable inputs both give
     * "", and so count as the same month.
     */
    public boolean isSameMonth(String startDate, String endDate)
    {
        boolean equals = false;

        String startMonth = getMonthFromDate(startDate);
        String endMonth = getMonthFromDate(endDate);

        if (startMonth.equals(endMonth))
        {
            equals = true;
        }

        return equals;

    }

    /**
     * Compares only the day of the month and ignores month and year. On a tie, date1 is returned.
     */
    public String getEarlierDate(String date1, String date2)
    {
        String earlierDate = null;
        Calendar now = Calendar.getInstance();
        int dateOfMonth1 = 0;
        int dateOfMonth2 = 0;
        try
        {
            Date date = mInputDateFormat.parse(date1);
            now.setTime(date);
            dateOfMonth1 = now.get(Calendar.DAY_OF_MONTH);
            date = mInputDateFormat.parse(date2);
            now.setTime(date);
            dateOfMonth2 = now.get(Calendar.DAY_OF_MONTH);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        earlierDate = ((dateOfMonth1) > dateOfMonth2) ? date2 : date1;
        return earlierDate;
    }

    public String getMonthFromDate(String date)
    {
        String monthName = "";
        if (!TextUtils.isEmpty(date))
        {
            try
            {
                Date day = mInputDateFormat.parse(date);
                monthName = mMonthDateFormat.format(day);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        return monthName;
    }

    /**
     * Compares month index only and ignores the year. A date that cannot be parsed leaves
     * dateMonth at 0, which matches only in January.
     */
    public boolean isCurrentMonth(String date)
    {
        boolean equals = false;

        Calendar now = Calendar.getInstance();
        int currentMonth = now.get(Calendar.MONTH);

        int dateMonth = 0;
        try
        {
            Date day = mInputDateFormat.parse(date);
            now.setTime(day);
            dateMonth = now.get(Calendar.MONTH);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        if (currentMonth == dateMonth)
        {
            equals = true;
        }

        return equals;
    }

    /**
     * A missing or unparseable bound leaves that side open. The start must be before now, and the
     * end is checked only if the start check passed, and must be after now.
     */
    public boolean isWithInRange(String startDate, String endDate)
    {
        boolean isWithIn = true;
        Date now = new Date();

        try
        {
            if (!TextUtils.isEmpty(startDate))
                isWithIn = (mInputDateFormat.parse(startDate)).before(now);
        }
        catch (ParseException e)
        {

        }

        try
        {
            if (isWithIn && !TextUtils.isEmpty(endDate))
                isWithIn = mInputDateFormat.parse(endDate).after(now);
        }
        catch (ParseException e)
        {

        }

        return isWithIn;
    }

    /**
     * Reads the day of the month in the device's default time zone.
     */
    public int getDayOfMonth(long millis)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return cal.get(Calendar.DATE);
    }

}
