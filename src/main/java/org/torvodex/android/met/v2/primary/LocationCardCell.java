/*
 * Half-width card for rows tagged "location". It binds the image, title and subtitle directly from
 * cursor columns and opens a location details screen when tapped. On tap, the Card is looked up by
 * the row's id through the hosting Dashboard activity. DrawerItemDetailsActivity is then started
 * with the fragment class name and the card as extras.
 */
package org.torvodex.android.met.v2.primary;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.UIActionCategory;
import org.torvodex.android.met.app.CardViewHolder;
import org.torvodex.android.met.content.Dashboard;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.Frame;
import org.torvodex.android.met.drawer.DrawerItemDetailsActivity;
import org.torvodex.android.met.v2.cell.CellAdapter;
import org.torvodex.android.met.v2.visit.LocationDetailsFragment;

public class LocationCardCell extends FeaturedCardCell{

    @Override
    public boolean accepts(Frame data, Cursor cursor) {
        String tags = cursor.getString(cursor.getColumnIndex("tags"));
        // This is a substring test, so rows tagged "featured_location" pass this check as well as
        // FeaturedLocationCardCell's.
        return tags != null && tags.contains("location");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_list_cell_visit_location;
    }

    @Override
    public int getSpanSize(int span) {
        // Integer division: span 4 gives 2, span 3 gives 1.
        return span / 2;
    }

    @Override
    public CellAdapter.CellViewHolder onCreateViewHolder(Frame data, CellAdapter.IndexResolver resolver, String query,
            ViewGroup parent, int viewType) {
        return new LocationViewHolder(inflateView(parent), data, resolver);
    }

    class LocationViewHolder extends CardViewHolder {
        public LocationViewHolder(View itemView,Frame data, CellAdapter.IndexResolver resolver) {
            super(itemView, data, resolver);
        }

        @Override
        public void setData(Cursor cursor, int errorState) {
            // The image column holds a drawable resource name. getIdentifier returns 0 when no
            // drawable in this package has that name.
            String imageName = cursor.getString(cursor.getColumnIndex("image"));
            int id = cardImage.getResources().getIdentifier(imageName,"drawable",cardImage.getContext().getPackageName());
            cardImage.setImageResource(id);
            cardTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
            // The row's subtitle is shown in the holder's end-date view.
            cardEndDate.setText(cursor.getString(cursor.getColumnIndex("subtitle")));

            // The id is copied into a final local for the listener. The listener is replaced on
            // every bind, so a recycled holder opens its current row.
            final String locationId = cursor.getString(cursor.getColumnIndex("id"));
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLocationDetails(locationId,rootView);
                }
            });

        }

        void showLocationDetails(final String locationId, final View rootView) {
            Context context = rootView.getContext();
            // Only a Dashboard context can supply the card; any other context ignores the tap, and
            // no analytics event is sent.
            if (context instanceof Dashboard) {
                new UIActionCategory().newVisitItemTapped(UIActionCategory.findVisitItemLabelById(locationId))
                        .send(context);
                Card card = ((Dashboard) context).getCard(locationId);
                Class<? extends Fragment> fragmentClass= LocationDetailsFragment.class;
                Intent intent = new Intent(context, DrawerItemDetailsActivity.class);
                // The extras "@f" (fragment class name) and "@c" (card) tell
                // DrawerItemDetailsActivity what to show.
                intent.putExtra("@f",fragmentClass.getName());
                intent.putExtra("@c",card);

                // If no activity can be started, a short Snackbar error is shown instead of the
                // exception propagating.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Snackbar.make(rootView, R.string.error_occurred_while_completing_action, Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }
}
