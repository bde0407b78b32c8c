// Stand-in for the mPaaS framework's application (the one the manifest names). It creates the
// app's QuinoxlessApplicationLike, whose class the manifest names in the <application> tag's
// meta-data "quinoxless.applicationLike", hands it the application, calls its attachBaseContext and
// onCreate, and then onMPaaSFrameworkInitFinished, as the framework does when its start ends.
package com.alipay.mobile.framework.quinoxless;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class QuinoxlessApplication extends Application {
    public static final String META_APPLICATION_LIKE = "quinoxless.applicationLike";

    private QuinoxlessApplicationLike applicationLike;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LauncherApplicationAgent.getInstance().attach(this);
        applicationLike = createApplicationLike(base);
        applicationLike.attachApplication(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLike.onCreate();
        applicationLike.onMPaaSFrameworkInitFinished();
    }

    public QuinoxlessApplicationLike getApplicationLike() {
        return applicationLike;
    }

    private QuinoxlessApplicationLike createApplicationLike(Context base) {
        String className = null;
        try {
            ApplicationInfo info = base.getPackageManager()
                    .getApplicationInfo(base.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                className = info.metaData.getString(META_APPLICATION_LIKE);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (className == null) {
            return new QuinoxlessApplicationLike();
        }
        try {
            return (QuinoxlessApplicationLike) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the application like " + className, e);
        }
    }
}
