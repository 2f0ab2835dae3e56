/*
 * Content provider that serves four paths under one authority, each backed by the table of the
 * same name ("ui_message", "ui_text", "frames", "location") in the shared DbManager database.
 * Reads attach a notification URI to the returned cursor, and each write that passes routing calls
 * notifyChange on that same URI so observers of the path reload. A static registry wraps
 * OnIndexReadyListener callbacks as MetPreferences listeners, while onCreate and a connection
 * callback drive MetPreferences initialization, so index readiness or errors reach those
 * callbacks. Unknown paths throw UnsupportedOperationException.
 */
package org.torvodex.android.met.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.torvodex.android.met.data.CardTableCreator;
import org.torvodex.android.met.data.DbManager;
import org.torvodex.android.met.data.MetAPIContract;

/**
 * Provider for dynamic UI content: UI messages, UI texts, frames and locations.
 */
public class UIContentProvider extends ContentProvider {

    private static final String AUTHORITY = "org.torvodex.android.met.uimessages";
    public static final int ROUTE_UI_MESSAGES = 1;
    public static final int ROUTE_UI_TEXTS = 2;
    public static final int ROUTE_FRAMES = 3;
    public static final int ROUTE_LOCATION = 4;
    /**
     * Keyed by the caller's listener so that unregistering can find and remove the exact wrapper
     * that was added to MetPreferences; because it is static, registrations are shared by every
     * provider instance.
     */
    private static final Map<OnIndexReadyListener, MetPreferences.PreferenceChangeListener>
            listeners = new HashMap<>();

    /**
     * Only the four exact paths match; any other path, including one with an id appended, yields
     * NO_MATCH.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // authority, path, pathCode
        sUriMatcher.addURI(AUTHORITY, "ui_message", ROUTE_UI_MESSAGES);
        sUriMatcher.addURI(AUTHORITY, "ui_text", ROUTE_UI_TEXTS);
        sUriMatcher.addURI(AUTHORITY, "frames", ROUTE_FRAMES);
        sUriMatcher.addURI(AUTHORITY, "location", ROUTE_LOCATION);
    }

    /**
     * Registering the same listener twice does nothing, so it is notified once per preference
     * change. On each change the wrapper calls onIndexLoadErrorOccurred while the preferences
     * report an error state, and onIndexReady otherwise.
     */
    public static void registerOnIndexReadyListener(final OnIndexReadyListener listener) {
        if(! listeners.containsKey(listener)) {
            MetPreferences.PreferenceChangeListener preferenceChangeListener = new MetPreferences.PreferenceChangeListener() {
                @Override
                public void onPreferenceChanged(MetPreferences prefs) {
                    if(prefs.isInErrorState()) {
                        listener.onIndexLoadErrorOccurred(prefs.getError(), prefs.getErrorMessage());
                    }else {
                        listener.onIndexReady();
                    }
                }
            };
            listeners.put(listener, preferenceChangeListener);
            MetPreferences.getInstance().addListener(preferenceChangeListener);
        }
    }

    /**
     * Drops the mapping and detaches its wrapper from MetPreferences; for a listener that was
     * never registered, the map returns null and that null is what gets passed on.
     */
    public static void unRegisterOnIndexReadyListener(final OnIndexReadyListener listener) {
        MetPreferences.PreferenceChangeListener preferenceChangeListener = listeners.remove(listener);
        MetPreferences.getInstance().removeListener(preferenceChangeListener);
    }

    /**
     * Lets callers start initialization without going through onCreate, using the same database
     * version that onCreate passes.
     */
    public static void requestInitialization(Context context) {
        MetPreferences.getInstance().initialize(context, DbManager.DATABASE_VERSION);
    }

    @Override
    public boolean onCreate() {
        // mDataDbHelper is set only here, so query, insert, update and delete depend on onCreate
        // having run before them.
        mDataDbHelper = DbManager.getInstance(getContext());
        ConnectionReceiver.initialize(getContext());
        // The listener is added only after ConnectionReceiver has been initialized with the
        // context.
        ConnectionReceiver.addListener(mListener);
        MetPreferences.getInstance().initialize(getContext(), DbManager.DATABASE_VERSION);

        return true;
    }

    DbManager mDataDbHelper;

    /**
     * On each new connection, retries MetPreferences initialization if it has not completed, so a
     * start without network can recover later; losing the connection triggers nothing.
     */
    final ConnectionReceiver.ConnectionListener mListener = new ConnectionReceiver.ConnectionListener() {
        @Override
        public void onConnected() {
            if(!MetPreferences.getInstance().isInitialized()) {
                MetPreferences.getInstance().initialize(getContext(), DbManager.DATABASE_VERSION);
            }
        }

        @Override
        public void onNoConnection() {}
    };

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String tableName;
        // The table name is a fixed string chosen by match code, never taken from the URI text, so
        // only these four tables can be read here.
        final int match = sUriMatcher.match(uri);

        if(match == ROUTE_UI_TEXTS) {
            tableName = "ui_text";
        } else if(match == ROUTE_UI_MESSAGES) {
            tableName = "ui_message";
        } else if(match == ROUTE_FRAMES) {
            tableName = "frames";
        } else if(match == ROUTE_LOCATION) {
            tableName = "location";
        } else {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // The projection, selection, arguments and sort order reach DbManager unchanged.
        Cursor c = mDataDbHelper.query(tableName,   // Table to Query
                projection, // leaving "columns" null just returns all the columns.
                selection,  // cols for "where" clause
                selectionArgs,  // values for "where" clause
                sortOrder   // sort order
        );
        assert getContext() != null;
        // Registers the cursor for change notifications on the query URI, which pairs with the
        // notifyChange calls in the write methods.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any path.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri retUri;
        final int match = sUriMatcher.match(uri);

        if(match == ROUTE_UI_TEXTS) {
            // get the operation.
            long _id;
            // Only ui_text honours the "op" parameter: "replace" calls replace, and any other or
            // missing value calls insert; the other three paths always replace.
            String op = uri.getQueryParameter("op");
            if("replace".equals(op)) {
                _id = mDataDbHelper.replace("ui_text", null, values);
            } else {
                _id = mDataDbHelper.insert("ui_text", null, values);
            }
            // The returned URI is the contract's content URI with the row id from DbManager
            // appended as the last segment.
            retUri = Uri.parse(MetAPIContract.UITextColumns.CONTENT_URI + "/" + _id);

        } else if(match == ROUTE_UI_MESSAGES){
            long _id = mDataDbHelper.replace("ui_message", null, values);
            retUri = Uri.parse(MetAPIContract.UIMessageColumns.CONTENT_URI + "/" + _id);
        } else if(match == ROUTE_LOCATION) {
            long _id = mDataDbHelper.replace("location", null, values);
            retUri = Uri.parse(MetAPIContract.LocationColumns.CONTENT_URI + "/" + _id);
        } else if(match == ROUTE_FRAMES){
            // For frames, a table name is derived from the inserted values and that table is
            // created through CardTableCreator before the frame row itself is written to "frames".
            String tableName = MetAPIContract.FrameColumns.formattedPath(values);
            mDataDbHelper.createTable(new CardTableCreator(tableName));
            long _id = mDataDbHelper.replace("frames", null, values);
            retUri = Uri.parse(MetAPIContract.FrameColumns.CONTENT_URI + "/" + _id);
        } else {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        assert getContext() != null;
        // Passing false asks the resolver not to sync this change to the network.
        getContext().getContentResolver().notifyChange(uri, null, false);

        return retUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SelectionBuilder builder = new SelectionBuilder();

        // Choose the table to delete from, based on the ID in URI.
        int rowsDeleted = 0;
        assert getContext() != null;
        final int match = sUriMatcher.match(uri);
        if(match == ROUTE_UI_MESSAGES){
            // The caller's selection and arguments go to DbManager without further processing.
            rowsDeleted = mDataDbHelper.delete("ui_message", selection, selectionArgs);
        } else if(match == ROUTE_UI_TEXTS) {
            // FIXME handle this.
        } else {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Observers are notified even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null, false);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated= 0;
        SelectionBuilder builder = new SelectionBuilder();

        assert getContext() != null;

        final int match = sUriMatcher.match(uri);
        if(match == ROUTE_UI_MESSAGES) {
            // The caller's selection and arguments pass through SelectionBuilder.where and are
            // read back with getSelection and getSelectionArgs before the update.
            builder.where(selection, selectionArgs);
            rowsUpdated = mDataDbHelper.update("ui_message", values,
                    builder.getSelection(), builder.getSelectionArgs());
        } else if(match == ROUTE_UI_TEXTS) {
            //FIXME
        } else {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null, false);

        return rowsUpdated;
    }

    /**
     * Callback pair fired by the wrapper built in registerOnIndexReadyListener; which method fires
     * depends on isInErrorState at each preference change.
     */
    public interface OnIndexReadyListener {
        void onIndexReady();
        void onIndexLoadErrorOccurred(Throwable error, String description);
    }
}
