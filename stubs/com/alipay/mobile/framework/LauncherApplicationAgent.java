// Stand-in for the mPaaS launcher agent: the one place that holds the application and its micro
// application context (the service registry).
package com.alipay.mobile.framework;

import android.app.Application;
import android.content.Context;

import java.io.File;

public class LauncherApplicationAgent {
    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();

    private final MicroApplicationContext microApplicationContext = new MicroApplicationContext();
    private volatile Application application;

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    /** Called by the framework's application when it starts. */
    public void attach(Application application) {
        this.application = application;
        microApplicationContext.attach(application);
    }

    public Context getApplicationContext() {
        return application;
    }

    public Application getApplication() {
        return application;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }

    public File getFilesDir() {
        return application.getFilesDir();
    }
}
