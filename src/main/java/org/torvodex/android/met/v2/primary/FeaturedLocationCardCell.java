/*
 * Location cell for rows tagged "featured_location". It uses the featured location layout and
 * spans the full row, where its parent spans half.
 */
package org.torvodex.android.met.v2.primary;

import android.database.Cursor;

import org.torvodex.android.met.R;
import org.torvodex.android.met.data.Frame;

public class FeaturedLocationCardCell extends LocationCardCell {

    @Override
    public boolean accepts(Frame data, Cursor cursor) {
        String tags = cursor.getString(cursor.getColumnIndex("tags"));
        return tags != null && tags.contains("featured_location");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_list_cell_location_featured;
    }

    @Override
    public int getSpanSize(int span) {
        // This undoes LocationCardCell's halving: a span of 4 stays 4 instead of becoming 2.
        return span;
    }
}
