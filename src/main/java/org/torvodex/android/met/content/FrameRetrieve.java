/*
 * Looks up one frame row by id through the frame content URI, reads it into ContentValues with
 * FrameReader, and returns its "path" value.
 */
package org.torvodex.android.met.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.torvodex.android.met.data.FrameReader;
import org.torvodex.android.met.data.MetAPIContract;

@SuppressWarnings("unused")
public class FrameRetrieve {

    /**
     * Gets the path of this frame's home feed
     * @return the feed path
     */
    public String retrieveFeed(Context context, String id) {
        ContentResolver contentResolver = context.getContentResolver();
        String where = "id" + " = ?";

        // Parameterized selection; the id is bound as an argument rather than spliced into the
        // SQL.
        Cursor cursor = contentResolver.query(MetAPIContract.FrameColumns.CONTENT_URI, null, where, new String[]{id}, null);

        FrameReader reader = new FrameReader();
        ContentValues values = reader.read(cursor);

        // Returns null when the row has no "path" value.
        return values.getAsString("path");
    }
}
