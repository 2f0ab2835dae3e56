/*
 * Gives a view pager one card-details fragment per cursor row, reading the Card at each position
 * on demand. swapCursor replaces the data, closing the previous cursor, and refreshes the page
 * count. setPrimaryItem records the page currently shown and passes its fragment to an optional
 * listener.
 */
package org.torvodex.android.met.app;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.torvodex.android.met.card.CardDetailsFragment;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.CardReader;

public class DetailsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Owned by the adapter: it is closed when a different cursor is swapped in.
     */
    private Cursor mDataCursor;
    private CardReader mReader;
    private Fragment mCurrentFragment;
    private OnPrimaryItemSet mPrimaryItemListener;
    private int mFrameColor;
    private String mFrameName;


    public DetailsPagerAdapter(FragmentManager fm, int color, String frameName){
        super(fm);
        mFrameColor = color;
        mFrameName = frameName;
        mReader = new CardReader();
    }

    /**
     * Lets a subclass replace how rows are turned into Cards.
     */
    protected void setCardReader(CardReader reader){
        mReader = reader;
    }

    public void swapCursor(Cursor cursor) {
        // The equals check keeps the adapter from closing a cursor that is being set again.
        if(mDataCursor != null && !mDataCursor.equals(cursor)){
            mDataCursor.close();
        }
        mDataCursor = cursor;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return mDataCursor == null ? 0 : mDataCursor.getCount();
    }


    /**
     * The card is ignored here and every page gets the frame's color; subclasses can choose a
     * color per card.
     */
    protected int getFrameColor(Card card){
        return mFrameColor;
    }
    @Override
    public Fragment getItem(int position) {
        Card card = getCardAt(position);
        // The card is null when the position is out of range, and it is passed on unchanged.
        return CardDetailsFragment.newInstance(card, getFrameColor(card), mFrameName);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager passes the object made for this page, which for a FragmentPagerAdapter is the
        // Fragment.
        mCurrentFragment = (Fragment) object;
        if(mPrimaryItemListener != null){
            mPrimaryItemListener.onPrimaryItemSet(mCurrentFragment);
        }
    }

    public void setPrimaryItemListener(OnPrimaryItemSet listener){
        mPrimaryItemListener = listener;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public View getCurrentView(){
        // Only valid after the pager has set a primary item; before that the current fragment is
        // null.
        return getCurrentFragment().getView();
    }


    public Card getCardAt(int position) {
        Card card = null;
        // Needs a cursor to have been swapped in. The read moves the shared cursor to this row.
        if(position >= 0 && mDataCursor.getCount() > position){
            mDataCursor.moveToPosition(position);
            card = mReader.read(mDataCursor);
        }
        return card;
    }

    public static interface OnPrimaryItemSet{
        void onPrimaryItemSet(Fragment fragment);
    }
}
