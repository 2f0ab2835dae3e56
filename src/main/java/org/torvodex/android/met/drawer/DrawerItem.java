package org.torvodex.android.met.drawer;

/**
 * One drawer row. An image resource of -1 means no icon.
 */
public class DrawerItem {

    private String mItemName;
    private int mImageResId;

    public DrawerItem(String itemName, int imageResId) {
        mItemName = itemName;
        mImageResId = imageResId;
    }

    public String getItemName() {
        return mItemName;
    }

    @Override
    public String toString() {
        return mItemName;
    }
}
