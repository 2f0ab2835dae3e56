/*
 * Has one static method, which returns an empty string on every call.
 */
package org.torvodex.android.met.data;

public class UIText {

    public static String getString() {
        String accessibilityText = "";
        return accessibilityText;
    }

    
}
