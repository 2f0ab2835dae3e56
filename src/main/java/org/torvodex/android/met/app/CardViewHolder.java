/*
 * Turns one cursor row into a bound list cell for a frame. setData reads the row into a Card, and
 * bindCardCell fills whichever views the layout has. It then sets a click listener that opens the
 * card details screen with this frame's data plus the row's position and card id. A tag label is
 * chosen last, either from how close the start and end dates are to now or from the card's
 * event-series flags. The views are looked up once in the constructor and reused each time the
 * holder is bound to a new row.
 */
package org.torvodex.android.met.app;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.torvodex.android.met.R;
import org.torvodex.android.met.card.CardDetailsActivity;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.CardReader;
import org.torvodex.android.met.data.Frame;
import org.torvodex.android.met.text.LocationTextFormat;
import org.torvodex.android.met.text.TimeFormatPolicy;
import org.torvodex.android.met.v2.cell.CellAdapter;
import org.torvodex.android.met.widget.URINetworkImageView;

public class CardViewHolder extends CellAdapter.CellViewHolder<Frame>{


    /**
     * One static formatter shared by every holder; it only turns a card into its building name.
     */
    private static final LocationTextFormat LOCATION_TEXT_FORMAT = new LocationTextFormat();

    /**
     * Per-holder instance, used to parse the start and end date strings when picking the
     * date-based tag.
     */
    private final TimeFormatPolicy mTimePolicy = new TimeFormatPolicy();

    public final View rootView;

    public final android.widget.ImageView cardImage;

    public final android.widget.TextView cardTitle;

    public final android.widget.TextView cardLocation;

    public final android.view.ViewGroup cardHeader;

    public final android.widget.TextView cardEndDate;

    public final android.view.ViewGroup cardImageFrame;

    public final android.widget.TextView cardTag;

    public final View cloistersImageView;

    public final android.widget.TextView primaryProgramView;

    public final TextView timeText;
    public final TextView dateHeader;

    public final TextView cardHeaderTitle ;

    /**
     * Frame this cell belongs to; its color, sort order, name, id and uri are copied into every
     * details starter.
     */
    private final Frame mFrame;


    /**
     * Views missing from the inflated layout stay null, which is why bindCardCell and the tag
     * methods check each one before use.
     */
    public CardViewHolder(View itemView, Frame data, CellAdapter.IndexResolver resolver) {
        super(itemView, data, resolver);
        rootView = itemView;

        cardImage = (ImageView) itemView.findViewById(R.id.card_image);
        if(cardImage != null){
            cardImage.setBackgroundColor(Color.LTGRAY);
        }


        cardTitle = (TextView) itemView.findViewById(R.id.card_title_textview);

        
        cardLocation = (TextView) itemView.findViewById(R.id.card_location_textview);

        cardHeader = (ViewGroup) itemView.findViewById(R.id.list_title);

        
        cardEndDate = (TextView) itemView.findViewById(R.id.card_end_time_textview);

        
        cardImageFrame = (ViewGroup)itemView.findViewById(R.id.event_image_container);

        cardTag = (TextView)itemView.findViewById(R.id.card_tag_textview);

        cloistersImageView = itemView.findViewById(R.id.cloister_icon);

        primaryProgramView = (TextView) itemView.findViewById(R.id.card_primary_program_textview);

        timeText = (TextView) itemView.findViewById(R.id.today_event_time);
        dateHeader = (TextView) itemView.findViewById(R.id.date_header);

        cardHeaderTitle = null;
        mFrame = data;

    }

    /**
     * Result feeds dateHeader; it uses the shared TimeFormatPolicy instance rather than
     * mTimePolicy.
     */
    public String getTime(Card card)   {
        return TimeFormatPolicy.getInstance().getDate(card.getStartDate(), "MMM d");
    }

    @Override
    public void setData(Cursor cursor, int errorState){


        // Any failure while reading or binding is printed and swallowed, so the cell keeps
        // whatever text was set before the failure.
        try {
            CardReader reader = new CardReader();
            Card card = reader.read(cursor);
            // The adapter position is passed on so a click later opens the details screen at the
            // same index.
            bindCardCell(getAdapterPosition(), card, rootView);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    protected TimeFormatPolicy getTimePolicy() {
        return mTimePolicy;
    }


    /**
     * card_image must be a URINetworkImageView, because it is cast to that type here. cardTitle is
     * the only view used without a null check.
     */
    protected void bindCardCell(final int position, final Card card, View view) {

        if (cardImage != null) {
            ((URINetworkImageView)cardImage).setImageUrl(card.getImage());
        }

        cardTitle.setText(card.getTitle());

        if (cardLocation != null) {
            String location = LOCATION_TEXT_FORMAT.getBuildingName(card);
            cardLocation.setText(location);
        }

        if (cardEndDate != null) {
            // The text is built from both the start and end date of the card.
            cardEndDate.setText(new TimeFormatPolicy().formatDifferentYear(card.getStartDate(), card.getEndDate()));
        }

        if(primaryProgramView != null){
            primaryProgramView.setText(card.getPrimaryProgram());
        }

        if (cardTag != null) {
            showTagIfNeeded(card, cardTag);
        }

        if(dateHeader != null){
            dateHeader.setText( getTime(card));
        }
        if(timeText != null){
            String time = TimeFormatPolicy.getInstance().getFormattedEventTime(card.getStartDate());
            timeText.setText( time );
        }

        // The listener captures this card and position, so rebinding the holder replaces it with a
        // new one.
        setOnClickListener(view, card, position);


        // The tag is set a second time here, and this call decides the final state. Event cards
        // get the series tag instead of the date tag set above.
        if(card.isTypeEvent()){
            showTagForEvents(card, cardTag);
        }else {
            showTagIfNeeded(card, cardTag);
        }

    }

    protected void setOnClickListener(final View view, final Card card, final int position) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click view's context is cast to Activity, so the cell must be hosted in an
                // Activity context.
                Activity activity =(Activity) v.getContext();
                newCardDetailsActivityStarter()
                        .setIndex(position)
                        .setCardId(card.getId())
                        .startActivity(activity);
            }
        });
    }




    /**
     * The closing-soon test runs first, so a card that opened recently but ends within 14 days
     * shows closing soon. With an end 10 days ahead, it shows closing soon; a past end date also
     * counts. With a start 5 days ago and an end 60 days ahead, it shows just opened. With a start
     * 30 days ago and an end 60 days ahead, the tag is hidden. If parsing fails, the tag is left
     * as it was.
     */
    protected void showTagIfNeeded(final Card card, final TextView tagView){
        if(tagView == null){
            return;
        }

        String sdate = card.getStartDate();
        String edate = card.getEndDate();
        try{

            Date startDate = mTimePolicy.parse(sdate);
            Date endDate = mTimePolicy.parse(edate);
            if(endDate.getTime() < System.currentTimeMillis() + TimeUnit.DAYS.toMillis(14)){
                tagView.setText(R.string.closing_soon);
                tagView.setVisibility(View.VISIBLE);
            }else if(startDate.getTime() > System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14)){
                tagView.setText(R.string.just_opened);
                tagView.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the tag's space, so the cell layout does not
                // shift between rows.
                tagView.setVisibility(View.INVISIBLE);
            }


        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Only the first event of a series gets the label. If reading either flag throws, both stay
     * false and the tag is hidden.
     */
    protected void showTagForEvents(final Card card, final TextView tagView){
        if(tagView == null){
            return;
        }

        boolean isEventSeries = false;
        boolean isFirstEvent = false;
        
        try{
            isEventSeries = card.isEventSeries();
            isFirstEvent = card.isFirstEvent();
        }catch (Throwable t){}
        if(isEventSeries && isFirstEvent){
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(R.string.event_series);
        }else{
            tagView.setVisibility(View.INVISIBLE);

        }
    }


    /**
     * Hook that lets a subclass supply its own starter; newCardDetailsActivityStarter fills in
     * whatever this returns.
     */
    protected CardDetailsActivity.Starter createStarter() {
        return new CardDetailsActivity.Starter();
    }

    /**
     * Prefills the frame-level fields. The click listener adds the row index and card id just
     * before starting.
     */
    protected CardDetailsActivity.Starter newCardDetailsActivityStarter(){
        return createStarter().setColor(mFrame.getColor())
                .setSortOrder(mFrame.getSortOrder())
                .setFrameName(mFrame.getName())
                .setFrameId(mFrame.getId())
                .setUri(mFrame.getUri());
    }


}
