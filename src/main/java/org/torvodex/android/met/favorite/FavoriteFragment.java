/*
 * Favorites list screen. Two CursorLoaders run side by side: one loads favorite cards with the
 * highest _id first, and one loads frames, whose rows supply each cell's strip color. Results are
 * routed to FavoriteListAdapter by loader id. Swiping a row away only marks it in the adapter, and
 * the marked cards are toggled in storage when the fragment pauses. Tapping a row logs an
 * analytics action and opens FavoriteCardDetailsActivity with the same URI and sort order, so the
 * pager shows the cards in list order.
 */
package org.torvodex.android.met.favorite;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.ScreenView;
import org.torvodex.android.met.analytics.UIActionCategory;
import org.torvodex.android.met.app.SwipeDismissListViewTouchListener;
import org.torvodex.android.met.content.UITextRetrieve;
import org.torvodex.android.met.data.MetAPIContract;

public class FavoriteFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    public static final String FAVORITE_PREFS = "MyFavoritesPrefs";
    public static final String FAVORITE_ALERTED = "FavoritesAlerted";

    /**
     * onCreateLoader and onLoadFinished tell the two queries apart only by these ids.
     */
    private final int LOADER_FAVORITES = 0;
    private final int LOADER_FRAMES = 1;

    private FavoriteListAdapter mAdapter;

    public FavoriteFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_favorite, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new FavoriteListAdapter(getActivity());

        ListView list = (ListView) getView().findViewById(R.id.favorite_list);

        // Attach empty text view
        TextView emptyTV = (TextView) getView().findViewById(R.id.empty_favorite_text);
        emptyTV.setText(UITextRetrieve.getInstance().retrieve(emptyTV.getContext(), "FavoritesCopyEmpty"));
        // The list shows this text whenever the adapter count is zero, which includes the time
        // before the favorites cursor arrives.
        list.setEmptyView(emptyTV);

        // Attach adapter
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        // load favorites and frame data
        getLoaderManager().initLoader(LOADER_FAVORITES, getArguments(), this);
        getLoaderManager().initLoader(LOADER_FRAMES, getArguments(), this);

        SwipeDismissListViewTouchListener.DismissCallbacks callbacks = new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                // Every row can be swiped away.
                return true;
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                // The adapter only hides these rows; no storage change happens until onPause.
                mAdapter.setDeletedIndices(reverseSortedPositions);
            }
        };

        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(list, callbacks);
        list.setOnTouchListener(touchListener);
        list.setOnScrollListener(touchListener.makeScrollListener());

        new ScreenView().setScreenName("Favorites List").send(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Swiped rows reach the favorites store here, not at swipe time.
        mAdapter.updateFavoritesTable(getContext());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        String sortOrder = null;

        // Any id other than LOADER_FRAMES is treated as the favorites query.
        if (id == LOADER_FRAMES) {
            uri = MetAPIContract.FrameColumns.CONTENT_URI;
        } else {
            uri = MetAPIContract.FAVORITE_URI;
            // The details screen is started with this same order, so list positions match pager
            // positions.
            sortOrder = "_id DESC";
        }

        return new CursorLoader(getActivity(), uri, null, null, null, sortOrder);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (loader.getId() == LOADER_FRAMES) {
            mAdapter.setFramesCursor(data);
        } else {
            mAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This runs for either loader but always clears the favorites cursor; the frames cursor
        // reference stays in the adapter.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The title text of the tapped cell becomes the analytics label.
        String label = ((TextView) view.findViewById(R.id.favorite_title)).getText().toString();

        new UIActionCategory().newViewedAFavoriteViaMenuAction(label).send(getActivity());


        // The card id and color are both read from the cursor row at the tapped position, so the
        // details screen opens on that card with the same strip color as the list cell.
        new FavoriteCardDetailsActivity
                .Starter()
                .setUri(MetAPIContract.FAVORITE_URI)
                .setSortOrder("_id DESC")
                .setCardId(mAdapter.getCardAt(position).getId())
                .setColor(mAdapter.getColor(mAdapter.getCardAt(position)))
                .startActivity(getActivity());

    }

}
