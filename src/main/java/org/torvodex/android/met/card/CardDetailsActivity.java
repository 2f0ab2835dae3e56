/*
 * Shows card details in one of two modes. In pager mode, a swipeable pager is fed by a
 * CursorLoader over the launch uri. In single-card mode, a one-page pager shows a parcelled card.
 * Starter packs the launch options into Intent extras, and onCreate unpacks them into fields
 * before picking the mode. In pager mode the first non-empty load moves the pager to the requested
 * card id or index. Every page change refreshes mCurrentCard and the favorite heart. The favorite
 * button and the map item act on getCurrentCard, which reads from the adapter when it holds rows
 * and from mCurrentCard otherwise.
 */
package org.torvodex.android.met.card;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.UIActionCategory;
import org.torvodex.android.met.app.DetailsPagerAdapter;
import org.torvodex.android.met.content.FavoriteUpdate;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.CardReader;
import org.torvodex.android.met.favorite.FavoriteAdapter;
import org.torvodex.android.met.map.MapActivity;
import org.torvodex.android.met.widget.FavoriteButton;

/**
 * Pages through the cards of a frame's uri, or shows a single card when there is no uri or the
 * starter turned paging off.
 */
public class CardDetailsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        FavoriteAdapter.OnUpdateToolbarListener {

    /**
     * Starter.startActivity writes each of these keys and onCreate reads them back, so a renamed
     * key must change in both places.
     */
    private static final String ARG_CARD = "@c";
    private static final String ARG_COLOR = "@cl";
    private static final String ARG_FRAME_NAME = "@fn";
    private static final String ARG_FRAME_ID = "@fi";
    private static final String ARG_URI = "@u";
    private static final String ARG_SORT_ORDER = "@so";
    private static final String ARG_INDEX = "@i";
    private static final String ARG_CARD_ID = "@ci";
    private static final String ARG_IS_PAGER = "@p";

    protected ViewPager mPager;
    protected DetailsPagerAdapter mAdapter;
    protected Card mCurrentCard;
    protected String mFrameName;

    private Toolbar mToolbar;
    private FavoriteButton mFavoriteButton;
    private final FavoriteUpdate mFavoriteUpdate = new FavoriteUpdate();
    private Uri mUri;
    private String mSortOrder;
    private String mFrameId;
    private String mCardId;
    private int mColor;
    private int mIndex;
    /**
     * Set once the first non-empty load has moved the pager to the requested card; later reloads
     * leave the pager where it is.
     */
    private boolean mPositioned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_details);

        Intent intent = getIntent();
        // Absent extras leave color and index at 0 and the string fields at null.
        mColor = intent.getIntExtra(ARG_COLOR, 0);
        mFrameName = intent.getStringExtra(ARG_FRAME_NAME);
        mFrameId = intent.getStringExtra(ARG_FRAME_ID);
        mUri = intent.getParcelableExtra(ARG_URI);
        mSortOrder = intent.getStringExtra(ARG_SORT_ORDER);
        mIndex = intent.getIntExtra(ARG_INDEX, 0);
        mCardId = intent.getStringExtra(ARG_CARD_ID);
        // After a recreation the pager restores its own page.
        mPositioned = savedInstanceState != null;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mFrameName);
        // Relies on mToolbar being assigned just above; the same color also tints the status bar
        // on Lollipop and later.
        OnUpdateColor(mColor);

        mFavoriteButton = (FavoriteButton) findViewById(R.id.favorite_button);
        mFavoriteButton.setOnClickListener(new FavoriteClickListener());

        mPager = (ViewPager) findViewById(R.id.pager);
        // Each page change refreshes mCurrentCard and the heart icon for the card now shown.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateCurrentCard();
            }
        });

        // Paging needs both a uri and the pager flag, which defaults to true; otherwise only the
        // parcelled card is shown.
        if (mUri != null && intent.getBooleanExtra(ARG_IS_PAGER, true)) {
            setupURI();
        } else {
            setupSingleCard((Card) intent.getParcelableExtra(ARG_CARD));
        }
    }

    protected void setupURI() {
        mAdapter = new DetailsPagerAdapter(getSupportFragmentManager(), mColor, mFrameName);
        initialize();
    }

    protected void initialize() {
        mPager.setAdapter(mAdapter);
        // Loader id 0 starts after the adapter is attached, so onLoadFinished always finds
        // mAdapter set.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * The parcelled card lacks several detail fields, so the full row is read again when the uri
     * and card id allow it.
     */
    private void setupSingleCard(Card card) {
        if (mUri != null && mCardId != null) {
            // Queries the uri with an id query parameter. A null cursor or an empty result keeps
            // the parcelled card.
            Cursor c = getContentResolver().query(mUri.buildUpon().appendQueryParameter("id", mCardId).build(),
                    null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    card = new CardReader().read(c);
                }
                // Closed on both paths, after the row (if there is one) has been read.
                c.close();
            }
        }
        // A final copy for the anonymous adapter, which builds its only page from it.
        final Card singleCard = card;
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Fragment getItem(int position) {
                return CardDetailsFragment.newInstance(singleCard, mColor, mFrameName);
            }
        });
        // Set before updateCurrentCard, which in this mode falls back to mCurrentCard because
        // mAdapter is null.
        mCurrentCard = singleCard;
        updateCurrentCard();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection or selection: all columns and rows of the uri, ordered by the sort order
        // from the Starter.
        return new CursorLoader(this, mUri, null, null, null, mSortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        // Positions the pager only once, and only when rows exist, so an empty first load leaves
        // it to a later load.
        if (!mPositioned && mAdapter.getCount() > 0) {
            mPositioned = true;
            // The index is the fallback and a matching card id overrides it. With index 2 and the
            // id found in row 5, page 5 is shown; if no row matches, page 2 is shown.
            int position = mIndex;
            if (mCardId != null) {
                int column = data.getColumnIndex("id");
                // Rewinds to before the first row so the scan covers every row, wherever the
                // cursor was left.
                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    if (mCardId.equals(data.getString(column))) {
                        position = data.getPosition();
                        break;
                    }
                }
            }
            // false jumps straight to the page without a smooth scroll.
            mPager.setCurrentItem(position, false);
            updateCurrentCard();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader's data is going away, so the adapter is detached from it.
        mAdapter.swapCursor(null);
    }

    /**
     * Reads the card from the cursor, so its frame id is filled; falls back to mCurrentCard when
     * there is no loaded cursor (single-card mode).
     */
    protected Card getCurrentCard() {
        // mAdapter is null in single-card mode, so that mode also takes the fallback.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return mCurrentCard;
        }
        return mAdapter.getCardAt(mPager.getCurrentItem());
    }

    private void updateCurrentCard() {
        mCurrentCard = getCurrentCard();
        // The heart shows as selected when FavoriteUpdate reports the card as a favorite; a null
        // card leaves the icon unchanged.
        if (mCurrentCard != null) {
            updateFavoriteIcon(mFavoriteUpdate.isFavorite(this, mCurrentCard) ?
                    R.drawable.icn_favorite_selected : R.drawable.icn_favorite);
        }
    }

    protected void updateFavoriteIcon(int drawableResId) {
        mFavoriteButton.setImageResource(drawableResId);
    }

    /**
     * A protected hook that resets the heart and logs the de-favorite action; subclasses may
     * override it.
     */
    protected void updateUIForFavoriteRemoved(View favoriteButton, Card card) {
        updateFavoriteIcon(R.drawable.icn_favorite);
        new UIActionCategory().newDeFavoritedAction(card.getTitle()).send(favoriteButton.getContext());
    }

    private class FavoriteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Card card = getCurrentCard();
            if (card == null) {
                return;
            }
            // The frame id is stored with a new favorite so the favorites list can color it.
            if (mFavoriteUpdate.toggle(v.getContext(), card, mFrameId) == FavoriteUpdate.FAVORITE_ADDED) {
                updateFavoriteIcon(R.drawable.icn_favorite_selected);
                new UIActionCategory().newFavoriteHeartTappedAction(card.getTitle()).send(v.getContext());
            } else {
                // Any result other than FAVORITE_ADDED is handled as a removal.
                updateUIForFavoriteRemoved(v, card);
            }
        }
    }

    @Override
    public void OnUpdateColor(int color) {
        mToolbar.setBackgroundColor(color);
        // setStatusBarColor exists from Lollipop on, and it only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_card_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        Card card = getCurrentCard();
        // The map action needs a current card; without one, the item falls through to the default
        // handling.
        if (item.getItemId() == R.id.action_location && card != null) {
            new UIActionCategory().newShowOnMapTappedAction(card.getTitle()).send(this);
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra(MapActivity.ARG_CARD, card);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the launch options by chained setters, then startActivity sends them. Options left
     * unset go out as null or 0, and paging stays on.
     */
    public static class Starter {
        private Card mCard;
        private int mColor;
        private String mFrameName;
        private String mFrameId;
        private Uri mUri;
        private String mSortOrder;
        private int mIndex;
        private String mCardId;
        /**
         * Defaults to true, the same default that onCreate uses when it reads this extra.
         */
        private boolean mIsPager = true;

        public Starter setCard(Card card) {
            mCard = card;
            return this;
        }

        public Starter setColor(int color) {
            mColor = color;
            return this;
        }

        public Starter setFrameName(String frameName) {
            mFrameName = frameName;
            return this;
        }

        public Starter setFrameId(String frameId) {
            mFrameId = frameId;
            return this;
        }

        public Starter setUri(Uri uri) {
            mUri = uri;
            return this;
        }

        public Starter setSortOrder(String sortOrder) {
            mSortOrder = sortOrder;
            return this;
        }

        public Starter setIndex(int index) {
            mIndex = index;
            return this;
        }

        public Starter setCardId(String cardId) {
            mCardId = cardId;
            return this;
        }

        public Starter setIsPager(boolean isPager) {
            mIsPager = isPager;
            return this;
        }

        public void startActivity(Activity activity) {
            Intent intent = getIntent(activity);
            intent.putExtra(ARG_CARD, mCard);
            intent.putExtra(ARG_COLOR, mColor);
            intent.putExtra(ARG_FRAME_NAME, mFrameName);
            intent.putExtra(ARG_FRAME_ID, mFrameId);
            intent.putExtra(ARG_URI, mUri);
            intent.putExtra(ARG_SORT_ORDER, mSortOrder);
            intent.putExtra(ARG_INDEX, mIndex);
            intent.putExtra(ARG_CARD_ID, mCardId);
            intent.putExtra(ARG_IS_PAGER, mIsPager);
            activity.startActivity(intent);
        }

        /**
         * Protected, so a subclass of Starter can target another activity class while reusing the
         * same extras.
         */
        @NonNull
        protected Intent getIntent(Activity callingActivity) {
            return new Intent(callingActivity, CardDetailsActivity.class);
        }
    }
}
