/*
 * Gathers, as constants, the table names, column names, MIME types and content URIs that the table
 * creators, writers and readers of the app's local data share. Every nested class implements
 * BaseColumns, which adds the standard _id and _count column names, so a writer can take _ID from
 * any of them. UIMessageColumns, UITextColumns, LocationColumns and FrameColumns build CONTENT_URI
 * on the authority org.torvodex.android.met.uimessages. FAVORITE_URI, FrameColumns.uriFromPath and
 * FeedColumns build on CONTENT_AUTHORITY.
 */
package org.torvodex.android.met.data;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

public final class MetAPIContract {

    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private MetAPIContract() {
    }

    public static final String CONTENT_AUTHORITY = "org.torvodex.android.met.content";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    // FAVORITES
    public static final String FAVORITE_TABLE = "favorite";
    public static final Uri FAVORITE_URI = BASE_CONTENT_URI.buildUpon().appendPath(FAVORITE_TABLE).build();

    
    public static abstract class UIMessageColumns implements BaseColumns {
        public static final String TABLE_NAME = "ui_message";
        /**
         * The key column of ui_message is named type, and UIMessageTableCreator makes it the
         * primary key; COLUMN_NAME_NULLABLE reuses the same name.
         */
        public final static String COLUMN_NAME_ID = "type";
        public final static String COLUMN_NAME_NULLABLE = COLUMN_NAME_ID;
        public final static String COLUMN_NAME_MESSAGE = "message";
        public final static String COLUMN_NAME_BUTTON_TYPE_ONE = "buttonTypeOne";
        public final static String COLUMN_NAME_BUTTON_TYPE_TWO = "buttonTypeTwo";
        public final static String COLUMN_NAME_BUTTON_LABEL_ONE = "buttonLabelOne";
        public final static String COLUMN_NAME_BUTTON_LABEL_TWO = "buttonLabelTwo";
        public static final Uri CONTENT_URI = Uri.parse("content://org.torvodex.android.met.uimessages").buildUpon().appendPath(TABLE_NAME).build();

    }

    public static abstract class UITextColumns implements BaseColumns {
        public final static String TABLE_NAME = "ui_text";
        /**
         * itemName is the key column; UITextTableCreator makes it the primary key.
         */
        public final static String COLUMN_NAME_KEY = "itemName";
        public final static String COLUMN_NAME_VALUE = "itemValue";
        public final static String COLUMN_NAME_ACCESSIBILITY_HINT = "accessibilityHint";
        public final static String COLUMN_NAME_ACCESSIBILITY_LABEL = "accessibilityLabel";
        /**
         * Same authority as the UI message URI, with ui_text as its path.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://org.torvodex.android.met.uimessages").buildUpon().appendPath(TABLE_NAME).build();

    }

    public static abstract class LocationColumns implements BaseColumns {
        public static final String TABLE_NAME = "location";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_DATA = "data";
        public static final Uri CONTENT_URI = Uri.parse("content://org.torvodex.android.met.uimessages").buildUpon().appendPath(TABLE_NAME).build();
    }

    public static abstract class FrameColumns implements BaseColumns {
        /**
         * Besides display columns, each frame row names a content path and an update frequency,
         * which uriFromPath turns into a URI.
         */
        public final static String TABLE_NAME = "frames";
        public final static String COLUMN_NAME_ID = "id";
        public final static String COLUMN_NAME_TITLE = "title";
        public final static String COLUMN_NAME_COLOR = "color";
        public final static String COLUMN_NAME_COLOR_NEXT = "color_next";
        public final static String COLUMN_NAME_TOP = "top";
        public final static String COLUMN_NAME_BOTTOM = "bottom";
        public final static String COLUMN_NAME_MID = "mid";
        public final static String COLUMN_NAME_FREQUENCY = "updateFrequency";
        public final static String COLUMN_NAME_PATH = "path";

        public static final Uri CONTENT_URI = Uri.parse("content://org.torvodex.android.met.uimessages").buildUpon().appendPath(TABLE_NAME).build();

        /**
         * Replaces every dot in the path value with an underscore, so "home.hero" becomes
         * "home_hero"; if the values have no path, replace is called on null and throws
         * NullPointerException.
         */
        public static String formattedPath(ContentValues values) {
            return values.getAsString(COLUMN_NAME_PATH).replace(".", "_");
        }

        public static Uri uriFromPath(ContentValues values) {
            String path = formattedPath(values);
            return BASE_CONTENT_URI.buildUpon().appendPath(path).appendQueryParameter("frequency", values.getAsString(COLUMN_NAME_FREQUENCY)).build();
        }
    }

    public static abstract class CardColumns implements BaseColumns {
        public static final String COLUMN_NAME_NULLABLE = "title"; // column that receives null when an empty row is inserted
        /**
         * A dir MIME type, the Android form for a cursor that holds many card rows.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torvodex.card";


        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_SUBTITLE = "subtitle";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_REIGN = "reign";
        public static final String COLUMN_NAME_DYNASTY = "dynasty";
        public static final String COLUMN_NAME_MEDIUM = "medium";
        public static final String COLUMN_NAME_URL = "url";
        /**
         * The constant named INDEX stores its values in a column called section.
         */
        public static final String COLUMN_NAME_INDEX = "section";
        public static final String COLUMN_NAME_DETAILS = "details";
        public static final String COLUMN_NAME_FRAME = "frame";
        public static final String COLUMN_NAME_PRIORITY = "priority";
        public static final String COLUMN_NAME_DIMENSIONS = "dimensions";
        public static final String COLUMN_NAME_ACCESSION_NUMBER = "accessionNumber";
        public static final String COLUMN_NAME_CREDIT = "credit";
        public static final String COLUMN_NAME_COPYRIGHT = "copyright";
        public static final String COLUMN_NAME_IMAGE = "image";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_PRIMARY_PROGRAM = "primaryProgram";
        public static final String COLUMN_NAME_PARENT_ID = "parentId";
        public static final String COLUMN_NAME_START_DATE = "startDate";
        public static final String COLUMN_NAME_END_DATE = "endDate";
        public static final String COLUMN_NAME_START_DATE_MILLISECONDS = "startDateMilli";
        public static final String COLUMN_NAME_END_DATE_MILLISECONDS = "endDateMilli";
        public static final String COLUMN_NAME_TICKET_PRICING = "ticketPricing";
        public static final String COLUMN_NAME_SPONSOR = "sponsor";
        public static final String COLUMN_NAME_TICKETS_REQUIRED = "ticketRequired";
        public static final String COLUMN_NAME_LOCATION = "location";
        public static final String COLUMN_NAME_LOCATION_ID = "locationID";
        public static final String COLUMN_NAME_LOCATION_KEY = "locationKey";
        public static final String COLUMN_NAME_LOCATION_MUSEUM_ID = "locationMuseumId";
        public static final String COLUMN_NAME_REGISTRATION_REQUIRED = "registrationRequired";
        public static final String COLUMN_NAME_TAG = "tags";
        public static final String COLUMN_NAME_IS_EVENT_SERIES = "isEventSeries";
        /**
         * Maps to the column isFirstEvent.
         */
        public static final String COLUMN_NAME_IS_FIRST_SERIES = "isFirstEvent";
        public static final String COLUMN_NAME_HAS_SIMILAR_EVENT = "hasSimilarEvent";
        public static final String COLUMN_NAME_SIMILAR_EVENT = "similarEvent";
        public static final String COLUMN_NAME_GALLERIES = "galleries";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_ITEM_TEXT = "itemText";
        public static final String COLUMN_NAME_GALLERY_LABEL = "galleryLabel";
        public static final String COLUMN_NAME_GEOGRAPHY = "geography";
        public static final String COLUMN_NAME_CULTURE = "culture";
        public static final String COLUMN_NAME_CLASSIFICATION = "classification";
        public static final String COLUMN_NAME_DATED = "dated";
        public static final String COLUMN_NAME_GALLERY_LOCATIONS = "galleryLocations";
        
    }

    /**
     * Column names for notification rows; MetNotificationTableCreator builds the table from these
     * constants and supplies its name.
     */
    public static abstract class NotificationColumns implements BaseColumns {
        /**
         * The notification's own id lives in notification_id, apart from the _id row index that
         * MetNotificationWriter sets.
         */
        public static final String COLUMN_NAME_ID = "notification_id";
        /*
        Column that may hold null when a row is written to the local database.
        */
        public static final String COLUMN_NAME_NULLABLE = "appLink";
        /**
         * Aliases appLink, so the link column is also the nullable column.
         */
        public static final String COLUMN_NAME_APP_LINK = COLUMN_NAME_NULLABLE;
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_TEXT = "text";
        public static final String COLUMN_NAME_ACTIVE = "active";
        public static final String COLUMN_NAME_START_DATE = "startDate";
        public static final String COLUMN_NAME_END_DATE = "endDate";
        public static final String COLUMN_NAME_TITLE = "title";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.torvodex.notification";

    }
    public static abstract class FeedColumns implements BaseColumns {
        public final static String TABLE_NAME = "feeds";
        public final static String COLUMN_NAME_ID = "id";
        public final static String COLUMN_NAME_TITLE = "title";
        public final static String COLUMN_NAME_PATH = "path";
        public final static String COLUMN_NAME_TYPE = "type";
        public final static String COLUMN_NAME_UPDATE_FREQUENCY = "frequency";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendQueryParameter("request", "false").appendPath("feeds").build();
    }
}
