/*
 * Produces the CREATE TABLE statement for a card table whose name the caller chooses, so one
 * column layout can back several tables. The name given to the constructor fills the %1$s
 * placeholder in the template, and the one resulting statement is returned to the TableCreator
 * base through getCreateStatements.
 */
package org.torvodex.android.met.data;

import java.util.Arrays;
import java.util.List;

/**
 * Generates the SQL for creating a card table
 *
 */
public class CardTableCreator extends TableCreator {

    private String mTable;

    /**
     * The columns match the keys CardWriter puts into ContentValues, plus frame, which
     * FavoriteWriter adds. The string id is the primary key, so a replace with the same id
     * overwrites that row, while _id is a plain integer. IF NOT EXISTS lets the statement run
     * again on a database that already has the table.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS %1$s (" +
            "_id INTEGER," +
            "id TEXT PRIMARY KEY," +
            "priority INTEGER," +
            "parentId TEXT," +
            "title TEXT," +
            "subtitle TEXT," +
            "startDate TEXT," +
            "startDateMilli INTEGER," +
            "endDate TEXT," +
            "endDateMilli INTEGER," +
            "image TEXT," +
            "url TEXT," +
            "description TEXT," +
            "details TEXT," +
            "tags TEXT," +
            "type TEXT," +
            "primaryProgram TEXT," +
            "credit TEXT," +
            "sponsor TEXT," +
            "galleries TEXT," +
            "galleryLocations TEXT," +
            "itemText TEXT," +
            "section INTEGER," +
            "frame TEXT," +
            "copyright TEXT," +
            "accessionNumber TEXT," +
            "classification TEXT," +
            "medium TEXT," +
            "dynasty TEXT," +
            "geography TEXT," +
            "dimensions TEXT," +
            "dated TEXT," +
            "galleryLabel TEXT," +
            "culture TEXT," +
            "reign TEXT," +
            "similarEvent TEXT," +
            "location TEXT," +
            "locationKey TEXT," +
            "locationMuseumId TEXT," +
            "locationID TEXT," +
            "ticketPricing TEXT," +
            "registrationRequired BOOLEAN," +
            "ticketRequired BOOLEAN," +
            "isEventSeries BOOLEAN," +
            "isFirstEvent BOOLEAN" +
            ")";

    public CardTableCreator (String table) {
        mTable = table;
    }

    @Override
    public String getTableName() {
        return mTable;
    }

    @Override
    public List<String> getCreateStatements() {
        return Arrays.asList(String.format(SQL_CREATE_ENTRIES, mTable));
    }
}
