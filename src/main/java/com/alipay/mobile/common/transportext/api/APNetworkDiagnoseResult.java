/*
 * Outcome of a network diagnosis: whether the network works and a readable record of the checks.
 */
package com.alipay.mobile.common.transportext.api;

public class APNetworkDiagnoseResult {
    public boolean networkAvailable;
    public String record;
}
