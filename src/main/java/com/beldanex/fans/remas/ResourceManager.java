/*
 * Contract for fetching resources by file id or in batches, each call reporting through a
 * BatchFetchResourceCallback and returning a task.
 */
package com.beldanex.fans.remas;

import com.beldanex.fans.remas.listener.BatchFetchResourceCallback;
import com.beldanex.fans.remas.model.FetchRequest;
import com.beldanex.fans.remas.task.ResourceTask;

import java.util.List;

public interface ResourceManager {
    ResourceTask getResource(String fileId, BatchFetchResourceCallback callback);
    ResourceTask batchFetch(List<FetchRequest> requests, BatchFetchResourceCallback callback);
}
