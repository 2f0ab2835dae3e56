/*
 * Turns WebView geolocation permission prompts into Request objects and hands them to a
 * replaceable Callback. The default callback grants every request. Whatever a Request's allow
 * receives is passed to the WebView for the origin that asked.
 */
package com.draladex;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

public class GeoLocationHandler {

  private GeoLocationHandler() {
  }

  static class GeoLocationWebChromeClient extends WebChromeClient {

    /**
     * Used until setCallback replaces it, so location is granted without asking the user.
     */
    private Callback mCallback = new Callback() {
      @Override
      public void onGeoLocationRequest(final Request geoLocationRequest) {
        geoLocationRequest.allow(true);
      }
    };

    public void setCallback(Callback callback) {
      mCallback = callback;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(final String origin,
        final GeolocationPermissions.Callback callback) {
      mCallback.onGeoLocationRequest(new Request() {
        @Override
        public void allow(boolean geoLocationAllowed) {
          // The last argument false means the WebView does not retain this decision for the
          // origin.
          callback.invoke(origin, geoLocationAllowed, false);
        }
      });
    }
  }

  public interface Request {
    void allow(boolean geoLocationAllowed);
  }

  public interface Callback {
    void onGeoLocationRequest(Request geoLocationRequest);
  }
}
