/*
 * A content provider that answers queries from the local card database and, on most queries, also
 * starts a network fetch that rewrites the queried table and then notifies observers. query picks
 * the cursor in one of three ways: a lookup by id, a dedicated query creator for the five special
 * tables, or a plain table query. It then registers the uri for change notification and hands the
 * table to doRequest or NotificationRequest. fetchTable clears and rewrites the table on the
 * shared EXECUTOR and calls notifyChange, so cursors registered in query reload. A frequency
 * parameter schedules one delayed refetch per table, tracked in mWaitingToRefresh. Fetch failures
 * go to the registered ErrorHandlers, and a toast is shown when one of them accepts.
 */
package org.torvodex.android.met.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorretor.android.netparser.RequestCallback2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.torvodex.android.met.content.parse.CardParser;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.data.CardTableCreator;
import org.torvodex.android.met.data.CardWriter;
import org.torvodex.android.met.data.DbManager;
import org.torvodex.android.met.data.MetAPIContract;
import org.torvodex.android.met.v2.content.FeaturedEventsQueryCreator;
import org.torvodex.android.met.v2.content.MemberEventsQueryCreator;
import org.torvodex.android.met.v2.content.VisitQueryCreator;

public class MetContentProvider extends ContentProvider {
    /**
     * Tables that get a dedicated query creator in query, unless the uri sets deepLink=true.
     */
    private static final List<String> SPECIAL_QUERY_TABLE = Arrays.asList(
            "exhibitions_xml",
            "events_today_xml",
            "events_members_xml",
            "events_special_xml",
            "visit_xml");

    /**
     * Static, so handlers are shared by every instance in the process; addErrorHandler ignores one
     * that is already registered.
     */
    private static final List<ErrorHandler> ERROR_HANDLERS = new ArrayList<ErrorHandler>();

    /**
     * Tables that already have a scheduled refresh, so repeated queries with a frequency don't
     * stack up more schedules; a table is removed once its refresh has fetched.
     */
    final ArrayList<String> mWaitingToRefresh = new ArrayList<String>();
    DbManager mDatabaseHelper;
    /**
     * Two worker threads run the database writes for fetched cards and notifications off the
     * caller's thread.
     */
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * One thread runs all delayed refreshes in turn.
     */
    private static final ScheduledExecutorService REFRESH_EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    public static void addErrorHandler(ErrorHandler errorHandler) {
        if(!ERROR_HANDLERS.contains(errorHandler)) {
            ERROR_HANDLERS.add(errorHandler);
        }
    }

    /**
     * A scheduled refresh whose uri equals this one is postponed rather than fetched.
     */
    private static Uri sPrimaryUri;

    public static void setPrimaryUri(Uri uri) {
        sPrimaryUri = uri;
    }

    public static void removeErrorHandler(ErrorHandler errorHandler) {
        ERROR_HANDLERS.remove(errorHandler);
    }

    @Override
    public boolean onCreate() {
        mDatabaseHelper = DbManager.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports the same directory MIME type, whatever table it names.
        return "vnd.android.cursor.dir/vnd.torvodex.card";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SelectionBuilder sb = new SelectionBuilder();
        Cursor cursor = null;
        // The table is the last path segment, e.g. a uri ending in /events_today_xml queries
        // events_today_xml.
        String table = uri.getLastPathSegment();
        String limit = uri.getQueryParameter("limit");

        // An empty limit parameter counts as no limit.
        if (TextUtils.isEmpty(limit))
            limit = null;

        // The where parameter is used only when the caller passed no selection.
        if (selection == null)
            selection = uri.getQueryParameter("where");

        ContentResolver cr = getContext().getContentResolver();
        // deepLink=true skips the special query creators and reads the table directly.
        boolean deepLink = uri.getBooleanQueryParameter("deepLink", false);
        Cursor c;
        // An id lookup escapes the id as a SQL string literal and quotes the table name. This
        // branch returns before setNotificationUri and before any network request.
        if (!TextUtils.isEmpty(uri.getQueryParameter("id"))) {
            c = mDatabaseHelper.rawQuery("select * from " + quoteIdentifier(table) + " where id=" + DatabaseUtils.sqlEscapeString(uri.getQueryParameter("id")));
        } else {
            // The five branches below cover every entry of SPECIAL_QUERY_TABLE.
            if (!deepLink && SPECIAL_QUERY_TABLE.contains(table)) {
                if ("visit_xml".equals(table)) {
                    cursor = mDatabaseHelper.query(new VisitQueryCreator(getContext()), cr, uri);
                } else if ("events_special_xml".equals(table)) {
                    //featured events
                    cursor = mDatabaseHelper.query(new FeaturedEventsQueryCreator(table), cr, uri);
                } else if ("events_members_xml".equals(table)) {
                    //Members events
                    cursor = mDatabaseHelper.query(new MemberEventsQueryCreator(table), cr, uri);
                } else if ("events_today_xml".equals(table)) {
                    cursor = mDatabaseHelper.query(new TodayEventsQueryCreator(), cr, uri);
                } else if (table.equals("exhibitions_xml")) {
                    //current exhibitions
                    cursor = mDatabaseHelper.query(new ExhibitionQueryCreator(), cr, uri);
                }
            } else {
                sb.table(table).where(selection, selectionArgs);
                // Passes true as the first argument only when the table is favorite.
                final boolean useDiskDatabase = uri.getLastPathSegment().equals("favorite");
                cursor = mDatabaseHelper.query(useDiskDatabase, table, projection, selection, selectionArgs, sortOrder, limit);
            }

            // request defaults to true, so a caller must pass request=false to read only what is
            // stored.
            boolean request = uri.getBooleanQueryParameter("request", true);

            c = cursor;
            Context context = getContext();
            assert context != null;
            // Registering the uri lets the notifyChange(uri) that follows a fetch reach this
            // cursor's observers.
            if (c != null)
                c.setNotificationUri(context.getContentResolver(), uri);
            if (request) {
                // Any table name containing "notification" goes to a new NotificationRequest,
                // which fetches with its own parser and writer.
                if (table.contains("notification")) {
                    new NotificationRequest().getNotifications(mDatabaseHelper, EXECUTOR, getContext(), uri, table);
                } else {
                    // A visit query also refetches aotd_xml, with a null selection so the id check
                    // in doRequest never blocks it.
                    if (table.contains("visit_xml")) {
                        //Join table is special...need to update AOTD
                        doRequest(uri, "aotd_xml", null);
                    }
                    doRequest(uri, table, selection);
                }
            }
        }
        return c;
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it, e.g. a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Fetches the table from the network and, if the uri carries a frequency, schedules a refresh.
     */
    private void doRequest(Uri uri, final String table, String selection) {
        // The check is a substring test, so any selection containing the letters id, even inside a
        // longer word, skips both the fetch and the refresh.
        if ((selection == null || !selection.contains("id"))) {
            // favorite is never fetched from the network.
            if (!"favorite".equals(table)) {
                final CardWriter writer = new CardWriter(mDatabaseHelper, table);
                // The endpoint name is the table name with underscores turned into dots, e.g.
                // events_today_xml becomes events.today.xml.
                MetRequest request = new MetRequest(table.replace("_", "."), new CardParser());
                fetchTable(request, uri, writer, table);

                // frequency is a number followed by one unit letter: "2h" is 2 hours, "30s" is 30
                // seconds, and any other last letter, e.g. "15m", means minutes.
                String frequencyString = uri.getQueryParameter("frequency");
                if (frequencyString != null && !"null".equals(frequencyString)) {
                    TimeUnit timeUnit;
                    if (frequencyString.endsWith("h")) {
                        timeUnit = TimeUnit.HOURS;
                    } else if (frequencyString.endsWith("s")) {
                        timeUnit = TimeUnit.SECONDS;
                    } else {
                        timeUnit = TimeUnit.MINUTES;
                    }

                    // Only the first query with a frequency schedules a refresh for a table; later
                    // ones are ignored until that refresh has fetched.
                    if (!mWaitingToRefresh.contains(table)) {
                        mWaitingToRefresh.add(table);
                        // Drops the unit letter and parses the rest, so "15m" gives 15; a value
                        // that isn't a number throws NumberFormatException out of query.
                        int cacheTime = Integer.parseInt(frequencyString.substring(0, frequencyString.length() - 1).trim());
                        REFRESH_EXECUTOR.schedule(new RefreshRunnable(uri, table, cacheTime, timeUnit) {
                            @Override
                            public void run() {
                                // When the refresh's uri is the primary uri, it reschedules itself
                                // after half the interval, e.g. 30 minutes becomes 15. The long
                                // division turns 1 into 0, so the retry then runs at once.
                                if (!uri.equals(sPrimaryUri)) {
                                    CardWriter writer = new CardWriter(mDatabaseHelper, getTable());
                                    MetRequest request = new MetRequest(getTable().replace("_", "."), new CardParser());
                                    fetchTable(request, uri, writer, getTable());
                                    // Removing the table lets the next query with a frequency
                                    // schedule a new refresh.
                                    mWaitingToRefresh.remove(getTable());
                                } else {
                                    REFRESH_EXECUTOR.schedule(this, this.cacheTime / 2, unit);
                                }
                            }
                        }, cacheTime, timeUnit);
                    }
                }
            }
        }
    }

    /**
     * A new MetCachingPolicy decides from the uri whether to fetch. After a successful write it
     * records the time, which may stop the next shouldFetch.
     */
    protected void fetchTable(MetRequest request, final Uri uri, final CardWriter writer, final String table) {
        final MetCachingPolicy policy = new MetCachingPolicy();
        if (policy.shouldFetch(uri)) {
            request.request(getContext(), new RequestCallback2<List<Card>>() {
                @Override
                public void onSuccess(final List<Card> response) {
                    EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first makes the table hold exactly the cards in the
                            // response, each written at its list index. An empty response leaves
                            // the table empty.
                            writer.clear();
                            for (int i = 0; i < response.size(); i++) {
                                Card card = response.get(i);
                                writer.setCard(i, card).write();
                            }
                            policy.markTime();
                            MetContentProvider.this.getContext().getContentResolver().notifyChange(uri, null);
                        }
                    });
                }

                public void onFailure(Throwable t, String errorMessage) {
                    // The uri goes on ConnectionReceiver's wait list. The handler runs on the main
                    // looper because Toast needs a thread with a looper.
                    ConnectionReceiver.addToWaitList(uri);
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // The toast appears only when some ErrorHandler returns true.
                            if (handleError(MetContentProvider.this.getContext(), t, errorMessage)) {
                                String msg = UITextRetrieve.getInstance().retrieve(MetContentProvider.this.getContext(), "NoNetwork");
                                Toast.makeText(MetContentProvider.this.getContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks the handlers in the order they were added and stops at the first that returns true;
     * with no handlers it returns false.
     */
    boolean handleError(Context context, Throwable t, String errorMessage) {
        boolean result = false;
        for (ErrorHandler eh : ERROR_HANDLERS) {
            result = eh.onErrorOccurred(context, t, errorMessage);
            if (result) {
                break;
            }
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getLastPathSegment();
        // An insert into the feeds uri also creates a card table named from the path value with
        // dots turned into underscores, e.g. events.today.xml becomes events_today_xml, the name
        // doRequest maps back to the endpoint.
        if (MetAPIContract.FeedColumns.CONTENT_URI.equals(uri)) {
            String feedName = values.getAsString("path");
            mDatabaseHelper.createTable(new CardTableCreator(feedName.replace(".", "_")));
        }
        // The row id returned by replace is appended to the uri, e.g. uri/7.
        long id = mDatabaseHelper.replace(table, null, values);
        Uri uriWithId = Uri.parse(uri + "/" + id);
        Context context = getContext();
        assert context != null;
        // Observers of the uri are told of the change, with syncToNetwork false.
        context.getContentResolver().notifyChange(uri, null, false);
        return uriWithId;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = uri.getLastPathSegment();
        int result = mDatabaseHelper.delete(table, selection, selectionArgs);
        Context context = getContext();
        assert context != null;
        context.getContentResolver().notifyChange(uri, null, false);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = uri.getLastPathSegment();
        int result = mDatabaseHelper.update(table, values, selection, selectionArgs);
        Context context = getContext();
        assert context != null;
        context.getContentResolver().notifyChange(uri, null, false);
        return result;
    }

    /**
     * Holds the scheduling values so run() can reschedule itself with the same unit and half the
     * interval.
     */
    abstract class RefreshRunnable implements Runnable {
        Uri uri;
        String table;
        long cacheTime;
        TimeUnit unit;

        RefreshRunnable(Uri uri, String table, long cacheTime, TimeUnit unit) {
            this.uri = uri;
            this.table = table;
            this.cacheTime = cacheTime;
            this.unit = unit;
        }

        String getTable() {
            return table;
        }
    }
}
