/*
 * On the positive button, starts DrawerItemDetailsActivity showing BecomeAMemberFragment, with its
 * class name under "@f" and the dashboard card for "membership". The negative button does nothing.
 */
package org.torvodex.android.met.message;

import android.app.Dialog;
import android.content.Intent;

import org.torvodex.android.met.content.DashboardRetrieve;
import org.torvodex.android.met.drawer.DrawerItemDetailsActivity;
import org.torvodex.android.met.supplementary.BecomeAMemberFragment;

public class BecomeMemberDialogHandler implements DialogHandler {
    @Override
    public void onPositiveAction(Dialog dialog) {
        Intent intent = new Intent(dialog.getContext(), DrawerItemDetailsActivity.class);
        intent.putExtra("@f", BecomeAMemberFragment.class.getName());
        intent.putExtra(DrawerItemDetailsActivity.ARG_CARD, new DashboardRetrieve().getCard(dialog.getContext(), "membership"));
        dialog.getContext().startActivity(intent);
    }

    @Override
    public void onNegativeAction(Dialog dialog) {
        // Nothing to do here.
    }
}
