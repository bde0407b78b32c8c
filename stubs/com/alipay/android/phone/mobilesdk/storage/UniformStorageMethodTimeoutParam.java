// Stand-in for the mPaaS uniform storage's timing record: one storage call (business, class,
// method and its parameters) and how long it took.
package com.alipay.android.phone.mobilesdk.storage;

public class UniformStorageMethodTimeoutParam {
    public long spendTime;
    public String bizType;
    public String className;
    public String methodName;
    public int methodParamNum;
    public String methodParamType;
}
