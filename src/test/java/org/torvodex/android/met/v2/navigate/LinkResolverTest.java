/*
 * Checks how LinkResolver picks an action for a link string: each test registers URI patterns with
 * recording actions, resolves links, and compares the "name segment" entries the actions appended,
 * in call order.
 */
package org.torvodex.android.met.v2.navigate;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkResolverTest {

    /**
     * Every action made by record appends here; JUnit creates a new test object for each test
     * method, so entries never carry over between tests.
     */
    final List<String> received = new ArrayList<>();
    final LinkResolver resolver = new LinkResolver();

    LinkResolver.LinkAction record(final String name) {
        return new LinkResolver.LinkAction() {
            @Override
            public void onLinkReceived(Context context, Uri link) {
                received.add(name + " " + link.getLastPathSegment());
            }
        };
    }

    /** The patterns as SplashActivity registers them. */
    void registerAppPatterns() {
        resolver.addLinkAction(Uri.parse("met://feed/dashboard/*"), record("dashboard"));
        resolver.addLinkAction(Uri.parse("met://frame/*"), record("frame"));
        resolver.addLinkAction(Uri.parse("met://frame/*/*"), record("article"));
    }

    void resolve(String link) {
        resolver.resolveLink(RuntimeEnvironment.getApplication(), link);
    }

    @Test
    public void theLastRegisteredMatchingPatternWins() {
        registerAppPatterns();
        resolve("met://frame/visit");
        // "met://frame/*" matches this one too; the card pattern, registered after it, wins
        resolve("met://frame/visit/card-7");
        resolve("met://feed/dashboard/membership");
        assertEquals("[frame visit, article card-7, dashboard membership]", received.toString());
    }

    @Test
    public void onlyLinksMatchedAsAWholeAreResolved() {
        registerAppPatterns();
        // An empty string, a wrong second segment, a pattern-like text inside an https URL and a
        // host that only starts with "frame" must all leave the list empty.
        resolve("");
        resolve("met://feed/other/membership");
        resolve("https://example.org/met://frame/visit");
        resolve("met://framed/visit");
        assertEquals("[]", received.toString());
    }

    @Test
    public void aPatternRegisteredAgainKeepsOnlyTheNewerAction() {
        resolver.addLinkAction(Uri.parse("met://frame/*"), record("old"));
        // The same pattern again: the expected output shows that the second action replaced the
        // first and that they do not both run.
        resolver.addLinkAction(Uri.parse("met://frame/*"), record("new"));
        resolve("met://frame/visit");
        assertEquals("[new visit]", received.toString());
    }
}
