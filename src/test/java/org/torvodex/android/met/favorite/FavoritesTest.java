/*
 * Goes through favouriting two cards from the home screen, finding them in the drawer's favourites
 * list, then removing one with the card page's button and the other by swiping its row. favorite
 * switches the home tabs to a frame by id and waits for that frame's RecyclerView to show a card
 * with the title. It then opens the card and taps the heart. The favourites screen opened from the
 * drawer is checked row by row, including the colour strip drawn for the frame each card came
 * from. Under LEGACY graphics the canvas shadow records drawn rectangles, which assertRow reads.
 */
package org.torvodex.android.met.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.torvodex.android.met.R;
import org.torvodex.android.met.TestMetApplication;
import org.torvodex.android.met.app.MainActivity;
import org.torvodex.android.met.app.StartTest;
import org.torvodex.android.met.card.CardDetailsActivity;
import org.torvodex.android.met.drawer.DrawerItemDetailsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMetApplication.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FavoritesTest {

    /**
     * Tab ids passed to moveToTabWithId to reach the highlights and exhibitions frames.
     */
    static final String HIGHLIGHTS = "70b68f8d-74ff-4297-a634-7005ac8dec01";
    static final String EXHIBITIONS = "2d65c1fe-49d4-440b-9bb0-54e616b218ab";

    @Test
    public void addTwoThenRemoveOneByTheButtonAndOneBySwipe() {
        MainActivity main = StartTest.startHome();
        favorite(main, HIGHLIGHTS, "Field with Trees");
        favorite(main, EXHIBITIONS, "Arts of the Islamic World");

        // the drawer's favourites row
        main.onNavigationDrawerItemSelected(3);
        // The started intent is replayed into a controller, which is kept so the screen can be
        // paused and resumed later.
        ActivityController<DrawerItemDetailsActivity> screen =
                Robolectric.buildActivity(DrawerItemDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ListView list = screen.get().findViewById(R.id.favorite_list);
        // The rows load in the background, so the test waits until both are in the adapter before
        // laying the list out.
        TestMetApplication.waitUntil(() -> list.getCount() == 2);
        layout(list);
        // newest first, each row with the colour of the frame it was added from
        assertRow(list.getChildAt(0), "Arts of the Islamic World", Color.parseColor("#1B6F8A"));
        assertRow(list.getChildAt(1), "Field with Trees", Color.parseColor("#6A4C93"));

        // a row opens its card; the button there removes it
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(FavoriteCardDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The list screen is paused while the details activity covers it. Resuming it later is
        // what reloads the list.
        screen.pause();
        ActivityController<FavoriteCardDetailsActivity> details =
                Robolectric.buildActivity(FavoriteCardDetailsActivity.class, intent).setup();
        ViewPager pager = details.get().findViewById(R.id.pager);
        // The pager holds both favourites and opens on the clicked one, index 0.
        TestMetApplication.waitUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals(0, pager.getCurrentItem());
        details.get().findViewById(R.id.favorite_button).performClick();
        // Removing the favourite drops its page from the pager.
        TestMetApplication.waitUntil(() -> pager.getAdapter().getCount() == 1);
        // The details activity is torn down before the list screen resumes, so the list is in
        // front again.
        details.pause().stop().destroy();
        screen.resume();
        TestMetApplication.waitUntil(() -> list.getCount() == 1);
        layout(list);
        assertRow(list.getChildAt(0), "Field with Trees", Color.parseColor("#6A4C93"));

        // swiping the row away hides it; leaving the screen removes it
        View row = list.getChildAt(0);
        // Touches at the row's vertical middle, so every event lands on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x=50, moves to 200 and to the width minus 50, then up: at a width of 1080 that
        // is a rightward drag of 980 px over 60 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, list.getWidth() - 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, list.getWidth() - 50, y, 0));
        // Advancing the clock one second runs the frames that the dismiss animation posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout(list);
        assertEquals(null, list.getChildAt(0).findViewById(R.id.favorite_title));
        screen.pause();
        screen.resume();
        // Pausing and resuming the screen commits the swiped removal; after that, the reload
        // leaves no rows.
        TestMetApplication.waitUntil(() -> list.getCount() == 0);
        TextView empty = screen.get().findViewById(R.id.empty_favorite_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // An empty list shows the hint text in place of rows.
        assertEquals("Tap the heart on any item to save it here.", empty.getText().toString());
    }

    /** Opens the card from its frame's list on the home screen and taps the favourite button. */
    static void favorite(MainActivity main, String frameId, String title) {
        // Switches the home tabs to the frame with this id. Its page may be built later, which the
        // wait below allows for.
        main.getSectionTabsFragment().moveToTabWithId(frameId);
        // A one-element array lets the lambda hand the found row back, since it cannot assign to a
        // local.
        final View[] row = new View[1];
        TestMetApplication.waitUntil(() -> {
            View page = main.getSectionTabsFragment().getCurrentView();
            // The current page, or its list, may not exist yet. Returning false keeps the wait
            // going.
            RecyclerView cards = page == null ? null : (RecyclerView) page.findViewById(android.R.id.list);
            if (cards == null) return false;
            layout(cards);
            for (int i = 0; i < cards.getChildCount(); i++) {
                // Every child is checked and the last one with the title wins. hasText searches
                // nested views.
                if (hasText(cards.getChildAt(i), title)) row[0] = cards.getChildAt(i);
            }
            return row[0] != null;
        });
        // The click starts CardDetailsActivity from main; the next line replays that intent.
        row[0].performClick();
        ActivityController<CardDetailsActivity> details =
                Robolectric.buildActivity(CardDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ViewPager pager = details.get().findViewById(R.id.pager);
        TestMetApplication.waitUntil(() -> pager.getAdapter().getCount() > 0);
        details.get().findViewById(R.id.favorite_button).performClick();
        ImageView icon = details.get().findViewById(R.id.favorite_icon);
        // The heart icon's drawable comes from the selected resource, which shows the card is now
        // a favourite.
        assertEquals(R.drawable.icn_favorite_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The details activity is destroyed, so the next call starts from the home screen again.
        details.pause().stop().destroy();
    }

    static void assertRow(View row, String title, int stripColor) {
        assertEquals(title, ((TextView) row.findViewById(R.id.favorite_title)).getText().toString());
        // The bitmap is the row's size, so the row must be laid out first. A width or height of
        // zero would make createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888));
        row.draw(canvas);
        // the strip is drawn last, over the row's right edge
        assertEquals(stripColor, shadowOf(canvas).getLastDrawnRect().paint.getColor());
    }

    static boolean hasText(View view, String text) {
        // A TextView only matches on exactly equal text. Leaf views that are not TextViews never
        // match.
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Exact specs of 1080 by 4000 make the view and its children lay out without a window.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }
}
