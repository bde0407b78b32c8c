/*
 * Implements ResourceTask around a task id fixed at construction and returned by getTaskId. The
 * cancel, suspend and resume bodies are empty, so calling them changes nothing.
 */
package com.beldanex.fans.remas.task;

/**
 * 资源下载任务
 */
public class ResourceDownloadTask implements ResourceTask {

    private String taskId;

    public ResourceDownloadTask(String taskId) {

        this.taskId=taskId;
    }

    public String getTaskId() {
        return taskId;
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
