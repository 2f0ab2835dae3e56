/*
 * Shows building maps in a WebView, with a row of building tab buttons and a panel that names the
 * card's location. onCreateView reads the Card argument and fills the panel, then, after layout,
 * offsets the panel and sets the WebView's bottom margin. onViewCreated sets up the WebView and
 * the tabs, then clicks the starting tab. Each tab's listener first requests its URL over the
 * network and only then lets the WebView load it; it records the URL in mCurrentUrl, so late
 * answers for other tabs are dropped and the refresh menu item can reload it. buildUrl appends the
 * card's galleries to each tab URL.
 */
package org.torvodex.android.met.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretor.android.netparser.RequestCallback2;
import com.lorretor.android.network.data.DataRequestFactory;

import java.util.ArrayList;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.ScreenView;
import org.torvodex.android.met.content.UITextRetrieve;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.GalleryLocation;
import org.torvodex.android.met.text.LocationTextFormat;
import org.torvodex.android.met.view.FontSetter;
import org.torvodex.android.met.view.LocationPanelTouchListener;
import org.torvodex.android.met.widget.ArcLoadingSpinner;

public class MapFragment extends Fragment {

    /**
     * Argument key for the Card parcelable that onCreateView reads.
     */
    public static final String ARG_CARD = "@lc";

    private Card mCard;
    private ArrayList<GalleryLocation> mLocations;
    private LinearLayout mButtonContainer;
    /**
     * URL of the chosen tab, null until the first tab click. ShowMapOnClickListener is the only
     * writer, and the request callbacks compare against it by reference.
     */
    private String mCurrentUrl;
    private WebView mWebView;
    private ArcLoadingSpinner mLoadingSpinner;
    /**
     * Text colours for unselected and selected tabs, read once in onCreateView.
     */
    private int mNotSelectedColor;
    private int mSelectedColor;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mNotSelectedColor = getResources().getColor(R.color.map_tab_not_selected_text_color);
        mSelectedColor = getResources().getColor(R.color.map_tab_selected_text_color);

        View root = inflater.inflate(R.layout.screen_maps, container, false);

        final View locationCell = root.findViewById(R.id.location_cell);
        final TextView titleText = (TextView) locationCell.findViewById(R.id.location_title_textview);
        final TextView subText = (TextView) locationCell.findViewById(R.id.location_subtitle_textview);
        ImageView arrowIcon = (ImageView) locationCell.findViewById(R.id.location_arrow);
        arrowIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        // The listener is attached to the gallery info container but is built around locationCell.
        // Its minimum offset is set later by the posted task below.
        final LocationPanelTouchListener locationPanelTouchListener = new LocationPanelTouchListener(locationCell);
        root.findViewById(R.id.gallery_info_container).setOnTouchListener(locationPanelTouchListener);

        // Posted so the measurements run after layout, when heights and screen positions are real.
        // The task also relies on onViewCreated having set mWebView by the time it runs.
        titleText.post(
                new Runnable() {
                    @Override
                    public void run() {
                        int[] cellLocation = new int[2];
                        int[] subTextLocation = new int[2];
                        locationCell.getLocationOnScreen(cellLocation);
                        subText.getLocationOnScreen(subTextLocation);

                        // Vertical distance from the panel's top to the subtitle's top. Example: a
                        // 200 px cell whose subtitle starts 60 px down gets a minimum offset and
                        // translation of 140 px, and the web view gets a 60 px bottom margin.
                        int difference = subTextLocation[1] - cellLocation[1];
                        locationPanelTouchListener.setMinOffset(locationCell.getHeight() - difference);
                        locationCell.setTranslationY(locationCell.getHeight() - difference);

                        // Keep the web view above the visible part of the location panel.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                        layoutParams.bottomMargin = subTextLocation[1] - cellLocation[1];
                        mWebView.requestLayout();
                    }
                });

        // getArguments() must return a bundle, although the card inside it may be missing.
        mCard = getArguments().getParcelable(ARG_CARD);

        // Without a card, mLocations stays null. That keeps the tab row visible and leaves
        // buildUrl's URLs unchanged.
        if (mCard != null) {
            mLocations = mCard.getGalleryLocations();
        } else {
            mLocations = null;
        }

        if (mCard == null) {
            locationCell.setVisibility(View.GONE);
        } else {
            titleText.setText(mCard.getTitle());
            String locationString = new LocationTextFormat().getShortenLocationString(
                    getActivity(),
                    mCard
            );
            subText.setText(locationString);
        }

        FontSetter.setFontUsingTag(root);

        return root;
    }

    /**
     * Hides the building tabs when the card supplied a location list. mLocations can be non-null
     * only if a card was given.
     */
    void removeTabButtonsIfNecessary() {
        if (mLocations != null) {
            View buttonsContainer = getView().findViewById(R.id.map_buttons);
            buttonsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Logs a map screen view once when the view is created; each tab click logs its own frame
        // as well.
        new ScreenView()
                .setFrame("The Met Fifth Avenue")
                .setScreenName("map")
                .send(getContext());

        removeTabButtonsIfNecessary();
        mLoadingSpinner = (ArcLoadingSpinner) view.findViewById(R.id.map_arc_loading_spinner);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                showErrorMessage();
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                // Clearing the view with loadData gives a data: URL. Skipping such URLs keeps that
                // blank load from toggling the spinner, which the tab click and error paths set
                // themselves.
                if (!url.contains("data:")) {
                    mLoadingSpinner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (!url.contains("data:")) {
                    mLoadingSpinner.setVisibility(View.GONE);
                }
            }
        });
        mButtonContainer = (LinearLayout) view.findViewById(R.id.map_buttons);


        final Button mainBuildingButton = (Button) view.findViewById(R.id.main_building_button);
        final Button cloistersButton = (Button) view.findViewById(R.id.cloister_button);
        final Button breuerButton = (Button) view.findViewById(R.id.breuer_building_button);
        final UITextRetrieve uiTextRetrieve = UITextRetrieve.getInstance();

        mainBuildingButton.setText(R.string.map_fifth_ave);
        mainBuildingButton.setTag(cloistersButton);
        mainBuildingButton.setContentDescription(getString(R.string.accessibility_map_main_building));
        cloistersButton.setText(R.string.map_cloister);
        cloistersButton.setTag(mainBuildingButton);
        cloistersButton.setContentDescription(getString(R.string.accessibility_map_the_cloisters));
        breuerButton.setText(R.string.map_breuer);
        breuerButton.setTag(mainBuildingButton);
        breuerButton.setContentDescription(getString(R.string.accessibility_map_the_breuer));


        // Base map URL taken from retrieved UI text. Each tab adds its own fragment path, and
        // buildUrl adds the card's galleries; the result is fixed when the listener is created.
        String mapBaseURL = uiTextRetrieve.retrieve(getActivity(), "mapBaseURLProduction");

        mainBuildingButton.setOnClickListener(new ShowMapOnClickListener(buildUrl(mapBaseURL + "#met-app-android/main")));
        cloistersButton.setOnClickListener(new ShowMapOnClickListener(buildUrl(mapBaseURL + "#met-app-android/cloisters")));
        breuerButton.setOnClickListener(new ShowMapOnClickListener(buildUrl(mapBaseURL + "#met-app-android/breuer")));

        // The card's "cloisters" tag picks the starting tab. performClick runs the normal listener
        // path, so the first load is requested and styled like any later one.
        if (mCard != null && mCard.hasTag("cloisters")) {
            cloistersButton.performClick();
        } else {
            mainBuildingButton.performClick();
        }
    }

    /**
     * Appends a slash and a comma-separated list of galleries when the card has galleries;
     * otherwise it returns baseUrl unchanged.
     */
    String buildUrl(String baseUrl) {
        if (mCard != null && mCard.hasGalleries()) {
            baseUrl += "/";
            // Source priority: the gallery numbers in mLocations if the card has a location, then
            // its museum location id, then its gallery strings. The first branch needs mLocations
            // set by onCreateView.
            if (mCard.hasLocation()) {
                for (GalleryLocation galleryLocation : mLocations) {
                    baseUrl += galleryLocation.getGalleryNumber() + ",";
                }
            } else if (!TextUtils.isEmpty(mCard.getLocationMuseumId())) {
                baseUrl += mCard.getLocationMuseumId() + ",";
            } else {
                for (String gallery : mCard.getGalleries()) {
                    baseUrl += gallery + ",";
                }
            }
            // Cuts the last character. Example: base B with galleries 101 and 102 becomes
            // B/101,102 after the trailing comma is dropped. If the chosen list is empty, the
            // slash is cut instead and B comes back as it was.
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        return baseUrl;
    }

    /**
     * Loads the chosen tab straight into the WebView, without the request a tab click makes first.
     * Before any tab is chosen, it does nothing.
     */
    protected void refreshMap() {
        if (mCurrentUrl != null) {
            mWebView.loadUrl(mCurrentUrl);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.action_refresh_map) {
            refreshMap();
        } else {
            handled = false;
        }
        // Refresh is handled here; every other item falls through to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the refresh item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_maps, menu);
    }


    /**
     * Click handler for one building tab. It holds that tab's final URL and restyles the whole tab
     * row when clicked.
     */
    class ShowMapOnClickListener implements View.OnClickListener {
        private String mWebUrl;

        public ShowMapOnClickListener(String url) {
            mWebUrl = url;
        }

        @Override
        public void onClick(View v) {
            // Compares references. mCurrentUrl only ever holds some listener's own mWebUrl object,
            // so clicking the tab that is already chosen does nothing.
            if (mCurrentUrl != mWebUrl) {
                String screenName = null;
                // The logged frame name comes from the button id. An unknown id logs nothing, but
                // the map still loads.
                if (v.getId() == R.id.main_building_button) {
                    screenName = "The Met Fifth Avenue";
                } else if (v.getId() == R.id.breuer_building_button) {
                    screenName = "The Met Breuer";
                } else if (v.getId() == R.id.cloister_button) {
                    screenName = "The Met Cloisters";
                }

                if (screenName != null) {
                    new ScreenView()
                            .setFrame(screenName)
                            .setScreenName("map")
                            .send(v.getContext());
                }

                // Blanks the old map and sets mCurrentUrl before the request starts, so the
                // callbacks below can tell whether this tab is still the chosen one.
                mWebView.loadData("", "text/html", null);
                mCurrentUrl = mWebUrl;
                mLoadingSpinner.setVisibility(View.VISIBLE);
                // The URL is fetched first, and the WebView loads it only if that succeeds; a
                // failure shows the error toast instead. A late answer for a tab that is no longer
                // chosen does neither.
                DataRequestFactory.newDataRequest(mWebUrl)
                        .execute(v.getContext(), new RequestCallback2<String>(String.class) {
                            @Override
                            public void onSuccess(String response) {
                                if (mCurrentUrl == mWebUrl) { // another tab may have been chosen since
                                    mWebView.loadUrl(mWebUrl);
                                }
                            }

                            @Override
                            public void onFailure(Throwable t, String errorMessage) {
                                if (mCurrentUrl == mWebUrl) {
                                    showErrorMessage();
                                }
                            }
                        });

                // The clicked tab gets a red bottom strip and the selected text colour. Every
                // other TextView child of the tab row gets a grey strip and the unselected colour.
                if (v instanceof TextView) {
                    int selectedColor = getResources().getColor(R.color.sliding_strip_red);
                    Drawable stripDrawable = new BottomStripDrawable(selectedColor);
                    ((TextView)v).setCompoundDrawables(null, null, null, stripDrawable);
                    ((TextView)v).setTextColor(mSelectedColor);

                    for (int i = 0; i < mButtonContainer.getChildCount(); i++) {
                        View childView = mButtonContainer.getChildAt(i);
                        if (childView != v) {
                            if (childView instanceof TextView) {
                                int dividerColor = getResources().getColor(R.color.divider_grey);
                                ((TextView)childView).setCompoundDrawables(
                                        null, null, null, new BottomStripDrawable(dividerColor));
                                ((TextView)childView).setTextColor(mNotSelectedColor);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a horizontal strip as a TextView's bottom compound drawable. getCallback must return a
     * View, or the cast in draw fails.
     */
    class BottomStripDrawable extends ColorDrawable {
        final Paint mPaint = new Paint();

        public BottomStripDrawable(int color) {
            mPaint.setColor(color);
            // The stroke width is the strip_height dimension in pixels, so the line is that thick.
            mPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.strip_height));
        }

        @Override
        public void draw(Canvas canvas) {
            // The line runs along y = 0 from far left to the view's width, so it covers the whole
            // span up to the right edge whatever the canvas offset.
            canvas.drawLine(-Integer.MAX_VALUE, 0, ((View)getCallback()).getWidth(), 0, mPaint);
        }
    }

    /**
     * Clears the WebView, hides the spinner and shows the "NoMap" text as a toast. It does nothing
     * when the fragment has no activity, for example when a late callback arrives after the
     * fragment is detached.
     */
    protected void showErrorMessage() {
        if (getActivity() != null) {
            mWebView.loadData("", "text/html", null);
            mLoadingSpinner.setVisibility(View.GONE);
            String message = UITextRetrieve.getInstance().retrieve(getActivity(), "NoMap");
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
