/*
 * Plain holder for one frame's settings: title, color, update frequency, feed path, sort order,
 * name, id, uri, and three string lists for its top, middle and bottom positions. Setters store
 * values as given. Getters return the same list references without copying, so a caller that
 * changes a returned list changes the frame.
 */
package org.torvodex.android.met.data;

import android.net.Uri;

import java.util.ArrayList;

public class Frame {
    private String mTitle;
    /**
     * Held as an int, such as the opaque ARGB value that FrameReader derives from the table's hex
     * text.
     */
    private int mColor;
    private String mFrequency;
    private String mFeed;
    private String sortOrder;
    private String name;
    private String id;
    private Uri uri;

    public int getColor() {
        return mColor;
    }

    public void setColor(int Color) {
        mColor = Color;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String Title) {
        mTitle = Title;
    }

    public String getFrequency() {
        return mFrequency;
    }

    public void setFrequency(String Frequency) {
        mFrequency = Frequency;
    }

    public String getFeed() {
        return mFeed;
    }

    public void setFeed(String Feed) {
        mFeed = Feed;
    }

    public ArrayList<String> getTop() {
        return mTop;
    }

    public void setTop(ArrayList<String> Top) {
        mTop = Top;
    }

    public ArrayList<String> getMid() {
        return mMid;
    }

    public void setMid(ArrayList<String> Mid) {
        mMid = Mid;
    }

    public ArrayList<String> getBottom() {
        return mBottom;
    }

    public void setBottom(ArrayList<String> Bottom) {
        mBottom = Bottom;
    }

    /**
     * Declared after their accessors, these lists stay null until a setter runs.
     */
    private ArrayList<String> mTop;
    private ArrayList<String> mMid;
    private ArrayList<String> mBottom;

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
