/*
 * Defines the fixed frames table and the Columns names that FrameReader uses to read it, so both
 * sides share one set of column keys.
 */
package org.torvodex.android.met.data;

import java.util.Arrays;
import java.util.List;

public class FrameTableCreator extends TableCreator {

    public static class Columns {
        public static final String ID = "id";
        public static final String COLOR = "color";
        public static final String TITLE = "title";
        public static final String PATH = "path";
        public static final String UPDATE_FREQUENCY = "updateFrequency";
        public static final String TOP = "top";
        public static final String MID = "mid";
        public static final String BOTTOM = "bottom";
    }

    /**
     * The string id is the primary key, and color is stored as text. FrameReader parses top, mid
     * and bottom as JSON message arrays. Unlike the card table, this has no IF NOT EXISTS, so it
     * must run only when frames is absent.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE frames (" +
            "_id INTEGER," +
            Columns.ID + " TEXT PRIMARY KEY ," +
            Columns.TITLE + " TEXT," +
            Columns.COLOR + " TEXT," +
            Columns.PATH + " TEXT," +
            Columns.TOP + " TEXT," +
            Columns.MID + " TEXT," +
            Columns.BOTTOM + " TEXT," +
            Columns.UPDATE_FREQUENCY + " TEXT)";

    @Override
    public String getTableName() {
        return "frames";
    }

    @Override
    public List<String> getCreateStatements() {
        return Arrays.asList(SQL_CREATE_TABLE);
    }
}
