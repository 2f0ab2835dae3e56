/*
 * Card details screen for favorites, where the favorite button removes the shown card. A click
 * records the pager position, tells the FavoriteAdapter to drop its pages, and toggles the card in
 * the favorites store. When the loader delivers data, the activity closes if no cards remain;
 * otherwise it returns the pager to the slot of the removed card. setupURI installs the
 * FavoriteAdapter and registers the activity for toolbar color changes.
 */
package org.torvodex.android.met.favorite;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;

import org.torvodex.android.met.R;
import org.torvodex.android.met.card.CardDetailsActivity;
import org.torvodex.android.met.content.FavoriteUpdate;
import org.torvodex.android.met.data.Card;

public class FavoriteCardDetailsActivity extends CardDetailsActivity {

    private static final String TAG = FavoriteCardDetailsActivity.class.getSimpleName();

    private FavoriteUpdate mFavoriteUpdate = new FavoriteUpdate();
    /**
     * Integer.MIN_VALUE means no card has been removed yet. Once set it is never reset, so every
     * later load also repositions the pager.
     */
    private int positionRemoved = Integer.MIN_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View favoriteButton = findViewById(R.id.favorite_button);
        favoriteButton.setOnClickListener(new FavoriteRemovedListener());
    }

    private class FavoriteRemovedListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            positionRemoved = mPager.getCurrentItem();

            Card card = getCurrentCard();

            updateUIForFavoriteRemoved(v, card);
            String frameId = card.getFrameId();
            // Marks the pager pages as stale. The new ids and POSITION_NONE take effect on the
            // next pager update.
            if (mAdapter instanceof FavoriteAdapter) {
                ((FavoriteAdapter) mAdapter).notifyItemChanged();
            }

            int result = mFavoriteUpdate.toggle(v.getContext(), card, frameId);
            // The toggle result is only logged; it does not change what the screen shows.
            Log.d(TAG, result == FavoriteUpdate.FAVORITE_REMOVED ?
                    "Removed" : result == FavoriteUpdate.FAVORITE_ADDED ?
                    "Added" :
                    "Error");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        if (mAdapter.getCount() == 0) {
            finish();
        } else if(positionRemoved != Integer.MIN_VALUE){
            mPager.setCurrentItem(positionRemoved, true);
            // Clamp to the last card when the removed one was at the end
            if(positionRemoved >= mAdapter.getCount()) {
                positionRemoved = mAdapter.getCount() - 1;
            }
            mCurrentCard = mAdapter.getCardAt(positionRemoved);
            // The card now at that slot is still a favorite, so the icon is shown as selected.
            updateFavoriteIcon(R.drawable.icn_favorite_selected);
        }
    }

    @Override
    protected void setupURI() {
        // Must run before initialize(), which works with mAdapter.
        mAdapter = new FavoriteAdapter(this, getSupportFragmentManager(), mFrameName);
        ((FavoriteAdapter) mAdapter).setOnUpdateToolbarListener(this);
        initialize();
    }

    /**
     * Launches this activity instead of the plain details activity; all builder settings come from
     * the parent Starter.
     */
    public static class Starter extends CardDetailsActivity.Starter {
        @Override
        @NonNull
        protected Intent getIntent(Activity callingActivity) {
            return new Intent(callingActivity, FavoriteCardDetailsActivity.class);
        }
    }


}
