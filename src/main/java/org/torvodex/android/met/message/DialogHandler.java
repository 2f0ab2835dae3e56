/*
 * Callbacks for a dialog's positive and negative buttons, each given the dialog.
 */
package org.torvodex.android.met.message;

import android.app.Dialog;

public interface DialogHandler {
    public void onPositiveAction(Dialog dialog);
    public void onNegativeAction(Dialog dialog);
}
