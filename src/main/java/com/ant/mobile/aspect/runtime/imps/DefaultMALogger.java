/*
 * Formats runtime log entries. errorLog joins the event fields with the throwable's message and
 * stack text. log(LogMetaData) turns metadata into JSON, and monitorLog joins an event code, a
 * config version and map JSON. The two log paths pass their text to the private log method, tagged
 * [-] for errors or [+] for entries.
 */
package com.ant.mobile.aspect.runtime.imps;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.Constants;
import com.ant.mobile.aspect.runtime.interfaces.MALogger;
import com.ant.mobile.aspect.runtime.model.log.LogMetaData;
import com.ant.mobile.aspect.runtime.util.InvokeDatatransformer;

import java.util.Map;

public class DefaultMALogger implements MALogger {
    private static final String TAG = "DefaultMALogger";
    @Override
    public void errorLog(String eventType, String eventCode, String eventMsg, Throwable throwable) {
        // A null throwable makes getLocalizedMessage throw. The catch prints the stack of that
        // failure instead of passing it up to the caller.
        try {
            String throwableStr = InvokeDatatransformer.getInstance().getStackDataStr(throwable);
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append(eventType)
                .append(" ")
                .append(eventCode)
                .append(" ")
                .append(eventMsg)
                .append("\n")
                .append(throwable.getLocalizedMessage())
                .append("\n")
                .append(throwableStr);

            log(TAG + "[-]", logBuilder.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void log(LogMetaData logMetaData) {
        try {
            String innerLog = InvokeDatatransformer.getInstance().getObjectJson(logMetaData);
            log(TAG + "[+]", innerLog);
        } catch (Exception e) {
            // A failed serialization is reported through errorLog, with the runtime's config
            // version as the event message.
            errorLog("LOG", Constants.ERROR_COMMON_PROXY, AntMobileAspectRuntime.configVersion, e);
        }
    }
    private void log(String log, String message) {
        // Null or empty text returns at once. Longer text is cut into 1979-character slices; for
        // example, 4000 characters gives two slices and leaves 42.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        while (message.length() > 1979) {
            String logNow = message.substring(0, 1979);
            message = message.substring(1979);
        }
    }

    @Override
    public void monitorLog(String eventCode, String configVersion, @Nullable Map<String, Object> logMap) {
        StringBuilder logBuilder = new StringBuilder();
        String bm = InvokeDatatransformer.getInstance().getObjectJson(logMap);
        logBuilder.append("monitorLog: ")
                .append(eventCode)
                .append("  configVersion: ")
                .append(configVersion)
                .append("  content: ")
                .append(bm);
    }
}
