/*
 * Static connectivity helpers built on the platform ConnectivityManager. The callback registered
 * here is notified about networks with cellular or Wi-Fi transport. isNetworkAvailable answers a
 * one-off query and also accepts Ethernet.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

public abstract class DeviceUtils {
    /**
     * Pass the same callback instance given to registerNetworkCallback, because the platform
     * rejects a callback it does not hold.
     */
    public static void unregisterNetworkCallback(Context context, ConnectivityManager.NetworkCallback networkCallback) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    public static void registerNetworkCallback(Context context, ConnectivityManager.NetworkCallback networkCallback) {
        // Transport types added to one request are alternatives, so a network with either cellular
        // or Wi-Fi matches; Ethernet is not part of this request.
        final NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        // Below API 29 the older NetworkInfo path is used, and any exception there is treated as
        // no network.
        if (Build.VERSION.SDK_INT < 29) {
            try {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isConnected();
            } catch (Exception ignore) {
                return false;
            }
        }

        // A null capabilities result reads as offline. Only the transport type is checked, so a
        // connected Wi-Fi link without internet access still counts as available.
        final Network activeNetwork = connectivityManager.getActiveNetwork();
        final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        if (networkCapabilities == null) return false;

        boolean hasTransport = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        if (hasTransport) return true;
        hasTransport = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        if (hasTransport) return true;
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
    }
}
