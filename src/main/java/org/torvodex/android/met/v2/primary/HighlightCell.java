/*
 * Cell for rows whose type contains a string given by the caller. It uses the highlight layout and
 * takes a set fraction of the grid span.
 */
package org.torvodex.android.met.v2.primary;

import android.database.Cursor;

import org.torvodex.android.met.R;
import org.torvodex.android.met.data.Frame;

public class HighlightCell extends FeaturedCardCell{
    private final float mFraction;
    private final String mType;

    public HighlightCell(float widthFraction, String type){
        mFraction = widthFraction;
        mType = type;
    }

    @Override
    public boolean accepts(Frame data, Cursor cursor) {
        String type = cursor.getString(cursor.getColumnIndex("type"));
        // mType is matched as a case-sensitive substring of the row's type.
        return type !=null && type.contains(mType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_list_cell_highlight;
    }

    @Override
    public int getSpanSize(int span) {
        // The cast truncates: with span 3 and fraction 0.5, 1.5 becomes 1. A fraction below 1/span
        // gives 0.
        return (int)(span * mFraction);
    }
}
