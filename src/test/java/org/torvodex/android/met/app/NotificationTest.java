/*
 * Checks the home screen's notification banner: which served notification it shows, and whether
 * closing it is remembered across a restart. serve rewrites the notifications document before a
 * MainActivity is built. notification builds one XML element. reload destroys the old activity,
 * empties the notifications table and cache entry, then builds a new one. Because loading finishes
 * asynchronously, TestMetApplication.waitUntil runs the main looper until the banner reaches the
 * expected state.
 */
package org.torvodex.android.met.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.torvodex.android.met.R;
import org.torvodex.android.met.TestMetApplication;
import org.torvodex.android.met.content.MetCachingPolicy;
import org.torvodex.android.met.data.MetSharedPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMetApplication.class)
public class NotificationTest {

    /**
     * The notifications table in the content provider, which reload empties.
     */
    static final Uri NOTIFICATIONS = Uri.parse("content://org.torvodex.android.met.content/notifications_xml");

    /** Replaces what the stand-in serves as notifications.xml (read when MainActivity starts its loader). */
    static void serve(String... notifications) throws IOException {
        File file = new File(TestMetApplication.content, "resources/metapp/xml/v2/production/notifications.xml");
        // With no arguments this writes an empty <notifications></notifications> root.
        Files.write(file.toPath(), ("<notifications>" + String.join("", notifications) + "</notifications>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The start date gets T00:00:00 and the end date T23:59:00, so the window covers whole days.
     * For example, start "{{D-1}}" becomes startDate="{{D-1}}T00:00:00". Title and link are
     * inserted as they are, so they must not contain XML special characters. The text is always
     * "About " followed by the title.
     */
    static String notification(String id, String type, String start, String end, String title, String link) {
        return "<notification startDate=\"" + start + "T00:00:00\" endDate=\"" + end + "T23:59:00\"><id>" + id
                + "</id><display>true</display><title>" + title + "</title><type>" + type + "</type><link>" + link
                + "</link><text>About " + title + "</text></notification>";
    }

    static View banner(MainActivity main) {
        return main.findViewById(R.id.notification_container);
    }

    static String bannerTitle(MainActivity main) {
        return ((TextView) banner(main).findViewById(R.id.title)).getText().toString();
    }

    /** A new MainActivity as after a restart: the notifications table is empty and fetched again. */
    static MainActivity reload(ActivityController<MainActivity> old, Intent intent) {
        // The old activity is taken through pause, stop and destroy before the table and its cache
        // entry are cleared.
        old.pause().stop().destroy();
        old.get().getContentResolver().delete(NOTIFICATIONS, null, null);
        MetCachingPolicy.cleanCache(NOTIFICATIONS);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * No serve call here, so the notifications document is the one copied with the content, whose
     * first active entry is the emergency "Weather closing".
     */
    @Test
    public void anActiveEmergencyBannerShowsAndComesBackAfterClosing() {
        Intent intent = StartTest.launch();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        // notifications.xml as delivered: 0001 (emergency) is the first active one
        TestMetApplication.waitUntil(() -> banner(main).getVisibility() == View.VISIBLE);
        assertEquals("Weather closing", bannerTitle(main));
        assertEquals("The Cloisters is closed today because of snow.",
                ((TextView) banner(main).findViewById(R.id.text)).getText().toString());

        banner(main).findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing an emergency notification records nothing in "informationalNotification", which
        // is why it shows again after the reload.
        assertTrue(MetSharedPreferences.getStringSet(main, "informationalNotification").isEmpty());

        MainActivity again = reload(controller, intent);
        TestMetApplication.waitUntil(() -> banner(again).getVisibility() == View.VISIBLE);
        assertEquals("Weather closing", bannerTitle(again));
    }

    @Test
    public void aClosedInformationalBannerStaysHiddenAfterReload() throws IOException {
        serve(notification("0002", "informational", "{{D-1}}", "{{D+30}}", "New exhibition", ""));
        Intent intent = StartTest.launch();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        TestMetApplication.waitUntil(() -> banner(main).getVisibility() == View.VISIBLE);
        assertEquals("New exhibition", bannerTitle(main));

        banner(main).findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing an informational notification records its id, here "0002".
        assertTrue(MetSharedPreferences.getStringSet(main, "informationalNotification").contains("0002"));

        // the fetch after the restart keeps the id of a notification still served
        MainActivity again = reload(controller, intent);
        // The banner should stay GONE, so the wait is on its title, which shows the notification
        // has loaded. A further idle then lets remaining posted work settle before visibility is
        // checked.
        TestMetApplication.waitUntil(() -> "New exhibition".equals(bannerTitle(again)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner(again).getVisibility());
        // Reads the same preference set after the refetch: "0002" is still served, so its id stays
        // recorded.
        assertTrue(MetSharedPreferences.getStringSet(main, "informationalNotification").contains("0002"));
    }

    @Test
    public void onlyANotificationActiveNowIsShown() throws IOException {
        // Three windows, reading {{D-n}} and {{D+n}} as n days before and after today: 0010 ended
        // two days ago, 0011 starts in two days and only 0012 covers today. 0012 is informational
        // while the other two are emergencies, so the expected "Current" shows the date window
        // decides before the type.
        serve(notification("0010", "emergency", "{{D-10}}", "{{D-2}}", "Expired", ""),
                notification("0011", "emergency", "{{D+2}}", "{{D+10}}", "Not yet", ""),
                notification("0012", "informational", "{{D-1}}", "{{D+1}}", "Current", ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StartTest.launch()).setup().get();
        TestMetApplication.waitUntil(() -> banner(main).getVisibility() == View.VISIBLE);
        assertEquals("Current", bannerTitle(main));
    }
}
