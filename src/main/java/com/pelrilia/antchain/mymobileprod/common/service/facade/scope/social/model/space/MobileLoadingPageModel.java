/*
 * Serializable settings for the loading page: background image and hint text lists, a version
 * number, a Wi-Fi download prompt, and a byte cap for downloads without Wi-Fi.
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.space;

import java.io.Serializable;
import java.util.List;

/**
 * Fields are public with no defaults, so any of them may be null.
 */
public class MobileLoadingPageModel implements Serializable {
    /**
     * 横屏背景图URL列表
     */
    public List<String> landscapeBgUrlList;


    /**
     * 加载背景图URL列表
     */
    public List<String> loadBgUrlList;

    /**
     * loading提示语列表
     */
    public List<String> loadTextList;

    /**
     * 版本信息
     */
    public Long version;

    /**
     * Wifi下载提示
     */
    public String wifiDownloadPrompt;

    /**
     * 无Wifi设备最大下载大小
     */
    public Long withoutWifiMaxDownloadByte;
}
