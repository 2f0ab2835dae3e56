/*
 * True only when accessibility is enabled and touch exploration is also on, as both
 * AccessibilityManager checks require.
 */
package org.torvodex.android.met.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityPolicy {


    public static boolean isAccessibilityEnabled(Context context) {
        final AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am.isEnabled() && am.isTouchExplorationEnabled();
    }
}
