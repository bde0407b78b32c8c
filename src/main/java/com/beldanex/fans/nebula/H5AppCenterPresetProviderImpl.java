/*
 * Tells the Nebula app center that there is no preset app info, preset package, tiny common app or
 * degrade app list, returning null for each. Only the common resource list has content: one app
 * id.
 */
package com.beldanex.fans.nebula;

import com.alipay.mobile.nebula.appcenter.H5PresetPkg;
import com.alipay.mobile.nebula.provider.H5AppCenterPresetProvider;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * @Descripation H5AppCenter预设提供对象
 */

public class H5AppCenterPresetProviderImpl implements H5AppCenterPresetProvider {
    @Override
    public InputStream getPresetAppInfo() {
        return null;
    }

    @Override
    public InputStream getPresetAppInfoObject() {
        return null;
    }

    @Override
    public String getTinyCommonApp() {
        return null;
    }

    @Override
    public H5PresetPkg getH5PresetPkg() {
        return null;
    }

    @Override
    public Set<String> getEnableDegradeApp() {
        return null;
    }

    @Override
    public Set<String> getCommonResourceAppList() {
        // A new set is built on every call, so a caller that changes it does not affect later
        // calls.
        Set<String> apps = new HashSet<String>();

        // Fans App
        apps.add("68687967");

        return apps;
    }
}
