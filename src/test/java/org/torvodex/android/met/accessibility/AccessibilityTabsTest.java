/*
 * Opens the accessibility page from the home screen's drawer and checks its three building tabs:
 * each tab's title, header, subheader and card image. It then checks the first tab's icon rows,
 * footer and two link buttons, and the view intent that one button starts. The main looper is
 * idled after each step so that fragment transactions and posted work have run before any view is
 * read.
 */
package org.torvodex.android.met.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.torvodex.android.met.R;
import org.torvodex.android.met.TestMetApplication;
import org.torvodex.android.met.app.MainActivity;
import org.torvodex.android.met.app.StartTest;
import org.torvodex.android.met.drawer.DrawerItemDetailsActivity;
import org.torvodex.android.met.drawer.DrawerTest;
import org.torvodex.android.met.drawer.NavigationDrawerFragment;
import org.torvodex.android.met.widget.URINetworkImageView;

/**
 * TestMetApplication gives each test its own copy of the content and fresh static state before the
 * activity is created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMetApplication.class)
public class AccessibilityTabsTest {

    /**
     * Casts to TextView, so a view of another kind fails the test with a ClassCastException.
     */
    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void eachBuildingsTabShowsItsCard() {
        MainActivity main = StartTest.startHome();
        // Robolectric records started intents instead of launching them, so the test builds
        // DrawerItemDetailsActivity itself from the intent the drawer click produced.
        Intent intent = DrawerTest.click(main, DrawerTest.openDrawer(main), NavigationDrawerFragment.ACCESSIBILITY);
        DrawerItemDetailsActivity page = Robolectric.buildActivity(DrawerItemDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment tabs = page.getSupportFragmentManager().findFragmentById(R.id.screen_container);
        TabLayout tabLayout = tabs.getView().findViewById(R.id.sliding_tabs);
        // The three arrays line up by index. For example, tab 1 must be titled "Breuer", have the
        // subheader "East Building" and an image URL ending in "/accessibility-breuer.png".
        String[] titles = {"Fifth Avenue", "Breuer", "Cloisters"};
        String[] buildings = {"Main Building", "East Building", "Garden Building"};
        String[] images = {"main", "breuer", "cloisters"};
        assertEquals(3, tabLayout.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabLayout.getTabAt(i).getText().toString());
            // Selecting the tab and then idling lets the pager move to page i and create that
            // page's fragment before it is looked up.
            tabLayout.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
            // page fragments, so position i finds the fragment of tab i.
            View info = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i).getView();
            assertEquals("Accessibility", text(info.findViewById(R.id.header_textview)));
            assertEquals(buildings[i], text(info.findViewById(R.id.subheader_textview)));
            String image = ((URINetworkImageView) info.findViewById(R.id.card_image)).getUrl();
            // The URL is passed as the failure message, so a mismatch shows the actual URL.
            assertTrue(image, image.endsWith("/accessibility-" + images[i] + ".png"));
        }

        // the Fifth Avenue page: icon rows, footer and the two link buttons
        tabLayout.getTabAt(0).select();
        // The loop left the last tab selected, so the first tab is selected again before its page
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        View info = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
        ViewGroup rows = info.findViewById(R.id.gridlayout);
        assertEquals(2, rows.getChildCount());
        ViewGroup wheelchair = (ViewGroup) rows.getChildAt(0);
        // getCreatedFromResId shows which drawable resource the icon was inflated from.
        assertEquals(R.drawable.icn_accessible,
                shadowOf(((ImageView) wheelchair.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals("Wheelchairs are available free of charge at all coat checks.", text(wheelchair.getChildAt(1)));
        // trim() keeps surrounding whitespace in the footer text from affecting the comparison.
        assertEquals("Questions? Call the access office during opening hours.", text(info.findViewById(R.id.footer)).trim());

        ViewGroup buttons = info.findViewById(R.id.buttons_container);
        assertEquals(2, buttons.getChildCount());
        assertEquals("More About Accessibility", text(buttons.getChildAt(0)));
        assertEquals("Related Programs", text(buttons.getChildAt(1)));
        // Clicking the second button should start an ACTION_VIEW intent for its web link, which
        // the shadow records as the next started activity.
        buttons.getChildAt(1).performClick();
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://resources.torvodex.org/web/for-visitors-with-disabilities", link.getDataString());
    }
}
