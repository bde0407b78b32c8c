/*
 * Holds the string and number constants used to build statistics events for the ad SDK. The Arg1
 * values name each event, the XAD_UT_ARG keys label entries in an argument map, and the integer
 * IDs give event numbers. The class has no methods or state, so callers combine an Arg1 name with
 * keys and values taken from here. Several constants share one value, so both names reach the same
 * event or map key, and writing both into one map leaves a single entry holding the later value.
 * Flags are carried as the strings "1" and "0" rather than as booleans.
 */
package com.alimm.xadsdk.base.ut;

/**
 * 投放SDK相关的统计参数
 */
public class AdUtConstants {

    // Arg1

    public static final String XAD_ARG1_NODE = "xad_node"; // 节点信息
    /**
     * This and XAD_ARG1_NODE above have the same values as XAD_UT_LOSS and XAD_UT_NODE below, so
     * each pair of names refers to one event string.
     */
    public static final String XAD_ARG1_LOSS = "xad_loss"; // 丢失信息
    public static final String XAD_ARG1_CACHE = "xad_cache"; // 返回时flushcontrol的缓存信息
    public static final String XAD_ARG1_PERFORMANCE = "xad_performance"; // 请求耗时
    public static final String XAD_ARG1_ERROR = "xad_error"; // 请求失败丢失信息
    public static final String XAD_ARG1_REQ_START = "xad_req"; // 请求开始
    public static final String XAD_ARG1_REQ_END = "xad_req_time"; // 请求结束
    public static final String XAD_ARG1_EXPOSE_START = "xad_val"; // 曝光开始
    /**
     * Unlike the other Arg1 names, this value does not start with xad_, so matching events by that
     * prefix would miss it.
     */
    public static final String XAD_ARG1_EXPOSE_END = "adv_val"; // 曝光结束
    public static final String XAD_ARG1_SHOW = "xad_show";
    public static final String XAD_ARG1_FINISH = "xad_finish";
    public static final String XAD_ARG1_CLOSE = "xad_close";
    public static final String XAD_ARG1_ACTION = "xad_action";
    public static final String XAD_ARG1_CLICK = "xad_click";
    public static final String XAD_ARG1_FAIL = "xad_fail";
    public static final String XAD_ARG1_EXCEPTION = "xad_exception";
    /**
     * Its value differs from XAD_ARG1_EXPOSE_END, so a retried exposure end is recorded under its
     * own event name.
     */
    public static final String XAD_ARG1_RETRY_EXPOSE_END = "xad_expose_retry";// 重试结束事件

    /**
     * Yes/no arguments such as is_cold or interaction take these strings, so a true flag is
     * written as "1" and a false one as "0".
     */
    public static final String XAD_UT_TRUE = "1";
    public static final String XAD_UT_FALSE = "0";
    public static final String XAD_UT_LOSS = "xad_loss";
    public static final String XAD_UT_NODE = "xad_node";

    /**
     * Stored as a String, so comparisons against a loss type value must use equals on text, not
     * numeric comparison.
     */
    public static final String AD_LOSSTYPE_NO_RS = "12";

    // Args Map默认长度
    public static final int DEFAULT_ARGS_MAP_SIZE = 16;

    public static final String XAD_UT_ARG_AL = "al"; // 素材时长

    public static final String XAD_UT_ARG_VID = "vid"; // 视频ID

    public static final String XAD_UT_ARG_DEVICE_ID = "utdid";
    public static final String XAD_UT_ARG_REQUEST_TYPE = "req_type";
    public static final String XAD_UT_ARG_REQUEST_ID = "reqid";
    public static final String XAD_UT_ARG_REQUEST_TIME = "req_time";
    public static final String XAD_UT_ARG_CODE = "code"; // 丢失代码
    public static final String XAD_UT_ARG_RETRY = "retry"; // 重试
    public static final String XAD_UT_ARG_TIME = "time"; // 耗时
    public static final String XAD_UT_ARG_AD_INDEX = "ad_index"; // 广告位序号
    public static final String XAD_UT_ARG_MEDIA_TYPE = "media_type"; // 媒体类型
    public static final String XAD_UT_ARG_AD_TYPE = "ad_type";  // 广告类型
    public static final String XAD_UT_ARG_MAC = "mac"; // MAC地址
    public static final String XAD_UT_ARG_ANDROID_ID = "aid"; // android id
    public static final String XAD_UT_ARG_IMEI = "imei"; // IMEI
    public static final String XAD_UT_ARG_ADVERTISING_ID = "aaid"; // google aaid
    public static final String XAD_UT_ARG_NAME = "name"; // 请求广告位名称
    public static final String XAD_UT_ARG_COUNT = "count"; // 条数
    public static final String XAD_UT_ARG_STA = "sta"; //起始索引
    public static final String XAD_UT_ARG_END = "end"; //结束索引
    public static final String XAD_UT_ARG_CA = "ca"; // CA
    public static final String XAD_UT_ARG_PST = "pst";
    public static final String XAD_UT_ARG_TYPE = "type";
    public static final String XAD_UT_ARG_REASON = "reason";
    public static final String XAD_UT_ARG_DVH = "dvh";
    public static final String XAD_UT_ARG_DVW = "dvw";
    /**
     * Same key "al" as XAD_UT_ARG_AL, so a duration and a material length written into one map
     * land in the same entry.
     */
    public static final String XAD_UT_ARG_DURATION = "al";
    public static final String XAD_UT_ARG_IS_LIVE = "is_live";
    public static final String XAD_UT_ARG_IS_COLD_START = "is_cold";  //是否冷启动
    public static final String XAD_UT_ARG_SU_TIMES = "su_times";
    public static final String XAD_UT_ARG_SPM = "spm";
    /**
     * Same key "is_live" as XAD_UT_ARG_IS_LIVE, so both names write the same entry.
     */
    public static final String XAD_UT_ARG_AD_IS_LIVE = "is_live";  //是否直播
    public static final String XAD_UT_ARG_IS_OFFLINE = "is_offline";  //是否离线
    /**
     * Unlike its neighbours, this is a value rather than a key, and it pairs with the spm key.
     */
    public static final String XAD_UT_VALUE_SPM_XADSDK = "xadsdk";  //xadsdk 广告SDK SPM
    public static final String XAD_UT_ARG_INTERACTION = "interaction";  //是否是互动广告
    public static final String XAD_UT_ARG_EXPOSURE_TYPE = "exposure_type";  //曝光监测方式
    public static final String XAD_UT_ARG_EXPOSURE_SDK = "exposure_sdk";  //是否SDK曝光
    public static final String XAD_UT_ARG_EXPOSURE_URL = "exposure_url";  //SDK曝光URL
    public static final String XAD_UT_ARG_TEMPLATE_ID = "template_id";  //广告模板ID
    /**
     * Same value as XAD_UT_ARG_TEMPLATE_ID above, so either name yields the key "template_id".
     */
    public static final String XAD_UT_ARGS_TEMPLATE_ID = "template_id";  //广告模板ID
    /**
     * 软广相关的埋点参数
     */
    // 广告素材ID
    public static final String XAD_UT_ARG_SOFT_AD_ITEM_ID = "item_id";
    public static final String XAD_UT_ARG_CACHE = "cache"; // 返回时flushcontrol的缓存信息
    public static final String XAD_UT_ARG_LOSS_TYPE = "loss_type";
    public static final String XAD_UT_ARG_SESSION_ID = "session_id";
    public static final String XAD_UT_ARG_RS = "rs";  //rs
    public static final String XAD_UT_ARG_RST = "rst";  //rst
    public static final String XAD_UT_ARG_IMP_ID = "impid"; // impid
    public static final String XAD_UT_ARG_MD = "md"; // md
    public static final String XAD_UT_ARG_CURRENT_TIME = "cur_time";  //当前时间
    public static final String XAD_UT_ARG_IE = "ie";

    // 自定义事件
    public static final int UT_CUSTOM_EVENT_ID = 19999;

    // 普通点击事件
    public static final int UT_CLICK_EVENT_ID = 2101;
    // 普通曝光事件
    public static final int UT_EXPOSE_EVENT_ID = 2201;

    /**
     * Online is "0" and offline is "1", the same strings as XAD_UT_FALSE and XAD_UT_TRUE, so a
     * value under is_offline reads as a yes/no flag.
     */
    public static final String ON_LINE = "0";
    public static final String OFF_LINE = "1";
}
