/*
 * On the positive button, starts DrawerItemDetailsActivity from the dialog's context, showing
 * DonateToTheMetFragment with its class name under "@f" and the dashboard card for "giving". The
 * negative button does nothing.
 */
package org.torvodex.android.met.message;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.torvodex.android.met.content.DashboardRetrieve;
import org.torvodex.android.met.drawer.DrawerItemDetailsActivity;
import org.torvodex.android.met.supplementary.DonateToTheMetFragment;

public class DonateDialogHandler implements DialogHandler {
    @Override
    public void onPositiveAction(Dialog dialog) {
        Context context = dialog.getContext();
        Intent intent = new Intent(context, DrawerItemDetailsActivity.class);
        intent.putExtra("@f", DonateToTheMetFragment.class.getName());
        intent.putExtra(DrawerItemDetailsActivity.ARG_CARD, new DashboardRetrieve().getCard(context, "giving"));
        context.startActivity(intent);
    }

    @Override
    public void onNegativeAction(Dialog dialog) {
        // Nothing to do here.
    }
}
