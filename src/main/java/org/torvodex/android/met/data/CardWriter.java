/*
 * Turns one Card into a row of a card table and stores it through DbManager. A caller sets the
 * card and its index with setCard, then calls write. write builds ContentValues with
 * toContentValues and passes them to DbManager.replace, which writes the row to the disk database
 * and then the in-memory one. The writer keeps only the last card and index it was given, so one
 * instance writes one card at a time.
 */
package org.torvodex.android.met.data;

import android.content.ContentValues;
import android.provider.BaseColumns;

/**
 * Write the card data into a database table as input from a Card object
 *
 */
public class CardWriter extends DataWriter {

    /**
     * -1 means no index has been set; in that case toContentValues leaves _id out.
     */
    private int mIndex = -1;
    private Card mCard;

    public CardWriter(DbManager dbHelper, String table) {
        super(dbHelper, table);
    }

    public ContentValues toContentValues(Card card) {
        ContentValues cv = new ContentValues();
        if (mIndex != -1) {
            cv.put(BaseColumns._ID, mIndex);
        }
        cv.put("id", card.getId());
        cv.put("title", card.getTitle());
        cv.put("subtitle", card.getSubTitle());
        cv.put("url", card.getUrl());
        cv.put("description", card.getDescription());
        cv.put("endDate", card.getEndDate());
        cv.put("startDate", card.getStartDate());
        cv.put("endDateMilli", card.getEndDateInMilli());
        cv.put("startDateMilli", card.getStartDateInMilli());
        cv.put("image", card.getImage());
        cv.put("primaryProgram", card.getPrimaryProgram());
        cv.put("registrationRequired", card.isRegistrationRequired());
        cv.put("ticketRequired", card.isTicketRequired());
        cv.put("isEventSeries", card.isEventSeries());
        cv.put("isFirstEvent", card.isFirstEvent());
        // List-like fields are flattened to text to fit TEXT columns: details, galleries and
        // galleryLocations become JSON strings, and tags become comma-separated values.
        cv.put("details", card.getDetailsAsJSONArrayString());
        cv.put("type", card.getType());
        cv.put("tags", card.getTagsAsCSV());
        cv.put("sponsor", card.getSponsor());
        cv.put("credit", card.getCredit());
        cv.put("galleries", card.getGalleriesAsJSONString());
        cv.put("galleryLocations", card.getGalleryLocationsAsJSONString());
        // The card's own index goes into the section column, not into _id.
        cv.put("section", card.getIndex());
        cv.put("itemText", card.getItemText());
        cv.put("parentId", card.getParentId());
        cv.put("priority", card.getPriority());
        cv.put("copyright", card.getCopyright());
        cv.put("accessionNumber", card.getAccessionNumber());
        cv.put("classification", card.getClassification());
        cv.put("medium", card.getMedium());
        cv.put("dynasty", card.getDynasty());
        cv.put("geography", card.getGeography());
        cv.put("dimensions", card.getDimensions());
        cv.put("dated", card.getDated());
        cv.put("galleryLabel", card.getGalleryLabel());
        cv.put("culture", card.getCulture());
        cv.put("reign", card.getReign());
        cv.put("similarEvent", card.getSimilarEventUrl());
        cv.put("location", card.getLocation());
        cv.put("locationKey", card.getLocationKey());
        cv.put("locationMuseumId", card.getLocationMuseumId());
        cv.put("locationID", card.getLocationId());
        cv.put("ticketPricing", card.getTicketPricing());
        return cv;
    }

    @Override
    public long write() {
        Card card =  getCard();
        ContentValues cv = toContentValues(card);
        // Unlike toContentValues, write always sets _id, so a writer whose index was never set
        // stores -1.
        cv.put(BaseColumns._ID, mIndex);
        long id = 0;
        try {
            // Because id is the primary key, replace keeps one row per id. Any failure is printed,
            // and write then returns 0 instead of a row id.
            id = getDatabase().replace(getTable(), "title", cv);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return id;
    }

    public Card getCard() {
        return mCard;
    }

    /**
     * Returns the DataWriter type, so chained calls can reach only the base class methods.
     */
    public DataWriter setCard(int index, Card card) {
        mCard = card;
        mIndex = index;
        return this;
    }

    public CardWriter setIndex(int index) {
        mIndex = index;
        return this;
    }

    public int getIndex() {
        return mIndex;
    }
}
