/*
 * List adapter over a favorites cursor that draws each row as a card cell, with a title, building
 * name, detail line and a strip color looked up in a separate frames cursor. Swiped rows stay in
 * the cursor but are listed in mDeletedIndices and drawn as empty views of their own type, so they
 * vanish without a requery. updateFavoritesTable later toggles every listed card in the favorites
 * store and clears the list. getView and getCardAt both move the one shared cursor, and bindView
 * reads whatever row it is on.
 */
package org.torvodex.android.met.favorite;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.torvodex.android.met.R;
import org.torvodex.android.met.content.FavoriteUpdate;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.CardReader;
import org.torvodex.android.met.data.FrameReader;
import org.torvodex.android.met.text.LocationTextFormat;
import org.torvodex.android.met.text.TimeFormatPolicy;
import org.torvodex.android.met.view.FontSetter;
import org.torvodex.android.met.widget.FavoriteCellRelativeLayout;

public class FavoriteListAdapter extends BaseAdapter {

    /**
     * With getViewTypeCount returning 2, the ListView recycles placeholders and card cells
     * separately, so a placeholder is never bound as a card.
     */
    private static final int TYPE_CARD = 0;
    private static final int TYPE_DELETE_ITEM = 1;

    private final LocationTextFormat LOCATION_TEXT_FORMAT = new LocationTextFormat();
    private Cursor mData;
    private CardReader mReader = new CardReader();
    private FrameReader mFrameReader = new FrameReader();
    private Cursor mFramesCursor;

    private TimeFormatPolicy mTimeFormatPolicy = new TimeFormatPolicy();

    /**
     * The context is not kept; views take theirs from the parent when they are created.
     */
    public FavoriteListAdapter(Context context) {
    }

    private class ViewHolder {
        private TextView favoriteItemTitle;
        private TextView favoriteItemLocation;
        private TextView favoriteItemDetails;
        private View colorIndicator;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.getCount() : 0;
    }

    /**
     * Rows are not exposed through getItem or getItemId; callers use getCardAt to get a row's
     * card.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mDeletedIndices.contains(position) ? TYPE_DELETE_ITEM : TYPE_CARD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cursor is moved before either branch because bindView reads the current row of
        // mData.
        mData.moveToPosition(position);

        if (getItemViewType(position) == TYPE_DELETE_ITEM) {
            if (convertView == null) {
                // A deleted row gets a bare View with no content, so the row collapses visually.
                convertView = new View(parent.getContext());
            }
        } else {
            if (convertView == null) {
                convertView = newView(parent.getContext(), mData, parent);
            }
            bindView(convertView, parent.getContext(), mData);
        }

        convertView.setTag(Integer.valueOf(position));
        return convertView;
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_list_cell_favorite, parent, false);

        final ViewHolder viewHolder = new ViewHolder();
        FontSetter.setFontUsingTag(view);
        viewHolder.favoriteItemTitle = (TextView) view.findViewById(R.id.favorite_title);
        viewHolder.favoriteItemLocation = (TextView) view.findViewById(R.id.favorite_location);
        viewHolder.favoriteItemDetails = (TextView) view.findViewById(R.id.favorite_details);
        // The holder is stored under a key rather than in the plain tag, because getView
        // overwrites the plain tag with the position.
        view.setTag(R.id.view_holder, viewHolder);

        return view;
    }

    public Card getCardAt(int position){
        mData.moveToPosition(position);
        return mReader.read(mData);
    }

    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.view_holder);
        // A recycled cell may still carry a vertical offset, so it is reset before binding.
        view.setTranslationY(0.0f);
        Card currentCard = mReader.read(cursor);

        viewHolder.favoriteItemTitle.setText(currentCard.getTitle());

        FavoriteCellRelativeLayout favoriteCell = (FavoriteCellRelativeLayout)view;
        favoriteCell.setStripColor(getColor(currentCard));

        String buildingName = LOCATION_TEXT_FORMAT.getBuildingName(currentCard);
        viewHolder.favoriteItemLocation.setText(buildingName);

        // Exhibitions show their formatted end date. Other cards show the primary program when it
        // is non-empty, and the subtitle otherwise.
        if (currentCard.isTypeExhibition()) {
            viewHolder.favoriteItemDetails.setText(mTimeFormatPolicy.getFormattedDate(currentCard.getEndDate()));
        } else if (!TextUtils.isEmpty(currentCard.getPrimaryProgram())) {
            viewHolder.favoriteItemDetails.setText(currentCard.getPrimaryProgram());
        } else {
            viewHolder.favoriteItemDetails.setText(currentCard.getSubTitle());
        }

        // The position in this text is 1-based. Example: cursor position 2 in five rows gives
        // "title details 3 of 5" followed by the accessibility string.
        view.setContentDescription(viewHolder.favoriteItemTitle.getText() + " " + viewHolder.favoriteItemDetails.getText() + " " + (cursor.getPosition() + 1) + " of " + getCount() + " " + context.getString(R.string.accessibility_favorite_item));

    }

    public int getColor(Card currentCard) {
        // mFramesCursor is unset until the frames loader delivers; setFramesCursor then redraws
        // every row.
        return mFrameReader.readColorForFrameById(currentCard.getFrameId(), mFramesCursor);
    }

    public void setFramesCursor(Cursor data) {
        mFramesCursor = data;
        notifyDataSetChanged();
    }

    /**
     * Unlike CursorAdapter.swapCursor, this closes the previous cursor instead of returning it.
     */
    public void swapCursor(Cursor cursor) {
        if (mData != null) {
            mData.close();
        }

        this.mData = cursor;
        notifyDataSetChanged();
    }

    /**
     * Cursor positions of swiped rows, with no duplicates, kept in the order they were reported.
     */
    private final ArrayList<Integer> mDeletedIndices = new ArrayList<>();

    public void setDeletedIndices(int[] reverseSortedPositions) {

        // Each position is listed once, so a row swiped again is not toggled back. The list is
        // only emptied by updateFavoritesTable.
        for (int deletedIndex : reverseSortedPositions) {
            if (!mDeletedIndices.contains(deletedIndex)) {
                mDeletedIndices.add(deletedIndex);
            }
        }

        notifyDataSetChanged();
    }

    public void updateFavoritesTable(Context context) {
        FavoriteUpdate favoriteUpdate = new FavoriteUpdate();

        for (Integer index : mDeletedIndices) {
            // Each card is read from the current cursor at its stored position, and null is passed
            // as the frame id.
            favoriteUpdate.toggle(context, getCardAt(index), null);
        }

        // The list is cleared so that a later pause does not toggle the same cards again.
        mDeletedIndices.clear();
    }
}
