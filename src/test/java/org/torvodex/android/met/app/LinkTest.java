/*
 * Checks what tapping the home banner does for each kind of link it can carry. A frame link
 * switches the home pager's tab, and a frame link with a card id also opens that card's details or
 * shows a toast if the card is absent. A dashboard feed link opens the building page at that card.
 * homeWithBanner serves one active notification carrying the link, starts home and waits for the
 * banner and, if asked, for the card's table to load, so that the tap does not race the content
 * loading.
 */
package org.torvodex.android.met.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.torvodex.android.met.R;
import org.torvodex.android.met.TestMetApplication;
import org.torvodex.android.met.card.CardDetailsActivity;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.drawer.DrawerItemDetailsActivity;

/** The banner's app links, as SplashActivity registers them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMetApplication.class)
public class LinkTest {

    /**
     * Frame ids as used in the links. The tests expect HIGHLIGHTS to select pager tab 2 and
     * EXHIBITIONS to select tab 1.
     */
    static final String EXHIBITIONS = "2d65c1fe-49d4-440b-9bb0-54e616b218ab";
    static final String HIGHLIGHTS = "70b68f8d-74ff-4297-a634-7005ac8dec01";

    /** The home screen with a banner leading to the link, once the table the link reads has the card. */
    static MainActivity homeWithBanner(String link, String table, String cardId) throws IOException {
        // This must run before startHome, because the notifications document is read when
        // MainActivity starts. The window {{D-1}} to {{D+1}} keeps the banner active today.
        NotificationTest.serve(NotificationTest.notification("0100", "emergency", "{{D-1}}", "{{D+1}}", "Go", link));
        MainActivity main = StartTest.startHome();
        TestMetApplication.waitUntil(() -> NotificationTest.banner(main).getVisibility() == View.VISIBLE);
        // A null table skips the card wait, as the frame-only link needs no card.
        if (table != null) {
            TestMetApplication.waitUntil(() -> {
                // Polls the content provider for the card's row, closing each cursor before the
                // next poll.
                Cursor c = main.getContentResolver().query(
                        Uri.parse("content://org.torvodex.android.met.content/" + table + "?id=" + cardId), null, null, null, null);
                boolean loaded = c.getCount() > 0;
                c.close();
                return loaded;
            });
        }
        return main;
    }

    static void tap(MainActivity main) {
        NotificationTest.banner(main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFrameLinkMovesToThatTab() throws IOException {
        MainActivity main = homeWithBanner("met://frame/" + HIGHLIGHTS, null, null);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        tap(main);
        // The HIGHLIGHTS frame link moves the pager from tab 0 to tab 2 without starting an
        // activity.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aCardLinkOpensThatCardsDetails() throws IOException {
        // A card link both moves the pager to the frame's tab and starts CardDetailsActivity,
        // passing the Card as the "@c" extra.
        MainActivity main = homeWithBanner("met://frame/" + EXHIBITIONS + "/exh-2001", "exhibitions_xml", "exh-2001");
        tap(main);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(CardDetailsActivity.class.getName(), details.getComponent().getClassName());
        Card card = details.getParcelableExtra("@c");
        assertEquals("exh-2001", card.getId());
        assertEquals("Arts of the Islamic World", card.getTitle());
    }

    @Test
    public void aCardLinkToAnAbsentCardShowsAToast() throws IOException {
        // The wait is for exh-2001, which is served, because exh-9999 never loads. Once the table
        // is filled, the lookup of the absent card fails, no activity starts and a toast appears
        // instead.
        MainActivity main = homeWithBanner("met://frame/" + EXHIBITIONS + "/exh-9999", "exhibitions_xml", "exh-2001");
        tap(main);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Sorry couldn't load details.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDashboardLinkOpensThatCardInTheBuildingPage() throws IOException {
        MainActivity main = homeWithBanner("met://feed/dashboard/membership", "dashboard_xml", "membership");
        tap(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DrawerItemDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The started activity is built and idled so that MainBuildingFragment is in
        // screen_container. The html_container's first child holds the card's heading.
        DrawerItemDetailsActivity page = Robolectric.buildActivity(DrawerItemDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.screen_container) instanceof MainBuildingFragment);
        ViewGroup html = page.findViewById(R.id.html_container);
        assertEquals("Become a Member", ((TextView) html.getChildAt(0)).getText().toString());
    }
}
