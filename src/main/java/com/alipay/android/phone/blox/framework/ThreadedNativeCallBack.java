/*
 * Native callback base that selects Urgent priority when constructed.
 */
package com.alipay.android.phone.blox.framework;

public abstract class ThreadedNativeCallBack  extends NativeCallBack{

    public ThreadedNativeCallBack() {
        usePriority(Priority.Urgent);
    }
}
