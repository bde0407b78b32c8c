/*
 * Names the integer codes that tag player messages, info events and errors, as constants in one
 * holder class. Core playback events use small values, MEDIA_INFO events mostly start at 1000,
 * statistics, snapshot and editing events sit in the 2000s and 3000s, and several network,
 * decoding and rendering events use five-digit values. Declaration order does not follow numeric
 * order, so look a code up by its value, not its position. Every field is a compile-time int
 * constant, so callers get the value copied in when they compile and must be rebuilt if a value
 * changes.
 */
package com.youku.uplayer;

/**
 * Holds only constants and has no behaviour. No two fields share a value, so all of them can
 * appear as case labels in one switch; keep new values distinct.
 */
public class MsgID {

    /**
     * Codes 0 to 5 cover the core playback lifecycle, and MEDIA_NOP is the only zero value in the
     * class.
     */
    public static final int MEDIA_NOP = 0;
    public static final int MEDIA_PREPARED = 1;
    public static final int MEDIA_PLAYBACK_COMPLETE = 2;
    public static final int MEDIA_BUFFERING_UPDATE = 3;
    public static final int MEDIA_SEEK_COMPLETE = 4;
    /**
     * Differs from MEDIA_SEEK_COMPLETE only by sign: -4 against 4.
     */
    public static final int MEDIA_SEEK_TO = -4;
    public static final int MEDIA_SET_VIDEO_SIZE = 5;
    /**
     * Declared ahead of MEDIA_ERROR even though 900 and 901 are larger than its 100.
     */
    public static final int MEDIA_INFO_FRAMERATE_VIDEO = 900;
    public static final int MEDIA_INFO_FRAMERATE_AUDIO = 901;
    public static final int MEDIA_ERROR = 100;


    /**
     * These codes run in sequence from 1000 to 1025, then 1030 to 1034, then 1040 and 1050; values
     * such as 1026 to 1029 and 1035 to 1039 are unused.
     */
    public static final int MEDIA_INFO_PREPARED = 1000;
    public static final int MEDIA_INFO_COMPLETED = 1001;
    public static final int MEDIA_INFO_PLAYERROR = 1002; //播放中的错误
    public static final int MEDIA_INFO_START_LOADING = 1003;
    public static final int MEDIA_INFO_END_LOADING = 1004;
    public static final int MEDIA_INFO_NETWORK_DISSCONNECTED = 1005; //下载过程中的网络错误
    public static final int MEDIA_INFO_DATA_SOURCE_ERROR = 1006;
    public static final int MEDIA_INFO_PREPARE_ERROR = 1007;
    public static final int MEDIA_INFO_NETWORK_ERROR = 1008;//准备过程中的网络错误
    public static final int MEDIA_INFO_SEEK_ERROR = 1009;
    public static final int MEDIA_INFO_PREPARE_TIMEOUT_ERROR = 1010;
    public static final int MEDIA_INFO_PRE_AD_START = 1011;
    public static final int MEDIA_INFO_PRE_AD_END = 1012;
    /**
     * Uses the same sign pairing as MEDIA_SEEK_TO: -1012 is the negation of MEDIA_INFO_PRE_AD_END.
     */
    public static final int MEDIA_INFO_PRE_AD_SKIP = -1012;
    public static final int MEDIA_INFO_MID_AD_START = 1013;
    public static final int MEDIA_INFO_MID_AD_END = 1014;
    public static final int MEDIA_INFO_POST_AD_START = 1015;
    public static final int MEDIA_INFO_POST_AD_END = 1016;
    public static final int MEDIA_INFO_VIDEO_START = 1017;
    public static final int MEDIA_INFO_VIDEO_END = 1018;
    public static final int MEDIA_INFO_VIDEO_ALL_END = 1019;
    public static final int MEDIA_INFO_MID_AD_LOADING_START = 1020;
    public static final int MEDIA_INFO_SWITCH_FINISH = 1021;
    public static final int MEDIA_INFO_SWITCH_FAILED = 1022;
    public static final int MEDIA_INFO_PLAYING_NET_ERROR = 1023;
    public static final int MEDIA_INFO_VIDEO_SECOND_FRAME = 1024;
    public static final int MEDIA_INFO_MULTI_VIEW_STATUS = 1025;
    public static final int MEDIA_INFO_SET_VIDEO_SIZE = 1030;
    public static final int MEDIA_INFO_BUFFERING_UPDATE = 1031;
    public static final int MEDIA_INFO_BUFFERSTATE_UPDATE = 1032;
    public static final int MEDIA_INFO_BUFFERSTATE_UPDATE_V2 = 1033;
    public static final int MEDIA_INFO_ABR = 1034;
    public static final int MEDIA_INFO_AD_COUNT_DOWN = 1040;
    public static final int MEDIA_INFO_DROP_VIDEO_FRAMES = 1050;
    /**
     * The HTTP 4xx errors are split by content, 1110 for ads and 1111 for the main video.
     */
    public static final int MEDIA_INFO_AD_HTTP_ERROR_4XX = 1110;
    public static final int MEDIA_INFO_VIDEO_HTTP_ERROR_4XX = 1111;
    public static final int MEDIA_INFO_CDN_SWITCH = 2500;

    /**
     * Declared apart from its range; 1043 lies between MEDIA_INFO_AD_COUNT_DOWN at 1040 and
     * MEDIA_INFO_DROP_VIDEO_FRAMES at 1050.
     */
    public static final int MEDIA_INFO_NETWORK_LOW = 1043;

    public static final int MEDIA_INFO_PREPARED_MID_AD_CHECK = 2200;
    public static final int MEDIA_INFO_MIDAD_DATA_SOURCE_ERROR = 2201;
    public static final int MEDIA_INFO_PREAD_PREPARE_ERROR = 2205;


    /**
     * The 80000 and 81000 codes are declared out of order, for example 81002 and 80004 before
     * 80001, so scan this whole block before taking a new value from it.
     */
    public static final int MEDIA_INFO_QUIC_EVENT = 81002;
    public static final int MEDIA_INFO_JITTER_EVENT = 80004;

    public static final int MEDIA_INFO_SWITCH_IP_INFO = 80003;
    public static final int MEDIA_INFO_NETCACHE_CUR_DOWNLOAD_URL = 80005;

    public static final int MEDIA_INFO_ABR_SWITCH = 80001;
    public static final int MEDIA_INFO_SEQUENCE_FINISH = 81001;
    public static final int MEDIA_INFO_BUFFER_ADAPT = 80002;
    public static final int MEDIA_INFO_BATCH_PRELOAD_RESULT = 81004;
    public static final int MEDIA_INFO_EXTREME_TCP_EVENT = 81003;

    public static final int MEDIA_INFO_SMART_TILE_ERROR = 82000;
    public static final int MEDIA_INFO_RENDER_DATA_ERROR = 82001;

    /**
     * Hardware decode and player errors share the 30000 range, while DRM errors stand alone at
     * 70000.
     */
    public static final int MEDIA_INFO_HW_DECODE_ERROR = 30000;
    public static final int MEDIA_INFO_HW_PLAYER_ERROR = 30001;
    public static final int MEDIA_INFO_DRM_ERROR = 70000;


    public static final int MEDIA_INFO_LOOP_PLAY = 3200; // 循环播放
    public static final int MEDIA_INFO_CURRENT_POSITION_UPDATE = 2000;
    public static final int MEDIA_INFO_CURRENT_INDEX = 2400;// 缓存模式 当前播放的index
    public static final int MEDIA_INFO_PREPARED_AD_CHECK = 2005; // snapshot video check
    public static final int MEDIA_INFO_NETWORK_CHECK = 2004; // snapshot network check
    public static final int MEDIA_INFO_NETWORK_SPEED = 2300; // snapshot network speed check
    public static final int MEDIA_INFO_NETWORK_SPEED_UPDATE = 2006; // snapshot network speed
    public static final int MEDIA_INFO_BUFFER_PERCENT = 2301;// buffer
    public static final int MEDIA_INFO_CPU_USAGE = 2302;
    public static final int MEDIA_INFO_SLICE_BEGIN = 2010;// 上报起播 slice加载时间统计
    public static final int MEDIA_INFO_SLICE_END = 2011; // nplayer 安全播放buffer切换能力数据
    public static final int MEDIA_INFO_DISPLAY_INFO = 2013;// 客户端获取到服务端下发的标记信息上报
    public static final int MEDIA_INFO_HLS_SLICE_BEGIN = 2014;
    public static final int MEDIA_INFO_HLS_SLICE_END = 2015;// hls切片切换回调
    // 2008、2009 上报spid-res映射关系，2016、2017 上报abr切换
    public static final int MEDIA_INFO_INDEX_AND_CDN_IP = 2008;// 上报spid-res映射关系
    public static final int MEDIA_INFO_INDEX_AND_REAL_IP = 2009;// 上报spid-res映射关系
    public static final int MEDIA_INFO_ABR_SWITCH_FINISH = 2016;// abr切换完成回调
    public static final int MEDIA_INFO_ABR_LIVE_GROUP_SWITCH_FINISH = 2017;
    /**
     * Declared as 3004, 3005, 3003, yet the values keep one pattern: END at the base 3003,
     * PROGRESS at base plus 1, ERROR at base plus 2.
     */
    public static final int MEDIA_INFO_RENDER_SNAPSHOT_VIDEO_PROGRESS = 3004;
    public static final int MEDIA_INFO_RENDER_SNAPSHOT_VIDEO_ERROR = 3005;
    public static final int MEDIA_INFO_RENDER_SNAPSHOT_VIDEO_END = 3003;

    /**
     * Together with 1098 to 1102 below, this forms a run of delay codes from 1098 to 1103.
     */
    public static final int MEDIA_INFO_REAL_CONNECT_TO_FIRST_FRAME_DELAY = 1103;
    public static final int MEDIA_INFO_SEI_INFO = 2012;// 侧信道信息

    public static final int MEDIA_INFO_AD_CONNECT_DELAY = 1098;
    public static final int MEDIA_INFO_VIDEO_CONNECT_DELAY = 1099;
    /**
     * The deprecation annotation makes the compiler warn wherever 8001 or 8002 is still used.
     */
    @Deprecated
    public static final int MEDIA_PREPARE_PRE_AD_START = 8001;
    @Deprecated
    public static final int MEDIA_PREPARE_REAL_VIDEO_START = 8002;
    public static final int MEDIA_INFO_BUFFER_DURATION_UPDATE = 3400;
    /**
     * At 90000 this is the highest value apart from MEDIA_INFO_SWITCH_SUBTITLE.
     */
    public static final int MEDIA_INFO_CHANGE = 90000;
    public static final int MEDIA_INFO_TASK_CHANGE = 2303;
    /**
     * At 503 this sits in the low range near MEDIA_ERROR, not beside MEDIA_INFO_NETWORK_CHECK at
     * 2004.
     */
    public static final int ERROR_NETWORK_CHECK_10 = 503;
    public static final int MEDIA_INFO_HEARTBEAT_INCOMEINTERVAL     = 60001;//播放心跳进心速上报
    public static final int MEDIA_INFO_HEARTBEAT_DOWNLOADSPEEDS     = 60002;//播放心跳网络速度上报

    public static final int MEDIA_RENDER_IMAGE_DETECT_EVENT         = 9001;//图片检测事件上报

    /**
     * The largest value in the class, far outside every other range but well within int.
     */
    public static final int MEDIA_INFO_SWITCH_SUBTITLE = 20200224;//开启字幕

    /**
     * Preload and release timing share the 50000 range, 50003 and 50004.
     */
    public static final int MSGCODE_NETCACHE_PRELOAD                = 50003;
    public static final int MEDIA_INFO_RELEASE_TIME = 50004;


    public static final int MEDIA_INFO_RENDER_FIRST_FRAME_DELAY = 1102;//结束到首屏耗时
    public static final int MEDIA_INFO_PLAYER_MONITOR_DETAIL        = 9003;//卡顿详情用户行为上报
    /**
     * Subtitle codes 949 to 952 sit just below the 1000 info range.
     */
    public static final int MEDIA_INFO_SUBTITLE_SO_LOAD =  949;
    public static final int MEDIA_INFO_OPEN_SUBTITLE= 950;
    public static final int MEDIA_INFO_DISPLAY_SUBTITLE = 951;
    public static final int MEDIA_INFO_SUBTITLE_RETRY = 952; //字幕重试开关
    /**
     * 308 and 309 are low values, near MEDIA_ERROR rather than any info range.
     */
    public static final int MSG_PICTURESHOT_DONE = 308;// 缩略图生成结束
    public static final int TLOG_TYPE_MSG_TRACE = 309;//客户端追包Trace信息
    /**
     * Keeps the same base pattern as the snapshot video codes: END 3020, PROGRESS 3021, ERROR
     * 3022.
     */
    public static final int ERRCODE_COMBINE_VIDEO_END = 3020;//音视频合成结束
    public static final int ERRCODE_COMBINE_VIDEO_ERROR = 3022;
    public static final int ERRCODE_COMBINE_VIDEO_PROGRESS = 3021;

    public static final int MEDIA_INFO_HTTP_AD_302_DELAY = 1100;//广告302跳转耗时

    public static final int MEDIA_INFO_HTTP_VIDEO_302_DELAY = 1101;//正片302跳转耗时

    public static final int MEDIA_INFO_HTTP_REDIRECT_TYPE = 2110;//播放转码的302类型

    // 音频分离
    public static final int MEDIA_INFO_AUDIO_SPLIT_END      = 3030;
    public static final int MEDIA_INFO_AUDIO_SPLIT_ERROR    = 3032;
    public static final int MEDIA_INFO_AUDIO_SPLIT_PROGRESS = 3031;

    //视频生成缩略图
    public static final int MEDIA_INFO_RENDER_SNAPSHOT_IMAGE_END = 3006;
    public static final int MEDIA_INFO_RENDER_SNAPSHOT_IMAGE_NAME_UPLOAD = 3007;
    public static final int MEDIA_INFO_RENDER_SNAPSHOT_VIDEO_ENCODE_MODE = 3008;

    //预加载耗时
    public static final int MEDIA_INFO_RUNNING_STAGE_STATISTIC      =      4000;

    //快直播hls中的预览图事件
    public static final int MEDIA_INFO_PRE_VIPAD_START = 3011; //头部真广告预显
    public static final int MEDIA_INFO_PRE_VIPAD_END = 3012;
    public static final int MEDIA_INFO_POST_VIPAD_START = 3015;//尾部真广告预显
    public static final int MEDIA_INFO_POST_VIPAD_END = 3016;


}
