/*
 * Sends screen view hits. The screen name comes from the base class setter and an optional frame
 * becomes custom dimension 1. Because the base setScreenName returns AnalyticsSender, setFrame has
 * to come first when chaining, as in new
 * ScreenView().setFrame(f).setScreenName(ScreenView.MAP).send(context).
 */
package org.torvodex.android.met.analytics;

import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

public class ScreenView extends AnalyticsSender {

    /**
     * Screen name strings for callers; this class does not read them itself.
     */
    public static final String INFORMATION_SCREEN = "Information Screen (Side Menu)";
    public static final String FAVORITES_LIST = "Favorites List";
    public static final String GIVE_TO_MET = "Give to the Met";
    public static final String BECOME_MEMBER = "Become a Member";
    public static final String AOTD = "Art of the Day Screen";
    public static final String ACCESSIBILITY = "Accessibility";
    public static final String THE_CLOISTERS = "The Met Cloisters";
    public static final String THE_BREUER = "The Met Breuer";
    public static final String MET_MUSEUM = "The Met Fifth Avenue";
    public static final String MAP = "map";

    private String mFrame;

    public ScreenView setFrame(String frame) {
        mFrame = frame;
        return this;
    }

    @Override
    protected Map<String, String> onCreateAnalyticsMap() {
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

        // TextUtils.isEmpty is true for both null and empty strings, so a missing frame leaves the
        // dimension off the hit.
        if (!TextUtils.isEmpty(mFrame)) {
            builder.setCustomDimension(1, mFrame);
        }

        return builder.build();
    }
}
