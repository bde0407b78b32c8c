/*
 * Reads the bundled asset agileplugin.json line by line on whatever thread runs this task, then
 * sends the text as an "init" business-monitor event tagged "agileplugin" for the captured bizId.
 * The report call sits in the finally block, so it always runs: after a full read, with partial
 * text after a read failure, and with empty text after the early return for a missing
 * AssetManager.
 */
package com.alibaba.cloudgame;

import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.cloudgame.base.analytics.model.CGMonitorType;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Carries the context and bizId handed over by the code that schedules this task, for use when it
 * runs.
 */
public class AgilePluginReportTask implements Runnable {
    final Context context;
    final String bizId;

    public AgilePluginReportTask(Context context, String bizId) {
        this.context = context;
        this.bizId = bizId;
    }

    @Override
    public void run() {
        String result;
        // Each line is appended with its own "\n", so lines "a" and "b" give "a\nb\n", even when
        // the file has no final newline.
        StringBuilder sb = new StringBuilder();
        HashMap<String, Object> fieldsMap = new HashMap();
        fieldsMap.put("event", "agileplugin");
        // Marks the event as a business monitor so the receiver files it with other
        // business-monitor events.
        fieldsMap.put(CGMonitorType.getMonitorTypeKey(), CGMonitorType.BUSINESS_MONITOR.getDesc());
        BufferedReader inReader = null;
        InputStream inputStream = null;
        try {
            AssetManager assetManager = context.getApplicationContext().getAssets();
            if (assetManager == null) {
                LogUtil.e("CGEventUtil", "assets is empty");
                // This return still passes through finally, so an event with empty text is sent.
                return;
            }
            inputStream = assetManager.open("agileplugin.json");
            inReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                result = inReader.readLine();
                if (result == null) {
                    break;
                }
                sb.append(result).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The text read so far is kept and still reported below.
            LogUtil.e("CGEventUtil", e.getMessage());
        } finally {
            // the report is sent whatever happened while reading the asset
            CGGameEventUtil.reportMonitorEvent("0", "init", "paas", null, sb.toString(), null, null, fieldsMap, bizId);
            // The streams are closed only after the report, since the report needs only the text
            // already copied into sb.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
