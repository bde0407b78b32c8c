/*
 * Holds feature switches and business-key lists that are filled from JSON under short field names,
 * and answers yes/no questions about them. An integer switch counts as on only when it equals
 * exactly 1. Each list check takes a non-empty biz string and matches it against the entries,
 * where an entry of "all" matches anything. The three list checks first defer to PatchProxy when
 * the static changeQuickRedirect is set, and return its result if it reports support. cloneValue
 * copies only two of the switches from another instance.
 */
package com.beldanex.fans.nebula.record.config;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;

import callback.CompressCallback;

public class JSConfig extends CompressCallback {
    /**
     * This static hook is shared by every instance; while it is null, each checking method runs
     * its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    @JSONField(name = "umfs")
    public int uploadMFileSwitch = 0;
    @JSONField(name = "ecs")
    public int errorCodeSwitch = 0;
    @JSONField(name = "vcs")
    public int videoCompressSwitch = 1;
    @JSONField(name = "vckeys")
    public String[] keys = { "all" };
    @JSONField(name = "vcbkeys")
    public String[] vcbkeys = null;
    @JSONField(name = "dmwus")
    public int downloadMFileWithUrlSwitch = 1;
    @JSONField(name = "preftbiz")
    public String[] prefetchBiz = { "all" };
    @JSONField(name = "getResbiz")
    public String[] ccdnGetResBiz = { "all" };
    @JSONField(name = "dxfs")
    public int downloadXFileSwitch = 1;
    public boolean checkDownloadXFile() {
        return 1 == downloadXFileSwitch;
    }

    public boolean checkVideoCompressSwitch() {
        return this.videoCompressSwitch == 1;
    }

    /**
     * The blacklist vcbkeys beats the whitelist keys, and both are matched by substring; for
     * example, biz "chat_video" with vcbkeys {"video"} gives false even with keys {"all"}, while
     * with vcbkeys null it gives true. An empty biz, or a null or empty keys, gives false without
     * the blacklist being checked.
     */
    public boolean checkVideoCompressKey(String biz) {
        // hotfix patch redirect
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{biz}, this, redirect, false, "8568",
                    new Class[]{String.class}, boolean.class);
            if (result.isSupported) {
                return (Boolean) result.result;
            }
        }
        if(!TextUtils.isEmpty(biz) && null != this.keys && this.keys.length > 0) { //biz不为空且keys配置不为空
            if (null != vcbkeys && vcbkeys.length > 0) {
                for (String key : vcbkeys) {
                    if (biz.contains(key)) //命中黑名单返回false
                        return false;
                }
            }
            //未命中黑名单，则验证白名单
            for(String key : this.keys) {
                // The match ignores case, so "ALL" also passes; entries are tried in order and the
                // first hit returns.
                if("all".equalsIgnoreCase(key)) {
                    return true;
                }
                if(biz.contains(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean getDownloadMFileWithUrlSwitch() {
        return this.downloadMFileWithUrlSwitch == 1;
    }

    /**
     * Entries match as prefixes, not substrings: biz "feed_home" passes with entry "feed", but
     * "myfeed" does not; an empty biz or an empty list gives false.
     */
    public boolean checkPrefetchBiz(String biz) {
        // hotfix patch redirect
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{biz}, this, redirect, false, "8569",
                    new Class[]{String.class}, boolean.class);
            if (result.isSupported) {
                return (Boolean) result.result;
            }
        }
        if(!TextUtils.isEmpty(biz) && null != this.prefetchBiz && this.prefetchBiz.length > 0) {
            for(String bizKey : this.prefetchBiz) {
                if("all".equalsIgnoreCase(bizKey)) {
                    return true;
                }
                if(biz.startsWith(bizKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This applies the same prefix and "all" rule as checkPrefetchBiz, but to ccdnGetResBiz.
     */
    public boolean checkGetResBiz(String biz) {
        // hotfix patch redirect
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{biz}, this, redirect, false, "8570",
                    new Class[]{String.class}, boolean.class);
            if (result.isSupported) {
                return (Boolean) result.result;
            }
        }
        if(!TextUtils.isEmpty(biz) && null != this.ccdnGetResBiz && this.ccdnGetResBiz.length > 0) {
            for (String bizKey : this.ccdnGetResBiz) {
                if ("all".equalsIgnoreCase(bizKey)) {
                    return true;
                }
                if (biz.startsWith(bizKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean getErrorCodeSwitch() {
        return 1 == errorCodeSwitch;
    }

    public boolean getUploadMFileSwitch() {
        return uploadMFileSwitch == 1;
    }

    /**
     * Only uploadMFileSwitch and errorCodeSwitch are copied; every other field keeps its current
     * value, and a null cfg changes nothing.
     */
    public void cloneValue(JSConfig cfg) {
        if(null != cfg) {
            this.uploadMFileSwitch = cfg.uploadMFileSwitch;
            this.errorCodeSwitch = cfg.errorCodeSwitch;
        }
    }
}
