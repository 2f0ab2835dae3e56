/*
 * The positive action opens the system location source settings from the dialog's context; the
 * negative action does nothing.
 */
package org.torvodex.android.met.message;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

public class LocationServicesDialogHandler implements DialogHandler {
    @Override
    public void onPositiveAction(Dialog dialog) {
        dialog.getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onNegativeAction(Dialog dialog) {
        // Nothing to do.
    }
}
