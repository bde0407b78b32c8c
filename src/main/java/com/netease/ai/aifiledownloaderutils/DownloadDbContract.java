/*
 * Keeps the table and column names of the stored download tasks in one place, so code that builds
 * or queries that table uses the same strings. The private constructor blocks instances, and
 * TaskTable also inherits the _ID and _COUNT names from BaseColumns.
 */
package com.netease.ai.aifiledownloaderutils;

import android.provider.BaseColumns;

final class DownloadDbContract {
    private DownloadDbContract() {
    }

    static class TaskTable implements BaseColumns {
        static final String tableName="ar_download_tasks";
        static final String taskId="task_id";
        static final String sourceUrl="ar_source_url";
        static final String localDownloadPath="local_download_path";
        static final String sourceFileName="ar_source_file_name";
        static final String downloadState="source_download_state";
        static final String downloadPercent="source_download_percent";
        static final String transferredSize="transferred_size";
        static final String totalSize="download_total_size";
        static final String downloadTime="download_time";
        static final String sourceId="source_id";
    }
}
