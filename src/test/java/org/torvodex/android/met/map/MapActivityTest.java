/*
 * Drives the map screen from its two entry points, the main toolbar and a card's details toolbar,
 * and checks the URL the map's web view loads. It covers the loading spinner, the location
 * permission answer, reloads on refresh and on reconnecting, and the spinner's animation. The
 * helpers fake user and page actions: tapToolbarItem runs a menu action and returns the intent it
 * started, pageCallsReady calls the JavaScript bridge from another thread, and clickable finds a
 * list cell by its title. Every step that posts work to the main thread is followed by idling the
 * main looper, and assertions are made only after that.
 */
package org.torvodex.android.met.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.TextView;

import com.draladex.DralaDexView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.torvodex.android.met.R;
import org.torvodex.android.met.TestMetApplication;
import org.torvodex.android.met.app.MainActivity;
import org.torvodex.android.met.app.StartTest;
import org.torvodex.android.met.card.CardDetailsActivity;
import org.torvodex.android.met.widget.ArcLoadingSpinner;

/**
 * Content comes from TestMetApplication; tests that must not start a content load override the
 * application with a plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMetApplication.class)
public class MapActivityTest {

    /** Taps a toolbar item as the user does and returns the intent the screen starts. */
    static Intent tapToolbarItem(Activity activity, int toolbarId, int itemId) {
        // Idling first runs pending main-thread work so the toolbar and its menu are in place
        // before the item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(toolbarId);
        // performIdentifierAction goes through the same menu callbacks a tap would reach.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        // The second idle lets any work the item posted run before the started intent is read; if
        // nothing was started the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The page calls readyNotifier.ready() from the WebView's JavaScript thread. */
    static void pageCallsReady(DralaDexView map) throws Exception {
        // The bridge is fetched under the name the page script uses.
        final Object bridge = shadowOf(map).getJavascriptInterface("readyNotifier");
        final Method ready = bridge.getClass().getMethod("ready");
        // setAccessible allows the call even when the bridge class is not public.
        ready.setAccessible(true);
        // The call runs on its own thread as the page's script thread would, so the activity must
        // hand the result back to the main thread itself.
        Thread page = new Thread(() -> {
            try {
                ready.invoke(bridge);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        page.start();
        // join makes sure the bridge call has finished before the main looper is idled to run what
        // it posted.
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theToolbarMapItemLoadsTheMapAndTheReadyCallHidesTheSpinner() throws Exception {
        MainActivity main = StartTest.startHome();
        Intent intent = tapToolbarItem(main, R.id.metToolBar, R.id.action_location);
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());

        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        DralaDexView view = map.findViewById(R.id.map);
        // From the home toolbar the map opens at its base URL with no query.
        assertEquals("http://maps.gallery.example", shadowOf(view).getLastLoadedUrl());
        View spinner = map.findViewById(R.id.map_arc_loading_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());

        // Until the page reports ready the spinner stays visible; afterwards it is gone.
        pageCallsReady(view);
        assertEquals(View.GONE, spinner.getVisibility());

        // the page asks for the user's location: granted, not remembered
        Object[] answer = new Object[3];
        // The lambda stands in for GeolocationPermissions.Callback and stores its arguments in
        // order: origin, allow, retain.
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://maps.gallery.example",
                (origin, allow, retain) -> { answer[0] = origin; answer[1] = allow; answer[2] = retain; });
        assertArrayEquals(new Object[] {"http://maps.gallery.example", true, false}, answer);
    }

    @Test
    @Config(application = Application.class) // no content load left running into the next test
    public void aSpinnerShownAgainAfterItStoppedKeepsSpinning() {
        ArcLoadingSpinner spinner = new ArcLoadingSpinner(RuntimeEnvironment.getApplication(), null);
        // The spinner's own running animation is stepped by hand with made-up times.
        Animation spin = spinner.getAnimation();
        Transformation frame = new Transformation();
        // Hiding the spinner does not end the animation at once, so the loop advances the clock in
        // 100 ms steps until getTransformation returns false.
        spinner.setVisibility(View.GONE);
        long time = 0;
        // the stop waits for the arc to finish its sweep
        while (spin.getTransformation(time, frame)) time += 100;
        // Shown again after the animation ended, it must report a running frame at every step over
        // the next five seconds.
        spinner.setVisibility(View.VISIBLE);
        for (long end = time + 5000; time < end; time += 100) assertTrue(spin.getTransformation(time, frame));
    }

    @Test
    public void aCardsMapItemLoadsTheMapAtTheCardsLocation() {
        MainActivity main = StartTest.startHome();
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        // Tab 2 is the highlights section; the lambda stores the found view in an array because it
        // cannot assign to a local.
        View[] cell = new View[1];
        TestMetApplication.waitUntil(() -> (cell[0] = clickable(main.getWindow().getDecorView(), "Field with Trees")) != null);
        cell[0].performClick();
        // The cell's click starts the card details intent, which is built into a real activity
        // next.
        Intent details = shadowOf(main).getNextStartedActivity();
        Activity card = Robolectric.buildActivity(CardDetailsActivity.class, details).setup().get();
        ViewPager pager = card.findViewById(R.id.pager);
        // The location action needs the details pager to hold a card, so the test waits for a
        // non-empty adapter first.
        TestMetApplication.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        Intent intent = tapToolbarItem(card, R.id.toolbar, R.id.action_location);

        // Started from a card, the map URL carries the card's first gallery as an externalid
        // query.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // the card's first gallery location, gallery 822 in highlights.xml
        assertEquals("http://maps.gallery.example?externalid=gallery-822",
                shadowOf((DralaDexView) map.findViewById(R.id.map)).getLastLoadedUrl());
    }

    @Test
    public void refreshReloadsOnlineAndAfterTheNoInternetDialogTheReconnectReloads() {
        Application app = RuntimeEnvironment.getApplication();
        // Started directly with a bare intent, so the map loads its base URL.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)).setup().get();
        ShadowWebView web = shadowOf((WebView) map.findViewById(R.id.map));
        tapToolbarItem(map, R.id.metToolBar, R.id.action_refresh_map);
        // A refresh while online reloads the web view once.
        assertEquals(1, web.getReloadInvocations());
        // a connection change while the map has not failed reloads nothing
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, web.getReloadInvocations());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the connection goes
        TestMetApplication.setConnected(app, false);
        // The broadcast carries EXTRA_NO_CONNECTIVITY true, after the shadow connection has been
        // set to disconnected.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // A refresh while offline does not reload; it shows a new no-internet dialog instead of
        // reusing the dismissed one.
        tapToolbarItem(map, R.id.metToolBar, R.id.action_refresh_map);
        assertEquals(1, web.getReloadInvocations());
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // it comes back: the failed map is reloaded
        TestMetApplication.setConnected(app, true);
        // The connection is back, so this broadcast reloads the map that failed, which takes the
        // count to 2.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, web.getReloadInvocations());
    }

    /** The clickable view that holds a text showing the title, or null; lays out the lists first. */
    static View clickable(View view, String title) {
        // A RecyclerView binds rows only during layout, so each one found is measured and laid out
        // at 1080 by 20000 px before its children are searched.
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 20000);
        }
        // On a matching TextView the walk climbs parents to the first view with a click listener;
        // if none has one it returns null and the search goes on with the next sibling.
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            while (view != null && !view.hasOnClickListeners()) view = (View) view.getParent();
            return view;
        }
        // Depth-first in child order, so the first match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}
