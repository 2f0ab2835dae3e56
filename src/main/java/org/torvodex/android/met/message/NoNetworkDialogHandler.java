package org.torvodex.android.met.message;

import android.app.Dialog;

/**
 * Both buttons just dismiss the dialog; there is no further action.
 */
public class NoNetworkDialogHandler implements DialogHandler {
    @Override
    public void onPositiveAction(Dialog dialog) {
        // Nothing to do.
    }

    @Override
    public void onNegativeAction(Dialog dialog) {
        // Nothing to do.
    }
}
