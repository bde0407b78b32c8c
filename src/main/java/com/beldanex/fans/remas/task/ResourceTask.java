/*
 * Control contract shared by the download and upload tasks.
 */
package com.beldanex.fans.remas.task;

public interface ResourceTask {
    /**
     * 暂停任务
     */
    void suspend();

    /**
     * 恢复
     */
    void resume();

    /**
     * 取消
     */
    void cancel();
}
