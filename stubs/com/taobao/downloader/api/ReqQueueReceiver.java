// Stand-in for the Taobao downloader's network watcher: the network the device is on now.
package com.taobao.downloader.api;

public class ReqQueueReceiver {
    public static volatile Request.Network curNetwork = Request.Network.WIFI;
}
