/*
 * Click listener whose onClick does nothing.
 */
package org.torvodex.android.met.v2.primary;

import android.view.View;

public class CardDetailsLauncher implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
