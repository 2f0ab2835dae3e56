/*
 * Callback for version checks: onVersionStatusReceived gets UP_TO_DATE or FAILED, and
 * onVersionDialogDismiss gets the Version when the update dialog closes.
 */
package org.torvodex.android.met.version;

public interface VersionControlListener {
    int UP_TO_DATE = 1;
    int FAILED = 0;

    void onVersionDialogDismiss(Version version);
    void onVersionStatusReceived(int requestStatus);
}
