/*
 * Carries one chunk of media data with its type, sequence index, size, timestamps, duration and
 * flags. Every numeric field starts at -1 (type at MediaType.UNKNOWN) to mark it as unset. The raw
 * bytes and any side data travel in data and sideData but are left out of the JSON text.
 */
package com.alipay.xmedia.base.media;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.nio.ByteBuffer;

/**
 * 媒体数据缓冲区
 */
public class MediaBuffer {

    /**
     * 数据类型
     */
    public       int        type       = MediaType.UNKNOWN;
    /**
     * 序号
     */
    public       int        index      = -1;

    /**
     * 缓冲区大小
     */
    public       int        size       = -1;
    /**
     * 解码时间戳
     */
    public       long       dts        = -1;
    /**
     * 显示时间戳
     */
    public       long       pts        = -1;
    /**
     * 持续时间
     */
    public       long       duration   = -1;
    /**
     * 保留
     */
    public       int        offset     = -1;
    /**
     * 标识
     */
    public           int        flags      = -1;

    /**
     * 数据
     */
    @JSONField(serialize = false)
    public ByteBuffer data;
    /**
     * 附属数据
     */
    @JSONField(serialize = false)
    public       Object     sideData;

    /**
     * Values stored in the flags field; NONE matches the field's -1 default.
     */
    public interface Flags {
        /**
         * 未设定
         */
        public static int NONE      = -1;
        /**
         * 普通帧
         */
        public static int FRAME     = 0;
        /**
         * 关键帧
         */
        public static int KEY_FRAME = 1;
        /**
         * 用于编码格式设置
         */
        public static int FORMAT    = 3;
    }

    /**
     * Serializes the public fields with fastjson, so data and sideData never appear and a large
     * payload is not dumped into logs.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
