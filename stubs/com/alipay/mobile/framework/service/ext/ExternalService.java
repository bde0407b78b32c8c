// Stand-in for the mPaaS framework's ExternalService: the base of a service that the framework
// creates on first lookup and destroys with the app; it calls onCreate and onDestroy.
package com.alipay.mobile.framework.service.ext;

import android.os.Bundle;

public abstract class ExternalService {
    protected abstract void onCreate(Bundle bundle);

    protected abstract void onDestroy(Bundle bundle);
}
