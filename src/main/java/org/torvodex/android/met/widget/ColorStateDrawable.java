/*
 * A state list that draws one plain colour, or that colour under a translucent black layer while
 * pressed or focused.
 */
package org.torvodex.android.met.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Fills with one colour, darkened while pressed or focused.
 */
public class ColorStateDrawable extends StateListDrawable {

    public ColorStateDrawable(int color) {
        Drawable dark = new LayerDrawable(new Drawable[]{new ColorDrawable(color), new ColorDrawable(Color.argb(100, 0, 0, 0))});
        addState(new int[]{android.R.attr.state_pressed}, dark);
        addState(new int[]{android.R.attr.state_focused}, dark);
        // States match first to last and the empty set matches every state, so the default must be
        // added last.
        addState(new int[]{}, new ColorDrawable(color));
    }
}
