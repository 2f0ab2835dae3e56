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

    private static String loaded(DralaDexView view) {
        return shadowOf(view.setType(DralaDex.Type.MET_TEST_1)).getLastLoadedUrl();
    }

    @Test
    public void theMapOpensAtTheInitialElementElseTheInitialCentreElseWhole() {
        assertEquals("http://maps.gallery.example", loaded(new DralaDexView(mActivity)));
        DralaDexView centred = new DralaDexView(mActivity).setInitialCenter(40.7794, -73.9632, "2", "3d");
        assertEquals("http://maps.gallery.example?lat=40.7794&lon=-73.9632&view=3d&floor=2", loaded(centred));
        DralaDexView both = new DralaDexView(mActivity).setInitialCenter(40.7794, -73.9632, "2", "3d")
                .setInitialMapElement("gallery-822");
        assertEquals("http://maps.gallery.example?externalid=gallery-822", loaded(both));
    }

    @Test
    public void thePageFinishingAndThePagesReadyCallTellTheListenersOnTheUiThread() throws Exception {
        final DralaDexView view = new DralaDexView(mActivity);
        final List<Thread> calls = new ArrayList<>();
        view.addReadyListener(new DralaDexView.ReadyListener() {
            @Override
            public void ready(DralaDexView v) {
                calls.add(Thread.currentThread());
            }
        });
        view.setType(DralaDex.Type.MET_TEST_1);

        shadowOf(view).getWebViewClient().onPageFinished(view, "http://maps.gallery.example");
        assertEquals(1, calls.size());
        // the finished page is told to call the bridge when its map is ready
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("readyNotifier.ready()"));

        // the page calls the bridge from the WebView's own thread
        Thread page = new Thread(new Runnable() {
            @Override
            public void run() {
                ((ReadyJavaScriptCallback) shadowOf(view).getJavascriptInterface("readyNotifier")).ready();
            }
        });
        page.start();
        page.join();
        assertEquals(1, calls.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Thread.currentThread(), Thread.currentThread()), calls);
    }
}
