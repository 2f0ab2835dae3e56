package org.torvodex.android.met.widget;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.torvodex.android.met.R;

/**
 * <p>
 * The Color Manager is an extremely simple class that takes in an
 * index and returns a color to be used in the app. It is currently coded to
 * return colors of categories
 * </p>
 */

@Deprecated
public class ColorManager
{
    /**
     * <p>
     * Cached color resource ID's, indexed by category:
     * </p>
     * <p>
     * <br/>0 Exhibitions
     * <br/>1 Highlights
     * <br/>2 Events
     * <br/>3 Picks
     * <br/>4 Members
     * <br/>5 Featured
     * <br/>6 Latest
     * </p>
     */
    private static final ArrayList<Integer> colors = new ArrayList<Integer>();

    /**
     * Must keep the same order and length as colors, because both lists share one category index.
     */
    private static ArrayList<Integer> colorsRondel = new ArrayList<Integer>();

    static
    {

        // initialize our color resources here
        colors.add(R.color.exhibitions);
        colors.add(R.color.highlight);
        colors.add(R.color.events);
        colors.add(R.color.picks);
        colors.add(R.color.members);
        colors.add(R.color.featured);
        colors.add(R.color.latest);

        // init the rondel cards
        colorsRondel.add(R.color.exhibitions_rondel);
        colorsRondel.add(R.color.highlight_rondel);
        colorsRondel.add(R.color.events_rondel);
        colorsRondel.add(R.color.picks_rondel);
        colorsRondel.add(R.color.members_rondel);
        colorsRondel.add(R.color.featured_rondel);
        colorsRondel.add(R.color.latest_rondel);

    }

    /**
     * Returns the resource integer of the corresponding category for the given
     * index.
     * 
     * @param index The index you wish to retrieve the color resource of.
     * @param rondel determines if rondel color or not
     * @return The resource integer of the color desired
     */
    public static int getColorResourceIdForPosition(int index, boolean rondel)
    {
        // Only indexes 0 to 6 are valid. Anything else is logged instead of thrown.
        try
        {
            if (rondel)
            {
                return colorsRondel.get(index);
            }
            else
            {
                return colors.get(index);
            }
        }
        catch (IndexOutOfBoundsException oobex)
        {
            Log.e("ColorManager", "The position " + index
                    + " is not used in the Color Manager. Returning transparent.",
                    oobex);
        }
        // A framework color resource ID, so callers can still pass it to getColor without a lookup
        // failure.
        return android.R.color.transparent;
    }

    /**
     * Returns the hex value of the corresponding category for the given index.
     * 
     * @param index The index you wish to retrieve the color hex of.
     * @param rondel determines if rondel color or not
     * @return The hex value of the color desired
     */
    public static int getColorHexForPosition(int index, Context context,
            boolean rondel)
    {
        // An index outside 0 to 6 is caught here, but a Resources.NotFoundException from getColor
        // still propagates.
        try
        {
            if (rondel)
            {
                return context.getResources().getColor(colorsRondel.get(index));
            }

            else
            {
                return context.getResources().getColor(colors.get(index));
            }
        }
        catch (IndexOutOfBoundsException oobex)
        {
            Log.e("ColorManager", "The position " + index
                    + " is not used in the Color Manager. Returning transparent.",
                    oobex);
        }
        // 0 is the ARGB value for transparent black; unlike the method above, this returns a color
        // value, not a resource ID.
        return 0;
    }
}
