/*
 * A screen that shows one web page. OnClickLauncher puts a url into the launching Intent and
 * starts this activity. The activity loads that url into a WebView with JavaScript enabled and
 * hides the progress spinner when a page finishes loading. The toolbar's up arrow closes the
 * screen.
 */
package org.torvodex.android.met.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.torvodex.android.met.R;

/**
 * Shows the page at the url passed by OnClickLauncher, with a spinner until it has loaded.
 */
public class WebActivity extends AppCompatActivity {

    /**
     * The launcher and onCreate both use this extra key, so the two sides always agree on it.
     */
    private static final String ARG_URL = "@url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire again for later navigations; hiding a spinner that is
                // already gone changes nothing.
                progress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(ARG_URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes rather than navigating to a declared parent, so the user returns to
            // whichever screen opened the page.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class OnClickLauncher implements View.OnClickListener {
        private final String mUrl;

        public OnClickLauncher(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View v) {
            // A card without a url opens nothing.
            if (TextUtils.isEmpty(mUrl)) {
                return;
            }
            // Uses the clicked view's context, so the launcher needs no Activity reference of its
            // own.
            Context context = v.getContext();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(ARG_URL, mUrl);
            context.startActivity(intent);
        }
    }
}
