package utils;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Method;

public class ResourcesLoader {
    /** A new AssetManager over the plugin apk alone (AssetManager.addAssetPath). */
    public static AssetManager createAssetManager(Resources hostResources, String apkPath) throws Exception {
        AssetManager assets = AssetManager.class.newInstance();
        Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
        addAssetPath.setAccessible(true);
        Object cookie = addAssetPath.invoke(assets, apkPath);
        if (cookie instanceof Integer && (Integer) cookie == 0) {
            throw new IllegalStateException("can not add asset path: " + apkPath);
        }
        return assets;
    }
}
