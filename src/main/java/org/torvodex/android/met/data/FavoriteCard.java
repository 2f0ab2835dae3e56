package org.torvodex.android.met.data;

/**
 * Card pojo store target frame id which was used for uri build
 *
 */
public class FavoriteCard extends Card {

    /**
     * Kept here rather than in Card, behind the overridden accessors.
     */
    private String mFrameId;

    public FavoriteCard() {
        super();
    }

    @Override
    public void setFrameId(String id) {
        mFrameId = id;
    }

    @Override
    public String getFrameId() {
        return mFrameId;
    }
}
