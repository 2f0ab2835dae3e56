/*
 * Section header row. It accepts rows that HeaderCursor reports as headers and shows the header
 * text that HeaderCursor reads from the cursor.
 */
package org.torvodex.android.met.v2.primary;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.torvodex.android.met.R;
import org.torvodex.android.met.content.HeaderCursor;
import org.torvodex.android.met.data.Frame;
import org.torvodex.android.met.v2.cell.CellAdapter;
import org.torvodex.android.met.view.FontSetter;

public class HeaderCell extends CardCell {
    @Override
    public boolean accepts(Frame data, Cursor cursor) {
        return HeaderCursor.isHeader(cursor);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_list_cell_header;
    }

    @Override
    public CellAdapter.CellViewHolder onCreateViewHolder(Frame data, CellAdapter.IndexResolver resolver, String query,
            ViewGroup parent, int viewType) {
        return new HeaderViewHolder(inflateView(parent), data, resolver);
    }

    class HeaderViewHolder extends CellAdapter.CellViewHolder {
        View rootView;
        TextView textView;

        public HeaderViewHolder(View itemView, Frame data,
                CellAdapter.IndexResolver resolver) {
            super(itemView, data, resolver);
            rootView = itemView;
            // The header layout reuses the footer_message id for its label. setData calls setText
            // on it without a null check, so the layout must contain that id.
            textView = (TextView) rootView.findViewById(R.id.footer_message);
        }

        @Override
        public void setData(Cursor cursor, int errorState) {
            // Fonts are applied again from tags on every bind, before the text is set.
            FontSetter.setFontUsingTag(rootView);
            textView.setText(HeaderCursor.getHeader(cursor));
        }
    }
}
