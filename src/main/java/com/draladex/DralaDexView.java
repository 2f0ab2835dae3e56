package com.draladex;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Locale;

public class DralaDexView extends WebView {

  private static final String TAG = DralaDexView.class.getSimpleName();

  public DralaDexView(Context context) {
    super(context);
    init();
  }

  public DralaDexView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DralaDexView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private final ArrayList<ReadyListener> mReadyListeners = new ArrayList<>();
  private final GeoLocationHandler.GeoLocationWebChromeClient mGeoLocationChromeClient =
      new GeoLocationHandler.GeoLocationWebChromeClient();

  private void init() {
    Log.d(TAG, "init view");

    setOnKeyListener(WebViewBackButton.defaultKeyListener);

    getSettings().setJavaScriptEnabled(true);
    getSettings().setGeolocationEnabled(true);
    setWebChromeClient(mGeoLocationChromeClient);

    ReadyJavaScriptCallback readyNotifier = new ReadyJavaScriptCallback()
        .addListener(new ReadyJavaScriptCallback.Listener() {
          @Override
          public void ready() {
            Activity activity = org.torvodex.android.met.view.ContextUtil.getActivity(getContext());
            if (activity == null) {
              Log.w(TAG, "Activity not found");
            } else {
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // a copy, so that a listener may remove itself when it is told
                  for (ReadyListener readyListener : new ArrayList<>(mReadyListeners)) {
                    Log.d(TAG, "a firing readyListener");
                    readyListener.ready(DralaDexView.this);
                  }
                }
              });
            }
          }
        });

    addJavascriptInterface(readyNotifier, "readyNotifier");
  }

  public DralaDexView setGeoLocationCallback(@NonNull GeoLocationHandler.Callback callback) {
    mGeoLocationChromeClient.setCallback(callback);

    return this;
  }

  public DralaDexView addReadyListener(@NonNull ReadyListener readyListener) {
    Log.d(TAG, "addreadylistener");
    mReadyListeners.add(readyListener);
    return this;
  }

  public DralaDexView removeReadyListener(@NonNull ReadyListener readyListener) {
    mReadyListeners.remove(readyListener);
    return this;
  }

  public interface ReadyListener {

    void ready(@NonNull DralaDexView view);
  }

  private boolean initialLocationSet = false;
  private double initialLat;
  private double initialLon;
  private String initialFloorId;
  private String initialView;
  private String initialLocationKey;

  public final DralaDexView setInitialCenter(double lat, double lon, @Nullable String floorId,
      @Nullable String view) {
    initialLocationSet = true;
    initialLat = lat;
    initialLon = lon;
    initialFloorId = floorId;
    initialView = view;
    return this;
  }

  public final DralaDexView setInitialMapElement(@NonNull String initialLocationKey) {
    this.initialLocationKey = initialLocationKey;

    return this;
  }

  /**
   * Loads the map of the given type, starting at the initial element or center if one was set
   */
  public final DralaDexView setType(@NonNull DralaDex.Type type) {
    Log.d(TAG, "setType");
    String url;
    if (initialLocationKey != null) {
      url = DralaDex.urlForKey(type, initialLocationKey);
    } else if (initialLocationSet) {
      url = DralaDex.urlForType(type, initialLat, initialLon, initialView, initialFloorId);
    } else {
      url = DralaDex.urlForType(type);
    }

    loadUrl(url);
    eval("document.addEventListener('mapready', function() { console.log('READY'); });");
    setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        Log.d(TAG, "b set pagefinished");
        // the listeners are told once the page's map is ready, not when the page has loaded
        eval("document.addEventListener('mapready', function() { readyNotifier.ready(); });");
      }
    });

    return this;
  }

  /**
   * Sets the center location of the view
   *
   * @param location the center location
   */
  public final DralaDexView setCenter(@NonNull Location location) {
    setCenter(location.getLatitude(), location.getLongitude());
    return this;
  }

  /**
   * Sets the center location of the view
   *
   * @param lat the latitude of the new center
   * @param lon the longitude of the new center
   */
  public final DralaDexView setCenter(double lat, double lon) {
    eval("api.setCentre(%f, %f);", lon, lat);
    return this;
  }

  /**
   * Shows this external map element
   *
   * @param externalId the id of the map element to show
   */
  public final DralaDexView showMapElement(final String externalId) {
    Log.d(TAG, "showmapElement");
    // escape the id so it stays inside the JavaScript string literal
    String escapedId = externalId == null ? null
        : externalId.replace("\\", "\\\\").replace("\"", "\\\"");
    eval("api.showMapElement(\"%s\");", escapedId);
    return this;
  }

  /**
   * Force a certain zoom level
   *
   * @param level new zoom level
   */
  public final DralaDexView setZoomLevel(int level) {
    eval("api.setZoom(%d);", level);
    return this;
  }

  /**
   * Force a certain floor
   *
   * @param level the floor to show
   */
  public final DralaDexView setFloor(int level) {
    eval("api.showFloor(%d);", level);
    return this;
  }

  /**
   * Sets the user's location and heading on the view
   *
   * @param location the current location and heading
   */
  public final DralaDexView setUserLocationAndHeading(@NonNull Location location) {
    setUserLocation(location.getLatitude(), location.getLongitude());
    setUserHeading(location.getBearing());
    return this;
  }

  /**
   * Sets the user location on the view
   *
   * @param lat the new latitude
   * @param lon the new longitude
   */
  public final DralaDexView setUserLocation(double lat, double lon) {
    eval("api.setUserLocation(%f, %f);", lon, lat);
    return this;
  }

  /**
   * Sets the user heading on the view
   *
   * @param bearing the new heading
   */
  public final DralaDexView setUserHeading(double bearing) {
    eval("api.updateUserHeading(%f);", bearing);
    return this;
  }

  public void eval(String javascript, Object... args) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      evaluateJavascript(String.format(Locale.ENGLISH, javascript, args), null);
    } else {
      loadUrl("javascript:" + String.format(Locale.ENGLISH, javascript, args));
    }
  }
}
