/*
 * Holds one process-wide application Context behind a lock, set by setGlobalContext or, if never
 * set, filled from the launcher on the first getApplication call.
 */
package com.alipay.android.phone.blox.framework;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class GlobalContext {

    private static Context sGlobalContext;

    /**
     * Falls back to the launcher's application context when none has been set.
     */
    public static synchronized Context getApplication() {
        if (sGlobalContext == null) {
            sGlobalContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext();
        }
        return sGlobalContext;
    }

    public static synchronized void setGlobalContext(final Context context) {
        // A null argument is ignored and any earlier context is kept; otherwise that context's
        // application context replaces it.
        if (context != null) {
            sGlobalContext = context.getApplicationContext();
        }
    }

}
