// Stand-in for the mPaaS daily-active tracker: remembers which SPM ids were reported today.
package com.alipay.mobile.common.logging.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogDAUTracker {
    private final Map<String, String> uploadDays = new ConcurrentHashMap<>();

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public boolean isUploadedToday(String spm) {
        return spm != null && today().equals(uploadDays.get(spm));
    }

    public void updateSpmUploadState(String spm) {
        if (spm != null) {
            uploadDays.put(spm, today());
        }
    }
}
