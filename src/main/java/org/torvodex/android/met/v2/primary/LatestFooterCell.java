/*
 * Footer row with four social buttons. Each button gets a link-launching listener, an analytics
 * event and an accessibility hint. The footer is also tinted with a fixed color and given optional
 * HTML text. setupFooter does all of this once, inside onCreateViewHolder, before the view is
 * wrapped in a holder. The holder's setData is therefore empty, and binding a cursor never changes
 * the footer.
 */
package org.torvodex.android.met.v2.primary;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.UIActionCategory;
import org.torvodex.android.met.content.UITextRetrieve;
import org.torvodex.android.met.data.Frame;
import org.torvodex.android.met.v2.cell.CellAdapter;
import org.torvodex.android.met.view.BackgroundHelper;
import org.torvodex.android.met.view.FontSetter;
import org.torvodex.android.met.view.LaunchLinkListener;
import org.torvodex.android.met.widget.ColorStateDrawable;

public class LatestFooterCell extends CardCell {

    private final int mHexColor;
    private String mFooterText;

    public LatestFooterCell(int hexColor, String footerText) {
        mHexColor = hexColor;
        mFooterText = footerText;
    }

    @Override
    public boolean accepts(Frame data, Cursor cursor) {
        // Every row is accepted.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_list_latest_footer;
    }

    @Override
    public CellAdapter.CellViewHolder onCreateViewHolder(Frame data, CellAdapter.IndexResolver resolver, String query,
            ViewGroup parent, int viewType) {
        // The view is fully configured before it is wrapped, because the holder does no binding of
        // its own.
        return new FooterViewHolder(setupFooter(inflateView(parent)), data, resolver);
    }

    protected View setupFooter(View footer) {
        Context context = footer.getContext();

        // set up facebook button
        View button = footer.findViewById(R.id.facebook_share_button);
        // LaunchLinkListener opens the URL taken from a string resource. The listener passed to
        // setListener sends the analytics event for this platform. findViewById is not
        // null-checked, so the layout must contain all four button ids.
        button.setOnClickListener(new LaunchLinkListener(context.getString(R.string.met_facebook_url))
                .setListener(createEventForPlatform("Facebook Tapped")));
        // Each content description is looked up by a fixed key through UITextRetrieve.
        String hint = UITextRetrieve.getInstance().retrieveAccessibilityHint(context, "Facebook Icon");
        button.setContentDescription(hint);

        // set up twitter button
        button = footer.findViewById(R.id.twitter_share_button);
        button.setOnClickListener(new LaunchLinkListener(context.getString(R.string.met_twitter_url))
                .setListener(createEventForPlatform("Twitter Tapped")));
        hint = UITextRetrieve.getInstance().retrieveAccessibilityHint(context, "Twitter Icon");
        button.setContentDescription(hint);

        // set up instagram button
        button = footer.findViewById(R.id.instagram_share_button);
        button.setOnClickListener(new LaunchLinkListener(context.getString(R.string.met_instagram_url))
                .setListener(createEventForPlatform("Instagram Tapped")));
        hint = UITextRetrieve.getInstance().retrieveAccessibilityHint(context, "Instagram Icon");
        button.setContentDescription(hint);

        // set up pinterest button
        button = footer.findViewById(R.id.pinterest_share_button);
        button.setOnClickListener(new LaunchLinkListener(context.getString(R.string.met_pinterest_url))
                .setListener(createEventForPlatform("Pinterest Tapped")));
        hint = UITextRetrieve.getInstance().retrieveAccessibilityHint(context, "Pinterest Icon");
        button.setContentDescription(hint);

        // Fonts are applied from tags across the whole footer after the buttons are wired.
        FontSetter.setFontUsingTag(footer);
        TextView footerMessage = (TextView) footer
                .findViewById(R.id.footer_message);
        BackgroundHelper.setBackground(footer, new ColorStateDrawable(mHexColor));
        // The HTML message is set only when the text view exists and the text is non-empty.
        if (footerMessage != null && !TextUtils.isEmpty(mFooterText)) {
            footerMessage.setText(Html.fromHtml(mFooterText));
        }
        return footer;
    }

    /**
     * The label is captured in a new listener, so each platform reports its own footer social
     * action.
     */
    View.OnClickListener createEventForPlatform(final String label) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UIActionCategory().newFooterSocialAction(label).send(v.getContext());
            }
        };
    }


    class FooterViewHolder extends CellAdapter.CellViewHolder<Frame> {

        public FooterViewHolder(View itemView, Frame data,
                CellAdapter.IndexResolver resolver) {
            super(itemView, data, resolver);
        }

        /**
         * Nothing to bind: the footer's content was fixed in setupFooter.
         */
        @Override
        public void setData(Cursor cursor, int errorState) {

        }
    }
}
