/*
 * Three-tab accessibility screen built on SlidingTabsFragment. It reports an "Accessibility"
 * screen view when its view is created. Its pager makes one AccessibilityInfoFragment per tab and
 * copies one of three Cards from this fragment's arguments into the child's ARG_CARD. The same
 * position constants choose each tab's title, so each card stays paired with its title.
 */
package org.torvodex.android.met.accessibility;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.ScreenView;
import org.torvodex.android.met.data.Card;

public class AccessibilityTabFragment extends SlidingTabsFragment  {

    public static final String ARG_CARD = "@c";
    public static final String ARG_MAIN_BUILDING_CARD = "@mbc";
    public static final String ARG_CLOISTERS_CARD = "cc";
    public static final String ARG_BREUER_CARD = "br";

    /**
     * Tab order is main building, Breuer, then cloisters; POSITION_BREUER is 1 even though it is
     * declared last.
     */
    final int POSITION_MAIN_BUILDING = 0;
    final int POSITION_CLOISTERS = 2;
    final int POSITION_BREUER = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new ScreenView().setScreenName("Accessibility")
            .send(getActivity());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected PagerAdapter createAdapter(Activity activity) {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        return new AccessibilityPager(getChildFragmentManager());
    }

    class AccessibilityPager extends FragmentPagerAdapter {
        AccessibilityPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment tabFragment = new AccessibilityInfoFragment();

            Bundle args = new Bundle();
            Card card;
            // Any position other than 0 or 2 falls through to the Breuer card; e.g. position 1
            // reads ARG_BREUER_CARD. The arguments must hold all three cards, since each page
            // needs its card.
            if (position == POSITION_MAIN_BUILDING) {
                card = getArguments().getParcelable(ARG_MAIN_BUILDING_CARD);
            } else if (position == POSITION_CLOISTERS) {
                card = getArguments().getParcelable(ARG_CLOISTERS_CARD);
            } else {
                card = getArguments().getParcelable(ARG_BREUER_CARD);
            }

            args.putParcelable(ARG_CARD, card);
            tabFragment.setArguments(args);

            return tabFragment;
        }

        @Override
        public int getCount() {
            // Fixed at three, one tab per position constant.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int resId;
            if (position == POSITION_MAIN_BUILDING) {
                resId = R.string.map_fifth_ave;
            } else if (position == POSITION_CLOISTERS) {
                resId = R.string.map_cloister;
            } else {
                resId = R.string.map_breuer;
            }

            // Uses getActivity to resolve the title, so the fragment must be attached.
            return getActivity().getString(resId);
        }
    }
}
