/*
 * Holds only a private day-name string and has no accessors.
 */
package org.torvodex.android.met.data;

public class DayHourObject {

    private String mDayName;
}
