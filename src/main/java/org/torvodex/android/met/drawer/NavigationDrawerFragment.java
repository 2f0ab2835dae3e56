/*
 * Shows the navigation drawer's list and links the DrawerLayout to the activity toolbar. The list
 * adapter and footer are built only after both the content index has reported ready and setUp has
 * received a DrawerLayout; whichever happens second triggers setupDrawer. Opening or closing the
 * drawer sends analytics and shows or hides an overlay view. Item clicks record the selected
 * position and forward it to the host activity, which must implement NavigationDrawerCallbacks.
 * The selected position survives recreation through saved state.
 */
package org.torvodex.android.met.drawer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.torvodex.android.met.R;
import org.torvodex.android.met.accessibility.AccessibilityPolicy;
import org.torvodex.android.met.analytics.AppActionCategory;
import org.torvodex.android.met.analytics.ScreenView;
import org.torvodex.android.met.analytics.UIActionCategory;
import org.torvodex.android.met.content.UIContentProvider;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Position ids match the drawer_menu array order and DrawerAdapter's split; position 7 is the
     * spacer, so it has no constant.
     */
    public static final int GET_TICKETS = 0;
    public static final int AUDIO_GUIDE = 1;
    public static final int SEARCH_COLLECTION = 2;
    public static final int FAVORITES = 3;
    public static final int BECOME_A_MEMBER = 4;
    public static final int DONATE_TO_THE_MET = 5;
    public static final int SHOP_THE_MET_STORE = 6;
    public static final int ACCESSIBILITY = 8;
    public static final int SEND_FEEDBACK = 9;
    public static final int TERMS_AND_CONDITIONS = 10;
    public static final int PRIVACY_POLICY = 11;

    private int mCurrentSelectedPosition = 0;
    private int mDrawerLayoutId;
    private boolean mSetUpCalled;
    private boolean mIndexReadyCalled;

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private int mFragmentContainerViewId;
    private boolean mFromSavedInstanceState;


    /**
     * Sets the index-ready flag and retries the drawer build, which only goes ahead if setUp has
     * also run.
     */
    private final UIContentProvider.OnIndexReadyListener mIndexReadyListener = new UIContentProvider.OnIndexReadyListener() {
        @Override
        public void onIndexReady() {
            mIndexReadyCalled = true;
            setupDrawer();
        }

        @Override
        public void onIndexLoadErrorOccurred(Throwable t, String errorMesssage) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate, after onAttach has already called setUp, so the drawer
        // build waits for this listener.
        UIContentProvider.registerOnIndexReadyListener(mIndexReadyListener);

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mDrawerListView = (ListView) inflater.inflate(
                R.layout.screen_navigation_drawer, container, false);

        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // Restores the checked row after recreation; with no saved state, position 0 is checked.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied a DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Only records the ids; onAttach later looks up the layout by mDrawerLayoutId, so this must be
     * called before the fragment attaches.
     */
    public void setUp(int fragmentId, int drawerLayoutId) {
        mFragmentContainerViewId = fragmentId;
        mDrawerLayoutId = drawerLayoutId;
    }

    /**
     * Marks setup done and tries to build the list. It then wires the toolbar toggle only when a
     * non-null DrawerLayout is given.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mSetUpCalled = true;
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        setupDrawer();

        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

            ActionBar actionBar = getActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

            mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, (Toolbar) getActivity().findViewById(R.id.metToolBar),
                    0,
                    0) {

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);

                    new UIActionCategory()
                        .newInfoViewButtonPressAction("Close Info View")
                        .send(drawerView.getContext());

                    if (isAdded()) {
                        getActivity().invalidateOptionsMenu();
                    }
                    setClosedDrawerView(true);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    new AppActionCategory()
                            .newInfoButtonPressedAction()
                            .send(drawerView.getContext());

                    if (isAdded()) {
                        getActivity().invalidateOptionsMenu();

                        new ScreenView()
                                .setScreenName("Information Screen (Side Menu)")
                                .send(getActivity());
                    }

                    setClosedDrawerView(false);

                    if (AccessibilityPolicy.isAccessibilityEnabled(drawerView.getContext())) {
                        AccessibilityManager accessibilityManager =
                                (AccessibilityManager) drawerView.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                        AccessibilityEvent event = AccessibilityEvent.obtain();
                        event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                        accessibilityManager.sendAccessibilityEvent(event);
                    }
                }
            };

            // Posting defers syncState until after layout, so the toggle icon matches the drawer's
            // restored open or closed state.
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerToggle.syncState();
                }
            });

            // The toggle receives the drawer's slide and open/close events, and it is what invokes
            // the overrides above.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }
    }

    /**
     * Passing true hides the overlay and false shows it; if no view with that id exists, nothing
     * happens.
     */
    private void setClosedDrawerView(boolean closeView) {
        // The drawer's own view tree stays reachable after the fragment is detached.
        View openDrawerViewLayout = mDrawerLayout.getRootView().findViewById(R.id.open_drawer_view);
        if(openDrawerViewLayout != null) {
            if(!closeView) {
                openDrawerViewLayout.setVisibility(View.VISIBLE);
            } else {
                openDrawerViewLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setupDrawer() {
        // Both flags must be set; the first of the two triggers to arrive returns without doing
        // anything.
        if (mIndexReadyCalled) {
            if (mSetUpCalled) {
                Activity activity = getActivity();
                View footerView = LayoutInflater.from(activity).inflate(R.layout.view_list_footer_drawer, null);
                footerView.setContentDescription(getString(R.string.accessibility_bloomberg));

                ImageView bloombergImageView = (ImageView) footerView.findViewById(R.id.bloomberg_logo);
                bloombergImageView.setColorFilter(getResources().getColor(R.color.bloomberg_logo), PorterDuff.Mode.SRC_ATOP);

                TextView versionLabel = (TextView) footerView.findViewById(R.id.version_label);
                versionLabel.setText("Version 1.1.9");

                // The footer is added before setAdapter because older platforms reject
                // addFooterView once an adapter is set.
                mDrawerListView.addFooterView(footerView);
                DrawerAdapter mainViewAdapter = new DrawerAdapter(activity, R.layout.view_list_cell_drawer, getDrawerItems(activity));
                mDrawerListView.setAdapter(mainViewAdapter);
            }
        }
    }

    /**
     * Each string in the drawer_menu array becomes one item in array order, so the array's entry
     * at index 7 is what the adapter treats as the spacer.
     */
    private ArrayList<DrawerItem> getDrawerItems(Context context) {
        ArrayList<DrawerItem> drawerItems = new ArrayList<>();
        String[] drawerMenu = context.getResources().getStringArray(R.array.drawer_menu);

        for (int i = 0; i < drawerMenu.length; i++) {
            DrawerItem drawerItem = new DrawerItem(drawerMenu[i], -1);
            drawerItems.add(drawerItem);
        }

        return drawerItems;
    }

    private void selectItem(int position) {
        mCurrentSelectedPosition = position;

        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }

        // The callback is null while detached, so clicks then only update the checked row.
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Uses the id stored by setUp(int, int); if it does not resolve to a DrawerLayout, the
        // toggle is not wired here.
        View v = activity.findViewById(mDrawerLayoutId);

        if(v instanceof DrawerLayout) {
            setUp(getId(), (DrawerLayout) v);
        }

        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the interface the activity must implement.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selections made after detach do not reach the old activity.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press when it handles it, opening or closing the
        // drawer.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
