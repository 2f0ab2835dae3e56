/*
 * Checks that FavoriteUpdate.toggle adds a card to the favourites on the first call and deletes it
 * on the next, with the stored rows read back through the favourites URI. The test and the rows
 * helper both use the application's content resolver, so they see the same provider data. rows
 * turns the table into "id _id frame, " entries ordered by _id descending, so each expected string
 * checks the order of the rows as well as their contents.
 */
package org.torvodex.android.met.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.torvodex.android.met.TestMetApplication;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.MetAPIContract;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMetApplication.class)
public class FavoriteUpdateTest {

    @Test
    public void toggleAppendsWithTheFrameAndRemovesByCardIdAlone() {
        // Robolectric's application supplies the content resolver that both toggle and rows go
        // through.
        Context context = RuntimeEnvironment.getApplication();
        FavoriteUpdate update = new FavoriteUpdate();
        Card a = card("obj-1");
        Card b = card("exh-2");

        // A card that is not stored yet is added, so the call returns FAVORITE_ADDED.
        assertEquals(FavoriteUpdate.FAVORITE_ADDED, update.toggle(context, a, "frame-a"));
        assertEquals(FavoriteUpdate.FAVORITE_ADDED, update.toggle(context, b, "frame-b"));
        // each new favourite is numbered after the ones already there and keeps its frame
        assertEquals("exh-2 1 frame-b, obj-1 0 frame-a, ", rows(context));
        assertTrue(update.isFavorite(context, a));

        // found by card id whatever frame it is toggled from
        assertEquals(FavoriteUpdate.FAVORITE_REMOVED, update.toggle(context, a, "frame-b"));
        assertFalse(update.isFavorite(context, a));
        // b keeps _id 1 after a's row is deleted, so the remaining rows are not renumbered.
        assertEquals("exh-2 1 frame-b, ", rows(context));
        // the swipe removes with no frame
        assertEquals(FavoriteUpdate.FAVORITE_REMOVED, update.toggle(context, b, null));
        // With no rows left the loop appends nothing and rows returns the empty string.
        assertEquals("", rows(context));
    }

    /**
     * Builds a card with only an id and a title made from that id, e.g. "obj-1" gives "Title of
     * obj-1".
     */
    static Card card(String id) {
        Card card = new Card();
        card.setId(id);
        card.setTitle("Title of " + id);
        return card;
    }

    static String rows(Context context) {
        // Sorting by _id DESC puts the newest favourite first, so "exh-2 1" comes before "obj-1
        // 0".
        Cursor c = context.getContentResolver().query(MetAPIContract.FAVORITE_URI, null, null, null, "_id DESC");
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(c.getColumnIndex("id"))).append(' ').append(c.getInt(c.getColumnIndex("_id")))
                    .append(' ').append(c.getString(c.getColumnIndex("frame"))).append(", ");
        }
        // The cursor is closed before returning, so each call releases what it opened.
        c.close();
        return rows.toString();
    }
}
