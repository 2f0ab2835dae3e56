/*
 * Parses an XML card feed from a stream into a flat list of Card objects. parse(Context,
 * InputStream) sets up a pull parser on the root element and hands it to readCards, which sends
 * each card child to readCard. readCard dispatches each child element to a small reader, and sends
 * the details block to readDetails, which passes a nested list to CardListParser. The readers here
 * start on their element's START_TAG and finish on its END_TAG, so the caller's next() moves to
 * the following sibling. Elements they do not recognise are consumed by skip.
 */
package org.torvodex.android.met.content.parse;

import android.content.Context;
import android.util.Xml;

import com.lorretor.android.parser.json.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.GalleryLocation;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CardParser extends BaseParser {

	/**
	 * A null namespace makes require skip the namespace check, which fits a parser created with
	 * namespace processing turned off.
	 */
	private static final String ns = null;
	/**
	 * Cards of these types read their description as plain text with read; every other type,
	 * including a null type, goes through readDescription, which also accepts bodyString children.
	 */
	private static final List<String> SIMPLE_DESCRIPTION = Arrays.asList("list", "tweet", "exhibition");
	
	@Override
	public void parse(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {}

	@Override
	public List<Card> parse(Context context, InputStream in) throws XmlPullParserException, IOException {
        try {
            // Create a new PullParser instance
            XmlPullParser parser = Xml.newPullParser();
            // Turn off namespace processing (because we don't do namespaces)
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(in, null);
            // nextTag skips leading whitespace and stops on the root START_TAG that readCards
            // expects; it throws if it meets anything other than a tag.
            parser.nextTag();
            
            // Read in the actual feed data structure
            return readCards(context, parser);
        } finally {
            // The stream is closed both when parsing succeeds and when it throws, so callers must
            // not read it again afterwards.
            in.close();
        }	    
	}
	
 	private List<Card> readCards(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
 		
 		List<Card> listOfEntries = new ArrayList<Card>();
 		// require runs only for a root named cards; a root with any other name is still walked,
 		// and its card children are parsed the same way.
 		if (parser.getName().equalsIgnoreCase("cards")) {
	        parser.require(XmlPullParser.START_TAG, ns, "cards");
 		}
 		
        // The first END_TAG seen here is the root's, because readCard and skip each consume a
        // child through its own END_TAG.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Starts by looking for the card tag
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            
            String name = parser.getName();
            if (name.equals("card")) {
            	
            	// The type attribute is null when absent; readCard stores it on the card and uses
            	// it to choose the description reader.
            	String cardType = parser.getAttributeValue(null, "type");                   	
            	Card card = readCard(context, parser, cardType);
            	
            	// A list card is followed directly by its own cards: for A (a list holding x, y,
            	// z) then B, the result is [A, x, y, z, B], with x retyped first_object and y
            	// retyped second_object.
            	listOfEntries.add(card);

            	// add the list's own cards after the list card
            	if (card.isTypeList()) {
       
            		listOfEntries.addAll(updateFirstTwoElementsOfList(card.getCards()));
            		
            	}	
            	
            } else {
                skip(parser);
            }
        }      
        return listOfEntries;
    }

	/**
	 * Overwrites the type of the first two cards in place and returns the same list; a list with
	 * one card comes back unchanged.
	 */
	private Collection<? extends Card> updateFirstTwoElementsOfList(ArrayList<Card> cards) {
		if (cards != null) {
			if (cards.size() >= 2) {
				cards.get(0).setType("first_object");
				cards.get(1).setType("second_object");
			}
		}
		
		return cards;
	}
	
	/**
	 * Collects the text of each tag child in document order, keeping duplicates; an empty tags
	 * element yields an empty list.
	 */
	private ArrayList<String> readTags(XmlPullParser parser) throws IOException, XmlPullParserException {
	    	parser.require(XmlPullParser.START_TAG, ns, "tags");
	        ArrayList<String> tags = new ArrayList<String>();
	        
	        while (parser.next() != XmlPullParser.END_TAG) {
	            if (parser.getEventType() != XmlPullParser.START_TAG) {
	                continue;
	            }
	            String name = parser.getName();

	            if (name.equals("tag")) {
	                String tag = read(parser, "tag");
	                tags.add(tag);
	            } else {
	                skip(parser);
	            }
	        }  
	        parser.require(XmlPullParser.END_TAG, ns, "tags");
	        return tags;
	}
	
	/**
	 * Same walk as readTags, collecting the text of each gallery child.
	 */
	private ArrayList<String> readGalleries(XmlPullParser parser) throws IOException, XmlPullParserException {
    	parser.require(XmlPullParser.START_TAG, ns, "galleries");
        ArrayList<String> galleries = new ArrayList<String>();
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("gallery")) {
                String gallery = read(parser, "gallery");
                galleries.add(gallery);
            } else {
                skip(parser);
            }
        }  
        parser.require(XmlPullParser.END_TAG, ns, "galleries");
        return galleries;
}
	
	/**
	 * Each galleryLocation child becomes one GalleryLocation, built by readGalleryLocation, in
	 * document order.
	 */
	private ArrayList<GalleryLocation> readGalleryLocations(XmlPullParser parser) throws IOException, XmlPullParserException {
    	parser.require(XmlPullParser.START_TAG, ns, "galleryLocations");
        ArrayList<GalleryLocation> locations = new ArrayList<GalleryLocation>();
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("galleryLocation")) {
                GalleryLocation location = readGalleryLocation(parser);
                locations.add(location);
            } else {
                skip(parser);
            }
        }  
        parser.require(XmlPullParser.END_TAG, ns, "galleryLocations");
        return locations;
	}

	/**
	 * Each known child sets one field. A repeated child overwrites the earlier value, and a
	 * missing child leaves that field at GalleryLocation's default.
	 */
	private GalleryLocation readGalleryLocation(XmlPullParser parser) throws IOException, XmlPullParserException {
    	parser.require(XmlPullParser.START_TAG, ns, "galleryLocation");
    	GalleryLocation location = new GalleryLocation();
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("gallery")) {
                String gallery = read(parser, "gallery");
                location.setGallery(gallery);
            } else if (name.equals("locationID")) {
                String locationID = read(parser, "locationID");
                location.setLocationId(locationID);
            } else if (name.equals("department")) {
                String department = read(parser, "department");
                location.setDepartment(department);
            }
            else if (name.equals("galleryDeptTitle")) {
                String galleryDeptTitle = read(parser, "galleryDeptTitle");
                location.setGalleryDepartmentTitle(galleryDeptTitle);
            }
            else if (name.equals("floor")) {
                String floor = read(parser, "floor");
                location.setFloor(floor);
            }
            else if (name.equals("galleryName")) {
                String galleryName = read(parser, "galleryName");
                location.setGalleryName(galleryName);
            }
            else if (name.equals("galleryNumber")) {
                String galleryNumber = read(parser, "galleryNumber");
                location.setGalleryNumber(galleryNumber);
            }
            else if (name.equals("location")) {
                String sublocation = read(parser, "location");
                location.setLocation(sublocation);
            }
            else {
                skip(parser);
            }
        }  
        
        parser.require(XmlPullParser.END_TAG, ns, "galleryLocation");
        return location;
	}

	/**
	 * Writes the children of details onto the card; galleries, list and galleryLocations are
	 * stored as JSON array strings rather than as objects.
	 */
	private void readDetails(Context context, Card card, XmlPullParser parser) throws IOException, XmlPullParserException {
    	parser.require(XmlPullParser.START_TAG, ns, "details");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            
            if (name.equals("galleries")) {
                ArrayList<String> galleries = readGalleries(parser);               
                String json = JSON.toJSONArrayString(galleries);
                card.setGalleriesAsJSONString(json);
            } else if (name.equals("list")) {
            	
            	// A fresh CardListParser reads the nested list and is given the owning card as
            	// well; its result is serialised here into the card's details JSON.
            	ArrayList<Card> cards = new CardListParser().parse(context, parser, card);
            	String json = JSON.toJSONArray(cards).toString();
                card.setDetailsAsJSONArrayString(json);  
                
            } else if (name.equals("galleryLocations")) {
                ArrayList<GalleryLocation> galleryLocations = readGalleryLocations(parser); 
                String json = JSON.toJSONArrayString(galleryLocations);
                card.setGalleryLocationsAsJSONString(json);
                
            } else if (name.equals("location")) {
                String location = read(parser, "location");
                card.setLocation(location);
                
            } else if (name.equals("locationMuseumId")) {
                String locationMuseumID = read(parser, "locationMuseumId");
                card.setLocationMuseumId(locationMuseumID);
                
            }
            else if (name.equals("locationID")) {
                String locationID = read(parser, "locationID");
                card.setLocationID(locationID);
                
            }
            else if (name.equals("locationKey")) {
                String locationKey = read(parser, "locationKey");
                card.setLocationKey(locationKey);
  
            } else if (name.equals("credits")) {
			    String credits = read(parser, "credits");                   	
			    card.setCredit(credits);
			    
            } else if (name.equals("primaryProgram")) {
	            String primaryProgram = read(parser, "primaryProgram");                   	
	            card.setPrimaryProgram(primaryProgram);
	            
            } else if (name.equals("priority")) {
	            String priority = read(parser, "priority");                   	
	            // An empty or non-numeric priority leaves the card's priority at 0, as a missing one
	            // does.
	            try {
	                card.setPriority(Integer.parseInt(priority));
	            } catch (NumberFormatException e) {
	                // the priority stays 0
	            }
	            
            } else if (name.equals("sponsor")) {
	            String sponsor = read(parser, "sponsor");                   	
	            card.setSponsor(sponsor);
	            
            } else if(name.equals("medium")) {
	        	String medium = read(parser, "medium");
	        	card.setMedium(medium);
	        	
            } else if (name.equals("dimensions")) {
	        	String dimensions = read(parser, "dimensions");
	        	card.setDimensions(dimensions);
	        	
            } else if (name.equals("accessionNumber")) {
	        	String accessionNumber = read(parser, "accessionNumber");
	        	card.setAccessionNumber(accessionNumber);
	        	
            } else if (name.equals("reign")) {
	        	String reign = read(parser, "reign");
	        	card.setReign(reign);
	        	
            } else if (name.equals("dynasty")) {
	        	String dynasty = read(parser, "dynasty");
	        	card.setDynasty(dynasty);
	        	
            } else if (name.equals("culture")) {
	        	String culture = read(parser, "culture");
	        	card.setCulture(culture);
	        	
            } else if (name.equals("geography")) {
	        	String geography = read(parser, "geography");
	        	card.setGeography(geography);
	        	
            } else if (name.equals("classification")) {
	        	String classification = read(parser, "classification");
	        	card.setClassification(classification);
	        	
            } else if (name.equals("dated")) {
	        	String dated = read(parser, "dated");
	        	card.setDated(dated);
	        	
            } else if (name.equals("creditLine")) {
	        	String creditLine = read(parser, "creditLine");
	        	// credits and creditLine use the same setter, so whichever of the two comes later
	        	// inside details is the one kept.
	        	card.setCredit(creditLine);
	        	
            } else if (name.equals("copyright")) {
	        	String copyright = read(parser, "copyright");
	        	card.setCopyright(copyright);
	        	
            } else if (name.equals("galleryLabel")) {
	        	String galleryLabel = read(parser, "galleryLabel");
	        	card.setGalleryLabel(galleryLabel);
	        	
            } else if (name.equals("similarEvents")) {
	        	String similarEventUrl = read(parser, "similarEvents");
	        	card.setSimilarEventUrl(similarEventUrl);
	        	
	        } else if (name.equals("ticketPricing")) {
	        	String ticketPricing = read(parser, "ticketPricing");
	        	card.setTicketPricing(ticketPricing);
	        	
            } else {
                skip(parser);
            }
        }  
        
        // Confirms the parser stands on the details END_TAG, so the next() in readCard's loop
        // moves on to the following child of card.
        parser.require(XmlPullParser.END_TAG, ns, "details");       
        
  	}
    
	/**
	 * Public entry for a single card: it expects the parser on a card START_TAG and the type read
	 * from that tag. It stores the type before reading any child, because the description branch
	 * depends on it. It returns with the parser on the card's END_TAG, and fields with no matching
	 * element keep the Card defaults.
	 */
	public Card readCard(Context context, XmlPullParser parser, String type) throws IOException, XmlPullParserException {
    	Card card = new Card();
    	
        parser.require(XmlPullParser.START_TAG, ns, "card");
        card.setType(type);
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            
            String name = parser.getName();
            
            if (name.equals("title")) {
			    String title = readTitle(parser);                   	
			    card.setTitle(title);
			    
            } else if (name.equals("id")) {
			    String idString = readId(parser);                   	
			    card.setId(idString);
			    
            } else if (name.equals("url")) {
			    String url = readUrl(parser);                   	
			    card.setUrl(url);
			    
            } else if (name.equals("tags")) {
			    ArrayList<String> tags = readTags(parser);                   	
			    card.setTags(tags);
			    
			} else if (name.equals("startDate")) {
			    String startDate = readStartDate(parser);                   	
			    card.setStartDate(startDate);
			    
            } else if (name.equals("endDate")) {
			    String endDate = readEndDate(parser);                   	
			    card.setEndDate(endDate);
			    
            } else if (name.equals("image")) {
			    String image = readImage(parser);                   	
			    card.setImage(image);
			    
	        } else if (name.equals("subtitle")) {
	        	String subtitle = readSubTitle(parser);
	        	card.setSubTitle(subtitle);
                
	        } else if (name.equals("description")) {
                String description;
                if (SIMPLE_DESCRIPTION.contains(type)){
                    description = read(parser, "description");
                } else {
                    description = readDescription(parser);
                }
                // Every occurrence of both markers is removed, so "<![CDATA[Hi]]>" becomes "Hi".
                // Text that does not start with the opening marker is left as it is.
                if (description.startsWith("<![CDATA[")) {
                    description = description.replace("<![CDATA[", "").replace("]]>", "");
                }
	        	card.setDescription(description);
	        	
            } else if (name.equals("details")) {
			    readDetails(context, card, parser);
            	
            } else if (name.equals("isEventSeries")) {
	            String isEventSeries = read(parser, "isEventSeries");  
	            // Boolean.parseBoolean returns true only for "true" in any letter case; "yes",
	            // "1", an empty string or null all give false.
	            boolean bValue = Boolean.parseBoolean(isEventSeries);
			    card.setIsEventSeries(bValue);
			    
            } else if (name.equals("isFirstEvent")) {
	            String isFirstEvent = read(parser, "isFirstEvent");  
	            boolean bValue = Boolean.parseBoolean(isFirstEvent);
			    card.setIsFirstEvent(bValue);
			    
            } else if (name.equals("registrationRequired")) {
	            String isRegistrationRequired = read(parser, "registrationRequired");     
	            boolean bValue = Boolean.parseBoolean(isRegistrationRequired);
			    card.setIsRegistrationRequired(bValue);
			    
            } else if (name.equals("ticketRequired")) {
	            String ticketRequired = read(parser, "ticketRequired");  
	            boolean bValue = Boolean.parseBoolean(ticketRequired);
			    card.setTicketRequired(bValue);
			    
            } else {
                skip(parser);
            }
        }

        return card;
    }
         
    /**
     * The id, title, subtitle, date, image and url readers share one shape: require the start tag,
     * take the text through readText, then require the end tag. The end check throws if the
     * element holds a child element before any text.
     */
    private String readId(XmlPullParser parser) throws IOException, XmlPullParserException {
    	parser.require(XmlPullParser.START_TAG, ns, "id");
        String idString = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "id");
        return idString;
    }
    
    private String readTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "title");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "title");
        return title;
    }
    
    private String readSubTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "subtitle");
        String subtitle = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "subtitle");
        return subtitle;
    }
    
    private String readStartDate(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "startDate");
        String startDate = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "startDate");
        return startDate;
    }
    
    private String readEndDate(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "endDate");
        String endDate = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "endDate");
        return endDate;
    }
    
    private String readImage(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "image");
        String image = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "image");
        return image;
    }
    
    /**
     * Accepts three shapes: plain text, a bodyString child, or leading text followed by
     * bodyString. When bodyString is present, its text replaces the leading text. Other child
     * elements are skipped.
     */
    private String readDescription(XmlPullParser parser) throws IOException, XmlPullParserException {
    	
    	parser.require(XmlPullParser.START_TAG, ns, "description");
    	
    	// The first event inside description is TEXT, a child START_TAG, or END_TAG for an empty
    	// element. In the END_TAG case the loop below does not run and "" is returned.
    	int eventType = parser.next();
    	
    	boolean hasTags = true;
    	String descriptionText = "";
    	
    	/*
    	 * A description is either plain text or wraps its text in a bodyString element,
    	 * possibly after some leading text.
    	 */
    	
    	if (eventType == XmlPullParser.TEXT) {    	    
    		hasTags = false;
    		descriptionText = parser.getText();
    		// nextTag skips whitespace. END_TAG here means the description was pure text, and
    		// START_TAG means child elements follow the leading text.
    		eventType = parser.nextTag();
    		if(eventType == XmlPullParser.START_TAG) {
    			hasTags = true;
    		} 
    	}
    	   	
    	if (hasTags) {
	    	while (eventType != XmlPullParser.END_TAG) {
        	    // Text that sits between child elements is stepped over and not kept.
        	    if (parser.getEventType() != XmlPullParser.START_TAG) {
        	        eventType = parser.next();
        	        continue;
        	    }
        	    String name = parser.getName();	            
        	    if (name.equals("bodyString")) {
        	        // If there are several bodyString children, each one overwrites the previous,
        	        // so the last one wins.
        	        descriptionText = readBodyString(parser);
        	    } else {
        	        skip(parser);
        	    }
        	    
        	    // readBodyString and skip both leave the parser on that child's END_TAG, and this
        	    // next() steps past it, so only the END_TAG of description ends the loop.
        	    eventType = parser.next();
    		}

    	}
    	
    	// A mismatch here is only printed; the text read so far is still returned, and the caller
    	// carries on from wherever the parser stands.
    	try {
    		parser.require(XmlPullParser.END_TAG, ns, "description");
    	} catch (Throwable t) {
    		t.printStackTrace();
    	}
	    return descriptionText;
 	}

    private String readBodyString(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "bodyString");
        String body = readText(parser, "bodyString" );
        parser.require(XmlPullParser.END_TAG, ns, "bodyString");
        return body;
    }
    
  
    private String readUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
    	parser.require(XmlPullParser.START_TAG, ns, "url");
        String url = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "url");
        return url;
    }
        
    // For the tags title summary, and link, extract their text values.
    @Override
    protected String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // For <id>42</id>, next() gives TEXT "42" and nextTag moves onto </id>. For an empty
        // <id/>, next() is already the END_TAG, and the result stays "".
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
    
    // Skips tags the parser isn't interested in. Uses depth to handle nested tags.
    @Override
    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Callers must be on the element's START_TAG, otherwise depth counting would start at the
        // wrong level.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // For <a><b/></a>, depth goes 1, 2 at <b>, 1 at </b>, 0 at </a>. The parser is left on the
        // skipped element's END_TAG, which the caller's next() then passes.
        int depth = 1;
        
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
      
        }
     }


}
