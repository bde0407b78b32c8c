package filter;

import com.alibaba.cloudgame.plugin.updater.UpdateStep;
import com.alibaba.fastjson.JSONObject;

/** The listeners of the cloud-game plugin update pass. */
public class PluginsUpdate {
    /** Hears where an update pass ended, with its timings and its step log. */
    public interface Listener {
        void onUpdatePluginsComplete(UpdateStep step, String msg, JSONObject duration, String runtimeLog);
    }
}
