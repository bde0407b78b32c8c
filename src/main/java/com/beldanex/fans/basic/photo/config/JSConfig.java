/*
 * Holds the feature switches and business-key lists parsed from the APM_H5_CONFIG JSON, with short
 * JSON names mapped by the annotations. Integer switches count as enabled only when equal to ON,
 * and the list checks test a caller string against the configured keys.
 */
package com.beldanex.fans.basic.photo.config;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class JSConfig extends BaseConfig {
    @JSONField(name = "umfs")
    public int uploadMFileSwitch;
    @JSONField(name = "ecs")
    public int errorCodeSwitch;

    @JSONField(name = "vcs")
    public int videoCompressSwitch;
    @JSONField(name = "vckeys")
    public String[] keys;

    @JSONField(name = "vcbkeys")
    public String[] vcbkeys;

    @JSONField(name = "dmwus")
    public int downloadMFileWithUrlSwitch;

    @JSONField(name = "preftbiz")
    public String[] prefetchBiz;

    @JSONField(name = "getResbiz")
    public String[] ccdnGetResBiz;

    @JSONField(name = "dxfs")
    public int downloadXFileSwitch;

    /**
     * Defaults used until a config parses: upload and error-code switches off, video compression,
     * URL download and downloadXFileSwitch on, and every list set to match all callers.
     */
    public JSConfig(){
        uploadMFileSwitch = ConfigConstants.OFF;
        errorCodeSwitch = ConfigConstants.OFF;

        videoCompressSwitch = ConfigConstants.ON;
        keys = new String[] { "all" };
        vcbkeys = null;

        downloadMFileWithUrlSwitch = ConfigConstants.ON;

        prefetchBiz = new String[]{ "all" };

        ccdnGetResBiz = new String[] { "all" };

        downloadXFileSwitch = ConfigConstants.ON;
    }

    /**
     * Copies array references rather than contents; a null other leaves every field unchanged.
     * Fields absent from the JSON keep the parsed object's constructor defaults.
     */
    public void cloneValue(JSConfig other){
        if(null != other){
            this.uploadMFileSwitch = other.uploadMFileSwitch;
            this.errorCodeSwitch = other.errorCodeSwitch;
            this.videoCompressSwitch = other.videoCompressSwitch;
            this.keys = other.keys;
            this.vcbkeys = other.vcbkeys;
            this.downloadMFileWithUrlSwitch = other.downloadMFileWithUrlSwitch;
            this.prefetchBiz = other.prefetchBiz;
            this.ccdnGetResBiz = other.ccdnGetResBiz;
            this.downloadXFileSwitch = other.downloadXFileSwitch;
        }
    }

    public boolean getUploadMFileSwitch(){
        return ConfigConstants.ON==uploadMFileSwitch;
    }

    public boolean getDownloadMFileWithUrlSwitch(){
        return ConfigConstants.ON == downloadMFileWithUrlSwitch;
    }

    public boolean checkVideoCompressSwitch(){
        return ConfigConstants.ON == videoCompressSwitch;
    }

    public boolean getErrorCodeSwitch(){
        return ConfigConstants.ON == errorCodeSwitch;
    }

    /**
     * The vcbkeys substrings are checked first and veto a match; then any keys entry of "all" or
     * contained in callIn allows it. With keys {"all"} and vcbkeys {"chat"}, "chat_video" gives
     * false and "feed" gives true.
     */
    public boolean checkVideoCompressKey(String callIn){
        if(TextUtils.isEmpty(callIn)
                ||null==keys || keys.length<=0){
            return false;
        }

        if(null != vcbkeys && vcbkeys.length>0){
            for(String key : vcbkeys){
                if(callIn.contains(key)){
                    return false;
                }
            }
        }

        for(String key : keys){
            if("all".equalsIgnoreCase(key) || callIn.contains(key)){
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the video check, non-"all" entries must be a prefix of callIn, not just appear in it;
     * empty callIn or an empty list gives false.
     */
    public boolean checkPrefetchBiz(String callIn){
        if(TextUtils.isEmpty(callIn)
                ||null==prefetchBiz || prefetchBiz.length<=0){
            return false;
        }

        for(String key : prefetchBiz){
            if("all".equalsIgnoreCase(key) || callIn.startsWith(key)){
                return true;
            }
        }
        return false;
    }

    /**
     * Same prefix rule as checkPrefetchBiz, over ccdnGetResBiz.
     */
    public boolean checkGetResBiz(String callIn){
        if(TextUtils.isEmpty(callIn)
                ||null==ccdnGetResBiz || ccdnGetResBiz.length<=0){
            return false;
        }

        for(String key : ccdnGetResBiz){
            if("all".equalsIgnoreCase(key) || callIn.startsWith(key)){
                return true;
            }
        }
        return false;
    }

    public boolean checkDownloadXFile(){
        return ConfigConstants.ON==downloadXFileSwitch;
    }
}
