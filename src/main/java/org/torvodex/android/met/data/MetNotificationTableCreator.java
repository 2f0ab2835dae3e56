/*
 * Describes the notifications_xml table: an integer _id, then columns for the notification's id,
 * app link, text, active flag, start and end dates, title and type. The table name is put into the
 * statement each time getCreateStatements runs.
 */
package org.torvodex.android.met.data;

import java.util.Arrays;
import java.util.List;

public class MetNotificationTableCreator extends TableCreator {
    
    /**
     * String.format puts the table name in place of %1$s; IF NOT EXISTS means a repeated create
     * call leaves an existing table as it is.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS %1$s" +
                    " (" + MetAPIContract.NotificationColumns._ID + TYPE_INTEGER
                    + COMMA_SEP + MetAPIContract.NotificationColumns.COLUMN_NAME_ID + TYPE_TEXT
                    + COMMA_SEP + MetAPIContract.NotificationColumns.COLUMN_NAME_APP_LINK + TYPE_TEXT
                    + COMMA_SEP + MetAPIContract.NotificationColumns.COLUMN_NAME_TEXT + TYPE_INTEGER
                    + COMMA_SEP + MetAPIContract.NotificationColumns.COLUMN_NAME_ACTIVE + TYPE_TEXT
                    + COMMA_SEP + MetAPIContract.NotificationColumns.COLUMN_NAME_START_DATE + TYPE_TEXT
                    + COMMA_SEP + MetAPIContract.NotificationColumns.COLUMN_NAME_TITLE + TYPE_TEXT
                    + COMMA_SEP + MetAPIContract.NotificationColumns.COLUMN_NAME_TYPE + TYPE_TEXT
                    + COMMA_SEP + MetAPIContract.NotificationColumns.COLUMN_NAME_END_DATE + TYPE_TEXT
                    + ")";
    /**
     * Both getTableName and the CREATE statement read this field, so delete and create act on the
     * same table.
     */
    private String mTable = "notifications_xml";

    @Override
    public String getTableName() {
        return mTable;
    }

    @Override
    public List<String> getCreateStatements() {
        return Arrays.asList(
                String.format(SQL_CREATE_ENTRIES, mTable)
        );
    }

}
