// Stand-in for the SecurityGuard SDK's entry point: this build ships no security component, so the
// static data encryption component is unavailable (null).
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.initialize.IInitializeComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

public class SecurityGuardManager {
    private static SecurityGuardManager instance;

    public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
        if (context == null) {
            throw new SecException("no context", 101);
        }
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return null;
    }

    /** The key store is unavailable too (null). */
    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return null;
    }

    public static IInitializeComponent getInitializer() throws SecException {
        return new IInitializeComponent();
    }
}
