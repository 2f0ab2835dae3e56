/*
 * Base cell for card rows. It accepts every row, spans the full grid width and wraps the inflated
 * view in a CardViewHolder. Subclasses narrow accepts and change the layout through getLayoutId.
 * inflateView reads getLayoutId, so overriding the id alone changes what is inflated.
 */
package org.torvodex.android.met.v2.primary;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.torvodex.android.met.R;
import org.torvodex.android.met.app.CardViewHolder;
import org.torvodex.android.met.data.Frame;
import org.torvodex.android.met.v2.cell.CellAdapter;
import org.torvodex.android.met.view.FontSetter;

public class CardCell implements CellAdapter.Cell<Frame> {

    @Override
    public boolean accepts(Frame data, Cursor cursor) {
        // Accepting everything makes this cell a catch-all for any row.
        return true;
    }

    @Override
    public CellAdapter.CellViewHolder onCreateViewHolder(Frame data, CellAdapter.IndexResolver resolver, String query,
            ViewGroup parent, int viewType) {
        return new CardViewHolder(inflateView(parent), data, resolver);
    }

    @Override
    public void onCursorChange(Cursor cursor) {
    }

    @Override
    public int getSpanSize(int span) {
        return span;
    }

    protected View inflateView(ViewGroup parent) {
        // The parent supplies layout params only; passing false leaves attaching the view to the
        // caller.
        View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        // Fonts are applied from view tags right after inflation, so each new holder starts with
        // styled text.
        FontSetter.setFontUsingTag(v);
        return v;
    }

    protected int getLayoutId() {
        return R.layout.view_list_cell_card_non_featured;
    }

}
