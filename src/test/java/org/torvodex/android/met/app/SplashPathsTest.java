/*
 * Drives the splash screen through its error and offline paths and checks the intent it hands on
 * to MainActivity. Each test builds SplashActivity under a chosen application class: one whose
 * index file is missing, one that starts with no network, or the default. The helpers share the
 * Robolectric main looper and application. connect flips the app's connectivity and broadcasts it,
 * errorBar lets the bar's slide finish before it is read, and nextStarted waits for and consumes
 * the next started activity, checking that it is MainActivity. The last test relaunches after
 * resetting process state, to mimic a new process that starts offline.
 */
package org.torvodex.android.met.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.torvodex.android.met.R;
import org.torvodex.android.met.TestMetApplication;
import org.torvodex.android.met.content.ContentLoadingTest;
import org.torvodex.android.met.content.MetContentProvider;
import org.torvodex.android.met.content.UIContentProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMetApplication.class)
public class SplashPathsTest {

    /** The process starts with no network. */
    public static class OfflineApplication extends TestMetApplication {
        @Override
        public void onCreate() {
            // Connectivity is set before super.onCreate, so anything the base onCreate starts
            // already sees the process as offline.
            setConnected(this, false);
            super.onCreate();
        }
    }

    /**
     * Sets the flag the app reads and then broadcasts CONNECTIVITY_ACTION so receivers react;
     * EXTRA_NO_CONNECTIVITY carries the inverse, e.g. connect(true) sends false.
     */
    static void connect(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        TestMetApplication.setConnected(app, connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
    }

    /** The error bar once it has had time to slide in or out. */
    static View errorBar(SplashActivity splash) {
        // Advances the main looper's clock by two seconds and runs everything due in that span, so
        // any slide animation has ended before visibility and translation are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash.findViewById(R.id.error_message);
    }

    static Intent nextStarted() {
        // Only peeks while waiting, because getNextStartedActivity removes the intent from the
        // queue; the get on the next line takes it once it exists.
        TestMetApplication.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static boolean hasCards(MainActivity main) {
        RecyclerView list = main.findViewById(android.R.id.list);
        // Returns false rather than throwing while the list is not inflated yet or has no adapter.
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }

    @Test
    @Config(application = ContentLoadingTest.MissingIndexApplication.class)
    public void aFailedIndexShowsTheErrorAndATapRetriesIt() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View error = errorBar(splash);
        // Visible with zero translation means the bar rests fully in place.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(0f, error.getTranslationY(), 0f);

        String index = "resources/metapp/xml/v2/production/index.xml";
        // Copies the index from stubs/content over its path under TestMetApplication.content, so
        // the retry started by the tap can find it.
        Files.copy(new File("stubs/content", index).toPath(), new File(TestMetApplication.content, index).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        ((View) error.getParent()).performClick();
        // The tap goes to the bar's parent, which holds the listener. The extra's default is true,
        // so this passes only when the extra is present and false: a fresh load, not stale data.
        assertFalse(nextStarted().getBooleanExtra(MainActivity.SHOW_STALE_DATA_MESSAGE, true));
    }

    @Test
    @Config(application = OfflineApplication.class)
    public void withoutAConnectionTheErrorOffersNoRetryAndClearsWhenItComesBack() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View error = errorBar(splash);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(0f, error.getTranslationY(), 0f);
        // Offline, the bar has no listener, so tapping it cannot retry.
        assertFalse(((View) error.getParent()).hasOnClickListeners());

        connect(true);
        // Checked first so that the next assertion cannot pass with a height and a translation
        // that are both zero.
        assertTrue(error.getHeight() > 0);
        // A translation equal to the bar's height means it has slid its full height away from its
        // resting place.
        assertEquals(error.getHeight(), errorBar(splash).getTranslationY(), 0f);
        assertFalse(nextStarted().getBooleanExtra(MainActivity.SHOW_STALE_DATA_MESSAGE, true));
    }

    @Test
    public void startedAgainOfflineWithLoadedContentItOpensOnTheSavedContent() throws Exception {
        // The first launch runs online and loads the content that the second launch must reuse.
        Intent first = StartTest.launch();
        assertFalse(first.getBooleanExtra(MainActivity.SHOW_STALE_DATA_MESSAGE, true));
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class, first).setup();
        TestMetApplication.waitUntil(() -> hasCards(run.get()));
        assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.please_check_your_connection)));
        // Ends the activity before the process state is reset.
        run.pause().stop().destroy();

        // a new process without a network: its singletons are gone and its providers are created again
        TestMetApplication.setConnected(RuntimeEnvironment.getApplication(), false);
        // resetProcessState is reached by reflection and invoked with a null target, so it is
        // static; setAccessible lets the call through even though it is not called directly.
        Method reset = TestMetApplication.class.getDeclaredMethod("resetProcessState");
        reset.setAccessible(true);
        reset.invoke(null);
        // Registers both providers again under their authorities, as a new process would create
        // them.
        Robolectric.setupContentProvider(UIContentProvider.class, "org.torvodex.android.met.uimessages");
        Robolectric.setupContentProvider(MetContentProvider.class, "org.torvodex.android.met.content");

        Intent again = StartTest.launch();
        // The default is false, so this passes only if the splash set the stale-data flag.
        assertTrue(again.getBooleanExtra(MainActivity.SHOW_STALE_DATA_MESSAGE, false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_check_your_connection),
                ShadowToast.getTextOfLatestToast());
        TestMetApplication.waitUntil(() -> hasCards(main));
        // Eight tabs, as in the online start, show that the frames come from the saved content.
        assertEquals(8, ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabCount());
    }
}
