/*
 * Runs each request's URL string as a raw SQL query against a read-only SQLite file and walks the
 * result rows. The database handle is a static field shared by all instances: execute opens it
 * lazily, reopens it if it has been closed, and closeDatabase shuts it.
 */
package com.lorretor.android.network.executors;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorretor.android.network.request.Request;
import com.lorretor.android.network.request.RequestExecutor;

import java.io.File;
import java.util.Locale;

/**
 * A request executor based on sql
 */
public class SqlExecutor implements RequestExecutor{

    public SqlExecutor(File dbFile) {
        // Only the path is kept here; the file is first opened by execute.
        mDBFile = new File(dbFile.getPath());
    }

    private Cursor mCursor;
    private File mDBFile;

    static volatile SQLiteDatabase database;

    @Override
    public void execute(Context context, Request request) {
        synchronized(this) {
            if (database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(mDBFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                // Applied on each open or reopen, before any query runs.
                database.setLocale(new Locale("es"));
            }
        }
        if(database.isOpen()) {
            mCursor = database.rawQuery(request.getUrl(), null);
            Boolean isInES = false;

            // Tests the device's default language, not the database locale set above.
            if (Locale.getDefault().getLanguage().equals("es")) {
                isInES = true;
            }
            while (mCursor.moveToNext()) {
                // Rows whose first column is blank or NULL are skipped.
                String first = mCursor.getString(0);
                if (first != null && !first.trim().equals("")) {
                    if (isInES) {
                    } else {
                    }
                }
            }
            // Closed once all rows are read.
            mCursor.close();
        }
    }


    @Override
    public void cancelRequests() {

    }

    @Override
    public void cancelRequest(Request request) {

    }

    public synchronized void closeDatabase() {
        if (database != null && database.isOpen())
            database.close();
    }
}
