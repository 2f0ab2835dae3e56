/*
 * Holds one notification's fields as plain mutable values, each with a getter and a setter, filled
 * one field at a time by whoever reads the feed. Nothing is checked or converted on the way in, so
 * every string comes back exactly as it was set and unset strings read as null. The active flag
 * starts false, so a notification counts as inactive until setActive(true) is called.
 */
package org.torvodex.android.met.data;

/**
 * Plain holder for one notification as parsed from the feed.
 */
public class MetNotification {
    private String mId;
    private String mTitle;
    private String mText;
    private String mType;
    private String mAppLink;
    /**
     * Start and end dates stay as the feed's text; nothing in this class parses or compares them.
     */
    private String mStartDate;
    private String mEndDate;
    private boolean mActive;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getAppLink() {
        return mAppLink;
    }

    public void setAppLink(String appLink) {
        mAppLink = appLink;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }
}
