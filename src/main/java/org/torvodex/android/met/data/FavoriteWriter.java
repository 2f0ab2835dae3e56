/*
 * Adds the frame column to card writing. The id stored by setFrameId is put into the ContentValues
 * that CardWriter builds for each card.
 */
package org.torvodex.android.met.data;

import android.content.ContentValues;

public class FavoriteWriter extends CardWriter {

    private String mFrameId;

    public FavoriteWriter() {
        super(null, null);
    }

    @Override
    public ContentValues toContentValues(Card card) {
        ContentValues cv  = super.toContentValues(card);
        cv.put("frame", mFrameId);
        return cv;
    }

    public CardWriter setFrameId(String frameId) {
        mFrameId = frameId;
        return this;
    }

}
