/*
 * Builds a one-row cursor whose single column, "hc_header", holds a header string, with static
 * helpers to recognize such a cursor and read its text.
 */
package org.torvodex.android.met.content;

import android.database.Cursor;
import android.database.MatrixCursor;

public class HeaderCursor extends MatrixCursor {

    public HeaderCursor(String headerText) {
        super(new String[]{"hc_header"});
        addRow(new String[]{headerText});
    }

    public static boolean isHeader(Cursor cursor) {
        // Recognizes a header cursor by finding "hc_header" at column 0, rather than by its class.
        return cursor.getColumnIndex("hc_header") == 0;
    }

    public static String getHeader(Cursor cursor) {
        // Reads column 0 of the current row, so the cursor must already be positioned on its row.
        return cursor.getString(0);
    }
}
