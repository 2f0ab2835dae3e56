package com.draladex;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * Back key listener that walks back through the WebView's history before letting the Activity
 * handle Back.
 */
class WebViewBackButton {

  private WebViewBackButton() {
  }

  static final View.OnKeyListener defaultKeyListener = new View.OnKeyListener() {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK && v instanceof WebView && ((WebView) v).canGoBack()) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
          ((WebView) v).goBack();
        }
        return true;
      }
      return false;
    }
  };
}
