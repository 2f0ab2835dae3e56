/*
 * Event sender for share_item; newShareItemBeginAction labels the hit with frame and title joined,
 * so "Home" and "Vase" give "Home - Vase".
 */
package org.torvodex.android.met.analytics;

public class ShareItemCategory extends Category {

    public ShareItemCategory() {
        //Do Nothing
    }

    public ShareItemCategory newShareItemBeginAction(String frameName, String title) {
        mAction = "Share Item Begin";
        mLabel = frameName + " - " + title;
        return this;
    }

    @Override
    protected String getCategory() {
        return "share_item";
    }
}
