/*
 * Lazily created singleton that reads one text value at a time from the UI text content URI
 * through the content resolver: retrieve matches itemName and returns itemValue, and
 * retrieveAccessibilityHint matches accessibilityLabel and returns accessibilityHint. Both return
 * an empty string when there is no cursor or no matching row, read only the first row when several
 * match, and close the cursor in finally.
 */
package org.torvodex.android.met.content;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import org.torvodex.android.met.data.MetAPIContract;

public class UITextRetrieve {

    private static UITextRetrieve sInstance;
    public static UITextRetrieve getInstance() {
        if(sInstance == null) {
            sInstance = new UITextRetrieve();
        }
        return sInstance;
    }

    private UITextRetrieve() {}

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public String retrieve(Context context, String key) {
        String out = "";
        // The key is quoted with sqlEscapeString inside the selection text, so no selection
        // arguments are passed; a null key becomes the literal 'null'.
        Cursor c = context.getContentResolver().query(
                MetAPIContract.UITextColumns.CONTENT_URI,
                new String[] { "itemValue" },
                "itemName = " + DatabaseUtils.sqlEscapeString(String.valueOf(key)),
                null, null);
        try {
            if(c != null){
                if(c.getCount() > 0) {

                    c.moveToFirst();
                    out = c.getString(c.getColumnIndex("itemValue"));
                }
            }
        } finally {
            if(c != null){
                c.close();
            }
        }
        return out;

    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public String retrieveAccessibilityHint(Context context, String text) {
        String out = "";
        Cursor c = context.getContentResolver().query(
                MetAPIContract.UITextColumns.CONTENT_URI,
                new String[] { "accessibilityHint" },
                "accessibilityLabel = " + DatabaseUtils.sqlEscapeString(String.valueOf(text)),
                null, null);
        try {
            if(c != null){
                if(c.getCount() > 0) {

                    c.moveToFirst();
                    out = c.getString(c.getColumnIndex("accessibilityHint"));
                }
            }
        } finally {
            if(c != null){
                c.close();
            }
        }
        return out;
    }

}
