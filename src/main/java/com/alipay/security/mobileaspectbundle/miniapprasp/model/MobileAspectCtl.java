/*
 * Plain holder of switches and counts with public, unvalidated fields; the booleans stay false and
 * the ints stay 0 until something assigns them.
 */
package com.alipay.security.mobileaspectbundle.miniapprasp.model;

public class MobileAspectCtl {

    public boolean checkFailedResponse;
    public boolean responseData;

    public boolean invokeChain;

    public boolean expandParams;

    public boolean startParams;

    public boolean bundleChain;

    public boolean params;

    public int maSample;

    public int secSample;

    public int timeReport;

    public int numberReport;

    public int totalNumToReport;

    public boolean immediateReport;

}
