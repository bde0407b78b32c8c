// Stand-in for the mPaaS location SDK's request for a fix (its options are not read here).
package com.alipay.mobile.common.lbs;

public class LBSLocationRequest {
}
