/*
 * Builds the exhibition list as three raw SQL result sets stitched into one cursor. The first set
 * is featured exhibitions that opened within the last 14 days. The second is featured exhibitions
 * that close within the next 14 days, excluding those already listed. The third is all remaining
 * exhibitions, sorted. Ids collected from each earlier cursor feed a NOT IN clause in the later
 * queries, so no row appears twice.
 */
package org.torvodex.android.met.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import org.torvodex.android.met.data.DbManager;

@SuppressWarnings("SpellCheckingInspection")
public class ExhibitionQueryCreator implements DbManager.QueryCreator {

    @Override
    public Cursor query(SQLiteDatabase db, ContentResolver resolver, Uri uri) {
        Cursor recentExhibitions = db.rawQuery(selectRecentlyOpenedFeaturedExhibitions(), null);
        // getIds walks the cursor to its end while collecting ids; the MergeCursor repositions its
        // cursors itself when read.
        String addedIds = getIds(recentExhibitions);
        Cursor closingSoon = db.rawQuery(selectClosingSoonFeaturedExhibitions(addedIds), null);
        // Joins the two quoted lists. For example, "'a','b'" and "'c'" give "'a','b','c'". When
        // there are no closing-soon ids the result is "'a','b',", and the next lines strip the
        // trailing comma.
        addedIds += (TextUtils.isEmpty(addedIds) ? "" : ",") + getIds(closingSoon);
        if(!TextUtils.isEmpty(addedIds) && addedIds.endsWith(",")) {
            addedIds = addedIds.substring(0, addedIds.length()-1);
        }
        Cursor ordered = db.rawQuery(selectExhibitionsOrderedByClosingDate(addedIds), null);
        // Only the last cursor carries the notification URI, so a change to that URI re-queries
        // the whole merged list.
        ordered.setNotificationUri(resolver, uri);
        return new MergeCursor(new Cursor[]{
                recentExhibitions, closingSoon, ordered
        });
    }

    /**
     * Produces single-quoted, comma-separated ids, e.g. "'a','b'", for use inside NOT IN (...); it
     * returns an empty string when no rows are present.
     */
    private String getIds(Cursor... cursors) {
        String ids = "";
        for(Cursor cursor : cursors) {
            while(cursor.moveToNext()) {
                ids +=  "'" + cursor.getString(cursor.getColumnIndex("id")) + "',";
            }
        }
        if(ids.endsWith(",")) ids = ids.substring(0, ids.length()-1);
        return ids;
    }

    public String selectRecentlyOpenedFeaturedExhibitions() {
        String toReturn =
                "SELECT " + "*" +
                " FROM " + "exhibitions_xml" +
                " WHERE " + "startDateMilli" + " >= " + getTwoWeeksAgoInMillis() +
                " AND " + "tags" + " LIKE " + "'%featured%'";
        return toReturn;
    }

    /**
     * The argument is placed verbatim after WHERE, so it must already be a complete condition, not
     * a bare list of ids.
     */
    public String selectCardByIDExhibitions(String idsCSV) {
        String toReturn = "SELECT " + "*" +
                " FROM " + "exhibitions_xml" +
                " WHERE " + idsCSV;
        return toReturn;
    }

    private String getTwoWeeksAgoInMillis() {
        // Milliseconds since the epoch, as text, for direct insertion into the SQL comparison.
        return "" + (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14));
    }

    private String getTwoWeeksFromNowInMillis() {
        return "" + (System.currentTimeMillis() + TimeUnit.DAYS.toMillis(14));
    }

    /**
     * An empty notInIds omits the exclusion clause entirely, avoiding an empty NOT IN ().
     */
    public String selectClosingSoonFeaturedExhibitions(String notInIds) {
        String toReturn =
                "SELECT " + "*" +
                " FROM " + "exhibitions_xml" +
                " WHERE " + "endDateMilli" + " <= " + getTwoWeeksFromNowInMillis() +
                " AND " + "tags" + " LIKE " + "'%featured%'" +
                        (TextUtils.isEmpty(notInIds)? "" : " AND " + "id" + " NOT IN (" + notInIds + ")");
        return toReturn;
    }

    /**
     * Sorts tags descending, then by end time ascending, so rows with tags that sort higher come
     * first and the soonest-closing come first within equal tags.
     */
    public String selectExhibitionsOrderedByClosingDate(String notInIds) {
        String toReturn =
                "SELECT " + "*" +
                " FROM " + "exhibitions_xml" +
                        (TextUtils.isEmpty(notInIds) ? "" : " WHERE " + "id" + " NOT IN (" + notInIds + ")") +
                " ORDER BY " + "tags" + " DESC, " + "endDateMilli" + " ASC";
        return toReturn;
    }
}
