/*
 * Card cell for rows whose tags contain "featured". It is inflated with the featured card layout
 * and keeps CardCell's full span and CardViewHolder.
 */
package org.torvodex.android.met.v2.primary;

import android.database.Cursor;

import org.torvodex.android.met.R;
import org.torvodex.android.met.data.Frame;

public class FeaturedCardCell extends CardCell {
    @Override
    public boolean accepts(Frame data, Cursor cursor) {
        String tags = cursor.getString(cursor.getColumnIndex("tags"));
        // Because this is a substring test, a tag such as "featured_location" also passes here.
        return tags != null && tags.contains("featured");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_list_cell_card_featured;
    }
}
