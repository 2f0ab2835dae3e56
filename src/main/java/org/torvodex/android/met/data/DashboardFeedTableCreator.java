/*
 * Builds the CREATE TABLE statement for the fixed feeds table, one row per feed with its type,
 * title, frequency, id and path. getCreateStatements fills the template's placeholder with
 * getTableName.
 */
package org.torvodex.android.met.data;

import java.util.Arrays;
import java.util.List;

/**
 * Generates the SQL for creating a feed table
 *
 */
public class DashboardFeedTableCreator extends TableCreator {

    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE %1$s (" +
            "_id," +
            "type TEXT INTEGER PRIMARY KEY," +
            "title TEXT," +
            "frequency TEXT," +
            "id TEXT," +
            "path TEXT" +
            ")";

    @Override
    public String getTableName() {
        return "feeds";
    }

    @Override
    public List<String> getCreateStatements() {
        return Arrays.asList(String.format(SQL_CREATE_ENTRIES, getTableName()));
    }
}
