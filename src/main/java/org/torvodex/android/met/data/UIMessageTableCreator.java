/*
 * Defines the ui_message table: an integer _id, a text type column as primary key, and text
 * columns for the message and for the types and labels of two buttons.
 */
package org.torvodex.android.met.data;

import java.util.Arrays;
import java.util.List;

public class UIMessageTableCreator extends TableCreator {

    /**
     * Builds CREATE TABLE ui_message (_id INTEGER,type TEXT PRIMARY KEY,message TEXT, and so on;
     * with no IF NOT EXISTS, create must run only while the table is absent.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE " + MetAPIContract.UIMessageColumns.TABLE_NAME
            + " (" + MetAPIContract.UIMessageColumns._ID + TYPE_INTEGER
            + COMMA_SEP + MetAPIContract.UIMessageColumns.COLUMN_NAME_ID + TYPE_TEXT + " PRIMARY KEY"
            + COMMA_SEP + MetAPIContract.UIMessageColumns.COLUMN_NAME_MESSAGE + TYPE_TEXT
            + COMMA_SEP + MetAPIContract.UIMessageColumns.COLUMN_NAME_BUTTON_TYPE_ONE + TYPE_TEXT
            + COMMA_SEP + MetAPIContract.UIMessageColumns.COLUMN_NAME_BUTTON_TYPE_TWO + TYPE_TEXT
            + COMMA_SEP + MetAPIContract.UIMessageColumns.COLUMN_NAME_BUTTON_LABEL_ONE + TYPE_TEXT
            + COMMA_SEP + MetAPIContract.UIMessageColumns.COLUMN_NAME_BUTTON_LABEL_TWO + TYPE_TEXT
            + ")";

    @Override
    public String getTableName() {
        return MetAPIContract.UIMessageColumns.TABLE_NAME;
    }

    @Override
    public List<String> getCreateStatements() {
        return Arrays.asList(SQL_CREATE_TABLE);
    }
}
