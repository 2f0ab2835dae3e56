/*
 * Holds the item names under which text rows are stored in the ui_text table.
 * UITextRetrieve.retrieve finds a row with the SQL test itemName = key, so each value must be
 * written exactly as the stored name is, and a key with no row comes back as an empty string
 * rather than an error. The class is abstract and contains only constants, so code reads the
 * fields directly instead of creating an instance.
 */
package org.torvodex.android.met.content;

/**
 * Holds the keys that link to dynamic text in the UI text table.
 *
 * NOTE: These values need to match the keys assigned in the dynamic content index. DO NOT change these
 * without updating the content index.
 */

public abstract class UITextKey {

    /**
     * Value capitalization does not follow a single pattern: some values start in upper case
     * ("ShopURL", "AudioGuideLabel") and others in lower case, so copy each value exactly as it is
     * stored.
     */
    public static final String HELLO = "hello";

    /**
     * Keys for day and part-of-day texts for today and tomorrow; TodayEventsQueryCreator does not
     * read these, because its section headers are fixed literal strings.
     */
    public static final String TODAY = "today";
    public static final String TODAY_MORNING = "todayMorning";
    public static final String TODAY_AFTERNOON = "todayAfternoon";
    public static final String TODAY_EVENING = "todayEvening";
    public static final String TOMORROW = "tomorrow";
    public static final String TOMORROW_MORNING = "tomorrowMorning";
    public static final String TOMORROW_AFTERNOON = "tomorrowAfternoon";
    public static final String TOMORROW_EVENING = "tomorrowEvening";
    /**
     * OBJECT_LOCATION_NULL and LOCATION hold the same value, so both read the same row; changing
     * only one of them would point it at a different row.
     */
    public static final String OBJECT_LOCATION_NULL = "objectLocationNull";
    public static final String GET_TICKETS_BUTTON = "getTicketsButton";

    public static final String CLOSING_SOON = "closingSoon";
    public static final String JUST_OPENED = "justOpened";

    /**
     * Button and label keys are read as plain text like any other key; the class attaches no
     * behaviour to them.
     */
    public static final String REGISTER_NOW_BUTTON = "registerNowButton";

    /**
     * Keys for the text shown when there are no events and for the calendar button labels.
     */
    public static final String NULL_EVENTS = "nullEvents";
    public static final String FULL_CALENDAR_BUTTON_LABEL = "fullCalendarButtonLabel";
    public static final String MEMBERS_CALENDAR_BUTTON_LABEL = "MembersCalendarButtonLabel";

    /**
     * Location keys come in pairs for one or several galleries, for objects and for non-objects;
     * whatever text is stored under them is returned as is, with no formatting done here.
     */
    public static final String GALLERY_LOCATION_FORMAT_SINGLE="galleryLocationFormatSingle";
    public static final String GALLERY_LOCATION_FORMAT_MULTIPLE="galleryLocationFormatMultiple";
    public static final String GALLERY_LOCATION_FORMAT_MULTIPLE_ADDITIONAL="galleryLocationFormatMutipleAdditional";
    public static final String NON_OBJECT_GALLERY_LOCATION_FORMAT_SINGLE="nonObjectGalleryLocationFormatSingle";
    public static final String NON_OBJECT_GALLERY_LOCATION_FORMAT_MULTIPLE="nonObjectGalleryLocationFormatMultiple";
    /**
     * Object detail label keys; more of them (period, geography, dynasty) are declared at the end
     * of the class.
     */
    public static final String ACCESSION_NUMBER_LABEL="accessionNumberLabel";
    public static final String LOCATION="objectLocationNull";
    public static final String CLASSIFICATION_LABEL="classificationLabel";
    public static final String DATE_LABEL="dateLabel";
    public static final String CREDIT_LINE_LABEL="creditLineLabel";
    public static final String CULTURE_LABEL="cultureLabel";
    public static final String REIGN_LABEL="reignLabel";
    /**
     * URL-named keys are looked up like any other text, so a missing row gives callers an empty
     * string instead of a URL.
     */
    public static final String MEMBER_EVENTS_URL="memberEventsUrl";
    public static final String TICKETS_EVENTS_URL="ticketsEventsUrl";
    public static final String PURCHASE_TICKETS_URL="purchaseTicketsUrl";
    public static final String BECOME_MEMBER_LABEL="becomeMemberLabel";
    public static final String SHOP_URL="ShopURL";
    public static final String SHOP_LABEL="ShopLabel";
    public static final String SHARE_MENU_LABEL="shareMenuLabel";
    public static final String TERMS_URL="termsURL";
    public static final String TERMS_MENU_LABEL="termsMenuLabel";

    public static final String PRIVACY_URL = "privacyUrl";
    public static final String FEEDBACK_MENU_LABEL="feedbackMenuLabel";
    public static final String AUDIO_GUIDE_LABEL="AudioGuideLabel";
    public static final String RATE_MENU_LABEL="rateMenuLabel";
    public static final String PUSH_NOTIFICATIONS_OFF_MESSAGE="pushNotificationsOffMessage";
    public static final String SHARE_APP_TWEET_TEXT="shareAppTweetText";
    public static final String SHARE_OBJECT_TWEET_TEXT="shareObjectTweetText";
    public static final String SHARE_EVENT_TWEET_TEXT="shareEventTweetText";
    public static final String SHARE_EXHIB_TWEET_TEXT="shareExhibTweetText";
    public static final String FAVORITES_LABEL="FavoritesLabel";
    public static final String FAVORITES_COPY_EMPTY="FavoritesCopyEmpty";
    public static final String UPCOMING_EXHIBITIONS_LABEL="UpcomingExhibitionsLabel";
    public static final String UPCOMING_EXHIBITIONS_URL="UpcomingExhibitionsURL";
    public static final String OBJECT_MORE_INFO_BUTTON_LABEL="objectMoreInfoButtonLabel";
    public static final String SEARCH_COLLECTION_LABEL="SearchCollectionLabel";
    public static final String SEARCH_COLLECTION_URL="SearchCollectionURL";
    public static final String DIMENSIONS_LABEL="DimensionsLabel";
    public static final String MEDIUM_LABEL="MediumLabel";
    public static final String AUDIO_GUIDE_LINK="AudioGuideLink";
    public static final String EVENT_SERIES_LABEL="EventSeriesLabel";
    public static final String NO_MAP="NoMap";

    public static final String TODAY_EVENTS_URL = "todayEventsUrl";
    /**
     * Feedback prompt keys: each prompt number has an option A key and an option B key.
     */
    public static final String FEEDBACK_PROMPT1_OPT_A="FeedbackPrompt1OptA";
    public static final String FEEDBACK_PROMPT1_OPT_B="FeedbackPrompt1OptB";
    public static final String FEEDBACK_PROMPT2_OPT_A="FeedbackPrompt2OptA";
    public static final String FEEDBACK_PROMPT2_OPT_B="FeedbackPrompt2OptB";
    public static final String FEEDBACK_PROMPT3_OPT_A="FeedbackPrompt3OptA";
    public static final String FEEDBACK_PROMPT3_OPT_B="FeedbackPrompt3OptB";
    public static final String FEEDBACK_PROMPT2="FeedbackPrompt2";
    public static final String FEEDBACK_PROMPT3="FeedbackPrompt3";
    public static final String MEMBER_PRIMARY_PROMPT="MemberPrimaryPrompt";
    public static final String MEMBER_PRIMARY_COPY="MemberPrimaryCopy";
    public static final String NO_NETWORK = "NoNetwork";
    public static final String CLOISTER_BUILDING_BUTTON = "cloistersBuildingButton";
    public static final String MAIN_BUILDING_BUTTON = "mainBuildingButton";
    public static final String BREUER_BUILDING_BUTTON = "breuerBuildingButton";
    /**
     * Configuration values such as a map base URL, a feedback email template and subject, and a
     * data URL are also stored as ordinary text rows under these keys.
     */
    public static final String MAP_BASE_URL_PRODUCTION = "mapBaseURLProduction";
    public static final String FEEDBACK_EMAIL_TEMPLATE = "feedbackEmailTemplate";
    public static final String FEEDBACK_EMAIL_SUBJECT = "feedbackEmailSubject";
    public static final String DATA_URL = "dataUrl";

    public static final String VERSION_PREFIX = "versionPrefix";

    public static final String PRIVACY_POLICY_LABEL="PrivacyPolicyLabel";
    public static final String REMINDER_DESCRIPTION = "reminderDescription";

    /**
     * Keys for the calendar failure message, calendar location texts and the settings option
     * offered after a failure.
     */
    public static final String CALENDAR_FAIL="CalendarFail";
    public static final String CALENDAR_LOCATION_MET="calendarLocationMet";
    public static final String CALENDAR_LOCATION_CLOISTERS="calendarLocationCloisters";

    public static final String CAL_FAIL_OPT_SETTINGS="CalFailOptSettings";

    public static final String PERIOD_LABEL = "PeriodLabel";
    public static final String GEOGRAPHY_LABEL="GeographyLabel";
    public static final String DYNASTY_LABEL="DynastyLabel";
}
