/*
 * Shows a card's map in a DralaDexView, starting at the card's location id, and hides the loading
 * spinner once the view reports ready. A ConnectionReceiver listener, registered in onCreate and
 * removed in onDestroy, shows a no-internet dialog when connectivity drops and sets
 * connectionFailure. When connectivity returns with that flag set, the flag is cleared and the map
 * is reloaded once. The refresh menu item uses the same refreshMap path, which shows the dialog
 * instead of reloading while offline.
 */
package org.torvodex.android.met.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.draladex.DralaDex;
import com.draladex.DralaDexView;

import org.torvodex.android.met.R;
import org.torvodex.android.met.content.ConnectionReceiver;
import org.torvodex.android.met.content.UITextRetrieve;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.widget.ArcLoadingSpinner;

public class MapActivity extends AppCompatActivity {

    /**
     * Intent extra key for the Card; without it locationId stays null.
     */
    public static final String ARG_CARD = "@lc";
    private Card mCard;
    String locationId = null;
    /**
     * Set each time the no-connection dialog is shown, including from refreshMap; the next
     * onConnected clears it and reloads, so a reconnect without an earlier failure reloads
     * nothing.
     */
    boolean connectionFailure;
    private ArcLoadingSpinner progressBar;

    ConnectionReceiver.ConnectionListener listener = new ConnectionReceiver.ConnectionListener() {
        @Override
        public void onConnected() {
            // we have connection
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (connectionFailure) {
                        connectionFailure = false;
                        refreshMap();
                    }

                }
            });
        }

        @Override
        public void onNoConnection() {
            runOnUiThread(showNoConnectionMessage);
        }

    };

    Runnable showNoConnectionMessage = new Runnable() {
        @Override
        public void run() {
            // Set before showing the dialog so that a later reconnect triggers the reload. Each
            // call builds a new dialog.
            connectionFailure = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MapActivity.this,R.style.AlertDialogCustom));

            builder.setMessage(R.string.no_internet);
            builder.setTitle(R.string.app_name);
            // The button has no action of its own; clicking it only closes the dialog.
            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        progressBar = ((ArcLoadingSpinner) findViewById(R.id.map_arc_loading_spinner));
        // Paired with removeListener in onDestroy.
        ConnectionReceiver.addListener(listener);

        setupToolbar();

        mCard = getIntent().getParcelableExtra(ARG_CARD);
        if (mCard != null) {
            locationId = mCard.getLocationId();
        }
        DralaDexView view =(DralaDexView) findViewById(R.id.map);

        view.setInitialMapElement(locationId);

        view.setType(DralaDex.Type.MET_TEST_1).addReadyListener(new DralaDexView.ReadyListener() {
            @Override
            public void ready(DralaDexView view) {
                // The spinner stays visible until the map view reports ready.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectionReceiver.removeListener(listener);
    }

    public void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.metToolBar);
        mToolbar.setNavigationContentDescription(UITextRetrieve.getInstance().retrieveAccessibilityHint(this, "General Info"));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow behaves like the back button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Consumes only the refresh item; any other item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.action_refresh_map:
                refreshMap();
                break;

            default:
                returnVal = false;
        }

        return returnVal || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_maps, menu);
        return true;
    }

    /**
     * Checks connectivity first: while offline it shows the dialog and sets connectionFailure, so
     * the map reloads on reconnect; otherwise it reloads the view at once.
     */
    protected void refreshMap() {

        if (!ConnectionReceiver.haveNetworkConnection(this)) {
            showNoConnectionMessage.run();
        } else {

            // Any Throwable from reload is caught and printed, so a failed reload leaves the
            // activity running.
            try {
                DralaDexView view = (DralaDexView) findViewById(R.id.map);
                view.reload();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
