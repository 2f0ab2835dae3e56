/*
 * Shows the content frames as swipeable tabs and tints the app bar to match the page being swiped
 * in. It loads every frame except the one with AOTD_ID into a SectionPager and, on Lollipop and
 * later, sets the status bar color from the current frame's ID. It relies on its host being
 * MainActivity, whose setupToolbar it calls, and on each page view carrying its color in the
 * frame_color tag. The toolbar menu adds a map button.
 */
package org.torvodex.android.met.app;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.UIActionCategory;
import org.torvodex.android.met.data.MetAPIContract;
import org.torvodex.android.met.map.MapActivity;
import org.torvodex.android.met.view.MeasurementCache;

public class SectionTabsFragment extends TabsFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Tag that MainActivity uses to find or add this fragment.
     */
    static final String TAG = "@SectionTabs";
    static final String AOTD_ID = "bc6e0d4e-013c-4cca-be18-60ce5369df2c";

    private ArgbEvaluator mEvaluator = new ArgbEvaluator();

    private AppBarLayout mAppbar;

    /**
     * Last reported offset of the current page from the centre, in pages; it stays -1 until the
     * current page has been transformed once.
     */
    private float mCurrentViewPosition = -1f;
    /**
     * Calls setupToolbar on the host, which casts getActivity() to MainActivity, finds the app
     * bar, then starts the frame loader with ID 0.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).setupToolbar();
        setHasOptionsMenu(true);

        mAppbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);

        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Called for each visible page as the pager scrolls, with position as that page's offset from
     * the centre. When the current page sits exactly centred, the app bar takes its color.
     * Otherwise a neighbour within one page blends the two colors: evaluate gives the neighbour's
     * color at distance 0 and the current color at distance 1. At distance 0.25 the bar is a
     * quarter of the way from the neighbour's color to the current one. Errors such as a missing
     * color tag are ignored.
     */
    @Override
    protected void onTransformPage(View page, float position) {
        super.onTransformPage(page, position);

        float distance = Math.abs(position);

        SectionPager adapter = (SectionPager) getAdapter();

        View currentFrame = adapter.getCurrentView();

        if (currentFrame == page) {
            mCurrentViewPosition = distance;
        }

        if (mCurrentViewPosition == 0) {
            int color = (Integer) currentFrame.getTag(R.id.frame_color);
            mAppbar.setBackgroundColor(color);
        } else if (distance <= 1f && page != currentFrame) {
            // blend the app bar color between the current and the neighboring frame
            try {
                int currentColor = (Integer) currentFrame.getTag(R.id.frame_color);
                int neighborColor = (Integer) page.getTag(R.id.frame_color);

                int color = (Integer) mEvaluator.evaluate(distance, neighborColor, currentColor);
                mAppbar.setBackgroundColor(color);
            } catch (Throwable t) {}
        }
    }

    /**
     * A page is current when its view is the one the adapter reports for the primary fragment.
     */
    @Override
    protected boolean isCurrentPage(View thisFragment) {
        SectionPager adapter = (SectionPager) getAdapter();

        View currentFragment = adapter.getCurrentView();

        return thisFragment == currentFragment;
    }

    @Override
    protected SectionPager createAdapter(Activity activity) {
        return new SectionPager(getChildFragmentManager());
    }

    /**
     * Leaves out the frame with AOTD_ID by building the where clause from that constant.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String where = "id != '" + AOTD_ID + "'";
        return new CursorLoader(getActivity(), MetAPIContract.FrameColumns.CONTENT_URI, null, where, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        SectionPager adapter = (SectionPager) getAdapter();

        // Swapping in the new cursor also closes the previous one.
        adapter.swapCursor(cursor);

        // getId moves the shared cursor to the pager's current item to read that frame's ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarColor(adapter.getId(getPager().getCurrentItem()));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Empties the pager; swapCursor closes the old cursor if it is still open.
        SectionPager sectionPager = (SectionPager) getAdapter();
        sectionPager.swapCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_card_details, menu);
    }

    private void showMap() {
        new UIActionCategory()
                .newToolbarMapButtonPressAction("Maps Pressed")
                .send(getActivity());
        Intent intent = new Intent(getActivity(), MapActivity.class);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.error_occurred_while_completing_action, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;

        // Only the location item is handled here; any other item goes to the superclass.
        if (id == R.id.action_location) {
            showMap();
            handled = true;
        }

        return handled ? handled : super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear any measurements cached for view holders
        MeasurementCache.clear();
    }

    public View getCurrentView() {
        SectionPager adapter = (SectionPager) getAdapter();
        return adapter.getCurrentView();
    }

    /**
     * Searches the adapter's cursor for the frame ID and smoothly scrolls to the first match; no
     * match leaves the tab unchanged. moveToFirst followed by moveToPrevious leaves the cursor
     * before the first row, so the loop's first moveToNext lands on row 0. The cursor is left
     * wherever the search stopped, and the adapter moves it again before each read.
     */
    public void moveToTabWithId(String id) {
        Cursor c = ((SectionPager) getAdapter()).getCursor();

        c.moveToFirst();
        c.moveToPrevious();

        String frameId;
        while (c.moveToNext()) {
            frameId = c.getString(c.getColumnIndex("id"));
            if (id.equals(frameId)) {
                getPager().setCurrentItem(c.getPosition(), true);
                break;
            }
        }
    }
}
