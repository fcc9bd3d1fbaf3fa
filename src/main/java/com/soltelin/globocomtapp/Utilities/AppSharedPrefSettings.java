/*
 * Reads and writes app settings in one private SharedPreferences file. Each accessor opens that
 * file through getPrefs and uses a fixed key. Getters fall back to empty string, false or zero
 * when the key is absent.
 */
package com.soltelin.globocomtapp.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharedPrefSettings {
    /**
     * Tests open the same file through this name, so renaming it separates what they seed from
     * what the app reads.
     */
    public static final String PREF_NAME = "AppSharedPrefSettings";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setPubID(Context context, String pubID) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read made right after sees the new value.
        getPrefs(context).edit().putString("pubID", pubID).apply();
    }

    public static boolean getIsUserSubscribedCheckSub(Context context) {
        return getPrefs(context).getBoolean("isUserSubscribedCheckSub", false);
    }

    public static void setIsUserSubscribedCheckSub(Context context, boolean subscribed) {
        getPrefs(context).edit().putBoolean("isUserSubscribedCheckSub", subscribed).apply();
    }

    public static String getMSISDN(Context context) {
        return getPrefs(context).getString("MSISDN", "");
    }

    public static String getANDROID_ID(Context context) {
        return getPrefs(context).getString("ANDROID_ID", "");
    }

    public static int getflownumber(Context context) {
        return getPrefs(context).getInt("flownumber", 0);
    }

    public static void setnewFirstData(Context context, String firstData) {
        getPrefs(context).edit().putString("newFirstData", firstData).apply();
    }
}
