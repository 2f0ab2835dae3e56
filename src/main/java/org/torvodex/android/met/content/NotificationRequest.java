/*
 * Fetches the notification feed with NotificationParser, writes only active notifications into the
 * table and keeps the stored ids of closed informational notifications limited to those still in
 * the feed. The request and callback are built on first use and kept, and the setters can replace
 * either one beforehand. The write runs on the executor passed in, then notifies the uri so
 * cursors reload.
 */
package org.torvodex.android.met.content;

import android.content.Context;
import android.net.Uri;

import com.lorretor.android.netparser.RequestCallback2;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.torvodex.android.met.content.parse.NotificationParser;
import org.torvodex.android.met.data.DbManager;
import org.torvodex.android.met.data.MetNotification;
import org.torvodex.android.met.data.MetNotificationWriter;
import org.torvodex.android.met.data.MetSharedPreferences;

public class NotificationRequest {

    MetRequest request;
    private RequestCallback2<List<MetNotification>> callback;

    public void getNotifications(DbManager databaseHelper, Executor executor, Context context, Uri uri, String table) {
        final MetNotificationWriter writer = new MetNotificationWriter(databaseHelper, table);
        // The request is built once per instance; the endpoint name is the table with underscores
        // turned into dots.
        if (this.request == null) {
            request = new MetRequest(table.replace("_", "."), new NotificationParser());
        }
        doRequest(executor, context, request, uri, writer, table);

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
        }
    }

    public void writeData(final List<MetNotification> response, final MetCachingPolicy policy, Executor executor, final Context context, final Uri uri, final MetNotificationWriter writer) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Ids stored under informationalNotification are checked against the response
                // below.
                Set<String> ids = MetSharedPreferences.getStringSet(context.getApplicationContext(), "informationalNotification");
                HashSet<String> closedIds = new HashSet<>();
                        writer.clear();
                        // Each card keeps its index in the full response, so an inactive card that
                        // is skipped leaves its index unused.
                        for (int i = 0; i < response.size(); ++i) {
                            MetNotification card = response.get(i);
                            if (card.isActive()) {
                                writer.setData(i, card).write();
                            }
                            if (ids.contains(card.getId())) {
                                closedIds.add(card.getId());
                            }
                        }
                // The key is rewritten with only the stored ids still in the response, e.g. stored
                // {a, b} and a response with a and c leave {a}.
                MetSharedPreferences.removeFromSharedPreferences(context.getApplicationContext(), "informationalNotification");
                MetSharedPreferences.writeToSharedPreferences(context.getApplicationContext(), "informationalNotification", closedIds);
                // The time is recorded before observers are notified, so a reload that follows
                // sees the updated cache state.
                policy.markTime();
                        context.getContentResolver().notifyChange(uri, null);
            }
        });
    }


    protected void doRequest(final Executor executor, final Context context, final MetRequest request, final Uri uri, final MetNotificationWriter writer, final String table) {
        final MetCachingPolicy policy = new MetCachingPolicy();

        if (policy.shouldFetch(uri)) {
            // The callback is built once and holds the policy, executor, context, uri and writer
            // of that first call; later calls on the same instance reuse them.
            if (callback == null) {
                callback = new RequestCallback2<List<MetNotification>>() {
                    @Override
                    public void onSuccess(final List<MetNotification> response) {
                            writeData(response, policy, executor, context, uri, writer);
                    }

                    public void onFailure(Throwable t, String errorMessage) {
                        // A failure only puts the uri on ConnectionReceiver's wait list; no error
                        // handler or toast is involved here.
                        ConnectionReceiver.addToWaitList(uri);
                    }
                };
            }
            request.request(context, callback);
        }
    }

    /**
     * @param request the request to set
     */
    public void setRequest(MetRequest request) {
        // A request set before getNotifications is used instead of building a new one.
        this.request = request;
    }

    /**
     * @param callback2 the callback2 to set
     */
    public void setCallback2(RequestCallback2<List<MetNotification>> callback2) {
        // A callback set before doRequest is used instead of the one built there.
        this.callback = callback2;
    }
}
