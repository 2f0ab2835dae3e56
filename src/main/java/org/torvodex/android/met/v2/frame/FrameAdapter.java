/*
 * Sets up a grid cell adapter for one frame from the arguments Bundle a FrameFragment passes in,
 * then attaches itself to a RecyclerView. initialize reads the frame's ContentValues, adjusts the
 * base Uri for some frame ids, stores a Frame description through setCellData and builds the cell
 * list once. setupView is called by the fragment after initialize. It installs a GridLayoutManager
 * whose span count and size lookup match the span given to the cell list.
 */
package org.torvodex.android.met.v2.frame;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.torvodex.android.met.R;
import org.torvodex.android.met.app.FrameFragmentCreator;
import org.torvodex.android.met.data.Frame;
import org.torvodex.android.met.data.MetAPIContract;
import org.torvodex.android.met.v2.cell.CellAdapter;
import org.torvodex.android.met.v2.cell.CursorViewHandler;
import org.torvodex.android.met.v2.primary.ArtworkOfTheDayCardCell;
import org.torvodex.android.met.v2.primary.CardCell;
import org.torvodex.android.met.v2.primary.EventCardCell;
import org.torvodex.android.met.v2.primary.FeaturedCardCell;
import org.torvodex.android.met.v2.primary.FeaturedLocationCardCell;
import org.torvodex.android.met.v2.primary.FooterCell;
import org.torvodex.android.met.v2.primary.HeaderCell;
import org.torvodex.android.met.v2.primary.LatestFooterCell;
import org.torvodex.android.met.v2.primary.LocationCardCell;
import org.torvodex.android.met.v2.primary.NotAMemberCell;
import org.torvodex.android.met.v2.primary.StaggeredCell;
import org.torvodex.android.met.v2.primary.TwitterCell;
import org.torvodex.android.met.v2.primary.WebLinkCell;

public class FrameAdapter extends CellAdapter<Frame> implements CursorViewHandler<RecyclerView> {

    private Uri mBaseUri;
    private String mMidMessage;
    private String mTopMessage;
    private String mBottomMessage;
    private String mFooterText;
    private Integer mFrameColor;
    private Integer mNextFrameColor;

    private String mFrameId;
    private String mFrameName;
    private String mSortOrder;
    private SpacingItemDecorator spacingItemDecorator;

    /**
     * Grid width in columns. It is used both as the cells' maximum span and as the
     * GridLayoutManager span count, so the two always agree.
     */
    private int mSpan = 8;
    /**
     * Set at the end of addCells so that a second initialize call does not append the cell list
     * again.
     */
    private boolean mSetupFinished;

    public FrameAdapter() {
        super(null, 1);
    }

    @Override
    public void initialize(Context context, Bundle extras) {
        // Precondition: the Bundle carries the frame's ContentValues under
        // FrameFragment.ARG_CONTENT_VALUES, and every field below is read from them.
        ContentValues values = extras.getParcelable(FrameFragment.ARG_CONTENT_VALUES);
        mBaseUri = MetAPIContract.FrameColumns.uriFromPath(values);
        mMidMessage = values.getAsString("mid");
        mTopMessage = values.getAsString("top");
        mBottomMessage = values.getAsString("bottom");
        mFrameColor = values.getAsInteger("color");
        mNextFrameColor = values.getAsInteger("color_next");
        mFrameId = values.getAsString("id");
        mFooterText = values.getAsString("bottom");
        mFrameName = values.getAsString("title");
        mSortOrder = extras.getString(FrameFragment.ARG_SORT_ORDER);
        // The "visit" frame gets an aotd=true query parameter and its own spacing decoration.
        // Event frames, as decided by FrameFragmentCreator.isEventFrame, get no_headers=true
        // instead. At most one branch applies, and the Uri is rebuilt through buildUpon rather
        // than edited in place.
        if ("visit".equals(mFrameId)) {
            mBaseUri = mBaseUri.buildUpon().appendQueryParameter("aotd", "true").build();
            spacingItemDecorator = new SpacingItemDecorator(context.getResources().getDimension(R.dimen.visit_padding));
        } else if (FrameFragmentCreator.isEventFrame(mFrameId)) {
            mBaseUri = mBaseUri.buildUpon().appendQueryParameter("no_headers", "true").build();
        }
        // The Frame passed to setCellData carries the adjusted Uri, so it has to be built after
        // the branch above.
        Frame frame = new Frame();
        frame.setId(mFrameId);
        frame.setName(mFrameName);
        frame.setColor(mFrameColor);
        frame.setUri(mBaseUri);
        frame.setSortOrder(mSortOrder);
        setCellData(frame);
        addCells();
    }

    private void addCells() {
        if (mSetupFinished) {
            return;
        }
        // Set before any cell is added, using the same value that setupView later gives the
        // GridLayoutManager.
        setMaxSpan(mSpan);
        // Only these three frame ids get a HeaderCell at the top. The first of them also gets the
        // today event layout chosen just below.
        if (mFrameId.equals("0e994377-1fdd-4dd4-8ef1-3c6f71039cbb") ||
                mFrameId.equals("67a2f499-3f1c-401f-a517-7b4169e762be") ||
                mFrameId.equals("7079dd19-f009-4ae4-ab1c-eaf641768ba5")) {
            addCell(new HeaderCell());
        }
        final int cellLayout;
        if (mFrameId.equals("0e994377-1fdd-4dd4-8ef1-3c6f71039cbb")) {
            cellLayout = R.layout.view_list_cell_event_today;
        } else {
            cellLayout = R.layout.view_list_cell_event;
        }
        // Every frame gets these cells in this order, with NotAMemberCell listed twice. Only the
        // event cell's layout varies between frames.
        addCell(new NotAMemberCell(),
                new FeaturedLocationCardCell(),
                new LocationCardCell(),
                new EventCardCell(cellLayout),
                new StaggeredCell(),
                new NotAMemberCell(),
                new FeaturedCardCell(),
                new TwitterCell(),
                new ArtworkOfTheDayCardCell(),
                new CardCell());
        // This one frame id gets only a LatestFooterCell. Every other frame may first get
        // WebLinkCells for its id and then always ends with a FooterCell coloured with the next
        // frame's colour.
        if (mFrameId.equals("97affaba-cf8d-4d81-88a5-ddf9b3cd8413")) {
            addFooterCell(new LatestFooterCell(mFrameColor, mFooterText));
        } else {
            if (mFrameId.equals("70b68f8d-74ff-4297-a634-7005ac8dec01") ||
                    mFrameId.equals("91f18663-3b30-451a-aa54-fd1716f3e576")) {
                addFooterCell(new WebLinkCell(
                        mFrameColor, "SearchCollectionLabel",
                        "SearchCollectionURL",
                        mFrameName));
            }
            if (mFrameId.equals("2d65c1fe-49d4-440b-9bb0-54e616b218ab")) {
                addFooterCell(new WebLinkCell(
                        mFrameColor,
                        "UpcomingExhibitionsLabel",
                        "UpcomingExhibitionsURL",
                        mFrameName));
            }
            // These are the same three ids that received the HeaderCell, listed in a different
            // order.
            if (mFrameId.equals("0e994377-1fdd-4dd4-8ef1-3c6f71039cbb") ||
                    mFrameId.equals("7079dd19-f009-4ae4-ab1c-eaf641768ba5") ||
                    mFrameId.equals("67a2f499-3f1c-401f-a517-7b4169e762be")) {
                addFooterCell(new WebLinkCell(mFrameColor, "fullCalendarButtonLabel",
                        "todayEventsUrl", mFrameName));
            }
            addFooterCell(new FooterCell(mNextFrameColor, mFooterText));
        }
        mSetupFinished = true;
    }

    @Override
    public boolean canHandleView(View view) {
        // FrameFragment checks this before handing its list view to setupView, which takes a
        // RecyclerView.
        return view instanceof RecyclerView;
    }

    @Override
    public boolean setupView(RecyclerView view) {
        // A new layout manager is built on each call, so repeated setupView calls replace the
        // earlier one instead of keeping it.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), mSpan);
        layoutManager.setSpanSizeLookup(getSizeLookup());
        view.setLayoutManager(layoutManager);
        // Removing before adding keeps a single copy of the spacing decoration when setupView runs
        // more than once, as it does from FrameFragment.onReset.
        if (mFrameId.equals("visit")) {
            view.removeItemDecoration(spacingItemDecorator);
            view.addItemDecoration(spacingItemDecorator);
        }
        view.setAdapter(this);
        return true;
    }

}
