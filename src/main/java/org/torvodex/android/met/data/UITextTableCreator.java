/*
 * Defines the ui_text table, keyed by itemName, with text columns for the value and for its
 * accessibility hint and label.
 */
package org.torvodex.android.met.data;

import java.util.Arrays;
import java.util.List;

public class UITextTableCreator extends TableCreator {

    /**
     * An instance field rather than a static one, so each creator builds its own copy; the
     * statement has no IF NOT EXISTS.
     */
    private final String SQL_CREATE_TABLE = "CREATE TABLE " + MetAPIContract.UITextColumns.TABLE_NAME
            + " (" + MetAPIContract.UITextColumns._ID + TYPE_INTEGER
            + COMMA_SEP + MetAPIContract.UITextColumns.COLUMN_NAME_KEY + TYPE_TEXT + " PRIMARY KEY "
            + COMMA_SEP + MetAPIContract.UITextColumns.COLUMN_NAME_VALUE + TYPE_TEXT
            + COMMA_SEP + MetAPIContract.UITextColumns.COLUMN_NAME_ACCESSIBILITY_HINT + TYPE_TEXT
            + COMMA_SEP + MetAPIContract.UITextColumns.COLUMN_NAME_ACCESSIBILITY_LABEL + TYPE_TEXT
            + ")";

    @Override
    public String getTableName() {
        return MetAPIContract.UITextColumns.TABLE_NAME;
    }

    @Override
    public List<String> getCreateStatements() {
        return Arrays.asList(SQL_CREATE_TABLE);
    }
}
