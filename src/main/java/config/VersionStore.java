package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The version of each plugin that is installed (in shared preferences), with the one before it,
 * so a failed version can be reverted.
 */
public class VersionStore {
    private static final String PREFS = "agile_plugin_versions";
    private static final String PREV = ".prev";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getVersion(Context context, String pluginName) {
        return prefs(context).getString(pluginName, null);
    }

    /** Records version, keeping the one it replaces as the version to revert to. */
    public static boolean setVersion(Context context, String pluginName, String version) {
        String current = getVersion(context, pluginName);
        SharedPreferences.Editor editor = prefs(context).edit().putString(pluginName, version);
        if (current != null && !current.equals(version)) {
            editor.putString(pluginName + PREV, current);
        }
        return editor.commit();
    }

    /** Goes back to the version before; without one the record is removed. */
    public static boolean revertVersion(Context context, String pluginName) {
        String prev = prefs(context).getString(pluginName + PREV, null);
        SharedPreferences.Editor editor = prefs(context).edit().remove(pluginName + PREV);
        if (prev != null) {
            editor.putString(pluginName, prev);
        } else {
            editor.remove(pluginName);
        }
        return editor.commit();
    }

    public static boolean resetVersion(Context context, String pluginName, String baseVersion) {
        return prefs(context).edit().putString(pluginName, baseVersion).remove(pluginName + PREV).commit();
    }

    /** Forgets every version but the current one. */
    public static void clearInvalidVersions(Context context, String pluginName, String currentVersion) {
        if (currentVersion != null && currentVersion.equals(getVersion(context, pluginName))) {
            prefs(context).edit().remove(pluginName + PREV).apply();
        }
    }
}
