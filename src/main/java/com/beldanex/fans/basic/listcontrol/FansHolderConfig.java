/*
 * Per-view-type configuration for the list: which layout to inflate, which holder class to create
 * and which model, view and presenter classes each holder builds. Configs are stored in a static
 * map keyed by the int passed to registerType, and FansAdapter fetches them with getType when it
 * creates a holder. The String type field plays no part in that key.
 */
package com.beldanex.fans.basic.listcontrol;

import android.util.ArrayMap;

import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.foundation.logger.LogManager;
import com.beldanex.fans.foundation.logger.Logger;

import java.util.Map;

/**
 * ViewHolder配置常量类,所有需要配置的参数都在这里定义
 */
public class FansHolderConfig {


    /**
     * Int type keys for settings rows; a key only matters as the registerType map key and the view
     * type reported by items.
     */
    public static final int CONFIG_SETTING_COMMON_ITEM      = 1024;

    public static final int CONFIG_SETTING_VERSION_ITEM     = 1025;


    public static final int CONFIG_SETTING_TIPS_ITEM        = 1026;

    public static final int CONFIG_SETTING_SALE_SCHEME_ITEM = 1027;

    public static final int CONFIG_SETTING_CLEAN_CACHE_ITEM = 1028;



    private static final Logger logger = LogManager.getLogger(FansHolderConfig.class);


    /**
     * 全局静态变量,以type为key
     */
    private static Map<Integer, FansHolderConfig> G_TYPE_CONFIGS = new ArrayMap<>();


    static {
        init();
    }

    private static boolean hasInit = false;

    /**
     * Only flips hasInit; it registers no configs, so the map holds just what registerType has
     * added.
     */
    private static void init() {
        if (hasInit) {
            return;
        }

        hasInit = true;
    }

    /**
     * 数值类型
     */
    public String type;

    /**
     * 显示的图层
     */
    public int resLayout;

    /**
     * 实际实现类的名称
     */
    public String holdClassName;

    /**
     * 实际实现类的类型
     */
    public Class holdClass;

    /**
     * 相关model,默认以String型的className提供,用户如果有需要可以修改成自己业务需求的实现类
     */
    public String mClassName;
    public Class  mClass;

    /**
     * view,默认以String型的className提供,用户如果有需要可以修改成自己业务需求的实现类
     */
    public String vClassName;
    public Class  vClass;

    /**
     * presenter,默认以String型的className提供,用户如果有需要可以修改成自己业务需求的实现类
     */
    public String pClassName;
    public Class  pClass;

    /**
     * 附加配置
     */
    public ArrayMap<String, String> extras;

    /**
     * 单个类型对应一个typeConfig.
     * 以type作为关键字缓存,已注册的type不会被覆盖
     * @param config 配置参数
     */
    public static void registerType(int type, FansHolderConfig config) {
        // First registration wins: after registerType(1024, a) and registerType(1024, b),
        // getType(1024) still returns a, and the duplicate is only logged in debug builds.
        if (G_TYPE_CONFIGS.get(type) != null) {
            if (BaseUtil.isDebug) {
                logger.error("Type has register!");
            }

        } else {
            if (config == null || ((config.pClassName == null) && (config.pClass == null)) || (config.vClassName == null && config.vClass == null)) {
                new Throwable("Cofig not correct!");
            }
            G_TYPE_CONFIGS.put(type, config);
        }
    }

    /**
     * 功能描述:根据自定义的type获取其配置项
     */
    public static FansHolderConfig getType(int type) {
        init();
        // Returns null for a type that was never registered.
        return G_TYPE_CONFIGS.get(type);
    }
}
