/*
 * Shows HTML content through the base fragment on a white background, and overrides the
 * attached-view hook so that it does nothing with the HTML.
 */
package org.torvodex.android.met.supplementary;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import org.torvodex.android.met.html.HtmlHandlerFragment;

public class BecomeAMemberFragment extends HtmlHandlerFragment
{
    @Override
    protected void onHTMLViewAttached(View attachedView, String becomeAMemberHtml)
    {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        view.setBackgroundColor(Color.WHITE);
    }
}
