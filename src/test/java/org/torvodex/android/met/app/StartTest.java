/*
 * Provides the launch helpers that other tests reuse and checks the first start. launch runs
 * SplashActivity from a launcher intent and waits for the intent it starts. startHome builds
 * MainActivity from that intent and waits until its list has cards. The test checks that the
 * splash takes at least three seconds, then that MainActivity shows eight tabs with Visit first
 * and a filled list.
 */
package org.torvodex.android.met.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.torvodex.android.met.R;
import org.torvodex.android.met.TestMetApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMetApplication.class)
public class StartTest {

    /** Starts the splash as the launcher does and returns the intent it hands to MainActivity. */
    public static Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // A one-element array is used because the lambda can only capture effectively final
        // locals, yet it must hand back the intent.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the assignment inside the condition keeps
        // the one that ended the wait.
        TestMetApplication.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The home screen from a start, with its first frame's cards loaded. */
    public static MainActivity startHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch()).setup();
        MainActivity main = controller.get();
        TestMetApplication.waitUntil(() -> {
            RecyclerView list = main.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        return main;
    }

    @Test
    public void theSplashWaitsForTheIndexAndOpensTheSectionsFromIt() {
        long start = System.currentTimeMillis();
        Intent intent = launch();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Measured in wall-clock time around launch, so the real wait inside it counts.
        assertEquals(true, System.currentTimeMillis() - start >= 3000);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Tabs fill in asynchronously, so they are awaited before they are counted.
        TestMetApplication.waitUntil(() -> ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabCount() > 0);
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        // nine frames in index.xml, less the artwork of the day
        assertEquals(8, tabs.getTabCount());
        assertEquals("Visit", tabs.getTabAt(0).getText().toString());
        TestMetApplication.waitUntil(() -> {
            RecyclerView list = main.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
    }
}
