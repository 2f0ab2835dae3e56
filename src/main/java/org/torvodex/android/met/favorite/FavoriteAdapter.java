/*
 * Feeds favorite cards into the details pager, taking each card's color from a frames cursor that
 * is queried once, at construction. notifyItemChanged marks the existing pages as gone and shifts
 * the item ids, so the pager rebuilds its pages from reloaded data. After each pager update, the
 * visible CardDetailsFragment's color is pushed to the toolbar listener, but only when it differs
 * from the color last sent.
 */
package org.torvodex.android.met.favorite;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import org.torvodex.android.met.app.DetailsPagerAdapter;
import org.torvodex.android.met.card.CardDetailsFragment;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.CardReader;
import org.torvodex.android.met.data.FrameReader;
import org.torvodex.android.met.data.MetAPIContract;

public class FavoriteAdapter extends DetailsPagerAdapter {
    public interface OnUpdateToolbarListener {

        void OnUpdateColor(int color);

    }

    /**
     * Offset added to each position in getItemId. Each removal grows it by the current page count,
     * so new ids start past those already handed out. Example: 4 pages with base 0 give ids 0..3;
     * after a removal the base becomes 4.
     */
    private long baseID = 0;
    private boolean isUnfavorited = false;
    OnUpdateToolbarListener mUpdateToolbarColor;

    // data for determining color
    FrameReader mFrameReader = new FrameReader();
    Cursor mFrameCursor;

    // Color when toolbar last updated
    int mCurrentColor;

    public void setOnUpdateToolbarListener(OnUpdateToolbarListener listener) {
        mUpdateToolbarColor = listener;
    }

    public FavoriteAdapter(Context context, FragmentManager fm, String frameName) {
        super(fm, 0, frameName);
        mFrameCursor = context.getContentResolver().query(MetAPIContract.FrameColumns.CONTENT_URI,
                null, null, null, null);
        setCardReader(new CardReader());
    }

    @Override
    protected int getFrameColor(Card card) {
        return mFrameReader.readColorForFrameById(card.getFrameId(), mFrameCursor);
    }

    @Override
    public Fragment getItem(int position) {
        // The flag only lasts until the first page is rebuilt. After that, getItemPosition falls
        // back to the base behavior.
        if(isUnfavorited){
            isUnfavorited = false;
        }
        return super.getItem(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager the page is gone, so the pager destroys and recreates it.
        return isUnfavorited  ? POSITION_NONE : super.getItemPosition(object);
    }

    @Override
    public long getItemId(int position) {
        return baseID + position;
    }

    public void notifyItemChanged(){
        isUnfavorited = true;
        baseID =  baseID + getCount();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (mUpdateToolbarColor != null && getCurrentFragment() instanceof CardDetailsFragment) {
            int newColor = ((CardDetailsFragment) getCurrentFragment()).getColor();
            // mCurrentColor starts at 0, so a fragment whose color is 0 triggers no callback until
            // some other color has been sent.
            if (mCurrentColor != newColor) {
                mCurrentColor = newColor;
                mUpdateToolbarColor.OnUpdateColor(mCurrentColor);
            }
        }
    }
}
