/*
 * Loads, once per process, a map from proxy keys to flag strings. It gets the map by reflectively
 * calling the static init method on FlagMap. A flag string holds tokens separated by "|", and the
 * query methods test it for marker substrings. A failed load is logged and replaced by an empty
 * map, so later lookups return null instead of failing.
 */
package com.ant.mobile.aspect.runtime.manager.privacy;

import androidx.annotation.Nullable;

import com.ant.mobile.aspect.FlagMap;
import com.ant.mobile.aspect.runtime.AntMobileAspectRuntime;
import com.ant.mobile.aspect.runtime.util.ReflectUtil;

import java.util.HashMap;

public class FlagManager {
    private final String PRIVACY_KV_MAP = "com.ant.mobile.aspect.FlagMap";
    private final String PRIVACY_KV_MAP_INIT = "init";

    /**
     * Static, so the loaded map is shared, and initFlagMap loads it at most once.
     */
    private static HashMap<String, String> flagMap;
    private static FlagManager instance;

    private FlagManager() {
        initFlagMap();
    }

    public static FlagManager getInstance() {
        if (instance == null) {
            instance = new FlagManager();
        }
        return instance;
    }

    private void initFlagMap() {
        if (null != flagMap)
            return;
        try {
            flagMap = (HashMap<String, String>) ReflectUtil.invokeMethod(FlagMap.class, PRIVACY_KV_MAP_INIT);
        } catch (Throwable throwable) {
            // The fallback keeps flagMap non-null after a failed reflective call.
            flagMap = new HashMap<>();
            AntMobileAspectRuntime.errorLog("init_flag_map", "BASE", AntMobileAspectRuntime.configVersion, throwable);
        }
    }

    @Nullable
    public String getLeakCheckFlagName(String key) {
        String flag = getFlag(key);
        if (flag == null)
            return null;
        // The name is the text between the marker and the final character. For example,
        // "frequency_access|leak_check_start(cam)" gives "cam", and the first token carrying
        // either marker wins.
        String[] flags = flag.split("\\|");
        String prefix = "leak_check_start(";
        String stop = "leak_check_stop(";
        for (String item:flags){
            if(item.contains(prefix)){
                return item.substring(prefix.length(),item.length()-1);
            }
            if(item.contains(stop)){
                return item.substring(stop.length(),item.length()-1);
            }
        }
        return null;
    }

    public boolean isFrequencyAccess(String key) {
        String flag = getFlag(key);
        // This is a substring match anywhere in the whole flag string, not a token comparison.
        return flag != null && flag.contains("frequency_access");
    }

    public boolean isLeakCheckStart(String key) {
        String flag = getFlag(key);
        return flag != null && flag.contains("leak_check_start(");
    }

    public boolean isLeakCheckStop(String key) {
        String flag = getFlag(key);
        return flag != null && flag.contains("leak_check_stop(");
    }


    /**
     * True when the key carries either leak marker.
     */
    public boolean isLeakCheck(String key) {
        return isLeakCheckStart(key) || isLeakCheckStop(key);
    }

    @Nullable
    public String getFlag(String key) {
         return flagMap.get(key);
    }

}
