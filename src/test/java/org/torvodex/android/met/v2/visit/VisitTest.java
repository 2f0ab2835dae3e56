/*
 * Drives the visit tab under Robolectric. The custom application edits the dashboard content
 * before the app starts. The home screen then loads buildings and the artwork of the day into a
 * RecyclerView, and the test checks those rows. It then opens a building's page and checks the
 * views built from its HTML and the intents its links start. Each step that depends on
 * asynchronous loading first waits with waitUntil.
 */
package org.torvodex.android.met.v2.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.torvodex.android.met.R;
import org.torvodex.android.met.TestMetApplication;
import org.torvodex.android.met.app.MainActivity;
import org.torvodex.android.met.app.StartTest;
import org.torvodex.android.met.card.CardDetailsActivity;
import org.torvodex.android.met.drawer.DrawerItemDetailsActivity;
import org.torvodex.android.met.widget.URINetworkImageView;

@RunWith(RobolectricTestRunner.class)
@Config(application = VisitTest.VisitApplication.class)
public class VisitTest {

    /** The East Building's page also gets a picture and a phone number. */
    public static class VisitApplication extends TestMetApplication {
        @Override
        protected void prepareContent(File documents) throws IOException {
            // Inserts an image with a {{HOST}}-based address and a tel: link right after the
            // "Closed Mondays." paragraph; the page check later expects them as the third and
            // fourth child views.
            replaceIn(new File(documents, "dashboard.xml"),
                    "<p>Closed Mondays.</p>", "<p>Closed Mondays.</p><img src=\"{{HOST}}/resources/metapp/images/"
                    + "accessibility-breuer.png\"/><a href=\"tel:2125550100\">212-555-0100</a>");
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView binds rows only during layout, so the list is measured and laid out at
        // 1080 by 4000 pixels first. Positions not laid out give null from
        // findViewHolderForAdapterPosition, and the next line would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theVisitTabShowsTheBuildingsHoursAndTodaysArtworkAndOpensABuildingsPage() {
        MainActivity main = StartTest.startHome();
        RecyclerView list = main.findViewById(android.R.id.list);
        // the artwork of the day comes with its own request, after the buildings
        TestMetApplication.waitUntil(() -> list.getAdapter().getItemCount() > 4);

        // Order matters: rows 0 to 2 must be these buildings in this order, and the artwork
        // follows at position 3.
        String[] buildings = {"The Met Fifth Avenue", "The Met Breuer", "The Met Cloisters"};
        for (int i = 0; i < buildings.length; i++) {
            View row = row(list, i);
            assertEquals(buildings[i], text(row, R.id.card_title_textview));
            // the stand-in's buildings open every day, so any time gives today's or tomorrow's hours
            String hours = text(row, R.id.card_end_time_textview);
            // The closing time must be a one-digit PM hour, as in "Open today 10:00 AM - 5:30 PM";
            // "10:00 PM" would not match.
            assertTrue(hours, hours.matches("Open (today|tomorrow) 10:00 AM - \\d:\\d\\d PM"));
        }

        View artwork = row(list, 3);
        assertEquals("Bowl with Fish Decoration", text(artwork, R.id.card_title_textview));
        assertEquals("Chinese, Ming dynasty", text(artwork, R.id.card_subtitle_textview));
        artwork.performClick();
        // getNextStartedActivity also takes the intent off the queue, so the later building click
        // reads its own intent.
        assertEquals(CardDetailsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The building's page is opened only after main returns the card keyed "breuer.visit".
        TestMetApplication.waitUntil(() -> main.getCard("breuer.visit") != null);
        row(list, 1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        DrawerItemDetailsActivity page = Robolectric.buildActivity(DrawerItemDetailsActivity.class, intent).setup().get();
        // Runs whatever setup posted to the main looper before the fragment and the HTML container
        // are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.screen_container) instanceof LocationDetailsFragment);
        ViewGroup html = page.findViewById(R.id.html_container);
        // The children in order are the heading, the paragraph, the inserted image, the inserted
        // phone link and the ticket button.
        assertEquals(5, html.getChildCount());
        assertEquals("East Building", ((TextView) html.getChildAt(0)).getText().toString());
        assertEquals("Closed Mondays.", ((TextView) html.getChildAt(1)).getText().toString());
        assertTrue(html.getChildAt(2) instanceof URINetworkImageView);
        html.getChildAt(3).performClick();
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:2125550100", call.getDataString());
        assertEquals("Buy Tickets", ((TextView) html.getChildAt(4)).getText().toString());
        html.getChildAt(4).performClick();
        Intent tickets = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tickets.getAction());
        assertEquals("https://purchase.torvodex.org/tickets", tickets.getDataString());
    }
}
