/*
 * Provides static accessors over one private preferences file. init stores the application context
 * and opens the file, and every getter then reads its key with a fixed default.
 */
package com.valtavo.free.unlimited.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtavo.free.unlimited.R;

/**
 * The app's settings, kept in SharedPreferences. init must run first; BaseActivity does it.
 */
public class PropertiesService {
    public static final String PREF_NAME = "settings";
    public static final String SELECTED_COUNTRY = "selectedCountry", SHOW_NOTE = "showNote",
            AUTOMATIC_SWITCHING_SECONDS = "automaticSwitchingSeconds", AUTOMATIC_SWITCHING = "automaticSwitching",
            DOWNLOADED = "downloaded", SHOW_RATING = "showRating", IP_INFO_URL = "ipInfoUrl";
    /**
     * Both stay null until init runs, so any getter called earlier fails with a
     * NullPointerException.
     */
    private static Context context;
    private static SharedPreferences prefs;

    public static void init(Context c) {
        // Keeping the application context means the static field holds no activity after that
        // activity closes.
        context = c.getApplicationContext();
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Short country code whose servers the random connection picks from; null for all.
     */
    public static String getSelectedCountry() {
        return prefs.getString(SELECTED_COUNTRY, null);
    }

    public static boolean getShowNote() {
        return prefs.getBoolean(SHOW_NOTE, false);
    }

    public static int getAutomaticSwitchingSeconds() {
        return prefs.getInt(AUTOMATIC_SWITCHING_SECONDS, 20);
    }

    public static boolean getAutomaticSwitching() {
        return prefs.getBoolean(AUTOMATIC_SWITCHING, true);
    }

    public static long getDownloaded() {
        return prefs.getLong(DOWNLOADED, 0);
    }

    public static boolean getShowRating() {
        return prefs.getBoolean(SHOW_RATING, true);
    }

    public static void setShowRating(boolean showRating) {
        // apply writes in the background, so later reads see the change at once but it reaches
        // disk later.
        prefs.edit().putBoolean(SHOW_RATING, showRating).apply();
    }

    /**
     * Address of the IP-information service; the server's IP is appended to it.
     */
    public static String getIpInfoUrl() {
        // The stored value wins; the string resource is only the default when the key was never
        // set.
        return prefs.getString(IP_INFO_URL, context.getString(R.string.ip_info_url));
    }
}
