/*
 * Builds the drawer's header view from a title, a subtext and an image resource. The values are
 * set through chained setters that each return this, and build() then inflates the header layout
 * and copies them into its views. Each build() call inflates a fresh view, so set the values
 * first.
 */
package org.torvodex.android.met.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.torvodex.android.met.R;
import org.torvodex.android.met.view.FontSetter;

public class DrawerHeaderItem {

    private String title;
    private String subtext;
    private int imgResId;

    public DrawerHeaderItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public DrawerHeaderItem setSubtext(String subtext) {
        this.subtext = subtext;
        return this;
    }

    public DrawerHeaderItem setImgResId(int imgResId) {
        this.imgResId = imgResId;
        return this;
    }

    /**
     * The view is inflated against the parent only for layout params and is not attached; the
     * caller adds it, for example as a list header.
     */
    public View build(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_list_header_drawer, parent, false);
        ImageView imageView;
        TextView titleText;
        TextView subText;

        imageView = (ImageView) view.findViewById(R.id.headerImage);
        titleText = (TextView) view.findViewById(R.id.headerTitle);
        subText = (TextView) view.findViewById(R.id.headerDetails);

        titleText.setText(title);
        subText.setText(subtext);
        imageView.setImageResource(imgResId);

        // Runs after the text is set, so the tagged text views get their fonts along with their
        // content.
        FontSetter.setFontUsingTag(view);

        return view;
    }
}
