/*
 * Stores a few app flags and strings in the context's default SharedPreferences through static
 * setter and getter pairs, one preference key per pair. Setters write with apply, which updates
 * the in-memory preferences at once and saves to disk in the background, so a getter called right
 * after a setter sees the new value. Getters supply defaults when a key was never written: false
 * for the in-progress flag, true for every first-time flag and null for the three string values.
 */
package com.prilato.cardsdeal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SaveSharedPreference {

    /**
     * These key strings are what is saved on the device; changing one makes values saved earlier
     * unreachable under the new key.
     */
    private static final String PREF_IN_PROGRESS = "in_progress";
    private static final String PREF_ISFIRST_BLUETOOTH = "isFirstBluetooth";
    private static final String PREF_ISFIRST_WILDPROP_HAND = "isFirstWildPropHand";
    private static final String PREF_ISFIRST_WILDPROP_PROPERTY = "isFirstWildPropProperty";
    private static final String PREF_ISFIRST_MULTICOLOR_PROPERTY = "isFirstMultiProperty";
    private static final String PREF_WILDPROP_HAND = "wildPropHand";
    private static final String PREF_WILDPROP_PROPERTY = "wildPropProperty";
    private static final String PREF_MULTICOLOR_PROPERTY = "multiProperty";



    /**
     * Uses the app's default preference file, which other code reading default preferences also
     * sees, so these key names must not clash with theirs.
     */
    private static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void setPrefInProgress(Context ctx, boolean inProgress) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(PREF_IN_PROGRESS, inProgress);
        editor.apply();
    }
    /**
     * Returns a boxed Boolean, but it is never null because getBoolean falls back to false.
     */
    public static Boolean getPrefInProgress(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(PREF_IN_PROGRESS, false);
    }
    public static void setFirstBluetooth(Context ctx, boolean isFirst) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(PREF_ISFIRST_BLUETOOTH, isFirst);
        editor.apply();
    }
    /**
     * Defaults to true, so a fresh install reports a first time until setFirstBluetooth(ctx,
     * false) is stored.
     */
    public static boolean getIsFirstBluetooth(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(PREF_ISFIRST_BLUETOOTH, true);
    }
    public static void setClear(Context ctx) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.apply();
    }

    public static void setFirstWildPropHand(Context ctx, boolean isFirst) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(PREF_ISFIRST_WILDPROP_HAND, isFirst);
        editor.apply();
    }
    public static boolean getIsFirstWildPropHand(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(PREF_ISFIRST_WILDPROP_HAND, true);
    }
    public static void setFirstWildPropProperty(Context ctx, boolean isFirst) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(PREF_ISFIRST_WILDPROP_PROPERTY, isFirst);
        editor.apply();
    }

    public static boolean getIsFirstWildPropProperty(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(PREF_ISFIRST_WILDPROP_PROPERTY, true);
    }
    public static void setFirstMultiProperty(Context ctx, boolean isFirst) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(PREF_ISFIRST_MULTICOLOR_PROPERTY, isFirst);
        editor.apply();
    }
    public static boolean getIsFirstMultiProperty(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(PREF_ISFIRST_MULTICOLOR_PROPERTY, true);
    }
    /**
     * Passing null to putString removes the key, after which getWildPropHand returns null again.
     */
    public static void setWildPropHand(Context ctx, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_WILDPROP_HAND, value);
        editor.apply();
    }
    public static String getWildPropHand(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_WILDPROP_HAND, null);
    }

    public static void setWildPropProperty(Context ctx, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_WILDPROP_PROPERTY, value);
        editor.apply();
    }
    public static String getWildPropProperty(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_WILDPROP_PROPERTY, null);
    }

    public static void setMultiProperty(Context ctx, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_MULTICOLOR_PROPERTY, value);
        editor.apply();
    }
    public static String getMultiProperty(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_MULTICOLOR_PROPERTY, null);
    }


}
