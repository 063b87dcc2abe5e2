package ac.util;

import com.sytezo.MyApp;

/**
 * Connectivity check made before the TCP relay login.
 */
public class NetworkConnectionStatusUtil {
    public static boolean isHostReachable() {
        return MyApp.isNetworkConnected();
    }
}
