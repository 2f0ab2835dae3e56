/*
 * Checks how HtmlHandler turns a page of HTML into a list of elements, each with a layout, and
 * then into views. Each test calls compile before size, get or attachViews. The first test
 * compares the elements' layouts and the attached views' texts position by position, then checks
 * that a phone link starts a dial intent and that a web link starts a view intent. The second test
 * checks that named and numeric character references are decoded.
 */
package org.torvodex.android.met.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.torvodex.android.met.R;
import org.torvodex.android.met.widget.URINetworkImageView;

@RunWith(RobolectricTestRunner.class)
public class HtmlHandlerTest {

    /**
     * Each kind of content the handler treats differently appears here once, so the fourteen
     * expected entries below line up with its parts in document order.
     */
    static final String PAGE = "<html><body>"
            + "<h1>Title</h1><h2>Sub</h2><h3>Third</h3><h4>Fourth</h4>"
            + "<p>Plain & simple</p>"
            + "<p>1000 Example Avenue, New York, NY 10028</p>"
            + "<p>1-212-535-7710</p>"
            + "<div><p>Inside a div</p></div>"
            + "<div class=\"marketing\"><h2>Offer</h2><p>Marketing copy</p></div>"
            + "<ul><li>First</li><li><p>Wrapped</p></li></ul>"
            + "<img src=\"http://images.example/a.png\"/>"
            + "<a href=\"tel:12125357710\">Call us</a>"
            + "<a href=\"https://maps.example/?q=fifth\">Directions</a>"
            + "<a href=\"https://purchase.torvodex.org/tickets\">Buy Tickets</a>"
            + "<a href=\"https://resources.torvodex.org/web/join\">Join</a>"
            + "</body></html>";

    @Test
    public void eachTagBecomesItsViewAndLinksOpenAsTheirKind() {
        // A fresh handler per test, since compile fills the handler that size and get then read.
        HtmlHandler handler = new HtmlHandler();
        handler.compile(PAGE);

        // address and phone paragraphs are skipped, plain divs and lists only pass on their
        // children, a marketing div keeps its children in one view, and an li whose text is
        // already shown by its p is dropped
        int[] layouts = {R.layout.view_tag_text_h1, R.layout.view_tag_text_h2, R.layout.view_tag_button_a,
                R.layout.view_tag_text_h4, R.layout.view_tag_text_p, R.layout.view_tag_text_p,
                R.layout.view_tag_text_div_marketing, R.layout.view_tag_list_item, R.layout.view_tag_text_p,
                R.layout.view_tag_img, R.layout.view_tag_invisible_button, R.layout.view_tag_invisible_button,
                R.layout.view_tag_button_a_get_tickets, R.layout.view_tag_button_a};
        String[] texts = {"Title", "Sub", "Third", "Fourth", "Plain & simple", "Inside a div", null, "First",
                "Wrapped", null, "Call us", "Directions", "Buy Tickets", "Join"};
        // Fourteen entries: the address and phone paragraphs, the plain div, the ul and the li
        // that wraps a p add no element of their own.
        assertEquals(layouts.length, handler.size());
        for (int i = 0; i < layouts.length; i++) {
            assertEquals("element " + i, layouts[i], handler.get(i).layout);
        }

        // The activity is the context for the inflated views, and its shadow records the intents
        // the link views start.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        // attachViews adds one child per element in element order, so child i pairs with
        // layouts[i] and texts[i].
        handler.attachViews(activity, root, null, null);
        assertEquals(layouts.length, root.getChildCount());
        for (int i = 0; i < texts.length; i++) {
            // A null text means that position is not a plain TextView check: index 6 is the
            // marketing block and index 9 is the image.
            if (texts[i] != null) assertEquals(texts[i], ((TextView) root.getChildAt(i)).getText().toString());
        }
        // The marketing div's h2 and p end up in one TextView, so its text starts with the heading
        // and ends with the paragraph.
        String marketing = ((TextView) root.getChildAt(6)).getText().toString();
        assertTrue(marketing, marketing.startsWith("Offer") && marketing.endsWith("Marketing copy"));
        assertEquals("http://images.example/a.png", ((URINetworkImageView) root.getChildAt(9)).getUrl());

        // headings are text only; a phone link dials, other links view
        assertFalse(root.getChildAt(2).hasOnClickListeners());
        // Child 10 is the tel: link; the click starts an intent that Robolectric records on the
        // activity instead of launching it.
        root.getChildAt(10).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // A tel: scheme gives ACTION_DIAL with the link kept as the intent's data.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12125357710", dial.getDataString());
        // Child 13 is the https link to the join page, which gives ACTION_VIEW instead.
        root.getChildAt(13).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://resources.torvodex.org/web/join", view.getDataString());
    }

    @Test
    public void aCharacterReferenceShowsItsCharacter() {
        HtmlHandler handler = new HtmlHandler();
        // This mixes a named reference, a decimal reference and a bare ampersand followed by a
        // space, which must stay as written.
        handler.compile("<html><body><p>Arms &amp; Armor &#8212; &lt;new&gt; & more</p></body></html>");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = (TextView) handler.get(0).attachView(activity, new LinearLayout(activity));
        // &#8212; becomes U+2014, &lt; and &gt; become the angle brackets, and the bare & is left
        // as it is.
        assertEquals("Arms & Armor \u2014 <new> & more", text.getText().toString());
    }
}
