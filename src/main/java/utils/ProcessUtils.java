package utils;

import android.app.Application;
import android.content.Context;

public class ProcessUtils {
    public static String getProcessName(Context context) {
        return Application.getProcessName();
    }

    /** The process where plugins with dynamic proxies are updated: the app's main process. */
    public static boolean isDynamicMainProcess(Context context) {
        String name = getProcessName(context);
        return name != null && name.equals(context.getPackageName());
    }
}
