/*
 * Checks the location lines that LocationTextFormat builds for cards with one gallery, several
 * galleries or none, and two end date rules of TimeFormatPolicy. The card and gallery helpers
 * build plain data objects with only the fields the formatter reads. Before each test the content
 * provider's index must be ready, because the location strings use formats that load with it.
 */
package org.torvodex.android.met.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.torvodex.android.met.TestMetApplication;
import org.torvodex.android.met.content.UIContentProvider;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.GalleryLocation;

/** The location line of the details screen, with the formats of the stand-in's ui_text, and its end date line. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMetApplication.class)
public class LocationTextFormatTest {

    /**
     * The application context, through which the formatter reads its text formats.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Registers a listener and waits until the index reports ready; the error callback sets
     * nothing, so a failed load leaves ready false and the wait does not pass.
     */
    @Before
    public void waitForTheIndex() {
        final boolean[] ready = new boolean[1];
        UIContentProvider.registerOnIndexReadyListener(new UIContentProvider.OnIndexReadyListener() {
            @Override
            public void onIndexReady() {
                ready[0] = true;
            }

            @Override
            public void onIndexLoadErrorOccurred(Throwable error, String description) {
            }
        });
        TestMetApplication.waitUntil(() -> ready[0]);
    }

    /**
     * The building is stored through setLocation as a key such as "main", "breuer" or "cloisters",
     * which the formatter turns into a building line.
     */
    static GalleryLocation gallery(String number, String name, String department, String floor, String building) {
        GalleryLocation g = new GalleryLocation();
        g.setGalleryNumber(number);
        g.setGalleryName(name);
        g.setGalleryDepartmentTitle(department);
        g.setFloor(floor);
        g.setLocation(building);
        return g;
    }

    static Card card(String type, GalleryLocation... galleries) {
        Card card = new Card();
        card.setType(type);
        card.setGalleryLocations(new ArrayList<>(Arrays.asList(galleries)));
        return card;
    }

    /**
     * A new formatter per call, so no state carries over between the cases.
     */
    String location(Card card) {
        return new LocationTextFormat().getLocationString(context, card);
    }

    @Test
    public void oneGallery() {
        // One gallery gives three lines: the building, the number with the name in brackets, then
        // the department and floor.
        assertEquals("On view at The Met Cloisters\nGallery 5 (Chapel)\nMedieval Art, Floor 1",
                location(card("object", gallery("5", "Chapel", "Medieval Art", "Floor 1", "cloisters"))));
        // a gallery given only by the card's location text is introduced by the card's building
        Card event = card("event");
        // With no gallery list, the card's own location text becomes the second line and its
        // location key chooses the building line.
        event.setLocation("Education Center");
        event.setLocationKey("breuer");
        assertEquals("On View At The Met Breuer\nEducation Center", location(event));
    }

    @Test
    public void severalGalleries() {
        // plain gallery numbers, as a card with an empty galleryLocations list has them
        Card plain = card("object");
        // Numbers alone, with no names or departments, become one "Galleries" line joined by
        // commas.
        plain.setGalleries(new ArrayList<>(Arrays.asList("373", "374")));
        assertEquals("On view at The Met Fifth Avenue\nGalleries 373, 374", location(plain));

        // grouped by department, in the order of each department's first gallery; a name only
        // when the whole group shares it
        String text = location(card("event",
                gallery("101", "Hall", "Greek Art", "Floor 1", "main"),
                gallery("200", "Court", "Modern Art", "Floor 3", "breuer"),
                gallery("102", "Hall", "Greek Art", "Floor 1", "main"),
                gallery("201", "Terrace", "Modern Art", "Floor 3", "breuer")));
        // Both Greek Art galleries are named Hall, so the name appears; the Modern Art galleries
        // are Court and Terrace, so that group shows numbers only. Each group comes under its own
        // building line.
        assertTrue(text, text.startsWith("On view at The Met Fifth Avenue\nGalleries 101, 102 (Hall)\nGreek Art, Floor 1"));
        assertTrue(text, text.endsWith("On view at The Met Breuer\nGalleries 200, 201\nModern Art, Floor 3"));
    }

    @Test
    public void theShortLineAfterTheFullOneStillStartsWithTheFirstGroup() {
        Card card = card("object", gallery("101", "Hall", "Greek Art", "Floor 1", "main"),
                gallery("200", "Court", "Modern Art", "Floor 3", "main"));
        LocationTextFormat format = new LocationTextFormat();
        // The full string is built first on the same formatter; getShortenLocationString is called
        // only after it, as in the screen.
        format.getLocationString(context, card);
        assertEquals("On view at The Met Fifth Avenue\nGalleries 101 (Hall)\nGreek Art, Floor 1 and 2 galleries on Floor 3",
                format.getShortenLocationString(context, card));
    }

    @Test
    public void noGallery() {
        // A card with no galleries of either kind reads "Not on view".
        assertEquals("Not on view", location(card("object")));
        Card named = card("object");
        // A gallery entry that is not a number is shown as it is, with no prefix.
        named.setGalleries(new ArrayList<>(Arrays.asList("Roof Garden")));
        assertEquals("Roof Garden", location(named));
    }

    @Test
    public void anEndOnTheSameDayOfAnotherMonthKeepsThroughAndTheSameDateDropsIt() {
        // Next year, so the end date is always in the future whenever the test runs.
        int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
        String end = next + "-03-18T10:00:00-0500";
        TimeFormatPolicy policy = new TimeFormatPolicy();
        // Start and end fall on the same day of the month but in different months, so "Through" is
        // kept.
        assertEquals("Through March " + next, policy.formatDifferentYear((next - 1) + "-11-18T10:00:00-0500", end));
        // With equal start and end, "Through" is dropped and only the month and year remain.
        assertEquals("March " + next, policy.formatDifferentYear(end, end));
    }

    @Test
    public void anElapsedTimeLeavesTheOtherDatesAsTheyWere() {
        TimeFormatPolicy policy = new TimeFormatPolicy();
        // getTimeElapsed is called first on the same policy; the date formatted after it must
        // still use the "Through" form, so the elapsed call leaves the other formats as they were.
        assertEquals("Jan 5", policy.getTimeElapsed("2020-01-05T10:00:00Z"));
        assertEquals("Through March 18", policy.getFormattedDate("2020-03-18T10:00:00-0500"));
    }
}
