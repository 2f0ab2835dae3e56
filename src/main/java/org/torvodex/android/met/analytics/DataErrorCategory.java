/*
 * Event sender for the data_error category. newDataSyncErrorWithLabel sets the fixed action Data
 * Sync Error and takes the label from the caller, such as one of the message constants declared
 * here.
 */
package org.torvodex.android.met.analytics;

public class DataErrorCategory extends Category {

    public static final String NO_INTERNET = "No internet connection";
    public static final String UNABLE_TO_DOWNLOAD = "Unable to download content";
    public static final String CANNOT_REFRESH = "Cannot Refresh";
    public static final String CANNOT_REFRESH_NO_INTERNET = "Cannot refresh due to internet connection.";

    public DataErrorCategory() {
       //Do Nothing.
    }

    /**
     * Goes through the inherited setters; the result matches writing the fields directly.
     */
    public DataErrorCategory newDataSyncErrorWithLabel(String label) {
        setAction("Data Sync Error");
        setLabel(label);
        return this;
    }

    @Override
    protected String getCategory() {
        return "data_error";
    }
}
