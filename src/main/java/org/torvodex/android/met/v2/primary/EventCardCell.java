/*
 * Card cell for rows whose type contains "event". It is drawn with a layout id that the caller
 * passes in.
 */
package org.torvodex.android.met.v2.primary;

import android.database.Cursor;

import org.torvodex.android.met.data.Frame;

public class EventCardCell extends CardCell{

    private final int mLayoutId;

    public EventCardCell(int cardCellLayoutId){
        mLayoutId = cardCellLayoutId;
    }

    @Override
    public boolean accepts(Frame data, Cursor cursor) {
        String type = cursor.getString(cursor.getColumnIndex("type"));
        // This is a substring, case-sensitive test, so types such as "special_event" also match.
        return type != null && type.contains("event");
    }

    @Override
    protected int getLayoutId() {
        return mLayoutId;
    }
}
