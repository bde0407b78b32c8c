/*
 * Names the string keys for the album, recorder and editor capabilities, shared as constants.
 */
package com.alipay.xmedia.base.constans;

public interface Capability {

    /**
     * 相册能力
     */
    public static final String ALBUM   = "album";

    /**
     * 录制能力
     */
    public static final String RECORDER = "recorder";

    /**
     * 编辑能力
     */
    public static final String EDITOR = "editor";
}
