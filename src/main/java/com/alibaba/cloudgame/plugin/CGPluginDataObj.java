/*
 * Holds the install state of one plugin: its name, version strings, flags for readiness,
 * exclusion, loading and first install, and an install attempt counter. It also holds listeners
 * for install completion and for updates. Callers set the public fields directly, and
 * isPluginReady and needTryAgain derive decisions from them.
 */
package com.alibaba.cloudgame.plugin;

import com.calbetra.agileplugin.PluginInitListener;

import java.io.Serializable;

import listener.PluginUpdateListener;

public class CGPluginDataObj implements Serializable {
    /**
     * mCurrentInstallCount starts at 1, so needTryAgain is true only while the count is still 1.
     * That allows one retry after the first failure, once the caller increments the count.
     */
    public static final int MAX_TRY_INIT_PLUGIN_COUNT = 2;
    //插件的名字
    public String mPluginName;
    /**
     * Both listeners are transient, so they are not serialized and are null in a deserialized copy
     * until set again.
     */
    private transient PluginInitListener pluginInitListener; // 插件安装真正完成的listener
    private transient PluginUpdateListener pluginUpdateListener; // 插件更新监听

    public boolean mIsPluginReady = false;
    public int mCurrentInstallCount = 1;
    public boolean mExcludePlugin = false;

    public boolean mNotDependentPlugin = false;

    // 标记插件是否正在安装中
    public boolean mIsPluginLoading = false;

    // 插件是否是第一次安装
    public boolean mIsFirstInstall = false;

    // version code
    public String mVersionCode = "";

    public String mBaseVersionCode = "";

    @Override
    public String toString() {
        return "CGPluginDataObj{" +
                "mPluginName='" + mPluginName + '\'' +
                ", mIsPluginReady=" + mIsPluginReady +
                ", mCurrentInstallCount=" + mCurrentInstallCount +
                ", mExcludePlugin=" + mExcludePlugin +
                ", mNotDependentPlugin=" + mNotDependentPlugin +
                ", mIsPluginInstall=" + mIsPluginLoading +
                ", mVersionCode=" + mVersionCode +
                ", mBaseVersionCode=" + mBaseVersionCode +
                ", mIsFirstInstall=" + mIsFirstInstall +
                '}';
    }

    /**
     * 判断当前插件是否安装成功，如果不检测插件直接返回true
     */
    public boolean isPluginReady() {
        // The plugin counts as ready if it succeeded, or if it is excluded or marked not
        // dependent, even when it was never installed.
        return mExcludePlugin || mIsPluginReady || mNotDependentPlugin;
    }

    /**
     * 安装失败，再重试一次
     */
    public boolean needTryAgain() {
        return mCurrentInstallCount < MAX_TRY_INIT_PLUGIN_COUNT;
    }

    public PluginInitListener getPluginInitListener() {
        return pluginInitListener;
    }

    public void setPluginInitListener(PluginInitListener listener) {
        this.pluginInitListener = listener;
    }

    public void setPluginUpdateListener(PluginUpdateListener listener) {
        this.pluginUpdateListener = listener;
    }

    public PluginUpdateListener getPluginUpdateListener() {
        return pluginUpdateListener;
    }
}
