/*
 * Checks the home screen's navigation drawer. It covers the drawer's rows and the links and pages
 * they open, that the drawer layout still opens and closes after its fragment is removed, and that
 * the membership and donation dialogs lead to the drawer's detail pages. openDrawer waits for the
 * dashboard card "accessibilityBreuer" to load, then measures and lays out the drawer list at 800
 * by 4000 so its row views exist. click taps a row, runs the main looper's queued work and returns
 * the intent that was started. Each started page is rebuilt as a DrawerItemDetailsActivity and
 * checked for its fragment and its html children.
 */
package org.torvodex.android.met.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import org.torvodex.android.met.favorite.FavoriteFragment;
import org.torvodex.android.met.message.BecomeMemberDialogHandler;
import org.torvodex.android.met.message.DonateDialogHandler;
import org.torvodex.android.met.message.UIDialogFactory;
import org.torvodex.android.met.message.UIMessageType;
import org.torvodex.android.met.supplementary.BecomeAMemberFragment;
import org.torvodex.android.met.supplementary.DonateToTheMetFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMetApplication.class)
public class DrawerTest {

    /** The home screen with the dashboard feed loaded and the drawer's list laid out. */
    public static ListView openDrawer(MainActivity main) {
        TestMetApplication.waitUntil(() -> {
            try {
                // getCard can throw NullPointerException while the feed is still loading. That
                // counts as not loaded, and the wait goes on.
                return main.getCard("accessibilityBreuer") != null;
            } catch (NullPointerException notLoadedYet) {
                return false;
            }
        });
        // The drawer fragment's root view is the ListView itself, so it is cast directly.
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Until it has been measured and laid out, the ListView has no child views, and getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        return list;
    }

    /** Clicks a row as a tap would and returns the activity the app started. */
    public static Intent click(Activity activity, ListView list, int position) {
        // Passes the row's view, its position and the adapter id, as a real tap would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // Idling the main looper runs any posted work, so an activity started from a posted task
        // is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the queue and returns null if nothing was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void theDrawerListsItsRowsAndOpensLinksAndPages() {
        MainActivity main = StartTest.startHome();
        ListView list = openDrawer(main);

        String[] menu = main.getResources().getStringArray(R.array.drawer_menu);
        // One child per menu entry plus the single footer view.
        assertEquals(menu.length + 1, list.getChildCount());
        assertEquals(1, list.getFooterViewsCount());
        for (int i = 0; i < menu.length; i++) {
            if (i != 7) assertEquals(menu[i], text(list.getChildAt(i).findViewById(R.id.title)));
        }

        Intent tickets = click(main, list, NavigationDrawerFragment.GET_TICKETS);
        assertEquals(Intent.ACTION_VIEW, tickets.getAction());
        // The tickets row opens the web page with ACTION_VIEW rather than an activity of the app.
        assertEquals("https://resources.torvodex.org/web/tickets", tickets.getDataString());

        Intent favorites = click(main, list, NavigationDrawerFragment.FAVORITES);
        assertEquals(DrawerItemDetailsActivity.class.getName(), favorites.getComponent().getClassName());
        // The favourites row opens the detail activity and names the fragment to show in the
        // ARG_FRAGMENT_CLASS_NAME extra.
        assertEquals(FavoriteFragment.class.getName(), favorites.getStringExtra(DrawerItemDetailsActivity.ARG_FRAGMENT_CLASS_NAME));

        Intent donate = click(main, list, NavigationDrawerFragment.DONATE_TO_THE_MET);
        assertEquals(DrawerItemDetailsActivity.class.getName(), donate.getComponent().getClassName());
        // Robolectric records the intent but does not start the activity. The intent is replayed
        // into a new activity that goes through its whole setup.
        DrawerItemDetailsActivity page = Robolectric.buildActivity(DrawerItemDetailsActivity.class, donate).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.screen_container) instanceof DonateToTheMetFragment);
        ViewGroup html = page.findViewById(R.id.html_container);
        // The donation page's html container holds three children: heading, text and button.
        assertEquals(3, html.getChildCount());
        assertEquals("Support the Museum", text(html.getChildAt(0)));
        assertEquals("Your gift keeps the galleries open to everyone.", text(html.getChildAt(1)));
        TextView donateNow = (TextView) html.getChildAt(2);
        assertEquals("Donate Now", text(donateNow));
        // Only the vertical part of the gravity is compared, and it must be TOP.
        assertEquals(Gravity.TOP, donateNow.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);

        donateNow.performClick();
        // The button's click starts the link from the page activity, not from main.
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://resources.torvodex.org/web/give/now", link.getDataString());
    }

    @Test
    public void theDrawerOpensAndClosesAfterItsFragmentIsDetached() {
        MainActivity main = StartTest.startHome();
        openDrawer(main);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        FragmentManager fm = main.getSupportFragmentManager();
        // commitNow removes the fragment at once, so the drawer is opened below with no fragment
        // attached.
        fm.beginTransaction().remove(fm.findFragmentById(R.id.navigation_drawer)).commitNow();
        // Passing false turns off the animation, so the open and closed states can be checked
        // right away.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        drawer.closeDrawer(GravityCompat.START, false);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void theMessageDialogsOpenTheMembershipAndDonationPages() {
        MainActivity main = StartTest.startHome();
        openDrawer(main);
        // The factory builds the dialog around the given handler. The cast to AlertDialog gives
        // access to its buttons.
        AlertDialog dialog = (AlertDialog) UIDialogFactory.createDialog(main, UIMessageType.BECOME_MEMBER,
                new BecomeMemberDialogHandler());
        dialog.show();
        assertEquals("Join", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the Join click run, so the page's intent is recorded on main.
        shadowOf(Looper.getMainLooper()).idle();

        Intent join = shadowOf(main).getNextStartedActivity();
        DrawerItemDetailsActivity page = Robolectric.buildActivity(DrawerItemDetailsActivity.class, join).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.screen_container) instanceof BecomeAMemberFragment);
        ViewGroup html = page.findViewById(R.id.html_container);
        assertEquals(3, html.getChildCount());
        // Child 1 is the body text and child 2 the button, as on the donation page.
        assertEquals("Members enjoy free admission, previews & discounts.", text(html.getChildAt(1)));
        assertEquals("Join Now", text(html.getChildAt(2)));

        // the donate prompt's positive button opens the drawer's donation page
        new DonateDialogHandler().onPositiveAction(dialog);
        // The donation intent was started from main, so it is read from main's shadow.
        page = Robolectric.buildActivity(DrawerItemDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.screen_container) instanceof DonateToTheMetFragment);
        assertEquals("Support the Museum", text(((ViewGroup) page.findViewById(R.id.html_container)).getChildAt(0)));
    }
}
