/*
 * Plain data holder pairing a file id with its URL and digest.
 */
package com.beldanex.fans.remas.model;

/**
 *  批量获取资源数据模型
 */
public class FetchRequest {
    public String fileId;
    public String url;
    public String digest;
}
