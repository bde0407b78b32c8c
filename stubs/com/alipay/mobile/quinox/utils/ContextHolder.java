// Stand-in for the mPaaS (Quinox) context holder: keeps the application for code that has no
// context at hand.
package com.alipay.mobile.quinox.utils;

import android.app.Application;

public class ContextHolder {
    private static volatile Application context;

    public static void setContext(Application application) {
        context = application;
    }

    public static Application getContext() {
        return context;
    }
}
