/*
 * Robolectric tests of DralaDexView: which URL it loads for a given start position, and how its
 * ready listeners learn that the page's map is ready. One activity is built per test instance and
 * each view is created inside it. The WebView shadow is read back for the URL loaded, the script
 * evaluated and the JavaScript bridge registered.
 */
package com.draladex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DralaDexViewTest {

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Setting the type is what loads the page, so the shadow's last URL is the one built from the
     * options set before it.
     */
    private static String loaded(DralaDexView view) {
        return shadowOf(view.setType(DralaDex.Type.MET_TEST_1)).getLastLoadedUrl();
    }

    @Test
    public void theMapOpensAtTheInitialElementElseTheInitialCentreElseWhole() {
        assertEquals("http://maps.gallery.example", loaded(new DralaDexView(mActivity)));
        DralaDexView centred = new DralaDexView(mActivity).setInitialCenter(40.7794, -73.9632, "2", "3d");
        // The query lists lat, lon, view, floor, not the order the arguments are given in.
        assertEquals("http://maps.gallery.example?lat=40.7794&lon=-73.9632&view=3d&floor=2", loaded(centred));
        DralaDexView both = new DralaDexView(mActivity).setInitialCenter(40.7794, -73.9632, "2", "3d")
                .setInitialMapElement("gallery-822");
        // A map element wins over the centre, which then drops out of the URL entirely.
        assertEquals("http://maps.gallery.example?externalid=gallery-822", loaded(both));
        // no view or floor given: neither is named
        DralaDexView bare = new DralaDexView(mActivity).setInitialCenter(40.7794, -73.9632, null, null);
        assertEquals("http://maps.gallery.example?lat=40.7794&lon=-73.9632", loaded(bare));
    }

    @Test
    public void onlyThePagesReadyCallTellsTheListenersOnTheUiThreadAndOneMayRemoveItself() throws Exception {
        final DralaDexView view = new DralaDexView(mActivity);
        final List<String> calls = new ArrayList<>();
        view.addReadyListener(new DralaDexView.ReadyListener() {
            @Override
            public void ready(DralaDexView v) {
                // Each entry records whether the call ran on the main thread.
                calls.add("once " + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                // Removing itself while being called must not stop the other listener from being
                // called in the same round.
                v.removeReadyListener(this);
            }
        });
        view.addReadyListener(new DralaDexView.ReadyListener() {
            @Override
            public void ready(DralaDexView v) {
                calls.add("each " + (Thread.currentThread() == Looper.getMainLooper().getThread()));
            }
        });
        view.setType(DralaDex.Type.MET_TEST_1);

        // a loaded page is not yet a ready map: it is told to call the bridge when its map is ready
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://maps.gallery.example");
        assertEquals(0, calls.size());
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("readyNotifier.ready()"));

        // the page calls the bridge from the WebView's own thread
        final ReadyJavaScriptCallback bridge = (ReadyJavaScriptCallback) shadowOf(view).getJavascriptInterface("readyNotifier");
        // Two rounds: the first reaches both listeners, the second only the one that stayed,
        // giving the three calls expected.
        for (int i = 0; i < 2; i++) {
            Thread page = new Thread(new Runnable() {
                @Override
                public void run() {
                    bridge.ready();
                }
            });
            page.start();
            page.join();
            // The calls are expected on the main thread, so they are delivered when the main
            // looper is idled here, after the page thread has finished.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("once true", "each true", "each true"), calls);
    }
}
