package org.torvodex.android.met.data;

/**
 * Write the feed data into a database table. This should be run off UI Thread
 *
 */
public abstract class DataWriter {
    private DbManager mDbHelper;
    private String mTable;

    public DataWriter(DbManager dbHelper, String table) {
        mDbHelper = dbHelper;
        mTable = table;
    }

    protected DbManager getDatabase() {
        return mDbHelper;
    }

    public String getTable() {
        return mTable;
    }

    public abstract long write();

    /**
     * Closes the shared manager's databases. This discards the in-memory copy, so reads fall back
     * to disk until it is refilled.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Deletes all rows, not the table, in both databases; errors are ignored.
     */
    public void clear() {
        mDbHelper.deleteTable(mTable);
    }
}
