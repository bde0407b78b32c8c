// Stand-in for the mPaaS behaviour logger: writes each behaviour event to Android's log.
package com.alipay.mobile.common.logging.api.behavor;

import android.util.Log;

public class BehavorLogger {
    public void event(String behaviorId, Behavor behavor) {
        Log.i("Behavor", behaviorId + " " + behavor);
    }
}
