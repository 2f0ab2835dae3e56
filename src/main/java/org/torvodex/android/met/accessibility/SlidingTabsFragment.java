/*
 * Base fragment that puts a tab strip over a ViewPager. Subclasses supply the PagerAdapter through
 * createAdapter, which is called once and then cached. onActivityCreated gives the pager its
 * adapter and links the TabLayout to the pager. A tab requested with scrollToTabOnResume is
 * selected, with animation, on the next onResume.
 */
package org.torvodex.android.met.accessibility;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.torvodex.android.met.R;
import org.torvodex.android.met.view.FontSetter;

public abstract class SlidingTabsFragment extends Fragment {

    public static final String TAG = "Tabs";

    private static final String SCROLL_TO_TAB_NAME = "@STTN";

    private PagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_sliding_tabs, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        // getAdapter caches, so a recreated view gets the same adapter instance as before.
        viewPager.setAdapter(getAdapter(getActivity()));

        TabLayout slidingTabLayout = (TabLayout) getView().findViewById(R.id.sliding_tabs);
        slidingTabLayout.setupWithViewPager(viewPager);
        FontSetter.setFontUsingTag(slidingTabLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollToTabIfNecessary();
    }

    private void scrollToTabIfNecessary() {
        // The stored position is removed after use, so the tab switch happens on one resume only.
        if (getArguments() !=null && getArguments().containsKey(SCROLL_TO_TAB_NAME)) {
            final int tabPosition = getArguments().getInt(SCROLL_TO_TAB_NAME, 0);
            getViewPager().setCurrentItem(tabPosition, true);
            getArguments().remove(SCROLL_TO_TAB_NAME);
        }
    }

    /**
     * The fragment must already have an arguments Bundle, because the position is kept there until
     * the next onResume reads it.
     */
    public void scrollToTabOnResume(int tabPosition) {
        getArguments().putInt(SCROLL_TO_TAB_NAME, tabPosition);
    }

    protected ViewPager getViewPager() {
        return (ViewPager) getView().findViewById(R.id.viewpager);
    }

    protected PagerAdapter getAdapter(Activity activity) {
        if (mAdapter == null) {
            mAdapter = createAdapter(activity);
        }

        return mAdapter;
    }

    protected abstract PagerAdapter createAdapter(Activity activity);
}
