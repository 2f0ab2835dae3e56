/*
 * Shows a museum map in a WebView, one page per building tab, under a sliding panel with the
 * passed card's title and shortened location. onCreateView reads the card and fills the panel.
 * onViewCreated then wires the WebView and three tab buttons, each holding a URL from buildUrl,
 * and clicks one to load the first map. A tab click first requests its URL through
 * DataRequestFactory and only then has the WebView load it. mCurrentUrl records which tab's load
 * is current, so late answers and the refresh menu item act on the chosen tab, and load errors
 * blank the page and show a toast.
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

/**
 * This fragment provides a map with tabs for switching between the museum buildings.
 * Click on a tab to update the display
 */
public class DralaDexFragment extends Fragment {

    /**
     * Arguments key for the Card read in onCreateView; the arguments bundle must be set, but the
     * card in it may be absent, which hides the panel and leaves map URLs without a gallery path.
     */
    public static final String ARG_CARD = "@lc";

    private WebView mWebView;
    private ArcLoadingSpinner mLoadingSpinner;
    /**
     * Tab text colours, read in onCreateView and applied by ShowMapOnClickListener when it
     * restyles the tabs.
     */
    private int mNotSelectedColor;
    private int mSelectedColor;
    /**
     * Parent of the tab buttons; a tab click restyles every TextView child in it.
     */
    private LinearLayout mButtonContainer;
    /**
     * URL of the tab last clicked, null until the first click. It is compared by reference, which
     * works because each listener stores its own String instance here and later checks for that
     * same instance.
     */
    private String mCurrentUrl;
    private Card mCard;
    /**
     * The card's gallery locations, null when there is no card; a non-null value also makes
     * removeTabButtonsIfNecessary hide the tabs.
     */
    private ArrayList<GalleryLocation> mLocations;

    public DralaDexFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mNotSelectedColor = getResources().getColor(R.color.map_tab_not_selected_text_color);
        mSelectedColor = getResources().getColor(R.color.map_tab_selected_text_color);
        View view = inflater.inflate(R.layout.screen_maps, container, false);

        final View locationCell = view.findViewById(R.id.location_cell);
        final TextView titleText = (TextView) locationCell.findViewById(R.id.location_title_textview);
        final TextView subText = (TextView) locationCell.findViewById(R.id.location_subtitle_textview);
        final ImageView arrowIcon = (ImageView) locationCell.findViewById(R.id.location_arrow);
        arrowIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

        final LocationPanelTouchListener locationPanelTouchListener = new LocationPanelTouchListener(locationCell);
        view.findViewById(R.id.gallery_info_container).setOnTouchListener(locationPanelTouchListener);

        // Posting defers the measurement until after layout, when positions and height are known;
        // it also runs after onViewCreated has assigned mWebView, which it needs.
        titleText.post(new Runnable() {
            @Override
            public void run() {
                int[] cellLocation = new int[2];
                int[] subTextLocation = new int[2];

                locationCell.getLocationOnScreen(cellLocation);
                subText.getLocationOnScreen(subTextLocation);

                // Vertical distance from the panel's top to its subtitle, for example 60px when
                // the subtitle starts 60px down inside a 200px panel.
                int difference = subTextLocation[1] - cellLocation[1];

                // In that example the panel moves down 200 - 60 = 140px, and the touch listener
                // gets the same 140px as its minimum offset so dragging starts from this position.
                locationPanelTouchListener.setMinOffset(locationCell.getHeight() - difference);
                locationCell.setTranslationY(locationCell.getHeight() - difference);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                // Leaves the same 60px free below the map, matching the part of the panel above
                // the subtitle.
                layoutParams.bottomMargin = subTextLocation[1] - cellLocation[1];
                mWebView.requestLayout();
            }
        });

        mCard = getArguments().getParcelable(ARG_CARD);
        if (mCard != null) {
            mLocations = mCard.getGalleryLocations();
        } else {
            mLocations = null;
        }

        // With no card the panel is removed from layout entirely rather than left empty.
        if (mCard == null) {
            locationCell.setVisibility(View.GONE);
        } else {
            titleText.setText(mCard.getTitle());
            String locationString = new LocationTextFormat().getShortenLocationString(getActivity(), mCard);
            subText.setText(locationString);
        }

        FontSetter.setFontUsingTag(view);

        return view;
    }

    /**
     * Hides the tab row when the card supplied a location list, so the user stays on the tab
     * chosen in onViewCreated.
     */
    void removeTabButtonsIfNecessary() {
        if (mLocations != null) {
            getView().findViewById(R.id.map_buttons).setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // One screen view for the map screen as a whole; each tab click sends its own with the
        // building name.
        new ScreenView()
                .setFrame("The Met Fifth Avenue")
                .setScreenName("map")
                .send(getContext());

        removeTabButtonsIfNecessary();

        mLoadingSpinner = ((ArcLoadingSpinner) view.findViewById(R.id.map_arc_loading_spinner));

        mWebView = (WebView) view.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showErrorMessage();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Blank pages from loadData have data: URLs, so skipping them keeps those blank
                // loads from showing or hiding the spinner.
                if (!url.contains("data:")) {
                    mLoadingSpinner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!url.contains("data:")) {
                    mLoadingSpinner.setVisibility(View.GONE);
                }
            }
        });

        mButtonContainer = (LinearLayout) view.findViewById(R.id.map_buttons);
        Button mainBuildingButton = (Button) view.findViewById(R.id.main_building_button);
        Button cloisterButton = (Button) view.findViewById(R.id.cloister_button);
        Button breuerBuildingButton = (Button) view.findViewById(R.id.breuer_building_button);

        UITextRetrieve retrieve = UITextRetrieve.getInstance();

        mainBuildingButton.setText(R.string.map_fifth_ave);
        mainBuildingButton.setTag(cloisterButton);
        mainBuildingButton.setContentDescription(getString(R.string.accessibility_map_main_building));

        cloisterButton.setText(R.string.map_cloister);
        cloisterButton.setTag(mainBuildingButton);
        cloisterButton.setContentDescription(getString(R.string.accessibility_map_the_cloisters));

        breuerBuildingButton.setText(R.string.map_breuer);
        breuerBuildingButton.setTag(mainBuildingButton);
        breuerBuildingButton.setContentDescription(getString(R.string.accessibility_map_the_breuer));


        // Base map URL from UITextRetrieve; each tab appends its own fragment, then buildUrl adds
        // the gallery path.
        String mapBaseUrl = retrieve.retrieve(getActivity(), "mapBaseURLProduction");
        mainBuildingButton.setOnClickListener(new ShowMapOnClickListener(buildUrl(mapBaseUrl + "#met-app-android/main")));
        cloisterButton.setOnClickListener(new ShowMapOnClickListener(buildUrl(mapBaseUrl + "#met-app-android/cloisters")));
        breuerBuildingButton.setOnClickListener(new ShowMapOnClickListener(buildUrl(mapBaseUrl + "#met-app-android/breuer")));

        // Picks the starting tab: cloisters only for a card tagged "cloisters", else main. Because
        // mCurrentUrl is still null, this click always loads a map.
        if (mCard == null || !mCard.hasTag("cloisters")) {
            mainBuildingButton.performClick();
        } else {
            cloisterButton.performClick();
        }
    }

    /**
     * Appends "/" and a comma-separated list when the card has galleries, using the location
     * list's gallery numbers if the card has a location, else its museum id, else its gallery
     * strings. For example, base B with locations 100 and 101 becomes B/100,101. Without a card or
     * galleries the base is returned unchanged.
     */
    String buildUrl(String baseUrl) {

        if (mCard != null && mCard.hasGalleries()) {
            baseUrl += "/";
            if (mCard.hasLocation()) {
                for (GalleryLocation location : mLocations) {
                    baseUrl += location.getGalleryNumber() + ",";
                }
            } else if (!TextUtils.isEmpty(mCard.getLocationMuseumId())) {
                baseUrl += mCard.getLocationMuseumId() + ",";
            } else {
                for (String galleryNumber : mCard.getGalleries()) {
                    baseUrl += galleryNumber + ",";
                }
            }
            // Cuts the trailing comma; if the chosen list was empty this cuts the "/" instead,
            // leaving the base as it was.
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        return baseUrl;
    }

    /**
     * Reloads the current tab's URL directly in the WebView, without the request that a tab click
     * makes first; before any tab is chosen it does nothing.
     */
    protected void refreshMap() {
        if (mCurrentUrl != null) {
            mWebView.loadUrl(mCurrentUrl);
        }
    }

    /**
     * Consumes only the refresh item; any other item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.action_refresh_map:
                refreshMap();
                break;

            default:
                returnVal = false;
        }

        return returnVal || super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and the refresh item to appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_maps, menu);
    }

    /**
     * Runs from WebView and network callbacks, which can arrive after the fragment is detached,
     * hence the getActivity() check. It blanks the page, hides the spinner and toasts the "NoMap"
     * text.
     */
    protected void showErrorMessage() {
        if (getActivity() != null) {
            mWebView.loadData("", "text/html", null);
            mLoadingSpinner.setVisibility(View.GONE);

            UITextRetrieve textRetrieve = UITextRetrieve.getInstance();
            String message = textRetrieve.retrieve(getActivity(), "NoMap");
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tab underline: draw paints one horizontal line at y=0, strip_height thick, from far left to
     * the width of the View it is attached to. It must have a View as its callback before drawing,
     * since draw casts the callback.
     */
    class BottomStripDrawable extends ColorDrawable {

        final Paint mPaint;

        public BottomStripDrawable(int color) {
            mPaint = new Paint();
            mPaint.setColor(color);
            mPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.strip_height));
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawLine(Integer.MIN_VALUE, 0, ((View) getCallback()).getWidth(), 0, mPaint);
        }
    }

    /**
     * Click handler bound to one tab's map URL; clicking the tab that is already current does
     * nothing.
     */
    class ShowMapOnClickListener implements View.OnClickListener {

        private String mWebUrl;

        public ShowMapOnClickListener(String url) {
            mWebUrl = url;
        }

        @Override
        public void onClick(final View v) {
            if (mCurrentUrl != mWebUrl) { // if not the currently shown map
                String frameName = null;
                // Unknown button ids leave frameName null and send no screen view.
                if (v.getId() == R.id.main_building_button) {
                    frameName = "The Met Fifth Avenue";
                } else if (v.getId() == R.id.breuer_building_button) {
                    frameName = "The Met Breuer";
                } else if (v.getId() == R.id.cloister_button) {
                    frameName = "The Met Cloisters";
                }

                if (frameName != null) {
                    new ScreenView()
                            .setFrame(frameName)
                            .setScreenName("map")
                            .send(v.getContext());
                }


                // Blanks the previous map first. The URL is then fetched once, and the WebView
                // loads it only if that fetch succeeds; a failure shows the error toast instead. A
                // late answer for a tab that is no longer chosen does neither.
                mWebView.loadData("", "text/html", null);
                mCurrentUrl = mWebUrl;
                mLoadingSpinner.setVisibility(View.VISIBLE);
                DataRequestFactory.newDataRequest(mWebUrl).execute(v.getContext(), new RequestCallback2<String>(String.class) {
                    @Override
                    public void onSuccess(String result) {
                        // Reference check against the URL this listener stored, so only the latest
                        // clicked tab's answer takes effect.
                        if (mCurrentUrl == ShowMapOnClickListener.this.mWebUrl) { // another tab may have been chosen since
                            mWebView.loadUrl(ShowMapOnClickListener.this.mWebUrl);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        if (mCurrentUrl == ShowMapOnClickListener.this.mWebUrl) {
                            showErrorMessage();
                        }
                    }
                });

                // The clicked tab gets a red underline and the selected colour; every other
                // TextView in the container gets a grey underline and the unselected colour.
                if (v instanceof TextView) {
                    int color = getResources().getColor(R.color.sliding_strip_red);
                    Drawable drawable = new BottomStripDrawable(color);
                    ((TextView) v).setCompoundDrawables(null, null, null, drawable);
                    ((TextView) v).setTextColor(mSelectedColor);
                    for (int i = 0; i < mButtonContainer.getChildCount(); i++) {
                        View view = mButtonContainer.getChildAt(i);
                        if (view != v && view instanceof TextView) {
                            color = getResources().getColor(R.color.divider_grey);
                            ((TextView) view).setCompoundDrawables(null, null, null, new BottomStripDrawable(color));
                            ((TextView) view).setTextColor(mNotSelectedColor);
                        }
                    }
                }

            }
        }
    }
}
