/*
 * Hosts the main screen: a tab fragment of content frames, a navigation drawer and an emergency
 * notification bar. Nothing is loaded until the UI content index reports ready through
 * onIndexReady. Only then are the dashboard and emergency loaders started, and each loader first
 * looks up a feed path in the feed table to build the URI it watches. The dashboard cursor that
 * comes back is kept and is the source for getCard, which drawer items use to pass cards to
 * DrawerItemDetailsActivity. The emergency cursor drives at most one notification between pauses,
 * and two static link actions let deep links switch tabs or open a card from this activity.
 */
package org.torvodex.android.met.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

import org.torvodex.android.met.R;
import org.torvodex.android.met.accessibility.AccessibilityTabFragment;
import org.torvodex.android.met.analytics.AppActionCategory;
import org.torvodex.android.met.analytics.DataErrorCategory;
import org.torvodex.android.met.analytics.UIActionCategory;
import org.torvodex.android.met.analytics.WebviewActionCategory;
import org.torvodex.android.met.card.CardDetailsActivity;
import org.torvodex.android.met.content.CardRetrieve;
import org.torvodex.android.met.content.Dashboard;
import org.torvodex.android.met.content.ErrorHandler;
import org.torvodex.android.met.content.MetContentProvider;
import org.torvodex.android.met.content.UIContentProvider;
import org.torvodex.android.met.content.UITextRetrieve;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.CardReader;
import org.torvodex.android.met.data.FrameReader;
import org.torvodex.android.met.data.MetAPIContract;
import org.torvodex.android.met.data.MetSharedPreferences;
import org.torvodex.android.met.drawer.DrawerItemDetailsActivity;
import org.torvodex.android.met.drawer.NavigationDrawerFragment;
import org.torvodex.android.met.favorite.FavoriteFragment;
import org.torvodex.android.met.supplementary.BecomeAMemberFragment;
import org.torvodex.android.met.supplementary.DonateToTheMetFragment;
import org.torvodex.android.met.text.TimeFormatPolicy;
import org.torvodex.android.met.v2.navigate.LinkResolver;
import org.torvodex.android.met.widget.NotificationLayout;

public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, LoaderManager.LoaderCallbacks<Cursor>,
        UIContentProvider.OnIndexReadyListener, Dashboard {
    public static final String PROMOTION_PREFS = "pprefs";

    /**
     * Loader IDs. onCreateLoader treats any ID other than LOADER_ID_DASHBOARD as the emergency
     * loader, and onLoadFinished treats any ID other than LOADER_ID_EMERGENCY as the dashboard.
     */
    public static final int LOADER_ID_DASHBOARD = 0;
    public static final int LOADER_ID_EMERGENCY = 1;

    /**
     * Set in onCreate, either to a new instance or to the one the fragment manager restored under
     * SectionTabsFragment.TAG; the deep-link actions reach the tabs through it.
     */
    SectionTabsFragment mTabsFragment;

    /**
     * Stays null until the dashboard loader first finishes, so getCard calls made before then read
     * from a null cursor.
     */
    private Cursor mDashboardCursor;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Toolbar mToolbar;
    /**
     * Guards the emergency notification: once set, later emergency loads are ignored until onPause
     * clears it.
     */
    private boolean mNotificationShown;

    /**
     * Registered with the content provider from onCreate to onDestroy. Every error reported to it
     * is recorded as a data sync error with the no-connection label, and it returns false.
     */
    private final ErrorHandler mErrorHandler = new ErrorHandler() {
        @Override
        public boolean onErrorOccurred(Context context, Throwable throwable, String message) {
            new DataErrorCategory()
                    .newDataSyncErrorWithLabel("No internet connection")
                    .send(MainActivity.this);
            return false;
        }
    };

    /**
     * Parses the notification start and end strings in todayIsInRange.
     */
    TimeFormatPolicy policy = new TimeFormatPolicy();

    /**
     * The flag defaults to true, so a missing key counts as the first launch. It is written as
     * false before onFirstLaunch is called, which means the hook runs only once for the stored
     * preferences.
     */
    private final void checkFirstLaunch() {
        SharedPreferences sp = getSharedPreferences("MET", Context.MODE_PRIVATE);
        boolean firstLaunch = sp.getBoolean("is_first_launch", true);
        if (firstLaunch) {
            sp.edit()
                    .putBoolean("is_first_launch", false).apply();
            onFirstLaunch();
        }
    }

    /**
     * Called at most once from checkFirstLaunch; does nothing here.
     */
    protected void onFirstLaunch() {
    }

    /**
     * Called from onIndexReady. initLoader reuses an existing loader with the same ID, so repeated
     * index-ready callbacks do not create a second one. A CursorIndexOutOfBoundsException thrown
     * while the loader is set up is swallowed.
     */
    protected void initializeDashboardLoader() {
        try {
            getSupportLoaderManager().initLoader(LOADER_ID_DASHBOARD, null, this);
        } catch (CursorIndexOutOfBoundsException c) {
            // swallow
        }
    }

    /**
     * Works the same way as the dashboard loader but for LOADER_ID_EMERGENCY, whose results go to
     * showEmergencyNotificationIfNecessary.
     */
    protected void initializeEmergencyNotificationLoader() {
        try {
            getSupportLoaderManager().initLoader(LOADER_ID_EMERGENCY, null, this);
        } catch (CursorIndexOutOfBoundsException c) {
            // swallow
        }
    }

    /**
     * Shows the connection toast when the launching intent carries SHOW_STALE_DATA_MESSAGE set to
     * true. The extra is removed first so later calls on the same intent object do not show the
     * toast again.
     */
    private void showStaleDataMessageIfNecessary() {
        Intent intent = getIntent();

        if (intent.getBooleanExtra(SHOW_STALE_DATA_MESSAGE, false)) {
            intent.removeExtra(SHOW_STALE_DATA_MESSAGE);
            Toast.makeText(this, R.string.please_check_your_connection, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate so the static providers stop calling back
        // into a destroyed activity.
        super.onDestroy();
        MetContentProvider.removeErrorHandler(mErrorHandler);
        UIContentProvider.unRegisterOnIndexReadyListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both registrations are removed in onDestroy; the loaders start only once
        // UIContentProvider calls onIndexReady.
        MetContentProvider.addErrorHandler(mErrorHandler);
        UIContentProvider.registerOnIndexReadyListener(this);

        // Must be found here, before setupToolbar runs, because SectionTabsFragment calls
        // setupToolbar from its onActivityCreated.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        FragmentManager fm = getSupportFragmentManager();

        // After a configuration change the fragment manager restores the tab fragment itself.
        // Adding one only when no fragment has this tag avoids stacking a second copy in the
        // container.
        if (fm.findFragmentByTag(SectionTabsFragment.TAG) == null) {
            mTabsFragment = new SectionTabsFragment();
            fm.beginTransaction()
                    .add(R.id.container, mTabsFragment, SectionTabsFragment.TAG).commit();
        } else {
            // keep a reference to the fragment restored by the fragment manager
            mTabsFragment = (SectionTabsFragment) fm.findFragmentByTag(SectionTabsFragment.TAG);
        }

        new AppActionCategory()
                .newAppLoadedAction()
                .send(this);

        showStaleDataMessageIfNecessary();
    }

    /**
     * Called by SectionTabsFragment once its activity is created, so the toolbar view and the
     * drawer fragment found in onCreate both exist. Sets the toolbar as the action bar with its
     * title hidden, gives the navigation button an accessibility description from UI text, and
     * wires the drawer to the drawer layout.
     */
    public void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.metToolBar);

        mToolbar.setNavigationContentDescription(
                UITextRetrieve.getInstance().retrieveAccessibilityHint(
                        this, "General Info"));

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first-launch check runs only after onCreate and onStart have returned.
        checkFirstLaunch();
    }

    private CardReader mCardReader = new CardReader();

    /**
     * Looks up a card by ID in the latest dashboard cursor; the drawer asks for membership, giving
     * and the three accessibility IDs.
     */
    @Override
    public Card getCard(String id) {
        return mCardReader.readCardWithId(id, mDashboardCursor);
    }

    /**
     * Turns a drawer position into an intent. Web items fill in a URI from UI text, or from a
     * string resource for feedback, and end up as ACTION_VIEW. Content items choose a fragment
     * class that DrawerItemDetailsActivity shows together with cards from the dashboard. Positions
     * not listed return without doing anything, and a non-null category also records a
     * button-press analytics event.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // A bare intent; the web cases only set its data, and the action is added after the
        // switch.
        Intent intent = new Intent();
        // Non-null only for the in-app cases. When it is set, the intent built so far is discarded
        // and replaced below.
        Class fragmentClass = null;
        Card toAdd = null;
        Card secondCard = null;
        Card thirdCard = null;
        String category = null;
        Uri uri;
        switch(position) {
            case NavigationDrawerFragment.GET_TICKETS:
                category = "Get Tickets Pressed";
                String ticketURL = UITextRetrieve.getInstance().retrieve(this, "purchaseTicketsUrl");
                uri = Uri.parse(ticketURL);
                intent.setData(uri);
                break;
            case NavigationDrawerFragment.AUDIO_GUIDE:
                new WebviewActionCategory()
                        .newCTAAudioGuide()
                        .send(this);
                String audioURL = UITextRetrieve.getInstance().retrieve(this, "AudioGuideLink");
                uri = Uri.parse(audioURL);
                intent.setData(uri);
                break;
            case NavigationDrawerFragment.SEARCH_COLLECTION:
                category = "Search Collection Pressed";
                new WebviewActionCategory()
                        .newCTAShopTheMetStore()
                        .send(this);
                String url = UITextRetrieve.getInstance().retrieve(this, "SearchCollectionURL");
                uri = Uri.parse(url);
                intent.setData(uri);
                break;
            case NavigationDrawerFragment.FAVORITES:
                category = "Favorites Pressed";
                fragmentClass = FavoriteFragment.class;
                break;
            case NavigationDrawerFragment.BECOME_A_MEMBER:
                category = "Membership Pressed";
                toAdd = getCard("membership");
                fragmentClass = BecomeAMemberFragment.class;
                break;
            case NavigationDrawerFragment.DONATE_TO_THE_MET:
                category = "Donate Pressed";
                toAdd = getCard("giving");
                fragmentClass = DonateToTheMetFragment.class;
                break;
            case NavigationDrawerFragment.SHOP_THE_MET_STORE:
                new WebviewActionCategory()
                        .newCTAShopTheMetStore()
                        .send(this);
                String storeURL = UITextRetrieve.getInstance().retrieve(this, "ShopURL");
                uri = Uri.parse(storeURL);
                intent.setData(uri);
                break;
            case NavigationDrawerFragment.ACCESSIBILITY:
                toAdd = getCard("accessibilityMain");
                secondCard = getCard("accessibilityCloisters");
                thirdCard = getCard("accessibilityBreuer");
                category = "Accessibility Pressed";
                fragmentClass = AccessibilityTabFragment.class;
                break;
            case NavigationDrawerFragment.SEND_FEEDBACK:
                uri = Uri.parse(getString(R.string.survey_link));
                intent.setData(uri);
                break;
            case NavigationDrawerFragment.TERMS_AND_CONDITIONS:
                String term = UITextRetrieve.getInstance().retrieve(this, "termsURL");
                uri = Uri.parse(term);
                intent.setData(uri);
                break;
            case NavigationDrawerFragment.PRIVACY_POLICY:
                String privacy = UITextRetrieve.getInstance().retrieve(this, "privacyUrl");
                uri = Uri.parse(privacy);
                intent.setData(uri);
                break;
            default:
                return;
        }

        if (category != null) {
            new UIActionCategory()
                    .newInfoViewButtonPressAction(category)
                    .send(this);
        }

        if (fragmentClass != null) {
            // The detail activity learns which fragment to show from its class name under @f.
            intent = new Intent(this, DrawerItemDetailsActivity.class);
            intent.putExtra("@f", fragmentClass.getName());

            // The accessibility screen takes three cards under their own keys. Every other
            // fragment gets one card under @c, which is null for favorites because no card is read
            // in that case.
            if (fragmentClass.equals(AccessibilityTabFragment.class)) {
                intent.putExtra("@mbc", toAdd);
                intent.putExtra("cc", secondCard);
                intent.putExtra("br", thirdCard);
            } else {
                intent.putExtra("@c", toAdd);
            }

        } else if (TextUtils.isEmpty(intent.getAction())) {
            // A new Intent() has no action, so every web case gets ACTION_VIEW here and its URI
            // opens in whatever app handles it.
            intent.setAction(Intent.ACTION_VIEW);
        }

        // Position 13 builds an intent but never starts it. For every other position, a missing
        // handler shows a short error toast instead of crashing.
        if (position != 13) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.error_occurred_while_completing_action, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Both loaders query the feed table on the calling thread for the row of their type and take
     * its path column. The path becomes a content URI under BASE_CONTENT_URI with dots replaced by
     * underscores, so a path a.b becomes the segment a_b. If no cursor or no row comes back, the
     * segment is no_feed. The returned CursorLoader then watches that URI with no selection.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Cursor cursor;
        if (i == LOADER_ID_DASHBOARD) {
            cursor = getContentResolver().query(
                    MetAPIContract.FeedColumns.CONTENT_URI,
                    null,
                    "type = 'dashboard'",
                    null,
                    null);
        }
        else {
            cursor = getContentResolver().query(
                    MetAPIContract.FeedColumns.CONTENT_URI,
                    null,
                    "type = 'emergencyClosing'",
                    null,
                    null);
        }

        String feed;
        // Only the first matching row is used, and the cursor is closed in both branches before
        // the URI is built.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            feed = cursor.getString(cursor.getColumnIndex("path"));
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            feed = "no_feed";
        }

        Uri uri = MetAPIContract.BASE_CONTENT_URI.buildUpon()
                .appendPath(feed.replace(".", "_")).build();

        String where = null;

        return new CursorLoader(this, uri, null, where, null, null);
    }

    /**
     * Intent extra key that showStaleDataMessageIfNecessary reads and then removes.
     */
    public static final String SHOW_STALE_DATA_MESSAGE = "@sd";

    /**
     * Deep-link action that selects the tab whose frame ID is the link's last path segment; it
     * does nothing when the context is not a MainActivity.
     */
    public static final LinkResolver.LinkAction FRAME_ACTION = new LinkResolver.LinkAction() {
        @Override
        public void onLinkReceived(Context context, Uri request) {
            if (context instanceof MainActivity) {
                String id = request.getLastPathSegment();
                ((MainActivity)context).getSectionTabsFragment().moveToTabWithId(id);
            }
        }
    };

    /**
     * Deep-link action for a card inside a frame. The last path segment is the card ID and the one
     * before it is the frame ID, so a path ending in /f1/c9 selects tab f1 and opens card c9. The
     * link therefore needs at least two path segments.
     */
    public static final LinkResolver.LinkAction ARTICLE_ACTION = new LinkResolver.LinkAction() {
        @Override
        public void onLinkReceived(Context context, Uri uri) {
            if (context instanceof MainActivity) {
                String cardId = uri.getLastPathSegment();
                String frameId = uri.getPathSegments().get(uri.getPathSegments().size() - 2);
                ((MainActivity)context).getSectionTabsFragment().moveToTabWithId(frameId);

                // The whole frame table is read once to get both the frame's color and its feed
                // name, then closed.
                Cursor c = context.getContentResolver()
                        .query(MetAPIContract.FrameColumns.CONTENT_URI, null, null, null, null);
                FrameReader frameReader = new FrameReader();
                int color = frameReader.readColorForFrameById(frameId, c);
                String feed = frameReader.readFeedForFrameById(frameId, c);
                c.close();

                CardRetrieve retrieve = new CardRetrieve();
                // The feed name, with dots turned into underscores, names the table the card is
                // fetched from in deep-link mode.
                Card card = retrieve
                        .setTable(feed.replace(".", "_"))
                        .setDeepLink(true)
                        .setId(cardId)
                        .retrieve(context);

                // A missing card shows a toast; otherwise the detail screen opens with the card,
                // its frame ID and the frame color.
                if (card == null) {
                    Toast.makeText(context, "Sorry couldn't load details.", Toast.LENGTH_SHORT).show();
                } else {
                    new CardDetailsActivity.Starter()
                            .setCard(card)
                            .setFrameId(frameId)
                            .setColor(color)
                            .startActivity((Activity) context);
                }
            }
        }
    };

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Emergency results go straight to the notification bar; any other loader's cursor
        // replaces the dashboard cursor that getCard reads.
        if (loader.getId() == LOADER_ID_EMERGENCY) {
            showEmergencyNotificationIfNecessary(cursor);
        } else {
            mDashboardCursor = cursor;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag lets the next emergency load after the activity resumes show a
        // notification again.
        mNotificationShown = false;
    }

    /**
     * Walks the emergency rows from the cursor's current position and uses the first row whose
     * start and end dates include now. That row's text, title and link fill the notification bar,
     * and tapping the bar resolves the link. Informational notices can also be closed, which
     * stores their ID, and a closed one is not shown again. The flag is set and the loop stops at
     * that first in-range row even when it is not shown, so later rows are never considered.
     */
    private void showEmergencyNotificationIfNecessary(Cursor cursor) {
        if (!mNotificationShown && cursor != null) {
            while (cursor.moveToNext()) {
                String text = cursor.getString(cursor.getColumnIndex("text"));
                String startDate = cursor.getString(cursor.getColumnIndex("startDate"));
                String endDate = cursor.getString(cursor.getColumnIndex("endDate"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                final String type = cursor.getString(cursor.getColumnIndex("type"));
                final String id = cursor.getString(cursor.getColumnIndex("notification_id"));
                boolean isClosed = isNotificationClosed(id);
                if (todayIsInRange(startDate, endDate)) {
                    final String link = cursor.getString(cursor.getColumnIndex("appLink"));
                    NotificationLayout notificationLayout = (NotificationLayout) findViewById(R.id.notification_container);
                    notificationLayout.setText(text);
                    notificationLayout.setTitle(title);
                    notificationLayout.setOnViewListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping an informational notice also marks it closed, so it stays
                            // hidden on later loads.
                            LinkResolver.getInstance().resolveLink(v.getContext(), link);
                            if (type.equals("informational")) {
                                closeNotification(id);
                            }
                        }
                    });
                    if (type.equals("informational")) {
                        notificationLayout.setOnCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeNotification(id);
                            }
                        });
                    }
                    // Only informational notices can be suppressed; a closed notice of any other
                    // type is still shown.
                    if (!(type.equals("informational") && isClosed)) {
                        notificationLayout.show();
                    }
                    mNotificationShown = true;
                    break;
                }
            }
        }
    }

    /**
     * An ID counts as closed once closeNotification has stored it in the informationalNotification
     * string set.
     */
    public boolean isNotificationClosed(String id) {
        Set<String> ids = MetSharedPreferences.getStringSet(this, "informationalNotification");

        return ids.contains(id);
    }

    /**
     * Copies the stored IDs into a new set, adds this one and writes the whole set back, leaving
     * the set that was read unchanged. Adding an ID that is already present keeps the set the same
     * size.
     */
    public void closeNotification(String id) {
        Set<String> ids = MetSharedPreferences.getStringSet(this, "informationalNotification");
        Set<String> newIds = new HashSet<>();

        for (String oldId: ids) {
            newIds.add(oldId);
        }

        newIds.add(id);
        MetSharedPreferences.writeToSharedPreferences(getApplicationContext(), "informationalNotification", newIds);
    }

    /**
     * Both ends are inclusive, so a notice whose start or end equals now is in range. The strings
     * are parsed by TimeFormatPolicy without a time zone and compared with the device clock in
     * milliseconds.
     */
    private boolean todayIsInRange(String start, String end) {
        long startParsed = policy.getTimeInMillisecondsWithoutZone(start);
        long endParsed = policy.getTimeInMillisecondsWithoutZone(end);
        long now = System.currentTimeMillis();

        return startParsed <= now && now <= endParsed;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    /**
     * The only place the two loaders are started, so no dashboard cards or notification appear
     * until the UI content index is ready.
     */
    @Override
    public void onIndexReady() {
        initializeDashboardLoader();
        initializeEmergencyNotificationLoader();
    }

    @Override
    public void onIndexLoadErrorOccurred(Throwable throwable, String message) {}

    /**
     * Returns the tab fragment found or added in onCreate; the deep-link actions use it to switch
     * tabs.
     */
    public SectionTabsFragment getSectionTabsFragment() {
        return mTabsFragment;
    }
}
