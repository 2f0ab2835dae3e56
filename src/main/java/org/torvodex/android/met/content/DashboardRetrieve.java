package org.torvodex.android.met.content;

import android.content.Context;
import android.database.Cursor;

import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.MetAPIContract;

/**
 * Reads one card from the dashboard feed's table.
 */
public class DashboardRetrieve {

    /**
     * Returns null when there is no dashboard feed or no card with that id.
     */
    public Card getCard(Context context, String id) {
        Cursor cursor = context.getContentResolver().query(MetAPIContract.FeedColumns.CONTENT_URI, null, "type = ?", new String[]{"dashboard"}, null);
        if (cursor == null) {
            return null;
        }
        String feed = null;
        if (cursor.moveToFirst()) {
            feed = cursor.getString(cursor.getColumnIndex("path"));
        }
        cursor.close();
        if (feed == null) {
            return null;
        }
        // Same table name as the dashboard loader: dots become underscores.
        return new CardRetrieve().setTable(feed.replace(".", "_")).setId(id).retrieve(context);
    }
}
