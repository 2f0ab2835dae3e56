/*
 * Builds event cursors for DbManager queries. Without a where parameter it returns every
 * unfinished event in start order. With one, it merges an optional not-a-member row with filtered
 * events grouped under month header rows, walking forward from the current month. Subclasses
 * change the leading row through getNotAMemberCursor.
 */
package org.torvodex.android.met.v2.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import org.torvodex.android.met.content.HeaderCursor;
import org.torvodex.android.met.content.NotificationMergeCursor;
import org.torvodex.android.met.data.DbManager;

public class MemberEventsQueryCreator implements DbManager.QueryCreator {

    private String mTableName;

    public MemberEventsQueryCreator(String tableName) {
        this.mTableName = tableName;
    }


    @Override
    public Cursor query(SQLiteDatabase database, ContentResolver resolver, Uri uri) {
        Cursor returnCursor;
        // Any where parameter, even a blank one, selects the grouped path; a blank filter is then
        // dropped in selectAllForMonth.
        String where = uri.getQueryParameter("where");
        if (where == null) {
            returnCursor = getEventsCursor(database);
        } else {
            ArrayList<Cursor> cursorArrayList = new ArrayList<>();
            // Subclasses may return null to leave the leading row out.
            Cursor notAMemberCursor = getNotAMemberCursor();
            if (notAMemberCursor != null) {
                cursorArrayList.add(notAMemberCursor);
            }
            cursorArrayList.add(getEventsCursorWithHeaders(database, where));
            returnCursor = new NotificationMergeCursor(cursorArrayList.toArray(new Cursor[cursorArrayList.size()]));

        }
        return returnCursor;
    }

    protected String selectAllForMonth(int month, String where) {
        String whereClause = "";
        // Wrapped in parentheses so an OR in the filter cannot escape the date and end-time
        // conditions.
        if (where != null && !where.trim().isEmpty()) {
            whereClause = " AND (" + where + ") ";
        }
        String currentTime = String.valueOf(System.currentTimeMillis());
        // Month 3 gives the pattern '%-03-%', matching any startDate text containing -03- in any
        // year; events whose endDateMilli has passed are left out.
        return "SELECT * FROM " + mTableName + " WHERE startDate LIKE '%-" + String.format("%02d", month) + "-%' AND endDateMilli >= " + currentTime + whereClause + " ORDER BY startDateMilli ASC;";
    }

    private Cursor getEventsCursor(SQLiteDatabase database) {
        String currentTime = String.valueOf(System.currentTimeMillis());
        // The unfiltered list of unfinished events, also used as a row-count probe for the grouped
        // path.
        String query = "SELECT * FROM " + mTableName + " WHERE endDateMilli >= " + currentTime + " ORDER BY startDateMilli ASC;";
        return database.rawQuery(query, null);
    }

    private String getMonthForInt(int num) {
        String month = "";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        // Takes a zero-based month; anything outside 0 to 11 yields an empty name.
        if (num >= 0 && num <= 11) {
            month = months[num];
        }
        return month;
    }

    private Cursor getEventsCursorWithHeaders(SQLiteDatabase database, String where) {
        // Calendar months are zero-based, so adding one gives 1 to 12 as selectAllForMonth
        // expects.
        int month = Calendar.getInstance().get(java.util.Calendar.MONTH);
        month = month + 1;
        ArrayList<Cursor> cursors = new ArrayList<>();
        Cursor eventsCursor = getEventsCursor(database);
        // The unfiltered count bounds the walk: it stops once that many filtered rows are listed
        // or twelve months are tried; with zero events the empty cursor itself is returned.
        int count = eventsCursor.getCount();
        if (count != 0) {
            eventsCursor.close();
            int listed = 0;
            // Twelve months from the current one, from December on to January.
            for (int walked = 0; listed < count && walked < 12; walked++) {
                eventsCursor = database.rawQuery(selectAllForMonth(month, where), null);
                if (eventsCursor.getCount() > 0) {
                    // Each month with rows gets a header named for it just before its events;
                    // getMonthForInt wants the zero-based month.
                    cursors.add(new HeaderCursor(getMonthForInt(month - 1)));
                    cursors.add(eventsCursor);
                    listed += eventsCursor.getCount();
                }
                // Starting in October the walk runs 10, 11, 12, 1, 2 and so on.
                month = month % 12 + 1;
            }
            // If no month has rows, the last month's empty cursor is returned.
            if (!cursors.isEmpty()) {
                eventsCursor = new NotificationMergeCursor(cursors.toArray(new Cursor[cursors.size()]));
            }
        }
        return eventsCursor;
    }

    protected Cursor getNotAMemberCursor() {
        // A single in-memory row with just id and type columns.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"id", "type"});
        matrixCursor.addRow(makeRow("null_card", "not_a_member"));
        return matrixCursor;
    }

    private String[] makeRow(String id, String type) {
        return new String[] {id, type};
    }
}
