/*
 * Event sender for the ui_action category. Each builder sets a fixed action and, for most of them,
 * a label from the caller, then returns this so the call can chain into send. Labels that name a
 * frame and a card are joined with " - ". A static map turns visit item ids into display labels.
 */
package org.torvodex.android.met.analytics;

import java.util.HashMap;
import java.util.Map;

public class UIActionCategory extends Category {

    /**
     * Label strings for callers to pass into the builders; no builder in this class reads them
     * itself.
     */
    public static final String MAIN_BUILDING_PRESSED = "Main Building Pressed";
    public static final String CLOISTERS_PRESSED = "Cloisters Pressed";
    public static final String CLOSE_INFO_VIEW = "Close Info View";
    public static final String PROMOTION_MEMBERSHIP = "Promotion: Membership";
    public static final String ARTWORK_OF_THE_DAY = "Artwork of the Day";
    public static final String SEARCH_COLLECTION_PRESSED = "Search Collection Pressed";
    public static final String MAPS_PRESSED = "Maps Pressed";
    public static final String DONATE_PRESSED = "Donate Pressed";
    public static final String MEMBERSHIP_PRESSED = "Membership Pressed";
    public static final String GET_TICKETS_PRESSED = "Get Tickets Pressed";
    public static final String AUDIO_GUIDE_PRESSED = "Audio Guide Pressed";
    public static final String ACCESSIBILITY_PRESSED = "Accessibility Pressed";
    public static final String FAVORITE_PRESSED = "Favorites Pressed";
    public static final String APP_SETTINGS_PRESSED = "App Settings Pressed";
    public static final String INSTAGRAM = "Instagram Tapped";
    public static final String FACEBOOK = "Facebook Tapped";
    public static final String TWITTER = "Twitter Tapped";
    public static final String PINTEREST = "Pinterest Tapped";
    public static final String NOT_A_MEMBER= "Not a Member";
    public static final String BECOME_A_MEMBER= "Become a Member";

    /**
     * Public and mutable, filled once when the class loads; the keys must match the visit item ids
     * exactly for a lookup to succeed.
     */
    public static final Map<String, String> tagMap = new HashMap<String, String>();

    static{
        tagMap.put("met.visit", "The Met Fifth Avenue");
        tagMap.put("breuer.visit", "The Met Breuer");
        tagMap.put("clositers.visit", "The Met Cloisters");
    }

    public UIActionCategory() {
        //Do Nothing.
    }

    /**
     * Card-title builders such as this one replace the label outright with the title passed in.
     */
    public UIActionCategory newSaveToCalendarTappedAction(String cardTitle) {
        mAction = "Save to Calendar Tapped";
        mLabel = cardTitle;
        return this;
    }

    /**
     * The label joins frame and card, so "Today" and "Lunch" give "Today - Lunch"; Java string
     * concatenation turns a null argument into the text "null".
     */
    public UIActionCategory newSwipeDetail(String frameName, String cardTitle) {
        mAction = "Swipe Detail";
        mLabel = frameName + " - " + cardTitle;
        return this;
    }

    public UIActionCategory newFavoriteHeartTappedAction(String cardTitle) {
        mAction = "Favorite Heart Tapped";
        mLabel = cardTitle;
        return this;
    }

    public UIActionCategory newDeFavoritedAction(String cardTitle) {
        mAction = "Favorite Heart (De-Favorited)";
        mLabel = cardTitle;
        return this;
    }

    public UIActionCategory newGetTicketsAction(String cardTitle) {
        mAction = "Get Tickets (events)";
        mLabel = cardTitle;
        return this;
    }

    public UIActionCategory newRegisterAction(String frameName, String cardTitle) {
        mAction = "Register (events)";
        mLabel = frameName + " - " + cardTitle;
        return this;
    }

    public UIActionCategory newViewedAFavoriteViaMenuAction(String cardTitle) {
        mAction = "Viewed a Favorite (Via Menu)";
        mLabel = cardTitle;
        return this;
    }

    /**
     * Action is fixed to Footer Social; which network was tapped travels in the label.
     */
    public UIActionCategory newFooterSocialAction(String action) {
        mAction = "Footer Social";
        mLabel = action;
        return this;
    }

    public UIActionCategory newViewUpcomingExhibitionsTappedAction(String cardTitle) {
        mAction = "View Upcoming Exhibitions Tapped";
        mLabel = cardTitle;
        return this;
    }

    public UIActionCategory newViewFullCalendarTappedAction(String cardTitle) {
        mAction = "View Full Calendar Tapped";
        mLabel = cardTitle;
        return this;
    }

    /**
     * Only the frame name is recorded, with no card title.
     */
    public UIActionCategory newExpandWaterlineAction(String frameName) {
        mAction = "Expand Waterline";
        mLabel = frameName;
        return this;
    }

    public UIActionCategory newDismissPromotionAction(String promotionLabel) {
        mAction = "Dismiss Promotion";
        mLabel = promotionLabel;
        return this;
    }

    public UIActionCategory newInfoViewButtonPressAction(String action) {
        mAction = "Drawer Button Press";
        mLabel = action;
        return this;
    }

    public UIActionCategory newToolbarMapButtonPressAction(String action) {
        mAction = "Map Button Pressed";
        mLabel = action;
        return this;
    }

    public UIActionCategory newShowOnMapTappedAction(String title) {
        mAction = "Show on Map Tapped";
        mLabel = title;
        return this;
    }

    /**
     * Sets no label, so a new instance sends the empty default, while a reused one keeps its
     * previous label.
     */
    public UIActionCategory newGlobalNavFramePressedAction() {
        mAction = "Global Nav Frame Pressed";
        return this;
    }

    /**
     * Setting the label before the action makes no difference, since both only take effect when
     * the hit is built.
     */
    public UIActionCategory newCTAButtonPress(String promotionLabel) {
        mLabel = promotionLabel;
        mAction = "Promotion CTA Button Press";
        return this;
    }

    public UIActionCategory newVisitItemTapped(String cardTitle) {
        mLabel = cardTitle;
        mAction = "Visit Item Tapped";
        return this;
    }

    @Override
    protected String getCategory() {
        return "ui_action";
    }

    /**
     * Returns null for any id not among the map keys, so callers need a fallback label.
     */
    public static String findVisitItemLabelById(String id) {
        return tagMap.get(id);
    }
}
