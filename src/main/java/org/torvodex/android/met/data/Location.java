/*
 * Models a venue's coordinates, weekly opening days and closing dates, and finds the Day entry
 * that applies to a weekday and month. Weekday indexes 0 to 6 become names through DAY_MAP and are
 * matched against each Day's name, and then Day.hasMonth filters by month. addDays must run before
 * any day lookup, because mDays stays null until then.
 */
package org.torvodex.android.met.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Location {

    /**
     * Keys 0 to 6 map to lowercase weekday names starting with sunday; any other key gives null.
     */
    public static final Map<Integer, String> DAY_MAP = new HashMap<Integer, String>() {{
        int index = 0;
        put(index++, "sunday");
        put(index++, "monday");
        put(index++, "tuesday");
        put(index++, "wednesday");
        put(index++, "thursday");
        put(index++, "friday");
        put(index++, "saturday");
    }};

    private String mLatitude;
    private String mLongitude;
    private ArrayList<Day> mDays;
    private ArrayList<String> mCloseDates;

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
    }

    public ArrayList<Day> getDays() {
        return mDays;
    }

    /**
     * Appends rather than replaces, so calling this twice keeps both batches, duplicates included.
     */
    public void addDays(ArrayList<Day> days) {
        if (this.mDays == null) {
            this.mDays = new ArrayList<Day>();
        }
        this.mDays.addAll(days);
    }

    public void setCloseDates(ArrayList<String> closeDates) {
        this.mCloseDates = closeDates;
    }

    public ArrayList<String> getCloseDates() {
        return mCloseDates;
    }

    public static String getNameOfDay(int day) {
        return DAY_MAP.get(day);
    }

    public Day getDayForMonth(int index, int month) {
        // The index must be 0 to 6: any other value gives a null name, and name.equals in the
        // overload below then throws.
        return getDayForMonth(DAY_MAP.get(index), month);
    }

    public Day getDayForMonth(String name, int month) {
        Day day = null;
        // Keeps the first Day in list order whose name matches exactly, case included, and whose
        // months allow the month; null if none does.
        for (int i = 0; i < mDays.size(); i++) {
            Day dayFromList = mDays.get(i);
            if (name.equals(dayFromList.getName())) {
                if (dayFromList.hasMonth(month)) {
                    day = dayFromList;
                    break;
                }
            }
        }
        return day;
    }

    public Day getNextAvailableDayForMonth(int currentDayIndex, int month) {
        Day day = null;
        int i = 0;
        // Tries up to seven weekdays, wrapping after saturday. With start 5 it checks 5 and 6; at
        // i = 2, 5 + 2 exceeds 6, so currentDayIndex becomes -2 and the checks go on at 0, 1, 2,
        // 3, 4.
        while (i < 7 && day == null) {
            if (currentDayIndex + i > 6) {
                currentDayIndex = -i;
            }
            day = getDayForMonth(currentDayIndex + i, month);
            i++;
        }
        return day;
    }

    public boolean isClosedToday() {
        // The date is formatted as yyyy-MM-dd, for example 2020-03-07, in ASCII digits whatever
        // the device's locale, so stored close dates must use that exact form to match.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = dateFormat.format(new Date());
        List<String> closedDates = getCloseDates();
        // Today is taken in the device's default time zone; a null list counts as no closing
        // dates, so the result is false.
        return closedDates != null && closedDates.contains(date);

    }

    public static class Day {

        String name;
        String open;
        String close;
        private String months;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOpen() {
            return open;
        }

        public void setOpen(String open) {
            this.open = open;
        }

        public String getClose() {
            return close;
        }

        public void setClose(String close) {
            this.close = close;
        }

        public void setMonths(String months) {
            this.months = months;
        }

        public String getMonths() {
            return months;
        }

        public boolean hasMonth(int month) {
            // Pads single-digit months, so 3 becomes "03" and 12 stays "12", then looks for that
            // text anywhere in months.
            String monthText = "" + month;
            if (monthText.length() == 1) {
                monthText = "0" + month;
            }
            boolean containsMonth = true;
            // A null months string means the day applies to every month, so the result stays true.
            if (months != null) {
                if (!months.contains(monthText)) {
                    containsMonth = false;
                }
            }
            return containsMonth;
        }

    }

}
