/*
 * Checks how AccessibilityHtmlHandler.compile splits an accessibility HTML page into parts. The
 * parts are a main image, the header and first sub-header, a two-column table built from list
 * items, a footer, and the page's last two links as buttons. Each test compiles a literal page and
 * reads the parts back through the getters. The footer HTML is rendered with Html.fromHtml and
 * trimmed, so only its plain text is compared.
 */
package org.torvodex.android.met.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.text.Html;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityHtmlHandlerTest {

    @Test
    public void thePageSplitsIntoImageHeadersRowsFooterAndTheLastTwoLinks() {
        AccessibilityHtmlHandler handler = new AccessibilityHtmlHandler();
        handler.compile("<html><body>"
                + "<img src=\"http://images.example/banner.png\"/>"
                + "<img alt=\"Accessibility\" src=\"http://images.example/main.png\"/>"
                + "<h1>Access</h1><h2>First floor</h2><h2>Second floor</h2>"
                + "<ul><li><img src=\"http://images.example/icon_fm.png\"/>Listening devices</li><li>Seating</li></ul>"
                + "<a href=\"https://resources.torvodex.org/web/accessibility\">More</a>"
                + "<a class=\"button\" href=\"https://resources.torvodex.org/web/tour\">Tour</a>"
                + "<a class=\"button\" href=\"https://resources.torvodex.org/web/guide\">Guide</a>"
                + "<div class=\"bottom\">Call the <b>access office</b>.</div>"
                + "</body></html>");

        // The image with alt "Accessibility" is chosen over the banner that comes before it.
        assertEquals("http://images.example/main.png", handler.getMainUrl());
        assertEquals("Access", handler.getHeader());
        // Only the first h2 is kept as the sub-header; "Second floor" is not returned.
        assertEquals("First floor", handler.getSubHeader());
        assertEquals(2, handler.getTableSize());
        // Each list item gives one row: the left column is its image's src and the right column is
        // its text.
        assertEquals("http://images.example/icon_fm.png", handler.getLeftColumnAt(0));
        assertEquals("Listening devices", handler.getRightColumnAt(0));
        // An item without an image has a null left column.
        assertNull(handler.getLeftColumnAt(1));
        assertEquals("Seating", handler.getRightColumnAt(1));
        // The footer keeps the bold markup from the bottom div. fromHtml strips it, which leaves
        // "Call the access office.".
        assertEquals("Call the access office.", Html.fromHtml(handler.getFooterInformation()).toString().trim());

        // only the last two links are read: the accessibility link before them is not
        assertFalse(handler.hasMoreAboutAccessibilityLabel());
        assertEquals(2, handler.getButtons().size());
        // Each button is a pair: first is the link text and second is the URL.
        assertEquals("Tour", handler.getButtons().get(0).first);
        assertEquals("https://resources.torvodex.org/web/guide", handler.getButtons().get(1).second);
    }

    @Test
    public void withoutABottomDivTheFooterIsThePagesLastDiv() {
        AccessibilityHtmlHandler handler = new AccessibilityHtmlHandler();
        // With no div of class bottom, the footer is the inner HTML of the page's last div.
        handler.compile("<html><body><h1>Access</h1><p>Welcome</p><div><p>Ask at any desk.</p></div></body></html>");
        assertEquals("Ask at any desk.", Html.fromHtml(handler.getFooterInformation()).toString().trim());
    }

    @Test
    public void withoutAnAccessibilityImageTheFirstImageIsTheMainOne() {
        AccessibilityHtmlHandler handler = new AccessibilityHtmlHandler();
        handler.compile("<html><body><img src=\"http://images.example/first.png\"/>"
                + "<img alt=\"Entrance\" src=\"http://images.example/second.png\"/><h1>Access</h1></body></html>");
        // No image has the alt "Accessibility", so the first image is chosen over the second,
        // whose alt is different.
        assertEquals("http://images.example/first.png", handler.getMainUrl());
    }
}
