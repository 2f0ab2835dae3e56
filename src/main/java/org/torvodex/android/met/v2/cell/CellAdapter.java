/*
 * Shows a Cursor's rows in a RecyclerView through pluggable Cell objects, followed by a run of
 * footer cells. Cells added with addCell get view types 0, 1, 2 and so on, and footer cells get
 * -2, -3 and so on. getItemViewType picks the first registered cell that accepts the row, and
 * onCreateViewHolder hands creation back to that same cell. An IndexResolver sits between adapter
 * positions and cursor rows, so both binding and type choice can be remapped. The cell data,
 * search text, error state and max span are shared with every cell and holder.
 */
package org.torvodex.android.met.v2.cell;

import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CellAdapter<T> extends RecyclerView.Adapter<CellAdapter.CellViewHolder> {
    /**
     * Last view type handed out for normal cells; starting at -1 makes the first getNextType call
     * return 0.
     */
    private int typeCounter = -1;
    /**
     * Last footer type handed out; starting at -1 makes the first footer type -2, then -3, so
     * footer types never overlap the non-negative regular ones.
     */
    private int footerTypeCounter = -1;

    private static final int FOOTER_TYPE = -2;

    /**
     * Default mapping: adapter position equals cursor row, and type resolution reads the cursor
     * exactly where getItemViewType has already moved it.
     */
    private IndexResolver mIndexResolver = new IndexResolver() {
        @Override
        public Cursor getItemAtPosition(int position, Cursor cursor) {
            cursor.moveToPosition(position);
            return cursor;
        }

        @Override
        public Cursor getItemAtPositionForTypeResolution(int position, Cursor cursor) {
            return cursor;
        }

        @Override
        public int getUnAdjustedPosition(int position) {
            return position;
        }
    };
    private final List<Cell> mCellCreators = new ArrayList<>();
    /**
     * Footer index (position minus cursor row count) to footer view type; index 0 holds the first
     * footer added.
     */
    private final Map<Integer, Integer> mFooterIndexMap = new HashMap<>();

    /**
     * Type-to-cell and cell-to-type lookups; registering one cell twice gives it a second type,
     * but the reverse map keeps only the latest.
     */
    private final Map<Integer, Cell> mCellCreatorMap = new HashMap<>();
    private final Map<Cell, Integer> mCellCreatorMapReverse = new HashMap<>();
    private Cursor mData;
    private T mCellData;
    private int mMaxSpan;

    boolean mHasFooter;
    /**
     * Number of footer rows appended after the cursor rows in getItemCount.
     */
    private int mNumberOfAdditionalCells;
    private int mErrorState;
    private String mSearch;

    private final GridLayoutManager.SpanSizeLookup mSizeLookup = new SectionSpan();
    public static final int ERROR_STATE_NONE = 0;
    public static final int ERROR_STATE_NO_CONNECTION = 1;
    public static final int ERROR_STATE_BAD_REQUEST = 2;

    private int orientation;

    public CellAdapter(T cellData, int maxSpan) {
        this.mCellData = cellData;
        this.mMaxSpan = maxSpan;
    }

    protected int getNextType() {
        return ++typeCounter;
    }

    protected int getNextFooterType() {
        return --footerTypeCounter;
    }

    public void setMaxSpan(int maxSpan) {
        mMaxSpan = maxSpan;
    }

    public void setCellData(T cellData) {
        this.mCellData = cellData;
    }

    /**
     * Type choice and binding both go through the resolver, so replacing it refreshes every row.
     */
    public void setIndexResolver(IndexResolver resolver) {
        mIndexResolver = resolver;
        notifyDataSetChanged();
    }

    public GridLayoutManager.SpanSizeLookup getSizeLookup() {
        return mSizeLookup;
    }

    public void addCell(Cell... sections) {
        for (Cell section : sections) {
            int type = getNextType();
            mCellCreatorMap.put(type, section);
            mCellCreatorMapReverse.put(section, type);
            mCellCreators.add(section);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the cursor's row count are footers: with 10 rows and two footers,
        // position 11 gives footer index 1 and type -3.
        if(position >= mData.getCount() && mHasFooter) {
            int footerIndex = position - mData.getCount();
            return mFooterIndexMap.get(footerIndex);
        }

        // The cursor is moved before the resolver sees it, so the default resolver can return it
        // untouched.
        mData.moveToPosition(position);
        Cursor forResolution = mIndexResolver.getItemAtPositionForTypeResolution(position, mData);
        // Cells are tried in registration order, footer cells included, and the first that accepts
        // the row decides its type.
        for (Cell cell : mCellCreators) {
            if (cell.accepts(mCellData, forResolution)) {
                return mCellCreatorMapReverse.get(cell);
            }
        }
        return RecyclerView.INVALID_TYPE;
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the registry key, so the cell that matched in getItemViewType is the
        // one that builds the holder.
        Cell cell = mCellCreatorMap.get(viewType);
        return cell.onCreateViewHolder(mCellData, mIndexResolver, mSearch, parent, viewType);
    }

    @Override
    public void onBindViewHolder(CellViewHolder holder, int position) {
        // For footer positions the default resolver moves the cursor past its last row, so the
        // holder gets a cursor with no current row along with the error state.
        holder.setData(mIndexResolver.getItemAtPosition(position, mData), mErrorState);
    }

    @Override
    public int getItemCount() {
        // With no cursor the list is empty, footers included.
        if (mData == null) {
            return 0;
        }
        return mData.getCount() + mNumberOfAdditionalCells;
    }

    public void swapCursor(Cursor data) {
        int count = getItemCount();
        // The previous cursor is closed unless the same instance is passed again.
        if (mData != null && mData != data) {
            mData.close();
        }
        mData = data;
        if (mData != null) {
            count = getItemCount();
        }
        // Each cell hears of the new cursor, which may be null, before the list refreshes.
        for (Cell cell : mCellCreators) {
            cell.onCursorChange(mData);
        }
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addFooterCell(Cell footerCell) {
        int type = getNextFooterType();
        mCellCreatorMap.put(type, footerCell);
        mCellCreatorMapReverse.put(footerCell, type);
        mCellCreators.add(footerCell);
        // Maps -2 to index 0 and -3 to index 1, matching the order footers are added.
        mFooterIndexMap.put(Math.abs(type) - 2 , type);
        mHasFooter = true;
        mNumberOfAdditionalCells++;
    }

    public void setErrorStateActive(int errorType) {
        mErrorState = errorType;
        // Only the last position is refreshed, so with several footers only the final one is
        // rebound with the new state.
        if(mHasFooter) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setOrientation(int orientation){
        this.orientation = orientation;
        this.notifyDataSetChanged();
    }

    public int getOrientation(){
        return orientation;
    }

    /**
     * No refresh follows; the query reaches only holders created afterwards, through
     * onCreateViewHolder.
     */
    public void setSearch(String search){
        this.mSearch = search;
    }

    /**
     * Lets a GridLayoutManager size each row by resolving its view type again and asking that cell
     * how many of mMaxSpan columns to fill.
     */
    class SectionSpan extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            Integer type = getItemViewType(position);
            Cell cell = mCellCreatorMap.get(type);
            return cell.getSpanSize(mMaxSpan);
        }
    }

    /**
     * One kind of row: it decides from the cell data and the positioned cursor whether it handles
     * a row, builds holders for its type, hears of cursor swaps and gives its span width.
     */
    public interface Cell<T> {
        boolean accepts(T cellData, Cursor dataToCheck);

        CellViewHolder onCreateViewHolder(T cellData, IndexResolver resolver, String searchQuery, ViewGroup parent, int viewType);

        void onCursorChange(Cursor data);

        int getSpanSize(int maxSpan);
    }

    /**
     * Keeps the cell data and resolver given at creation; setData runs on every bind with the
     * resolved cursor and the adapter's error state.
     */
    public static abstract class CellViewHolder<T> extends RecyclerView.ViewHolder {
        private T mData;
        private IndexResolver mResolver;
        public CellViewHolder(View itemView, T data, IndexResolver resolver) {
            super(itemView);
            this.mData = data;
            this.mResolver = resolver;
        }

        protected IndexResolver getResolver() {
            return mResolver;
        }

        public T getData() {
            return mData;
        }

        public abstract void setData(Cursor forPosition, int errorState);

    }

    /**
     * Maps adapter positions to cursor rows: one cursor for binding, one for choosing the view
     * type, and a way back from an adjusted position.
     */
    public interface IndexResolver {
        Cursor getItemAtPosition(int position, Cursor cursor);
        Cursor getItemAtPositionForTypeResolution(int position, Cursor cursor);
        int getUnAdjustedPosition(int adjustedPosition);
    }
}
