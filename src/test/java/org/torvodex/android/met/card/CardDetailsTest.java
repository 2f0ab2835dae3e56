/*
 * Opens the card details screen from home screen rows, from list strips and from a card started
 * alone, and checks its pages, field texts and action intents. Most tests call
 * StartTest.startHome. Then row moves to a frame's tab and finds a row by its text, and tap clicks
 * a view, takes the started intent through started and builds CardDetailsActivity from it with
 * details. page looks up the pager's current fragment by its tag, and text and imageShown read
 * views from that page. Nested application classes edit a feed's XML in prepareContent to add a
 * similar-events link, a second list card or a sponsor logo.
 */
package org.torvodex.android.met.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.torvodex.android.met.R;
import org.torvodex.android.met.TestMetApplication;
import org.torvodex.android.met.app.MainActivity;
import org.torvodex.android.met.app.StartTest;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.map.MapActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMetApplication.class)
public class CardDetailsTest {

    /**
     * Frame ids passed to moveToTabWithId; SIMILAR is the address injected as similarEvents and
     * expected back from the similar events button.
     */
    static final String HIGHLIGHTS = "70b68f8d-74ff-4297-a634-7005ac8dec01";
    static final String EXHIBITIONS = "2d65c1fe-49d4-440b-9bb0-54e616b218ab";
    static final String FEATURED_EVENTS = "67a2f499-3f1c-401f-a517-7b4169e762be";
    static final String SIMILAR = "https://resources.torvodex.org/web/events?type=concert";

    /** The concert in Featured Events also links to similar events. */
    public static class SimilarEventsApplication extends TestMetApplication {
        @Override
        protected void prepareContent(File documents) throws IOException {
            // Inserts a similarEvents element right after the matched primaryProgram element, so
            // the card keeps its program and gains the link.
            replaceIn(new File(documents, "events.special.xml"), "<primaryProgram>Concerts</primaryProgram>",
                    "<primaryProgram>Concerts</primaryProgram><similarEvents>" + SIMILAR + "</similarEvents>");
        }
    }

    /** Highlights holds a list, a card and a second list, in that order of priority. */
    public static class TwoListsApplication extends TestMetApplication {
        @Override
        protected void prepareContent(File documents) throws IOException {
            // Replaces the closing cards tag with a list card followed by a new closing tag, so
            // the list becomes the feed's last card; its priority is 0 and it holds two child
            // cards, each with an image.
            replaceIn(new File(documents, "highlights.xml"), "</cards>",
                    "<card type=\"list\"><id>list-swords</id><title>Swords</title><description>Two blades.</description>"
                    + "<details><priority>0</priority><list>"
                    + "<item><card><id>obj-1</id><title>Saber</title><description>Steel.</description><image>{{HOST}}/resources/metapp/images/obj-24975.png</image></card></item>"
                    + "<item><card><id>obj-2</id><title>Dagger</title><description>Steel.</description><image>{{HOST}}/resources/metapp/images/obj-23939.png</image></card></item>"
                    + "</list></details></card></cards>");
        }
    }

    /** The exhibition's sponsor line starts with the sponsor's logo, whose src is the tag's last attribute. */
    public static class SponsorLogoApplication extends TestMetApplication {
        @Override
        protected void prepareContent(File documents) throws IOException {
            // The img tag is escaped with &lt; and &gt;, so it stays text inside the sponsor
            // element instead of becoming an XML child; the sponsor test then expects it shown as
            // one image span.
            replaceIn(new File(documents, "exhibitions.xml"), "<sponsor>", "<sponsor>&lt;img alt=\"Example Foundation\" "
                    + "src=\"{{HOST}}/resources/metapp/images/obj-24975.png\"&gt;");
        }
    }

    /** Moves to the frame's tab and returns its list row that shows this text, once bound. */
    static View row(MainActivity main, String frameId, String text) {
        // Switches tabs first; the page and its list are then looked up again on each poll,
        // because the current view may not exist yet.
        main.getSectionTabsFragment().moveToTabWithId(frameId);
        final View[] row = new View[1];
        TestMetApplication.waitUntil(() -> {
            View page = main.getSectionTabsFragment().getCurrentView();
            RecyclerView list = page == null ? null : (RecyclerView) page.findViewById(android.R.id.list);
            if (list == null) return false;
            // RecyclerView creates and binds child views only during layout, so the list is
            // measured and laid out exactly on every poll; the 20000-pixel height lets rows far
            // down the feed be bound too.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            for (int i = 0; i < list.getChildCount(); i++) {
                // There is no break, so when several children match, the last one is kept.
                if (find(list.getChildAt(i), text)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text; partial matches do
     * not count.
     */
    static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        // The instanceof test in the loop condition guards the cast, so a leaf view ends the loop
        // at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps the view and builds the details screen that the tap starts, once it shows a page. */
    static CardDetailsActivity tap(Activity from, View view) {
        view.performClick();
        // The intent must be for CardDetailsActivity, or started fails its assertion.
        return details(started(from, CardDetailsActivity.class));
    }

    static CardDetailsActivity details(Intent intent) {
        CardDetailsActivity details = Robolectric.buildActivity(CardDetailsActivity.class, intent).setup().get();
        // Pager fragments get their views after setup, so the wait holds until the current page
        // has one.
        TestMetApplication.waitUntil(() -> page(details) != null);
        return details;
    }

    /**
     * Shared by tap and by checks of other targets, such as the MapActivity start from the
     * location menu item.
     */
    static Intent started(Activity from, Class<?> target) {
        // Runs posted main-thread work first, so a start that a click posts has happened before
        // the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This removes the intent from the queue, so each start can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The view of the page the details pager shows. */
    static View page(CardDetailsActivity details) {
        ViewPager pager = details.findViewById(R.id.pager);
        // The tag follows the android:switcher:<pager id>:<position> scheme that
        // FragmentPagerAdapter gives its fragments; for position 0 it ends in :0.
        Fragment f = details.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
        return f == null ? null : f.getView();
    }

    static int pages(CardDetailsActivity details) {
        // The count comes from the adapter, so it covers every card that can be swiped to, not
        // only the pages already built.
        return ((ViewPager) details.findViewById(R.id.pager)).getAdapter().getCount();
    }

    /** The text of a visible view on the shown page, null if the view is hidden. */
    static String text(CardDetailsActivity details, int id) {
        View view = page(details).findViewById(id);
        // Both INVISIBLE and GONE give null; a visible view must be a TextView, or the cast fails.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    static boolean imageShown(CardDetailsActivity details) {
        // Checks the image's parent, so the container's visibility decides.
        return ((View) page(details).findViewById(R.id.card_image).getParent()).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aTappedCardShowsItsFieldsAndTheFramesCardsToSwipe() {
        // Home is loaded with its first frame's cards before any row is looked up.
        MainActivity main = StartTest.startHome();

        // the artwork of the day opens alone
        CardDetailsActivity aotd = tap(main, row(main, "visit", "Bowl with Fish Decoration"));
        // The artwork of the day is tapped from the visit tab and opens as a single page.
        assertEquals(1, pages(aotd));
        assertEquals("Bowl with Fish Decoration", text(aotd, R.id.card_title_textview));
        assertEquals("Chinese, Ming dynasty", text(aotd, R.id.maker_date_text));

        CardDetailsActivity object = tap(main, row(main, HIGHLIGHTS, "Field with Trees"));
        assertTrue(imageShown(object));
        assertEquals("Field with Trees", text(object, R.id.card_title_textview));
        assertEquals("Example Painter, 1889", text(object, R.id.maker_date_text));
        // The location lines are joined with newlines.
        assertEquals("On view at The Met Fifth Avenue\nGallery 822\nEuropean Paintings, Floor 2",
                text(object, R.id.location_textview));
        assertEquals("Painted in the summer of 1889 at Saint-R\u00e9my. One of three versions.",
                text(object, R.id.description_textview));
        assertEquals("Dated: 1889", text(object, R.id.dated_text));
        assertEquals("Culture: Dutch", text(object, R.id.culture_text));
        assertEquals("Medium: Oil on canvas", text(object, R.id.medium_text));
        assertEquals("Dimensions: 28 7/8 x 36 3/4 in. (73.2 x 93.4 cm)", text(object, R.id.dimensions_text));
        assertEquals("Accession Number: 0000.001", text(object, R.id.accession_num_text));
        assertEquals("Classification: Paintings", text(object, R.id.classification_text));
        assertEquals("Image credit: Purchase, Example Foundation Gift, 1993", text(object, R.id.image_credit_text));
        // swiping turns to the frame's next card
        ViewPager pager = object.findViewById(R.id.pager);
        // idle lets the pager create the next fragment before its texts are read.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Arms and Armor", text(object, R.id.card_title_textview));
        // The next card in the frame shows no image.
        assertEquals(false, imageShown(object));

        // an image in a list strip opens its child card among the strip's cards
        ViewGroup strip = (ViewGroup) row(main, HIGHLIGHTS, "Arms and Armor");
        // The third child of the strip view is tapped; the details then page through the strip's
        // cards, three of them here.
        CardDetailsActivity child = tap(main, strip.getChildAt(2));
        assertEquals(3, pages(child));
        assertEquals("Helmet", text(child, R.id.card_title_textview));
        assertEquals("Compare it with the one in gallery 374.", text(child, R.id.item_text_textview));

        CardDetailsActivity exhibition = tap(main, row(main, EXHIBITIONS, "Arts of the Islamic World"));
        assertEquals("Just Opened", text(exhibition, R.id.card_tag_textview));
        // Expects the subtitle to name the month 120 days from today, formatted with the default
        // locale.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 120);
        assertTrue(text(exhibition, R.id.subtitle_textview).contains(new SimpleDateFormat("MMMM").format(end.getTime())));
        assertEquals("On view at The Met Fifth Avenue\nGalleries 450, 451 (Islamic Galleries)\nIslamic Art, Floor 2",
                text(exhibition, R.id.location_textview));
        assertEquals("The exhibition is made possible by the Example Foundation.", text(exhibition, R.id.sponsor_textview));
        assertEquals("A survey of thirteen centuries of art.", text(exhibition, R.id.description_textview));
    }

    @Test
    @Config(application = SponsorLogoApplication.class)
    public void theSponsorsLogoShowsInItsLineAlsoWhenAlreadyLoaded() {
        // The row is found once and tapped again on each pass.
        MainActivity main = StartTest.startHome();
        View row = row(main, EXHIBITIONS, "Arts of the Islamic World");
        // the second time the logo comes from the memory cache
        for (int open = 0; open < 2; open++) {
            CardDetailsActivity exhibition = tap(main, row);
            TextView sponsor = page(exhibition).findViewById(R.id.sponsor_textview);
            // The wait holds until the text is Spanned and carries exactly one ImageSpan.
            TestMetApplication.waitUntil(() -> sponsor.getText() instanceof Spanned
                    && ((Spanned) sponsor.getText()).getSpans(0, sponsor.length(), ImageSpan.class).length == 1);
            ImageSpan logo = ((Spanned) sponsor.getText()).getSpans(0, sponsor.length(), ImageSpan.class)[0];
            // The same 32 by 24 bounds are expected on both passes.
            assertEquals(new Rect(0, 0, 32, 24), logo.getDrawable().getBounds());
            // substring(1) drops the leading character that carries the logo span, which leaves
            // the sponsor sentence.
            assertEquals("The exhibition is made possible by the Example Foundation.", sponsor.getText().toString().substring(1));
        }
    }

    @Test
    @Config(application = TwoListsApplication.class)
    public void anImageOfTheSecondListStripOpensItsOwnChild() {
        MainActivity main = StartTest.startHome();
        ViewGroup strip = (ViewGroup) row(main, HIGHLIGHTS, "Swords");
        // Tapping an image in the appended list must open that list's own child, not one from the
        // first strip.
        CardDetailsActivity child = tap(main, strip.getChildAt(1));
        assertEquals(5, pages(child));
        assertEquals("Saber", text(child, R.id.card_title_textview));
    }

    @Test
    @Config(application = SimilarEventsApplication.class)
    public void eachActionSendsItsIntentWithTheCardsValues() throws Exception {
        MainActivity main = StartTest.startHome();
        CardDetailsActivity details = tap(main, row(main, FEATURED_EVENTS, "Late Night Jazz"));
        // The event's web address; the share, tickets and view-on-web actions all carry it.
        String url = "https://resources.torvodex.org/web/events/6001";
        assertEquals("Concerts", text(details, R.id.subtitle_textview));
        assertEquals("$30", text(details, R.id.price_textview));

        // Each action is clicked on the current page, and its intent is taken from the details
        // activity's queue.
        page(details).findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The share text is a fixed prefix followed by the address.
        assertEquals("Join me at this event: " + url, share.getStringExtra(Intent.EXTRA_TEXT));

        page(details).findViewById(R.id.save_to_calendar_button).performClick();
        Intent calendar = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Late Night Jazz", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The description is the address, a blank line, then Not on view.
        assertEquals(url + "\n\nNot on view", calendar.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals("1000 Example Avenue, Example City", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // Reads the event's row straight from the content provider to get the raw start and end
        // dates that the calendar times are compared with.
        Cursor row = main.getContentResolver().query(Uri.parse(
                "content://org.torvodex.android.met.content/events_special_xml?id=evt-6001"), null, null, null, null);
        row.moveToFirst();
        // Z parses offsets such as +0000; Locale.US keeps parsing independent of the default
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        assertEquals(format.parse(row.getString(row.getColumnIndex("startDate"))).getTime(),
                calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(format.parse(row.getString(row.getColumnIndex("endDate"))).getTime(),
                calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        row.close();

        // For this event the registration button reads Get Tickets and opens the event's address.
        assertEquals("Get Tickets", text(details, R.id.registration_required_button));
        page(details).findViewById(R.id.registration_required_button).performClick();
        Intent tickets = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tickets.getAction());
        assertEquals(Uri.parse(url), tickets.getData());

        page(details).findViewById(R.id.view_on_web_button).performClick();
        Intent web = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(url), web.getData());

        page(details).findViewById(R.id.view_similar_events_button).performClick();
        Intent similar = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, similar.getAction());
        assertEquals(Uri.parse(SIMILAR), similar.getData());

        // clickMenuItem returns true only if the menu handled the item.
        assertTrue(shadowOf(details).clickMenuItem(R.id.action_location));
        // The map activity gets the card as a parcelable extra; its id shows that it is this
        // event.
        Card card = started(details, MapActivity.class).getParcelableExtra(MapActivity.ARG_CARD);
        assertEquals("evt-6001", card.getId());
    }

    /** Opens a card passed alone, as a deep link does. */
    static CardDetailsActivity openAlone(String endDate) {
        // A plain Activity is the caller, so the card has no frame or list behind it and opens as
        // one page.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Card card = new Card();
        card.setId("exh-1");
        card.setType("exhibition");
        card.setTitle("Gallery Show");
        // The description is empty and the start date is fixed; only the end date varies between
        // calls.
        card.setDescription("");
        card.setStartDate("2000-01-01T10:00:00+0000");
        card.setEndDate(endDate);
        // Starter launches CardDetailsActivity from the plain activity with this card.
        new CardDetailsActivity.Starter().setCard(card).startActivity(from);
        return details(started(from, CardDetailsActivity.class));
    }

    @Test
    public void theCalendarActionIsOfferedUntilTheCardHasEnded() {
        // An end in 2001 lies in the past, so the button is gone; one in 2999 lies ahead, so it
        // shows.
        assertEquals(View.GONE, page(openAlone("2001-01-01T17:00:00+0000"))
                .findViewById(R.id.save_to_calendar_button).getVisibility());
        assertEquals(View.VISIBLE, page(openAlone("2999-01-01T17:00:00+0000"))
                .findViewById(R.id.save_to_calendar_button).getVisibility());
    }
}
