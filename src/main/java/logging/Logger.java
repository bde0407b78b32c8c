package logging;

import android.util.Log;

/** Log output of the plugin proxy activities: the runtime's Logger2, with warnings. */
public class Logger extends Logger2 {
    public static void warn(String tag, String msg, Throwable e) {
        Log.w(tag, msg, e);
    }
}
