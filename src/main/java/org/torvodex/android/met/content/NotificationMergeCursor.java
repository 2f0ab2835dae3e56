/*
 * A MergeCursor that also passes the notification uri on to each non-null child cursor, so a
 * change reported for that uri reaches every cursor it merges.
 */
package org.torvodex.android.met.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;

public class NotificationMergeCursor extends MergeCursor {
    private Cursor[] cursors;

    public NotificationMergeCursor(Cursor[] cursors) {
        super(cursors);
        this.cursors=cursors;
    }

    @Override
    public void setNotificationUri(ContentResolver cr, Uri notifyUri) {
        super.setNotificationUri(cr, notifyUri);
        for (Cursor cursor : cursors) {
            if (cursor != null) {
                cursor.setNotificationUri(cr, notifyUri);
            }
        }
    }
}
