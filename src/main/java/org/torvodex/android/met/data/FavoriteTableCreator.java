package org.torvodex.android.met.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * The favorite table has the card schema. It survives upgrades, so upgrade adds the card columns
 * an older version of it lacks.
 */
public class FavoriteTableCreator extends CardTableCreator {

    public FavoriteTableCreator(String table) {
        super(table);
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Set<String> existing = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + getTableName() + ")", null);
        while (c.moveToNext()) {
            existing.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        // Column definitions are read back from the create statement, e.g. "title TEXT".
        String create = getCreateStatements().get(0);
        for (String column : create.substring(create.indexOf('(') + 1, create.lastIndexOf(')')).split(",")) {
            if (!existing.contains(column.split(" ")[0])) {
                db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + column);
            }
        }
    }
}
