/*
 * Produces a visit cursor: either the aotd row for today alone, or a merge of a fixed three-row
 * locations cursor followed by that aotd row. The boolean aotd query parameter chooses the path.
 * Location rows are built in memory, each with today's hours from LocationHoursRetrieve as its
 * subtitle, and the aotd row comes from the aotd_xml table matched on today's date. A throw while
 * building either part leaves that part out of the merge.
 */
package org.torvodex.android.met.v2.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.torvodex.android.met.content.LocationHoursRetrieve;
import org.torvodex.android.met.content.NotificationMergeCursor;
import org.torvodex.android.met.data.DbManager;

public class VisitQueryCreator implements DbManager.QueryCreator {

    Context mContext;
    LocationHoursRetrieve mLocationRetrieve;

    public VisitQueryCreator(Context context) {
        mContext = context;
        mLocationRetrieve = new LocationHoursRetrieve();
    }

    @Override
    public Cursor query(SQLiteDatabase database, ContentResolver resolver, Uri uri) {
        Cursor returnCursor;
        // An absent aotd parameter counts as false, so the merged path is the default.
        if (uri.getBooleanQueryParameter("aotd", false)) {
            returnCursor = getArtworkOfTheDayCursor(database);
        } else {
            ArrayList<Cursor> cursorArrayList = new ArrayList<>();
            Cursor locationsCursor = null;
            try {
                locationsCursor = getLocationsCursor();
            } catch (Throwable e) {
            }
            if (locationsCursor != null) {
                cursorArrayList.add(locationsCursor);
            }
            // Cleared so that if the aotd query throws, the locations cursor is not added a second
            // time.
            locationsCursor = null;
            try {
                locationsCursor = getArtworkOfTheDayCursor(database);
            } catch (Throwable e) {
            }
            if (locationsCursor != null) {
                cursorArrayList.add(locationsCursor);
            }
            // Locations come first, then the aotd row; if both parts fail the merge has no cursors
            // at all.
            returnCursor = new NotificationMergeCursor(cursorArrayList.toArray(new Cursor[cursorArrayList.size()]));
        }
        return returnCursor;
    }

    private Cursor getLocationsCursor() {
        // Column order must match the arrays from getRowForLocation, where today's hours fill
        // subtitle.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"id", "tags", "image", "title", "subtitle"});
        matrixCursor.addRow(getRowForLocation("main", "The Met Fifth Avenue", "featured_location", "locationimagefifthavenue"));
        matrixCursor.addRow(getRowForLocation("breuer", "The Met Breuer", "location", "locationimagebreuer"));
        matrixCursor.addRow(getRowForLocation("cloisters", "The Met Cloisters", "location", "locationimagecloisters"));
        return matrixCursor;
    }

    /**
     * Arguments arrive as id, title, tags, image, but the row is laid out id, tags, image, title,
     * hours to fit the cursor's columns.
     */
    private String[] getRowForLocation(String locationId, String title, String tags, String image) {
        String hours = "";
        // A failed hours lookup leaves the subtitle empty instead of dropping the location.
        try {
            hours = mLocationRetrieve.getHoursForToday(mContext, locationId);
        } catch (Throwable e) {
        }
        // Hours were already fetched with the original id; only the row id is renamed, so main
        // becomes met.visit.
        if (locationId.equals("main")) {
            locationId = "met";
        } else if (locationId.equals("cloisters")) {
            locationId = "clositers";
        }
        return new String[]{locationId + ".visit", tags, image, title, hours};
    }

    private Cursor getArtworkOfTheDayCursor(SQLiteDatabase database) {
        String currentDate = getTodaysDate();
        // Prefix match on today's yyyy-MM-dd string, at most one row.
        String query = "SELECT * FROM aotd_xml WHERE startDate LIKE '" + currentDate + "%'  LIMIT 1;";
        return database.rawQuery(query, null);
    }

    private String getTodaysDate() {
        Calendar today = Calendar.getInstance();
        // Formats in the device's default time zone, so today follows local time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(today.getTime());
    }
}
