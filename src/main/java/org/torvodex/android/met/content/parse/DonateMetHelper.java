/*
 * Holds the donate screen's title, subtitle, description and button text and link in static
 * fields, so there is one copy shared by all callers in the process. Each setter overwrites the
 * shared value, and each getter returns the last value set, or null if none has been set.
 */
package org.torvodex.android.met.content.parse;

public class DonateMetHelper {

    
	/**
	 * The fields are public, so code can also assign them directly without going through the
	 * setters.
	 */
	public static String TITLE;
	public static String SUBTITLE;
	public static String DESCRIPTION;
	public static String DONATE_BUTTON_TEXT;
	public static String DONATE_BUTTON_URL;

	public static String getTitle() {
		return TITLE;
	}
	public static void setTitle(String title) {
		TITLE = title;
	}
	public static String getSubtitle() {
		return SUBTITLE;
	}
	public static void setSubtitle(String subtitle) {
		SUBTITLE = subtitle;
	}
	public static String getDescription() {
		return DESCRIPTION;
	}
	public static void setDescription(String description) {
		DESCRIPTION = description;
	}
	public static String getDonateButtonText() {
		return DONATE_BUTTON_TEXT;
	}
	public static void setDonateButtonText(String donateButtonText) {
		DONATE_BUTTON_TEXT = donateButtonText;
	}
	public static String getDonateButtonUrl() {
		return DONATE_BUTTON_URL;
	}
	public static void setDonateButtonUrl(String donateButtonUrl) {
		DONATE_BUTTON_URL = donateButtonUrl;
	}
}
