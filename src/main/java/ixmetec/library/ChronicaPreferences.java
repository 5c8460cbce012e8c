/*
 * Stores string settings in a private SharedPreferences file whose name joins the prefix with the
 * app type's build type. The constructor opens that file into static fields that every method
 * shares and records itself as the instance, so it must run before any static read or write.
 */
package ixmetec.library;

import android.content.Context;
import android.content.SharedPreferences;

import ixmetec.chronicbrowser.version.AppType;

public class ChronicaPreferences {

    public static final String CHRONICA_PREFERENCES_PREFIX = "CHRONICA_";

    static SharedPreferences settings;
    static SharedPreferences.Editor editor;

    private static ChronicaPreferences instance;

    /**
     * Constructing again reopens the file and replaces the shared settings, editor and instance.
     */
    public ChronicaPreferences(Context context, AppType appType) {
        getAllPreferences(context, appType);
        instance = this;
    }

    /**
     * The preferences ChronicaApplication opened at the start.
     */
    public static ChronicaPreferences getInstance() {
        return instance;
    }

    private static void getAllPreferences(Context context, AppType appType) {

        settings = context.getSharedPreferences(CHRONICA_PREFERENCES_PREFIX + appType.getBuildType(),
                                                Context.MODE_PRIVATE);
        editor = settings.edit();

    }

    /**
     * A missing key reads as an empty string.
     */
    public static String getPreferenceValue(String sPreference) {
        return settings.getString(sPreference, "");
    }

    public static String getPreferenceValue(String sPreference, String defaultvalue) {
        return settings.getString(sPreference, defaultvalue);
    }

    public static void removePreferenceValue(String sPreference) {
        editor.remove(sPreference).commit();
    }

    public static void setPreferenceValue(String preference, String value) {
        // Before any constructor call the write is silently skipped, whereas reads and removal
        // would fail on the unset fields.
        if (editor != null) {
            editor.putString(preference, value);
            editor.commit();
        }
    }

    public void clear(String key) {
        editor.remove(key);
        // apply writes in the background, while the other writers call commit, which writes before
        // returning.
        editor.apply();
    }
}
