/*
 * Object exposed to page JavaScript. When the page calls its ready method, the signal goes to each
 * registered Listener in the order they were added.
 */
package com.draladex;

import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;

class ReadyJavaScriptCallback {

  private final ArrayList<Listener> mListeners = new ArrayList<>();

  /**
   * The annotation lets page JavaScript call this method; WebView does not call it on the UI
   * thread.
   */
  @JavascriptInterface
  @SuppressWarnings("unused")
  public void ready() {
    for (Listener listener : mListeners) {
      listener.ready();
    }
  }

  ReadyJavaScriptCallback addListener(@NonNull Listener listener) {
    mListeners.add(listener);
    return this;
  }

  ReadyJavaScriptCallback removeListener(@NonNull Listener listener) {
    mListeners.remove(listener);
    return this;
  }

  interface Listener {
    void ready();
  }
}
