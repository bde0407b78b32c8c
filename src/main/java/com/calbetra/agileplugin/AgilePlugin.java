package com.calbetra.agileplugin;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;

import com.calbetra.agileplugin.bridge.AgilePluginBridge;
import com.calbetra.agileplugin.dynamic.DynamicProcessManager;
import com.calbetra.agileplugin.dynamic.LoadedApk;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.exception.AgilePluginException;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginContext;
import com.calbetra.agileplugin.runtime.ThirdPluginContext;
import com.calbetra.agileplugin.task.AtomicTask;

import multidex.DexInstaller;

import model.InstallResult;
import model.PluginInfo;
import model.UpdateResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import logging.Logger;

import config.PathManager;
import config.VersionStore;

import utils.ArscParser;
import utils.DebugMode;
import utils.FileUtils;
import utils.Md5Utils;
import utils.PackageInfoReader;
import utils.PluginInstaller;
import utils.ProcessUtils;
import utils.ResourcesLoader;
import utils.StreamUtils;
import utils.LogTags;
import utils.ZipUtils;

/**
 * Agile plugin executor. Implement plugin install and others.
 */
public class AgilePlugin {

    public interface InstallCallback {
    }

    /**
     * The initial state.
     */
    public static final int STATE_WAIT_INSTALL = 11;
    /**
     * The installing state.
     */
    public static final int STATE_INSTALLING = 13;
    /**
     * The plugin has installed success and wait to init.
     */
    public static final int STATE_INSTALLED = 12;
    /**
     * Plugin install fail.
     */
    public static final int STATE_INSTALL_FAIL = 15;
    /**
     * The installing but pause as app does not init completely.
     */
    public static final int STATE_INSTALL_PAUSE = 14;
    /**
     * The initial state.
     */
    public static final int STATE_WAIT_UPDATE = 21;
    /**
     * The plugin has update success and wait to reboot.
     */
    public static final int STATE_UPDATED = 22;
    /**
     * The updating state.
     */
    public static final int STATE_UPDATING = 23;

    /**
     * Prepare plugin, the result success.
     */
    public static final int PREPARE_SUCCESS = 2;

    /**
     * Log tag.
     */
    private String TAG;
    /**
     * The install state.
     */
    private int mInstallState = STATE_WAIT_INSTALL;
    /**
     * The update state.
     */
    private int mUpdateState = STATE_WAIT_UPDATE;
    /**
     * The installed version.
     */
    private String mRecordVersion;
    /**
     * The host app which swallow this plugin.
     */
    private Application mBaseApplication;
    /**
     * The host app's class loader.
     */
    private ClassLoader mBaseClassLoader;
    /**
     * The version of plugin packaged with host app's apk.
     */
    private String mBaseVersion;
    /**
     * The plugin package id.
     */
    private int mPackageId = 0;
    /**
     * The plugin context.
     */
    private PluginContext mPluginContext = null;
    /**
     * The plugin android runtime object.
     */
    private LoadedApk mLoadedApk = null;
    /**
     * The plugin package info.
     */
    private PackageInfo mPackageInfo = null;
    /**
     * The plugin resources.
     */
    private Resources mResources = null;
    /**
     * The plugin's independent class loader.
     */
    private PluginClassLoader mPluginClassLoader = null;
    /**
     * The application of plugin's independent.
     */
    private Application mPluginApplication = null;
    /**
     * The plugin's name.
     */
    private String mPluginName;
    /**
     * The install result.
     */
    private InstallResult mInstallResult;
    /**
     * The update result.
     */
    private UpdateResult mUpdateResult;
    /**
     * The plugin info.
     */
    private PluginInfo mPluginInfo;

    private boolean mIsLoadDebugApk = false;

    /**
     * Is clone from update plugin.
     */
    private boolean mIsUpdatedClonePlugin = false;

    /**
     * Thread safe lock.
     */
    private final ReentrantLock mInstallAndUpdateLock = new ReentrantLock();

    /**
     * Create a plugin instance by parent info.
     *
     * @param context        The host app classloader.
     * @param baseApplication The host app's application's.
     * @param pluginName       The current plugin's name.
     * @param pluginInfo       The plugin info.
     */
    public AgilePlugin(ClassLoader context, Application baseApplication, String pluginName,
                       PluginInfo pluginInfo) {
        this.mBaseClassLoader = PluginInstaller.getBaseClassLoader(baseApplication, context);
        this.mBaseApplication = baseApplication;
        this.mPluginName = pluginName;
        this.TAG = LogTags.getTag(pluginName);
        this.mBaseVersion = pluginInfo.version;

        // Init record version.
        this.initPluginVersion();

        this.mPluginInfo = pluginInfo;

        this.mInstallResult = new InstallResult(mPluginName);
    }

    /**
     * Clone this instance to update plugin and change some fields which need refresh.
     *
     * @return the cloned instance.
     */
    public AgilePlugin cloneOne() {
        AgilePlugin obj = new AgilePlugin(this.mBaseClassLoader, this.mBaseApplication,
            this.mPluginName, this.mPluginInfo);

        obj.mIsUpdatedClonePlugin = true;

        Logger.debug(TAG, "Clone one, plugin info's version: "
            + this.mPluginInfo.version);

        return obj;
    }

    /**
     * Get the plugin's version.
     *
     * @return the base plugin version.
     */
    public String getVersionCode() {
        if (mPackageInfo == null) {
            return mRecordVersion;
        }
        return String.valueOf(mPackageInfo.versionCode);
    }

    /**
     * Get the plugin's version name.
     *
     * @return the plugin version name.
     */
    public String getVersionName() {
        if (mPackageInfo == null) {
            return String.valueOf(0);
        }
        return mPackageInfo.versionName;
    }

    /**
     * Install the plugin with a steps restrict and callback.
     *
     * @param installStep the install steps.
     * @param callBack the callback code.
     */
    public void install(final InstallStep installStep, final InstallCallback callBack) {

        if (mInstallResult.getInstallStep().compareTo(installStep) >= 0) {
            ((InstallListener) callBack).onInstallResult(mInstallResult);
            return;
        }

        // Thread safe install plugin.
        mInstallAndUpdateLock.lock();

        try {

            // Set current step is pre init.
            mInstallResult.setInstallStep(InstallStep.INSTALL_PRE_INIT);
            mInstallState = STATE_INSTALLING;

            // Check is debug mode.
            checkRunDebugMode();

            // Ensure record version is valid.
            ensureVersionValid();

            // Parse and reset version.
            initPluginVersion();

            // Remove useless directory.
            removeInvalidVersion();

            // Install plugin apk.
            if (mInstallResult.getInstallStep().compareTo(InstallStep.INSTALL_APK) < 0) {
                mInstallResult.setInstallStep(InstallStep.INSTALL_APK);
                installPluginApk();

                // This step determine if install pause.
                if (isPauseInstall(installStep, callBack)) {
                    return;
                }
            }

            // Install plugin apk info.
            if (mInstallResult.getInstallStep().compareTo(InstallStep.INSTALL_PACKAGE_INFO) < 0) {
                mInstallResult.setInstallStep(InstallStep.INSTALL_PACKAGE_INFO);
                installPluginPackageInfo();

                // This step determine if install pause.
                if (isPauseInstall(installStep, callBack)) {
                    return;
                }
            }

            // For multi plugin.
            if (isDynamicProxyEnable()) {
                // Install plugin runtime properties.
                if (mInstallResult.getInstallStep().compareTo(InstallStep.INSTALL_LOADED_APK) < 0) {
                    mInstallResult.setInstallStep(InstallStep.INSTALL_LOADED_APK);
                    installLoadedApk();

                    // This step determine if install pause.
                    if (isPauseInstall(installStep, callBack)) {
                        return;
                    }
                }
            }

            // Install plugin so library from apk.
            if (mInstallResult.getInstallStep().compareTo(InstallStep.INSTALL_SO) < 0) {
                mInstallResult.setInstallStep(InstallStep.INSTALL_SO);
                installPluginSoLib();

                // This step determine if install pause.
                if (isPauseInstall(installStep, callBack)) {
                    return;
                }
            }

            // Install plugin dex.
            if (mInstallResult.getInstallStep().compareTo(InstallStep.INSTALL_DEX) < 0) {
                mInstallResult.setInstallStep(InstallStep.INSTALL_DEX);
                installPluginDex();

                // This step determine if install pause.
                if (isPauseInstall(installStep, callBack)) {
                    return;
                }
            }

            // Create plugin context.
            if (mInstallResult.getInstallStep().compareTo(InstallStep.INSTALL_CONTEXT) < 0) {
                mInstallResult.setInstallStep(InstallStep.INSTALL_CONTEXT);
                mPluginContext = installPluginContext();

                // This step determine if init application later, just set plugin state installed.
                if (isPauseInstall(installStep, callBack)) {
                    return;
                }
            }

        } catch (AgilePluginException exception) {
            handleInstallException(exception, callBack);
            return;
        } catch (Exception exception) {
            AgilePluginException pluginException = new AgilePluginException(-1000, exception);
            handleInstallException(pluginException, callBack);
            return;
        } finally {
            mInstallAndUpdateLock.unlock();
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Install plugin application.
                    if (mInstallResult.getInstallStep().compareTo(InstallStep.INSTALL_APPLICATION) < 0) {
                        mInstallResult.setInstallStep(InstallStep.INSTALL_APPLICATION);
                        initApplication(mPluginContext);
                        mInstallState = STATE_INSTALLED;
                    }

                    mInstallResult.setInstallStep(InstallStep.INSTALL_COMPLETE);

                    ((InstallListener) callBack).onInstallResult(mInstallResult);
                } catch (AgilePluginException exception) {
                    handleInstallException(exception, callBack);
                }
            }
        };
        if (mPluginInfo.initApplicationDirectly) {
            task.run();
        } else {
            AtomicTask.execute(task);
        }
    }

    /**
     * Prepare plugin.
     *
     * @return If success will return PREPARE_SUCCESS, else a negative error code.
     */
    public int prepare() {
        // Check plugin apk file exist.
        if (!preparePluginApk()) {
            removeCurrentPlugin();
            return -200;
        }

        // Prepare plugin package info, must after preparePluginApk.
        if (!preparePackageInfo()) {
            removeCurrentPlugin();
            return -203;
        }

        // Prepare plugin so library.
        if (!preparePluginSoLib()) {
            removeCurrentPlugin();
            return -201;
        }

        // Prepare plugin dex and current classloader, must after mPackageInfo prepare.
        if (!preparePluginDex()) {
            removeCurrentPlugin();
            return -202;
        }

        return PREPARE_SUCCESS;
    }

    /**
     * Remove current execute plugin.
     *
     * @return is success.
     */
    public boolean removeCurrentPlugin() {
        mInstallResult.reset();
        if (FileUtils.delete(getCurrentExecutePath(), null)) {
            return revertVersion();
        } else {
            return false;
        }
    }

    /**
     * Reset plugin.
     */
    public void resetPlugin() {
        reset();
        mInstallResult.reset();
        mInstallState = STATE_WAIT_INSTALL;
    }

    /**
     * Update one plugin.
     *
     * @return update code.
     */
    public synchronized UpdateResult update() {

        // Check is execute in debug mode.
        if (DebugMode.isDebug()) {
            Logger.info(TAG, "is debug mode, forbid plugin update.");
            return new UpdateResult(mPluginName, -2);
        }

        // Is bundle can not update and reboot.
        if (isBundle()) {
            Logger.info(TAG, "is bundle, do not update.");
            return new UpdateResult(mPluginName, -2);
        }

        // Third party plugin only update in main process.
        if (isThirdPlugin()) {
            if (!ProcessUtils.isDynamicMainProcess(mBaseApplication)) {
                Logger.info(TAG, "is not dynamic main process, do not update.");
                return new UpdateResult(mPluginName, -2);
            }
        } else {
            // Plugin base apk not in main process not update.
            String processName = ProcessUtils.getProcessName(mBaseApplication);
            boolean isMainProcess = processName != null
                && processName.equals(mBaseApplication.getPackageName());
            if (!isMainProcess) {
                Logger.info(TAG, "is not main process, do not update.");
                return new UpdateResult(mPluginName, -2);
            }
        }

        // Plugin is updating.
        if (mUpdateState == STATE_UPDATING) {
            Logger.info(TAG, "the plugin is updating.");
            return new UpdateResult(mPluginName, -2);
        }

        // Plugin has update but wait to reboot to install.
        if (mUpdateState == STATE_UPDATED && mUpdateResult != null && mUpdateResult.waitInstall) {
            Logger.info(TAG, "the plugin has update wait to install.");
            return mUpdateResult;
        }

        // Lock update.
        mInstallAndUpdateLock.lock();
        try {
            this.mUpdateState = STATE_UPDATING;

            // Ensure record version is valid.
            ensureVersionValid();

            // Parse and reset version.
            initPluginVersion();

            // Check plugin version.
            installPluginApk();
            mUpdateResult = PluginInstaller.update(this, mBaseApplication);

            // If update success and wait to reboot.
            if (mInstallState == STATE_INSTALL_PAUSE || mInstallState == STATE_INSTALLED) {
                mUpdateResult.waitInstall = true;
            } else {
                mUpdateResult.waitInstall = false;
            }
            if (mUpdateResult.resultCode == 1) {
                mUpdateState = STATE_UPDATED;
            } else {
                mUpdateState = STATE_WAIT_UPDATE;
            }
        } catch (Exception e) {
            mUpdateState = STATE_WAIT_UPDATE;
            return new UpdateResult(mPluginName, -1, -1000, e);
        } finally {
            mInstallAndUpdateLock.unlock();
        }
        return mUpdateResult;
    }

    /**
     * Init application of plugin's independent.
     *
     * @param context The plugin context.
     */
    private void initApplication(final PluginContext context) throws AgilePluginException {
        final Class applicationClass;
        String className;
        try {
            String applicationClassName;
            if (mPackageInfo.applicationInfo == null) {
                applicationClassName = null;
            } else {
                applicationClassName = mPackageInfo.applicationInfo.className;
            }
            if (!TextUtils.isEmpty(applicationClassName)) {
                className = applicationClassName;
            } else if (!TextUtils.isEmpty(mPluginInfo.applicationClassName)) {
                className = mPluginInfo.applicationClassName;
            } else {
                className = "com.calbetra.agileplugin.component.AgilePluginApplication";
            }

            Logger.info(TAG, "application class: " + className);
            applicationClass = mPluginClassLoader.loadClass(className);
            mPluginApplication = (Application) applicationClass.newInstance();
        } catch (Exception exception) {
            throw new AgilePluginException(-105,
                "can not load application class.", exception);
        }

        // Init plugin application fields.
        try {
            Method initMethod =
                applicationClass.getMethod("setHostApplication", Application.class);
            initMethod.setAccessible(true);
            initMethod.invoke(mPluginApplication, mBaseApplication);
        } catch (Exception e) {
            Logger.info(TAG, "no setHostApplication");
        }

        try {
            Method initMethod =
                applicationClass.getMethod("setPackageInfo", PackageInfo.class);
            initMethod.setAccessible(true);
            initMethod.invoke(mPluginApplication, mPackageInfo);
        } catch (Exception e) {
            Logger.info(TAG, "no setPackageInfo");
        }

        try {
            Method initMethod =
                applicationClass.getMethod("setPluginInfo", Map.class);
            initMethod.setAccessible(true);

            Map<String, Object> pluginInfo = new HashMap();

            pluginInfo.put("is_opt_startup", isOptStartUp());
            pluginInfo.put("is_third_plugin", isThirdPlugin());
            pluginInfo.put("agile_plugin_name", getPluginName());
            pluginInfo.put("agile_plugin_bridge", new AgilePluginBridge());
            pluginInfo.put("dynamic_proxy_enable", isDynamicProxyEnable());
            if (isDynamicProxyEnable()) {
                List proxyProcesses = new ArrayList(DynamicProcessManager.getInstance().getProcesses());
                pluginInfo.put("dynamic_processes", proxyProcesses.toArray());
            }
            initMethod.invoke(mPluginApplication, pluginInfo);
        } catch (Exception e) {
            Logger.info(TAG, "no setPluginInfo");
        }

        // Load application.
        try {
            Method m = ContextWrapper.class.getDeclaredMethod("attachBaseContext", new Class[]{
                Context.class});
            m.setAccessible(true);
            m.invoke(mPluginApplication, context);

            // Run the install provider callback.
            synchronized (sInstallProviderRunnable) {
                List<Runnable> runnableList = sInstallProviderRunnable.get(mPluginName);
                if (runnableList != null) {
                    for (Runnable runnable : runnableList) {
                        runnable.run();
                    }
                }
            }

            m = Application.class.getDeclaredMethod("onCreate");
            m.setAccessible(true);
            m.invoke(mPluginApplication);
        } catch (Exception e) {
            throw new AgilePluginException(-105,
                "init application error.", e);
        }
    }

    /**
     * Init plugin resources with resolve resources id and AssetManager.
     *
     * @param context The target plugin context which will init the Resources.
     * @throws Exception By create resources instance.
     */
    private void initPluginResources(PluginContext context) throws Exception {

        // Get host resource.
        Resources hostResource = mBaseApplication.getResources();

        AssetManager asset;

        if (mResources == null) {
            throw new NullPointerException("resources is null.");
        } else {
            if (mPluginInfo.bundle || mPluginInfo.separateAssets) {
                asset = ResourcesLoader.createAssetManager(hostResource, getApkFilePath());
            } else {
                asset = mResources.getAssets();
            }
        }

        // Calculate resources id.
        String packageInfoApkPath = getApkFilePath();
        if (packageInfoApkPath != null) {
            // Stays 0 if no resources table is found or it can not be read.
            mPackageId = 0;
            ZipFile file = null;
            InputStream is = null;
            try {
                file = new ZipFile(packageInfoApkPath);
                Enumeration en = file.entries();
                ZipEntry zipEntry;
                while (en.hasMoreElements()) {
                    zipEntry = (ZipEntry) en.nextElement();
                    if (zipEntry != null) {
                        if ("resources.arsc".equals(zipEntry.getName())) {
                            is = file.getInputStream(zipEntry);
                            mPackageId = ArscParser.parsePackageId(is);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(file);
                StreamUtils.closeQuietly(is);
            }
        } else {
            mPackageId = 0;
        }

        Logger.info(TAG, "plugin: " + mPluginName + ", package id: " + mPackageId);

        // Init plugin resources object alone.
        context.initResources(asset, mResources.getDisplayMetrics(), mResources.getConfiguration(),
            hostResource);
    }

    /**
     * Init plugin record version, this version is a external config.
     */
    private void initPluginVersion() {

        // Get record version.
        mRecordVersion = VersionStore.getVersion(mBaseApplication, mPluginName);
        Logger.debug(TAG, "Read record version is " + mRecordVersion + ", and base version is "
            + mBaseVersion);

        // Init record by base version.
        if (mRecordVersion == null || "0".equals(mRecordVersion)
            || Long.parseLong(mRecordVersion) < Long.parseLong(mBaseVersion)) {
            mRecordVersion = mBaseVersion;
            VersionStore.setVersion(mBaseApplication, mPluginName, mRecordVersion);
        }
    }

    /**
     * Install plugin's loaded apk.
     *
     * @throws AgilePluginException The plugin exception.
     */
    private void installLoadedApk() throws AgilePluginException {
        try {
            mLoadedApk = new LoadedApk(mBaseApplication, getApkFilePath(),
                mPluginName, isThirdPlugin(), mPackageInfo);
            mLoadedApk.install();
        } catch (Exception e) {
            throw new AgilePluginException(-107, e);
        }
    }

    /**
     * Install plugin apk for update.
     *
     * @throws AgilePluginException By the install exception.
     */
    private void installPluginApk() throws AgilePluginException {
        try {
            File pluginApk = new File(getApkFilePath());
            if (pluginApk.exists()) {
                return;
            }

            // Reset plugin.
            reset();

            if (getLocalPath() != null && !"".equals(getLocalPath())) {
                Logger.info(TAG, "install local plugin: " + getLocalPath());
                PluginInstaller.installLocalApk(this, mBaseApplication, getLocalPath(),
                    getApkFilePath());
            } else {
                Logger.info(TAG, "install remote plugin: " + getRemotePath());
                PluginInstaller.installRemoteApk(this, getRemotePath(), getApkFilePath());
            }

            // Record base apk checkCode to a file to detect host app upgrade.
            this.recordApkCheckCode();
        } catch (Exception e) {
            if (e instanceof AgilePluginException) {
                throw (AgilePluginException) e;
            } else {
                throw new AgilePluginException(-100,
                    e);
            }
        }
    }

    /**
     * Install plugin context for init.
     *
     * @return The plugin context.
     * @throws AgilePluginException By instantiate plugin context.
     */
    private PluginContext installPluginContext() throws AgilePluginException {
        try {
            PluginContext pluginContext;
            if (isThirdPlugin()) {
                pluginContext = new ThirdPluginContext(mBaseApplication, mPluginClassLoader, this);
            } else {
                pluginContext = new PluginContext(mBaseApplication, mPluginClassLoader, this);
            }

            // Init plugin context.
            initPluginResources(pluginContext);

            // Return context. If executes here, context can not be null.
            return pluginContext;
        } catch (Exception exception) {
            throw new AgilePluginException(-103,
                exception);
        }
    }

    /**
     * Install plugin's dex and set PluginClassLoader.
     *
     * @throws AgilePluginException By the install exception.
     */
    private void installPluginDex() throws AgilePluginException {
        try {
            if (mBaseClassLoader == null) {
                throw new NullPointerException("base classloader is null, please check init.");
            }

            mPluginClassLoader = new PluginClassLoader(getApkFilePath(), getDexOptPath(),
                mPackageInfo.applicationInfo.nativeLibraryDir, mBaseClassLoader);

            // For optimized startup, install the dex from the host apk.
            if (isOptStartUp() && isLoadHostDex()) {
                Logger.info(TAG, "isOptStartUp, install multi dex from host: "
                    + mBaseApplication.getPackageCodePath());
                DexInstaller.install(mBaseApplication, mBaseApplication.getPackageCodePath(),
                    getDexOptPath(), mPluginClassLoader, mPluginName);
                Logger.info(TAG, "isOptStartUp, install complete, classloader: "
                    + mPluginClassLoader);
            } else {
                DexInstaller.install(mBaseApplication, getApkFilePath(), getDexOptPath(),
                    mPluginClassLoader, mPluginName);
            }
        } catch (Exception e) {
            throw new AgilePluginException(-102, e);
        }
    }

    /**
     * Get the basic PackageInfo from {@link PackageManager}.
     *
     * @throws AgilePluginException By the plugin exception.
     */
    private void installPluginPackageInfo() throws AgilePluginException {
        try {

            // Get host PackageInfo.
            PackageInfo baseInfo = mBaseApplication.getPackageManager().getPackageInfo(
                mBaseApplication.getPackageName(), PackageManager.GET_PERMISSIONS);

            // Read plugin's PackageInfo from the plugin apk.
            mPackageInfo = PackageInfoReader.readPackageInfo(mBaseApplication.getPackageManager(),
                getApkFilePath());

            Logger.info(TAG, "read signatures from apk, signatures is null?: "
                + (mPackageInfo.signatures == null));

            mPackageInfo.requestedPermissions = baseInfo.requestedPermissions;
            mPackageInfo.requestedPermissionsFlags = baseInfo.requestedPermissionsFlags;
            mPackageInfo.permissions = baseInfo.permissions;

            mPackageInfo.applicationInfo.flags = mBaseApplication.getApplicationInfo().flags;
            mPackageInfo.applicationInfo.publicSourceDir = getApkFilePath();
            mPackageInfo.applicationInfo.sourceDir = getApkFilePath();

            /* If is third plugin, use private data path, else use base apk's
                data and so lib path.
            */
            if (isThirdPlugin()) {
                mPackageInfo.applicationInfo.dataDir = getPrivateDataPath();

                mPackageInfo.applicationInfo.nativeLibraryDir = getSoLibPath();
            } else {
                mPackageInfo.applicationInfo.dataDir = mBaseApplication.getApplicationInfo().
                    dataDir;

                if (isOptStartUp()) {
                    mPackageInfo.applicationInfo.nativeLibraryDir = mBaseApplication
                        .getApplicationInfo().nativeLibraryDir;
                } else {
                    mPackageInfo.applicationInfo.nativeLibraryDir = getSoLibPath() + ":"
                        + mBaseApplication.getApplicationInfo().nativeLibraryDir;
                }
            }
            Logger.log("nativeLibraryDir:" + mPackageInfo.applicationInfo.nativeLibraryDir
                + "isThirdPlugin():" + isThirdPlugin() + ", isOptStartUp():" + isOptStartUp()
                + ", getSoLibPath():" + getSoLibPath() + ", application libDir:"
                + mBaseApplication.getApplicationInfo().nativeLibraryDir);
            Logger.info(TAG, "private data path is: " + mPackageInfo.applicationInfo
                .dataDir);

            // Modify the plugin's uid.
            mPackageInfo.applicationInfo.uid = mBaseApplication.getApplicationInfo().uid;

            mResources = mBaseApplication.getPackageManager().getResourcesForApplication(
                mPackageInfo.applicationInfo);

            if (isThirdPlugin()) {
                PluginInstaller.fixApplicationInfo(mPackageInfo.applicationInfo);
            }
        } catch (Exception exception) {
            throw new AgilePluginException(-104,
                exception);
        }
    }

    /**
     * Install plugin's so library.
     *
     * @throws AgilePluginException By install exception.
     */
    private void installPluginSoLib() throws AgilePluginException {
        try {
            File file = new File(getSoLibPath());
            if (!file.isDirectory()) {
                throw new IOException("so lib is not a directory");
            }

            File mark = new File(file, ".mark");
            // If library is exists, mark file will be exists to avoid unzip again.
            if (!mark.exists()) {
                File pluginApk = new File(getApkFilePath());
                ZipUtils.unzipSoLib(pluginApk, getSoLibPath());

                // If unzip success, write mark file.
                if (!mark.createNewFile()) {
                    throw new IOException("create file: " + mark + " fail.");
                }
            }

        } catch (Exception e) {
            throw new AgilePluginException(-101, e);
        }
    }

    /**
     * Calculate and check if need to pause the install when some install steps has done if need.
     *
     * @param installStep The install steps which has ready been done if success.
     * @return if pause this install process.
     */
    private boolean isPauseInstall(InstallStep installStep, InstallCallback callBack) {

        if (mInstallResult.getInstallStep().compareTo(installStep) >= 0) {
            mInstallState = STATE_INSTALL_PAUSE;
            ((InstallListener) callBack).onInstallResult(this.mInstallResult);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prepare plugin's package info.
     *
     * @return is success.
     */
    private boolean preparePackageInfo() {
        mPackageInfo = mBaseApplication.getPackageManager().getPackageArchiveInfo(getApkFilePath(),
            0);
        if (mPackageInfo == null) {
            return false;
        }

        return String.valueOf(mPackageInfo.versionCode).equals(mRecordVersion);
    }

    /**
     * Prepare plugin apk if exists.
     *
     * @return is success.
     */
    private boolean preparePluginApk() {
        File pluginApk = new File(getApkFilePath());
        if (pluginApk.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prepare plugin's dex.
     *
     * @return is success.
     */
    private boolean preparePluginDex() {

        if (mBaseClassLoader == null) {
            return false;
        }

        try {
            FileUtils.delete(getDexOptPath(), null);
            PluginClassLoader classLoader = new PluginClassLoader(getApkFilePath(), getDexOptPath(),
                getSoLibPath(),
                mBaseClassLoader);
            DexInstaller.install(mBaseApplication, getApkFilePath(), getDexOptPath(), classLoader,
                mPluginName);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "prepare plugin dex fail: ", e);
        }
        return false;
    }

    /**
     * Prepare plugin's so library.
     *
     * @return is success.
     */
    private boolean preparePluginSoLib() {
        FileUtils.delete(getSoLibPath(), null);
        File directory = new File(getSoLibPath());

        if (!directory.isDirectory()) {
            return false;
        }

        File pluginApk = new File(getApkFilePath());
        boolean result;
        try {
            ZipUtils.unzipSoLib(pluginApk, getSoLibPath());
            result = new File(directory, ".mark").createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (!result) {
            return false;
        }
        return true;
    }

    /**
     * Record current app's checkCode to a specified file.
     */
    private synchronized void recordApkCheckCode() {
        File temp = new File(getCheckCodePath());
        if (temp.exists()) {
            return;
        }

        File baseApkFile = new File(getBaseApkFilePath());
        if (!baseApkFile.exists()) {
            return;
        }

        String baseCheckCode = Md5Utils.getFileMd5(baseApkFile);
        Logger.info(TAG, "record base apk check code: " + baseCheckCode
            + ", check code path: " + temp);
        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(temp);
                fos.write(baseCheckCode.getBytes());
            } catch (Exception e) {
                Logger.error(TAG, "record base apk check code error: ", e);
            }
        } finally {
            StreamUtils.closeQuietly(fos);
        }
    }

    /**
     * Check the current version is valid and reset if not valid.
     */
    private void ensureVersionValid() {

        File baseAppFile = new File(getCheckCodePath());
        String recordBaseCheckCode = "";

        if (baseAppFile.exists()) {
            // Read the recorded check code of the base apk.
            recordBaseCheckCode = PluginInstaller.readCheckCode(mBaseApplication, getCheckCodePath());
            if (mPluginInfo.md5 == null) {
                // No md5 in plugin info, calculate it from the local plugin apk.
                Logger.info(TAG, "no md5 in plugin info.");
                String recordBaseCheckCode2 = "";
                String localPath = getLocalPath();
                if (mBaseApplication != null && localPath != null) {
                    try {
                        InputStream stream;
                        if (localPath.startsWith("asset://")) {
                            String assetName = localPath.replace("asset://", "");
                            stream = mBaseApplication.getAssets().open(assetName);
                        } else {
                            stream = new FileInputStream(new File(localPath));
                        }
                        recordBaseCheckCode2 = Md5Utils.getStreamMd5(stream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!recordBaseCheckCode2.equals(recordBaseCheckCode)) {
                    reset();
                    Logger.info(TAG, "base apk file has change, reset plugin version to "
                        + mRecordVersion);
                }
            } else if (!mPluginInfo.md5.equals(recordBaseCheckCode)) {
                reset();
                Logger.info(TAG, "base apk file has change, reset plugin version to "
                    + mRecordVersion);
            }
        } else {
            reset();
            Logger.info(TAG, "is first install app, reset plugin version to "
                + mRecordVersion);
        }
    }

    /**
     * Remove all invalid version except current version, base apk and check code file.
     */
    private void removeInvalidVersion() {
        HashSet<String> exclude = new HashSet<>();
        exclude.add(getCurrentExecutePath());
        if (isRemotePlugin()) {
            exclude.add(getBaseApkFilePath());
        }
        exclude.add(getCheckCodePath());
        VersionStore.clearInvalidVersions(mBaseApplication, mPluginName, mRecordVersion);

        FileUtils.delete(getPrivateExecutePath(), exclude);
    }

    /**
     * Reset plugin executor state so will install from base version.
     *
     * @return Is reset plugin version success.
     */
    private boolean reset() {
        mRecordVersion = mBaseVersion;
        FileUtils.delete(getPrivateExecutePath(), null);
        return resetVersion();
    }

    /**
     * Get the plugin check code path for check base app is upgrade or not.
     *
     * @return The plugin's check code file.
     */
    private String getCheckCodePath() {
        return getPathManager().getCheckCodePath(mPluginName);
    }

    /**
     * Get current version run directory path.
     *
     * @return the current installed version directory path.
     */
    private String getCurrentExecutePath() {
        return getPathManager().getExecutePath(mPluginName, mRecordVersion);
    }

    /**
     * Directory to store the dex file from the apk file.
     *
     * @return The directory path.
     */
    private String getDexOptPath() {
        return getPathManager().getDexOptPath(mPluginName, mRecordVersion);
    }

    /**
     * Get the plugin path manager for config path.
     *
     * @return the plugin path manager.
     */
    private PathManager getPathManager() {
        return PathManager.getInstance(mBaseApplication);
    }

    /**
     * Get plugin private data path for this plugin use and can not access from other plugin.
     *
     * @return The plugin private data path.
     */
    private String getPrivateDataPath() {
        return getPathManager().getPrivateDataPath(mPluginName);
    }

    /**
     * Get plugin private execute path for all version.
     *
     * @return The plugin private execute path.
     */
    private String getPrivateExecutePath() {
        return getPathManager().getPrivateExecutePath(mPluginName);
    }

    /**
     * The plugin's apk so library path, this path contain all abi so library.
     *
     * @return The so library path.
     */
    private String getSoLibPath() {
        return getPathManager().getSoLibPath(mPluginName, mRecordVersion);
    }

    /**
     * Mark is this version is base version.
     *
     * @return If is base version return true, else return false.
     */
    private boolean isBaseVersion() {
        return mBaseVersion.equals(mRecordVersion);
    }

    /**
     * Revert plugin version state.
     *
     * @return is success.
     */
    public boolean revertVersion() {
        return VersionStore.revertVersion(mBaseApplication, mPluginName);
    }

    /**
     * Reset plugin version state.
     *
     * @return is success.
     */
    public boolean resetVersion() {
        return VersionStore.resetVersion(mBaseApplication, mPluginName, mBaseVersion);
    }

    /**
     * Upgrade plugin to newest version.
     *
     * @param version new version.
     */
    public boolean upgradeVersion(String version) {
        if (version == null) {
            return false;
        }
        mRecordVersion = version;
        return true;
    }

    public String getApkFilePath() {
        return getPathManager().getApkFilePath(mPluginName, mRecordVersion);
    }

    public Application getApplication() {
        return mPluginApplication;
    }

    public String getBaseApkFilePath() {
        return getPathManager().getApkFilePath(mPluginName, mBaseVersion);
    }

    public Application getBaseApplication() {
        return mBaseApplication;
    }

    public String getBaseVersionCode() {
        return mBaseVersion;
    }

    public PluginClassLoader getClassLoader() {
        return mPluginClassLoader;
    }

    public InstallResult getInstallResult() {
        return mInstallResult;
    }

    public int getInstallState() {
        return mInstallState;
    }

    public InstallStep getInstallStep() {
        return mInstallResult.getInstallStep();
    }

    public LoadedApk getLoadedApk() {
        return mLoadedApk;
    }

    public int getPackageId() {
        return mPackageId;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public PluginContext getPluginContext() {
        return mPluginContext;
    }

    /**
     * Get the download url for this plugin.
     *
     * @return The plugin download url.
     */
    private String getRemotePath() {
        if (mPluginInfo == null) {
            return "";
        } else {
            return mPluginInfo.remotePath;
        }
    }

    public PluginInfo getPluginInfo() {
        return mPluginInfo;
    }

    public String getPluginName() {
        return mPluginName;
    }

    public Resources getResources() {
        return mResources;
    }

    /**
     * Get the local path for this plugin apk.
     *
     * @return the plugin apk path.
     */
    private String getLocalPath() {
        if (mPluginInfo == null) {
            return "";
        }
        return mPluginInfo.localPath;
    }

    public boolean isBundle() {
        return mPluginInfo.bundle;
    }

    public boolean isDynamicProxyEnable() {
        return mPluginInfo.thirdPlugin || mPluginInfo.dynamicProxy;
    }

    public boolean isLoadHostDex() {
        return mPluginInfo.loadHostDex;
    }

    public boolean isOptStartUp() {
        return isBaseVersion() && mPluginInfo.optStartUp && !mIsLoadDebugApk;
    }

    public boolean isRemotePlugin() {
        return TextUtils.isEmpty(this.mPluginInfo.localPath);
    }

    public boolean isThirdPlugin() {
        return mPluginInfo.thirdPlugin;
    }

    public boolean isUpdatedClonePlugin() {
        return mIsUpdatedClonePlugin;
    }

    /**
     * In debug mode, load the plugin apk from external storage if it exists there.
     */
    private void checkRunDebugMode() {
        if (DebugMode.isDebug() && mPluginInfo != null) {
            String name = TextUtils.isEmpty(mPluginInfo.apkName) ? (getPluginName() + ".apk")
                : mPluginInfo.apkName;
            String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + name;
            File file = new File(fullPath);
            if (file.exists() && file.isFile()) {
                setLocalPath(fullPath);
                // Set md5 to null avoid check md5.
                mPluginInfo.md5 = null;
                mIsLoadDebugApk = true;
            }
        }
    }

    private void setLocalPath(String path) {
        if (mPluginInfo != null) {
            mPluginInfo.localPath = path;
        }
    }

    /**
     * Map for handle install plugin provider request.
     */
    private static final Map<String, List<Runnable>> sInstallProviderRunnable = new HashMap<>();

    /**
     * Add a runnable by install provider request.
     *
     * @param pluginName The plugin name.
     * @param task       The runnable task.
     */
    public static void addInstallProviderRunnable(String pluginName, Runnable task) {
        synchronized (sInstallProviderRunnable) {
            List<Runnable> runnableList = sInstallProviderRunnable.get(pluginName);

            if (runnableList != null) {
                runnableList.add(task);
            } else {
                runnableList = new ArrayList<>();
                runnableList.add(task);
                sInstallProviderRunnable.put(pluginName, runnableList);
            }
        }
    }

    /**
     * Handle install exception by set state, remove plugin and return result.
     *
     * @param exception The install exception.
     */
    private void handleInstallException(AgilePluginException exception,
                                        InstallCallback callBack) {
        mInstallState = STATE_INSTALL_FAIL;
        removeCurrentPlugin();

        mInstallResult.setError(exception.exceptionId, exception);
        ((InstallListener) callBack).onInstallResult(mInstallResult);
    }

}
