package org.torvodex.android.met.content;

import android.content.Context;

/**
 * Implementations return false when they did not handle the error.
 */
public interface ErrorHandler {
    /**
     * @return true if error was handled
     */
    boolean onErrorOccurred(Context context, Throwable err, String msg);
}
