package utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.calbetra.agileplugin.AgileHostRuntime;

/** Debug mode of the plugin runtime: the host app is debuggable. */
public class DebugMode {
    public static boolean isDebug() {
        Context context = AgileHostRuntime.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
