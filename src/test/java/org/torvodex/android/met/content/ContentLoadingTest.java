/*
 * Checks what the two content providers serve once the index loads: frame, location, feed and UI
 * text tables, a frame's cards fetched on demand, and partial updates of UI messages. Each test
 * registers listener with UIContentProvider and waits for its first callback. The listener appends
 * ready or error to events and keeps the error description. count runs a query through the
 * application's content resolver and closes the cursor. Application subclasses edit or delete feed
 * files in prepareContent before loading, to test odd card fields and a missing index.
 */
package org.torvodex.android.met.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.torvodex.android.met.TestMetApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMetApplication.class)
public class ContentLoadingTest {

    /** The stand-in answers 404 for index.xml. */
    public static class MissingIndexApplication extends TestMetApplication {
        @Override
        protected void prepareContent(File documents) {
            // assertTrue on delete fails the setup if there was no index.xml to remove.
            assertTrue(new File(documents, "index.xml").delete());
        }
    }

    /**
     * Highlights with an empty priority, a description whose text runs on into a line break, and
     * an item text that opens with a line break.
     */
    public static class EditedHighlightsApplication extends TestMetApplication {
        @Override
        protected void prepareContent(File documents) throws IOException {
            File highlights = new File(documents, "highlights.xml");
            // Empties one priority, puts text and a line break before a description's body, and
            // starts an item text with a line break.
            replaceIn(highlights, "<priority>3</priority>", "<priority/>");
            replaceIn(highlights, "<description><bodyString>", "<description>Painted in 1889.<br/><bodyString>");
            replaceIn(highlights, "<itemText>Look", "<itemText><br/>Look");
        }
    }

    static final String UI = "content://org.torvodex.android.met.uimessages/";
    static final String CONTENT = "content://org.torvodex.android.met.content/";

    /**
     * Callbacks in arrival order; element 0 tells which came first.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Set only by the error callback, and used as the message of the ready assertion so that a
     * failed load shows why.
     */
    String errorDescription;
    final UIContentProvider.OnIndexReadyListener listener = new UIContentProvider.OnIndexReadyListener() {
        @Override
        public void onIndexReady() {
            events.add("ready");
        }

        @Override
        public void onIndexLoadErrorOccurred(Throwable error, String description) {
            events.add("error");
            errorDescription = description;
        }
    };

    static int count(Uri uri, String selection) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null);
        // The URI is the failure message, so a null cursor names the table that failed.
        assertNotNull(uri.toString(), c);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void theIndexAndTheFeedsLoadFromTheContentServer() {
        // The listener is registered before the wait, so the first callback is caught in events.
        UIContentProvider.registerOnIndexReadyListener(listener);
        TestMetApplication.waitUntil(() -> !events.isEmpty());
        assertEquals(errorDescription, "ready", events.get(0));

        assertEquals(9, count(Uri.parse(UI + "frames"), null));
        assertEquals(3, count(Uri.parse(UI + "location"), null));
        assertEquals(2, count(Uri.parse(CONTENT + "feeds?request=false"), null));
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("No internet connection.", UITextRetrieve.getInstance().retrieve(RuntimeEnvironment.getApplication(), "NoNetwork"));
        // Exactly one ui_text row has the itemName termsURL.
        assertEquals(1, count(Uri.parse(UI + "ui_text"), "itemName='termsURL'"));

        // a query of a frame's table fetches its feed; the cards arrive with the change notification
        final Uri highlights = Uri.parse(CONTENT + "highlights_xml");
        // The first query of the table returns no cards; the count is read before any arrive.
        assertEquals(0, count(highlights, null));
        // Later polls add request=false while waiting for the cards.
        TestMetApplication.waitUntil(() -> count(Uri.parse(CONTENT + "highlights_xml?request=false"), null) > 0);
        Cursor c = cr.query(Uri.parse(CONTENT + "highlights_xml?request=false"), null, "id='obj-436535'", null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Field with Trees", c.getString(c.getColumnIndex("title")));
        c.close();

        // The count is ignored; the query only starts the notifications feed.
        count(Uri.parse(CONTENT + "notifications_xml"), null);
        TestMetApplication.waitUntil(() -> count(Uri.parse(CONTENT + "notifications_xml?request=false"), null) == 2);
    }

    @Test
    public void anUpdateOfOneUiMessageLeavesTheOthers() {
        UIContentProvider.registerOnIndexReadyListener(listener);
        TestMetApplication.waitUntil(() -> !events.isEmpty());
        ContentValues values = new ContentValues();
        values.put("message", "Changed");
        // The selection uses a placeholder and matches the one message of that type.
        RuntimeEnvironment.getApplication().getContentResolver().update(Uri.parse(UI + "ui_message"), values,
                "type=?", new String[]{"org.torvodex.prompt.becomeMember"});
        // One row changed and both rows remain, so the update touched only its match.
        assertEquals(1, count(Uri.parse(UI + "ui_message"), "message='Changed'"));
        assertEquals(2, count(Uri.parse(UI + "ui_message"), null));
    }

    @Test
    @Config(application = EditedHighlightsApplication.class)
    public void aFeedKeepsEveryCardPastOddPrioritiesDescriptionsAndItemTexts() {
        UIContentProvider.registerOnIndexReadyListener(listener);
        TestMetApplication.waitUntil(() -> !events.isEmpty());
        final Uri highlights = Uri.parse(CONTENT + "highlights_xml?request=false");
        count(Uri.parse(CONTENT + "highlights_xml"), null);
        // All six cards must survive the edits.
        TestMetApplication.waitUntil(() -> count(highlights, null) == 6);
        assertEquals(1, count(highlights, "id='obj-436535' AND medium='Oil on canvas'"
                + " AND description LIKE 'Painted in the summer%'"));
        // The empty priority is stored as 0.
        assertEquals(1, count(highlights, "id='list-armor' AND priority=0"));
        // The line break read from <br/> stays as a leading newline in itemText.
        assertEquals(1, count(highlights, "id='obj-22270' AND itemText='\nLook at the etched decoration.'"));
    }

    @Test
    @Config(application = MissingIndexApplication.class)
    public void aMissingIndexLeavesItNotReadyAndReportsTheError() {
        UIContentProvider.registerOnIndexReadyListener(listener);
        TestMetApplication.waitUntil(() -> !events.isEmpty());
        assertEquals("error", events.get(0));
        // The failed load leaves MetPreferences uninitialized.
        assertFalse(MetPreferences.getInstance().isInitialized());
    }
}
