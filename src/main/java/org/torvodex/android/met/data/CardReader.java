/*
 * Turns database Cursor rows into Card objects, caching each card by its "id" column so a repeated
 * id returns the same instance for the life of the reader. readEssential fills a reduced set of
 * columns. read fills the full set and decodes JSON columns for galleries, gallery locations and
 * list children. readCardWithId scans for one row and passes it to read, while readType builds an
 * uncached card holding only type and tags. Because the cache is checked before any column is
 * read, whichever of readEssential or read first sees an id fixes that card's contents.
 */
package org.torvodex.android.met.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.lorretor.android.parser.json.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CardReader {

	/**
	 * Cards keyed by id; nothing here removes entries, so cached cards are never refreshed from
	 * newer rows.
	 */
	final HashMap<String, Card> mCache = new HashMap<String, Card>();

	/**
	 * Subclasses can override this to produce a Card subtype; the unchecked casts to T depend on
	 * it matching the caller's type.
	 */
	protected Card newInstance() {
		return new Card();
	}

	public <T extends Card> T readEssential(final Cursor cursor) {
		// Reads the row the cursor is on now, so the caller must position the cursor first.
		final String id = cursor.getString(cursor.getColumnIndex("id"));

		// A cache hit returns the earlier card and ignores every other column of this row.
		Card card = mCache.get(id);

		if (card == null) {
			card = newInstance();

			// The card is cached before its fields are filled in.
			mCache.put(id, card);

			card.setId(id);
			card.setType(cursor.getString(cursor.getColumnIndex("type")));
			card.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			card.setSubTitle(cursor.getString(cursor.getColumnIndex("subtitle")));
			card.setImage(cursor.getString(cursor.getColumnIndex("image")));
			card.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			card.setPrimaryProgram(cursor.getString(cursor.getColumnIndex("primaryProgram")));
			card.setStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
			card.setEndDate(cursor.getString(cursor.getColumnIndex("endDate")));
			card.setIsEventSeries(cursor.getInt(cursor.getColumnIndex("isEventSeries")) == 1);
			card.setIsFirstEvent(cursor.getInt(cursor.getColumnIndex("isFirstEvent")) == 1);
			card.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
			card.setIndex(cursor.getInt(cursor.getColumnIndex("section")));
			// Set before setCards; setCards propagates priority again, so child cards receive it
			// either way.
			card.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));

			final String tags = cursor.getString(cursor.getColumnIndex("tags"));
			if (!TextUtils.isEmpty(tags)) {
				// Splits on commas without trimming, so "featured,new" gives ["featured","new"]
				// and "a, b" keeps " b". String.split drops trailing empty pieces, so "a,b," gives
				// two tags.
				final ArrayList<String> list = new ArrayList<String>(Arrays.asList(tags.split(",")));
				card.setTags(list);
			}
			// Only list, tweet and aotd cards get a description here; other types keep a null
			// description.
			if (card.isTypeList()) {
				card.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				final String detailsAsJSONArrayString = cursor.getString(cursor.getColumnIndex("details"));
				// The details column is parsed with JSON.toArrayList into child cards; setCards
				// then copies the priority into them.
				final ArrayList<Card> cards = JSON.toArrayList(detailsAsJSONArrayString,
						Card.class);
				card.setCards(cards);
			} else if (card.isTypeTweet()) {
				card.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			} else if (card.isTypeArtworkOfTheDay()) {
				card.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				card.setDated(cursor.getString(cursor.getColumnIndex("dated")));
			}
		}

		// Unchecked cast; a T that does not match what newInstance created fails at the caller.
		return (T) card;
	}

	public <T extends Card> T read(final Cursor cursor) {
		// If the cursor is not on a row, it jumps to the first row, so a freshly returned cursor
		// reads its first row.
		if (cursor.isBeforeFirst() || cursor.isAfterLast()) {
			cursor.moveToFirst();
		}
		final String id = cursor.getString(cursor.getColumnIndex("id"));

		Card card = mCache.get(id);

		if (card == null) {
			card = newInstance();

			mCache.put(id, card);

			card.setId(id);
			card.setType(cursor.getString(cursor.getColumnIndex("type")));
			card.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			card.setSubTitle(cursor.getString(cursor.getColumnIndex("subtitle")));
			card.setImage(cursor.getString(cursor.getColumnIndex("image")));
			card.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			card.setPrimaryProgram(cursor.getString(cursor.getColumnIndex("primaryProgram")));
			card.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			card.setStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
			card.setEndDate(cursor.getString(cursor.getColumnIndex("endDate")));
			card.setCredit(cursor.getString(cursor.getColumnIndex("credit")));
			card.setSponsor(cursor.getString(cursor.getColumnIndex("sponsor")));
			card.setItemText(cursor.getString(cursor.getColumnIndex("itemText")));
			card.setParentId(cursor.getString(cursor.getColumnIndex("parentId")));
			card.setIndex(cursor.getInt(cursor.getColumnIndex("section")));
			card.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
			card.setTicketPricing(cursor.getString(cursor.getColumnIndex("ticketPricing")));
			card.setIsRegistrationRequired(cursor.getInt(cursor.getColumnIndex("registrationRequired")) == 1);
			card.setTicketRequired(cursor.getInt(cursor.getColumnIndex("ticketRequired")) == 1);
			card.setIsEventSeries(cursor.getInt(cursor.getColumnIndex("isEventSeries")) == 1);
			card.setIsFirstEvent(cursor.getInt(cursor.getColumnIndex("isFirstEvent")) == 1);
			card.setAccessionNumber(cursor.getString(cursor.getColumnIndex("accessionNumber")));
			card.setClassification(cursor.getString(cursor.getColumnIndex("classification")));
			card.setCopyright(cursor.getString(cursor.getColumnIndex("copyright")));
			card.setCulture(cursor.getString(cursor.getColumnIndex("culture")));
			card.setMedium(cursor.getString(cursor.getColumnIndex("medium")));
			card.setDynasty(cursor.getString(cursor.getColumnIndex("dynasty")));
			card.setGeography(cursor.getString(cursor.getColumnIndex("geography")));
			card.setDimensions(cursor.getString(cursor.getColumnIndex("dimensions")));
			card.setDated(cursor.getString(cursor.getColumnIndex("dated")));
			card.setGalleryLabel(cursor.getString(cursor.getColumnIndex("galleryLabel")));
			card.setReign(cursor.getString(cursor.getColumnIndex("reign")));
			card.setSimilarEventUrl(cursor.getString(cursor.getColumnIndex("similarEvent")));
			card.setLocation(cursor.getString(cursor.getColumnIndex("location")));
			card.setLocationKey(cursor.getString(cursor.getColumnIndex("locationKey")));
			card.setLocationMuseumId(cursor.getString(cursor.getColumnIndex("locationMuseumId")));
			card.setLocationID(cursor.getString(cursor.getColumnIndex("locationID")));
			
			final String tags = cursor.getString(cursor.getColumnIndex("tags"));
			if (!TextUtils.isEmpty(tags)) {
				final ArrayList<String> list = new ArrayList<String>(Arrays.asList(tags.split(",")));
				card.setTags(list);
			}

			String jsonArrayString;
			// The raw JSON is stored next to the parsed list, so both forms stay available on the
			// card.
			jsonArrayString = cursor.getString(cursor.getColumnIndex("galleries"));
			if (!TextUtils.isEmpty(jsonArrayString)) {
				final ArrayList<String> list = JSON.toArrayList(jsonArrayString, String.class);
				card.setGalleriesAsJSONString(jsonArrayString);
				card.setGalleries(list);
			}
			jsonArrayString = cursor.getString(cursor.getColumnIndex("galleryLocations"));
			if (!TextUtils.isEmpty(jsonArrayString)) {
				final ArrayList<GalleryLocation> list = JSON.toArrayList(jsonArrayString,
						GalleryLocation.class);
				card.setGalleryLocationsAsJSONString(jsonArrayString);
				card.setGalleryLocations(list);
			}
			if (card.isTypeList()) {
				// Only list-type cards decode child cards from the details column.
				jsonArrayString =  cursor.getString(cursor.getColumnIndex("details"));
				final ArrayList<Card> cards = JSON.toArrayList(jsonArrayString, Card.class);
				card.setCards(cards);
			}
			card.setFrameId(cursor.getString(cursor.getColumnIndex("frame")));
		}

		return (T) card;
	}

	public Card readCardWithId(final String cardId, final Cursor cursor) {
		Card cardToReturn = null;
		// Scans from the first row in order and stops at the first match, leaving the cursor on
		// that row or past the end. An empty cursor or no match returns null, and cardId must not
		// be null because equals is called on it.
		cursor.moveToFirst();
		final int columnIndex = cursor.getColumnIndex("id");
		while (!cursor.isAfterLast()) {
			final String id = cursor.getString(columnIndex);
			if (cardId.equals(id)) {
				// read reuses the cached card if this id was already read.
				cardToReturn = read(cursor);
				break;
			}
			cursor.moveToNext();
		}
		return cardToReturn;
	}

	public Card readType(final Cursor cursor) {
		// Always a new card, never cached, holding only type and tags; it is enough for the type
		// and tag checks on Card.
		final Card card = newInstance();
		card.setType(cursor.getString(cursor.getColumnIndex("type")));
		final String tags = cursor.getString(cursor.getColumnIndex("tags"));
		if (!TextUtils.isEmpty(tags)) {
			final ArrayList<String> list = new ArrayList<String>(Arrays.asList(tags.split(",")));
			card.setTags(list);
		}
		return card;
	}
}
