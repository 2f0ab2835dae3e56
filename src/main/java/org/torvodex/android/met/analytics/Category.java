/*
 * Base for event hits: subclasses fill action and label, and onCreateAnalyticsMap turns them into
 * an event together with the fixed category string each subclass returns.
 */
package org.torvodex.android.met.analytics;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

public abstract class Category extends AnalyticsSender {

    String mAction;
    /**
     * Empty by default, so builders that set no label send an empty label instead of null.
     */
    String mLabel = "";

    protected void setLabel(String label) {
        mLabel = label;
    }

    protected void setAction(String action) {
        mAction = action;
    }

    @Override
    protected Map<String, String> onCreateAnalyticsMap() {
        return new HitBuilders.EventBuilder()
            .setAction(mAction)
            .setCategory(getCategory())
            .setLabel(mLabel)
            .build();
    }

    protected abstract String getCategory();

}
