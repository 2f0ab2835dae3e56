/*
 * Shows one frame's list. It builds a CursorViewHandler from the class named in its arguments,
 * attaches it to the list view and feeds it a Cursor from a CursorLoader. onActivityCreated reads
 * the frame's ContentValues, creates the handler, wires pull-to-refresh and starts the loader.
 * onCreateLoader records the loader's Uri, and onLoadFinished toggles the empty view and swaps the
 * cursor into the handler. A refresh registers an error handler with MetContentProvider, resets
 * the counters and restarts the loader. dismissRefreshSpinner stops the spinner and unregisters
 * that handler. A one-shot reset flag in the arguments makes onResume rerun view setup and force a
 * reload.
 */
package org.torvodex.android.met.v2.frame;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.DataErrorCategory;
import org.torvodex.android.met.content.ErrorHandler;
import org.torvodex.android.met.content.MetCachingPolicy;
import org.torvodex.android.met.content.MetContentProvider;
import org.torvodex.android.met.content.UITextRetrieve;
import org.torvodex.android.met.frame.Frame;
import org.torvodex.android.met.v2.cell.CursorViewHandler;
import org.torvodex.android.met.view.FontSetter;
import org.torvodex.android.met.widget.MetEmptyView;

public class FrameFragment extends Fragment
         implements LoaderManager.LoaderCallbacks<Cursor>, Frame {

    /**
     * {@link Bundle} key: {@link android.content.ContentValues} of this {@link FrameFragment},
     * holding the frame's "id", color and messages.
     */
    public static final String ARG_CONTENT_VALUES = "@cv";

    /**
     * {@link Bundle} key: {@link Uri} of this {@link FrameFragment}.
     */
    public static final String ARG_URI = "@uri";

    /**
     * {@link Bundle} key: In-parameter.  SQL sort order.
     */
    public static final String ARG_SORT_ORDER = "@so";

    public static final String ARG_WHERE = "@w";

    public static final String ARG_LIMIT = "@lt";

    /**
     * Boolean argument that onResume reads and then removes, so a requested reset runs once rather
     * than on every resume.
     */
    public static final String ARG_RESET = "@res";

    /**
     * {@link Bundle} key: In-parameter.  {@link Class} of the
     * {@link CursorViewHandler} that renders the {@link Cursor}.
     */
    public static final String ARG_CURSOR_VIEW_HANDLER_CLASS = "@cvh";

    public static final String ARG_FOOTER_IS_SELECTABLE = "@fis";

    /**
     * Id of the single loader this fragment uses for init, restart, getLoader and forceLoad.
     */
    public static final int ID_DEFAULT_TABLE = 0;

    /**
     * Uri of the most recently created loader. The refresh listener passes it to
     * MetCachingPolicy.cleanCache, so it stays null until onCreateLoader has run.
     */
    private Uri mUri;

    /**
     * Starts at -1 and goes back there on each refresh, and each finished load adds one.
     * isRefreshing reports true only when the counter equals 0.
     */
    private int mRefreshCounter = -1;

    /**
     * Handler built from the ARG_CURSOR_VIEW_HANDLER_CLASS argument. Every cursor from the loader,
     * including null on loader reset, is swapped into it.
     */
    private CursorViewHandler mAdapter;

    private MetEmptyView mEmptyView;
    private View mCursorDataView;

    private String mTopMessage;
    private String mMidMessage;
    private String mBottomMessage;
    private String mFooterText;
    private Integer mHexColor;
    private String mFrameId;
    private String mFrameName;

    /**
     * Number of loads finished since the last refresh reset. The first of them never shows the
     * empty view.
     */
    private int mLoaderFinishCount;

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        final View layout = inflater.inflate(R.layout.screen_list_v2, container, false);
        // This view is the one passed to the handler's canHandleView and setupView.
        mCursorDataView = layout.findViewById(android.R.id.list);
        setupErrorView(layout);
        return layout;
    }

    protected void setupErrorView(View layout) {
        mEmptyView = (MetEmptyView) layout.findViewById(R.id.empty);
        FontSetter.setFontUsingTag(mEmptyView);
        // The empty view's declared height is reused as a top offset, and its height becomes the
        // screen height minus that value. For example, a screen 1920 pixels tall with a declared
        // height of 200 gives 1720.
        final int topMargin = mEmptyView.getLayoutParams().height;
        mEmptyView.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels - topMargin;
        mEmptyView.setText(UITextRetrieve.getInstance().retrieve(getActivity(), "nullEvents"));
    }

    @Override
    public String getFrameId() {
        return mFrameId;
    }

    @Override
    public String getFrameName() {
        return mFrameName;
    }

    public void setFrameId(String id) {
        mFrameId = id;
    }

    protected String getMidMessage() {
        return mMidMessage;
    }

    protected String getTopMessage() {
        return mTopMessage;
    }

    protected String getBottomMessage() {
        return mBottomMessage;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // Reads the same ContentValues the handler's initialize receives. The "color" value must
        // be present, since it is unboxed for the refresh colour scheme.
        ContentValues values = arguments.getParcelable(ARG_CONTENT_VALUES);
        mMidMessage = values.getAsString("mid");
        mTopMessage = values.getAsString("top");
        mBottomMessage = values.getAsString("bottom");
        mHexColor = values.getAsInteger("color");
        mFrameId = values.getAsString("id");
        getView().setTag(R.id.frame_color, mHexColor);
        // The handler is created and set up before initiateLoading, so it is attached to the view
        // before the first cursor is delivered.
        mAdapter = getAdapter();
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) getView()
                                                         .findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(mHexColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The error handler stays registered only while a refresh is in progress;
                // dismissRefreshSpinner removes it again.
                MetCachingPolicy.cleanCache(mUri);
                MetContentProvider.addErrorHandler(mErrorHandler);
                refreshLayout.setRefreshing(true);
                // Resetting also zeroes mLoaderFinishCount, so the first load after a refresh
                // keeps the empty view hidden as well.
                resetRefreshCounter();
                FrameFragment.this.onRefresh(refreshLayout);
            }

        });
        if (mAdapter.canHandleView(mCursorDataView)) {
            mAdapter.setupView(mCursorDataView);
        }
        initiateLoading();
    }

    /**
     * Kept as one instance so the same object that is added on refresh can later be removed from
     * MetContentProvider.
     */
    private final ErrorHandler mErrorHandler = new ErrorHandler() {

        @Override
        public boolean onErrorOccurred(
                final Context context,
                final Throwable throwable,
                final String errorDescription) {

            return onErrorOccurredWhileRefreshing(context, throwable, errorDescription);
        }

    };

    protected boolean onErrorOccurredWhileRefreshing(
            final Context context,
            final Throwable throwable,
            final String errorDescription) {

        // An exact match on "No Network" picks the connection-specific analytics label. Any other
        // description, including null, sends the generic label.
        if ("No Network".equals(errorDescription)) {
            new DataErrorCategory().newDataSyncErrorWithLabel("Cannot refresh due to internet connection.")
                    .send(context);
        } else {
            new DataErrorCategory().newDataSyncErrorWithLabel("Cannot Refresh").send(context);
        }
        // After reporting, the counters are reset and the spinner is asked to stop; if it does
        // stop, this handler is unregistered too.
        resetRefreshCounter();
        dismissRefreshSpinner();
        return true;
    }

    protected void dismissRefreshSpinner() {
        // Does nothing when the fragment is not visible or the counter is exactly 0. Otherwise it
        // stops the spinner and drops the error handler registered by the refresh listener.
        if (! isVisible() || isRefreshing()) {
            return;
        }
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) getView()
                                                   .findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshing(false);
        MetContentProvider.removeErrorHandler(mErrorHandler);
    }

    protected boolean isRefreshing() {
        return mRefreshCounter == 0;
    }

    protected void resetRefreshCounter() {
        mLoaderFinishCount = 0;
        mRefreshCounter = -1;
    }

    protected void notifyRefreshCounter() {
        ++mRefreshCounter;
    }

    protected void onRefresh(SwipeRefreshLayout refreshLayout) {
        // restartLoader discards the existing loader and calls onCreateLoader again with the same
        // arguments, unlike initLoader, which reuses an existing one.
        getLoaderManager().restartLoader(ID_DEFAULT_TABLE, getArguments(), this);
    }

    public void initiateLoading() {
        // initLoader reuses a loader that already exists for ID_DEFAULT_TABLE and only otherwise
        // calls onCreateLoader.
        getLoaderManager().initLoader(ID_DEFAULT_TABLE, getArguments(), this);
    }

    protected int getColor() {
        return mHexColor;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        ContentValues values = arguments.getParcelable(ARG_CONTENT_VALUES);
        // Runs before onActivityCreated and skips these reads when no ContentValues were passed.
        if (values != null) {
            mFooterText = values.getAsString("bottom");
            mHexColor = values.getAsInteger("color");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getBoolean returns false when the key is absent, so onReset runs only on an explicit
        // reset request.
        boolean needReset = getArguments().getBoolean(ARG_RESET);
        if (needReset) {
            getArguments().remove(ARG_RESET);
            onReset();
        }
    }

    @Override
    public void onViewStateRestored (Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    protected void onReset() {
        // TODO: Check if call setupView() repeatedly causes problem.
        if (mAdapter.canHandleView(mCursorDataView)) {
            mAdapter.setupView(mCursorDataView);
        }
        // forceLoad needs the loader created by initiateLoading in onActivityCreated, which runs
        // before onResume.
        getLoaderManager().getLoader(ID_DEFAULT_TABLE).forceLoad();
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The Uri and sort order come from the arguments, while the selection is always the fixed
        // "section=0 " filter.
        final Uri baseUri = args.getParcelable(ARG_URI);
        final String sortOrder = args.getString(ARG_SORT_ORDER);
        final String where = "section=0 ";
        // Recorded here so that a later refresh can pass this Uri to the cache cleanup.
        mUri = baseUri;
        return new CursorLoader(getActivity(), baseUri, null, where, null, sortOrder);
    }

    @Override
    public final void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        ++mLoaderFinishCount;
        // The empty view appears only from the second finished load onward, and only for a null or
        // empty cursor. For example, an empty first load keeps it hidden, while an empty later
        // load shows it.
        if (mLoaderFinishCount <= 1 || (data != null && data.getCount() != 0)) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // The counter is bumped before dismissRefreshSpinner reads it. The first finish after a
        // reset takes it from -1 to 0.
        notifyRefreshCounter();
        onUpdateAdapter(loader, data);
        dismissRefreshSpinner();
    }

    protected void onUpdateAdapter(final Loader<Cursor> loader, final Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Passing null lets the handler drop its reference to the cursor the loader is about to
        // release.
        mAdapter.swapCursor(null);
    }

    @SuppressWarnings("unchecked")
    protected CursorViewHandler createAdapter(final Activity activity) {
        // Any failure while instantiating (a no-arg constructor is needed) or initializing is
        // rethrown with its cause.
        Class<CursorViewHandler> c
                = (Class<CursorViewHandler>) getArguments().getSerializable(ARG_CURSOR_VIEW_HANDLER_CLASS);
        CursorViewHandler viewHandler;
        try {
            viewHandler = c.newInstance();
            viewHandler.initialize(activity, getArguments());
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
        return viewHandler;
    }

    protected final CursorViewHandler getAdapter() {
        // Created lazily, at most once per fragment instance.
        if (null == mAdapter) {
            mAdapter = createAdapter(getActivity());
        }
        return mAdapter;
    }

}
