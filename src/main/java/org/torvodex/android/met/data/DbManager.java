package org.torvodex.android.met.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

/**
 * Class to manage reading and writing on two database sources, one that is in memory to improve speed
 * and one that is persisted on disk. When it comes down to read and write, I want to work with our in
 * memory DB first as it should always have most up to date data BUT due to old phones with little memory
 * I don't want to bog down the UI and RAM.
 *
 */
public class DbManager {
    /**
     * Writes go to both databases. Reads try memory first and fall back to disk when memory throws
     * or returns no rows, so a query that matches nothing runs twice.
     */
    private DataDbHelper mInMemoryDbHelper;
    private DataDbHelper mDiskDbHelper;

    /**
     * Changing this drops and recreates every table except favorite in both databases.
     */
    public static final int DATABASE_VERSION = 7;

    private static volatile DbManager sInstance;
    private static final Object LOCK = new Object();

    private DbManager(Context context) {
        mInMemoryDbHelper = new DataDbHelper(context, null, DATABASE_VERSION);
        mDiskDbHelper = new DataDbHelper(context, "met.db", DATABASE_VERSION);
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static DbManager getInstance(Context context) {
        if(sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new DbManager(context);
                }
            }
        }
        return sInstance;
    }

    private DbManager() {

    }

    //
    // DB operation methods handling ALL I/O on two databases - memory and disk backed
    //

    public long replace(String table, String nullColumnHack, ContentValues values) {

        // Disk is written first; the returned row id comes from the in-memory database.
        SQLiteDatabase db = mDiskDbHelper.getWritableDatabase();
        db.replace(table, nullColumnHack, values);

        db = mInMemoryDbHelper.getWritableDatabase();
        return db.replace(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        // Disk first again; the returned count is the in-memory one.
        SQLiteDatabase db = mDiskDbHelper.getWritableDatabase();
        db.delete(table, whereClause, whereArgs);

        db = mInMemoryDbHelper.getWritableDatabase();
        return db.delete(table, whereClause, whereArgs);
    }

    public void close() {
        mDiskDbHelper.close();
        mInMemoryDbHelper.close();
    }

    /**
     * If the in-memory statement throws, the disk database is never touched.
     */
    public void execSQL(String sql) {
        mInMemoryDbHelper.getWritableDatabase().execSQL(sql);
        mDiskDbHelper.getWritableDatabase().execSQL(sql);
    }

    public Cursor rawQuery(String sql) {
        Cursor data = null;
        try {
            data = mInMemoryDbHelper.getReadableDatabase().rawQuery(sql, null);
        } catch (SQLiteException e) {
            //ignore
        }
        if (data == null || data.getCount() == 0) {
            if (data != null) {
                //clean up from empty memory table
                data.close();
            }
            // Unlike the memory attempt, a failure here is not caught and reaches the caller.
            data = mDiskDbHelper.getReadableDatabase().rawQuery(sql, null);
        }
        return data;
    }

    public interface QueryCreator {
        public Cursor query(SQLiteDatabase db, ContentResolver contentResolver, Uri uri);
    }

    /**
     * The table name is concatenated into the SQL. Each database is cleared on its own, so a
     * missing table in one does not stop the other.
     */
    public void deleteTable(String table) {
        try {
            mInMemoryDbHelper.getWritableDatabase().execSQL("delete from " + table);
        } catch (SQLiteException e) {
            //ignore
        }
        try {
            mDiskDbHelper.getWritableDatabase().execSQL("delete from " + table);
        } catch (SQLiteException e) {
            //ignore
        }
    }

    public void createTable(TableCreator tableCreator) {
        // Created in both, since writes always touch both.
        tableCreator.create(mInMemoryDbHelper.getWritableDatabase());
        tableCreator.create(mDiskDbHelper.getWritableDatabase());
    }

    public Cursor query(QueryCreator query, ContentResolver contentResolver, Uri uri) {
        Cursor data = null;
        try {
            data = query.query(mInMemoryDbHelper.getReadableDatabase(), contentResolver, uri);
        } catch (SQLiteException e) {
            //ignore
        }
        if (data == null || data.getCount() == 0) {
            if (data != null) {
                //clean up from empty memory table
                data.close();
            }
            data = query.query(mDiskDbHelper.getReadableDatabase(), contentResolver, uri);
        }
        return data;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        return query(table, columns, selection, selectionArgs, sortOrder, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String sortOrder, String limit) {
        return query(false, table, columns, selection, selectionArgs, sortOrder, limit);
    }

    public Cursor query(boolean diskOnly, String table, String[] columns, String selection, String[] selectionArgs, String sortOrder, String limit) {
        SQLiteDatabase db = mInMemoryDbHelper.getReadableDatabase();
        Cursor data = null;
        if (!diskOnly) {
            try {
                data = db.query(table, columns, selection, selectionArgs, null, null, sortOrder, limit);
            } catch (SQLiteException e) {
                //in memory db may not have the table yet, continue to disk
            }
        }
        // diskOnly skips memory entirely. Both failures are swallowed, so this may return null.
        if (data == null || data.getCount() == 0) {
            if (data != null) {
                //clean up from empty memory table
                data.close();
                data = null;
            }
            try {
                db = mDiskDbHelper.getReadableDatabase();
                data = db.query(table, columns, selection, selectionArgs, null, null, sortOrder, limit);
            } catch (SQLiteException e) {
                //disk db may not have the table yet, that's ok
            }
        }
        return data;
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Here memory is written first and the disk result is returned, the reverse of replace and
        // delete.
        SQLiteDatabase db = mInMemoryDbHelper.getWritableDatabase();
        db.update(table, values, whereClause, whereArgs);

        db = mDiskDbHelper.getWritableDatabase();
        return db.update(table, values, whereClause, whereArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Memory first, disk result returned, matching update.
        SQLiteDatabase db = mInMemoryDbHelper.getWritableDatabase();
        db.insert(table, nullColumnHack, values);

        db = mDiskDbHelper.getWritableDatabase();
        return db.insert(table, nullColumnHack, values);
    }
}
