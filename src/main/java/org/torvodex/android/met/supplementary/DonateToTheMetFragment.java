/*
 * Shows the donate screen with its own layout through the base HTML fragment. Once the view
 * exists, it top-aligns the first view showing the "Donate Now" text.
 */
package org.torvodex.android.met.supplementary;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.torvodex.android.met.R;
import org.torvodex.android.met.html.HtmlHandlerFragment;

public class DonateToTheMetFragment extends HtmlHandlerFragment
{
    @Override
    protected int getLayoutId()
    {
        return R.layout.screen_donate_now;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Aligns the "Donate Now" text to the top of its view.
        ArrayList<View> outViews = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches views whose shown text contains the string, ignoring case.
        // Only the first match is changed, and only if it is a TextView.
        view.findViewsWithText(outViews, "Donate Now", View.FIND_VIEWS_WITH_TEXT);
        if (!outViews.isEmpty())
        {
            View donateNowView = outViews.get(0);
            if (donateNowView instanceof TextView)
            {
                ((TextView) donateNowView).setGravity(Gravity.TOP);
            }
        }
    }
}
