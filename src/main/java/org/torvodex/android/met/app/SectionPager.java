/*
 * Supplies one frame fragment per row of a frame cursor to a view pager and tracks which fragment
 * is primary. The cursor is shared: getItem, getId and getPageTitle each move it to the requested
 * row before reading, so none of them relies on its earlier position. When the primary page
 * changes away from a frame fragment, that fragment is reset. The new frame's URI is handed to the
 * content provider as the primary URI.
 */
package org.torvodex.android.met.app;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.torvodex.android.met.content.MetContentProvider;
import org.torvodex.android.met.v2.frame.FrameFragment;

public class SectionPager extends FragmentPagerAdapter {

    private Cursor mData;
    private Fragment mCurrentFragment;
    private boolean mResetPrimaryItem;

    public SectionPager(FragmentManager fm) {
        super(fm);
    }

    /**
     * FrameFragmentCreator builds the fragment from whatever row the cursor is on, so the move
     * must come first.
     */
    @Override
    public Fragment getItem(int i) {
        mData.moveToPosition(i);
        return FrameFragmentCreator.newInstance(mData);
    }

    @Override
    public int getCount() {
        // The pager stays empty until the first cursor arrives.
        return mData != null ? mData.getCount() : 0;
    }

    public Cursor getCursor() {
        return mData;
    }

    /**
     * Closes the outgoing cursor unless it is the same one or already closed, then tells the pager
     * to rebuild; passing null empties the pager.
     */
    public void swapCursor(Cursor cursor) {
        if (mData != null && cursor != mData && !mData.isClosed()) {
            mData.close();
        }

        mData = cursor;

        notifyDataSetChanged();
    }

    public View getCurrentView() {
        return mCurrentFragment == null ? null : mCurrentFragment.getView();
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public String getId(int index) {
        mData.moveToPosition(index);
        return  mData.getString(mData.getColumnIndex("id"));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";

        // Any failure, such as a missing cursor or row, yields an empty title.
        try {
            mData.moveToPosition(position);
            title = mData.getString(mData.getColumnIndex("title"));
        } catch (Throwable t) {}

        return title;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        if (mCurrentFragment instanceof FrameFragment && mCurrentFragment != object) {
            if (mResetPrimaryItem) {
                mResetPrimaryItem = false;
            }
            FrameFragmentCreator.reset(mCurrentFragment);
        }
        mCurrentFragment = (Fragment) object;

        if (mCurrentFragment instanceof FrameFragment) {
            MetContentProvider.setPrimaryUri(((FrameFragment)mCurrentFragment).getUri());
        }
    }

    public void resetPrimaryItem() {
        mResetPrimaryItem = true;
    }
}
