/*
 * Implements ResourceTask without any state; its cancel, suspend and resume bodies are empty.
 */
package com.beldanex.fans.remas.task;

/**
 * 资源上传任务
 */
public class ResourceUploadTask implements ResourceTask {
    public ResourceUploadTask() {
    }


    @Override
    public void cancel() {

    }

    @Override
    public void suspend() {

    }

    @Override
    public void resume() {

    }
}
