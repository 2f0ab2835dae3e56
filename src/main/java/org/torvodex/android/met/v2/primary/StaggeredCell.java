package org.torvodex.android.met.v2.primary;

import android.app.Activity;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.torvodex.android.met.R;
import org.torvodex.android.met.card.CardDetailsActivity;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.CardReader;
import org.torvodex.android.met.data.Frame;
import org.torvodex.android.met.v2.cell.CellAdapter;
import org.torvodex.android.met.widget.StaggeredGridCell;

/**
 * Full-width cell for rows of type 'list': a titled strip of images, one per child card, whose
 * positions keep counting across rows.
 */
public class StaggeredCell implements CellAdapter.Cell<Frame> {
    /**
     * Maps the adapter position after each bound list row to the number of child cards in that row
     * and all list rows above it. A row reads the entry at or nearest above its position; with no
     * such entry it reads 0.
     */
    private final SparseIntArray mSizeCache = new SparseIntArray();

    @Override
    public boolean accepts(Frame data, Cursor cursor) {
        return "list".equals(cursor.getString(cursor.getColumnIndex("type")));
    }

    @Override
    public CellAdapter.CellViewHolder onCreateViewHolder(Frame data, CellAdapter.IndexResolver indexResolver, String searchTerm, ViewGroup parent, int viewType) {
        StaggeredViewHolder viewHolder = new StaggeredViewHolder(new StaggeredGridCell(parent.getContext()), data, indexResolver);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
        // A freshly built view has no layout params yet, so MATCH_PARENT is used for both
        // width and height.
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.bottomMargin = viewHolder.itemView.getResources().getDimensionPixelSize(R.dimen.last_image_bottom);
        viewHolder.itemView.setLayoutParams(params);
        return viewHolder;
    }

    @Override
    public void onCursorChange(Cursor cursor) {

    }

    /**
     * Always spans every column of the grid.
     */
    @Override
    public int getSpanSize(int spanCount) {
        return spanCount;
    }

    private int offsetAt(int position) {
        int index = mSizeCache.size() - 1;
        while (index >= 0 && mSizeCache.keyAt(index) > position) {
            index--;
        }
        return index < 0 ? 0 : mSizeCache.valueAt(index);
    }

    class StaggeredViewHolder extends CellAdapter.CellViewHolder<Frame> {
        View rootView;
        Frame mFrame;

        public StaggeredViewHolder(View itemView, Frame data, CellAdapter.IndexResolver indexResolver) {
            super(itemView, data, indexResolver);
            this.rootView = itemView;
            this.mFrame = data;
        }

        @Override
        public void setData(Cursor cursor, int errorState) {
            final Card card = new CardReader().read(cursor);
            bindStaggeredCell(card, rootView, getAdapterPosition());
        }

        protected void bindStaggeredCell(final Card card, View view, int position) {
            // The cache only grows when a position at or past its size is bound, and each bound
            // row stores the offset for the row after it. List rows with 3 and 5 child cards give
            // offsets 0, 3 and 8, also with other rows between them.
            if (mSizeCache.size() <= position) {
                int nextOffset = offsetAt(position);

                nextOffset += card.getCardsCount();
                mSizeCache.put(position + 1, nextOffset);
            }
            int offset = offsetAt(position);


            StaggeredGridCell cell = (StaggeredGridCell) view;
            // The holder's view is rebound for other rows, so it is reset before the new card's
            // content goes in.
            cell.recycle();
            cell.setMeasurementId(card.getId());
            cell.setTitle(card.getTitle());
            cell.setSubtitle(card.getDescription());
            cell.setPositionOffset(offset);
            ArrayList<Card> cards = card.getCards();
            cell.setCellCount(cards.size());
            for (Card item : cards) {
                cell.addImage(item.getImage(), card, new StaggeredGridCell.OnImageClickListener<Card>() {
                    @Override
                    public void onImageClick(View v, int position, final Card data) {
                        Activity activity = (Activity) v.getContext();
                        new CardDetailsActivity.Starter()
                                .setColor(mFrame.getColor())
                                .setSortOrder(mFrame.getSortOrder())
                                .setFrameName(mFrame.getName())
                                .setFrameId(mFrame.getId())
                                .setUri(mFrame.getUri().buildUpon().appendQueryParameter("where", "section != 0").build())
                                .setIndex(position)
                                .startActivity(activity);
                    }
                });
            }
        }
    }
}
