/*
 * Call-to-action row for rows whose type is exactly "not_a_member". It is filled with prompt text
 * from UITextRetrieve and opens the membership screen when tapped. All text and the click handler
 * are set once in the holder's constructor. setData is empty, so rebinding a recycled holder
 * leaves them unchanged.
 */
package org.torvodex.android.met.v2.primary;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.UIActionCategory;
import org.torvodex.android.met.app.CardViewHolder;
import org.torvodex.android.met.content.Dashboard;
import org.torvodex.android.met.content.UITextRetrieve;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.Frame;
import org.torvodex.android.met.drawer.DrawerItemDetailsActivity;
import org.torvodex.android.met.supplementary.BecomeAMemberFragment;
import org.torvodex.android.met.v2.cell.CellAdapter;

public class NotAMemberCell extends CardCell{

    @Override
    public boolean accepts(Frame data, Cursor cursor) {
        String value = null;

        // getColumnIndex returns -1 when the column is absent; such rows are rejected instead of
        // being read.
        int column = cursor.getColumnIndex("type");
        if (column != -1) {
            value = cursor.getString(column);
        }
        // This is an exact match, unlike the substring tests in the other cells.
        return value != null && value.equals("not_a_member");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_list_cell_not_a_member;
    }

    @Override
    public CellAdapter.CellViewHolder onCreateViewHolder(Frame data, CellAdapter.IndexResolver resolver, String query,
            ViewGroup parent, int viewType) {
        return new NotAMemberViewHolder(inflateView(parent), data, resolver);
    }

    class NotAMemberViewHolder extends CardViewHolder {

        public NotAMemberViewHolder(View itemView, Frame data, CellAdapter.IndexResolver resolver) {
            super(itemView, data, resolver);
            UITextRetrieve retrieve = UITextRetrieve.getInstance();

            // Both strings are looked up by fixed keys through UITextRetrieve.
            String notAMember = retrieve.retrieve(itemView.getContext(), "MemberPrimaryPrompt");
            String memberCopy = retrieve.retrieve(itemView.getContext(), "MemberPrimaryCopy");

            final TextView title = (TextView) itemView.findViewById(R.id.card_title);
            title.setText(notAMember);
            // The member copy goes into the card_title_textview view, under the prompt in
            // card_title.
            final TextView subtitle = (TextView) itemView.findViewById(R.id.card_title_textview);
            subtitle.setText(memberCopy);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UIActionCategory().newCTAButtonPress("Not a Member").send(v.getContext());
                    // The analytics event and the intent come before the Dashboard check. In any
                    // other context the tap is recorded but no screen opens.
                    Intent intent = new Intent(v.getContext(), DrawerItemDetailsActivity.class);
                    intent.putExtra("@f",
                            BecomeAMemberFragment.class.getName());
                    if (v.getContext() instanceof Dashboard) {
                        // The "membership" card is fetched from the Dashboard and passed as the
                        // "@c" extra beside the fragment name in "@f".
                        Card card = ((Dashboard) v.getContext()).getCard("membership");
                        intent.putExtra("@c", card);
                        v.getContext().startActivity(intent);
                    }
                }
            });

        }

        @Override
        public void setData(Cursor cursor, int errorState) {

        }
    }
}
