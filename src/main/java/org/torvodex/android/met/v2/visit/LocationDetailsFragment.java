/*
 * Shows HTML content through HtmlHandlerFragment and tints the host activity's toolbar navigation
 * icon with the red color resource.
 */
package org.torvodex.android.met.v2.visit;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import org.torvodex.android.met.R;
import org.torvodex.android.met.html.HtmlHandlerFragment;

public class LocationDetailsFragment extends HtmlHandlerFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs in onActivityCreated because the toolbar belongs to the activity's layout,
        // which exists by then.
        updateToolbar(getRedColor());
    }

    private int getRedColor() {
        return getResources().getColor(R.color.met_red);
    }

    private void updateToolbar(int frameColor) {
        // Any throwable is swallowed, for example when the tool_bar view is not a Toolbar, and the
        // icon is then left untinted.
        try {
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.tool_bar);
            if (toolbar != null) {
                Drawable navIcon = toolbar.getNavigationIcon();
                if (navIcon != null) {
                    // mutate gives this drawable its own state, so the color filter does not tint
                    // other drawables loaded from the same resource.
                    navIcon.mutate();
                    navIcon.setColorFilter(frameColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch (Throwable e) {
            //Catch potential class cast exception
        }
    }
}
