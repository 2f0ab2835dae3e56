/*
 * Adds or removes a card in the favorites table through the content resolver, and reports whether
 * a card is already a favorite. Both methods look the card up with a parameterized "id=?" query on
 * the favorites URI. When the card is not yet a favorite, toggle counts all current favorites and
 * stores the new one with that count as its index, together with the given frame id.
 */
package org.torvodex.android.met.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.FavoriteWriter;
import org.torvodex.android.met.data.MetAPIContract;

@SuppressWarnings("unused")
public class FavoriteUpdate {

    /**
     * Return codes of toggle; ERROR means the delete matched no rows.
     */
    public static final int ERROR = -1;
    public static final int FAVORITE_ADDED = 0;
    public static final int FAVORITE_REMOVED = 1;

    /**
     * Toggles the provided card to and from favorite
     * @return FAVORITE_ADDED, FAVORITE_REMOVED, or ERROR if nothing was removed
     */
    public int toggle(Context context, Card card, String frameId) {

        // check if the card already is a favorite
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection          = {"id"};
        String   selection           = "id=?";
        String[] selectionArgs       = {card.getId()};
        // The cursor is used without a null check, so a provider that returns null makes this
        // throw.
        Cursor   cursor              = contentResolver.query(MetAPIContract.FAVORITE_URI, projection, selection, selectionArgs, null);

        // if the cursor is empty insert the favorite, else delete
        int count = cursor.getCount();
        // Closed before the next query, since only the count is needed.
        cursor.close();
        if(count == 0) {
            // Counts every favorite so the new one gets index equal to the current size; with 3
            // favorites it is stored at index 3, the end of the list.
            cursor = contentResolver.query(MetAPIContract.FAVORITE_URI, null, null,null, null);

            FavoriteWriter writer = new FavoriteWriter();
            int size = cursor.getCount();
            cursor.close();
            ContentValues values = writer.setFrameId(frameId)
                                            .setIndex(size)
                                            .toContentValues(card);
            contentResolver.insert(MetAPIContract.FAVORITE_URI, values);
            return FAVORITE_ADDED;
        } else {
            // Reuses the lookup selection, so all rows with this card id are removed.
            int deleted = contentResolver.delete(MetAPIContract.FAVORITE_URI, selection, selectionArgs);
            if(deleted == 0) return ERROR;
            else return FAVORITE_REMOVED;
        }
    }

    /**
     * True when at least one favorites row has the card's id.
     */
    public boolean isFavorite(Context context, Card card) {
        // check if the card already is a favorite
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection      = {"id"};
        String   selection       = "id=?";
        String[] selectionArgs   = {card.getId()};
        Cursor   cursor          = contentResolver.query(MetAPIContract.FAVORITE_URI, projection, selection, selectionArgs, null);

        boolean favorite = cursor.getCount() != 0;
        cursor.close();
        return favorite;
    }
}
