package aspect;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.ant.mobile.aspect.runtime.interfaces.MALogger;
import com.ant.mobile.aspect.runtime.model.log.LogMetaData;
import com.mpaas.mas.adapter.api.MPLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's logger for the aspect runtime: invocation records and errors go to the trace log,
 * monitor points become "aspect" events with the config version and the dimensions as text.
 */
public class AspectLogger implements MALogger {
    private static final String TAG = "AspectLogger";

    @Override
    public void log(LogMetaData logMetaData) {
        LoggerFactory.getTraceLogger().info(TAG, JSON.toJSONString(logMetaData));
    }

    @Override
    public void errorLog(String point, String strategyId, String configVersion, Throwable e) {
        LoggerFactory.getTraceLogger().error(TAG, point + " " + strategyId + " " + configVersion, e);
    }

    @Override
    public void monitorLog(String point, String configVersion, @Nullable Map<String, Object> dimension) {
        Map<String, String> params = new HashMap<>();
        params.put("configVersion", configVersion);
        if (dimension != null) {
            for (Map.Entry<String, Object> entry : dimension.entrySet()) {
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        MPLogger.event(point, "aspect", params);
    }
}
