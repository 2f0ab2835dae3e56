/*
 * Turns one MetNotification into ContentValues and stores it with SQLiteDatabase.replace, using a
 * row index the caller chooses as _id. setData must come before write, because write reads the
 * notification and index that setData stores.
 */
package org.torvodex.android.met.data;

import android.content.ContentValues;

/**
 * Writes a notification as a row into its table.
 */
public class MetNotificationWriter extends DataWriter {

    /**
     * Stays -1 until setData or setIndex supplies a row index; write stores it as _id.
     */
    private int mIndex = -1;
    private MetNotification mCard;

    public MetNotificationWriter(DbManager helper, String table) {
        super(helper, table);
    }

    /**
     * Maps each notification getter to its column; card must not be null, since its getters are
     * called directly.
     */
    public ContentValues toContentValues(MetNotification card) {
        ContentValues values = new ContentValues();
        values.put(MetAPIContract.NotificationColumns.COLUMN_NAME_ACTIVE, card.isActive());
        values.put(MetAPIContract.NotificationColumns.COLUMN_NAME_APP_LINK, card.getAppLink());
        values.put(MetAPIContract.NotificationColumns.COLUMN_NAME_TEXT, card.getText());
        values.put(MetAPIContract.NotificationColumns.COLUMN_NAME_END_DATE, card.getEndDate());
        values.put(MetAPIContract.NotificationColumns.COLUMN_NAME_START_DATE, card.getStartDate());
        values.put(MetAPIContract.NotificationColumns.COLUMN_NAME_TITLE, card.getTitle());
        values.put(MetAPIContract.NotificationColumns.COLUMN_NAME_TYPE, card.getType());
        values.put(MetAPIContract.NotificationColumns.COLUMN_NAME_ID, card.getId());
        return values;
    }

    @Override
    public long write() {
        MetNotification card = getData();
        ContentValues values = toContentValues(card);
        // _id is added here rather than in toContentValues, so that method's output carries no row
        // index.
        values.put(MetAPIContract.CardColumns._ID, mIndex);
        // CardColumns names title as the nullable column, and the notification table has a title
        // column too.
        long newRowId = -1;
        try {
            // Returns the new row id, or -1 if replace reports or throws an error.
            newRowId = getDatabase().replace(getTable(), MetAPIContract.CardColumns.COLUMN_NAME_NULLABLE, values);
        } catch (Throwable t) {
            //no need to do anything here
        }
        return newRowId;
    }

    public MetNotification getData() {
        return mCard;
    }

    /**
     * Sets the notification and its index in one call and returns the writer for chaining into
     * write.
     */
    public DataWriter setData(int index, MetNotification card) {
        mCard = card;
        mIndex = index;
        return this;
    }

    public MetNotificationWriter setIndex(int index) {
        this.mIndex = index;
        return this;
    }

    public int getIndex() {
        return mIndex;
    }

}
