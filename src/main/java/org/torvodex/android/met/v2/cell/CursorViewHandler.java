/*
 * Declares hooks to set up from a context and attribute Bundle, test a view, prepare it, and take
 * new cursors.
 */
package org.torvodex.android.met.v2.cell;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

public interface CursorViewHandler<T extends View> {
    void initialize(Context context, Bundle customAttributes);

    boolean canHandleView(View potentialView);

    boolean setupView(T viewToSetup);

    void swapCursor(Cursor newCursor);

}
