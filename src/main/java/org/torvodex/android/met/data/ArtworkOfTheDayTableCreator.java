/*
 * Supplies the name and CREATE statement for a table that holds artwork-of-the-day entries.
 * getCreateStatements fills the %1$s placeholder in the template with mTable, so the table it
 * creates always has the name that getTableName reports.
 */
package org.torvodex.android.met.data;

import java.util.Arrays;
import java.util.List;

/**
 * SQL creator for artwork of the day table.
 */
public class ArtworkOfTheDayTableCreator extends TableCreator{
    /**
     * IF NOT EXISTS makes running the statement again a no-op. startDate is the primary key, so
     * there is at most one row per start-date string. _id is a plain INTEGER rather than INTEGER
     * PRIMARY KEY, so in SQLite it is not an alias for the rowid.
     */
    private static final String SQL_CREATE_ENTRIES_AOTD =
            "CREATE TABLE IF NOT EXISTS %1$s (" +
                    "_id INTEGER," +
                    "id TEXT," +
                    "priority INTEGER," +
                    "parentId TEXT," +
                    "title TEXT," +
                    "subtitle TEXT," +
                    "startDate TEXT PRIMARY KEY," +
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
                    "isFirstEvent BOOLEAN)";

    private String mTable = "aotd_xml";

    @Override
    public String getTableName() {
        return mTable;
    }

    @Override
    public List<String> getCreateStatements() {
        // Arrays.asList returns a fixed-size list, here holding one statement, so callers cannot
        // add to it.
        return Arrays.asList(
                String.format(SQL_CREATE_ENTRIES_AOTD,mTable)
        );
    }
}
