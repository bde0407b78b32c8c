/*
 * Holds upload and download rules parsed from the APM_H5_UPLOAD JSON: hosts allowed for image
 * upload, path substrings to allow or refuse, and a cookie switch.
 */
package com.beldanex.fans.basic.photo.config;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.beldanex.fans.basic.photo.utils.Logger;

import java.util.Locale;

public class UpConfig extends BaseConfig{

    @JSONField(name = "iuwh")
    public String[] imageUpWhiteHost;

    @JSONField(name = "cupbs")
    public String[] checkUploadBlackPaths;

    @JSONField(name = "cupws")
    public String[] checkUploadWhitePaths;

    @JSONField(name = "dwcs")
    public int downloadWithCookiesSwitch;

    public UpConfig(){
        imageUpWhiteHost = new String[] { "all" };
        checkUploadWhitePaths = checkUploadBlackPaths = null;
        downloadWithCookiesSwitch = ConfigConstants.OFF;
        // Overrides the null set above, so by default only paths containing "multimedia" or
        // "Picture" pass the whitelist step; the blacklist stays null.
        checkUploadWhitePaths = new String[]{"multimedia", "Picture"};
    }

    public boolean isDownloadWithCookiesSwitch(){
        return ConfigConstants.ON==downloadWithCookiesSwitch;
    }

    /**
     * The argument is a URL whose host is extracted; a null or empty list allows nothing, while an
     * empty argument with a non-empty list is allowed.
     */
    public boolean checkImageUpHost(String host){
        if(null!=imageUpWhiteHost && imageUpWhiteHost.length>0) {
            if(TextUtils.isEmpty(host)){
                return true;
            }
            for (String url : imageUpWhiteHost) {
                if(!TextUtils.isEmpty(url)){
                    if("all".equalsIgnoreCase(url)){
                        return true;
                    }
                    String upHost = Uri.parse(host).getHost();
                    // Matches the exact host or a subdomain: entry "b.c" accepts host "a.b.c" but
                    // not "ab.c", since a dot is put in front unless the entry starts with one.
                    if(upHost != null && (upHost.equalsIgnoreCase(url)
                            || upHost.toLowerCase(Locale.US).endsWith((url.startsWith(".") ? "" : ".") + url.toLowerCase(Locale.US)))){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean checkUploadPath(String path){
        if(TextUtils.isEmpty(path)){
            return false;
        }

        // Any "..", backslash or "%" fails before the lists are read, so no whitelist entry can
        // admit such a path.
        if(path.contains("..") || path.contains("\\") || path.contains("%")){
            Logger.debug("UpConfig", "checkUploadPath fail path:" + path);
            return false;
        }

        // whitelisted paths are accepted before the blacklist check
        if(null != checkUploadWhitePaths && checkUploadWhitePaths.length >0){
            // contains is case-sensitive: "/sdcard/Picture/a.jpg" passes by default, while
            // "/sdcard/picture/a.jpg" falls through to the blacklist and, if none matches, is
            // still accepted.
            for(String wPath : checkUploadWhitePaths){
                if(path.contains(wPath)){
                    return true;
                }
            }
        }

        if(null != checkUploadBlackPaths && checkUploadBlackPaths.length >0){
            for(String wPath : checkUploadBlackPaths){
                if(path.contains(wPath)){
                    return false;
                }
            }
        }
        if(TextUtils.isEmpty(path) || path.contains("..") || path.contains("\\") || path.contains("%")){
            Logger.debug("UpConfig", "checkUploadPath fail path:" + path);
            return false;
        }
        return true;
    }
}
