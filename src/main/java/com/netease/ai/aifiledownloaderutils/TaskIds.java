package com.netease.ai.aifiledownloaderutils;

import java.io.File;

/**
 * A task is the file it writes: the same directory and file name give the same id.
 */
final class TaskIds {
    private TaskIds() {
    }

    static int generateTaskId(String downloadPath, String fileName) {
        return new File(downloadPath, fileName).getAbsolutePath().hashCode();
    }
}
