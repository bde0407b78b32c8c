/*
 * Receives the outcome of a batch fetch in one call: an ArError together with the list of
 * resulting resources.
 */
package com.beldanex.fans.remas.listener;

import com.beldanex.fans.biz.argallery.ArError;
import com.beldanex.fans.remas.model.Resource;

import java.util.List;

/**
 * 批量获取资源，获取结果回调接口
 */
public interface BatchFetchResourceCallback {
    void onCompleted(ArError error,
                     List<Resource> resources);
}
