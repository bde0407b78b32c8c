/*
 * Holds upload and download rules filled from JSON under short names, and checks an image URL's
 * host and a file path against them. The host check accepts whitelisted hosts and their
 * subdomains. The path check rejects "..", then tries the whitelist substrings, then the blacklist
 * substrings, and then a character test, in that order. Both checks defer to PatchProxy when the
 * static changeQuickRedirect is set and reports support.
 */
package com.beldanex.fans.nebula.record.config;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;

import callback.CompressCallback;
import logging.LogUtils;

public class UpConfig extends CompressCallback {
    public static ChangeQuickRedirect changeQuickRedirect;
    @JSONField(name = "iuwh")
    public String[] imageUpWhiteHost = { "all" };
    @JSONField(name = "cupbs")
    public String[] checkUploadBlackPaths = null;
    @JSONField(name = "cupws")
    public String[] checkUploadWhitePaths = { "multimedia", "Picture" };
    /**
     * Off by default; only the value 1 turns it on.
     */
    @JSONField(name = "dwcs")
    public int downloadWithCookiesSwitch = 0;

    /**
     * 判断H5 当前上传的host，是否在上传白名单内
     */
    public boolean checkImageUpHost(String imageUrl) {
        // hotfix patch redirect
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{imageUrl}, this, redirect, false, "8571",
                    new Class[]{String.class}, boolean.class);
            if (result.isSupported) {
                return (Boolean) result.result;
            }
        }
        // A null or empty whitelist rejects every URL, while a non-empty one accepts an empty URL
        // before any host is parsed.
        if(null != imageUpWhiteHost && imageUpWhiteHost.length > 0) {
            if(TextUtils.isEmpty(imageUrl)) {
                return true;
            }
            for(String host : imageUpWhiteHost) {
                if(!TextUtils.isEmpty(host)) {
                    //如果白名单内有一个为all则直接通过
                    if ("all".equalsIgnoreCase(host)) {
                        return true;
                    }

                    String upHost = Uri.parse(imageUrl).getHost();
                    // The host must equal the entry or end with a dot plus the entry: entry "b.c"
                    // accepts "b.c" and "a.b.c" but not "ab.c"; an entry that starts with "."
                    // accepts only subdomains. The suffix test ignores case.
                    if (upHost != null && (upHost.equalsIgnoreCase(host)
                            || upHost.toLowerCase(Locale.US).endsWith((host.startsWith(".") ? "" : ".") + host.toLowerCase(Locale.US)))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断 传给客户端的filePath 是否在允许传输范围内。
     * @return true:filePath合法 false:filePath非法
     */
    public boolean checkUploadPath(String filePath) {
        // hotfix patch redirect
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{filePath}, this, redirect, false, "8572",
                    new Class[]{String.class}, boolean.class);
            if (result.isSupported) {
                return (Boolean) result.result;
            }
        }
        if(TextUtils.isEmpty(filePath)) {
            return false;
        }
        // This runs before the whitelist, so no whitelist entry can admit a path containing "..".
        if(filePath.contains("..")) {
            LogUtils.log("UpConfig", "checkUploadPath fail path:" + filePath);
            return false;
        }
        // A whitelist hit returns true at once, skipping the blacklist and the character test, so
        // "/x/multimedia/y" passes even if a blacklist entry also occurs in it.
        if(null != this.checkUploadWhitePaths && checkUploadWhitePaths.length > 0) {
            for(String path : checkUploadWhitePaths) {
                if(filePath.contains(path)) {
                    return true;
                }
            }
        }

        if(null != this.checkUploadBlackPaths && checkUploadBlackPaths.length > 0) {
            for(String path : checkUploadBlackPaths) {
                if(filePath.contains(path)) {
                    return false;
                }
            }
        }

        // The empty and ".." conditions already hold here; the remaining paths pass unless they
        // contain a backslash or "%", so "/d/a%20b" fails while "/d/a.jpg" passes.
        if(!TextUtils.isEmpty(filePath)
            && !filePath.contains("..")
            && !filePath.contains("\\")
            && !filePath.contains("%")) {
            return true;
        }

        LogUtils.log("UpConfig", "checkUploadPath fail path:" + filePath);
        return false;
    }

    public boolean isDownloadWithCookiesSwitch() {
        return downloadWithCookiesSwitch == 1;
    }
}
