package org.torvodex.android.met.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.ScreenView;

/**
 * Hosts a ViewPager with scrollable tabs. Subclasses supply the adapter through createAdapter and
 * the page animation through onTransformPage.
 */
public class TabsFragment extends Fragment {
	/**
	 * The {@link android.support.v4.view.ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;
	private PagerAdapter mAdapter;

	/**
	 * The {@link TabLayout} that will display the tabs for each section
	 */
	TabLayout mSlidingTabLayout;
	private int mCurrentPosition = 0;

	protected ViewPager getPager() {
		return mViewPager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.screen_section_tabs, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Page transformation is delegated to subclasses through onTransformPage
		mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
		mViewPager.addOnPageChangeListener(new TabOnPageChangeListener());
		mViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				onTransformPage(page, position);
			}
		});

		// The adapter's observer uses mSlidingTabLayout, so the data must not change before the
		// lines below assign it. A retained adapter may already hold pages, so the tabs are bound
		// here as well as after each change notification.
		mViewPager.setAdapter(getAdapter());

		// The tabs are bound to the ViewPager now and whenever the adapter's data changes
		mSlidingTabLayout = (TabLayout)view.findViewById(R.id.sliding_tabs);
		mSlidingTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		mSlidingTabLayout.setupWithViewPager(mViewPager);
	}

	protected MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	protected PagerAdapter createAdapter(Activity activity) {
		return null;
	}

	protected PagerAdapter getAdapter() {
		// The adapter is created once per fragment instance and reused when the view is recreated.
		if (mAdapter == null) {
			mAdapter = createAdapter(getActivity());
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					mSlidingTabLayout.setupWithViewPager(mViewPager);
				}
			});
		}
		return mAdapter;
	}

	protected void onTransformPage(View page, float position)
	{}

	protected boolean isCurrentPage(View page) {
		return false;
	}

	public void moveToNextSection() {
		// Past the last tab, getTabAt returns null and nothing happens.
		TabLayout.Tab nextTab = mSlidingTabLayout.getTabAt(mViewPager.getCurrentItem() + 1);
		if (nextTab != null) nextTab.select();
	}

	/**
	 * Uses window APIs from API 21, and the only caller checks SDK_INT first. An id that matches
	 * no branch leaves the status bar color unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	// Sets Status Bar color for each tab section
	protected void setStatusBarColor(String id) {
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			if (id.equals("visit"))
				window.setStatusBarColor(getActivity().getResources().getColor(R.color.visit_status));
			else if (id.equals("2d65c1fe-49d4-440b-9bb0-54e616b218ab"))
				window.setStatusBarColor(getActivity().getResources().getColor(R.color.exhibitions_status));
			else if (id.equals("70b68f8d-74ff-4297-a634-7005ac8dec01"))
				window.setStatusBarColor(getActivity().getResources().getColor(R.color.highlights_status));
			else if (id.equals("0e994377-1fdd-4dd4-8ef1-3c6f71039cbb"))
				window.setStatusBarColor(getActivity().getResources().getColor(R.color.events_status));
			else if (id.equals("91f18663-3b30-451a-aa54-fd1716f3e576"))
				window.setStatusBarColor(getActivity().getResources().getColor(R.color.staff_picks_status));
			else if (id.equals("7079dd19-f009-4ae4-ab1c-eaf641768ba5"))
				window.setStatusBarColor(getActivity().getResources().getColor(R.color.for_members_status));
			else if (id.equals("67a2f499-3f1c-401f-a517-7b4169e762be"))
				window.setStatusBarColor(getActivity().getResources().getColor(R.color.featured_events_status));
			else if (id.equals("97affaba-cf8d-4d81-88a5-ddf9b3cd8413"))
				window.setStatusBarColor(getActivity().getResources().getColor(R.color.latest_status));
	}

	/**
	 * Register for Screen viewing with Analytics
	 */
	class TabOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Expects the adapter to be a SectionPager. A title that is not a String skips both
			// the analytics screen view and the status bar color.
			SectionPager adapter = (SectionPager) getAdapter();
			CharSequence title = adapter.getPageTitle(position);
			if (title instanceof String) {
				new ScreenView().setScreenName((String) title).send(getActivity());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					setStatusBarColor(adapter.getId(position));
				}
			}

			mCurrentPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
