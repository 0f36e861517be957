/*
 * Static fields hold app-wide values read by several screens, and the helpers wrap one
 * SharedPreferences file named after the package. Reads return the default, an empty string or
 * false, for absent keys. Writes use apply, so later reads see the value at once while the disk
 * write is queued.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * App-wide state of the home screen (the listed apps and the links of the cached splash data) and
 * the preferences it is kept in between starts.
 */
public class AppUtils {
    public static ArrayList<AppInfo> appList = new ArrayList<>();
    public static ArrayList<AppInfo> extraAppList = new ArrayList<>();
    /**
     * Empty until something sets it; PrivacyPolicyActivity loads whatever value is here.
     */
    public static String privacyUrl = "";
    public static String accountUrl = "";
    public static boolean isApproved = false;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and the check treats that case as offline instead of
        // crashing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // True only for an active network that reports itself connected.
        return info != null && info.isConnected();
    }
}
