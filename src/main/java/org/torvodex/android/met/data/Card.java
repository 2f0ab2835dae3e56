/*
 * Holds one content item whose type string is compared against values such as "event",
 * "exhibition", "tweet", "object", "list" and "aotd", and lets it travel between Android
 * components as a Parcelable. Only list-type cards carry child cards, both in memory and across a
 * parcel. Location data has three sources: galleryLocations, the plain galleries strings and the
 * free-text location. The gallery helpers fall back through them in that order. writeToParcel and
 * the private Parcel constructor must keep exactly the same field order, because a parcel stores
 * values by position, not by name.
 */
package org.torvodex.android.met.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.ListIterator;

import org.torvodex.android.met.text.TimeFormatPolicy;

public class Card implements Parcelable {

	public static final String TAG = "Card";
	private String id;
	private String type;
	private String title;
	private String subTitle;
	private String credits;
	private String sponsor;
	private String startDate;
	private String endDate;
	private String image;
	private String description;
	private String itemText;
	private String galleriesAsJSONString;
	private String galleryLocationsAsJSONString;
	private String url;
	private boolean isEventSeries = false;
	private boolean isFirstEvent = false;
	private String detailsAsXMLString;
	private ArrayList<String> tags;
	private ArrayList<String> galleries;
	/**
	 * Child cards of a list-type card; setCards pushes the current priority down into them, and
	 * only list-type cards write and read them through a parcel.
	 */
	private ArrayList<Card> list;
	private String parentId;
	/**
	 * When positive, copied into every child card and, through each child's own setPriority, into
	 * grandchildren as well.
	 */
	private int priority;
	private String dated;
	private ArrayList<GalleryLocation> galleryLocations;
	/**
	 * Filled by CardReader from the "section" column.
	 */
	private int index;
	private String accessionNumber;
	private String classification;
	private String copyright;
	private String medium;
	private String dimensions;
	private String reign;
	private String dynasty;
	private String culture;
	private String geography;
	private String galleryLabel;
	private String similarEventUrl;
	private boolean hasSimilarEvent;
	private String primaryProgram;
	private String ticketPricing;
	private boolean isTicketRequired;
	private boolean isRegistrationRequired;
	private String location;
	private String locationKey;
	private String locationMuseumId;
	private String locationID;
	private String frameId;

	public Card() {
	}

	public String getId() {
		return this.id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String title) {
		// Html.fromHtml removes markup and decodes entities, so "A &amp; B" is stored as "A & B";
		// null is kept as null rather than converted.
		if (title != null)
			this.title = Html.fromHtml(title).toString();
		else
			this.title = null;
	}

	public String getCredit() {
		return credits;
	}

	public void setCredit(final String credit) {
		credits = credit;
	}

	public void setIsRegistrationRequired(boolean registrationRequired) {
		isRegistrationRequired = registrationRequired;
	}

	public boolean isRegistrationRequired() {
		return isRegistrationRequired;
	}
	
	public boolean isTicketRequired() {
		return isTicketRequired;
	}

	public void setTicketRequired(boolean ticketRequired) {
		isTicketRequired = ticketRequired;
		if(isTicketRequired()) {
			System.out.print(isTicketRequired);
		}
	}
	
	public String getSponsor() {
		// Turns a null sponsor into "" and stores it, so callers never get null and later reads
		// skip this branch.
		if (sponsor == null) {
			sponsor = "";
		}
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(final String subTitle) {
		this.subTitle = subTitle;
	}

	public boolean hasTag(final String tag) {
		// A null tag list gives false instead of throwing.
		return (tags != null && tags.contains(tag));
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public void setTags(final ArrayList<String> tags) {
		this.tags = tags;
	}

	public String getStartDate() {
		return this.startDate;
	}

	public void setStartDate(final String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return this.endDate;
	}

	public void setEndDate(final String endDate) {
		this.endDate = endDate;
	}

	public String getImage() {
		return this.image;
	}

	public void setImage(final String image) {
		this.image = image;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public boolean isEventSeries() {
		return isEventSeries;
	}

	public void setIsEventSeries(boolean isEventSeries) {
		this.isEventSeries = isEventSeries;
	}

	public boolean isFirstEvent() {
		return isFirstEvent;
	}

	public void setIsFirstEvent(boolean isFirstEvent) {
		this.isFirstEvent = isFirstEvent;
	}

	public String getType() {
		return this.type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public boolean isTypeArtworkOfTheDay() {
		// Calling equalsIgnoreCase on the literal makes "AOTD" match and a null type return false;
		// the other type checks below follow the same pattern.
		return "aotd".equalsIgnoreCase(getType());
	}

	public boolean isFeatured() {
		return tags != null && tags.contains("featured");
	}

	public boolean isTypeList() {
		return "list".equalsIgnoreCase(getType());
	}

	public boolean isTypeEvent() {
		return "event".equalsIgnoreCase(getType());
	}

	public boolean isTypeExhibition() {
		return "exhibition".equalsIgnoreCase(getType());
	}

	public boolean isTypeTweet() {
		return "tweet".equalsIgnoreCase(getType());
	}

	public boolean isTypeObject() {
		return "object".equalsIgnoreCase(getType());
	}

	public int getCardsCount() {
		// A card with no child list counts as zero children.
		return list == null ? 0 : list.size();
	}

	public ArrayList<Card> getCards() {
		return list;
	}

	public void setCards(final ArrayList<Card> cards) {
		// Runs updatePriority so the new children inherit a priority that was set earlier; this
		// lets CardReader call setPriority before setCards.
		this.list = cards;
		updatePriority();
	}

	public String getDetailsAsJSONArrayString() {
		return detailsAsXMLString;
	}

	public void setDetailsAsJSONArrayString(final String xmlString) {
		detailsAsXMLString = xmlString;
	}

	public String getItemText() {
		return itemText;
	}

	public void setItemText(final String itemText) {
		this.itemText = itemText;
	}

	/**
	 * Joins tags with bare commas, the format CardReader splits on: ["featured","new"] gives
	 * "featured,new", while null or empty tags give "".
	 */
	public String getTagsAsCSV() {
		String tagsCSV = "";
		if (tags != null) {
			final ListIterator<String> iterator = tags.listIterator();
			String tag = "";

			while (iterator.hasNext()) {
				tag = iterator.next();
				tagsCSV += tag;

				// Do not add ',' to the end of the last element in the list.
				if (iterator.hasNext()) {
					tagsCSV += ",";
				}
			}
		}
		return tagsCSV;
	}

	public ArrayList<GalleryLocation> getGalleryLocations() {
		// build locations from plain gallery numbers when none are set
		if (galleryLocations != null && galleryLocations.isEmpty() && galleries != null) {
			if (!galleries.isEmpty()) {
				for (String gallery : galleries) {
					GalleryLocation galleryLocation = new GalleryLocation();
					galleryLocation.setDepartment("");
					galleryLocation.setFloor("");
					galleryLocation.setGalleryName("");
					galleryLocation.setLocation("");
					galleryLocation.setGalleryDepartmentTitle("");
					galleryLocation.setGalleryNumber(gallery);
					galleryLocations.add(galleryLocation);
				}
			}
		}
		return galleryLocations;
	}

	public void setGalleryLocations(final ArrayList<GalleryLocation> galleryLocations) {
		this.galleryLocations = galleryLocations;
	}

	public GalleryLocation getFirstGalleryLocation() {
		// Tries galleryLocations first, then the first plain gallery string, then the free-text
		// location; returns null when all three are absent or empty.
		GalleryLocation firstGalleryLocation = null;
		if (galleryLocations != null && !galleryLocations.isEmpty()) {
			firstGalleryLocation = galleryLocations.get(0);
		}
		if (firstGalleryLocation == null && galleries != null && !galleries.isEmpty()) {
			// This fallback location carries only a gallery number; its other fields keep whatever
			// GalleryLocation defaults to.
			firstGalleryLocation = new GalleryLocation();
			firstGalleryLocation.setGalleryNumber(galleries.get(0));
		}
		if (firstGalleryLocation == null && !TextUtils.isEmpty(location)) {
			firstGalleryLocation = new GalleryLocation();
			firstGalleryLocation.setGalleryName(location);
		}
		return firstGalleryLocation;
	}

	public boolean hasMultipleGalleries() {
		// True when either source has more than one entry; the free-text location is not counted.
		return (galleryLocations != null && galleryLocations.size() > 1)
				|| (galleries != null && galleries.size() > 1);
	}

	public ArrayList<String> getGalleries() {
		return galleries;
	}

	public void setGalleries(final ArrayList<String> galleries) {
		this.galleries = galleries;
	}
	
	public boolean hasGalleries() {
		// A plain gallery list counts only when its first entry is all digits, so "131" counts but
		// "A1" does not. A non-empty free-text location counts too, unlike hasLocation below.
		return (galleryLocations != null && !galleryLocations.isEmpty())
				|| (galleries != null && !galleries.isEmpty() && TextUtils.isDigitsOnly(galleries.get(0)))
				|| !TextUtils.isEmpty(location);
	}

	public String getGalleriesAsJSONString() {
		return galleriesAsJSONString;
	}

	public void setGalleriesAsJSONString(final String galleriesAsJSONString) {
		this.galleriesAsJSONString = galleriesAsJSONString;
	}

	public String getGalleryLocationsAsJSONString() {
		return galleryLocationsAsJSONString;
	}

	public void setGalleryLocationsAsJSONString(final String galleryLocationsAsJSONString) {
		this.galleryLocationsAsJSONString = galleryLocationsAsJSONString;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(final int index) {
		this.index = index;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(final String parentId) {
		this.parentId = parentId;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(final int priority) {
		this.priority = priority;
		updatePriority();
	}

	private void updatePriority() {
		// Priority 0 or below leaves children unchanged.
		if (priority > 0 && list != null) {
			for (Card card : list) {
				card.setPriority(priority);
			}
		}
	}

	public boolean hasParent() {
		// An empty parent id counts as having no parent.
		return !TextUtils.isEmpty(parentId);
	}

	public String getMedium() {
		return medium;
	}

	public void setMedium(final String medium) {
		this.medium = medium;
	}

	public String getDimensions() {
		return dimensions;
	}

	public void setDimensions(final String dimensions) {
		this.dimensions = dimensions;
	}

	public String getAccessionNumber() {
		return accessionNumber;
	}

	public void setAccessionNumber(final String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}

	public String getReign() {
		return this.reign;
	}

	public void setReign(final String reign) {
		this.reign = reign;
	}

	public String getDynasty() {
		return this.dynasty;
	}

	public void setDynasty(final String dynasty) {
		this.dynasty = dynasty;
	}

	public String getCulture() {
		return culture;
	}

	public void setCulture(final String culture) {
		this.culture = culture;
	}

	public String getGeography() {
		return this.geography;
	}

	public void setGeography(final String geography) {
		this.geography = geography;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(final String classification) {
		this.classification = classification;
	}

	public String getDated() {
		return dated;
	}

	public void setDated(final String dated) {
		this.dated = dated;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(final String copyright) {
		this.copyright = copyright;
	}

	public String getGalleryLabel() {
		return this.galleryLabel;
	}

	public void setGalleryLabel(final String galleryLabel) {
		this.galleryLabel = galleryLabel;
	}

	public String getSimilarEventUrl() {
		return this.similarEventUrl;
	}

	public void setSimilarEventUrl(final String similarEventUrl) {
		this.similarEventUrl = similarEventUrl;
	}

	public boolean hasSimilarEvent() {
		return !TextUtils.isEmpty(similarEventUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// emptyIfNull writes both null and "" as "", so a field that was null reads back as "".
		// Fields not written here, such as sponsor, credits, priority, index and parentId, come
		// back at their defaults.
		dest.writeString(emptyIfNull(id));
		dest.writeString(emptyIfNull(title));
		dest.writeString(emptyIfNull(subTitle));
		dest.writeString(emptyIfNull(startDate));
		dest.writeString(emptyIfNull(endDate));
		dest.writeString(emptyIfNull(image));
		dest.writeString(emptyIfNull(description));
		dest.writeString(emptyIfNull(url));
		dest.writeString(emptyIfNull(type));
		dest.writeString(emptyIfNull(detailsAsXMLString));
		dest.writeString(emptyIfNull(itemText));
		dest.writeString(emptyIfNull(location));
		dest.writeString(emptyIfNull(locationKey));
		dest.writeString(emptyIfNull(locationMuseumId));
		dest.writeString(emptyIfNull(locationID));
		dest.writeString(emptyIfNull(dated));
		// Booleans go out as 1 or 0 and are read back with == 1.
		dest.writeInt(isEventSeries ? 1 : 0);
		dest.writeInt(isFirstEvent ? 1 : 0);
		dest.writeInt(isTicketRequired ? 1 : 0);
		dest.writeInt(isRegistrationRequired ? 1 : 0);
		dest.writeStringList(tags);
		dest.writeStringList(galleries);
		dest.writeTypedList(galleryLocations);
		// Children are written only for list types; the constructor reads type first and makes the
		// same check, so both sides must change together.
		if (isTypeList()) {
			dest.writeTypedList(list);
		}
		initialCreator();
	}

	String emptyIfNull(final String string) {
		// TextUtils.isEmpty is true for both null and "".
		return TextUtils.isEmpty(string) ? "" : string;
	}

	public static void initialCreator() {
		if (Card.CREATOR == null) {
			try {
				final Field creator = Class.forName(Card.class.getName())
						.getField("CREATOR");
				creator.setAccessible(true);
				creator.set(null, new CardCreator());
			} catch (final Throwable t) {
			}
		}
	}

	public static final Parcelable.Creator<Card> CREATOR = new CardCreator();

	/**
	 * Rebuilds a Card by handing the parcel to the private constructor.
	 */
	public static class CardCreator implements Parcelable.Creator<Card> {

		@Override
		public Card createFromParcel(final Parcel source) {
			return new Card(source);
		}

		@Override
		public Card[] newArray(final int size) {
			return new Card[size];
		}
	}

	/**
	 * Reads values in the exact order writeToParcel writes them; any reordering on one side shifts
	 * every later field.
	 */
	private Card(final Parcel in) {
		id = in.readString();
		title = in.readString();
		subTitle = in.readString();
		startDate = in.readString();
		endDate = in.readString();
		image = in.readString();
		description = in.readString();
		url = in.readString();
		type = in.readString();
		detailsAsXMLString = in.readString();
		itemText = in.readString();
		location = in.readString();
		locationKey = in.readString();
		locationMuseumId = in.readString();
		locationID = in.readString();
		dated = in.readString();
		isEventSeries = in.readInt() == 1;
		isFirstEvent = in.readInt() == 1;
		isTicketRequired = in.readInt() == 1;
		isRegistrationRequired = in.readInt() == 1;
		// The lists are always allocated here, so tags, galleries and galleryLocations are
		// non-null on a card taken from a parcel.
		tags = new ArrayList<String>();
		in.readStringList(tags);
		galleries = new ArrayList<String>();
		in.readStringList(galleries);
		galleryLocations = new ArrayList<GalleryLocation>();
		in.readTypedList(galleryLocations, GalleryLocation.CREATOR);
		// type has already been read above, so this check matches the one in writeToParcel.
		if (isTypeList()) {
			list = new ArrayList<Card>();
			// Each child is read through CREATOR, so nested list cards unpack their own children
			// in turn.
			in.readTypedList(list, CREATOR);
		}
	}

	public String getPrimaryProgram() {
		return primaryProgram;
	}

	public void setPrimaryProgram(final String primaryProgram) {
		this.primaryProgram = primaryProgram;
	}

	public Long getStartDateInMilli() {
		// Creates a new TimeFormatPolicy on each call and returns whatever Long it produces for
		// the start date string.
		return new TimeFormatPolicy().getTimeInMilliseconds(getStartDate());
	}

	public Long getEndDateInMilli() {
		return new TimeFormatPolicy().getTimeInMilliseconds(getEndDate());
	}

	public boolean hasLocation() {
		// Looks only at galleryLocations, not at galleries or location as hasGalleries does.
		return galleryLocations != null && !galleryLocations.isEmpty();
	}

	public String getLocationKey() {
		return locationKey;
	}

	public void setLocationKey(final String locationKey) {
		this.locationKey = locationKey;
	}

	public String getLocationMuseumId() {
		return locationMuseumId;
	}

	public void setLocationMuseumId(final String locationMuseumId) {
		this.locationMuseumId = locationMuseumId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(final String location) {
		this.location = location;
	}

	public String getNoLocationCopy() {
		// Returns the first gallery string only when it is not all digits: "131" gives null, "A1"
		// gives "A1"; no galleries also gives null.
		String location = null;
		if (this.galleries != null && !this.galleries.isEmpty()) {
			location = this.galleries.get(0);
			if (TextUtils.isDigitsOnly(location)) {
				location = null;
			}
		}
		return location;
	}

	public String getTicketPricing() {
		return ticketPricing;
	}

	public void setTicketPricing(String ticketPricing) {
		this.ticketPricing = ticketPricing;
	}

	public String getLocationId() {
		// An explicit locationID wins; otherwise the id comes from getFirstGalleryLocation, and
		// the result can still be null.
		String id = locationID;
		// fall back to the first gallery location
		if (TextUtils.isEmpty(id)) {
			GalleryLocation galleryLocation = getFirstGalleryLocation();
			if(galleryLocation != null) {
				id = galleryLocation.getLocationId();
			}
		}
		return id;
	}

	public void setLocationID(String locationID) {
		this.locationID = locationID;
	}

	public void setFrameId(String frameId) {
		this.frameId = frameId;
	}

	public String getFrameId() {
		return frameId;
	}
	
}
