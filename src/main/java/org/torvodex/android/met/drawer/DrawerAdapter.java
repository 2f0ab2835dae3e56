/*
 * Supplies the navigation drawer list's rows, splitting positions into three row kinds: positions
 * 0 to 6 use the featured layout, position 7 is a spacer that cannot be selected, and 8 onward use
 * the normal layout. getView reuses a recycled row or inflates the layout for the position's kind.
 * Each non-spacer row's title view is cached in a holder kept under a view tag. It then binds the
 * item name and, for a few known titles, an accessibility description.
 */
package org.torvodex.android.met.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.torvodex.android.met.R;
import org.torvodex.android.met.content.UITextRetrieve;
import org.torvodex.android.met.view.FontSetter;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * View-type ids double as indexes into the ListView's recycle pools, so they must stay within
     * 0 to getViewTypeCount() - 1.
     */
    public static final int TYPE_FEATURED = 0;
    public static final int TYPE_NORMAL   = 1;
    public static final int TYPE_SPACE    = 2;

    private List<DrawerItem> mDrawerItems;

    public DrawerAdapter(Context context, int resource, List<DrawerItem> items) {
        super(context, resource, items);

        mDrawerItems = items;
    }
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, or ListView may
        // hand a row of the wrong layout back as convertView.
        return 3;
    }
    @Override
    public int getItemViewType(int position) {
        // Position 7 is the spacer; for example 3 maps to TYPE_FEATURED and 9 to TYPE_NORMAL.
        if (position == 7) {
            return TYPE_SPACE;
        } else if (position < 7) {
            return TYPE_FEATURED;
        } else {
            return TYPE_NORMAL;
        }
    }
    @Override
    public boolean isEnabled(int position) {
        // Disabling the spacer keeps it from being clicked or highlighted; every other position
        // stays enabled.
        return position != 7;
    }
    protected int getLayoutForType(int type) {

        int layoutToUse;

        if (type == TYPE_FEATURED) {
            layoutToUse = R.layout.view_list_cell_drawer_featured;
        } else if (type == TYPE_NORMAL) {
            layoutToUse = R.layout.view_list_cell_drawer;
        } else {
            // Any type other than featured or normal, which in practice is TYPE_SPACE, gets the
            // spacer layout.
            layoutToUse = R.layout.view_list_cell_drawer_space;
        }

        return layoutToUse;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        DrawerItemHolder itemHolder = null;
        int type = getItemViewType(position);

        if (convertView == null) {
            int resourceId;
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            resourceId = getLayoutForType(getItemViewType(position));

            // Inflating with the parent but attachToRoot false gives correct layout params while
            // leaving it to ListView to add the row.
            view = inflater.inflate(resourceId, parent, false);

            // Spacer rows carry no title, so they get no holder and no font setup.
            if (type != TYPE_SPACE) {
                itemHolder = new DrawerItemHolder();
                itemHolder.itemText = (TextView) view.findViewById(R.id.title);

                view.setTag(R.id.view_holder, itemHolder);
                // Fonts are applied only when a row is first inflated; recycled rows keep the
                // fonts they already have.
                FontSetter.setFontUsingTag(view);
            }

        } else {
            view = convertView;

            if (type != TYPE_SPACE) {
                // Because recycling is per view type, a reused non-spacer row is one inflated in
                // the branch above, so its holder tag is present.
                itemHolder = (DrawerItemHolder) view.getTag(R.id.view_holder);
            }
        }

        if (type != TYPE_SPACE) {
            // The spacer position is never read from the list, even though it holds an entry at
            // index 7.
            DrawerItem drawerItem = mDrawerItems.get(position);

            itemHolder.itemText.setText(drawerItem.getItemName());

            //set custom content description
            CharSequence currentContentOnView = view.getContentDescription();
            // Only titles that getContentDescriptionKey recognises get a key; any other title
            // yields null.
            String contentDescriptionKey = getContentDescriptionKey(drawerItem.getItemName());

            if (contentDescriptionKey != null) {
                //for a11y
                view.setContentDescription(contentDescriptionKey + " " +
                        UITextRetrieve.getInstance().retrieveAccessibilityHint(view.getContext(), contentDescriptionKey));
            } else {
                // With no key, the description read before binding is written back, so the row
                // keeps whatever description it already had.
                view.setContentDescription(currentContentOnView);
            }
        }
        return view;
    }

    /**
     * Matches the title case-insensitively and returns its canonical spelling, so "get tickets"
     * becomes "Get Tickets". Unknown titles return null. The title must be non-null, since
     * equalsIgnoreCase is called on it.
     */
    private String getContentDescriptionKey(String title) {
        String contentDescriptionTag = null;
        if (title.equalsIgnoreCase("Send Feedback")) {
            contentDescriptionTag = "Send Feedback";
        } else if (title.equalsIgnoreCase("Terms & Conditions")) {
            contentDescriptionTag = "Terms & Conditions";
        } else if (title.equalsIgnoreCase("Privacy Policy")) {
            contentDescriptionTag = "Privacy Policy";
        } else if (title.equalsIgnoreCase("Favorites")) {
            contentDescriptionTag = "Favorites";
        } else if (title.equalsIgnoreCase("Privacy Policy")) {
            contentDescriptionTag = "Privacy Policy";
        } else if (title.equalsIgnoreCase("Shop The Met Store")) {
            contentDescriptionTag = "Shop The Met Store";
        } else if (title.equalsIgnoreCase("Get Tickets")) {
            contentDescriptionTag = "Get Tickets";
        }

        return contentDescriptionTag;
    }

    /**
     * Caches the title TextView so a recycled row can be rebound without looking up its child view
     * again.
     */
    private static class DrawerItemHolder {
        TextView itemText;
    }
}
