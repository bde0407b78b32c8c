/*
 * Lists the run states of a processing stage: not started, running, finished normally at end of
 * stream, or stopped with an error.
 */
package com.alipay.xmedia.base.media;

public interface ProcessState {

    /**
     * 未初始化
     */
    public static final int UNINITED = 0;
    /**
     * 正在运行
     */
    public static final int RUNNING  = 1;
    /**
     * 正常结束
     */
    public static final int EOS      = 2;
    /**
     * 异常结束
     */
    public static final int ERROR    = -1;
}
