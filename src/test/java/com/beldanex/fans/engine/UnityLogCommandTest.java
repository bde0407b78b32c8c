/*
 * Installs a ConfigService whose error-rules key returns a JSON map from tag to regex, registers
 * the engine commands, and feeds two lines to the "unityLog" handler through send. send clears the
 * Robolectric log, waits up to five seconds for onSuccess, and returns the first log message that
 * starts with "event unity_log", or an empty string. The After hook installs a plain ConfigService
 * again, so later tests do not see these rules.
 */
package com.beldanex.fans.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.beldanex.siref.v3.ActionCallback;
import com.beldanex.siref.v3.ActionHandler;
import com.beldanex.siref.v3.ActionRegistry;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The engine's "unityLog" command sends a log event, tagged by the first matching config rule. */
@RunWith(RobolectricTestRunner.class)
public class UnityLogCommandTest {

    @After
    public void restoreConfig() {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(ConfigService.class.getName(), new ConfigService());
    }

    private String send(String logstr) throws Exception {
        // The log is cleared first, so the search below sees only this call's lines.
        ShadowLog.clear();
        ActionHandler handler = ActionRegistry.INSTANCE.find("unityLog");
        // The latch lets the handler answer asynchronously; onError and onFailure do not count it
        // down, so an error answer shows up as the five-second await failing.
        CountDownLatch done = new CountDownLatch(1);
        handler.handle("unityLog", new JSONObject().fluentPut("logId", "unity_log").fluentPut("logstr", logstr),
                new ActionCallback() {
                    @Override public void onSuccess(JSONObject data) { done.countDown(); }
                    @Override public void onError(int code, String message) { }
                    @Override public void onFailure(JSONObject data, int code, String message) { }
                });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("event unity_log")) return item.msg;
        }
        // With no event line found, the caller's contains checks fail on the empty string.
        return "";
    }

    @Test
    public void logEventTaggedByFirstMatchingRule() throws Exception {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(ConfigService.class.getName(), new ConfigService() {
                    @Override
                    public String getConfig(String key) {
                        // Two rules: "nullref" with the pattern NullReference, and "bad" whose
                        // pattern "[" is not a valid regex.
                        return "fans_unity_log_error_rules".equals(key) ? "{\"nullref\":\"NullReference\",\"bad\":\"[\"}" : null;
                    }
                });
        EngineCommands.INSTANCE.register();

        String tagged = send("NullReferenceException in Gallery.Load");
        // "NullReferenceException in Gallery.Load" matches the nullref pattern, so the event
        // carries error_type=nullref and code 6002.
        assertTrue(tagged, tagged.contains("error_type=nullref") && tagged.contains("code=6002"));

        // No rule matches (the invalid regex counts as no match): the line goes out untagged.
        String plain = send("scene loaded");
        assertTrue(plain, plain.contains("logstr=scene loaded"));
        // An untagged line must carry no error_type field at all.
        assertEquals(false, plain.contains("error_type"));
    }
}
