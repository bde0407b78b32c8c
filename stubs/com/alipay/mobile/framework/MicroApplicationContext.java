// Stand-in for the mPaaS micro application context: a registry of services found by interface or
// class name (the framework's own ones, and the H5 container's, are there from the start), the top activity, and starting
// screens.
package com.alipay.mobile.framework;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaFileService;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.framework.service.common.impl.RpcServiceImpl;
import com.alipay.mobile.framework.service.common.impl.TaskScheduleServiceImpl;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebulacore.core.H5ServiceImpl;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MicroApplicationContext {
    private final Map<String, Object> services = new ConcurrentHashMap<>();
    private final MicroApplication topApplication;
    private volatile Context applicationContext;
    private volatile WeakReference<Activity> topActivity = new WeakReference<>(null);
    private ProgressDialog progressDialog;

    MicroApplicationContext() {
        topApplication = new MicroApplication("main", this);
        registerService(RpcService.class.getName(), new RpcServiceImpl());
        registerService(TaskScheduleService.class.getName(), new TaskScheduleServiceImpl());
        registerService(ConfigService.class.getName(), new ConfigService());
        registerService(H5Service.class.getName(), H5ServiceImpl.getInstance());
        registerService(MultimediaFileService.class.getName(), new MultimediaFileService());
        registerService(com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaImageService.class.getName(),
                new com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaImageService());
        registerService(com.alipay.android.phone.mobilecommon.multimedia.api.APMToolService.class.getName(),
                new com.alipay.android.phone.mobilecommon.multimedia.api.APMToolService());
    }

    void attach(Application application) {
        applicationContext = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { topActivity = new WeakReference<>(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { topActivity = new WeakReference<>(activity); }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) {
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<>(null);
                }
            }
        });
    }

    /** Registers a service under a name, normally its interface's class name. */
    public void registerService(String name, Object service) {
        services.put(name, service);
    }

    public void unregisterService(String name) {
        services.remove(name);
    }

    /** The service registered under the interface's class name, or null. */
    @SuppressWarnings("unchecked")
    public <T> T findServiceByInterface(String interfaceName) {
        return interfaceName == null ? null : (T) services.get(interfaceName);
    }

    public Context getApplicationContext() { return applicationContext; }

    /** The activity last created or resumed and not yet destroyed; the reference may hold null. */
    public WeakReference<Activity> getTopActivity() { return topActivity; }

    public MicroApplication getTopApplication() { return topApplication; }

    /** Starts the screen from the top activity, or from the application as a new task. */
    public void startActivity(MicroApplication app, Intent intent) {
        Activity activity = topActivity.get();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(intent);
        }
    }

    public void showProgressDialog(String msg) {
        Activity activity = topActivity.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            dismissProgressDialogNow();
            progressDialog = ProgressDialog.show(activity, null, msg, true, true);
        });
    }

    public void dismissProgressDialog() {
        Activity activity = topActivity.get();
        if (activity != null) {
            activity.runOnUiThread(this::dismissProgressDialogNow);
        }
    }

    private void dismissProgressDialogNow() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            progressDialog = null;
        }
    }
}
