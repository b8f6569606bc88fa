/*
 * Reads string settings from the app's default SharedPreferences and returns null for keys never
 * written. Each call looks the value up again, so edits such as the test's per-broadcast URL are
 * seen at once.
 */
package com.obvizo.v2.data;

import android.preference.PreferenceManager;

import com.obvizo.v2.GBApplication;

public class Settings {

    private static String get(String key) {
        // Depends on GBApplication.onCreate having stored the context; before that the context is
        // null.
        return PreferenceManager.getDefaultSharedPreferences(GBApplication.getAppContext()).getString(key, null);
    }

    public static String getLoyaltyCardPunchSectionId() {
        return get("loyalty_card_punch_section_id");
    }

    public static String getGbsettingsNotifviewAlertsound() {
        return get("gbsettings_notifview_alertsound");
    }

    public static String getLoyaltyApiUrl() {
        return get("loyalty_api_url");
    }
}
