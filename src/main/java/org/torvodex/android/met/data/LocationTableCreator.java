/*
 * Defines the location table with three columns: an integer _id, a text id that is the primary
 * key, and a text data column, all created by one statement.
 */
package org.torvodex.android.met.data;

import java.util.Arrays;
import java.util.List;

public class LocationTableCreator extends TableCreator {

    /**
     * Has no IF NOT EXISTS, so create must run only while the table is absent.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE " + MetAPIContract.LocationColumns.TABLE_NAME
            + " (" + MetAPIContract.LocationColumns._ID + TYPE_INTEGER
            + COMMA_SEP + MetAPIContract.LocationColumns.COLUMN_NAME_ID + TYPE_TEXT + " PRIMARY KEY "
            + COMMA_SEP + MetAPIContract.LocationColumns.COLUMN_NAME_DATA + TYPE_TEXT + ")";


    @Override
    public String getTableName() {
        return MetAPIContract.LocationColumns.TABLE_NAME;
    }

    @Override
    public List<String> getCreateStatements() {
        return Arrays.asList(SQL_CREATE_TABLE);
    }
}
