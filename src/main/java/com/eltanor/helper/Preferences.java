package com.eltanor.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (session, order, choices), one private preferences file.
 */
public class Preferences {
    private static final String FILE = "eltanor";
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" for a key never stored.
     */
    public String getStringPreference(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    public void storeStringPreference(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Ends the stored session: the session uuid is sent with every request.
     */
    public void clearUid() {
        preferences.edit().remove("uid").apply();
    }

    public void clearvehicleselectionpref() {
        preferences.edit().remove("vehicle_selection_id").apply();
    }

    /**
     * Drops what an earlier order left behind, so a one-drop order is not read as having a second
     * drop.
     */
    public void clearFewPref() {
        preferences.edit().remove("drop2_lat").remove("drop2_lon").remove("order_id").remove("order_uid").apply();
    }
}
