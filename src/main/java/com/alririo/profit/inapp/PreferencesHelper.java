package com.alririo.profit.inapp;

import android.content.Context;

import com.alririo.profit.tool.Preferences;

/**
 * What the user has bought, kept in the "purchases" preferences. loadSettings reads it into memory
 * for the getters; savePurchase writes both.
 */
public class PreferencesHelper {

    public enum Purchase {PRO_VERSION}

    private static boolean proVersion = false;

    public static void loadSettings(Context context) {
        proVersion = Preferences.getBoolean(context, Preferences.PREF_PURCHASES, Purchase.PRO_VERSION.name(), false);
    }

    public static void savePurchase(Context context, Purchase purchase, boolean bought) {
        Preferences.putBoolean(context, Preferences.PREF_PURCHASES, purchase.name(), bought);
        if (purchase == Purchase.PRO_VERSION) {
            proVersion = bought;
        }
    }

    public static boolean isProVersion() {
        return proVersion;
    }

    /**
     * The premium features (the widgets) come with the pro version.
     */
    public static boolean isPremium() {
        return proVersion;
    }
}
