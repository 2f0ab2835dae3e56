/*
 * Tracks whether a Wi-Fi or mobile network is connected, in static state shared by the whole
 * process. initialize seeds the flag, and onReceive updates it from connectivity broadcasts. When
 * a connection comes up, the receiver notifies content observers of each URI queued by
 * addToWaitList and then tells every registered listener. When a broadcast reports no
 * connectivity, it clears the flag and tells every listener of the loss. Failover broadcasts are
 * ignored in both cases.
 */
package org.torvodex.android.met.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.ArrayList;

public class ConnectionReceiver extends BroadcastReceiver {

    public interface ConnectionListener {
        void onConnected();
        void onNoConnection();
    }

    /**
     * Last known connection state; it stays false until initialize or a broadcast sets it.
     */
    static boolean mConnection;
    /**
     * URIs whose observers should be notified once a connection returns; duplicates are skipped on
     * add.
     */
    static final ArrayList<Uri> sWaitingForConnection = new ArrayList<>();
    static final ArrayList<ConnectionListener> sConnectionListeners = new ArrayList<>();

    public static void initialize(Context context) {
        mConnection = haveNetworkConnection(context);
    }

    /**
     * A new listener is told the current state at once, so it never waits for the next broadcast.
     * Adding the same listener again does nothing, including no callback.
     */
    public static void addListener(ConnectionListener l) {
        if(!sConnectionListeners.contains(l)) {
            sConnectionListeners.add(l);
            if(mConnection) l.onConnected();
            else l.onNoConnection();
        }
    }

    public static void removeListener(ConnectionListener l) {
        sConnectionListeners.remove(l);
    }

    public static void addToWaitList(Uri uri) {
        if(!sWaitingForConnection.contains(uri)) {
            sWaitingForConnection.add(uri);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isFailOver = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        // The flag is reassigned only when neither extra is set, because && short-circuits first;
        // a broadcast where the live check finds no Wi-Fi or mobile link sets it false without
        // notifying anyone.
        if (!isFailOver && !noConnectivity &&
            (ConnectionReceiver.mConnection = ConnectionReceiver.haveNetworkConnection(context))) {

            for(Uri uri : sWaitingForConnection) {
                context.getContentResolver().notifyChange(uri, null);
            }
            // Clearing after notifying means each queued URI gets exactly one change notification
            // per reconnect.
            sWaitingForConnection.clear();
            for(ConnectionListener listener : sConnectionListeners) {
                listener.onConnected();
            }
        }

        // Clears the flag without a live check and notifies listeners each time such a broadcast
        // arrives, even if already disconnected.
        if (!isFailOver && noConnectivity) {
            ConnectionReceiver.mConnection = false;
            for(ConnectionListener listener : sConnectionListeners) {
                listener.onNoConnection();
            }
        }
    }

    /**
     * Returns true if any network whose type name is WIFI or MOBILE, compared case-insensitively,
     * reports connected. A missing ConnectivityManager yields false.
     */
    public static boolean haveNetworkConnection(Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected()){
                        haveConnectedWifi = true;
                    }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected()){
                        haveConnectedMobile = true;
                    }
            }
        }

        return haveConnectedWifi || haveConnectedMobile;
    }
}
