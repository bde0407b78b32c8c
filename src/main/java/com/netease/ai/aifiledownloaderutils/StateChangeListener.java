package com.netease.ai.aifiledownloaderutils;

/**
 * The listener a single download task carries; told of that task's own state and progress.
 */
interface StateChangeListener extends DownloadTaskListener {
}
