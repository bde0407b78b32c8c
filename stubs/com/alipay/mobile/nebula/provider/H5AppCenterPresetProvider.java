// Stand-in for the H5 container's provider of preset offline packages.
package com.alipay.mobile.nebula.provider;

import com.alipay.mobile.nebula.appcenter.H5PresetPkg;

import java.io.InputStream;
import java.util.Set;

public interface H5AppCenterPresetProvider {

    InputStream getPresetAppInfo();

    InputStream getPresetAppInfoObject();

    String getTinyCommonApp();

    H5PresetPkg getH5PresetPkg();

    Set<String> getEnableDegradeApp();

    Set<String> getCommonResourceAppList();
}
