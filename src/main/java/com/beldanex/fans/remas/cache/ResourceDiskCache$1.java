/*
 * Background task that makes sure a "remas" directory exists under the app's internal files
 * directory, then reports TRUE; onSuccess ignores that result. When a patch redirect is installed
 * and supports this method, its result replaces the whole body.
 */
package com.beldanex.fans.remas.cache;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.remas.util.FileUtils2;
import com.beldanex.fans.remas.util.ThreadUtils;

import java.io.File;

public class ResourceDiskCache$1 extends ThreadUtils.SimpleTask<Boolean> {
    public static ChangeQuickRedirect 支Asm;
    ResourceDiskCache this$0;

    public ResourceDiskCache$1(ResourceDiskCache cache) {
    }

    @Override
    public Boolean doInBackground() {
        ChangeQuickRedirect redirect = 支Asm;
        if (redirect != null) {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, redirect, false, "8928", new Class[0], Boolean.class);
            if (result.isSupported) {
                return (Boolean) result.result;
            }
        }
        // The path ends with a separator, so prepareDir receives the directory itself, of the form
        // <filesDir>/remas/.
        FileUtils2.prepareDir(AppContextHolder.getContext().getFilesDir() + File.separator + "remas" + File.separator);
        return Boolean.TRUE;
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
    }
}
