/*
 * Shows a Card's HTML description as native views. onCreateView reads the Card from the arguments
 * bundle, compiles its description with HtmlHandler, attaches the resulting views into
 * html_container and then records a screen view. Each attached view goes through
 * handleSpecialAnnouncements and then the onHTMLViewAttached hook, and link clicks log an
 * analytics call-to-action chosen by the card id. Subclasses can change the layout through
 * getLayoutId and reach the card through getCard.
 */
package org.torvodex.android.met.html;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.ScreenView;
import org.torvodex.android.met.analytics.WebviewActionCategory;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.view.FontSetter;

public class HtmlHandlerFragment extends Fragment {

    /**
     * One instance is reused for every click; each click records one event and sends it.
     */
    WebviewActionCategory mCategory;
    private Card mCard;

    protected int getLayoutId() {
        return R.layout.screen_html_handler;
    }

    protected Card getCard() {
        return mCard;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View contentView = inflater.inflate(getLayoutId(), container, false);
        mCategory = new WebviewActionCategory();
        // With no arguments, or no Card under the key Card, nothing is compiled and a toast is
        // shown instead.
        if (getArguments() != null) {
            mCard = getArguments().getParcelable("Card");
        }

        if (mCard != null) {

            HtmlHandler htmlHandler = new HtmlHandler();
            htmlHandler.compile(mCard.getDescription());

            ViewGroup root = (ViewGroup) contentView.findViewById(R.id.html_container);
            htmlHandler.attachViews(getActivity(), root, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is the clicked view's text; an id that matches none of the
                    // branches still reaches send.
                    String label = ((TextView) v).getText().toString();
                    String id = mCard.getId();
                    if ("clositers.visit".equals(id)) {
                        mCategory.newCTATheCloistersMuseumAndGardens(label);
                    }
                    else if ("giving".equals(id)) {
                        mCategory.newCTAGiveToTheMet(label);
                   }
                   else if ("membership".equals(id)) {
                        mCategory.newCTABecomeAMember(label);
                    }
                    else if ("accessibility".equals(id)) {
                        mCategory.newCTAAccessibility(label);
                    }
                    else if ("met.visit".equals(id)) {
                        mCategory.newCTAMetropolitanMuseumOfArt(label);
                    }
                    else if ("breuer.visit".equals(id)) {
                        mCategory.newCTATheMetBreuer(label);
                    }
                    mCategory.send(v.getContext());
                }
            }, new HtmlHandler.OnViewAttach() {
                @Override
                public void onViewAttach(View view, String text) {
                    handleSpecialAnnouncements(view, text);
                    onHTMLViewAttached(view, text);
                }
            });

            // Sent once per view creation, and only when a card was present.
            sendScreenView();
        } else {
            Toast.makeText(getContext(), "An error occurred.", Toast.LENGTH_SHORT).show();
        }

        // Runs in both branches, so the layout gets its fonts even after the error toast.
        FontSetter.setFontUsingTag(contentView);
        return contentView;
    }

    /**
     * Maps the card id to a screen name; an id outside the six known ones leaves the name null,
     * and nothing is sent.
     */
    private void sendScreenView() {

        ScreenView screenView = new ScreenView();
        String screenName = null;
        String id = mCard.getId();

        if ("clositers.visit".equals(id)) {
            screenName = "The Met Cloisters";
        }
        else if ("giving".equals(id)) {
            screenName = "Give to the Met";
        }
        else if ("membership".equals(id)) {
            screenName = "Become a Member";
        }
        else if ("accessibility".equals(id)) {
            screenName = "Accessibility";
        }
        else if ("met.visit".equals(id)) {
            screenName = "The Met Fifth Avenue";
        }
        else if ("breuer.visit".equals(id)) {
            screenName = "The Met Breuer";
        }
        if (!TextUtils.isEmpty(screenName)) {
            screenView.setScreenName(screenName).send(getActivity());
        }
    }

    /**
     * Hook for subclasses, called for each attached view after handleSpecialAnnouncements; empty
     * here.
     */
    protected void onHTMLViewAttached(View view, String text) {}

    /**
     * text is the entry's raw markup, so the class attribute and inline style can be read here.
     */
    protected void handleSpecialAnnouncements(View view, String text) {

        // colors special announcement text with the inline style color, red by default
        if (!TextUtils.isEmpty(text) && text.contains("class=\"special_announcement\"") && view instanceof TextView) {
            // Opaque red fallback, kept when the color cannot be read.
            int color = 0xffff0000;
            try {
                // Takes what follows the first color: up to the next semicolon. Example: color:
                // #336699; yields 336699, which has six digits, so ff is prefixed for full
                // opacity, giving ff336699, parsed as a long and cast to the ARGB int. Eight
                // digits are used as they are; a missing color or bad hex throws, and the red
                // stays.
                String hex = text.split("color:", 2)[1].split(";", 2)[0].replace("#", "").trim();
                if (hex.length() == 6) {
                    hex = "ff" + hex;
                }
                color = (int) Long.parseLong(hex, 16);
            } catch (Throwable ignore) {}

            ((TextView) view).setTextColor(color);
        }
    }
}
