/*
 * Answers screen-class questions and widens the drawer's edge-swipe zone through reflection.
 * isTablet counts both the large and xlarge screen-size buckets as tablets. setEdgeSize converts
 * dp to pixels and writes the value into a private edge-size field of the DrawerLayout's left drag
 * helper. If a private field is missing or inaccessible, the stack trace is printed and nothing
 * changes.
 */
package org.torvodex.android.met.app;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;

import java.lang.reflect.Field;

public class TabletHelper {

    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void setEdgeSize(DrawerLayout drawerLayout, int sizeInDP) {
        float scale = drawerLayout.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 15 dp at density 1.5 gives 22.5 + 0.5 = 23.
        int widthPx = (int) (sizeInDP * scale + 0.5f);
        // Only the left drawer's helper is changed. The helper is null when reflection fails, and
        // the overload below then does nothing.
        ViewDragHelper leftDragHelper = getLeftViewDragHelper(drawerLayout);
        setEdgeSize(leftDragHelper, widthPx);
    }

    public static void setEdgeSize(ViewDragHelper dragHelper, int widthPx) {
        try {
            if (dragHelper != null) {
                Field field = ViewDragHelper.class.getDeclaredField("mEdgeSize");
                field.setAccessible(true);
                field.set(dragHelper,widthPx);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static ViewDragHelper getLeftViewDragHelper(DrawerLayout drawerLayout) {
        ViewDragHelper dragHelper = null;
        try {
            // The name must match the support library's private member; if it does not, this
            // returns null.
            Field field = DrawerLayout.class.getDeclaredField("mLeftDragger");
            field.setAccessible(true);
            dragHelper = (ViewDragHelper) field.get(drawerLayout);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return dragHelper;
    }


}
