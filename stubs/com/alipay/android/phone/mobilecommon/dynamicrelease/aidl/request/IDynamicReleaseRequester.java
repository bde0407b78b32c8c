// Stand-in for the mPaaS dynamic-release request service's remote interface.
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request;

import android.os.Bundle;
import android.os.RemoteException;

public interface IDynamicReleaseRequester {
    void handleAction(String action, Bundle extras) throws RemoteException;
}
