/*
 * Shows feed rows whose type is "tweet" in the latest-list layout, using CardCell's inflation and
 * CardViewHolder's child views. accepts selects the rows. onCreateViewHolder inflates the layout
 * named by getLayoutId. bindCardCell fills the image, the HTML description with linked text, and
 * the time elapsed since the start date. It also makes a tap on the row open the card URL in
 * WebActivity.
 */
package org.torvodex.android.met.v2.primary;

import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;

import org.torvodex.android.met.R;
import org.torvodex.android.met.app.CardViewHolder;
import org.torvodex.android.met.app.WebActivity;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.Frame;
import org.torvodex.android.met.v2.cell.CellAdapter;
import org.torvodex.android.met.widget.URINetworkImageView;

public class TwitterCell extends CardCell {
    @Override
    public boolean accepts(Frame data, Cursor cursor) {
        // The type is compared ignoring case, so "Tweet" and "TWEET" also select this cell.
        return cursor.getString(cursor.getColumnIndex("type")).equalsIgnoreCase("tweet");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_list_cell_latest;
    }

    @Override
    public CellAdapter.CellViewHolder onCreateViewHolder(Frame data, CellAdapter.IndexResolver indexResolver, String searchTerm, ViewGroup parent, int viewType) {
        return new TwitterViewHolder(inflateView(parent), data, indexResolver);
    }

    class TwitterViewHolder extends CardViewHolder {
        public TwitterViewHolder(View itemView, Frame data, CellAdapter.IndexResolver indexResolver) {
            super(itemView, data, indexResolver);
        }

        @Override
        protected void bindCardCell(int position, Card card, View view) {
            ((URINetworkImageView) cardImage).setImageUrl(card.getImage());
            // The description is parsed as HTML into styled text first, and plain URLs, emails,
            // phone numbers and addresses in the visible text are then turned into links.
            cardTitle.setText(Html.fromHtml(card.getDescription()));
            Linkify.addLinks(cardTitle, Linkify.ALL);
            // One fixed link color, given as a hex string, is applied to every link in the title.
            cardTitle.setLinkTextColor(Color.parseColor("#0E9FA5"));
            // The elapsed-time text is computed from the card's start date by the holder's time
            // policy.
            cardEndDate.setText(getTimePolicy().getTimeElapsed(card.getStartDate()));
            // The whole row opens the card's URL, while taps on individual links inside the title
            // follow those links.
            view.setOnClickListener(new WebActivity.OnClickLauncher(card.getUrl()));
        }
    }
}
