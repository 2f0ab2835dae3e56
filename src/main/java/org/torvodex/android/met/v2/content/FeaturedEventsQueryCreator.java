/*
 * Builds the same event cursors as its parent, but filtered results never get the leading
 * not-a-member row.
 */
package org.torvodex.android.met.v2.content;

import android.database.Cursor;

public class FeaturedEventsQueryCreator extends MemberEventsQueryCreator {

    public FeaturedEventsQueryCreator(String tableName) {
        super(tableName);
    }

    @Override
    protected Cursor getNotAMemberCursor() {
        return null;
    }
}
