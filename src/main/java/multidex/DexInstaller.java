/*
 * Walks classes2.dex, classes3.dex and onward, stopping at the first missing index, so an apk with
 * classes2 and classes4 but no classes3 installs only classes2. Each one is copied to dexOptPath
 * as pluginName-classesN.dex and passed to the hidden addDexPath, which is found once by
 * reflection. closeQuietly runs in finally, even on a throw.
 */
package multidex;

import android.content.Context;

import com.calbetra.agileplugin.runtime.PluginClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import utils.FileUtils;
import utils.StreamUtils;

/**
 * Installs an apk's secondary dex files (classes2.dex, classes3.dex, ...) into the plugin class
 * loader: each is unpacked into the dex dir and added with BaseDexClassLoader.addDexPath.
 */
public class DexInstaller {
    public static void install(Context context, String apkPath, String dexOptPath, PluginClassLoader loader,
                               String pluginName) throws Exception {
        ZipFile zip = new ZipFile(apkPath);
        try {
            Method addDexPath = null;
            for (int i = 2; ; i++) {
                ZipEntry entry = zip.getEntry("classes" + i + ".dex");
                if (entry == null) {
                    break;
                }
                File dex = new File(dexOptPath, pluginName + "-classes" + i + ".dex");
                FileUtils.copy(zip.getInputStream(entry), dex);
                if (addDexPath == null) {
                    addDexPath = dalvik.system.BaseDexClassLoader.class.getDeclaredMethod("addDexPath", String.class);
                    addDexPath.setAccessible(true);
                }
                addDexPath.invoke(loader, dex.getAbsolutePath());
            }
            // This check runs after the secondary dex files are already added, so an apk lacking
            // classes.dex still gets them added before the IOException.
            if (zip.getEntry("classes.dex") == null) {
                throw new IOException("no classes.dex in " + apkPath);
            }
        } finally {
            StreamUtils.closeQuietly(zip);
        }
    }
}
