/*
 * Base for table definitions: subclasses supply a name and CREATE statements, create runs the
 * statements in list order, delete drops the table by name, and upgrade does nothing unless
 * overridden.
 */
package org.torvodex.android.met.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class TableCreator {

    /**
     * Each type constant begins with a space, so _id + TYPE_INTEGER gives "_id INTEGER".
     */
    protected static final String TYPE_TEXT = " TEXT";
    protected static final String TYPE_INTEGER = " INTEGER";
    protected static final String TYPE_BOOLEAN = " BOOLEAN";
    protected static final String COMMA_SEP = ",";
    private static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS ";

    public abstract String getTableName();

    public abstract List<String> getCreateStatements();

    public final void create(SQLiteDatabase database) {
        for (String statement : getCreateStatements()) {
            database.execSQL(statement);
        }
    }
    
    public void delete(SQLiteDatabase database) {
        database.execSQL(SQL_DELETE_TABLE + getTableName());
    }

    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
