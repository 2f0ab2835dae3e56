/*
 * Hosts one fragment, whose class name arrives as an intent extra, under a white toolbar with an
 * up arrow. onCreate creates that fragment by reflection. It then chooses the fragment's
 * arguments, the toolbar title and whether the content sits below the toolbar, based on the
 * fragment's type. The fragment is placed into the screen container. If the class cannot be found,
 * created or cast, an empty ErrorFragment is shown instead. DASHBOARD_ACTION is a link handler
 * that opens this activity for a dashboard card taken from a URI.
 */
package org.torvodex.android.met.drawer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.torvodex.android.met.R;
import org.torvodex.android.met.accessibility.AccessibilityPolicy;
import org.torvodex.android.met.accessibility.AccessibilityTabFragment;
import org.torvodex.android.met.app.MainBuildingFragment;
import org.torvodex.android.met.content.DashboardRetrieve;
import org.torvodex.android.met.content.UITextRetrieve;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.favorite.FavoriteFragment;
import org.torvodex.android.met.map.MapFragment;
import org.torvodex.android.met.v2.navigate.LinkResolver;
import org.torvodex.android.met.view.FontSetter;

public class DrawerItemDetailsActivity extends AppCompatActivity {

    /**
     * Extra keys read in onCreate; the card is a Parcelable and the class name is a fully
     * qualified fragment class name.
     */
    public static final String ARG_CARD = "@c";
    public static final String ARG_FRAGMENT_CLASS_NAME = "@f";

    /**
     * Link handler: the URI's last path segment is the card id, so a URI ending in "/abc" looks up
     * card "abc". It then starts this activity showing MainBuildingFragment with that card.
     */
    public static final LinkResolver.LinkAction DASHBOARD_ACTION = new LinkResolver.LinkAction() {
        @Override
        public void onLinkReceived(Context context, Uri data) {
            Card card;
            Class<? extends Fragment> fragmentClass;

            card = new DashboardRetrieve().getCard(context, data.getLastPathSegment());
            fragmentClass = MainBuildingFragment.class;
            Intent intent;
            intent = new Intent(context, DrawerItemDetailsActivity.class);
            intent.putExtra(DrawerItemDetailsActivity.ARG_FRAGMENT_CLASS_NAME, fragmentClass.getName());
            intent.putExtra(DrawerItemDetailsActivity.ARG_CARD, card);
            context.startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment;
        FragmentManager fragmentManager;

        setContentView(R.layout.activity_intermediate);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(Color.WHITE);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // mutate() gives this toolbar its own copy of the icon drawable, so the colour filter does
        // not tint other users of the same resource.
        Drawable upArrow = toolbar.getNavigationIcon().mutate();
        upArrow.setColorFilter(getResources().getColor(R.color.text_header), PorterDuff.Mode.SRC_ATOP);

        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            updateStatusBar(getResources().getColor(R.color.met_red));
        }

        if (AccessibilityPolicy.isAccessibilityEnabled(this)) {
            // Relies on the up button being the toolbar's first touchable view, which is the one
            // given the spoken label.
            View v = toolbar.getTouchables().get(0);
            v.setContentDescription(getString(R.string.accessibility_back_button));
        }

        fragmentManager = getSupportFragmentManager();

        Card card = getIntent().getParcelableExtra(ARG_CARD);
        // These extra keys are forwarded unchanged to the accessibility fragment below.
        Card mainBuildingCard = getIntent().getParcelableExtra("@mbc");
        Card cloistersCard = getIntent().getParcelableExtra("cc");
        Card breuerCard = getIntent().getParcelableExtra("br");

        String fragmentClassName = getIntent().getStringExtra(ARG_FRAGMENT_CLASS_NAME);
        boolean useMargin = true;

        try {
            // Class.forName and newInstance need a public no-argument constructor. A null or
            // unknown class name throws, which leads to the ErrorFragment fallback.
            fragment = (Fragment) Class.forName(fragmentClassName).newInstance();

            Bundle fragArgs = null;

            // Favorites fills the whole container, so no below-toolbar rule is added, and it takes
            // its title from the text key "FavoritesLabel".
            if (fragment instanceof FavoriteFragment) {
                useMargin = false;
                String label = UITextRetrieve.getInstance().retrieve(this, "FavoritesLabel");
                setCustomTitle(toolbar, label);
            } else if (fragment instanceof MapFragment) {
                fragArgs = new Bundle();
                // The map receives the card, possibly null, under "@lc". With no card it shows the
                // generic map title; with a card the toolbar only gets its white background.
                fragArgs.putParcelable("@lc", card);
                fragment.setArguments(fragArgs);

                if (card == null) {
                    setCustomTitle(toolbar, R.string.map_screen_title);
                } else {
                    toolbar.setBackgroundColor(Color.WHITE);
                }
            } else if (fragment instanceof AccessibilityTabFragment) {
                // The accessibility screen gets a fixed title plus all three building cards, each
                // of which may be null.
                int labelResId = R.string.screen_title_accessibility;
                setCustomTitle(toolbar, labelResId);
                fragArgs = new Bundle();
                fragArgs.putParcelable("@mbc", mainBuildingCard);
                fragArgs.putParcelable("cc", cloistersCard);
                fragArgs.putParcelable("br", breuerCard);
            } else {
                useMargin = false;
                // Any other fragment gets the card under "Card", but only when one was passed;
                // otherwise its arguments stay unset.
                if(card != null) {
                    fragArgs = new Bundle();
                    fragArgs.putParcelable("Card", card);
                }
            }

            if (fragArgs != null) {
                fragment.setArguments(fragArgs);
            }

            if (useMargin) {
                View mainContainer;
                mainContainer = findViewById(R.id.screen_container);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainContainer.getLayoutParams();
                // Placing the container below the toolbar keeps the toolbar from covering the
                // content. Without the rule, the container keeps the position defined in the
                // layout.
                layoutParams.addRule(RelativeLayout.BELOW, R.id.tool_bar);
            }
        } catch (Throwable t) {
            fragment = new ErrorFragment();
        }

        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.screen_container, fragment)
                    .commit();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateStatusBar(int color) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    protected void setCustomTitle(Toolbar toolbar, int resId) {
        String label = getString(resId);
        setCustomTitle(toolbar, label);
    }

    /**
     * Switches the action bar to a custom title view, sets a white background and tints the up
     * arrow black, replacing the tint applied in onCreate.
     */
    protected void setCustomTitle(Toolbar toolbar, String label) {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        toolbar.setBackgroundColor(Color.WHITE);
        Drawable upArrow = toolbar.getNavigationIcon().mutate();
        upArrow.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setCustomView(R.layout.view_favorite_screen_title);
        // The custom title layout's root must be a TextView, or this cast fails.
        TextView tv = (TextView) getSupportActionBar().getCustomView();
        FontSetter.setFontUsingTag(tv);
        tv.setText(label);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes the activity, returning to whatever launched it; the event is
        // still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Public, static and built with the default constructor, so the framework can recreate it
     * after a process restart.
     */
    public static class ErrorFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // empty fragment shown when the requested fragment cannot be created
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }
}
