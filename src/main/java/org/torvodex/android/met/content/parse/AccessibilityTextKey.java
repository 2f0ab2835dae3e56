/*
 * Holds string constants only, with no methods or state. Most are readable labels for icons,
 * links, actions and navigation controls; one group is camelCase keys ending in "Hint" instead of
 * display text.
 */
package org.torvodex.android.met.content.parse;

/**
 * Abstract with only static final fields, so the constants are reached through the class name and
 * no instance is ever needed.
 */
public abstract class AccessibilityTextKey {

    public static final String THE_METMESEUM_OF_ART = "The Metropolitan Museum of Art";

    /**
     * Icon labels. The social-media icons and the Cloisters icon are named "<Name> Icon", so each
     * value matches its constant's wording rather than being a separate key.
     */
    public static final String INSTAGRAM_ICON = "Instagram Icon";
    public static final String FACEBOOK_ICON = "Facebook Icon";
    public static final String TWITTER_ICON = "Twitter Icon";
    public static final String PINTEREST_ICON = "Pinterest Icon";
    public static final String CLOISTERS_ICON = "Cloisters Icon";

    public static final String SUPPORTED_BY_BLOOMBERG = "Supported by Bloomberg Philanthropies";

    public static final String PRIVACY_POLICY = "Privacy Policy";
    public static final String TERMS_AND_CONDITIONS = "Terms & Conditions";

    /**
     * Action labels, written as sentence-case display text. Two save labels differ only by "Event"
     * versus "Exhibition", so changing one does not affect the other.
     */
    public static final String ADD_REMINDER = "Add Reminder";
    public static final String SHARE_THIS = "Share This";
    public static final String FAVORITE = "Favorite";
    public static final String READ_MORE = "Read more";
    public static final String VIEW_SIMILAR_EVENTS = "View Similar Events";
    public static final String VIEW_ON_TORVODEX_ORG = "View on torvodex.org";
    public static final String SAVE_EVENT_TO_CALENDAR = "Save Event to Calendar";
    public static final String SAVE_EXHIBITION_TO_CALENDAR = "Save Exhibition to Calendar";
    public static final String VIEW_UPCOMING_EXHIBITIONS = "View Upcoming Exhibitions";
    public static final String VIEW_FULL_CALENDAR = "View Full Calendar";
    /**
     * Unlike the labels above, these values are identifiers, each ending in "Hint" and differing
     * from its constant name. Code that matches on them needs the exact value, such as
     * "waterlineHint".
     */
    public static final String WATERLINE = "waterlineHint";
    public static final String PRIMARY_EVENT = "primaryEventHint";
    public static final String PRIMARY_LIST_ITEM = "primaryListItemHint";
    public static final String FOOTER = "footerHint";
    public static final String FRAME_HEADER = "frameHeaderHint";
    public static final String AOTD_IMAGE = "aotdImageHint";
    public static final String PRIMARY_TWEET = "primaryTweetHint";
    public static final String PRIMARY_EXHIBITION = "primaryExhibitionHint";

    /**
     * Short control labels, one word each, such as "Back", "Forward" and "Loading".
     */
    public static final String RELOAD = "Reload";
    public static final String OPTIONS = "Options";
    public static final String ACCESSIBILITY = "Accessibility";
    public static final String BACK = "Back";
    public static final String CLOSE = "Close";
    public static final String FORWARD = "Forward";
    public static final String LOADING = "Loading";

    public static final String FAVORITES = "Favorites";

    /**
     * Navigation section labels.
     */
    public static final String QUICK_NAV = "Quick Nav";
    public static final String MAIN_BUILDING = "Main Building";
    public static final String THE_CLOISTERS = "The Cloisters";
    public static final String MORE = "More";
    public static final String GENERAL_INFO = "General Info";

    /**
     * Labels for ticket, membership, donation, store, feedback, sharing and rating actions.
     */
    public static final String GET_TICKETS = "Get Tickets";
    public static final String REGISTER = "Register";
    public static final String BECOME_MEMBER = "Become a Member";
    public static final String DONATE_TO_MET = "Donate to the Met";
    public static final String SHOP_THE_MET_STORE = "Shop The Met Store";
    public static final String SEND_FEEDBACK = "Send Feedback";
    public static final String SHARE_THIS_APP = "Share This App";
    public static final String RATE_THIS_APP = "Rate This App";

}
