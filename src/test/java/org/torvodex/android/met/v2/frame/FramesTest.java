/*
 * Runs the home screen against the test content and checks each section tab's rows, the clicks on
 * footers, links and tweets, pull to refresh, and how the image strips are laid out. showTab
 * selects a tab and waits until the frame's list has bound enough rows; rows then names each row
 * by the cell class the adapter chose for it and by its first non-empty title. Tests that change
 * content edit the served XML files and then trigger a refresh through the frame's own refresh
 * listener. The very tall screen qualifier lets every row be bound, so row and rows can rely on
 * findViewHolderForAdapterPosition.
 */
package org.torvodex.android.met.v2.frame;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.torvodex.android.met.R;
import org.torvodex.android.met.TestMetApplication;
import org.torvodex.android.met.app.FrameFragmentCreator;
import org.torvodex.android.met.app.MainActivity;
import org.torvodex.android.met.app.SectionPager;
import org.torvodex.android.met.app.SectionTabsFragment;
import org.torvodex.android.met.app.StartTest;
import org.torvodex.android.met.app.WebActivity;
import org.torvodex.android.met.v2.cell.CellAdapter;
import org.torvodex.android.met.widget.URINetworkImageView;

/** Browsing the sections' tabs and refreshing them, against the content stand-in. A tall screen shows every row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMetApplication.class, qualifiers = "w411dp-h4000dp")
public class FramesTest {

    /** Selects the tab and waits until its frame's list has at least that many rows. */
    private static FrameFragment showTab(MainActivity main, int tab, String frameId, int rows) {
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(tab).select();
        // The pager adapter's current fragment is the page of the selected tab.
        SectionPager pager = (SectionPager) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter();
        // The wait needs the right frame, enough items, and a bound holder for the last wanted
        // row, since row and rows read holders directly.
        TestMetApplication.waitUntil(() -> {
            FrameFragment frame = (FrameFragment) pager.getCurrentFragment();
            return frame != null && frameId.equals(frame.getFrameId()) && list(frame).getAdapter() != null
                    && list(frame).getAdapter().getItemCount() >= rows
                    && list(frame).findViewHolderForAdapterPosition(rows - 1) != null;
        });
        // Read again after the wait, because the fragment may change while it runs.
        return (FrameFragment) pager.getCurrentFragment();
    }

    private static RecyclerView list(FrameFragment frame) {
        return (RecyclerView) frame.getView().findViewById(android.R.id.list);
    }

    private static View row(FrameFragment frame, int position) {
        // Only valid for a bound position; an unbound one gives a null holder.
        return list(frame).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each row shown as "cell that the adapter chose for it:its title". */
    @SuppressWarnings("unchecked")
    private static List<String> rows(FrameFragment frame) throws ReflectiveOperationException {
        RecyclerView list = list(frame);
        // mCellCreatorMap maps each item view type to the object that creates its cell, so its
        // class name tells which cell the adapter chose.
        Field cells = CellAdapter.class.getDeclaredField("mCellCreatorMap");
        cells.setAccessible(true);
        Map<Integer, Object> cellForType = (Map<Integer, Object>) cells.get(list.getAdapter());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            String title = "";
            // The ids are tried in this order and the first non-empty text is kept; a row with
            // none of them gets an empty title.
            for (int id : new int[]{R.id.card_title, R.id.card_title_textview, R.id.footer_message,
                    R.id.staggered_cell_title_textview}) {
                TextView text = (TextView) holder.itemView.findViewById(id);
                if (text != null && title.isEmpty()) title = text.getText().toString();
            }
            // For example "FooterCell:Exhibitions" for a footer whose message is "Exhibitions".
            rows.add(cellForType.get(holder.getItemViewType()).getClass().getSimpleName() + ":" + title);
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Pulls the frame's list down, as the refresh gesture ends. */
    private static void pull(FrameFragment frame) throws ReflectiveOperationException {
        // The listener is private in SwipeRefreshLayout, so reflection calls exactly what the end
        // of a pull gesture calls; any spinner shown afterwards comes from the frame's own
        // handling.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(spinner(frame))).onRefresh();
    }

    private static SwipeRefreshLayout spinner(FrameFragment frame) {
        return (SwipeRefreshLayout) frame.getView().findViewById(R.id.refresh_layout);
    }

    /** Whether every image of a list strip shows its bitmap and is laid out. */
    private static boolean imagesShown(ViewGroup strip) {
        // Child 0 is not checked; each later child must be a URINetworkImageView with a bitmap and
        // no pending layout.
        for (int i = 1; i < strip.getChildCount(); i++) {
            View image = strip.getChildAt(i);
            if (!((URINetworkImageView) image).hasBitmap() || image.isLayoutRequested()) return false;
        }
        return true;
    }

    /** Highlights also holds a list of a single work. */
    public static class OneWorkListApplication extends TestMetApplication {
        /**
         * The extra list card is added to highlights.xml before the application prepares its
         * content, giving a strip with a single image.
         */
        @Override
        protected void prepareContent(File documents) throws IOException {
            // The closing cards tag is replaced, so the new card goes last in the document.
            replaceIn(new File(documents, "highlights.xml"), "</cards>",
                    "<card type=\"list\"><id>list-sword</id><title>One Sword</title><description>A blade.</description>"
                    + "<details><priority>0</priority><list><item><card><id>obj-1</id><title>Saber</title>"
                    + "<image>{{HOST}}/resources/metapp/images/obj-24975.png</image></card></item></list></details></card></cards>");
        }
    }

    @Test
    public void eachTabListsItsFramesCardsInTheCellsTheirTypesAskFor() throws Exception {
        MainActivity main = StartTest.startHome();

        // Visit's five rows: three buildings, the artwork of the day and a footer that names the
        // next tab.
        FrameFragment visit = showTab(main, 0, FrameFragmentCreator.VISIT, 5);
        assertEquals(asList("FeaturedLocationCardCell:The Met Fifth Avenue", "LocationCardCell:The Met Breuer",
                "LocationCardCell:The Met Cloisters", "ArtworkOfTheDayCardCell:Bowl with Fish Decoration",
                "FooterCell:Exhibitions"), rows(visit));

        FrameFragment exhibitions = showTab(main, 1, FrameFragmentCreator.EXHIBITIONS, 5);
        assertEquals(asList("FeaturedCardCell:Arts of the Islamic World", "FeaturedCardCell:Medieval Gardens",
                "CardCell:Photographs from the Collection", "WebLinkCell:View Upcoming Exhibitions",
                "FooterCell:Highlights"), rows(exhibitions));
        // The first exhibition row is checked for its image URL, visible tag, location line and an
        // end line that begins with "Through ".
        View card = row(exhibitions, 0);
        assertTrue(((URINetworkImageView) card.findViewById(R.id.card_image)).getUrl().endsWith("/exh-2001.png"));
        assertEquals("Just Opened", text(card, R.id.card_tag_textview));
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_tag_textview).getVisibility());
        assertEquals("At The Met Fifth Avenue", text(card, R.id.card_location_textview));
        assertTrue(text(card, R.id.card_end_time_textview).startsWith("Through "));

        assertEquals(asList("FeaturedCardCell:Field with Trees", "StaggeredCell:Arms and Armor",
                "CardCell:Granite Sphinx", "WebLinkCell:Search the Collection", "FooterCell:Today"),
                rows(showTab(main, 2, FrameFragmentCreator.HIGHLIGHTS, 5)));
        // the stand-in's evening event is in this evening at any hour; today has few, so tomorrow follows
        assertEquals(asList("HeaderCell:This Evening", "EventCardCell:Evening Gallery Talk: Landscapes",
                "HeaderCell:Tomorrow", "EventCardCell:Drawing in the Galleries", "EventCardCell:Concert in the Chapel",
                "WebLinkCell:View Full Calendar", "FooterCell:Featured Events"),
                rows(showTab(main, 3, FrameFragmentCreator.EVENT_TODAY, 7)));
        // Only the first row of the member events tab is checked: the not-a-member cell.
        assertEquals("NotAMemberCell:Not a member?", rows(showTab(main, 5, FrameFragmentCreator.EVENT_MEMBERS, 3)).get(0));
        assertEquals(asList("TwitterCell:Now on view: Arts of the Islamic World #museum",
                "TwitterCell:Open late tonight until 9 pm.", "CardCell:Harbor at Dusk", "LatestFooterCell:Follow us"),
                rows(showTab(main, 7, FrameFragmentCreator.THE_LATEST, 4)));
    }

    @Test
    public void theTabsAndTheirPagesReturnWhenTheSectionsViewIsRecreated() {
        MainActivity main = StartTest.startHome();
        SectionTabsFragment sections = main.getSectionTabsFragment();
        // Detaching and attaching the sections fragment destroys and recreates its view.
        main.getSupportFragmentManager().beginTransaction().detach(sections).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(sections).commitNow();

        // All eight tabs must come back, and the pager must again hold the current page before a
        // tab is opened.
        assertEquals(8, ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabCount());
        ViewPager pager = main.findViewById(R.id.viewpager);
        TestMetApplication.waitUntil(() -> sections.getCurrentView() != null && sections.getCurrentView().getParent() == pager);
        showTab(main, 1, FrameFragmentCreator.EXHIBITIONS, 5);
    }

    @Test
    public void footersOpenTheNextTabOrTheirLinkAndATweetOpensItsPage() throws Exception {
        MainActivity main = StartTest.startHome();
        // Row 4 is Visit's footer; the click, once posted work runs, selects the next tab.
        row(showTab(main, 0, FrameFragmentCreator.VISIT, 5), 4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((TabLayout) main.findViewById(R.id.sliding_tabs)).getSelectedTabPosition());

        // Row 3 of Exhibitions is a web link cell, which starts a view intent for its URL.
        row(showTab(main, 1, FrameFragmentCreator.EXHIBITIONS, 5), 3).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://resources.torvodex.org/web/exhibitions/upcoming", link.getDataString());

        FrameFragment latest = showTab(main, 7, FrameFragmentCreator.THE_LATEST, 4);
        // Row 3 of The Latest is its footer, whose share button opens the Twitter URL from
        // resources.
        row(latest, 3).findViewById(R.id.twitter_share_button).performClick();
        assertEquals(main.getString(R.string.met_twitter_url), shadowOf(main).getNextStartedActivity().getDataString());
        // A tweet row opens WebActivity, which loads the tweet's page in its web view.
        row(latest, 0).performClick();
        Intent tweet = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), tweet.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, tweet).setup().get();
        assertEquals("https://social.example/examplemuseum/status/1",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void pullingToRefreshShowsWhatChangedOnTheContentServer() throws Exception {
        MainActivity main = StartTest.startHome();
        FrameFragment highlights = showTab(main, 2, FrameFragmentCreator.HIGHLIGHTS, 5);
        // Row 1 is the staggered list strip; the wait lets its four children and their images
        // settle before the document changes.
        ViewGroup strip = (ViewGroup) row(highlights, 1);
        TestMetApplication.waitUntil(() -> imagesShown(strip) && strip.getChildCount() == 4);
        // The content server reads this file, so editing it changes what the next refresh
        // downloads.
        File document = new File(TestMetApplication.content, "resources/metapp/xml/v2/production/highlights.xml");
        TestMetApplication.replaceIn(document, "Field with Trees", "Wheat Field");
        TestMetApplication.replaceIn(document, "Arms and Armor", "Armour");

        pull(highlights);
        // The spinner shows while the refresh runs and is checked again as off once the new rows
        // are in.
        assertTrue(spinner(highlights).isRefreshing());
        TestMetApplication.waitUntil(() -> list(highlights).findViewHolderForAdapterPosition(0) != null
                && rows(highlights).get(0).equals("FeaturedCardCell:Wheat Field"));
        assertEquals(asList("FeaturedCardCell:Wheat Field", "StaggeredCell:Armour", "CardCell:Granite Sphinx",
                "WebLinkCell:Search the Collection", "FooterCell:Today"), rows(highlights));
        assertFalse(spinner(highlights).isRefreshing());
        // the strip's images, bound again, keep the sizes measured for them: their bitmaps' shapes
        TestMetApplication.waitUntil(() -> imagesShown(strip));
        // A refresh binds the strip again; each image keeps its measured height as its layout
        // height, and that height follows the bitmap's shape, e.g. width 300 with a 200 by 100
        // bitmap gives (int)(300 * 0.5) = 150.
        for (int i = 1; i < strip.getChildCount(); i++) {
            View image = strip.getChildAt(i);
            assertEquals(image.getMeasuredHeight(), image.getLayoutParams().height);
            Bitmap bitmap = ((BitmapDrawable) ((URINetworkImageView) image).getDrawable()).getBitmap();
            assertEquals((int) (image.getMeasuredWidth() * ((float) bitmap.getHeight() / bitmap.getWidth())),
                    image.getMeasuredHeight());
        }
    }

    @Test
    @Config(application = OneWorkListApplication.class)
    public void aListStripHoldsItsImagesWithinItsBoundsWhereverItIsPlaced() throws Exception {
        MainActivity main = StartTest.startHome();
        // Six rows now, because the added list card adds one.
        FrameFragment highlights = showTab(main, 2, FrameFragmentCreator.HIGHLIGHTS, 6);
        // The positions are looked up by cell and title, since the added card moves the rows after
        // it.
        ViewGroup one = (ViewGroup) row(highlights, rows(highlights).indexOf("StaggeredCell:One Sword"));
        ViewGroup three = (ViewGroup) row(highlights, rows(highlights).indexOf("StaggeredCell:Arms and Armor"));
        TestMetApplication.waitUntil(() -> imagesShown(one) && imagesShown(three) && !one.isLayoutRequested());
        // The single image's bottom must stay inside the strip's own height.
        assertTrue(one.getChildAt(1).getBottom() <= one.getHeight());

        // placed right of the list's edge, as a parent's padding would place it
        three.layout(40, three.getTop(), 40 + three.getWidth(), three.getBottom());
        // After the strip is laid out again 40 px from the left edge, each child's right edge, in
        // the strip's own coordinates, must stay within its width.
        for (int i = 0; i < three.getChildCount(); i++) {
            assertTrue(three.getChildAt(i).getRight() <= three.getWidth());
        }
    }

    @Test
    public void theEmptyViewComesInWhenAskedDuringALayoutPass() {
        MainActivity main = StartTest.startHome();
        View empty = showTab(main, 0, FrameFragmentCreator.VISIT, 5).getView().findViewById(R.id.empty);
        // Two seconds of main-looper time let the frame's pending work run before the listener is
        // added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        empty.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                // The listener removes itself first so it runs once, then makes the empty view
                // visible from inside the layout pass.
                v.removeOnLayoutChangeListener(this);
                v.setVisibility(View.VISIBLE);
            }
        });
        empty.requestLayout();
        // Three more seconds let any appearance animation end; zero translation and full alpha
        // mean the view came all the way in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0f, empty.getTranslationY(), 0f);
        assertEquals(1f, empty.getAlpha(), 0f);
    }

    @Test
    @Config(application = Application.class) // no content load left running into the next test
    public void anImageViewGivenADrawablesNameShowsIt() {
        URINetworkImageView image = new URINetworkImageView(RuntimeEnvironment.getApplication());
        // The name is looked up as a drawable resource; the check on the drawable is made once the
        // view has been laid out.
        image.setResourceByName("locationimagebreuer");
        image.layout(0, 0, 100, 100);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aRefreshWithoutNetworkShowsTheNoNetworkMessageAndKeepsTheCards() throws Exception {
        MainActivity main = StartTest.startHome();
        FrameFragment visit = showTab(main, 0, FrameFragmentCreator.VISIT, 5);
        // The connection is dropped only after the cards are shown, so the pull below runs
        // offline.
        TestMetApplication.setConnected(main, false);

        pull(visit);
        TestMetApplication.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(spinner(visit).isRefreshing());
        // The failed refresh shows a toast, turns the spinner off and leaves all five rows as they
        // were.
        assertEquals(5, list(visit).getAdapter().getItemCount());
    }
}
