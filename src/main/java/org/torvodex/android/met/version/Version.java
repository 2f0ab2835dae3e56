/*
 * Holds the parsed version-check response: the newest version code, whether the update is
 * required, the store link and the dialog texts.
 */
package org.torvodex.android.met.version;

public class Version {
    int version_code;
    boolean update_required;
    String store_link, title, body, confirm_button, cancel_button;

    public boolean isUpdateRequired() {
        return update_required;
    }
}
