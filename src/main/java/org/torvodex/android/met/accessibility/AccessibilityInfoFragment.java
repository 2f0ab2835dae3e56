/*
 * Shows one accessibility page for a Card passed in the fragment arguments. onCreateView only
 * inflates the layout. onViewCreated parses the card's description with AccessibilityHtmlHandler
 * and fills an image, header, subheader, a table of icon and text rows, a footer and link buttons
 * from what the handler extracted. Each button gets a LaunchLinkListener built with its link. That
 * listener carries an extra listener that reports the button's label through
 * WebviewActionCategory. FontSetter runs on the inflated layout and again after the rows and
 * buttons are added.
 */
package org.torvodex.android.met.accessibility;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.WebviewActionCategory;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.html.AccessibilityHtmlHandler;
import org.torvodex.android.met.view.FontSetter;
import org.torvodex.android.met.view.LaunchLinkListener;
import org.torvodex.android.met.widget.URINetworkImageView;

public class AccessibilityInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.screen_accessibility_info, container, false);

        // onViewCreated calls this again once the table rows and buttons have been added.
        FontSetter.setFontUsingTag(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The arguments must hold a Card under ARG_CARD; AccessibilityTabFragment puts one there
        // for each page. compile is called before any getter on the handler.
        Card card = getArguments().getParcelable(AccessibilityTabFragment.ARG_CARD);
        AccessibilityHtmlHandler accessibilityHtmlHandler = new AccessibilityHtmlHandler();
        accessibilityHtmlHandler.compile(card.getDescription());

        URINetworkImageView mainImage = (URINetworkImageView) view.findViewById(R.id.card_image);
        mainImage.setImageUrl(accessibilityHtmlHandler.getMainUrl());

        TextView headerTextView = (TextView) view.findViewById(R.id.header_textview);
        headerTextView.setText(accessibilityHtmlHandler.getHeader());

        TextView subHeaderTextView = (TextView) view.findViewById(R.id.subheader_textview);
        subHeaderTextView.setText(accessibilityHtmlHandler.getSubHeader());

        setupInformationTable(view, accessibilityHtmlHandler);

        TextView footerTextView = (TextView) view.findViewById(R.id.footer);
        // The footer is HTML, and Html.fromHtml turns it into styled text.
        footerTextView.setText(Html.fromHtml(accessibilityHtmlHandler.getFooterInformation()));

        ViewGroup buttonContainer = (ViewGroup) view.findViewById(R.id.buttons_container);
        setupButtons(buttonContainer, accessibilityHtmlHandler);

        // Second pass, covering the table rows and buttons that were added after the first one.
        FontSetter.setFontUsingTag(view);
    }

    /**
     * Adds the more-about-accessibility button and the related-programs button, each only when the
     * handler has a label for it. It then adds one button per label and link pair from getButtons,
     * in that order. Every button is inflated from view_tag_button_a without attaching and is then
     * added to the container explicitly.
     */
    protected void setupButtons(ViewGroup buttonsContainer, AccessibilityHtmlHandler accessibilityHtmlHandler) {
        LayoutInflater inflater = LayoutInflater.from(buttonsContainer.getContext());
        if (accessibilityHtmlHandler.hasMoreAboutAccessibilityLabel()) {
            View item = inflater.inflate(R.layout.view_tag_button_a, buttonsContainer, false);
            final TextView text = (TextView) item.findViewById(R.id.text);
            text.setText(accessibilityHtmlHandler.getMoreAboutAccessibilityLabel());
            // The label is read from the TextView at click time, so the analytics event carries
            // the text shown on the button.
            text.setOnClickListener(new LaunchLinkListener(accessibilityHtmlHandler.getMoreAboutAccessibilityLink())
                .setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String label = text.getText().toString();
                        new WebviewActionCategory().newCTAAccessibility(label).send(v.getContext());
                    }
                }));
            buttonsContainer.addView(item);
        }
        if (accessibilityHtmlHandler.hasRelatedProgramsLabel()) {
            View item = inflater.inflate(R.layout.view_tag_button_a, buttonsContainer, false);
            final TextView text = (TextView) item.findViewById(R.id.text);
            text.setText(accessibilityHtmlHandler.getRelatedProgramsLabel());
            text.setOnClickListener(new LaunchLinkListener(accessibilityHtmlHandler.getRelatedProgramsLink())
                .setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String label = text.getText().toString();
                        new WebviewActionCategory().newCTAAccessibility(label).send(v.getContext());
                    }
                }));
            buttonsContainer.addView(item);
        }

        // In each pair, first is the label and second is the link; an empty list adds no more
        // buttons.
        for (Pair<String, String> pair : accessibilityHtmlHandler.getButtons()) {
            View item = inflater.inflate(R.layout.view_tag_button_a, buttonsContainer, false);
            final TextView text = (TextView) item.findViewById(R.id.text);
            text.setText(pair.first);
            text.setOnClickListener(new LaunchLinkListener(pair.second)
                .setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String label = text.getText().toString();
                        new WebviewActionCategory().newCTAAccessibility(label).send(v.getContext());
                    }
                }));
            buttonsContainer.addView(item);
        }
    }

    /**
     * Each table index i becomes one view_accessibility_row. The row's child 0 must be an
     * ImageView, filled from the left column, and child 1 a TextView, filled from the right
     * column. Rows are appended full width with wrapped height; a table size of 0 adds no rows.
     */
    protected void setupInformationTable(View rootView, AccessibilityHtmlHandler accessibilityHtmlHandler) {
        LinearLayout gridlayout = (LinearLayout) rootView.findViewById(R.id.gridlayout);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i=0; i<accessibilityHtmlHandler.getTableSize(); i++) {
            // The row is inflated without attaching so that it can be added below with explicit
            // layout params.
            ViewGroup tableRow = (ViewGroup) inflater.inflate(R.layout.view_accessibility_row, gridlayout, false);

            addImageView(accessibilityHtmlHandler.getLeftColumnAt(i), ((ImageView) tableRow.getChildAt(0)));
            addTextView(accessibilityHtmlHandler.getRightColumnAt(i), ((TextView) tableRow.getChildAt(1)));

            gridlayout.addView(tableRow, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Picks a bundled drawable by testing the URL for substrings in order, and the first match
     * wins. E.g. a URL containing both "icon_wheelchair" and "listen" gets icn_accessible. A null
     * URL or no match leaves the ImageView unchanged. The same ImageView is returned either way.
     */
    ImageView addImageView(String url, ImageView myImageView) {
        // -1 means no pattern matched, so no image is set.
        int resource = -1;
        if (url != null) {
            if (url.contains("icon_wheelchair")) {
                resource = R.drawable.icn_accessible;
            } else if (url.contains("icon_fm")) {
                resource = R.drawable.icn_assistivelisteningsystem;
            } else if (url.contains("listen")) {
                resource = R.drawable.icn_signlanguage;
            } else if (url.contains("icon_blind")) {
                resource = R.drawable.icn_lowvisionsignlang;
            } else if (url.contains("icon_audio_guide")) {
                resource = R.drawable.icn_audioguide;
            }

            if (resource != -1) {
                myImageView.setImageResource(resource);
            }
        }
        return myImageView;
    }

    /**
     * Renders the HTML, then Linkify.ALL turns web addresses, email addresses, phone numbers and
     * map addresses in the text into links.
     */
    TextView addTextView(String information, TextView myTextView) {
        myTextView.setText(Html.fromHtml(information));
        Linkify.addLinks(myTextView, Linkify.ALL);
        return myTextView;
    }
}
