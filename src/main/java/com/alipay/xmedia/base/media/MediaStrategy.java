/*
 * Holds an integer setting for each processing stage (demux, video/audio decode, video/audio
 * encode, mux). Each setting defaults to 0, a caller's map can override any of them, and check
 * looks up a stage.
 */
package com.alipay.xmedia.base.media;

import java.util.HashMap;
import java.util.Map;

public class MediaStrategy {

    private static final String TAG = "MediaStrategy";

    /**
     * 解复用
     */
    public static final String DEMUX       = "demux";
    /**
     * 视频解码
     */
    public static final String VIDEO_DECODE = "vdec";
    /**
     * 音频解码
     */
    public static final String AUDIO_DECODE = "adec";
    /**
     * 视频编码
     */
    public static final String VIDEO_ENCODE = "venc";
    /**
     * 音频编码
     */
    public static final String AUDIO_ENCODE = "aenc";
    /**
     * 复用输出
     */
    public static final String MUX      = "mux";

    private Map<String, Integer> mStrategies = new HashMap<String, Integer>();

    public MediaStrategy() {
        this(null);
    }

    /**
     * Defaults are stored first so a supplied map replaces only the keys it names and may add
     * others; a null or empty map leaves all six stages at 0.
     */
    public MediaStrategy(Map<String, Integer> strategies) {
        mStrategies.put(DEMUX, 0);
        mStrategies.put(VIDEO_DECODE, 0);
        mStrategies.put(AUDIO_DECODE, 0);
        mStrategies.put(VIDEO_ENCODE, 0);
        mStrategies.put(AUDIO_ENCODE, 0);
        mStrategies.put(MUX, 0);
        if (strategies != null && strategies.isEmpty() == false) {
            mStrategies.putAll(strategies);
        }
    }

    /**
     * Unknown keys and keys mapped to null both read as 0, so callers always get a plain int.
     */
    public int check(String key) {
        if (mStrategies.containsKey(key) == false) {
            return 0;
        }
        Integer s = mStrategies.get(key);
        if (s == null) {
            //无法解析的配置
            s = 0;
        }
        return s;
    }
}
