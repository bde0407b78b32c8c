/*
 * Reports a call as abnormal when the app does not hold the permission named in its context, on
 * API 23 and later. Granted permissions are cached by their raw string, so later calls skip the
 * system check; denied permissions are checked again on every call.
 */
package com.ant.mobile.aspect.runtime.imps.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.ant.mobile.aspect.runtime.interfaces.AbnormalChecker;
import com.ant.mobile.aspect.runtime.model.AspectInvokeContext;
import com.ant.mobile.aspect.runtime.model.config.AbnormalConfig;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NotAuthAbnormalChecker extends AbnormalChecker {
    private Context mContext;
    public Set<String> permissionCacheSet;

    public NotAuthAbnormalChecker(Context context, AbnormalConfig.StubConfig stubConfig) {
        super(stubConfig);
        mContext = context;
        permissionCacheSet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    }

    /**
     * 检查调用所需的权限是否已授权
     *
     * @return true, 异常（未授权）；false, 不异常
     */
    @Override
    public boolean checkInternal(AspectInvokeContext context) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 23 && context != null) {
            String permission = context.permission;
            if (!TextUtils.isEmpty(permission)) {
                // The cache holds the raw context.permission, including any p(...) wrapper, so
                // this lookup matches before the name is unwrapped.
                if (permissionCacheSet.contains(permission)) {
                    return result;
                }

                // Example: "p(android.permission.CAMERA)" loses its first two characters and its
                // last one and becomes "android.permission.CAMERA".
                if (permission.startsWith("p(")) {
                    // eg: p(xxx) -> xxx
                    permission = permission.substring(2, permission.length() - 1);
                }

                if (permission.startsWith("android.sensitive.action")) {
                    // 统一统计动作，不做权限校验
                    return result;
                }

                int status = mContext.checkSelfPermission(permission);
                boolean auth = (status == PackageManager.PERMISSION_GRANTED);
                if (auth) {
                    // Only grants are cached, because a denied permission can still be granted
                    // later and must be checked again.
                    permissionCacheSet.add(context.permission);
                }
                // 返回是否异常
                result = !auth;
            }
        }

        return result;
    }

    @Override
    public String getType() {
        return "NotAuth";
    }
}
