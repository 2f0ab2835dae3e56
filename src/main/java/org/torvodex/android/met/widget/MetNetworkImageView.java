/*
 * Volley's NetworkImageView under its own name, forwarding both constructors, the attribute one
 * being what layout inflation calls.
 */
package org.torvodex.android.met.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class MetNetworkImageView extends NetworkImageView {

    public MetNetworkImageView(Context context) {
        super(context);
    }

    public MetNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
