/*
 * Binds the membership call-to-action card and opens the membership details when it is tapped. The
 * card's title and copy are fetched by key through UITextRetrieve each time the card is bound. A
 * click logs an analytics event and then calls getDashboardUri, which reads the dashboard feed's
 * path from the feed table and turns it into a content URI. The handler queries that URI for the
 * row with id 'membership' and starts DrawerItemDetailsActivity with the become-a-member fragment
 * and that card. Each cursor is closed once its single row has been read.
 */
package org.torvodex.android.met.v2.primary;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.UIActionCategory;
import org.torvodex.android.met.content.UITextRetrieve;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.CardReader;
import org.torvodex.android.met.data.MetAPIContract;
import org.torvodex.android.met.drawer.DrawerItemDetailsActivity;
import org.torvodex.android.met.supplementary.BecomeAMemberFragment;

public class PromotionCell {
    private static final String NONMEMBER_CARD_STATE = "";

    /**
     * Bind a 'become a member' CTA card to the view
     */
    protected void bindPromotionCell(int position, Card card, View view) {
        UITextRetrieve retrieve = UITextRetrieve.getInstance();
        String memberPrimaryPrompt = retrieve.retrieve(view.getContext(), "MemberPrimaryPrompt");
        String memberPrimaryCopy = retrieve.retrieve(view.getContext(), "MemberPrimaryCopy");

        ((TextView) view.findViewById(R.id.card_title)).setText(memberPrimaryPrompt);
        ((TextView) view.findViewById(R.id.card_title_textview)).setText(memberPrimaryCopy);

        // A new click listener is installed on every bind, replacing the one from the view's
        // previous binding.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UIActionCategory().newCTAButtonPress("Not a Member").send(v.getContext());
                Intent intent = new Intent(v.getContext(), DrawerItemDetailsActivity.class);
                // The "@f" extra carries the fragment class as a name string, and the "@c" extra
                // below carries the card for that fragment.
                intent.putExtra("@f", BecomeAMemberFragment.class.getName());

                // The membership card is looked up at click time, not at bind time, so the
                // activity gets whatever the dashboard feed holds at that moment.
                Cursor cursor = v.getContext().getContentResolver().query(getDashboardUri(v.getContext()), null, "id = 'membership'", null, null);
                cursor.moveToFirst();

                CardReader reader = new CardReader();
                Card membershipCard = reader.read(cursor);
                cursor.close();
                intent.putExtra("@c", membershipCard);


                v.getContext().startActivity(intent);
            }
        });
    }

    public Uri getDashboardUri(Context context) {
        Cursor cursor = context.getContentResolver().query(MetAPIContract.FeedColumns.CONTENT_URI, null, "type = 'dashboard'", null, null);
        cursor.moveToFirst();
        final String feed = cursor.getString(cursor.getColumnIndex("path"));
        cursor.close();

        // Dots in the feed path become underscores before it is appended as one path segment, so a
        // path "a.b" yields the base URI plus "/a_b".
        return MetAPIContract.BASE_CONTENT_URI.buildUpon().appendPath(feed.replace(".", "_")).build();
    }
}
