// Stand-in for the mPaaS "application like": the app's own start-up class, which the framework's
// application (QuinoxlessApplication) creates, hands the application and drives through
// attachBaseContext, onCreate and onMPaaSFrameworkInitFinished.
package com.alipay.mobile.framework.quinoxless;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

public class QuinoxlessApplicationLike extends ContextWrapper {
    private Application application;

    public QuinoxlessApplicationLike() {
        super(null);
    }

    final void attachApplication(Application application, Context base) {
        this.application = application;
        attachBaseContext(base);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public Application getApplication() {
        return application;
    }

    @Override
    public Context getApplicationContext() {
        return application;
    }

    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        application.registerActivityLifecycleCallbacks(callback);
    }

    public void onCreate() {
    }

    /** Called once the framework's own start has ended. */
    public void onMPaaSFrameworkInitFinished() {
    }
}
