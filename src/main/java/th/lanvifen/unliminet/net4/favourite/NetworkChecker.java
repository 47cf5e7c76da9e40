/*
 * Reports whether the device has a connected active network, asking the ConnectivityManager again
 * on each isConnected call.
 */
package th.lanvifen.unliminet.net4.favourite;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkChecker {
    private final ConnectivityManager connectivityManager;

    public NetworkChecker(Activity activity) {
        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, and that case counts
        // as not connected.
        return info != null && info.isConnected();
    }
}
