/*
 * Builds the user-facing text for where a card's content is on view: the building name, and
 * gallery numbers, names, departments and floors. Copy templates come from UITextRetrieve, and
 * placeholders such as {building} and {galleryIdList} are filled from the card's GalleryLocation
 * entries. The result is rendered from HTML to plain text. getShortenLocationString sets the
 * instance flag mShortened around a call to getLocationString, so that only the first department
 * group is written out and the rest are summarised. Calls on one instance must not overlap,
 * because that flag and the group counter are instance fields.
 */
package org.torvodex.android.met.text;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.torvodex.android.met.content.UITextRetrieve;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.GalleryLocation;

public class LocationTextFormat
{

    /**
     * Maps a gallery's location key to a display name. A null gallery gives "The Met", while any
     * non-null key that is not recognised, including null, gives "The Met Fifth Avenue".
     */
    protected String getBuildingFromGallery(GalleryLocation galleryLocation)
    {
        String building = "The Met";

        if (galleryLocation != null)
        {
            String buildingKey = galleryLocation.getLocation();

            if ("main".equals(buildingKey))
            {
                building = "The Met Fifth Avenue";
            }
            else if ("cloisters".equals(buildingKey))
            {
                building = "The Met Cloisters";
            }
            else if ("breuer".equals(buildingKey))
            {
                building = "The Met Breuer";
            }
            else
            {
                building = "The Met Fifth Avenue";
            }
        }

        return building;
    }

    /**
     * Like getBuildingFromGallery but takes the key directly, so there is no "The Met" case: a
     * null or unknown key also gives "The Met Fifth Avenue".
     */
    protected String getBuilding(String buildingLocation)
    {
        String building = "The Met Fifth Avenue";
        if ("main".equals(buildingLocation))
        {
            building = "The Met Fifth Avenue";
        }
        else if ("cloisters".equals(buildingLocation))
        {
            building = "The Met Cloisters";
        }
        else if ("breuer".equals(buildingLocation))
        {
            building = "The Met Breuer";
        }
        else
        {
            building = "The Met Fifth Avenue";
        }

        return building;
    }

    /**
     * The card's own location key takes priority, and the first gallery's key is used only when
     * the card's key is null or empty. For example, the key "cloisters" gives "At The Met
     * Cloisters".
     */
    public String getBuildingName(Card card)
    {
        String building;
        String buildingLocation = card.getLocationKey();

        if (TextUtils.isEmpty(buildingLocation))
        {
            building = getBuildingFromGallery(card.getFirstGalleryLocation());
        }
        else
        {
            building = getBuilding(buildingLocation);
        }

        return "At " + building;
    }

    /**
     * Has three paths: multiple galleries, one gallery, or none. Events use the "nonObject"
     * template variants. Every path that produces non-empty text ends in the Html.fromHtml pass
     * below, so "<br/>" becomes a line break and all other markup is removed.
     */
    public String getLocationString(Context context, Card card)
    {
        String locationCopy = "";
        if (card.hasGalleries())
        {
            if (card.hasMultipleGalleries())
            {
                String multipleGalleryFormat;
                if (card.isTypeEvent())
                {
                    multipleGalleryFormat = UITextRetrieve.getInstance().retrieve(context,
                            "nonObjectGalleryLocationFormatMultiple");
                }
                else
                {
                    multipleGalleryFormat = UITextRetrieve.getInstance().retrieve(context,
                            "galleryLocationFormatMultiple");
                }

                // Templates that match one of the known short forms are widened to lead with an
                // "On view at {building}" line.
                multipleGalleryFormat = getAdjustedCopy(multipleGalleryFormat);

                // Works on a copy, because matched entries are removed while grouping and the
                // card's own list must stay intact.
                List<GalleryLocation> locations = new ArrayList<>(card.getGalleryLocations());
                String galleryFormat = "";
                // The groups are counted afresh for each call.
                mCount = 0;
                // Each outer pass takes the first remaining location and gathers every location
                // with the same department title, itself included, into one group. Matches are
                // removed as they are found. j-- offsets the shift after a removal, and i = -1
                // makes the next outer pass start again at index 0 of the shrunken list. For
                // example, with entries (X, 101), (Y, 200) and (X, 102) for (department, number),
                // the groups are "101, 102", then "200". Every department title must be non-null.
                for (int i = 0; i < locations.size(); i++)
                {
                    GalleryLocation galleryLocation = locations.get(i);
                    String building =  getBuildingFromGallery(galleryLocation);
                    String galleryTitle = galleryLocation.getGalleryName();
                    String galleryIdList = "";
                    for (int j = 0; j < locations.size(); j++)
                    {
                        GalleryLocation compareGalleryLocation = locations.get(j);
                        if (compareGalleryLocation
                                .getGalleryDepartmentTitle()
                                .equals(galleryLocation.getGalleryDepartmentTitle()))
                        {
                            // The gallery name is kept only if every location in the group has
                            // that same name. A single differing name sets it to null, so that no
                            // name is shown for the group.
                            if (galleryTitle != null
                                    && !galleryTitle.equals(compareGalleryLocation
                                    .getGalleryName()))
                            {
                                galleryTitle = null;
                            }
                            galleryIdList += compareGalleryLocation.getGalleryNumber()
                                    + ", ";
                            locations.remove(compareGalleryLocation);
                            i = -1;
                            j--;
                        }
                    }
                    // mCount counts department groups, not single galleries.
                    mCount++;
                    // The trailing ", " is always present at this point, because the location
                    // always matches itself in the inner loop. In shortened mode, only the first
                    // group is rendered.
                    if (!mShortened || mCount == 1)
                    {
                        galleryIdList = galleryIdList.substring(0, galleryIdList.length() - 2);
                        if (galleryTitle != null && !galleryTitle.isEmpty())
                        {
                            galleryIdList += " (" + galleryLocation.getGalleryName()
                                    + ")";
                        }
                        String currentLocation = multipleGalleryFormat.replaceAll(
                                "\\{building\\}", building).replaceAll("\\{galleryIdList\\}",
                                galleryIdList);
                        if (galleryLocation.hasDetails())
                        {
                            currentLocation += "<br/>"
                                    + galleryLocation.getGalleryDepartmentTitle() +
                                    ", " + galleryLocation.getFloor() + "\n\n";
                        }
                        galleryFormat += currentLocation;
                    }
                    // Runs once the last group has been removed. The summary gets the group count
                    // and the floor of that last group's location, not a list of all floors.
                    if (mShortened && locations.isEmpty() && mCount > 1)
                    {
                        galleryFormat += "\n"
                                + UITextRetrieve.getInstance().retrieve(context,
                                "galleryLocationFormatMutipleAdditional");
                        galleryFormat = galleryFormat
                                .replace("{numberOfGalleries}", mCount + "")
                                .replace("{floorNameList}",
                                        galleryLocation.getFloor());
                    }
                }
                locationCopy = galleryFormat.trim();

            }
            else
            {
                String singleGalleryFormat;

                if (card.isTypeEvent())
                {
                    singleGalleryFormat = UITextRetrieve.getInstance().retrieve(context,
                            "nonObjectGalleryLocationFormatSingle");
                }
                else
                {
                    singleGalleryFormat = UITextRetrieve.getInstance().retrieve(context,
                            "galleryLocationFormatSingle");
                }

                singleGalleryFormat = getAdjustedCopy(singleGalleryFormat);

                GalleryLocation galleryLocation = card.getFirstGalleryLocation();
                boolean prefixOnViewAtBuilding = false;

                // A gallery number fills the template. Without one, no template is used, and a
                // building prefix is added from the card's location key instead.
                if (!TextUtils.isEmpty(galleryLocation.getGalleryNumber()))
                {
                    String building = getBuildingFromGallery(galleryLocation);

                    locationCopy = singleGalleryFormat.replaceAll(
                            "\\{building\\}", building).replaceAll("\\{galleryId\\}",
                            galleryLocation.getGalleryNumber());
                }
                else
                {
                    prefixOnViewAtBuilding = true;
                }

                // The gallery name stands alone if there is no numbered text, and otherwise it
                // follows in parentheses.
                if (!TextUtils.isEmpty(galleryLocation.getGalleryName()))
                {
                    if (TextUtils.isEmpty(locationCopy))
                    {
                        locationCopy = galleryLocation.getGalleryName();
                    }
                    else
                    {
                        locationCopy += " (" + galleryLocation.getGalleryName() + ")";
                    }
                }

                String prefix = "";
                if (prefixOnViewAtBuilding)
                {
                    prefix = "On View At " + getBuilding(card.getLocationKey()) + "<br/>";
                }

                locationCopy = prefix + locationCopy;

                // Department and floor go on a line of their own, with ", " between them only when
                // both are present.
                if (!TextUtils.isEmpty(galleryLocation.getGalleryDepartmentTitle()) || !TextUtils.isEmpty(galleryLocation.getFloor()))
                {
                    locationCopy += "<br/>";
                }
                if (!TextUtils.isEmpty(galleryLocation.getGalleryDepartmentTitle()))
                {
                    locationCopy += galleryLocation.getGalleryDepartmentTitle();
                    if (!TextUtils.isEmpty(galleryLocation.getFloor()))
                    {
                        locationCopy += ", ";
                    }
                }
                if (!TextUtils.isEmpty(galleryLocation.getFloor()))
                {
                    locationCopy += galleryLocation.getFloor();
                }
                locationCopy = locationCopy.trim();
            }
        }
        else
        {
            // Falls back to the default copy when the card has no location copy.
            locationCopy = card.getNoLocationCopy();
            if (locationCopy == null)
            {
                locationCopy = UITextRetrieve.getInstance().retrieve(context,
                        "objectLocationNull");
            }
        }

        // Null and empty copy skip rendering and are returned as they are.
        if (!TextUtils.isEmpty(locationCopy))
        {
            locationCopy = Html.fromHtml(locationCopy).toString().trim();
        }

        return locationCopy;
    }

    /**
     * Only these three exact template strings are rewritten. Any other copy is returned unchanged.
     * The copy must be non-null.
     */
    protected String getAdjustedCopy(String copy)
    {
        if (copy.equals("On view in Galleries {galleryIdList}"))
        {
            copy = "On view at {building}<br/>Galleries {galleryIdList}";
        }
        else if (copy.equals("Gallery {galleryId}"))
        {
            copy = "On view at {building}<br/>Gallery {galleryId}";
        }
        else if(copy.equals("Galleries {galleryIdList}"))
        {
            copy = "On view at {building}<br/>Galleries {galleryIdList}";
        }
        return copy;
    }

    /**
     * True only during a call from getShortenLocationString.
     */
    private boolean mShortened;
    private int mCount;

    /**
     * The flag is reset and the counter cleared after delegating, so that later full-length calls
     * are not affected.
     */
    public String getShortenLocationString(Context context, Card card)
    {
        mShortened = true;
        String location = getLocationString(context, card);
        mShortened = false;
        mCount = 0;
        return location;
    }
}
