/*
 * Opens a SQLite database, on disk under the given name or in memory when the name is null, and
 * creates the app's tables on first use. On any version change, up or down, it drops and recreates
 * every table except favorite and android_metadata. The favorite table is migrated in place
 * instead.
 */
package org.torvodex.android.met.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteDatabase helper class to init tables and persist data objects.
 *
 */
public class DataDbHelper extends SQLiteOpenHelper {

    DataDbHelper(Context context, String name, int dbVersion) {
        super(context, name, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new UIMessageTableCreator().create(db);
        new UITextTableCreator().create(db);
        new LocationTableCreator().create(db);
        new FrameTableCreator().create(db);
        new DashboardFeedTableCreator().create(db);
        new MetNotificationTableCreator().create(db);
        new ArtworkOfTheDayTableCreator().create(db);
        new FavoriteTableCreator("favorite").create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Lists the table names in sqlite_master, leaving out Android's metadata table and
        // favorite, so saved favorites survive the rebuild.
        Cursor c = db.rawQuery("select * from sqlite_master where type='table' and tbl_name not in ('android_metadata', 'favorite');",null);
        if (c != null) {
            while (c.moveToNext()) {
                String tableName = c.getString(c.getColumnIndex("tbl_name"));
                String sql = "drop table " + tableName + ";";
                db.execSQL(sql);
            }
            c.close();
        }
        onCreate(db);
        // Runs after onCreate, so favorite is migrated from oldVersion to newVersion only once the
        // other tables have been rebuilt.
        new FavoriteTableCreator("favorite").upgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade takes the same drop-and-rebuild path as an upgrade.
        onUpgrade(db, oldVersion, newVersion);
    }

}
