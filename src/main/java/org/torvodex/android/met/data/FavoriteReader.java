package org.torvodex.android.met.data;

import android.database.Cursor;

/**
 * Card object reader will read from our database
 *
 */
public class FavoriteReader extends CardReader {

    /**
     * read() casts to FavoriteCard, so the base reader must build its cards through this factory.
     */
    @Override
    protected Card newInstance() {
        return new FavoriteCard();
    }

    @Override
    public FavoriteCard read(Cursor cursor) {
        return super.read(cursor);
    }

}
