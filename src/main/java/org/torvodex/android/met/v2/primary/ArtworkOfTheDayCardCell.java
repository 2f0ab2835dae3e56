/*
 * Card cell for rows whose type contains "AOTD". It adds a subtitle to the standard card and
 * handles taps with its own listener. A tap sends an analytics event, then opens card details for
 * the tapped card. The details are loaded from a URI that keeps the frame's scheme and authority
 * but uses the fixed path aotd_xml.
 */
package org.torvodex.android.met.v2.primary;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.UIActionCategory;
import org.torvodex.android.met.app.CardViewHolder;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.Frame;
import org.torvodex.android.met.v2.cell.CellAdapter;

public class ArtworkOfTheDayCardCell extends CardCell{
    @Override
    public boolean accepts(Frame data, Cursor cursor) {
        // The check is a case-sensitive substring test, so any type string that includes "AOTD" is
        // accepted.
        String type = cursor.getString(cursor.getColumnIndex("type"));
        return type != null && type.contains(
                "AOTD");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_list_cell_artwork_of_the_day;
    }

    @Override
    public CellAdapter.CellViewHolder onCreateViewHolder(Frame data, CellAdapter.IndexResolver resolver, String query,
            ViewGroup parent, int viewType) {
        return new AOTDCardViewHolder(inflateView(parent), data, resolver);
    }

    class AOTDCardViewHolder extends CardViewHolder {

        private final TextView cardSubtitle;

        public AOTDCardViewHolder(View itemView,Frame data, CellAdapter.IndexResolver resolver) {
            super(itemView, data, resolver);
            cardSubtitle = (TextView) itemView.findViewById(R.id.card_subtitle_textview);
        }

        @Override
        protected void setOnClickListener(View holder, Card card, int index) {
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UIActionCategory().newVisitItemTapped("Artwork of the Day")
                            .setScreenName("Visit").send(v.getContext());
                    // The cast requires the tapped view's context to be an Activity.
                    Activity activity = (Activity) v.getContext();
                    Uri dataUri = getData().getUri();
                    dataUri = Uri.parse(dataUri.getScheme()+"://"+dataUri.getAuthority()+
                            "/"+"aotd_xml");
                    // The details screen opens without paging. It gets the tapped card's index,
                    // its id and the card itself.
                    newCardDetailsActivityStarter()
                            .setIsPager(false)
                            .setUri(dataUri)
                            .setIndex(index)
                            .setCardId(card.getId())
                            .setCard(card)
                            .startActivity(activity);
                }
            });
        }

        @Override
        protected void bindCardCell(int position, Card card, View holder) {
            // The superclass binds the shared card fields first; then the subtitle view, which
            // only this layout has, is filled.
            super.bindCardCell(position, card,holder);
            cardSubtitle.setText(card.getSubTitle());
        }
    }
}
