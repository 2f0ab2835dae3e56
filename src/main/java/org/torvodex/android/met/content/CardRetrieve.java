/*
 * Builds a query for one card through the content resolver and returns the first matching row as a
 * Card, or null. The setters are chained first: setTable names the path segment, while setId and
 * setStartDate each add an escaped clause to one shared selection string. retrieve(Context) then
 * sends that selection both as a "where" query parameter and as the resolver's selection, along
 * with the id and deep-link flag. The static retrieve(Cursor) does the same read for a cursor
 * obtained elsewhere.
 */
package org.torvodex.android.met.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.CardReader;
import org.torvodex.android.met.data.MetAPIContract;

@SuppressWarnings("unused")
public class CardRetrieve {
    private String id;
    /**
     * Starts empty so the first clause added gets no leading " AND "; each setter call only
     * appends to it.
     */
    private String mSelection = "";
    private String mTable;

    private boolean isDeepLink;

    public boolean isDeepLink () {
        return isDeepLink;
    }

    public CardRetrieve setDeepLink(boolean optionalDeepLink) {
        isDeepLink = optionalDeepLink;
        return this;
    }

    /**
     * The table, selection, raw id and deep-link flag all travel in the URI, so the provider can
     * read them there as well as from the selection argument. When no table has been set, the path
     * segment is built from a null name.
     */
    public Card retrieve(Context context) {
        Card toReturn = null;

        Uri.Builder builder = MetAPIContract.BASE_CONTENT_URI.buildUpon().appendPath(mTable);

        if (mSelection != null) {
            builder.appendQueryParameter("where", mSelection);
        }

        if(!TextUtils.isEmpty(id)) {
            builder.appendQueryParameter("id", id);
        }

        // Sent on every call as the text "true" or "false".
        builder.appendQueryParameter("deepLink", String.valueOf(isDeepLink));

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(builder.build(), null, mSelection, null, null);
        if (cursor != null) {
            // Only the first row is read; any further matches are ignored.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                toReturn = new CardReader().read(cursor);
            }
            cursor.close();
        }

        return toReturn;
    }

    @SuppressWarnings("ConstantConditions")
    public static Card retrieve(Cursor cursor) {
        Card toReturn = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                toReturn = new CardReader().read(cursor);
            }
            cursor.close();
        }

        return toReturn;
    }

    public CardRetrieve setTable(String name) {
        mTable = name;
        return this;
    }

    /**
     * The raw id goes to the "id" query parameter, and an escaped copy goes into the selection.
     * For example, setId("a'b").setStartDate("x") gives "id = 'a''b' AND startDate = 'x'". Calling
     * setId twice appends a second id clause rather than replacing the first.
     */
    public CardRetrieve setId(String id) {
        this.id = id;
        if(!mSelection.isEmpty()) mSelection += " AND ";
        mSelection += "id = " + DatabaseUtils.sqlEscapeString(id);
        return this;
    }

    public CardRetrieve setStartDate(String startDate) {
        if(!mSelection.isEmpty()) mSelection += " AND ";
        mSelection += "startDate = " + DatabaseUtils.sqlEscapeString(startDate);
        return this;
    }
}
