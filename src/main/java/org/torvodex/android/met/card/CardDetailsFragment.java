/*
 * Shows the details of one card inside a fragment. newInstance packs the card, a tint color and a
 * frame name into the argument bundle, and onViewCreated unpacks them. onViewCreated then fills,
 * shows or hides each view from the card's fields, tints the buttons with the color, wires the
 * share, web, calendar, similar-events and registration handlers, and sends analytics. mCard and
 * mFrameName are set only in onViewCreated, and the click listeners and the helper methods all
 * read them, so they need onViewCreated to have run first.
 */
package org.torvodex.android.met.card;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.ScreenView;
import org.torvodex.android.met.analytics.ShareItemCategory;
import org.torvodex.android.met.analytics.UIActionCategory;
import org.torvodex.android.met.analytics.WebviewActionCategory;
import org.torvodex.android.met.content.UITextRetrieve;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.text.LocationTextFormat;
import org.torvodex.android.met.text.TimeFormatPolicy;
import org.torvodex.android.met.view.BackgroundHelper;
import org.torvodex.android.met.view.CalendarActivityLauncher;
import org.torvodex.android.met.view.FontSetter;
import org.torvodex.android.met.view.LaunchLinkListener;
import org.torvodex.android.met.widget.ColorStateDrawable;
import org.torvodex.android.met.widget.TextViewImageLoader;
import org.torvodex.android.met.widget.URINetworkImageView;

public class CardDetailsFragment extends Fragment
{
    /**
     * Bundle keys for the fragment arguments. newInstance writes them, and getColor and
     * onViewCreated read them. They are package-visible, so other classes in this package can read
     * the same arguments.
     */
    static final String ARG_CARD       = "@c";
    static final String ARG_COLOR      = "@cl";
    static final String ARG_FRAME_NAME = "@fn";

    /**
     * Stays null until onViewCreated reads it from the arguments, so getCard and every listener
     * depend on that call having happened.
     */
    private Card   mCard;
    private String mFrameName;

    /**
     * Stores the values through setArguments rather than in fields, so a fragment that Android
     * re-creates from its saved state gets the same card, color and frame name back.
     */
    public static CardDetailsFragment newInstance(Card card, int color, String frameName)
    {
        CardDetailsFragment cardDetailsFragment = new CardDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CARD, card);
        args.putString(ARG_FRAME_NAME, frameName);
        args.putInt(ARG_COLOR, color);

        cardDetailsFragment.setArguments(args);
        return cardDetailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.screen_card_details, container, false);
        FontSetter.setFontUsingTag(view);

        return view;
    }

    public int getColor()
    {
        // Falls back to -1 when no color was stored, whereas onViewCreated reads the same key with
        // the default of 0.
        return(getArguments().getInt(ARG_COLOR, -1));
    }

    private void sendScreenView()
    {
        // Builds the screen name as frame plus title: frame "Exhibitions" and title "Spring Show"
        // give "Exhibitions - Spring Show". Its only caller is the branch of onViewCreated that
        // runs when the end date has not passed.
        new ScreenView().setFrame(mFrameName)
                        .setScreenName(mFrameName + " - " + mCard.getTitle())
                        .send(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        final URINetworkImageView image = (URINetworkImageView) view.findViewById(R.id.card_image);

        final TextView title = (TextView) view.findViewById(R.id.card_title_textview);
        final TextView subtitleTextView = (TextView) view.findViewById(R.id.subtitle_textview);
        final TextView endDate = (TextView) view.findViewById(R.id.card_end_time_textview);
        final TextView location = (TextView) view.findViewById(R.id.location_textview);
        final TextView price = (TextView) view.findViewById(R.id.price_textview);
        final TextView sponsor = (TextView) view.findViewById(R.id.sponsor_textview);

        final TextView description = (TextView) view.findViewById(R.id.description_textview);

        final Button shareThis = (Button) view.findViewById(R.id.share_button);
        final Button viewWeb = (Button) view.findViewById(R.id.view_on_web_button);
        final Button calendarButton = (Button) view.findViewById(R.id.save_to_calendar_button);
        final TextView tagView = (TextView) view.findViewById(R.id.card_tag_textview);


        TextView makerDateText = (TextView) view.findViewById(R.id.maker_date_text);
        TextView date = (TextView) view.findViewById(R.id.dated_text);
        TextView reign = (TextView) view.findViewById(R.id.reign_text);
        TextView geography = (TextView) view.findViewById(R.id.geography_text);
        TextView culture = (TextView) view.findViewById(R.id.culture_text);
        TextView medium = (TextView) view.findViewById(R.id.medium_text);
        TextView dimensions = (TextView) view.findViewById(R.id.dimensions_text);
        TextView accessionNumber = (TextView) view.findViewById(R.id.accession_num_text);
        TextView classification = (TextView) view.findViewById(R.id.classification_text);
        TextView credit = (TextView) view.findViewById(R.id.image_credit_text);

        // The arguments are read here rather than in onCreate, so mCard and mFrameName are set
        // before any listener below can fire.
        final int color = getArguments().getInt(ARG_COLOR);
        mFrameName = getArguments().getString(ARG_FRAME_NAME);
        mCard = getArguments().getParcelable(ARG_CARD);

        // The image height is set to the screen width, which makes the image area square: on a
        // screen 1080 px wide it becomes 1080 x 1080. With no image URL, the whole parent
        // container is hidden rather than just the image view.
        if (!TextUtils.isEmpty(mCard.getImage())) {
            image.getLayoutParams().height = view.getResources().getDisplayMetrics().widthPixels;
            image.setImageUrl(mCard.getImage());
            image.setContentDescription(getString(R.string.accessibility_card_image));
        }
        else {
            ((View) image.getParent()).setVisibility(View.GONE);
        }

        // The price view is only ever made visible here, so with no pricing it keeps whatever
        // visibility the layout gives it.
        if (!TextUtils.isEmpty(mCard.getTicketPricing())) {
            price.setText(mCard.getTicketPricing());
            price.setVisibility(View.VISIBLE);
        }

        title.setText(Html.fromHtml(mCard.getTitle()));

        // Only artwork-of-the-day and object cards get the maker line. A subtitle of only spaces
        // trims to empty and falls back to the dated text. A non-blank subtitle is shown
        // untrimmed.
        if ((mCard.isTypeArtworkOfTheDay() || mCard.isTypeObject()) && mCard.getSubTitle() != null) {
            String subtitle = mCard.getSubTitle().trim();
            if (!TextUtils.isEmpty(subtitle)) {

                makerDateText.setText(mCard.getSubTitle());
            } else {
                makerDateText.setText(mCard.getDated());
            }

            makerDateText.setVisibility(View.VISIBLE);
        }

        String htmlCredit = mCard.getCredit();
        if (!TextUtils.isEmpty(htmlCredit)) {
            // The credit HTML is turned into plain trimmed text and prefixed with the localized
            // label and a space.
            credit.setText(getString(R.string.image_credit) + " " +
                    Html.fromHtml(htmlCredit).toString().trim());
            credit.setVisibility(View.VISIBLE);
            credit.setLinkTextColor(Color.BLACK);
        }

        if (!TextUtils.isEmpty(mCard.getSponsor())) {
            sponsor.setVisibility(View.VISIBLE);
            // The sponsor text goes through TextViewImageLoader with a fixed base URL, not through
            // setText directly.
            new TextViewImageLoader().setBaseUrl("http://www.artgallery.example/").setText(sponsor, mCard.getSponsor());
        }

        // Event cards show a start and end time line and use the subtitle for the primary program.
        // Every other type uses the subtitle for a date range produced by formatDifferentYear.
        if (mCard.isTypeEvent()) {
            endDate.setText(TimeFormatPolicy.getInstance().getEventDetailsTime(mCard.getStartDate(), mCard.getEndDate()));
            endDate.setVisibility(View.VISIBLE);

            setTextAndVisibility(subtitleTextView, mCard.getPrimaryProgram());
        }
        else {
            setTextAndVisibility(
                    subtitleTextView,
                    TimeFormatPolicy.getInstance().formatDifferentYear(mCard.getStartDate(), mCard.getEndDate()));
        }

        // Html.fromHtml puts the object replacement character U+FFFC where an image tag stood.
        // Removing it keeps the plain description from showing a placeholder glyph for each image.
        String text = Html.fromHtml(mCard.getDescription()).toString().trim();
        char objectReplacementChar = '\uFFFC';
        text = text.replace("" + objectReplacementChar, "");

        setTextAndVisibility(description, text);

        // Set Location
        String locationString = new LocationTextFormat().getLocationString(getActivity(), mCard);
        // setTextAndVisibility never hides a view, so an empty location leaves the view as the
        // layout defines it.
        setTextAndVisibility(location, locationString);

        // Update the drawables based on the color
        updateTextViewLeftDrawable(calendarButton, color);
        updateTextViewLeftDrawable(viewWeb, color);

        BackgroundHelper.setBackground(shareThis, new ColorStateDrawable(color));

        // Set listeners for the buttons
        viewWeb.setOnClickListener(new ViewOnMetListener());
        viewWeb.setContentDescription(UITextRetrieve.getInstance().retrieveAccessibilityHint(getActivity(), "View on torvodex.org"));
        shareThis.setOnClickListener(new ShareListener());
        shareThis.setContentDescription(UITextRetrieve.getInstance().retrieveAccessibilityHint(getActivity(), "Share This"));

        // Once the end date has passed, the calendar button is hidden and this whole branch is
        // skipped, including the screen-view analytics at its end.
        if (new TimeFormatPolicy().isDatePassed(mCard.getEndDate())) {
            calendarButton.setVisibility(View.GONE);
        }
        else {
            // Both calendars start at the current time. If either date fails to parse, the
            // calendar button stays hidden rather than saving an event at that time.
            Calendar startCalendar = Calendar.getInstance();
            Calendar endCalendar = Calendar.getInstance();
            int calendarVisibility = View.VISIBLE;

            try {
                Date startParse = new TimeFormatPolicy().parse(mCard.getStartDate());
                Date endParse = new TimeFormatPolicy().parse(mCard.getEndDate());

                startCalendar.setTime(startParse);
                endCalendar.setTime(endParse);
            }
            catch (ParseException e) {
                e.printStackTrace();
                calendarVisibility = View.GONE;
            }

            // The calendar location text comes from UITextRetrieve. It uses one key for cards
            // tagged "cloisters" and another key for all other cards.
            String calendarLocation;
            // If exhibition location address is Cloisters
            if (mCard.hasTag("cloisters")) {
                calendarLocation =
                        UITextRetrieve.getInstance().retrieve(getActivity(), "calendarLocationCloisters");
            }
            else {
                calendarLocation =
                        UITextRetrieve.getInstance().retrieve(getActivity(), "calendarLocationMet");
            }

            // The calendar event body is the card URL, a blank line, and then the same location
            // string shown on screen.
            String calendarDescription = mCard.getUrl() + "\n\n" + new LocationTextFormat().getLocationString(getActivity(), mCard);

            // Only event and exhibition cards get a content description here, so other types keep
            // the one from the layout.
            if (mCard.isTypeEvent()) {
                String retrievedCalendarContent =
                        UITextRetrieve.getInstance()
                                      .retrieveAccessibilityHint(
                                              getActivity(), "Save Event to Calendar");
                calendarButton.setContentDescription(
                        getString(R.string.accessibility_calendar) + " " + retrievedCalendarContent);
            }
            else if (mCard.isTypeExhibition()) {
                calendarButton.setContentDescription(UITextRetrieve.getInstance().retrieveAccessibilityHint(getActivity(), "Save Exhibition to Calendar"));
            }
            // The listener is attached even when parsing failed, but in that case the button is
            // GONE and cannot be tapped.
            calendarButton.setVisibility(calendarVisibility);
            // The raw Calendar fields are passed through. MONTH is zero-based and HOUR_OF_DAY runs
            // from 0 to 23, so a start in March at 2:30 pm passes month 2, hour 14 and minute 30.
            calendarButton.setOnClickListener(
                    new CalendarActivityLauncher().setTitle(mCard.getTitle())
                                                  .setDescription(calendarDescription)
                                                  .setEventLocation(calendarLocation)
                                                  .setStartTime(
                                                          startCalendar.get(Calendar.YEAR),
                                                          startCalendar.get(Calendar.MONTH),
                                                          startCalendar.get(Calendar.DATE),
                                                          startCalendar.get(Calendar.HOUR_OF_DAY),
                                                          startCalendar.get(Calendar.MINUTE)
                                                          )
                                                  .setEndTime(
                                                          endCalendar.get(Calendar.YEAR),
                                                          endCalendar.get(Calendar.MONTH),
                                                          endCalendar.get(Calendar.DATE),
                                                          endCalendar.get(Calendar.HOUR_OF_DAY),
                                                          endCalendar.get(Calendar.MINUTE)
                                                          ));

            sendScreenView();
        }

        // Both calls are protected hooks, so a subclass can change how the item text and the tag
        // are shown.
        setCardOfTypeList(view, mCard);
        showTagIfNeeded(tagView);

        // The similar-events view is tinted and made visible only when the card reports a similar
        // event. Otherwise it keeps its layout visibility.
        if (mCard.hasSimilarEvent()) {
            final TextView similarEvent = (TextView) view.findViewById(R.id.view_similar_events_button);
            updateTextViewLeftDrawable(similarEvent, color);
            similarEvent.setContentDescription(UITextRetrieve.getInstance().retrieveAccessibilityHint(getActivity(), "View Similar Events"));
            similarEvent.setVisibility(View.VISIBLE);

            similarEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The analytics event is sent before the URL is opened, so it is recorded even
                    // if the launch does not succeed.
                    new WebviewActionCategory().newSimilarEventsAction(mFrameName, mCard.getTitle()).send(view.getContext());

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mCard.getSimilarEventUrl()));
                    startActivity(intent);
                }
            });
        }

        final Button registrationButton = (Button) view.findViewById(R.id.registration_required_button);
        // When both flags are set, the button uses the registration label and icon. The click
        // handler below checks the ticket flag first, so such a card logs a get-tickets action and
        // gets the "Get Tickets" description.
        if (mCard.isRegistrationRequired() || mCard.isTicketRequired()) {
            String buttonTextKey = "getTicketsButton";
            if (mCard.isRegistrationRequired()) {
                buttonTextKey = "registerNowButton";
            }
            String buttonCTA = UITextRetrieve.getInstance().retrieve(getActivity(), buttonTextKey);
            registrationButton.setText(buttonCTA);
            if (mCard.isRegistrationRequired()) {
                registrationButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_register, 0, 0, 0);
            }
            registrationButton.setVisibility(View.VISIBLE);
            updateTextViewLeftDrawable(registrationButton, color);
            // The card URL goes to LaunchLinkListener, and the anonymous listener passed to
            // setListener sets the accessibility description and sends the registration or ticket
            // analytics.
            registrationButton.setOnClickListener(new LaunchLinkListener(mCard.getUrl()).setListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCard.isTicketRequired()) {
                        // The content description is assigned inside the click handler, so until
                        // the first tap the button keeps its layout description.
                        registrationButton.setContentDescription(UITextRetrieve.getInstance().retrieveAccessibilityHint(
                                getActivity(), "Get Tickets"));
                        new UIActionCategory().newGetTicketsAction(mFrameName + " - " + mCard.getTitle()).send(view.getContext());
                    }
                    else if (mCard.isRegistrationRequired()) {
                        registrationButton.setContentDescription(UITextRetrieve.getInstance().retrieveAccessibilityHint(
                                getActivity(), "Register"));
                        new UIActionCategory().newRegisterAction(mFrameName, mCard.getTitle()).send(view.getContext());
                    }
                }
            }));
        }
        else {
            registrationButton.setVisibility(View.GONE);
        }
        // Each metadata line below is shown, with its English label in front, only when its field
        // is non-empty. Dated is left out for artwork of the day because the maker line above may
        // already show the dated text.
        if (mCard.getDated() != null && !TextUtils.isEmpty(mCard.getDated()) && !mCard.isTypeArtworkOfTheDay()) {
            date.setText("Dated: " + mCard.getDated());
            date.setVisibility(View.VISIBLE);
        }
        if (mCard.getReign() != null && !TextUtils.isEmpty(mCard.getReign())) {
            reign.setText("Reign " + mCard.getReign());
            reign.setVisibility(View.VISIBLE);
        }
        if (mCard.getGeography() != null && !TextUtils.isEmpty(mCard.getGeography())) {
            geography.setText("Geography: " + mCard.getGeography());
            geography.setVisibility(View.VISIBLE);
        }
        if (mCard.getCulture() != null && !TextUtils.isEmpty(mCard.getCulture())) {
            culture.setText("Culture: " + mCard.getCulture());
            culture.setVisibility(View.VISIBLE);
        }
        if (mCard.getMedium() != null && !TextUtils.isEmpty(mCard.getMedium())) {
            medium.setText("Medium: " + mCard.getMedium());
            medium.setVisibility(View.VISIBLE);
        }
        if (mCard.getDimensions() != null && !TextUtils.isEmpty(mCard.getDimensions())) {
            dimensions.setText("Dimensions: " + mCard.getDimensions());
            dimensions.setVisibility(View.VISIBLE);
        }
        if (mCard.getAccessionNumber() != null && !TextUtils.isEmpty(mCard.getAccessionNumber())) {
            accessionNumber.setText("Accession Number: " + mCard.getAccessionNumber());
            accessionNumber.setVisibility(View.VISIBLE);
        }
        if (mCard.getClassification() != null && !TextUtils.isEmpty(mCard.getClassification())) {
            classification.setText("Classification: " + mCard.getClassification());
            classification.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only ever turns a view visible, never hides it. Null or empty text leaves both the
     * visibility and the text unchanged.
     */
    private void setTextAndVisibility(TextView textView, String textString)
    {
        if (!TextUtils.isEmpty(textString)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(textString);
        }
    }

    /**
     * Colors the text and tints only the left compound drawable, which is index 0 in the left,
     * top, right, bottom array. A view with no left drawable only gets its text colored.
     */
    private void updateTextViewLeftDrawable(TextView textView, int color)
    {
        textView.setTextColor(color);

        Drawable drawable = textView.getCompoundDrawables()[0];

        if (drawable != null) {
            // Mutate the drawable so it doesn't affect any other drawable
            drawable.mutate();

            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

    }

    protected void setCardOfTypeList(View view, Card card)
    {
        // Empty or null item text leaves the view at its layout visibility.
        if (!TextUtils.isEmpty(card.getItemText())) {
            final TextView itemText = (TextView) view.findViewById(R.id.item_text_textview);
            itemText.setVisibility(View.VISIBLE);
            itemText.setText(card.getItemText());
        }
    }

    /**
     *
     * @return card shown in this details fragment
     */
    public Card getCard()
    {
        return mCard;
    }

    protected void showTagIfNeeded(TextView tagView)
    {
        // The series tag is decided first. A series card that is not the first event, or a
        // non-series card, makes the tag INVISIBLE, which keeps its space in the layout. The
        // exhibition checks below can then replace it.
        boolean isEventSeries = getCard().isEventSeries();
        boolean isFirstEvent = getCard().isFirstEvent();

        if (isEventSeries && isFirstEvent) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(R.string.event_series);
        }
        else {
            tagView.setVisibility(View.INVISIBLE);
        }

        // An exhibition whose start is later than now minus 14 days counts as just opened: a start
        // 3 days ago or one in the future both pass. Because of the else-if, a new exhibition that
        // also ends within 14 days shows "just opened", not "closing soon".
        if (getCard().isTypeExhibition() && mCard.getStartDateInMilli() > System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14)) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(R.string.just_opened);
        }
        else if (getCard().isTypeExhibition() && mCard.getEndDateInMilli() < System.currentTimeMillis() + TimeUnit.DAYS.toMillis(14)) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(R.string.closing_soon);
        }
    }

    /**
     * Shares a localized text chosen by card type. Each "$" in it is replaced by the card URL, so
     * a template "See $" becomes "See " followed by the URL. Types with no template share the bare
     * URL, because the starting text is just "$".
     */
    class ShareListener implements View.OnClickListener {
        @Override
        public void onClick(View view)
        {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            // The share-begin analytics is sent before the chooser opens, whether or not sharing
            // then succeeds.
            new ShareItemCategory().newShareItemBeginAction(mFrameName, mCard.getTitle()).send(view.getContext());

            String shareBodyText = "$";

            if (mCard.isTypeExhibition()) {
                shareBodyText =
                        UITextRetrieve.getInstance().retrieve(view.getContext(), "shareExhibTweetText");
            }
            else if (mCard.isTypeObject()) {
                shareBodyText =
                        UITextRetrieve.getInstance().retrieve(view.getContext(), "shareObjectTweetText");
            }
            else if (mCard.isTypeEvent()) {
                shareBodyText =
                        UITextRetrieve.getInstance().retrieve(view.getContext(), "shareEventTweetText");
            }
            shareBodyText = shareBodyText.replace("$", mCard.getUrl());
            intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
            // FLAG_ACTIVITY_NEW_TASK starts the share target in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getActivity().startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.error_sharing, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs the view-on-website action, then opens the card URL with ACTION_VIEW through the
     * fragment's startActivity.
     */
    class ViewOnMetListener implements View.OnClickListener {
        @Override
        public void onClick(View view)
        {
            new WebviewActionCategory().viewOnTorvoDexWebsiteAction(mFrameName, mCard.getTitle()).send(view.getContext());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mCard.getUrl()));
            startActivity(intent);
        }
    }
}
